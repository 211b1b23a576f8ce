/*
 * Binds the views of an UnlockView layout in the style of ButterKnife. The constructor finds each
 * required view in source by id, casts it and assigns it to the matching UnlockView field. It also
 * gives seven views debounced click listeners that all forward to target.click(v). The views that
 * carry listeners are kept in this class's own fields so unbind can detach them. unbind nulls
 * every assigned field and listener and then target, and a second call throws
 * IllegalStateException.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;

public class UnlockView_ViewBinding implements Unbinder {
	/**
	 * Non-null between construction and unbind. Null means the bindings have already been cleared.
	 */
	private UnlockView target;
	
	/**
	 * Held only so unbind can remove this view's click listener. The other view fields here serve
	 * the same purpose.
	 */
	private View viewUpdateTip;
	
	private View viewAdViewClosed;
	
	private View viewUnlockAdClosed;
	
	private View viewImgVip;
	
	private View viewConfirmRequest;
	
	private View viewCancelRequest;
	
	@UiThread
	public UnlockView_ViewBinding(UnlockView target, View source) {
		this.target = target;
		
		target.mUnLockLayout = Utils.findRequiredViewAsType(source, R.id.unlock_layout, "field 'mUnLockLayout'", RelativeLayout.class);
		target.mNumberUnLockView = Utils.findRequiredViewAsType(source, R.id.number_unlock_view, "field 'mNumberUnLockView'", NumberUnLockView.class);
		target.mGestureUnLockView = Utils.findRequiredViewAsType(source, R.id.gesture_unlock_view, "field 'mGestureUnLockView'", GestureUnLockView.class);
		target.textTip = Utils.findRequiredViewAsType(source, R.id.unlock_tip, "field 'textTip'", TextView.class);
		// This one local holds each clickable view in turn, serving both the field assignment and
		// the listener attachment.
		View view;
		view = Utils.findRequiredView(source, R.id.update_tip, "field 'textUpdateTip' and method 'click'");
		target.textUpdateTip = Utils.castView(view, R.id.update_tip, "field 'textUpdateTip'", TextView.class);
		viewUpdateTip = view;
		// DebouncingOnClickListener ignores further clicks until the main thread has run its
		// pending re-enable post, so a fast double tap reaches click only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
		target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
		target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.camera_surfaceview, "field 'mSurfaceView'", SurfaceView.class);
		// These two layouts are assigned as plain View, with no cast.
		target.mPortraitLayout = Utils.findRequiredView(source, R.id.portrait_layout, "field 'mPortraitLayout'");
		target.mLandscapeLayout = Utils.findRequiredView(source, R.id.landscape_layout, "field 'mLandscapeLayout'");
		target.lyPretend = Utils.findRequiredViewAsType(source, R.id.ly_pretend_view, "field 'lyPretend'", RelativeLayout.class);
		target.pretendContent = Utils.findRequiredViewAsType(source, R.id.pretend_content_view, "field 'pretendContent'", TextView.class);
		target.btnPretend = Utils.findRequiredViewAsType(source, R.id.pretend_btn_view, "field 'btnPretend'", TextView.class);
		target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", FrameLayout.class);
		view = Utils.findRequiredView(source, R.id.iv_adView_closed, "field 'mIvAdViewClosed' and method 'click'");
		target.mIvAdViewClosed = Utils.castView(view, R.id.iv_adView_closed, "field 'mIvAdViewClosed'", ImageView.class);
		viewAdViewClosed = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
		target.mTvAdViewClosed = Utils.findRequiredViewAsType(source, R.id.tv_adView_closed, "field 'mTvAdViewClosed'", TextView.class);
		target.mVAdViewClosed = Utils.findRequiredView(source, R.id.v_adView_closed, "field 'mVAdViewClosed'");
		target.lyAd = Utils.findRequiredViewAsType(source, R.id.unlock_ad, "field 'lyAd'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.iv_unlock_ad_closed, "field 'mIvUnlockAdClosed' and method 'click'");
		target.mIvUnlockAdClosed = Utils.castView(view, R.id.iv_unlock_ad_closed, "field 'mIvUnlockAdClosed'", ImageView.class);
		viewUnlockAdClosed = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
		target.mTvUnlockAdClosed = Utils.findRequiredViewAsType(source, R.id.tv_unlock_ad_closed, "field 'mTvUnlockAdClosed'", TextView.class);
		target.mLayoutGuide = Utils.findRequiredView(source, R.id.layout_unlock_guide, "field 'mLayoutGuide'");
		target.appIcon2 = Utils.findRequiredViewAsType(source, R.id.app_icon2, "field 'appIcon2'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.img_vip, "field 'imgVip' and method 'click'");
		target.imgVip = Utils.castView(view, R.id.img_vip, "field 'imgVip'", ImageView.class);
		viewImgVip = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
		target.dialogRequest = Utils.findRequiredViewAsType(source, R.id.dialog_request, "field 'dialogRequest'", RelativeLayout.class);
		target.dialogContent = Utils.findRequiredViewAsType(source, R.id.dialog_content_req, "field 'dialogContent'", TextView.class);
		// Holds the stub itself. Inflating it is left to UnlockView.
		target.mFingerprintViewStub = Utils.findRequiredViewAsType(source, R.id.fingerprint_unlock_view, "field 'mFingerprintViewStub'", ViewStub.class);
		// Looked up only for its click handler; it has no UnlockView field.
		view = Utils.findRequiredView(source, R.id.btn_confirm_req, "method 'click'");
		viewConfirmRequest = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_cancel_req, "method 'click'");
		viewCancelRequest = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.click(v);
			}
		});
	}
	
	@Override
	@CallSuper
	public void unbind() {
		// A local copy lets this.target be cleared first while the old target's fields are still
		// nulled below.
		UnlockView target = this.target;
		// Unbinding twice is an error, not a no-op.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;
			
			target.mUnLockLayout = null;
			target.mNumberUnLockView = null;
			target.mGestureUnLockView = null;
			target.textTip = null;
			target.textUpdateTip = null;
			target.appIcon = null;
			target.mSurfaceView = null;
			target.mPortraitLayout = null;
			target.mLandscapeLayout = null;
			target.lyPretend = null;
			target.pretendContent = null;
			target.btnPretend = null;
			target.adView = null;
			target.mIvAdViewClosed = null;
			target.mTvAdViewClosed = null;
			target.mVAdViewClosed = null;
			target.lyAd = null;
			target.mIvUnlockAdClosed = null;
			target.mTvUnlockAdClosed = null;
			target.mLayoutGuide = null;
			target.appIcon2 = null;
			target.imgVip = null;
			target.dialogRequest = null;
			target.dialogContent = null;
			target.mFingerprintViewStub = null;
			// The anonymous listeners capture target, so detaching them removes the views'
			// references to the UnlockView along with the field references.
			this.viewUpdateTip.setOnClickListener(null);
			this.viewUpdateTip = null;
			this.viewAdViewClosed.setOnClickListener(null);
			this.viewAdViewClosed = null;
			this.viewUnlockAdClosed.setOnClickListener(null);
			this.viewUnlockAdClosed = null;
			this.viewImgVip.setOnClickListener(null);
			this.viewImgVip = null;
			this.viewConfirmRequest.setOnClickListener(null);
			this.viewConfirmRequest = null;
			this.viewCancelRequest.setOnClickListener(null);
			this.viewCancelRequest = null;
		}
	}
}
