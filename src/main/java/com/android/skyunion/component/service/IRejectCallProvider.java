package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： 挂断组件服务
 */

public interface IRejectCallProvider {
	/**
	 * Entry point the reject-call component provides through ComponentFactory.
	 */
	void initRejectCall(Context context);

	void rejectCall(Context context, int isSms);

	/** Opens the call blocker; type 1 opens its blocked-call log. */
	void start(Context context, int type);

	/** Opens the blocked-call log. */
	void openList(Context context);
}
