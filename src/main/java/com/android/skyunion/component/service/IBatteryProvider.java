/*
 * The contract for the battery feature, which ComponentFactory serves to callers.
 */
package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： 电池组件服务
 */

public interface IBatteryProvider {
	void initBattery(Context context);
}
