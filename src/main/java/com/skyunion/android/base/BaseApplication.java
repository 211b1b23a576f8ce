package com.skyunion.android.base;

import android.app.Application;

import com.skyunion.android.base.utils.SPHelper;

/**
 * Base of a feature module's application part. The host Application creates the module object
 * and calls {@link #initModuleApp(Application)} and then {@link #initModuleData(Application)}.
 */
public abstract class BaseApplication {

    /** Registers what the module offers to the rest of the app (providers, services). */
    public abstract void initModuleApp(Application application);

    /** Loads the module's data once every module is registered. */
    public abstract void initModuleData(Application application);

    /** Makes the shared base library ready for this module: its preferences store. */
    public void initBase(Application application) {
        SPHelper.getInstance().init(application);
    }
}
