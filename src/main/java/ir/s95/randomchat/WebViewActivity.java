/*
 * Builds a WebView in code as the whole content view, takes the screen title from the title extra
 * and loads the url extra into the view.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the extra "url" under the extra "title".
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getCharSequenceExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
