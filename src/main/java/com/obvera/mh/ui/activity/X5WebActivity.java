package com.obvera.mh.ui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvera.mh.R;
import com.obvera.mh.ui.base.BaseActivity;

/**
 * Shows the page whose address comes in "extra_data" (String); links open in the same view.
 * Subclasses give the layout, which holds a WebView with id webview, and the title.
 */
public abstract class X5WebActivity extends BaseActivity {

    protected WebView mWebView;
    protected String mUrl;

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setViewListener() {
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initActivity() {
        mUrl = getIntent().getStringExtra("extra_data");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
