// Stand-in for the web engine's WebChromeClient: the system web view's defaults apply.
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
