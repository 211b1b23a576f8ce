/*
 * A do-nothing cleaning service, returned by ComponentFactory until a real one is registered. Both
 * calls ignore their arguments.
 */
package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： ICleanProvider 空实现
 */

public class EmptyCleanProvider implements ICleanProvider {
	@Override
	public void initClean(Context context) {

	}

	@Override
	public void startClean(Context context, int condition, int auton, int contact, int delay) {

	}
}
