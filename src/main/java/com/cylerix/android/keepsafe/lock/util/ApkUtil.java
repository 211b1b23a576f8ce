/*
 * Static helpers for app properties, resource lookup by name and skin-aware drawable loading. The
 * property calls go straight through to CommonUtil. Each skin method reads "current_skin" from
 * SPHelper, which defaults to "default". The default skin loads from the app's own resources
 * through ContextCompat, and any other skin name loads from SkinManager. prepareDrawable readies a
 * drawable from these lookups for direct drawing.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.skin.SkinManager;

public class ApkUtil {
	
	public static PropertiesModel getProperties() {
		return CommonUtil.getProperties();
	}
	
	public static void saveProperties(PropertiesModel properties) {
		CommonUtil.saveProperties(properties);
	}
	
	public static int getDrawableId(Context c, String name) {
		// getIdentifier returns 0 when the app package has no drawable with that name.
		// getSkinDrawableByName checks for that 0.
		return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}
	
	/**
	 * This method has no try block and casts straight to BitmapDrawable, so callers must pass an
	 * id that resolves to a bitmap in both the default and the skinned resources.
	 */
	public static Bitmap getSkinBitmap(Context context, int resId) {
		Bitmap bmp = null;
		String currSkin = SPHelper.getInstance().getString("current_skin", "default");
		L.debug("SkinManager getBitmap  currSkin >> " + currSkin);
		if (currSkin.equals("default")) {
			Drawable d = ContextCompat.getDrawable(context, resId);
			bmp = ((BitmapDrawable) d).getBitmap();
		} else {
			L.debug("SkinManager getBitmap  SkinManager.getInstance().getBitmap >> " + resId);
			Drawable d = SkinManager.getInstance().getDrawable(resId);
			bmp = ((BitmapDrawable) d).getBitmap();
		}
		return bmp;
	}
	
	public static Drawable getSkinDrawable(Context context, int resId) {
		String currSkin = SPHelper.getInstance().getString("current_skin", "default");
		Drawable d = null;
		// Any Throwable from either lookup is printed and swallowed, so callers get null on
		// failure and must check for it.
		try {
			if (currSkin.equals("default")) {
				d = ContextCompat.getDrawable(context, resId);
			} else {
				d = SkinManager.getInstance().getDrawable(resId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return d;
	}
	
	public static Drawable getSkinDrawableByName(Context context, String resName) {
		String currSkin = SPHelper.getInstance().getString("current_skin", "default");
		Drawable drawable = null;
		try {
			if (currSkin.equals("default")) {
				int resId = getDrawableId(context, resName);
				// A name that is not found (resId 0) leaves the result null instead of asking
				// ContextCompat for id 0.
				if (resId != 0) {
					drawable = ContextCompat.getDrawable(context, resId);
				}
			} else {
				drawable = SkinManager.getInstance().getDrawableByName(resName);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return drawable;
	}
	
	public static Drawable prepareDrawable(Drawable drawable) {
		// A null drawable is returned unchanged.
		if (drawable != null) {
			// Setting the bounds to the intrinsic size lets the drawable be drawn, or placed as a
			// compound drawable, without a separate setBounds call.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			if (drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).setAntiAlias(true);
			}
		}
		return drawable;
	}
	
}
