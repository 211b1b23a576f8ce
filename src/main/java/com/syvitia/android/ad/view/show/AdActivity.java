/*
 * Hosts a full-screen ad opened by another component. startAdActivity packs the unit id and ad
 * position into an Intent. onCreate reads them back, asks AdUtils for the view to display, and
 * finishes at once when there is nothing to show. The returned BaseView is kept so the back key
 * can close it.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.lib.R;

public class AdActivity extends Activity {

	public static final String ADTAG_POSITION = "ADTAG_POSITION";
	public static final String APP_AD_POSITION = "APP_AD_POSITION";

	int unitid = 0;

	public static void startAdActivity(Context context, int unitid, String app_ad_position) {

		// The application context is preferred when available; it is not an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
		Context applicationContext = context.getApplicationContext();
		if (applicationContext != null) {
			context = applicationContext;
		}

		Intent intent = new Intent(context, AdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ADTAG_POSITION, unitid);
		intent.putExtra(APP_AD_POSITION, app_ad_position);

		context.startActivity(intent);
	}

	String app_ad_position;
	private BaseView baseView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ad);

		unitid = getIntent().getIntExtra(ADTAG_POSITION, 0);
		app_ad_position = getIntent().getStringExtra(APP_AD_POSITION);
		// 0 is the default when the extra is absent, so a missing unit id ends the activity.
		if (unitid == 0) {
			finish();
		} else {
			baseView = AdUtils.getInstance().showAdByAdActivity(this, unitid, app_ad_position);
			if (baseView == null) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the ad view, then falls through to the default handling.
			if (baseView != null) {
				baseView.close();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
