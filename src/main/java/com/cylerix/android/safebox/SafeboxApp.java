/*
 * Plugs the safebox module into the host application's startup callbacks. One callback sets up the
 * base and registers a SafeboxModuleProvider with the shared ComponentFactory. The other
 * initialises the preference helper and the database manager singletons with the application
 * context.
 */
package com.cylerix.android.safebox;

import android.app.Application;
import android.util.Log;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.safebox.data.local.helper.DaoManager;
import com.cylerix.android.safebox.provider.SafeboxModuleProvider;
import com.cylerix.android.safebox.utils.SpUtil;
import com.skyunion.android.base.BaseApplication;

public class SafeboxApp extends BaseApplication {
    @Override
    public void initModuleApp(Application application) {
        // initModuleData、initModuleApp 做一些模块的初始化工作
        initBase(application);
        // 注册模块 Provider
        ComponentFactory.getInstance().setSafeBoxProvider(new SafeboxModuleProvider());
        // Logged at error level so it shows up as a startup marker under any log filter.
        Log.e("SafeboxModuleProvider", "SafeboxApp  initModuleApp ");
    }

    @Override
    public void initModuleData(Application application) {
        //初始化 数据
        SpUtil.getInstance().init(application.getApplicationContext());
        // The database manager gets the application context, not an Activity context, just like
        // the preference helper above.
        DaoManager.getInstance().init(application.getApplicationContext());
        Log.e("SafeboxModuleProvider", "SafeboxApp  initModuleData ");
    }
}
