package com.caltevan.shuttle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.WindowUtil;

/**
 * The app's web screen (IntentUtil.startWeb): the "title" extra over the page of the "url" extra.
 */
public class Web extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        WindowUtil.initStatusBar(this, R.color.title);
        // The title's back view finishes this screen.
        ((TextView) findViewById(R.id.web_title).findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
