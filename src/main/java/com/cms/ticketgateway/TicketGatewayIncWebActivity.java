/*
 * Shows a fixed vendor page in a full-screen WebView with JavaScript, built-in zoom and a wide
 * viewport, and reports load progress in the window title bar. The Back key first steps back
 * through the WebView's history and only then leaves the screen.
 */
package com.cms.ticketgateway;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cms.thenavi.BaseNaviActivity;
import com.urbanairship.UAirship;

public class TicketGatewayIncWebActivity extends BaseNaviActivity {
	private WebView incWeb;

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		UAirship.shared().getAnalytics().activityStarted(this);
		
		// Makes Progress bar Visible
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		incWeb = (WebView) findViewById(R.id.webview2);
		incWeb.getSettings().setJavaScriptEnabled(true);
		incWeb.loadUrl("http://www.vendor.example/index.html");
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// the browser.
		incWeb.setWebViewClient(new WebViewClient());
		// A scale of 1 together with the wide viewport opens the page fully zoomed out.
		incWeb.setInitialScale(1);
		incWeb.getSettings().setBuiltInZoomControls(true);
		incWeb.getSettings().setUseWideViewPort(true);

		final Activity activity = this;
		// Implement a WebChromeClient
		// Shows the loading progress in the title bar
		incWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				activity.setTitle("Loading...");
				// WebView progress runs 0 to 100 and window progress 0 to 10000, so 45 becomes
				// 4500.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});
	}
	
	/**
	 * Back is handled on key down and consumed, so onBackPressed only sees back events that arrive
	 * by other routes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// On pressing BACK if web view canGoBack navigate back
				if (incWeb.canGoBack()) {
					incWeb.goBack();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Same history-first rule as onKeyDown.
		if (incWeb.canGoBack()) {
			incWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		refreshItem.setVisible(false);
		
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareItem.setVisible(true);
		
		return true;
	}

}
