/*
 * Displays one page: the starting intent's extras give the title and the URL, and a WebView built
 * in code is the whole content view.
 */
package com.dravitix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one policy page: the "url" extra in a WebView, under the "title" extra.
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
