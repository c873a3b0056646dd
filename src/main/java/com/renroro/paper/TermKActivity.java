/*
 * Shows the bundled terms of service page in a WebView, under a title taken from the string
 * resources.
 */
package com.renroro.paper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ixtafen.drawboard.R;

/**
 * 使用條款
 */
public class TermKActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_cypolicy_activity_layout);

        ButterKnife.bind(this);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The android_asset file URL reads the page file from the APK's assets folder.
        String index = ("file:///android_asset/policy_html/termsofservice.html");
        webView.loadUrl(index);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.index_menu_left_clause));
    }
}
