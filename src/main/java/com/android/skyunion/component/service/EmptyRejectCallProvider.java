/*
 * A do-nothing call-rejecting service, returned by ComponentFactory until a real one is
 * registered. Every method ignores its arguments and returns immediately.
 */
package com.android.skyunion.component.service;

import android.content.Context;

/**
 * desc： IRejectCallProvider 空实现
 */

public class EmptyRejectCallProvider implements IRejectCallProvider {
	@Override
	public void initRejectCall(Context context) {

	}

	@Override
	public void rejectCall(Context context, int type) {

	}

	@Override
	public void start(Context context, int type) {

	}

	@Override
	public void openList(Context context) {

	}

}
