// Stand-in for the Tencent X5 browser core SDK (a browser engine, not rebuilt): the app's web pages
// use android.webkit.WebView, so there is no core to prepare.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
    }
}
