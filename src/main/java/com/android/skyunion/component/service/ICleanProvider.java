/*
 * The contract for the cleaning feature: one set-up call plus a start call taking four integer
 * options.
 */
package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： 清理组件服务
 */

public interface ICleanProvider {
	void initClean(Context context);

	void startClean(Context context, int condition, int auton, int contact, int delay);
}
