/*
 * Shows an about screen with a toolbar set as the action bar and an up button, and a WebView that
 * renders HTML text taken from a string resource.
 */
package com.selvatix.android.floatingevents;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // WebView
        WebView webView = findViewById(R.id.webview);
        String htmlContents = getResources().getString(R.string.about_html);
        // The HTML string is handed over as raw data with a text/html type and UTF-8 encoding, so
        // no page URL is fetched.
        webView.loadData(htmlContents, "text/html", "utf-8");
    }
}
