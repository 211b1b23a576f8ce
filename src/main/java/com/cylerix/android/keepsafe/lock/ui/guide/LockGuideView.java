/*
 * Lets the guide presenter hand its loaded, preselected app list to the screen.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.skyunion.android.base.LifecycleView;

import java.util.List;

public interface LockGuideView extends LifecycleView {

    void showApps(List<LocalApp> localAppList);

}
