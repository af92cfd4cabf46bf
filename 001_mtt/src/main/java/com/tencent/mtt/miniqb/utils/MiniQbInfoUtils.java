/*
 * Holds fixed build constants, formats them into a packed version string and a dotted readable
 * version name, and keeps one user-agent string that static methods set and read.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {
    public static final String APP_BUILD = "2031";
    /**
     * 十四位表示的具体时间为：年年年年月月日日时时分分秒秒。
     */
    public static final String APP_RELEASE_TIME = "20200820130105";
    public static final String APP_VERSION_REVISE = "04";
    public static final String APP_VERSION_UA = "02";
    /**
     * Starts as null, so getMiniQBUA returns null until setMiniQBUA has stored a value.
     */
    public static String mUA = null;

    /**
     * @return 完整构建版本号, 字符串形式, 例"02042031(20200820130105)"
     */
    public static String getWholeMiniQbVersion() {
        StringBuilder builder = new StringBuilder();
        // The parts are joined without separators, so they can only be split again by relying on
        // each constant's fixed width.
        builder.append(APP_VERSION_UA).append(APP_VERSION_REVISE).
                append(APP_BUILD).append('(').append(APP_RELEASE_TIME).append(')');
        return builder.toString();
    }

    /**
     * 将前两位可能为0的数字去掉，最后的形式为可读版本号：
     * x.y.z 如：2.4.2031
     */
    public static String getWholeMiniQbVersionName() {
        StringBuilder builder = new StringBuilder();
        // Only one leading zero is removed, so "02" gives "2", "12" stays "12", and "00" would
        // give "0".
        if (APP_VERSION_UA.startsWith("0")) {
            builder.append(APP_VERSION_UA.substring(1)).append('.');
        } else {
            builder.append(APP_VERSION_UA).append('.');
        }

        if (APP_VERSION_REVISE.startsWith("0")) {
            builder.append(APP_VERSION_REVISE.substring(1)).append('.');
        } else {
            builder.append(APP_VERSION_REVISE).append('.');
        }
        // The build number is appended without trimming, so the result is "2.4.2031".
        builder.append(APP_BUILD);
        return builder.toString();
    }

    /**
     * @return 编译号
     */
    public static String getBuilderNo() {
        return APP_BUILD;
    }

    public static void setMiniQBUA(String ua) {
        // Each call replaces any earlier value, including with null.
        mUA = ua;
    }

    public static String getMiniQBUA() {
        return mUA;
    }

    public static String getMiniQBBuildTime() {
        return APP_RELEASE_TIME;
    }
}
