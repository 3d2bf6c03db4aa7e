/*
 * Shows the page named by the url extra in a WebView that fills the whole screen.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser for the "url" extra; back returns to the screen that opened it.
 */
public class BrowserActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
