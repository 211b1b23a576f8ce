/*
 * Shows the junk-clean animation while the given paths are deleted in the background, then opens
 * the clean result screen. initData reads the intent and the static sharedTrashList and picks a
 * duration. It then starts a background colour fade, a count-down of the cleaned size, the fan
 * spin and a chain of photo animations, and the deletion runs on an io thread. Two flags,
 * cleanFinished and animationEnded, let whichever of the deletion and the count-down ends last
 * trigger postFinish. postFinish shows an interstitial ad if one is ready, or goes straight to the
 * result. A back press skips the ad and opens the result directly, and the lifecycle callbacks
 * pause, cancel and release the animators, the timer and the ad.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepsafe.command.CleanIAdCloseCommand;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.BonusUtils;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.TransitionHelper;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.NetworkUtils;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TrashCleanAnimationActivity extends BaseActivity {
    @BindView(com.cylerix.android.keepsafe.R.id.fan_view)
    ImageView mFanView;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_size)
    TextView tvCleanedSize;
    @BindView(com.cylerix.android.keepsafe.R.id.unit_tv)
    TextView tvUnit;
    @BindView(R.id.layout_main)
    View mLayoutMain;
    @BindView(com.cylerix.android.keepsafe.R.id.rotate_view)
    RelativeLayout mRlAnim;
    // 计数动画完成
    private boolean animationEnded;
    /**
     * Paths to delete, copied from sharedTrashList in initData; cleanTrash skips blank entries.
     */
    private List<String> trashList;
    boolean cleanRam;
    /**
     * Set on the main thread when the background deletion emits, and checked together with
     * animationEnded so that only the later of the two posts the finish.
     */
    boolean cleanFinished;
    /**
     * Size counted down on screen and passed to the result screen; it equals the intent's result
     * size.
     */
    long trashSize;
    long resultSize;
    /**
     * Once true, neither completion path posts the finish, because onBackPressed has already
     * opened the result.
     */
    private boolean backPressed;
    /**
     * Set in onPause; while true, addPhotoItem adds no more photos.
     */
    private boolean animationPaused;
    /**
     * Source screen from extra_from, -1 when absent; it picks the title and the analytics events
     * and is passed on to the result screen.
     */
    private int fromType;
    /**
     * Six images that addPhotoItem shows one at a time; the array length ends the chain.
     */
    private int[] photoResIds = new int[]{R.drawable.ic_animationuse1, R.drawable.ic_animationuse2, R.drawable.ic_animationuse3,
            R.drawable.ic_animationuse4, R.drawable.ic_animationuse5, R.drawable.ic_animationuse6};
    private Handler handler = new Handler();
    /**
     * 3000 ms; each 30 ms tick in startColorFade adds 30/3000 = 0.01 to colorProgress, so the
     * gradient takes about 100 ticks, or 3 s.
     */
    private long fadeDuration = TimeUnit.MILLISECONDS.toMillis(3000);
    /**
     * Cleared once showInterstitialOrFinish runs; while it is still true, onDestroy releases the
     * preloaded interstitial.
     */
    private boolean adPending = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_animation_layout;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setThemeColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        UpEventUtil.reportEventWithContext("Sum_Cleaning_Show", this);
        AdManager.instance.attach(this);
        // Preloaded here so the interstitial can be ready by the time the count-down and the
        // deletion end.
        AdManager.instance.preload(AdManager.UNIT_INTERSTITIAL);
        recordUserEvent("JunkFile_Cleaning_Show");
    }


    @Override
    protected void initEvent() {
        // Closing the interstitial posts a CleanIAdCloseCommand, which finishes this screen; the
        // subscription ends with the activity lifecycle and drops errors.
        RxBus.getInstance().toObservable(CleanIAdCloseCommand.class).compose(bindToLifecycle())
                .subscribe(new Consumer<CleanIAdCloseCommand>() {
                       @Override
                       public void accept(CleanIAdCloseCommand command) throws Exception {
                           onAdCloseCommand(command);
                       }
                   },
                        TrashCleanAnimationActivity::ignoreError);
    }

    private void onAdCloseCommand(CleanIAdCloseCommand command) throws Exception {
        finishWithResult();
    }

    @Override
    protected void initData() {
        SPHelper.getInstance().putLong("last_clean_trash_time", System.currentTimeMillis());
        Intent intent = getIntent();
        fromType = intent.getIntExtra("extra_from", -1);
        trashList = new ArrayList<>();
        // The launching code fills the static list before this screen starts; it is copied here
        // and then nulled, so a later launch does not reuse the same paths.
        if (sharedTrashList != null) {
            trashList.addAll(sharedTrashList);
        }
        // 取走共享的垃圾列表后清空
        sharedTrashList = null;
        resultSize = intent.getLongExtra("intent_trash_result_size", 0L);
        // 1073741824 bytes is 1 GiB, so 1.5 GiB gives 4000 ms and 500 MB gives 2000 ms. The
        // count-down, fan and photo animations all read this value, so it must be set before
        // setupCountAnimator runs.
        duration = resultSize >= 1073741824L ? 4000 : 2000;
        cleanRam = intent.getBooleanExtra("is_clean_ram", false);
        trashSize = resultSize;
        StorageSize storageSize = StorageUtil.convertStorageSize(trashSize);
        tvCleanedSize.setText(CleanUnitUtil.formatValue(storageSize));
        tvUnit.setText(storageSize.unit);
        // fromType 1 shows the Home title and reports SpeedCleaning_Cleaning_Show; any other value
        // shows the junk files title.
        if (fromType == 1) {
            titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Home);
            setupCountAnimator();
            recordUpEvent("SpeedCleaning_Cleaning_Show");
        } else {
            titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Home_JunkFiles);
        }

        if (fromType == 1) {
            recordUpEvent("Oneclick_Cleaning_Show");
        } else if (fromType == 0) {
            recordUpEvent("Scan_Cleaning_Show");
        } else if (fromType == 2) {
            recordUpEvent("JunkFiles_Cleaning_Show");
        } else if (fromType == 3) {
            recordUpEvent("Notification_Cleaning_Show");
        }

        startColorFade();
        // Assigns a new countAnimator, which startClean then starts.
        setupCountAnimator();
        startClean();
    }

    /**
     * Builds the count-down from 1 to 0 over duration ms. Its progress drives onCountUpdate, and
     * its end meets the deletion through animationEnded and cleanFinished.
     */
    private void setupCountAnimator() {
        countAnimator = createCountAnimator(duration, 1f, 0f);
        countAnimator.addUpdateListener(TrashCleanAnimationActivity.this::onCountUpdate);
        countAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ValueAnimator.cancel() in onStop and onBackPressed also arrives here. The
                // isFinishing and backPressed checks stop a finish after the activity is already
                // finishing, or after a back press has opened the result.
                if (isFinishing()) {
                    return;
                }
                L.log("onAnimation  End toTrashResultActivity");
                animationEnded = true;
                // 清理完成
                if (cleanFinished) {
                    if (!backPressed) {
                        postFinish();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Reads the animated fraction rather than the 1-to-0 value, so the shown size is trashSize ×
     * (1 − fraction). For example, trashSize 2 GiB at fraction 0.25 shows 1.5 GiB. The null checks
     * skip the update once the views have been cleared.
     */
    private void onCountUpdate(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        StorageSize storageSize = StorageUtil.convertStorageSize((long) (trashSize * (1 - fraction)));
        if (tvCleanedSize != null && tvUnit != null) {
            tvCleanedSize.setText(CleanUnitUtil.formatValue(storageSize.value));
            tvUnit.setText(storageSize.unit);
        }
    }

    ValueAnimator countAnimator;

    /**
     * The values go to setFloatValues; AccelerateDecelerateInterpolator makes the count-down start
     * and end slowly.
     */
    private ValueAnimator createCountAnimator(long duration, float... values) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Runs on the io thread and emits the result of cleanTrash once; onCleanDone does not read
     * that value.
     */
    private void cleanInBackground(ObservableEmitter<Object> emitter) throws Exception {
        emitter.onNext(cleanTrash());
    }


    /*后台清理垃圾，同时开始计数和扇叶动画*/
    private void startClean() {
        // The deletion is subscribed on an io scheduler, observed on the main thread and bound to
        // the lifecycle. The animations start right after subscribing, so they run alongside the
        // deletion.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                cleanInBackground(emitter);
            }
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                       @Override
                       public void accept(Object data) throws Exception {
                           onCleanDone(data);
                       }
                   },
                        throwable -> logCleanError(throwable));

        if (countAnimator != null) {
            countAnimator.start();
        }
        startFanAnimation();
    }

    /**
     * Counterpart of onAnimationEnd. If the count-down has already ended, the finish is posted
     * here; otherwise onAnimationEnd posts it once it sees cleanFinished.
     */
    private void onCleanDone(Object data) throws Exception {
        L.log("clean 完成");
        cleanFinished = true;
        // 动画计数完成
        if (animationEnded && !backPressed) {
            postFinish();
        }
    }

    /**
     * Errors from cleanTrash are only logged.
     */
    private static void logCleanError(Throwable throwable) throws Exception {
        L.log("cleanTrash err :" + throwable.getMessage());
    }

    /**
     * Runs showInterstitialOrFinish through BaseApp.post rather than inside the calling animator
     * or Rx callback.
     */
    private void postFinish() {
        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                showInterstitialOrFinish();
            }
        });
    }

    private void showInterstitialOrFinish() {
        // Cleared first, so onDestroy does not release an interstitial that has already been shown
        // or skipped.
        adPending = false;
        // If the unit is disabled for this placement, or a network is required but unavailable,
        // the result opens without an ad.
        if (!AdManager.instance.isEnabled(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_CLEAN_I) || (AdManager.instance.isNetworkRequired() && !NetworkUtils.isNetworkAvailable(this))) {
            finishWithResult();
            return;
        }

        if (!AdManager.instance.isReady(AdManager.UNIT_INTERSTITIAL)) {
            finishWithResult();
            return;
        }
        // When the ad shows, the screen stays open until a CleanIAdCloseCommand arrives and calls
        // finishWithResult; when it does not show, the result opens at once.
        if (AdManager.instance.isReady(AdManager.UNIT_INTERSTITIAL)) {
            L.log("TrashClean showAds Interstitial ");
            // A false return means no ad was shown, so the result opens at once.
            if (!AdManager.instance.showInterstitial(ADFrom.PLACE_CLEAN_I)) finishWithResult();
        }
    }

    /**
     * Reports the clean event, sets the count to zero, closes this screen and opens the result
     * with the original trashSize and fromType.
     */
    private void finishWithResult() {
        BonusUtils.INSTANCE.onEventType("exec_clean_up");
        if (tvCleanedSize != null) {
            tvCleanedSize.setText("0");
        }
        finish();
        IntentUtil.openTrashCleanResult(this, fromType, trashSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes a count-down paused in onPause; after onStop, countAnimator is null and this
        // step is skipped.
        if (countAnimator != null) {
            countAnimator.resume();
        }
    }

    @Override
    public void onPause() {
        // Stops the photo chain, because addPhotoItem returns at once while animationPaused is
        // true.
        pauseAnimation();
        if (countAnimator != null) {
            countAnimator.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Cancelling runs onAnimationEnd, which sets animationEnded and posts the finish if the
        // deletion is done and back was not pressed. The field is then nulled, so onResume and
        // onBackPressed skip it.
        if (countAnimator != null) {
            countAnimator.cancel();
        }
        super.onStop();
        if (fanAnimation != null) {
            fanAnimation.cancel();
        }
        if (countAnimator != null) {
            countAnimator = null;
        }
    }

    @Override
    public void onDestroy() {
        // True only if showInterstitialOrFinish never ran; the preloaded interstitial for this
        // placement is then released.
        if (adPending) {
            adPending = false;
            AdManager.instance.release(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_CLEAN_I);
        }
        super.onDestroy();
        if (mRlAnim != null) {
            mRlAnim.removeAllViews();
            mRlAnim = null;
        }
        if (mFanView != null) {
            mFanView = null;
        }
        // Stops the colour fade timer thread so that it posts no more colour updates.
        if (colorTimer != null) {
            colorTimer.cancel();
            colorTimer = null;
        }
    }

    /**
     * Called on the io thread. It first frees memory when is_clean_ram was set, then passes each
     * non-empty path to CleanUtils.cleanPath and logs what it returns. The method returns 0 in
     * every case.
     */
    public long cleanTrash() {
        if (cleanRam) {
            CleanUtils.getInstance().cleanMemory(getApplicationContext());

        }
        // 清理垃圾
        if (trashList != null) {
            L.log("trashList.size ==>> " + trashList.size());
            for (String s : trashList) {
                if (!TextUtils.isEmpty(s)) {
                    L.log("清理了垃圾 ：" + s + " >>>> " + CleanUtils.getInstance().cleanPath(s));
                }
            }
            L.log("clean trashList.size ==>> end");
        }
        return 0l;
    }

    @Override
    public void onBackPressed() {
        // Set before cancel, so the onAnimationEnd that cancel triggers does not post a second
        // finish; the result then opens directly, with no interstitial.
        backPressed = true;
        if (countAnimator != null) {
            countAnimator.cancel();
        }
        IntentUtil.openTrashCleanResult(this, fromType, trashSize);
        finish();
    }


    /*扇叶转动，旋转角度*/
    RotateAnimation fanAnimation;
    /**
     * Length in ms of the count-down, fan and photo animations: 2000 or 4000, set in initData.
     */
    int duration;

    private void startFanAnimation() {
        L.log("duration  >>> " + duration);
        animationPaused = false;
        // duration / 1000 is integer division, so 2000 ms gives 2 × 360 = 720 degrees and 4000 ms
        // gives 1440 degrees, spinning around the view's centre.
        fanAnimation = new RotateAnimation(0, duration / 1000 * 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setDuration(duration);
        AccelerateInterpolator interPolator = new AccelerateInterpolator();
        fanAnimation.setInterpolator(interPolator);
        mFanView.startAnimation(fanAnimation);
        int photoIndex = 0;
        // Starts the photo chain at index 0; each item schedules the next one.
        addPhotoItem(photoIndex);
    }

    private void pauseAnimation() {
        animationPaused = true;
    }

    /**
     * Inflates one 200 dp square item centred in mRlAnim and shows photoResIds[photoIndex] with
     * the rotation-scale animation over duration ms. It then posts the next index after
     * photoInterval. With six images 500 ms apart, items are added at 0, 500, …, 2500 ms, and the
     * chain stops at index 6 or once animationPaused is set.
     */
    private void addPhotoItem(int photoIndex) {
        if (animationPaused) {
            return;
        }
        if (photoIndex >= photoResIds.length) {
            return;
        }


        View container = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.layout_add_photo_item, null);
        int viewWidth = DeviceUtils.dp2px(photoSize);
        int viewHeight = viewWidth;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);


        ImageView imageView = container.findViewById(com.cylerix.android.keepsafe.R.id.iv_photo);
        imageView.setImageResource(photoResIds[photoIndex]);

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_photo_rotation_scale);
        animation.setDuration(duration);
        Interpolator interpolator = new AccelerateInterpolator();
        animation.setInterpolator(interpolator);
        addRlAnimView(container);
        // Keeps each photo in its final animated state instead of letting it snap back.
        animation.setFillAfter(true);
        container.startAnimation(animation);
        int nextImageIndex = photoIndex + 1;
        handler.postDelayed(() -> addNextPhoto(nextImageIndex), photoInterval);
    }

    private void addNextPhoto(int imageIndex) {
        addPhotoItem(imageIndex);
    }

    /**
     * Side of each photo item in dp, converted to pixels by DeviceUtils.dp2px.
     */
    int photoSize = 200;
    /**
     * Delay in ms between photo items.
     */
    int photoInterval = 500;

    public void addRlAnimView(View view) {
        if (mRlAnim != null) {
            mRlAnim.addView(view);
        }
    }

    /**
     * Filled by the launching code before start; initData copies it and then clears it.
     */
    public static List<String> sharedTrashList;
    /**
     * Gradient position from 0 to 1, read and written only on the Timer thread.
     */
    private float colorProgress = 0;
    private Timer colorTimer = new Timer();


    /**
     * Every 30 ms on the Timer's thread, works out the next gradient colour and hands it to the UI
     * thread, which repaints the main layout, title bar and header. Once colorProgress reaches 1,
     * the fixed end colour is used on each tick until onDestroy cancels the timer.
     */
    private void startColorFade() {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        colorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int color;
                if (colorProgress < 1.0f) {
                    color = TransitionHelper.Companion.evaluateGradientColor(argbEvaluator, colorProgress);
                    colorProgress += 30.0f / fadeDuration;
                } else {
                    color = getResources().getColor(com.skyunion.android.base.R.color.bg_accelerate_cleaning_end);
                }
                int finalColor = color;
                runOnUiThread(() -> applyColor(finalColor));
            }

            private void applyColor(int color) {
                // Skips repainting once the activity is finishing, because ticks can still arrive
                // until onDestroy cancels the timer.
                if (isFinishing()) {
                    return;
                }
                mLayoutMain.setBackgroundColor(color);
                titleBar.setBackgroundColorResource(color);
                headerView.setBackgroundColor(color);
            }
        }, 0, 30);
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }
}
