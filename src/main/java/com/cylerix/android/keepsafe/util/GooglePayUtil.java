/*
 * Runs Google Play billing purchases through IabHelper for one Activity, optionally launching from
 * a Fragment. startBuy checks Play services, creates the helper and starts setup. A successful
 * setup marks isSetupDone and queries the inventory, and the inventory's non-subscription
 * purchases are consumed. buyItem then launches the purchase directly or, when setup has not
 * finished, runs setup again and launches from its callback. Results reach the caller through
 * OnBuyListener, and the host must pass activity results to handleActivityResult. release runs on
 * ON_DESTROY when the activity is a LifecycleOwner; it disposes the helper and drops the activity
 * and listener.
 */
package com.cylerix.android.keepsafe.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.skyunion.bonus.R;
import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.skyunion.android.base.coustom.dialog.DialogUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.NetworkUtils;

import java.util.List;

/**
 * 支付 管理
 */
public class GooglePayUtil implements LifecycleObserver {

	private static final String logTag = "GooglePayUtil";

	/**
	 * Set to null by release; startBuy, startSetup and buyItem return early when it is null.
	 */
	private Activity activity;
	private Fragment fragment;
	private IabHelper billingHelper;
	/**
	 * Result of the Play services check, written only by startBuy and read by buyItem to choose
	 * between purchasing and showing an error dialog.
	 */
	private int playServicesStatus;
	/**
	 * Becomes true only after a successful setup and is never set back to false. The inventory,
	 * purchase, consume and activity-result paths all require it together with a non-null
	 * billingHelper.
	 */
	private boolean isSetupDone;
	/**
	 * Chooses the one-time product flow (true) or the subscription flow (false) in
	 * launchPurchaseFlow, kept from the last startBuy call.
	 */
	private boolean isInAppPurchase;
	private OnBuyListener buyListener;

	/**
	 * Runs when the inventory query ends and hands owned purchases to consumePurchase. It bails
	 * out if release has cleared the helper or setup never finished, and a failed query is only
	 * logged.
	 */
	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			L.log("Purchase Query inventory finished.");
			if (billingHelper == null) return;

			if (!isSetupDone) return;

			// Is it a failure?
			if (result.isFailure()) {
				L.log("Purchase Failed to query inventory: " + result);
				return;
			}

