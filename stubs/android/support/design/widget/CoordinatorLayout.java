/*
 * Stand-in for the old support design library's CoordinatorLayout, which SmartRefreshLayout 2.0.5
 * names when it checks its parent (see AppBarLayout beside it). No screen of the app uses it.
 */
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
