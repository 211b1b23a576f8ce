package com.cylerix.android.safebox.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.skyunion.component.service.ISafeBoxProvider;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;

/**
 * The safe-box module's entry registered in ComponentFactory: opens the safe-box home.
 */
public class SafeboxModuleProvider implements ISafeBoxProvider {
    @Override
    public void openSafeBox(Context context) {
        Intent intent = new Intent(context, SafeBoxActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
