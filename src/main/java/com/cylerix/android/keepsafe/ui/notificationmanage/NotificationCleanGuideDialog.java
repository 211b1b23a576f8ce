/*
 * Shows a guide dialog for notification access that logs its display, plays a reveal animation
 * over the first step and closes when the user taps the got-it area. bindViews posts notifyDismiss
 * to run later. That method makes the step layout visible, picks a reveal centre based on layout
 * direction, and starts the reveal on the animation view's next pre-draw. Key events are left
 * unconsumed, and a tap on the got-it view logs an event and dismisses.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.battery.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.ui.special.view.GuideRevealView;
import com.syvitia.common.DisplayUtil;

public class NotificationCleanGuideDialog extends BaseDialog {

    @BindView(com.cylerix.android.keepsafe.R.id.layout_step1)
    View mLayoutStep1;
    @BindView(com.cylerix.android.keepsafe.R.id.view_ani_step1)
    GuideRevealView mStep1AniView;

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_notification_clean_guide;
    }

    @Override
    protected void bindViews(View rootView) {
        recordUpEvent("Notificationbarcleanup_NotifyaccessGuide_Show");
        // Posting to the calling thread's looper defers the reveal until after bindViews returns;
        // the null check skips it if the dialog has lost its activity by then.
        new Handler().post(new Runnable() {
            @Override public void run() {
                if (getActivity() == null) return;
                notifyDismiss();
            }
        });
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false marks key events, back included, as not consumed here.
        return false;
    }

    private void notifyDismiss() {
        mLayoutStep1.setVisibility(View.VISIBLE);
        // Reveal centre: near the left edge for RTL layouts, near the right edge otherwise
        final int[] revealCenter = {0, 0};
        if (mLayoutStep1.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            // For example, if dp2px(100) gives 300 on a 1080 px wide screen, the centre x is 300
            // in RTL and 1080 - 300 = 780 otherwise.
            revealCenter[0] = DisplayUtil.dp2px(100.0F);
            revealCenter[1] = DisplayUtil.dp2px(112.0F);
        }else {
            revealCenter[0] = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(100.0F);
            revealCenter[1] = DisplayUtil.dp2px(112.0F);
        }

        // Pre-draw runs after layout, so the view has its size before the reveal starts; the
        // listener removes itself so the reveal plays once, and returning true lets that frame
        // draw.
        mStep1AniView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                mStep1AniView.getViewTreeObserver().removeOnPreDrawListener(this);
                mStep1AniView.setFillPaintColor(getResources().getColor(R.color.c3));
                mStep1AniView.showRevealAt(revealCenter);
                return true;
            }
        });
    }

    @OnClick(com.cylerix.android.keepsafe.R.id.view_click_gotit) void gotit() {
        recordUpEvent("Notificationbarcleanup_NotifyaccessGuide_Light_Click");
        dismiss();
    }
}
