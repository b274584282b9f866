/*
 * Stand-in for Glide's RequestBuilder (stubs/, see README). into() downloads the URL on a
 * background thread, decodes it with BitmapFactory and hands the bitmap to the target on the main
 * thread. A failed download or decode leaves the target untouched. centerCrop and placeholder are
 * accepted and have no effect on a CustomTarget. When the system property tarot.server is set, the
 * URL goes to that base with the same path and query, as CallPhpServer.callServer does.
 */
package com.bumptech.glide;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.URL;

public class RequestBuilder<T> {
	String url;

	public RequestBuilder<T> load(String url) {
		this.url = url;
		return this;
	}

	public RequestBuilder<T> centerCrop() {
		return this;
	}

	public RequestBuilder<T> placeholder(int resourceId) {
		return this;
	}

	@SuppressWarnings("unchecked")
	public void into(final CustomTarget<T> target) {
		new Thread(new Runnable() {
			public void run() {
				String base = System.getProperty("tarot.server");
				if (base != null) url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
				try (InputStream in = new URL(url).openStream()) {
					final T bitmap = (T) BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								target.onResourceReady(bitmap, null);
							}
						});
					}
				} catch (Exception e) {
					Log.d("Glide", "Could not load " + url + ": " + e);
				}
			}
		}).start();
	}
}
