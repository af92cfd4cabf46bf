/*
 * Returns the text after the last '/', so "a/b.mp3" gives "b.mp3"; a path with no '/' comes back
 * whole.
 */
package com.tbscommonbasemodule.tencent.common.utils;

public class FileUtils {

    /**
     * 路径中最后一个"/"之后的文件名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
