// Stand-in for the engine's IDownloadParam: one app download task.
package com.tencent.tbs.common.jsapi;

public interface IDownloadParam {
    int getTaskId();

    /** The app's URL, as the ad names it. */
    String getUrl();

    /** The URL the task downloads from. */
    String getTaskUrl();

    /** Where the downloaded file is. */
    String getFilePath();
}
