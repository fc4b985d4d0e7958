/*
 * Replacement for xtremelabs' image-utils ImageLoader, which no registry serves: it hands the
 * loading to Picasso, tags each load with its activity and cancels them in destroy().
 */
package com.xtremelabs.imageutils;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {
	private final Activity activity;

	private ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public static ImageLoader buildImageLoaderForActivity(Activity activity) {
		return new ImageLoader(activity);
	}

	// An empty or null address leaves the view as it is; so does a load until it succeeds.
	public void loadImage(ImageView view, String url) {
		if (url != null && url.length() > 0) {
			Picasso.with(activity).load(url).noPlaceholder().tag(activity).into(view);
		}
	}

	public void loadImageFromResource(ImageView view, int resourceId) {
		Picasso.with(activity).load(resourceId).tag(activity).into(view);
	}

	public void destroy() {
		Picasso.with(activity).cancelTag(activity);
	}
}
