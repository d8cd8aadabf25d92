/*
 * Keeps decoded pictures in one static map, keyed by URL and shared by every loader. DisplayImage
 * answers from that map at once, or starts a thread that downloads the picture, caches it on
 * success and posts the outcome to the main looper's handler. show is the only path to onLoaded. A
 * failed download reaches onImageError instead and is not cached, so the next call for that URL
 * downloads again.
 */
package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the ads' pictures. Each picture is downloaded once on a background thread and kept in
 * memory; the view (none when the picture is only preloaded) gets it and the callback is told on
 * the UI thread.
 */
class AZImageLoader {
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler;

	AZImageLoader(Context context) {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * callbacks is called in every outcome, so it must not be null; imageView may be null.
	 */
	void DisplayImage(final String url, final ImageView imageView, final ImageLoaderCallbacks callbacks) {
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			show(cached, imageView, callbacks);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (loaded == null) {
							callbacks.onImageError();
						} else {
							show(loaded, imageView, callbacks);
						}
					}
				});
			}
		}.start();
	}

	private void show(Bitmap bitmap, ImageView imageView, ImageLoaderCallbacks callbacks) {
		if (imageView != null) imageView.setImageBitmap(bitmap);
		callbacks.onLoaded();
	}

	/**
	 * Any failure, from a bad URL to a dropped connection, is logged and gives null, and so does a
	 * body that BitmapFactory cannot decode.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			DalnoNix.LogException(e);
			return null;
		}
	}

	interface ImageLoaderCallbacks {
		void onLoaded();

		void onImageError();
	}
}
