package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers of the SDK.
 */
class AZUtilities {

	/**
	 * A Bitmap from the app's assets/ folder, or null when it cannot be read.
	 */
	static Bitmap getBitmapFromAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DalnoNix.LogException(e);
			return null;
		}
	}
}
