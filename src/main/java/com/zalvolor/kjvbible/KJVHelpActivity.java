/*
 * Shows the bundled help page. onCreate sets up the WebView, reads html/help.html from the app
 * assets into one string with loadAssetData, and passes it to loadHTMLintoWebView. That method
 * loads the string with a base URL inside the asset folder.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity showing the help page from the app assets.
 */
public class KJVHelpActivity extends Activity {

	static final String TAG = "KJV Bible ";
	WebView webView_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		webView_help = (WebView) findViewById(R.id.webView_help);
		WebSettings webSettings = webView_help.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultFontSize(12);
		webSettings.setBuiltInZoomControls(true);
		String fileContents = loadAssetData("html/help.html");
		loadHTMLintoWebView("html/", fileContents, webView_help);
	}

	public void loadHTMLintoWebView(String htmlpath, String htmlContents,
			WebView webView) {
		Log.i(TAG, "Help");
		webView.clearCache(true);
		webView.clearHistory();
		// Replaces whatever the view showed with an empty page before the help content is loaded.
		webView.loadDataWithBaseURL("fake-url", "<html></html>", "text/html",
				"UTF-8", null);
		webView.loadDataWithBaseURL("file:///android_asset/" + htmlpath,
				htmlContents, "text/html", "UTF-8", null);
	}

	public String loadAssetData(String assetspath) {
		StringBuilder buf = new StringBuilder();
		try {
			InputStream inputStream = getAssets().open(assetspath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String str;
			// readLine drops line terminators and nothing is added back, so the last word of one
			// line runs into the first word of the next.
			while ((str = reader.readLine()) != null) {
				buf.append(str);
			}
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "got error reading asset: " + e.getMessage());
		}
		return buf.toString();
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG, "back pressed from KJVHelpActivity..");
		super.onBackPressed();
	}
	
}
