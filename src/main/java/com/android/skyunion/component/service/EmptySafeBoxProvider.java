package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： ISafeBoxProvider 空实现
 */
public class EmptySafeBoxProvider implements ISafeBoxProvider {
	/**
	 * Does nothing, so callers can use the provider without null checks when no safe box module
	 * is registered.
	 */
	@Override
	public void openSafeBox(Context context) {

	}
}
