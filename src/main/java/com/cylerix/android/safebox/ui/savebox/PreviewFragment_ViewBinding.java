/*
 * Binds PreviewFragment's image and btnVideo fields and routes video-button clicks to its onClick;
 * unbind reverses both steps.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PreviewFragment_ViewBinding implements Unbinder {
    private PreviewFragment target;

    private View viewVideo;

    @UiThread
    public PreviewFragment_ViewBinding(PreviewFragment target, View source) {
        this.target = target;

        View view;
        target.image = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'image'", ImageViewTouch.class);
        // The video button is both a field and a click target, so it is found once and then cast.
        view = Utils.findRequiredView(source, R.id.button_video, "field 'btnVideo' and method 'onClick'");
        target.btnVideo = Utils.castView(view, R.id.button_video, "field 'btnVideo'", ImageView.class);
        viewVideo = view;
        // Repeated taps are debounced before onClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        PreviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.btnVideo = null;

        viewVideo.setOnClickListener(null);
        viewVideo = null;
    }
}
