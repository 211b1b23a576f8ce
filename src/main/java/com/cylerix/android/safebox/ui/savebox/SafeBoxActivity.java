/*
 * Vault home screen with three tabs, image, video and file, in a ViewPager. The pages come from
 * two matching lists, tabTitles and tabFragments, filled in initView and read by the inner
 * adapter. initData opens the tab named by "intent_from_nav", asks for storage permission when
 * "intent_from" is 10004 and the permission is missing, and records in shared preferences whether
 * two services are running. The title bar's right button opens RecycleMediaActivity, and each
 * resume shows its new-dot according to "flag_recycle_bin_new".
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.StorePermissionCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.ui.savebox.recycle.RecycleMediaActivity;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.android.material.tabs.TabLayout;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 *已加锁
 */
public class SafeBoxActivity extends BaseActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Indexed together: adapter position i gives tabFragments[i] and tabTitles[i].
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    ArrayList<Fragment> tabFragments = new ArrayList<>();
    private LockFileDaoHelper lockFileDaoHelper;
    /**
     * Only the value 10004 is checked, in initData.
     */
    int fromType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_box;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        logEvent("LockVault_Home_Show");
        initTitleBar();
        lockFileDaoHelper = new LockFileDaoHelper();
        titleBar.setSubPageTitle(R.string.home_txt_album);
        titleBar.setPageRightBtn(this, R.drawable.ic_recycle_bin, R.string.PictureCleanup_Recycle_Title);

        // Order matters: 0 image, 1 video, 2 file must match the nav switch in initData and the
        // event branches in initListener.
        tabTitles.add(getResources().getString(R.string.image));
        tabTitles.add(getResources().getString(R.string.video));
        tabTitles.add(getResources().getString(R.string.file));
        tabFragments.add(new SavePicFragment());
        tabFragments.add(new SaveVideoFragment());
        tabFragments.add(new FileFragment());
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        SaveViewPagerAdapter saveViewPagerAdapter = new SaveViewPagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of 2 keeps every page built whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(saveViewPagerAdapter);
        // setupWithViewPager fills the tab strip from the adapter's getPageTitle, so the labels
        // come from tabTitles through the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to true, so the dot shows until something stores false.
        if(SPHelper.getInstance().getBoolean("flag_recycle_bin_new",true)){
            titleBar.setRightNewPointVisible(true);
        }else {
            titleBar.setRightNewPointVisible(false);
        }
    }

    @Override
    protected void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                L.debug("onTabSelected :" + (tab.getPosition() == 0 ? "SafePicClick" : "SafeVidClick"));
                if (tab.getPosition() == 0) {
                    logEvent("SafePicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("SafeVidClick");
                } else if (tab.getPosition() == 2) {
                    logEvent("VaultFilesClick");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect logs the same event as a selection.
                L.debug("onTabReselected :" + (tab.getPosition() == 0 ? "SafePicClick" : "SafeVidClick"));
                if (tab.getPosition() == 0) {
                    logEvent("SafePicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("SafeVidClick");
                } else if (tab.getPosition() == 2) {
                    logEvent("VaultFilesClick");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent().getBooleanExtra("is_rouse_notification", false)) {
            logEvent("WakeNotificationVaultClick");
        }
        // Set to true on every launch of this screen.
        SPHelper.getInstance().putBoolean("to_safe_box", true);
        String nav = getIntent().getStringExtra("intent_from_nav");
        fromType = getIntent().getIntExtra("intent_from", 0);
        // The activity is both the context and the rationale listener for the request.
        if (fromType == 10004 && !hasStoragePermission()) {
            requestStoragePermission(this, this);
        }
        // The check skips a null or empty value, which switch would not accept; an unknown value
        // leaves the pager on tab 0.
        if (ObjectUtils.isNotEmpty(nav)) {
            switch (nav) {
                case "intent_from_nav_picture":
                    viewPager.setCurrentItem(0);
                    break;
                case "intent_from_nav_video":
                    viewPager.setCurrentItem(1);
                    break;
                case "intent_from_nav_file":
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
        // The stored flags match what CommonUtil reports for the two service class names right
        // now.
        if (CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.HSafeMediaService")) {
            //alive
            SPHelper.getInstance().putBoolean("sp_safe_media_service_alive",true);
        } else {
            //dead
            SPHelper.getInstance().putBoolean("sp_safe_media_service_alive",false);
        }
        if (CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.RecycleBinService")) {
            //alive
            SPHelper.getInstance().putBoolean("sp_recycle_bin_service_alive",true);
        } else {
            //dead
            SPHelper.getInstance().putBoolean("sp_recycle_bin_service_alive",false);
        }
    }

    @Override
    public void onClickBack() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only released when the activity is closing.
        if (isFinishing()) {
            releaseResources();
        }
    }

    /**
     * After this the adapter's getCount returns 0, because tabFragments is null.
     */
    private void releaseResources() {
        viewPager = null;
        if(tabTitles!=null){
            tabTitles.clear();
        }
        if(tabFragments!=null){
            tabFragments.clear();
        }
        tabTitles = null;
        tabFragments = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickRightBtn() {
        logEvent("LockVault_RecycleBin_Click");
        startActivity(new Intent(this, RecycleMediaActivity.class));
    }

    /**
     * Returns the prebuilt fragments from tabFragments instead of creating new ones per position.
     */
    public class SaveViewPagerAdapter extends FragmentPagerAdapter {
        public SaveViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments != null ? tabFragments.size() : 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        // Pages are kept alive instead of being destroyed
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Both read and write storage must be granted for this to return true.
     */
    public boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    public void requestStoragePermission(Context context, RationaleListener rationale) {
        PermissionsHelper.requestPermissions(context, rationale, "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Any denial posts a StorePermissionCommand carrying no data.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        RxBus.getInstance().post(new StorePermissionCommand());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
