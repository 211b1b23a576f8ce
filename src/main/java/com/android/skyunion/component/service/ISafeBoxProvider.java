package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： safe box (vault) module entry
 */
public interface ISafeBoxProvider {
	/**
	 * Opens the safe box module's main screen.
	 */
	void openSafeBox(Context context);
}
