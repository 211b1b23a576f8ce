/*
 * Marker view type for the result screen, adding nothing to IBaseView.
 */
package com.cylerix.android.keepsafe.ui.clean;

import com.skyunion.android.base.IBaseView;

public interface TrashCleanResultContract$View extends IBaseView {
}
