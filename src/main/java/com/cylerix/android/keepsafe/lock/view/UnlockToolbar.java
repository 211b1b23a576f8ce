/*
 * Connects the unlock-screen toolbar's theme, more-menu and skin ad-icon clicks to a
 * ToolbarCallback. It records in menuState which menu entries apply, as bit flags, and passes that
 * state to onMoreMenuClick. setupToolbar looks up toolbarMenu and moreMenu in the root view, so it
 * must run before dismissToolbar, and clearListener only acts once moreMenu is set. Gesture-path
 * visibility and fingerprint enablement come from SPHelper preferences, and every flag change goes
 * through setMenuFlag.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.util.CommonUtils;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TypeUtil;
import com.skyunion.android.skin.SkinManager;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UnlockToolbar implements View.OnClickListener {

    // The flags are the distinct bits 1, 2, 4, 8 and 16, so several can be combined. For example,
    // theme plus fingerprint makes menuState 9.
    public static int FLAG_THEME_MENU = 1;
    public static int FLAG_AD_ICON = 1 << 1;
    public static int FLAG_GESTURE_PATH = 1 << 2;
    public static int FLAG_FINGERPRINT = 1 << 3;
    public static int FLAG_MORE_MENU = 1 << 4;

    public interface ToolbarCallback {
        void onThemeClick();

        void onAdIconClick();

        void onGestureToggled(boolean visible);

        void onMenuToggled(boolean visible);

        boolean isGesturePath();

        void onMoreMenuClick(int menuState);
    }

    // A bit set of FLAG_ values that starts at 0 and is read by the more-menu click.
    private int menuState;
    private View toolbarMenu;

    private View moreMenu;

    private ToolbarCallback callback;

    public UnlockToolbar(ToolbarCallback callback) {
        menuState = 0;
        this.callback = callback;
    }

    public void setupToolbarDefault(View root, final View ctrl, boolean fingerprint, boolean iconVisible) {
        setupToolbar(root, ctrl, fingerprint, iconVisible, false);
    }

    public void setupToolbar(View root, final View ctrl,
                             boolean fingerprint,
                             boolean iconVisible,
                             boolean moreVisible) {
        // Initialize display menu.
        toolbarMenu = root.findViewById(R.id.toolbar_menu);

        View theme = toolbarMenu.findViewById(R.id.iv_theme);
        theme.setOnClickListener(this);
        moreMenu = toolbarMenu.findViewById(R.id.more_menu);
        moreMenu.setOnClickListener(this);

        ImageView ivAdIcon = (ImageView) toolbarMenu.findViewById(R.id.iv_ad_icon);
        // The ad icon is shown and clickable only when the current skin supplies this drawable.
        // Otherwise it is GONE and gets no listener.
        Drawable drawable = SkinManager.getInstance().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.ic_menu_ad_icon);
        if (drawable != null) {
            ivAdIcon.setVisibility(View.VISIBLE);
            ivAdIcon.setImageDrawable(drawable);
            ivAdIcon.setOnClickListener(this);
        } else {
            ivAdIcon.setVisibility(View.GONE);
        }

        // Update gesture path menu.
        if (fingerprint) {
            // With fingerprint on, the gesture-path bit follows the "is_hide_gesture_path"
            // preference. Without fingerprint, the bit is cleared.
            updateMenuFlag(true, isGesturePathHidden());
        } else {
            updateMenuFlag(false, false);
        }

        setMenuFlag(FLAG_FINGERPRINT, fingerprint);
        setMenuFlag(FLAG_AD_ICON, iconVisible);
        setMenuFlag(FLAG_MORE_MENU, moreVisible);

        // Update default menu, and menu display.
        setDefaultFlag(iconVisible);
        // When the ad icon is visible, the gesture-path bit is cleared again, overriding the
        // fingerprint branch above. The theme bit follows iconVisible.
        if (iconVisible) {
            updateMenuFlag(false, false);
        }

        // The more button is hidden only when none of the three options apply. Nothing in this
        // class shows it again.
        if (!moreVisible && !fingerprint && !iconVisible) {
            moreMenu.setVisibility(View.GONE);
        }
    }

    public void dismissToolbar(boolean isGesturePath) {
        // The gesture path is reset only when the caller says it is in use. The toolbar view is
        // reset in every case.
        if (isGesturePath) {
            UnlockView.resetAll();
        }
        UnlockView.resetView(toolbarMenu);
    }

    public void reset() {
    }

    // When visible, the gesture bit is cleared. When hidden and the callback reports a gesture
    // path, the gesture bit follows the preference and the fingerprint bit follows that report;
    // with no gesture path, the gesture bit is left unchanged. In both cases the theme bit takes
    // isVisible and the callback is told.
    public void refreshToolbar(boolean isVisible) {
        if (isVisible) {
            updateMenuFlag(false, false);
        } else {
            boolean isGesturePath = callback.isGesturePath();
            if (isGesturePath) {
                updateMenuFlag(true, isGesturePathHidden());
            }
            setMenuFlag(FLAG_FINGERPRINT, isGesturePath);
        }

        setDefaultFlag(isVisible);

        callback.onMenuToggled(isVisible);
    }

    // Acts only when the callback reports a gesture path. It then sets the gesture bit to isShow
    // and forwards the same value to onGestureToggled.
    public void updateMenuForCallback(boolean isShow) {
        boolean isGesturePath = callback.isGesturePath();
        if (isGesturePath) {
            updateMenuFlag(true, isShow);
            callback.onGestureToggled(isShow);
        }
    }

    public void onVisibilityChanged(boolean isVisible) {

    }

    private void setDefaultFlag(boolean isdefault) {
        setMenuFlag(FLAG_THEME_MENU, isdefault);
    }

    // The gesture bit ends up set only when both arguments are true. For example, (true, false)
    // and (false, true) both clear it.
    private void updateMenuFlag(boolean isShow, boolean isGesturePath) {
        if (isShow) {
            setMenuFlag(FLAG_GESTURE_PATH, isGesturePath);
        } else {
            setMenuFlag(FLAG_GESTURE_PATH, false);
        }
    }

    public void clearListener() {
        if (moreMenu != null) {
            moreMenu.setOnClickListener(null);
        }
    }

    public static boolean isGesturePathHidden() {
        return SPHelper.getInstance().getBoolean("is_hide_gesture_path", false);
    }

    // Returns true only when the device supports fingerprints and the "switch_fingerprint_status"
    // preference is on. Either check failing gives false.
    public static boolean isFingerprintEnabled() {
        if (!DeviceUtils.isFingerprintAvailable()) {
            return false;
        }
        return SPHelper.getInstance().getBoolean("switch_fingerprint_status", false);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.more_menu:
                callback.onMoreMenuClick(menuState);
                break;
            case R.id.iv_theme:
                callback.onThemeClick();
                break;
            case R.id.iv_ad_icon:
                String currSkin = SPHelper.getInstance().getString("current_skin", "default");
                // An empty skin name stops here, before the skin's target is opened and before
                // onAdIconClick runs.
                if (TextUtils.isEmpty(currSkin)) {
                    return;
                }

                CommonUtil.open(context, CommonUtils.getSkinTarget(currSkin));
                callback.onAdIconClick();
                break;
        }
    }

    private void setMenuFlag(int flag, boolean isSet) {
        // Replaces menuState with TypeUtil.setFlag's result for the single given bit.
        this.menuState = TypeUtil.setFlag(menuState, flag, isSet);
    }

}
