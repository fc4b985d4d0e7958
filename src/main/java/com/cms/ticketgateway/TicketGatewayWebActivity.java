/*
 * Shows the fixed event site in a full-screen WebView with JavaScript, built-in zoom and a wide
 * viewport, and reports load progress in the window title bar. The Back key first walks the
 * WebView's history and closes the screen only when no earlier page remains.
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

public class TicketGatewayWebActivity extends BaseNaviActivity {
	private WebView ticketgatewayweb;

	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		UAirship.shared().getAnalytics().activityStarted(this);
		
		// Makes Progress bar Visible
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		ticketgatewayweb = (WebView) findViewById(R.id.webview2);
		ticketgatewayweb.getSettings().setJavaScriptEnabled(true);
		ticketgatewayweb.loadUrl("http://www.events.example");
		// A plain WebViewClient keeps clicked links loading in this WebView instead of in the
		// browser.
		ticketgatewayweb.setWebViewClient(new WebViewClient());
		// A scale of 1 together with the wide viewport opens the page fully zoomed out.
		ticketgatewayweb.setInitialScale(1);
		ticketgatewayweb.getSettings().setBuiltInZoomControls(true);
		ticketgatewayweb.getSettings().setUseWideViewPort(true);

		final Activity activity = this;
		// Implement a WebChromeClient
		// Shows the loading progress in the title bar
		ticketgatewayweb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				activity.setTitle("Loading...");
				// Scales WebView progress (0 to 100) to the window's 0 to 10000 range, so 60
				// becomes 6000; at 100 the title returns to the app name.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});
	}

	/**
	 * Consumes Back on key down: it steps back in web history if possible, otherwise it finishes
	 * the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// On pressing BACK if web view canGoBack navigate back
				if (ticketgatewayweb.canGoBack()) {
					ticketgatewayweb.goBack();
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
		// Back events that reach onBackPressed follow the same history-first rule.
		if (ticketgatewayweb.canGoBack()) {
			ticketgatewayweb.goBack();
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
