/*
 * Static helpers that read screen metrics, orientation, locale, OS version, model and several
 * device identifiers from the Android framework. The two IMEI slot getters cache their results
 * through SharedPreferenceHelper. The first call probes the telephony service by reflection and
 * stores whatever it found, even an empty string. Later calls return the stored value only if it
 * is non-empty. The IMEI, MAC and IP lookups swallow exceptions and fall back to "", null or a
 * fixed placeholder instead of throwing.
 */
package com.zenravan.cl_h5_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zenravan.cl_h5_sdk.util.log.L;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PhoneUtil {

    /**
     * 把dip(即dp)单位的尺寸值转成像素
     */
    public static int dipToPixels(Context mContext, int dip) {
        // applyDimension returns a float, and the cast truncates it toward zero. For example, 10dp
        // at density 1.5 gives 15, while 3dp at density 1.33 gives 3.99 and then 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }

    public static int getWpixels(Context mContext){
        // Parses the "width*height" string at its single "*". For "1080*2340" this returns 1080,
        // and getHpixels returns 2340.
        String phoneScreenSize = getDisplayScreenResolution(mContext);
        return Integer.valueOf(phoneScreenSize.substring(0,phoneScreenSize.indexOf("*")));
    }


    public static int getHpixels(Context mContext){
        String phoneScreenSize = getDisplayScreenResolution(mContext);
        return Integer.valueOf(phoneScreenSize.substring(phoneScreenSize.indexOf("*")+1));
    }

    /**
     * 获取屏幕大小
     *
     * @param activity activity
     * @return a string meaning screen's resolution:[wide]*[height]
     */
    public static String getDisplayScreenResolution(Context activity) {
        int pxWidth = 0;
        int pxHeight = 0;
        // Height is read first. If that read throws, the result is "0*0". If only the width read
        // throws, the height is kept, e.g. "0*2340".
        try {
            pxHeight = activity.getResources().getDisplayMetrics().heightPixels;
            pxWidth = activity.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return ("0" + "*" + pxHeight);
        }
        return (pxWidth + "*" + pxHeight);
    }

    public static int getOrientation(Activity mActivity) {
        return mActivity.getResources().getConfiguration().orientation;
    }

    public static String getAndroidId(Context context) {
        // Reads the "android_id" key through Settings.System and returns whatever the resolver
        // yields, which is null when the key is absent.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * 获取设备默认的IMEI／DEVICEID
     */
    public static String getDefaultDeviceID(Context cxt) {
        // Returns "" when the service lookup fails or getDeviceId throws, for example a
        // SecurityException without phone-state permission. A null returned by getDeviceId itself
        // is passed through as null.
        TelephonyManager mTelephonyMgr = null;
        try {
            mTelephonyMgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTelephonyMgr != null) {
            try {
                return mTelephonyMgr.getDeviceId();
            } catch (Exception e) {
                L.i("mTelephonyMgr.getDeviceId() fail" + e.toString());
            }
        }
        return "";
    }

    public static String getIMEI1(Context cxt) {
        // An empty cached value counts as absent, so a device where probing found nothing is
        // probed again on every call.
        String savedImei1 = SharedPreferenceHelper.getImei1(cxt);
        if (!TextUtils.isEmpty(savedImei1)) {
            return savedImei1;
        }
        String imeiStr = "";

        TelephonyManager mTelephonyMgr = null;
        try {
            mTelephonyMgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
            // Tries getDeviceIdGemini(0) first. Only an exception, such as the method not
            // existing, triggers the getImei(0) fallback; a null result does not.
            String tmp = getDoubleImei(mTelephonyMgr, "getDeviceIdGemini", 0);
            if (tmp != null) {
                imeiStr = tmp;
            }
        } catch (Exception e) {
            try {
                String tmp = getDoubleImei(mTelephonyMgr, "getImei", 0);
                if (tmp != null) {
                    imeiStr = tmp;
                }
            } catch (Exception e1) {
                L.e("get device id fail: " + e.toString());
            }
        }
        // Unlike getIMEI2, slot 0 falls back to the single-SIM getDefaultDeviceID when both
        // reflective probes give nothing.
        if (TextUtils.isEmpty(imeiStr)) {
            imeiStr = getDefaultDeviceID(cxt);
        }
        // The value is saved even when empty, and the empty check above then treats it as not
        // cached.
        SharedPreferenceHelper.saveImei1(cxt, imeiStr);
        return imeiStr;
    }


    public static String getIMEI2(Context cxt) {
        String savedImei2 = SharedPreferenceHelper.getImei2(cxt);
        if (!TextUtils.isEmpty(savedImei2)) {
            return savedImei2;
        }
        String imeiStr2 = "";
        TelephonyManager mTelephonyMgr = null;
        try {
            mTelephonyMgr = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);

            String tmp = getDoubleImei(mTelephonyMgr, "getDeviceIdGemini", 1);
            if (tmp != null) {
                imeiStr2 = tmp;
            }
        } catch (Exception e) {
            try {
                String tmp = getDoubleImei(mTelephonyMgr, "getImei", 1);
                if (tmp != null) {
                    imeiStr2 = tmp;
                }
            } catch (Exception e1) {
                L.e("get device id fail: " + e.toString());
            }
        }
        if (imeiStr2 == null) {
            imeiStr2 = "";
        }
        SharedPreferenceHelper.saveImei2(cxt, imeiStr2);
        return imeiStr2;
    }

    private static String getDoubleImei(TelephonyManager mTelephonyMgr, String predictedMethodName, int slotID) throws Exception {
        String imei = null;

        // Uses the manager's runtime class, so methods added by a subclass are visible. getMethod
        // finds only public methods taking one int, and otherwise throws NoSuchMethodException for
        // the caller to catch.
        Class<?> telephonyClass = Class.forName(mTelephonyMgr.getClass().getName());

        Class<?>[] parameter = new Class[1];
        parameter[0] = Integer.TYPE;
        Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);

        Object[] obParameter = new Object[1];
        // slotID is autoboxed to Integer for invoke. A non-null result is converted with toString,
        // and a null result gives null.
        obParameter[0] = slotID;
        Object ob_phone = getSimID.invoke(mTelephonyMgr, obParameter);

        if (ob_phone != null) {
            imei = ob_phone.toString();
        }

        return imei;
    }

    @Deprecated
    public static String getLocalMacAddress(Context context) {
        // This placeholder is kept if any step throws. That includes finding no non-loopback IPv4
        // address or a null hardware address, both of which cause a NullPointerException that is
        // caught below.
        String mac = "02:00:00:00:00:00";
        try {
            NetworkInterface nif = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] macArr = nif.getHardwareAddress();

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < macArr.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                String str = Integer.toHexString(macArr[i] & 0xFF);
                // 0 + str is string concatenation, so the byte 0x0A becomes "0a" here and "0A"
                // after toUpperCase.
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            mac = buffer.toString().toUpperCase();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Strips colons, so bytes 0A 1B 2C 3D 4E 5F return "0A1B2C3D4E5F". The placeholder loses
        // its colons too and becomes "020000000000".
        return mac.replace(":", "");
    }


    public static String getMacAddr() {
        try {
            // Only the interface named wlan0 (in any case) is used. If none exists, the loop ends
            // and the placeholder is returned with its colons kept.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a signed byte as unsigned two-digit hex, e.g. -1 becomes FF. The
                    // trailing colon is removed next, and then every colon is stripped.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString().replaceAll(":", "");
            }

        } catch (Exception e) {
        }
        return "02:00:00:00:00:00";
    }

    // 获取移动设备本地IP
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            // 列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// 是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();// 得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();// 得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Takes the first non-loopback address whose text contains no colon, which
                    // excludes IPv6. Otherwise ip is reset, so a rejected last address is never
                    // returned.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                // Stops at the first interface with a match, so enumeration order decides the
                // winner. The result stays null if nothing qualifies or listing throws.
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 直接获取系统的语言
     */
    public static String getLanguage(Context context) {
        // Returns only the language code, such as "zh" or "en", without the region.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取android当前版本号
     */
    public static int getOsVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备型号
     */
    public static String getModel(){
        return Build.MODEL;
    }

    public static String  getIMEI(Context context){
        String imei="";
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 29 and above nothing is read and "" is returned. API 26 to 28 uses getImei(),
            // and older releases use getDeviceId(). An exception leaves "", while a null from the
            // manager is returned as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei =  tm.getImei();
            } else {
                imei  = tm.getDeviceId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return imei;
    }

    public static boolean isEmulator(){
        return false;
    }
}
