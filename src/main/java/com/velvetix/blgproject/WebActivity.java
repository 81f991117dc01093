/*
 * Shows the bundled terms page: onCreate makes a new WebView the activity's whole content and
 * loads the HTML asset at TERMS_URL into it.
 */
package com.velvetix.blgproject;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 条款页面
 */
public class WebActivity extends Activity {
    public static final String TERMS_URL = "file:///android_asset/terms.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(TERMS_URL);
    }
}
