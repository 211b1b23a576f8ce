/*
 * A do-nothing battery service, which ComponentFactory returns when no real one is registered.
 */
package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： IBatteryProvider 空实现
 */

public class EmptyBatteryProvider implements IBatteryProvider {
	@Override
	public void initBattery(Context context) {

	}
}
