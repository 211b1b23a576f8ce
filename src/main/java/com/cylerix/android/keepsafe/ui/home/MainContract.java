/*
 * Declares a presenter and view pair: the presenter exposes scan, clean and refresh calls plus
 * start, resume and release, and the view shows storage size, item counts, loading, alerts and
 * errors; View extends IBaseFragmentView typed on Presenter.
 */
package com.cylerix.android.keepsafe.ui.home;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.skyunion.android.base.IBaseFragmentView;
import com.skyunion.android.base.utils.model.StorageSize;
import com.yanzhenjie.permission.RationaleListener;

public interface MainContract {

  interface Presenter {

    void start();

    void requestPermissions(RationaleListener listener);

    void setAutoRefresh(boolean autoRefresh);

    boolean isScanning();

    void cleanJunk();

    void stopScan();

    void refreshData();

    boolean hasStorageAccess();

    void resume();

    boolean isEnabled();

    void release();
  }

  interface View extends IBaseFragmentView<Presenter> {

    void showLoading();

    void hideCleanAlert();

    void resetCleanAlert();

    void showStorageSize(final StorageSize storageSize, final long usedSpace);

    void showCounts(int notificationCount, int taskCount, int musicCount);

    void showError();

    void refreshView();

    BaseActivity getBaseActivity();

  }
}
