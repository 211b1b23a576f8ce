/*
 * Butter Knife binding for MediaSelectorActivity: the constructor finds each required view by id
 * and writes it into the activity's fields. Both buttons get debounced click listeners that
 * forward to onClickView. unbind reverses all of this and can run only once.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class MediaSelectorActivity_ViewBinding implements Unbinder {
  private MediaSelectorActivity target;

  private View lockView;

  private View progressStopView;

  @UiThread
  public MediaSelectorActivity_ViewBinding(final MediaSelectorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, using the quoted description, when the
    // id is missing from the layout or the view has a different type.
    target.mediaRecycler = Utils.findRequiredViewAsType(source, R.id.media_selector_recycler, "field 'mediaRecycler'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", RelativeLayout.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
    target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_media_lock, "field 'lock' and method 'onClickView'");
    target.lock = Utils.castView(view, R.id.btn_select_media_lock, "field 'lock'", Button.class);
    // The button views are kept so unbind can detach their listeners.
    lockView = view;
    // DebouncingOnClickListener drops a second click that arrives while the first is still being
    // handled, before onClickView is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_progress_stop, "method 'onClickView'");
    progressStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaSelectorActivity target = this.target;
    // A second unbind call throws, because the target reference was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaRecycler = null;
    target.loadingView = null;
    target.progressView = null;
    target.totalCount = null;
    target.addNum = null;
    target.progressText = null;
    target.lock = null;

    // The listeners are removed so the views no longer hold a reference to the activity.
    lockView.setOnClickListener(null);
    lockView = null;
    progressStopView.setOnClickListener(null);
    progressStopView = null;
  }
}
