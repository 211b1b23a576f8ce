/*
 * Butter Knife binding for FileFragment. The constructor finds each required view in source,
 * assigns it to the matching field, and attaches debounced click listeners that send both the
 * progress stop button and the floating add button to onClick. unbind reverses this, nulling
 * fields and listeners, and can succeed only once per binding.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.widget.FileItemLayout;

public class FileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind is detected.
   */
  private FileFragment target;

  private View viewProgressStop;
  private View viewFloatingFile;

  @UiThread
  public FileFragment_ViewBinding(final FileFragment target, View source) {
    this.target = target;

    target.fileItems = Utils.findRequiredViewAsType(source, R.id.file_layout, "field 'fileItems'", FileItemLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.btn_progress_stop, "field 'mBtnProgressStop' and method 'onClick'");
    target.mBtnProgressStop = Utils.castView(view, R.id.btn_progress_stop, "field 'mBtnProgressStop'", Button.class);
    viewProgressStop = view;
    // DebouncingOnClickListener drops clicks that arrive too close together before calling
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.floating_file, "method 'onClick'");
    viewFloatingFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileFragment target = this.target;
    // Calling unbind a second time throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileItems = null;
    target.progressText = null;
    target.progressView = null;
    target.totalCount = null;
    target.mBtnProgressStop = null;
    target.addNum = null;

    // Removing the listeners drops the views' references to the target fragment.
    viewProgressStop.setOnClickListener(null);
    viewProgressStop = null;
    viewFloatingFile.setOnClickListener(null);
    viewFloatingFile = null;
  }
}
