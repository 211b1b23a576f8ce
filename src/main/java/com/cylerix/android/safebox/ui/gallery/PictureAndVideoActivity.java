/*
 * Hosts a picture tab and a video tab in a ViewPager linked to a TabLayout, with the titles and
 * fragments held in two parallel lists where index 0 is pictures and index 1 is videos. A Matisse
 * SelectedItemCollection is created from the saved state and written back in onSaveInstanceState.
 * loadData picks the starting tab from the intent and records whether HMediaService is running
 * under "sp_media_service_alive", which MediaSelectorActivity reads to decide whether to show its
 * progress panel.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.google.android.material.tabs.TabLayout;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.SPHelper;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.ArrayList;

public class PictureAndVideoActivity extends BaseActivity {

    /**
     * Both lists must stay the same length and in the same order, because the pager adapter looks
     * them up by the same position.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SelectedItemCollection selectedItems = new SelectedItemCollection(BaseApp.getInstance().getContext());
    String sourceType;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedItems.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_video;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.i6_pictures_video);
        // Accepts a null bundle on a fresh start and restores from the saved state after
        // recreation.
        selectedItems.onCreate(savedInstanceState);
        titles.add(this.getResources().getString(R.string.image));
        titles.add(this.getResources().getString(R.string.video));

        // New fragments are added on every initView, but after recreation FragmentPagerAdapter
        // reuses fragments already held by the fragment manager under their tags instead of
        // calling getItem.
        fragments.add(new PictureFragment());
        fragments.add(new VideoFragment());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Tab labels come from the adapter's getPageTitle once the pager is linked.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onClickBack() {
        finish();
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initListener() {

        // Selecting and reselecting a tab log the same event, so repeated taps on the current tab
        // are counted too.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    logEvent("AddPicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("AddVidClick");
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    logEvent("AddPicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("AddVidClick");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void loadData() {

        // The value "intent_from_save_picture" opens the picture tab, and any other non-null value
        // opens the video tab. A null value leaves the pager on its default first tab.
        sourceType = getIntent().getStringExtra("intent_from_save_box");
        if (sourceType != null) {
            if (sourceType.equals("intent_from_save_picture")) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }

        // The flag is rewritten each time data loads, so it reflects whether the service was
        // running when this screen opened.
        if (CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.HMediaService")) {
            SPHelper.getInstance().putBoolean("sp_media_service_alive", true);
        } else {
            SPHelper.getInstance().putBoolean("sp_media_service_alive", false);
        }

    }

    /**
     * Clears and drops the lists and views. Once fragments is null, getCount reports 0.
     */
    @Override
    public void onDestroy() {
        viewPager = null;
        if (titles != null) {
            titles.clear();
        }

        if (fragments != null) {
            fragments.clear();
        }

        titles = null;
        fragments = null;
        tabLayout = null;
        selectedItems = null;
        sourceType = null;

        super.onDestroy();
    }

    /**
     * Serves the fragments and titles by position from the activity's two lists.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The null guard covers the period after onDestroy has set the list to null.
            return fragments != null ? fragments.size() : 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
