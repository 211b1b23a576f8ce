/*
 * Binds SavePicFragment's views from the inflated layout by id and connects the floating camera
 * and picture buttons to onClickCamera and clickView. unbind nulls the fragment's view fields and
 * removes both click listeners; a second unbind throws IllegalStateException.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class SavePicFragment_ViewBinding implements Unbinder {
	private SavePicFragment target;

	private View pictureButtonView;
	private View cameraButtonView;

	@UiThread
	public SavePicFragment_ViewBinding(final SavePicFragment target, View source) {
		this.target = target;

		View view;
		// The findRequired helpers throw if the id is missing from the layout or has the wrong
		// type, with the quoted field name in the message.
		target.picRecycler = Utils.findRequiredViewAsType(source, R.id.save_pic_recycler, "field 'picRecycler'", RecyclerView.class);
		target.emptyPage = Utils.findRequiredViewAsType(source, R.id.layout_pic_empty, "field 'emptyPage'", RelativeLayout.class);
		target.mViewStub = Utils.findRequiredViewAsType(source, R.id.guide_view, "field 'mViewStub'", ViewStub.class);
		view = Utils.findRequiredView(source, R.id.floating_camera, "field 'mCameraBtn' and method 'onClickCamera'");
		target.mCameraBtn = Utils.castView(view, R.id.floating_camera, "field 'mCameraBtn'", ImageView.class);
		cameraButtonView = view;
		// The debouncing listener drops clicks that arrive too soon after the previous click, so a
		// fast double tap does not launch the camera twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClickCamera(v);
			}
		});
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		// floating_picture has no field on the fragment; the view is kept here only so unbind can
		// remove its listener.
		view = Utils.findRequiredView(source, R.id.floating_picture, "method 'clickView'");
		pictureButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.clickView(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SavePicFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After these fields are nulled, the fragment's null checks in loadFolders and the spinner
		// helpers see the unbound state and skip their work.
		target.picRecycler = null;
		target.emptyPage = null;
		target.mViewStub = null;
		target.mCameraBtn = null;
		target.swipeRefreshLayout = null;

		cameraButtonView.setOnClickListener(null);
		cameraButtonView = null;
		pictureButtonView.setOnClickListener(null);
		pictureButtonView = null;
	}
}
