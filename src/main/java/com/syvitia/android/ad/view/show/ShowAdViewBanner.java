/*
 * Banner slot: loadBanner records the size and starts the shared load chain. The key-2 path
 * creates and loads an IronSource banner whose listener feeds success and failure back into
 * ShowAdView, and the self path stores the server item and preloads its image. showBanner later
 * places whichever channel loaded into a caller's layout. For the IronSource banner it also sends
 * an immediate show report plus delayed ones while the banner stays attached.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfBanner;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.lib.R;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.List;

public class ShowAdViewBanner extends ShowAdView {

	private String TAG = "ShowAdViewBanner";

	private IronSourceBannerLayout banner;

	public ShowAdViewBanner(Activity context, int unitid, IGoogleAdmob adListener) throws AdInitException {
		super(context, unitid, adListener, 1); //指定type
	}

	private GetAdListItem adListItem;

	/**
	 * Default size until loadBanner sets one; both the self item layout and the IronSource banner
	 * size read it.
	 */
	private AdSize adSize = AdSize.LARGE_BANNER;

	public void loadBanner(AdSize adSize) throws AdInitException {
		this.adSize = adSize;
		loadAd();
	}

	@Override
	protected void loadHandleSelf(GetAdListItem adListItem) {
		// Stored for showBanner and showSelfAdActivity; the image URL is relative and gets the ad
		// domain prefixed before preloading.
		this.adListItem = adListItem;
		adListItem.initBannerAdListItem(adSize);

		//预加载素材
		GetAdListItemImageItem bannerItem = adListItem.getBannerItem();
		if (bannerItem != null) {
			String url = bannerItem.getUrl();
			url = Contrl.getAdDomain(context) + url;
			MediaPreloadUtils.preloadImage(context, url);
		}

	}

	public void destroyBanner() {
		IronSource.destroyBanner(banner);
	}

	@Override
	protected void loadHandleAdmob() {

		// The cast relies on context being the Activity given to the constructor. Each call,
		// including retries from loadAdFail, creates a new banner and replaces the field.
		banner = IronSource.createBanner((Activity)context, new ISBannerSize(adSize.mW, adSize.mH));
		banner.setBannerListener(new BannerListener() {
			@Override
			public void onBannerAdLoaded() {

				banner.setVisibility(View.VISIBLE);

				//加载成功 type = 1
				setAdLoaded(2); //admob

				if (iGoogleAdmob != null) {
					iGoogleAdmob.loadAdSuccess(1, unitid);
					if (currentUnit != null) {
						iGoogleAdmob.onAdmobPreLoaded(1, currentUnit.getCode(), level);
					}
				}
			}

			@Override
			public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
				Log.e(TAG, "BannerAd onAdFailedToLoad errorCode = " + ironSourceError.getErrorCode());
				// Moves to the next configured unit through loadAdFail, which may call this method
				// again.
				loadAdFail(ironSourceError.getErrorCode());
			}

			@Override
			public void onBannerAdClicked() {
				Log.e(TAG, "BannerAd onAdClicked ");

				// type == 1
				if (iGoogleAdmob != null) {
					iGoogleAdmob.onClickedAd(1, unitid);
				}

				// The click report carries only the placement code of the current unit.
				GetAdListItem adListItem = new GetAdListItem();
				if (currentUnit != null) {
					adListItem.setPoster_id(currentUnit.getCode());
				}

				ServerApi.adClick(context, unitid, ServerApi.GOOGLESOURCE, adListItem, uuid);
			}

			public void onBannerAdScreenPresented() {
				// type == 1
				if (iGoogleAdmob != null) {
					iGoogleAdmob.onShowAd(1, unitid);
				}
			}

			public void onBannerAdScreenDismissed() {
				// type == 1
				if (iGoogleAdmob != null) {
					iGoogleAdmob.close(1, unitid);
				}

				ServerApi.adClose(context, unitid, ServerApi.GOOGLESOURCE, null);
			}

			@Override
			public void onBannerAdLeftApplication() {
				Log.e(TAG, "BannerAd onAdLeftApplication ");
			}

		});

		IronSource.loadBanner(banner, app_ad_position);
	}

	/**
	 * type = 0
	 */
	//自有广告
	@Override
	public BaseView showSelfAdActivity(Activity context) {
		if (adListItem != null) {
			adListItem.setApp_ad_position(app_ad_position);
			AdSelfBanner adSelfBanner = new AdSelfBanner(context, adListItem, iGoogleAdmob);
			adSelfBanner.unitid = unitid;
			// Renders into the layout_reward container of the given activity; returns null when no
			// self item was stored.
			adSelfBanner.showSelfBanner((ViewGroup)context.findViewById(R.id.layout_reward));

			if (iGoogleAdmob != null) {
				iGoogleAdmob.onShowAd(1, unitid);
			}

			return adSelfBanner;
		}
		return null;
	}

	public void showBanner(ViewGroup layout) {
		if (IGGAds.getIGGAds().isInited() && isLoaded()) {
			if (getLoadedChannel() == 2) {
				//admob广告
				if (banner != null) {
					layout.removeAllViews();
					// A View can have only one parent, so the banner is detached from any earlier
					// container before addView.
					if (banner.getParent() instanceof ViewGroup) {
						((ViewGroup) banner.getParent()).removeView(banner);
					}
					layout.addView(banner);
					GetAdListItem adListItem = new GetAdListItem();
					if (currentUnit != null) {
						adListItem.setPoster_id(currentUnit.getCode());
					}

					adListItem.setApp_ad_position(app_ad_position);
					// One show report with delay 0, then one per delay from the stored rule, in
					// milliseconds. For example, rules [1000, 5000] give reports at about 1 s and
					// 5 s, each only if the banner is still attached. Below KitKat, where
					// isAttachedToWindow is absent, no delayed report is sent.
					ServerApi.adShow(context, unitid, ServerApi.GOOGLESOURCE, 0, adListItem, uuid);
					List<Integer> reportShowadRule = SharedprefApi.getReportShowadRule(context);
					for (Integer integer : reportShowadRule) {

						final Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.postDelayed(() -> {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								//在render的情况下，失败点的delay， 监测上报
								if (banner.isAttachedToWindow()) {
									ServerApi.adShow(getContext(), unitid, ServerApi.GOOGLESOURCE, integer, adListItem, uuid);
								}
							}
						}, integer);
					}
				}
			} else { //自有广告
				// The self channel builds a new AdSelfBanner into the layout on every call.
				if (adListItem != null) {
					AdSelfBanner adSelfBanner = new AdSelfBanner(context, adListItem, iGoogleAdmob);
					adSelfBanner.unitid = unitid;
					adSelfBanner.showSelfBanner(layout);
					if (iGoogleAdmob != null) {
						iGoogleAdmob.onShowAd(1, unitid);
					}
				}
			}
		}
	}
}
