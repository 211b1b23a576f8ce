/*
 * Shows the recycle bin as three tabs (pictures, videos, files) in a ViewPager, with a progress
 * panel over them while a background deletion runs. At start it reads stored flags to decide
 * whether that panel is already showing. After that, RxBus events for progress, completed count
 * and completion drive the panel. The title bar's right button toggles select mode, and the left
 * button then toggles select-all or deselect-all. Each of these changes, and leaving a page, is
 * posted as a RecycleSelectCommand: the first argument is the select-all value and the second is
 * the new select mode.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.RecycleProgressCommand;
import com.cylerix.android.safebox.command.RecycleSelectCommand;
import com.cylerix.android.safebox.command.UpdateRecycleCountCommand;
import com.cylerix.android.safebox.ui.dialog.InterruptRecycleDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class RecycleMediaActivity extends BaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.progress_view)
    RelativeLayout progressView;
    @BindView(R.id.total_count)
    TextView totalCount;
    @BindView(R.id.complete_num)
    TextView addNum;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.btn_progress_stop)
    Button btnStop;

    /**
     * titles and fragments are parallel lists that the adapter reads by page index, so they must
     * be filled in the same order (picture, video, file).
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * True while the title bar shows the cancel and select-all controls; onClickRightBtn flips it
     * and a page change clears it.
     */
    private boolean selectMode;
    /**
     * Decides what the next left-button press does in select mode: true sends select-all, false
     * sends deselect-all. resetTitleBar sets it back to true.
     */
    private boolean selectAllNext = true;
    /**
     * Last page index seen by onPageSelected; it starts at -1, so the first selection always
     * counts as a change.
     */
    private int lastPosition = -1;

    /**
     * Cached between clicks; both button callbacks null it, so the next stop click builds a fresh
     * dialog.
     */
    private InterruptRecycleDialog interruptDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recycle_media;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        initTabs();
        // Opening this screen clears the stored flag for new recycle-bin content.
        SPHelper.getInstance().putBoolean("flag_recycle_bin_new", false);
        Typeface fangzhen = Typeface.createFromAsset(getAssets(),
                "fonts/dinot-cond.ttf");
        addNum.setTypeface(fangzhen);
        totalCount.setTypeface(fangzhen);
        boolean isMediaServiceAlive = SPHelper.getInstance()
                .getBoolean("sp_recycle_bin_service_alive", false);
        boolean isMediaComplete = SPHelper.getInstance()
                .getBoolean("handler_recycle_bin_completed", false);
        // The panel is restored only when the service flag reads alive and the completed flag is
        // unset; the total comes from the stored delete count and defaults to 0.
        if (isMediaServiceAlive && !isMediaComplete) {
            L.log("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            titleBar.setMediaEditClickable(false);
            int total = SPHelper.getInstance()
                    .getInt(
                            "sp_safe_delete_media_count",
                            0);
            totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(total)));
        } else {
            L.log("media service （ dead ）selector activity");
        }
        // Subscribed last, after the views and title bar exist, because every handler writes to
        // them.
        subscribeRxBus();
    }

    private void subscribeRxBus() {
        // Each stream is tied to the activity's lifecycle through bindToLifecycle and observed on
        // the main thread, because the handlers update views.
        RxBus.getInstance().toObservable(RecycleProgressCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProgressCommand, RecycleMediaActivity::onProgressError);

        RxBus.getInstance().toObservable(UpdateRecycleCountCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateRecycleCount, RecycleMediaActivity::onUpdateRecycleCountError);

        RxBus.getInstance().toObservable(RecycleCompleteCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecycleComplete, RecycleMediaActivity::onRecycleCompleteError);

    }

    private void onProgressCommand(RecycleProgressCommand command) throws Exception {
        showProgress(command.progress);
    }

    /**
     * Only logs. Under RxJava an error ends that subscription, so later progress events are no
     * longer shown.
     */
    private static void onProgressError(Throwable throwable) throws Exception {
        L.log("RecycleProgressCommand error >>> " + throwable.toString());
    }

    private void onUpdateRecycleCount(UpdateRecycleCountCommand command) throws Exception {
        L.log("UpdateRecycleCountCommand : " + command.count);
        // Appending "" turns the int into text for the completed-count label.
        addNum.setText(command.count + "");
    }

    private static void onUpdateRecycleCountError(Throwable throwable) throws Exception {
        L.log("UpdateRecycleCountCommand error: " + throwable.getMessage());
    }

    /**
     * Hides the panel, re-enables the edit button and tells the user the deletion finished.
     */
    private void onRecycleComplete(RecycleCompleteCommand command) throws Exception {
        L.log("RecycleBinService RecycleCompleteCommand progressView gone");
        progressView.setVisibility(View.GONE);
        titleBar.setMediaEditClickable(true);
        ToastUtils.showShort(R.string.toast_delete_pic_success);
    }

    private static void onRecycleCompleteError(Throwable throwable) throws Exception {
        L.log("RecycleBinService RecycleCompleteCommand error1 >>> " + throwable.toString());
    }

    /**
     * Runs on every progress event and shows the panel again even if it was hidden. The argument
     * is command.progress, shown through the total-count format string, and editing stays disabled
     * while the panel is up.
     */
    private void showProgress(int total) {
        progressView.setVisibility(View.VISIBLE);
        titleBar.setMediaEditClickable(false);
        totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(total)));
        progressText.setText(R.string.progress_text_delete_pic);
        btnStop.setText(R.string.btn_stop_delete);
    }

    private void initTabs() {
        titles.add(getResources().getString(R.string.image));
        titles.add(getResources().getString(R.string.video));
        titles.add(getResources().getString(R.string.file));

        fragments.add(new RecyclePicFragment());
        fragments.add(new RecycleVideoFragment());
        fragments.add(new RecycleFileFragment());

        // These tabs are short-lived: setupWithViewPager below removes them and rebuilds the tabs
        // from the adapter's getPageTitle, which reads the same titles list.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

        RecyclePagerAdapter adapter = new RecyclePagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of 2 keeps both other pages attached whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setSubPageTitle(R.string.recent_delete);
        titleBar.setPageRightBtn(this, -1, R.string.edit);
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Swiping to another page while selecting ends select mode: the bar is restored
                // and subscribers get select-all false with select mode false.
                if (selectMode && lastPosition != pos) {
                    selectMode = false;
                    resetTitleBar();
                    RxBus.getInstance().post(new RecycleSelectCommand(false, selectMode));
                }
                lastPosition = pos;
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("VaultRecentlyStopDeleteDialogShow");
                showInterruptDialog();
            }
        });
    }

    /**
     * Puts back the normal title, the edit button and the back arrow, and resets the select-all
     * toggle for the next time select mode is entered.
     */
    private void resetTitleBar() {
        titleBar.setPageRightBtn(this, -1, R.string.edit);
        titleBar.setSubPageTitle(R.string.recent_delete);
        titleBar.setLeftText(this, R.string.no_data, R.drawable.ic_back);
        selectAllNext = true;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClickRightBtn() {
        // Both branches test the old value; selectMode is flipped only after them.
        if (!selectMode) {
            titleBar.setPageRightBtn(this, -1, R.string.dialog_btn_cancel);
            titleBar.setSubPageTitle(null);
            titleBar.setLeftText(this, R.string.select_all, 0);
            RxBus.getInstance().post(new RecycleSelectCommand(false, true));
            logEvent("VaultRecentlyDeletedSelectClick");
        } else {
            logEvent("VaultRecentlyDeletedCancelClick");
            resetTitleBar();
            RxBus.getInstance().post(new RecycleSelectCommand(false, false));
        }
        selectMode = !selectMode;
        L.log("Delete " + selectMode);
    }

    @Override
    public void onClickBack() {
        if (selectMode) {   // 选择模式
            // In select mode the left button toggles selection. The first press posts (true, true)
            // and relabels the button to unselect-all; the flag turns false, so the second press
            // posts (false, true).
            if (selectAllNext) {
                logEvent("VaultRecentlyDeletedSelectAllClick");
                titleBar.setLeftText(this, R.string.unselect_all, 0);
            } else {
                logEvent("VaultRecentlyDeletedDeselectAllClick");
                titleBar.setLeftText(this, R.string.select_all, 0);
            }
            RxBus.getInstance().post(new RecycleSelectCommand(selectAllNext, true));
            selectAllNext = !selectAllNext;
        } else {   // 正常模式
            finish();
        }
    }

    /**
     * 中断删除对话框
     */
    private void showInterruptDialog() {
        // A still-cached dialog (not yet confirmed or cancelled) is shown again with its existing
        // listener.
        if (interruptDialog == null) {
            interruptDialog = new InterruptRecycleDialog();
            interruptDialog.setBtnClickListener(new InterruptRecycleDialog.BtnClickListener() {
                @Override
                public void onConfirm() {
                    // Confirming only hides the panel and re-enables editing here; it also drops
                    // the cached dialog.
                    progressView.setVisibility(View.GONE);
                    titleBar.setMediaEditClickable(true);
                    interruptDialog = null;
                    logEvent("VaultRecentlyStopDeleteDialogConfirmClick");
                }

                @Override
                public void onCancel() {
                    interruptDialog = null;
                    logEvent("VaultRecentlyStopDeleteDialogCancelClick");
                }
            });
        }
        interruptDialog.show(getSupportFragmentManager(),
                InterruptRecycleDialog.class.getName());
    }

    public class RecyclePagerAdapter extends FragmentPagerAdapter {
        public RecyclePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instances built in initTabs, so each page index maps to the same
            // fragment object every time.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