			List<Purchase> consumePurchases = inventory.getAllPurchases();
			if (consumePurchases != null && consumePurchases.size() > 0) {
				for(Purchase purchase : consumePurchases) {
					// Purchases whose getItemType() equals "subs", ignoring case, are skipped; every other
					// purchase returned here is passed to consumePurchase.
					if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType().toLowerCase().equals("subs"))continue;
					L.log("Purchase query inventory: " + purchase.getSku());
					consumePurchase(purchase);
				}
			}

		}
	};
	/**
	 * Receives the outcome of launchPurchaseFlow: failures are logged and reported as an event,
	 * and successes notify buyListener and are then delivered.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			L.log("Purchase onIabPurchaseFinished ");

			if (result == null) return;

			if (null != result && result.isFailure()) {
				// Oh noes, there was a problem.
				L.log("Purchase isFailure :" + result.getResponse());
				// The event name carries the response code: for example, a response of 7 reports
				// GetSubsResponseDesc7 and also shows the already-owned toast.
				logUpEvent("GetSubsResponseDesc" + result.getResponse());
				if (7 == result.getResponse()) {
					ToastUtils.showToast(R.string.toast_already_owned);
				}
				return;
			} else {
				L.log("Purchase successful.");
			}

			// onPurchaseCompleted fires for every successful result with a purchase, before deliverPurchase and
			// regardless of its network check.
			if (buyListener != null && purchase != null) {
				buyListener.onPurchaseCompleted(purchase.getOriginalJson());
			}

			// Delivery happens only when purchase.getItemType() is non-empty.
			if (null != purchase && !TextUtils.isEmpty(purchase.getItemType())) {
				if (null != purchase) {
					deliverPurchase(purchase);
				}
			}
		}
	};
	/**
	 * Only logs the consume outcome; nothing is reported to buyListener.
	 */
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			L.log("Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				L.log("Purchase Consumption successful. Provisioning.");
			} else {
				L.log("Purchase Error while consuming: " + result);
			}
		}
	};

	/**
	 * Registers itself for lifecycle events only when the activity is a LifecycleOwner; otherwise
	 * release never runs automatically and the caller must call it.
	 */
	public GooglePayUtil(Activity activity, Fragment fragment){
		this.activity = activity;
		this.fragment = fragment;
		if (this.activity instanceof LifecycleOwner) {
			((LifecycleOwner) this.activity).getLifecycle().addObserver(this);
		}
	}

	/**
	 * Should run before buyItem, since it sets the purchase type, the listener and the Play
	 * services status that buyItem checks.
	 */
	public void startBuy(OnBuyListener listener, boolean isInAppPurchase) {
		if (activity == null) return;

        this.isInAppPurchase = isInAppPurchase;
		buyListener = listener;

		// 检查 GooglePlay
		playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		// When Play services is unavailable, no helper is created and setup is skipped; a later
		// buyItem shows the resolution or failure dialog for this status.
		if (playServicesStatus != ConnectionResult.SUCCESS) return;

		// google pay 下单
		billingHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.enableDebugLogging(true); // Turns on debugging
		L.log("Purchase Starting setup.");

        // true marks this as the preliminary setup: a failure stays silent and no purchase flow is
        // launched.
        startSetup(true, null);

	}

	/**
	 * Creates the helper when none exists yet, then starts the asynchronous setup, carrying itemId
	 * into the callback so it can launch that item.
	 */
	private void startSetup(final boolean isStartPurchase, final String itemId) {
		if (activity == null) return;

		if (billingHelper == null) {
			billingHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			billingHelper.enableDebugLogging(true);
		}

		billingHelper.startSetup(result -> onSetupFinished(isStartPurchase, itemId, result));
	}

	/**
	 * On failure, only a setup started by buyItem (isStartPurchase false) shows the failure
	 * dialog. On success it flags setup done and queries the inventory, and for the buyItem path
	 * it then launches the purchase for itemId.
	 */
	private void onSetupFinished(boolean isStartPurchase, String itemId, IabResult result) {
		L.log("Purchase Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			if (!isStartPurchase) {
				showInitializeFailedDialog();
			}
			return;
		}
		// Have we been disposed of in the meantime? If so, quit.
		if (billingHelper == null) return;
		isSetupDone = true;
		L.log("Purchase Setup successful. Querying inventory.");
		queryInventory();
		if (!isStartPurchase) {
			launchPurchaseFlow(itemId, CommonUtils.createPayload());
		}
	}

	/**
	 * Does nothing until setup has finished; an async operation already in progress is only
	 * logged.
	 */
	public void queryInventory() {
		if (billingHelper == null) return;
		if (!isSetupDone) return;
		L.log("Purchase Query inventory start");
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			L.log(" Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the Play purchase or subscription flow with 10001 passed as the request code, sending
	 * results to purchaseFinishedListener.
	 */
	private void launchPurchaseFlow(String itemId, String payload) {
		L.log("Purchase pay id ：" + itemId);
		if (billingHelper == null) {
			L.log("Purchase pay mHelper == nul ：" + itemId);
			return;
		}
		if (!isSetupDone) return;

		// The cache key is the literal prefix plus the id: id vip_month reads oldItemvip_month,
		// and that value is passed to the flow call.
		String oldItem = ACache.get(activity).getAsString("oldItem" + itemId);
		try {
			L.log("Purchase pay launchPurchaseFlow ");
            // isInAppPurchase, set by startBuy, picks launchPurchaseFlow or launchSubscriptionPurchaseFlow; the fragment overload is
            // used whenever a fragment was given.
            if (isInAppPurchase) {
				if (fragment == null) {
					billingHelper.launchPurchaseFlow(activity, itemId, 10001, purchaseFinishedListener, oldItem);
				} else {
					billingHelper.launchPurchaseFlow(fragment, itemId, 10001, purchaseFinishedListener, oldItem);
				}
            } else {
				if (fragment == null) {
					billingHelper.launchSubscriptionPurchaseFlow(activity, itemId, 10001, purchaseFinishedListener, oldItem);
				} else {
					billingHelper.launchSubscriptionPurchaseFlow(fragment, itemId, 10001, purchaseFinishedListener, oldItem);
				}
            }
		} catch (IabHelper.IabAsyncInProgressException e) {
			if (buyListener != null) {
				buyListener.onPurchaseError(e.getMessage());
			}
			L.log("Purchase pay IabAsyncInProgressException ：" + e.getMessage());
		} catch (Exception e) {
		}
	}

	/**
	 * Entry point for an actual purchase; it relies on startBuy having stored the Play services
	 * status.
	 */
	public void buyItem(String id) {
		if (activity == null) return;

		// 检查 GooglePlay
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
				if (!activity.isFinishing())
					GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, 0).show();
			} else {
				showInitializeFailedDialog();
			}
			return;
		}

		// google pay 下单
		if (!isSetupDone) {
			startSetup(false, id);
		} else {
			launchPurchaseFlow(id, CommonUtils.createPayload());
		}
	}

	/**
	 * Reports the show event, then displays a tip dialog whose single button only dismisses it.
	 * activity must still be set, so this cannot follow release.
	 */
	public void showInitializeFailedDialog() {
		UpEventUtil.reportEventWithContext("MeUserCenterInitializeFailedDialogShow", activity);
		if (!activity.isFinishing()) {
			DialogUtils.createTipDialog(activity,
					activity.getString(R.string.tip_initialize_failed),
					R.string.CleanRecords_Button, GooglePayUtil::dismissDialog).show();
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public void logUpEvent(String event) {
		UpEventUtil.reportEventWithContext(event, activity);
	}

	/**
	 * Passes the purchase to onPurchaseSuccess only when a network is available; without one, the
	 * buyer gets a network-error toast and no success callback.
	 */
	private void deliverPurchase(Purchase info) {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (buyListener != null) {
				buyListener.onPurchaseSuccess(info);
			}
		} else {
			ToastUtils.showToast(com.skyunion.android.base.R.string.network_error_desc);
		}
	}

	/**
	 * onPurchaseError is called only when launching the flow throws IabAsyncInProgressException;
	 * the other two callbacks come from purchaseFinishedListener.
	 */
	public interface OnBuyListener{
		void onPurchaseSuccess(Purchase info);
		void onPurchaseCompleted(String json);
		void onPurchaseError(String message);
	}

    /**
     * Consumes one purchase asynchronously; a concurrent operation is only logged.
     */
    private void consumePurchase(Purchase signature) {
        if (billingHelper == null) return;
        if (!isSetupDone) return;
        try {
			billingHelper.consumeAsync(signature, consumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
			L.log("Purchase consume IabAsyncInProgressException ：" + e.getMessage());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the negation of billingHelper.handleActivityResult(...); false whenever there is no helper or setup has
     * not finished.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) return false;
        if (!isSetupDone) return false;
        return !billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Disposing and nulling the helper makes the null checks in pending callbacks return early,
	 * and the references to the activity and listener are dropped.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void release() {
        try {
            if (null != billingHelper) {
                billingHelper.dispose();
                billingHelper = null;
            }
            if (null != this.activity) {
                this.activity = null;
            }
            if (buyListener != null) {
                buyListener = null;
            }
        } catch (Exception e) {
        }
    }
}
