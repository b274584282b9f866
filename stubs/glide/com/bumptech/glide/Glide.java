/*
 * Stand-in for the Glide image library (stubs/, see README): the real AAR needs androidx
 * libraries that are not served here. Only the chain the app calls exists:
 * Glide.with(ctx).asBitmap().load(url).centerCrop().placeholder(id).into(target).
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class Glide {

	public static Glide with(Context context) {
		return new Glide();
	}

	public RequestBuilder<Bitmap> asBitmap() {
		return new RequestBuilder<Bitmap>();
	}
}
