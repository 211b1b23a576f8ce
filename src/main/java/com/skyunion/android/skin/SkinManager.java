package com.skyunion.android.skin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.SPHelper;

/**
 * Resources of the active skin. The skin is an installed package named by the preference
 * "current_skin"; a colour or drawable is looked up there under the app resource's name and
 * falls back to the app's own resource when the skin lacks it or no skin is set.
 */
public class SkinManager {
    public static final String KEY_CURRENT_SKIN = "current_skin";
    private static final SkinManager INSTANCE = new SkinManager();

    private String skinPackage;
    private Resources skinResources;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private Context appContext() {
        return BaseApp.getInstance().getContext();
    }

    /** Loads the skin package named in the preferences (again when it changed). */
    private synchronized Resources skin() {
        String pkg = SPHelper.getInstance().getString(KEY_CURRENT_SKIN, "");
        if (TextUtils.isEmpty(pkg) || pkg.equals(appContext().getPackageName())) {
            skinPackage = null;
            skinResources = null;
            return null;
        }
        if (!pkg.equals(skinPackage)) {
            skinPackage = pkg;
            try {
                skinResources = appContext().createPackageContext(pkg, 0).getResources();
            } catch (PackageManager.NameNotFoundException e) {
                skinResources = null;
            }
        }
        return skinResources;
    }

    private int skinId(int appResId) {
        Resources skin = skin();
        if (skin == null) {
            return 0;
        }
        Resources app = appContext().getResources();
        try {
            return skin.getIdentifier(app.getResourceEntryName(appResId), app.getResourceTypeName(appResId), skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public boolean isDefaultSkin() {
        return skin() == null;
    }

    public int getColor(int colorRes) {
        int id = skinId(colorRes);
        if (id != 0) {
            return ResourcesCompat.getColor(skinResources, id, null);
        }
        return ContextCompat.getColor(appContext(), colorRes);
    }

    public Drawable getDrawable(int drawableRes) {
        int id = skinId(drawableRes);
        if (id != 0) {
            return ResourcesCompat.getDrawable(skinResources, id, null);
        }
        return ContextCompat.getDrawable(appContext(), drawableRes);
    }

    /** A drawable by its resource name, from the skin first; null when neither has it. */
    public Drawable getDrawableByName(String name) {
        Resources skin = skin();
        if (skin != null) {
            int id = skin.getIdentifier(name, "drawable", skinPackage);
            if (id != 0) {
                return ResourcesCompat.getDrawable(skin, id, null);
            }
        }
        Context context = appContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
