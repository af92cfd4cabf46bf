/*
 * Mutable holder of one file path passed to the readers.
 */
package com.tencent.mtt.filereader;

/**
 * 文件信息
 */
public class FSFileInfo {
    public String filePath;

    public FSFileInfo(String filePath) {
        this.filePath = filePath;
    }
}
