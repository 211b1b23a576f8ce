package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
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

/** Binds SaveVideoFragment's views; taps on floating_video_camera and floating_video go to onClickVideoCamera and clickView. */
public class SaveVideoFragment_ViewBinding implements Unbinder {
	private SaveVideoFragment target;

	private View videoButtonView;
	private View cameraButtonView;

	@UiThread
	public SaveVideoFragment_ViewBinding(final SaveVideoFragment target, View source) {
		this.target = target;

		View view;
		target.videoRecycler = Utils.findRequiredViewAsType(source, R.id.save_video_recycler, "field 'videoRecycler'", RecyclerView.class);
		target.emptyPage = Utils.findRequiredViewAsType(source, R.id.layout_video_empty, "field 'emptyPage'", RelativeLayout.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		view = Utils.findRequiredView(source, R.id.floating_video_camera, "field 'mCameraBtn' and method 'onClickVideoCamera'");
		target.mCameraBtn = Utils.castView(view, R.id.floating_video_camera, "field 'mCameraBtn'", ImageView.class);
		cameraButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClickVideoCamera(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.floating_video, "method 'clickView'");
		videoButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.clickView(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SaveVideoFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.videoRecycler = null;
		target.emptyPage = null;
		target.swipeRefreshLayout = null;
		target.mCameraBtn = null;

		cameraButtonView.setOnClickListener(null);
		cameraButtonView = null;
		videoButtonView.setOnClickListener(null);
		videoButtonView = null;
	}
}
