/*
 * Applies choices from the settings screen to the shared PropertiesModel and to the lock service.
 * setFingerprintLock writes the fingerprint flag. setLockMode turns a label resource id into a
 * lock mode number from 1 to 4, stores it on LockService and in SPHelper, and keeps the four
 * lock-mode flags so that only the chosen one reads "Y". Both methods load the model through
 * ApkUtil.getProperties and call saveProperties only when a stored flag changes.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.content.Context;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

public class SettingPresenter extends BasePresenter<SettingContract.View> {
	public SettingPresenter(Context context, SettingContract.View v) {
		super(context, v);
	}
	
	private static final String TAG = "SettingPresenter";
	
	public void setFingerprintLock(boolean isChecked) {
		// Nothing is saved when the stored flag already matches. For example, checking the box
		// while FUNC_FINGERPRINT_LOCK is already "Y" writes nothing.
		PropertiesModel propertiesModel = ApkUtil.getProperties();
		String value = isChecked ? "Y" : "N";
		if (!value.equals(propertiesModel.FUNC_FINGERPRINT_LOCK)) {
			propertiesModel.FUNC_FINGERPRINT_LOCK = value;
			ApkUtil.saveProperties(propertiesModel);
		}
	}
	
	/**
	 * 设置锁定模式：
	 * 1：离开锁定
	 * 2：屏幕锁定
	 * 3：离开锁定(30秒锁定)
	 * 4：离开锁定(60秒锁定)
	 */
	public void setLockMode(int labelResId) {
		PropertiesModel propertiesLock = ApkUtil.getProperties();
		// Starts true. It is cleared when the chosen mode's flag already reads "Y" or when the
		// label id is unknown, so the model is rewritten only when the selection moves to a
		// different mode.
		boolean changeProperty = true;
		switch (labelResId) {
			case R.string.setting_lock_left_app: {
				L.debug("onTabClick labelResId" + labelResId);
				// lockMode and the "lock_property" preference are written on every pick, even when
				// the saved flags do not change. This keeps the running service and the preference
				// in step with the last selection.
				LockService.lockMode = 1;
				SPHelper.getInstance().putInt("lock_property", 1);
				// Picking a new mode sets its flag to "Y" and the other three to "N", so the saved
				// model names exactly one mode afterwards.
				if (!"Y".equals(propertiesLock.FUNC_LEAVE_LOCK)) {
					propertiesLock.FUNC_LEAVE_LOCK = "Y";
					propertiesLock.FUNC_SCREEN_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_30S_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_60S_LOCK = "N";
				} else {
					changeProperty = false;
				}
				break;
			}
			case R.string.setting_lock_screen_off: {
				L.debug("onTabClick labelResId" + labelResId);
				LockService.lockMode = 2;
				SPHelper.getInstance().putInt("lock_property", 2);
				if (!"Y".equals(propertiesLock.FUNC_SCREEN_LOCK)) {
					propertiesLock.FUNC_LEAVE_LOCK = "N";
					propertiesLock.FUNC_SCREEN_LOCK = "Y";
					propertiesLock.FUNC_TIMEOUT_30S_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_60S_LOCK = "N";
				} else {
					changeProperty = false;
				}
				break;
			}
			case R.string.setting_lock_thirty_sec: {
				L.debug("onTabClick labelResId" + labelResId);
				LockService.lockMode = 3;
				SPHelper.getInstance().putInt("lock_property", 3);
				if (!"Y".equals(propertiesLock.FUNC_TIMEOUT_30S_LOCK)) {
					propertiesLock.FUNC_LEAVE_LOCK = "N";
					propertiesLock.FUNC_SCREEN_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_30S_LOCK = "Y";
					propertiesLock.FUNC_TIMEOUT_60S_LOCK = "N";
				} else {
					changeProperty = false;
				}
				break;
			}
			case R.string.setting_lock_one_min: {
				L.debug("onTabClick labelResId" + labelResId);
				LockService.lockMode = 4;
				SPHelper.getInstance().putInt("lock_property", 4);
				if (!"Y".equals(propertiesLock.FUNC_TIMEOUT_60S_LOCK)) {
					propertiesLock.FUNC_LEAVE_LOCK = "N";
					propertiesLock.FUNC_SCREEN_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_30S_LOCK = "N";
					propertiesLock.FUNC_TIMEOUT_60S_LOCK = "Y";
				} else {
					changeProperty = false;
				}
				break;
			}
			// An unknown label id changes nothing: not lockMode, not the preference, not the
			// properties.
			default: {
				changeProperty = false;
				break;
			}
		}
		// A single save covers all four flags, so the exclusive set is written together.
		if (changeProperty) {
			ApkUtil.saveProperties(propertiesLock);
		}
	}
	
}
