/*
 * Loads an image from a URL into an ImageView through the app's shared Volley ImageLoader.
 */
package com.lorvatro.jn100.tang.utils;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lorvatro.jn100.tang.app.LsApplication;

/**
 * 网络图片加载（Volley ImageLoader）
 */
public class ImageLoaderUtils {

	public static void loadImageView(String url, ImageView view) {
		// Passing 0 for the default and error images leaves the view unchanged while loading and
		// on failure.
		LsApplication.getInstance().getImageLoader().get(url, ImageLoader.getImageListener(view, 0, 0));
	}
}
