/*
 * Assigns the activity's RecyclerView and SwipeRefreshLayout from the given root view, failing
 * when either id is absent or has the wrong type, and clears them again on unbind.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class AppLockActivity_ViewBinding implements Unbinder{private AppLockActivity target;@UiThread
public AppLockActivity_ViewBinding(AppLockActivity target,View source){this.target = target;target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView,"field 'recyclerView'",RecyclerView.class);target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout,"field 'swipeRefreshLayout'",SwipeRefreshLayout.class);}
/**
 * target is nulled before the fields are cleared, so a second unbind throws IllegalStateException
 * instead of passing silently.
 */
@Override@CallSuper public void unbind(){AppLockActivity target = this.target;if (target == null) throw new IllegalStateException("Bindings already cleared.");this.target = null;target.recyclerView = null;target.swipeRefreshLayout = null;}
}
