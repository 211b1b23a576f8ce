/*
 * Stand-in for the Android Support Library's android.support.v4.view.NestedScrollingParent (support-compat),
 * which SmartRefreshLayout 2.x (io.github.scwang90:refresh-layout-kernel, built against the support library and
 * never jetified on Maven Central) names as a supertype. Same methods as androidx.core.view.NestedScrollingParent;
 * every View group already has them since API 21.
 */
package android.support.v4.view;

import android.view.View;

public interface NestedScrollingParent {
    boolean onStartNestedScroll(View child, View target, int axes);

    void onNestedScrollAccepted(View child, View target, int axes);

    void onStopNestedScroll(View target);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

    boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed);

    boolean onNestedPreFling(View target, float velocityX, float velocityY);

    int getNestedScrollAxes();
}
