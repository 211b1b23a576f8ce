package com.cylerix.android.rejectcall.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.skyunion.component.service.IRejectCallProvider;
import com.cylerix.android.rejectcall.service.PhoneStateService;
import com.cylerix.android.rejectcall.ui.RejectCallMainActivity;
import com.cylerix.android.rejectcall.ui.RejectListActivity;
import com.cylerix.android.rejectcall.utils.RejectConfigUtils;

/**
 * The call-blocker module's entry registered in ComponentFactory: opens its screens and keeps the
 * phone-state watcher running while blocking is switched on.
 */
public class RejectCallProvider implements IRejectCallProvider {

    @Override
    public void initRejectCall(Context context) {
        if (RejectConfigUtils.INSTANCE.canRejectCall()) {
            try {
                context.startService(new Intent(context, PhoneStateService.class));
            } catch (IllegalStateException e) {
                // background start not allowed now; the home screen starts it when opened
            }
        }
    }

    /** Opens the blocked-call log straight away (isSms is unused: only calls are blocked). */
    @Override
    public void rejectCall(Context context, int isSms) {
        openList(context);
    }

    /** Opens the call-blocker home; type 1 goes on to the blocked-call log. */
    @Override
    public void start(Context context, int type) {
        context.startActivity(newTask(context, new Intent(context, RejectCallMainActivity.class).putExtra("type", type)));
    }

    @Override
    public void openList(Context context) {
        context.startActivity(newTask(context, new Intent(context, RejectListActivity.class)));
    }

    private static Intent newTask(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
