/*
 * Shows a battery detail screen and keeps it current from battery events. Each
 * BatteryReceiveCommand from RxBus goes through onBatteryReceived. That method fills the text
 * views, switches between the charging and discharging panels, moves the progress ring, and works
 * out capacity and time figures. When the level reads 100, a ten-minute CountDownTimer saves its
 * remaining milliseconds in SPHelper under "charge_count_down". It stores -1 when it ends, and the
 * value goes back to ten minutes once the level drops. Design capacity comes from PowerProfile by
 * reflection and current from sysfs files. chargeLevel, set while charging, decides which stage
 * view opens a tip dialog, and an ExitCommand closes the screen.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.command.BatteryReceiveCommand;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.data.model.BatteryModel;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.CommonTipDialog;
import com.cylerix.android.keepsafe.util.Battery;
import com.cylerix.android.keepsafe.util.TemperatureUtils;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.coustom.view.CircleProgressBar;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.SpanUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class PowerMsgActivity extends BaseActivity {
    /**
     * PowerMsgActivity_ViewBinding fills these fields with views found by id, and its unbind sets
     * them back to null, so code that can run late (the timer callbacks) must check for null.
     */
    @BindView(com.skyunion.android.base.R.id.toolbar_back)
    View back;
    @BindView(R.id.circle_progress_bar)
    CircleProgressBar progressBar;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_num)
    TextView parentBattery;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_charge)
    TextView chargeTime;
    /**
     * The three stages are lit one at a time by showChargingState: stage 1 below 80%, stage 2 from
     * 80 to 99%, stage 3 at 100%. Tapping an image or its label calls onDialogShow.
     */
    @BindView(com.ikeepapps.android.novasecurity.R.id.img_charging_1)
    ImageView imgCharge1;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_normal_charge)
    TextView tvCharge1;
    @BindView(com.ikeepapps.android.novasecurity.R.id.img_charging)
    ImageView imgCharge2;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_charging_2)
    TextView tvCharge2;
    @BindView(com.ikeepapps.android.novasecurity.R.id.img_charging_3)
    ImageView imgCharge3;
    @BindView(com.ikeepapps.android.novasecurity.R.id.tv_turbulent)
    TextView tvCharge3;

    /**
     * Hidden, with chargeTime, when getBatteryCapacity returns 0.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.ly_capacity)
    RelativeLayout lyCapacity;
    @BindView(com.cylerix.android.keepsafe.R.id.desc_1)
    TextView health;
    @BindView(com.cylerix.android.keepsafe.R.id.desc_2)
    TextView capacity;
    @BindView(com.cylerix.android.keepsafe.R.id.desc_3)
    TextView temperature;
    @BindView(com.cylerix.android.keepsafe.R.id.desc_4)
    TextView voltage;

    /**
     * Heading text: the remaining-battery label while discharging, a charging label while
     * charging, and WiFiSafety_over at 100% charging.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.tv_charging)
    TextView tvCharge;

    /**
     * vgCharging is visible only while charging and vgUsing only while discharging; showSafetyTips
     * fills the three text views inside vgUsing.
     */
    @BindView(com.cylerix.android.keepsafe.R.id.vg_charging)
    LinearLayout vgCharging;
    @BindView(com.cylerix.android.keepsafe.R.id.vg_using)
    LinearLayout vgUsing;

    @BindView(com.cylerix.android.keepsafe.R.id.txv_web)
    TextView txvWeb;
    @BindView(com.cylerix.android.keepsafe.R.id.txv_video)
    TextView txvVideo;
    @BindView(com.cylerix.android.keepsafe.R.id.txv_phone)
    TextView txvPhone;

    /**
     * Model from the latest event; showChargingState reads it, so it must be assigned before that
     * call.
     */
    private BatteryModel batteryModel;

    /**
     * Created only by the first animateProgress call that finds the ring at 0.
     */
    private ValueAnimator animator;

    /**
     * displayState is 2 once initView records the charging show, 1 while discharging and 2 while charging. A show event
     * is recorded only when this value changes.
     */
    int pendingState = 0, displayState = 0;

    /**
     * Non-null only while a full-charge countdown runs; cancelled when the level drops below 100
     * or the activity is destroyed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Battery events keep arriving at 100%, so this flag lets only one CountDownTimer be created
     * per full charge.
     */
    private boolean countDownStarted;
    /**
     * Set only by showChargingState to 1, 2 or 3. While it is 0, no stage view opens a dialog.
     */
    int chargeLevel = 0;

    @Override
    protected void onAfterCreate() {

    }

    /**
     * Presetting displayState to 2 stops the first charging event from recording
     * Battery_charging_Show a second time; a first discharging event still records its own show.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        recordUpEvent("NotificationBarChargingMasterClick");
        recordUpEvent("Battery_Notification_charging_Click");
        recordUpEvent("Battery_charging_Show");
        displayState = 2;
        UpEventUtil.reportDefault();
        titleBar.setVisibility(View.GONE);
        // getBatteryCurrent reads the sysfs file five times on this thread, with no pause between
        // reads.
        L.log("battery PowerMsg " + getBatteryCapacity() + "  current " + getBatteryCurrent());
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initEvent() {

        // bindToLifecycle ends the subscription with the activity's lifecycle. Under RxJava, an
        // error ends the stream, so after one logged failure no more battery events reach this
        // screen.
        RxBus.getInstance().toObservableSticky(BatteryReceiveCommand.class)
                .compose(bindToLifecycle())
                .subscribe(batteryReceiveCommand -> onBatteryReceived(batteryReceiveCommand), throwable -> {
                    L.log("battery error : " + throwable.toString());
                    throwable.printStackTrace();
                });


        // Any ExitCommand posted on the bus closes this screen.
        RxBus.getInstance().toObservable(ExitCommand.class)
                .compose(bindToLifecycle())
                .subscribe(exitCommand -> onExitCommand(exitCommand), throwable -> {
                    L.log("退出应用异常:" + throwable.getMessage());
                });

    }

    /**
     * Step order matters. The state methods set chargeTime visibility first, then the capacity
     * block may hide it or set its text. showSafetyTips runs last for discharging and overwrites
     * chargeTime and makes it visible again. The return at mTime == -1 runs the safety tips first when discharging.
     */
    private void onBatteryReceived(BatteryReceiveCommand batteryReceiveCommand) throws Exception {
        batteryModel = batteryReceiveCommand.batteryModel;
        health.setText(batteryModel.getHealth());
        // A temperature that does not parse as a number is shown as the raw string.
        try {
            temperature.setText(TemperatureUtils.Companion.formatTemperature(Double.parseDouble(batteryModel.getTemperature())));
        } catch (Exception e) {
            temperature.setText(batteryModel.getTemperature());
            e.printStackTrace();
        }
        voltage.setText(batteryModel.getVoltage());
        // Appending "" makes the int a String, so setText takes it as text and not as a resource
        // id.
        parentBattery.setText(batteryModel.getParent() + "");
        if (!batteryModel.isCharging()) {
            showDischargingState();
        } else {
            showChargingState();
        }
        // Runs after the panel switch and before the capacity block, on every event.
        animateProgress(progressBar, batteryModel.getParent());


        // 0 means PowerProfile could not be read; the else branch below then hides the capacity
        // views.
        double capacity = getBatteryCapacity();
        // Remaining charge over current, in hours, times 60. Example: capacity 3000, level 40,
        // current 1000 gives 3000*60/100000 = 1.8 h, so 108 minutes. It is computed even when
        // current is 0 but only shown when current is non-zero.
        int minute = (int) (capacity * (100 - batteryModel.getParent()) / (100 * batteryModel.getCurrent()) * 60);
        if (capacity != 0) {
            // Example: level 40 and capacity 3000.0 give (int)120000.0/100 = 1200, shown as
            // "1200mAh / 3000mAh".
            this.capacity.setText((int) (batteryModel.getParent() * capacity) / 100 + "mAh / " + (int) capacity + "mAh");
            if (batteryModel.getParent() == 100) {
                // The default of 600000 ms is ten minutes. -1 is written by onFinish once a
                // countdown has ended.
                long mTime = SPHelper.getInstance().getLong("charge_count_down", 10 * 60 * 1000L);
                if (mTime == -1) {
                    if (!batteryModel.isCharging()) {
                        showSafetyTips();
                    }
                    return;
                }
                if (!countDownStarted) {
                    countDownStarted = true;
                    // The start time is read back from SPHelper, so a countdown cut short by
                    // leaving the screen resumes from its last saved tick. Ticks come every 60 s.
                    countDownTimer = new CountDownTimer(SPHelper.getInstance().getLong("charge_count_down", 10 * 60 * 1000L), 60 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Saving on every tick is what lets a later timer resume. The minutes
                            // shown are floored: 599990 ms shows 9.
                            SPHelper.getInstance().putLong("charge_count_down", millisUntilFinished);
                            // chargeTime is null once unbind has run, and the timer can still fire
                            // until onDestroy cancels it.
                            if (chargeTime != null) {
                                chargeTime.setText(new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.ChargeProtection_31))
                                        .append(getString(com.android.skyunion.bonus.R.string.ChargeProtection_Minutes, millisUntilFinished / (60 * 1000)))
                                        .setForegroundColor(getResources().getColor(R.color.c7)).create());
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (chargeTime != null) {
                                chargeTime.setText(com.android.skyunion.bonus.R.string.ChargeProtection_Chared);
                            }
                            // With -1 stored, later events at 100% take the early return above and
                            // no new countdown starts.
                            SPHelper.getInstance().putLong("charge_count_down", -1L);
                        }
                    };
                    countDownTimer.start();
                }
            } else {
                // Below 100% the countdown is reset. The timer is stopped, the guard is cleared
                // and ten minutes are stored again, so the next full charge counts down from the
                // start.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownStarted = false;
                SPHelper.getInstance().putLong("charge_count_down", 10 * 60 * 1000L);
                // A current of 0 would make the estimate infinite, so the line is hidden instead.
                if (batteryModel.getCurrent() != 0) {
                    chargeTime.setText(new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.ChargeProtection_LastTime))
                            .append(getString(com.android.skyunion.bonus.R.string.ChargeProtection_Minutes, minute))
                            .setForegroundColor(getResources().getColor(R.color.c7)).create());
                } else {
                    chargeTime.setVisibility(View.GONE);
                }
            }
        } else {
            lyCapacity.setVisibility(View.GONE);
            chargeTime.setVisibility(View.GONE);
        }

        if (!batteryModel.isCharging()) {
            showSafetyTips();
        }
    }

    private void onExitCommand(ExitCommand exitCommand) throws Exception {
        this.finish();
    }

    /**
     * Each figure is Battery.getCapacity divided by its own constant. A result of at least 1 is
     * shown as a whole number, otherwise with one decimal in the default locale. Example: capacity
     * 3000 over 290 gives "10", while 200 over 290 gives "0.7".
     */
    private void showSafetyTips() {
        String writing;
        String video;
        String call;
        String charging;
        int capacity = Battery.getCapacity(this);
        int temp;
        if ((temp = capacity / 290) > 0) {
            writing = temp + "";
        } else writing = String.format("%.1f", capacity / 290.0);
        if ((temp = capacity / 455) > 0) {
            video = temp + "";
        } else video = String.format("%.1f", capacity / 455.0);
        if ((temp = capacity / 387) > 0) {
            call = temp + "";
        } else call = String.format("%.1f", capacity / 387.0);
        if ((temp = capacity / 150) > 0) {
            charging = temp + "";
        } else charging = String.format("%.1f", capacity / 150.0);
        // toString keeps only the text, so these three views get the formatted string without the
        // c7 color span.
        writing = new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.safety_txt_Batteryprotect5, writing)).setForegroundColor(getResources().getColor(R.color.c7)).create().toString();
        video = new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.safety_txt_Batteryprotect5, video)).setForegroundColor(getResources().getColor(R.color.c7)).create().toString();
        call = new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.safety_txt_Batteryprotect5, call)).setForegroundColor(getResources().getColor(R.color.c7)).create().toString();


        txvWeb.setText(writing);
        txvVideo.setText(video);
        txvPhone.setText(call);

        // chargeTime keeps its span, so the charging figure shows in charge_green. It is made
        // visible even though showDischargingState hid it earlier in the same event.
        chargeTime.setText(new SpanUtils().append(getString(com.android.skyunion.bonus.R.string.safety_txt_Batteryprotect4))
                .append(getString(com.android.skyunion.bonus.R.string.safety_txt_Batteryprotect5, charging))
                .setForegroundColor(getResources().getColor(R.color.charge_green)).create());
        chargeTime.setVisibility(View.VISIBLE);
    }

    /**
     * All three stages are dimmed to t5 with dark icons here. This is the only place that resets
     * the stage lighting.
     */
    private void showDischargingState() {
        if (displayState != 1) {
            recordUpEvent("Battery_Discharging_Show");
            displayState = 1;
        }
        chargeTime.setVisibility(View.GONE);
        tvCharge1.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t5));
        imgCharge1.setImageResource(R.drawable.ic_charging_dark);

        tvCharge3.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t5));
        imgCharge3.setImageResource(R.drawable.ic_turbulent_flow_dark);

        tvCharge2.setTextColor(getResources().getColor(com.skyunion.android.base.R.color.t5));
        imgCharge2.setImageResource(R.drawable.ic_continue_charging_dark);
        vgCharging.setVisibility(View.GONE);
        vgUsing.setVisibility(View.VISIBLE);
        tvCharge.setText(getString(com.android.skyunion.bonus.R.string.safety_txt_BatteryRemain));
    }

    /**
     * Only the matching stage is lit. A stage lit by an earlier event stays lit until
     * showDischargingState dims all three. Example: 79% lights stage 1, and a later 85% event also
     * lights stage 2.
     */
    private void showChargingState() {
        if (displayState != 2) {
            recordUpEvent("Battery_charging_Show");
            displayState = 2;
        }
        chargeTime.setVisibility(View.VISIBLE);
        tvCharge.setText(getString(com.android.skyunion.bonus.R.string.ChargeProtection_Charing));

        if (batteryModel.getParent() < 80) {
            tvCharge1.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge1.setImageResource(R.drawable.ic_charging_light);
            chargeLevel = 1;
        } else if (batteryModel.getParent() == 100) {
            tvCharge3.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge3.setImageResource(R.drawable.ic_turbulent_flow_light);
            chargeLevel = 3;
            // At 100% this replaces the charging heading set a few lines above.
            tvCharge.setText(getString(com.android.skyunion.bonus.R.string.WiFiSafety_over));
        } else {
            tvCharge2.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge2.setImageResource(R.drawable.ic_continue_charging_light);
            chargeLevel = 2;
        }
        vgCharging.setVisibility(View.VISIBLE);
        vgUsing.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_power_msg;
    }

    /**
     * The "charge_from_view" extra chooses the show event. Only the path from the notification bar
     * records the extra click event and calls loadUserModel.
     */
    @Override
    protected void initViews() {
        boolean fromView = getIntent().getBooleanExtra("charge_from_view", false);
        recordUpEvent(fromView ? "BatteryProtection_Details_Show_Desk" : "BatteryProtection_Details_Show_FromNotificationbar");
        if (!fromView) {
            recordUpEvent("Notificationbar_Charing_Click");
            loadUserModel();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A dialog appears only for the stage that is lit now. Example: at 85% charging, chargeLevel
     * is 2, so tapping tv_charging_2 shows Content3 and tapping stage 1 or 3 leaves stringId at -1
     * and shows nothing.
     */
    @OnClick({com.ikeepapps.android.novasecurity.R.id.img_charging_1, com.ikeepapps.android.novasecurity.R.id.tv_normal_charge, com.ikeepapps.android.novasecurity.R.id.img_charging_3, com.ikeepapps.android.novasecurity.R.id.tv_turbulent, com.ikeepapps.android.novasecurity.R.id.img_charging, com.ikeepapps.android.novasecurity.R.id.tv_charging_2})
    public void onDialogShow(View view) {
        CommonTipDialog dialog = new CommonTipDialog();

        int stringId = -1;
        switch (view.getId()) {
            case R.id.img_charging_1:
            case R.id.tv_normal_charge:
                if (chargeLevel == 1) {
                    stringId = com.android.skyunion.bonus.R.string.ChargeProtection_Content2;
                }
                break;
            case R.id.img_charging_3:
            case R.id.tv_turbulent:
                if (chargeLevel == 3) {
                    stringId = com.android.skyunion.bonus.R.string.ChargeProtection_Content4;
                }
                break;
            case R.id.img_charging:
            case R.id.tv_charging_2:
                if (chargeLevel == 2) {
                    stringId = com.android.skyunion.bonus.R.string.ChargeProtection_Content3;
                }
                break;
        }
        if (stringId != -1) {
            dialog.setContent(getString(stringId));
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * The first call made while the ring is at 0 animates from 0 to the level over 2000 ms; later
     * calls jump straight to the value. If the first level is 0, the next call animates again.
     */
    private void animateProgress(CircleProgressBar progressBar, int parent) {
        if (progressBar.getProgress() > 0) {
            progressBar.setProgress(parent);
            return;
        }
        animator = ValueAnimator.ofInt(0, parent).setDuration(2000);
        animator.addUpdateListener(animation -> updateProgress(progressBar, animation));

        animator.start();
    }

    private static void updateProgress(CircleProgressBar progressBar, ValueAnimator animation) {
        // The cast is valid because ofInt gives Integer values.
        progressBar.setProgress((int) animation.getAnimatedValue());
    }


    // Reads the battery design capacity (mAh) from the hidden PowerProfile class; 0 if unavailable.
    public double getBatteryCapacity() {
        Object powerProfile = null;
        // If construction fails, powerProfile stays null. The invoke below then throws and the
        // method returns 0.
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(new Class[]{Context.class}).newInstance(new Object[]{this});

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // "battery.capacity" is the PowerProfile key for design capacity.
            Class powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Method getAveragePower = powerProfileClass.getMethod("getAveragePower", new Class[]{String.class});
            Object capacity = getAveragePower.invoke(powerProfile, new Object[]{"battery.capacity"});
            // The boxed result goes through String.valueOf and Double.valueOf, which turns any
            // numeric type into a double.
            return Double.valueOf(String.valueOf(capacity)).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Reads the battery current from sysfs, with the file path depending on the chipset vendor.
    private int getBatteryCurrent() {
        int mhMeBatteryCurrent = 0;
        try {
            // The hidden SystemProperties.get reads "ro.hardware". Names starting with "mt" or
            // "MT" use one sysfs file and "qcom" another; any other name leaves the result at 0.
            String hardware = (String) Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", new Class[]{String.class})
                    .invoke(null, new Object[]{"ro.hardware"});
            if (hardware.startsWith("mt") || hardware.startsWith("MT")) {
                mhMeBatteryCurrent = Math.round(readAverageFromFile("/sys/class/power_supply/battery/device/FG_Battery_CurrentConsumption", 5, 0));
                L.log("battery MTK平台 " + mhMeBatteryCurrent);
            } else if (hardware.startsWith("qcom")) {
                mhMeBatteryCurrent = Math.round(readAverageFromFile("/sys/class/power_supply/battery/current_now", 5, 0));
                L.log("battery 高通平台 " + mhMeBatteryCurrent);
                // The sign is dropped so a negative Qualcomm reading comes out as a positive
                // number.
                if (mhMeBatteryCurrent < 0) {
                    mhMeBatteryCurrent = -mhMeBatteryCurrent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mhMeBatteryCurrent;
    }

    /**
     * Averages count reads taken intervalMs ms apart. Each read is divided before adding, so a
     * failed read counts as 0. Example: 100, 100, 100, 100, 0 → 80. A count of 0 or less returns 0
     * and avoids dividing by zero.
     */
    private float readAverageFromFile(String path, int count, int intervalMs) {
        if (count <= 0) {
            return 0.0F;
        }
        float f = 0.0F;
        // The loop has no end condition of its own; it returns from inside once i reaches count.
        for (int i = 0; ; i++) {
            if (i >= count) {
                return f;
            }
            try {
                f += Float.valueOf(readIntFromFile(path, 0)).floatValue() / count;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both callers here pass 0, so no sleep happens.
            if (intervalMs > 0) {
                try {
                    Thread.sleep(intervalMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns defaultValue on any failure, including a missing file or an empty file where readLine
     * gives null.
     */
    private int readIntFromFile(String path, int defaultValue) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
            // Only the first line is parsed, in base 10. A line with extra characters, such as
            // spaces, throws and gives the default.
            return Integer.parseInt(bufferedReader.readLine(), 10);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Cancelling stops onTick from writing to SPHelper after the screen is gone. The last saved
     * remaining time stays stored for the next visit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Reads the UserModel stored under "user_bean_key" through SPHelper; a null result ends the
     * method.
     */
    public void loadUserModel() {
        UserModel u = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (u != null) {
            TextUtils.isEmpty(u.user_id);
        }
    }
}
