package ixtafen.drawboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the bundled tutorial page of a sample picture; extra "extra" is the sample's number.
 * It returns no data, so the caller can tell it from the draw board.
 */
public class Html5Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/tutorial/" + getIntent().getStringExtra("extra") + ".html");
    }
}
