/*
 * Gives a LottieAnimationView an image asset delegate that loads the animation's images itself and
 * returns null instead of throwing when loading fails. safeLoadImageAsset ensures the view's image
 * folder ends in '/' and catches everything. decodeImageAsset then decodes either an inline base64
 * data URI or a file read from that folder in assets.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets目录图片异常异常处理
 */
public class SafeImageAssetManager {
	public static void applyImageAssetDelegate(final LottieAnimationView lot) {
		lot.setImageAssetDelegate(asset -> {
			return safeLoadImageAsset(lot, asset);
		});
	}
	
	private static Bitmap safeLoadImageAsset(LottieAnimationView lot, LottieImageAsset asset) {
		String imgsFolder = lot.getImageAssetsFolder();
		Context context = lot.getContext();
		if (!TextUtils.isEmpty(imgsFolder)) {
			// Adds the missing separator so that the folder "images" and the file "img_0.png" join
			// as "images/img_0.png".
			if (imgsFolder.charAt(imgsFolder.length() - 1) != '/') {
				imgsFolder += '/';
			}
		}
		
		Bitmap bitmap = null;
		// Catches Throwable, which covers the IllegalStateException raised for an empty folder as
		// well as decode errors such as running out of memory. Lottie then gets null for that
		// image.
		try {
			bitmap = decodeImageAsset(context, imgsFolder, asset);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private static Bitmap decodeImageAsset(Context context, CharSequence imgsFolder, LottieImageAsset asset) {
		String loc = asset.getFileName();
		
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = true;
		opts.inDensity = 160;
		
		// indexOf("base64,") > 0 requires the marker after the start of the string. Everything
		// after the first comma is treated as the payload.
		if (loc.startsWith("data:") && loc.indexOf("base64,") > 0) {
			// Contents look like a base64 data URI, with the format data:image/png;base64,<data>.
			byte[] data;
			try {
				data = Base64.decode(loc.substring(loc.indexOf(',') + 1), Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				Log.w("LOTTIE", "data URL did not have correct base64 format.", e);
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} else {
			InputStream is;
			try {
				// An empty folder throws IllegalStateException, which this IOException catch does
				// not handle. It propagates up to safeLoadImageAsset.
				if (TextUtils.isEmpty(imgsFolder)) {
					throw new IllegalStateException(
							"You must set an images folder before loading an image." +
									" Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
				}
				is = context.getAssets().open(imgsFolder + loc);
			} catch (IOException e) {
				Log.w("LOTTIE", "Unable to open asset.", e);
				return null;
			}
			try {
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return bitmap;
	}
	
}
