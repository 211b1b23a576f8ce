package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.skyunion.android.base.utils.SPHelper;

/**
 * PIN pad, the number twin of {@link GestureUnLockView}, reporting the same result codes:
 * verifying: 0 right PIN, -1 wrong PIN (and onCancel() after "max_unlock_err_count" wrong ones);
 * setting up: 1 first PIN taken, 2 confirmed and saved into "sp_gesture_lock", 3 the second PIN
 * differs; 9 when a new PIN is started.
 */
public class NumberUnLockView extends LinearLayout {
    public static final int PIN_LENGTH = 4;

    private final TextView[] dots = new TextView[PIN_LENGTH];
    private final StringBuilder input = new StringBuilder();
    private String firstPin;
    private boolean setupMode;
    private int errCount;
    private int maxErrCount = 3;
    private PassWordModel passWordModel;
    private LockCallBack callBack;
    private View.OnClickListener cameraListener;
    private final ImageButton cameraButton;

    public NumberUnLockView(Context context) {
        this(context, null);
    }

    public NumberUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new TextView(context);
            dots[i].setTextSize(24);
            dots[i].setPadding(16, 8, 16, 8);
            dotRow.addView(dots[i]);
        }
        addView(dotRow);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "camera", "0", "del"};
        LinearLayout row = null;
        ImageButton camera = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            final String key = keys[i];
            View button;
            if ("camera".equals(key)) {
                camera = new ImageButton(context);
                camera.setImageResource(android.R.drawable.ic_menu_camera);
                camera.setVisibility(View.INVISIBLE);
                camera.setOnClickListener(v -> {
                    if (cameraListener != null) cameraListener.onClick(v);
                });
                button = camera;
            } else {
                Button b = new Button(context);
                b.setText("del".equals(key) ? "\u232B" : key);
                b.setContentDescription(key);
                b.setOnClickListener(v -> onKey(key));
                button = b;
            }
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        cameraButton = camera;
        loadSettings();
        updateDots(false);
    }

    public void setCallBack(LockCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSetupMode(boolean setupMode) {
        this.setupMode = setupMode;
    }

    /** Used on the set-password screen: entering a PIN there always sets one up. */
    public void setSettingMode(boolean settingMode) {
        if (settingMode) setupMode = true;
    }

    /** The private-camera key appears once someone listens to it. */
    public void setOnCarmeraListener(View.OnClickListener listener) {
        cameraListener = listener;
        cameraButton.setVisibility(listener == null || setupMode ? View.INVISIBLE : View.VISIBLE);
    }

    public void loadSettings() {
        passWordModel = SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        maxErrCount = SPHelper.getInstance().getInt("max_unlock_err_count", 3);
        if (passWordModel == null) passWordModel = new PassWordModel();
    }

    /** Ready for a fresh unlock: stored PIN re-read, input and error count cleared. */
    public void initState() {
        loadSettings();
        errCount = 0;
        clearInput(false);
    }

    /** Back to the first step: typed digits and a first setup PIN are dropped. */
    public void reset() {
        resetSteps();
    }

    public void resetSteps() {
        firstPin = null;
        clearInput(false);
    }

    /** The first PIN was taken: the next one entered confirms it. */
    public void nextStep() {
        clearInput(false);
    }

    public void clearInput(boolean afterError) {
        input.setLength(0);
        updateDots(false);
    }

    public void showSuccess() {
        updateDots(true);
    }

    private void onKey(String key) {
        if ("del".equals(key)) {
            if (input.length() > 0) input.setLength(input.length() - 1);
            updateDots(false);
            return;
        }
        if (input.length() >= PIN_LENGTH) return;
        if (input.length() == 0 && callBack != null) callBack.onUnlockResult(9);
        input.append(key);
        updateDots(false);
        if (input.length() == PIN_LENGTH) {
            if (setupMode) handleSetup(input.toString());
            else verify(input.toString());
        }
    }

    private void verify(String pin) {
        if (callBack == null) return;
        if (pin.equals(passWordModel.getNumberPassWord())) {
            errCount = 0;
            callBack.onUnlockResult(0);
        } else {
            errCount++;
            if (errCount >= maxErrCount) {
                callBack.onCancel();
                errCount = 0;
            }
            callBack.onUnlockResult(-1);
        }
    }

    private void handleSetup(String pin) {
        input.setLength(0);
        updateDots(false);
        if (firstPin == null) {
            firstPin = pin;
            if (callBack != null) callBack.onUnlockResult(1);
        } else if (pin.equals(firstPin)) {
            loadSettings();
            passWordModel.setNumberPassWord(pin);
            SPHelper.getInstance().putObject("sp_gesture_lock", passWordModel);
            firstPin = null;
            if (callBack != null) callBack.onUnlockResult(2);
        } else if (callBack != null) {
            callBack.onUnlockResult(3);
        }
    }

    private void updateDots(boolean success) {
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i].setText(i < input.length() || success ? "\u25CF" : "\u25CB");
            dots[i].setTextColor(success ? Color.GREEN : Color.WHITE);
        }
    }
}
