/*
 * Full-screen image viewer: a bare ImageView is the whole layout, and an xtremelabs ImageLoader
 * fills it from the address passed in.
 */
package com.cms.ticketgateway;

import android.os.Bundle;
import android.widget.ImageView;

import com.cms.thenavi.BaseNaviActivity;
import com.urbanairship.UAirship;
import com.xtremelabs.imageutils.ImageLoader;

/**
 * Shows the event's image full size, from the "url" in the "urlExtra" bundle.
 */
public class ImageActivity extends BaseNaviActivity {
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		ImageView image = new ImageView(this);
		setContentView(image);
		UAirship.shared().getAnalytics().activityStarted(this);

		// Built for this activity and released by destroy() in onDestroy; keep the two calls
		// paired.
		imageLoader = ImageLoader.buildImageLoaderForActivity(this);
		// The starting intent must carry the urlExtra bundle with a url string, which is what the
		// event page's image tap sends.
		imageLoader.loadImage(image, getIntent().getBundleExtra("urlExtra").getString("url"));
	}

	protected void onDestroy() {
		imageLoader.destroy();
		super.onDestroy();
	}
}
