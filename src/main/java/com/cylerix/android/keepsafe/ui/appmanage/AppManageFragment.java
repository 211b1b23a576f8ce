/*
 * Lists installed apps for batch uninstalling. AppManagePresenter loads the list once usage access
 * is granted and reports back through showAppList and onAppSizeChanged; row selections drive the
 * total-size label, the select-all icon and the uninstall button. Pressing uninstall copies the
 * selected apps into a queue and opens the system delete screen for one package at a time; each
 * onActivityResult unselects that app and starts the next. The static uninstallingPackage and
 * lastUninstalledPackage fields hold the package being removed and the one just handled, and both
 * are cleared 500 ms after the batch ends.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.statistics.event.SoftwareCleanResultEvent;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvitia.libs.statistics.IGGAgent;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AppManageFragment extends BaseFragment implements AppManageContract.View {

    @BindView(com.cylerix.android.keepsafe.R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_choose)
    ImageView mIvChooseAll;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_total_size)
    TextView mTvSize;
    @BindView(com.cylerix.android.keepsafe.R.id.btn_uninstall)
    Button mBtnUninstall;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_loading)
    View mLayoutLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_content)
    View mLayoutContent;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_empty)
    View mLayoutEmpty;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_count)
    TextView mTvCount;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_ad)
    RelativeLayout layoutAd;

    /**
     * Public and static, so it can be read without this fragment instance; set per app in
     * uninstallNextApp and moved to lastUninstalledPackage on each result.
     */
    public static String uninstallingPackage;
    public static String lastUninstalledPackage;
    private AppManagePresenter presenter;
    private AppAdapter adapter;
    /**
     * Queue of apps still to uninstall, rebuilt on each uninstall click and consumed from the
     * front.
     */
    private List<AppInfo> selectedApps = new ArrayList<>();
    /**
     * Once true, loadApps does nothing for the rest of this fragment's life; it stays false while
     * permission is missing, so each resume checks again.
     */
    private boolean loadRequested = false;
    /**
     * The app whose delete screen was last opened; onActivityResult unselects it whatever the
     * result.
     */
    private AppInfo currentApp;
    /**
     * Set when an uninstall batch ends; after that onPause stops showing the interstitial.
     */
    private boolean adShown;
    /**
     * Cleared in onCreate and filled in by showAppList when it is asked for a size update.
     */
    public static SoftwareCleanResultEvent cleanResultEvent = null;

    @Override
    public int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_app_manage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        cleanResultEvent = null;
        super.onCreate(savedInstanceState);
        presenter = new AppManagePresenter(getContext(), this);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    /**
     * loadApps runs on every resume, which is how the list loads once the user returns from the
     * permission settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        recordUpEvent("SoftwareManagement_UninstallSoftware_Show");
        recordUpEvent("APPManager_Mainpage_Show");
        // Asks FloatWindow to remove the permission overlays that showPermissionDialog puts over
        // the settings screen.
        FloatWindow.INSTANCE.dismissPermissionViewDelayed(getContext());
        FloatWindow.INSTANCE.dismissPermissionViewBackPopDelayed(getContext());
        loadApps();
    }

    /**
     * Builds the list before onResume calls loadApps. The final refreshSelectionState runs on an
     * empty adapter, so the button starts disabled with a zero size.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preloads the interstitial that onPause may show.
        AdManager.INSTANCE.preloadAd(AdManager.UNIT_INTERSTITIAL);
        refreshEmptyState();
        TextView textView = mLayoutEmpty.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty);
        textView.setText(R.string.Softwaremanagement_Noinstalledapk);
        adapter = new AppAdapter();
        // Tapping a row and tapping its iv_choose child both toggle that row's selection.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( BaseQuickAdapter adapter, View view, int position) {
                toggleItemSelection(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick( BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == com.cylerix.android.keepsafe.R.id.iv_choose) {
                    toggleItemSelection(position);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), com.ikeepapps.android.novasecurity.R.drawable.common_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        // With no item animator, the notifyItemChanged calls made as sizes arrive redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        refreshSelectionState();
    }

    /** Until the list arrives only the loading view shows. */
    private void refreshEmptyState() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void toggleItemSelection(int position) {
        AppInfo appInfo = adapter.getItem(position);
        // A position with no item is ignored.
        if (appInfo == null) return;
        appInfo.setSelected(!appInfo.isSelected());
        adapter.notifyItemChanged(position);
        refreshSelectionState();
    }

    /**
     * If any usage permission is missing, shows the dialog and leaves loadRequested false;
     * otherwise it asks the presenter for the list, once.
     */
    private void loadApps() {
        if (loadRequested) {
            return;
        }
        List<?> usagePermissions = PermissionUtilKt.getMissingUsagePermissions(getContext());
        if (usagePermissions.size() != 0) {
            showPermissionDialog();
        } else {
            loadRequested = true;
            presenter.loadAppList();
        }
    }

    /**
     * The confirm handler closes the dialog, opens the permission settings and, 500 ms later,
     * shows the FloatWindow permission overlay. The dialog is not shown while the activity is
     * finishing.
     */
    private void showPermissionDialog() {
        PermissonSingleDialog dialog = new PermissonSingleDialog();
        dialog.setPermissionName(PermissionUtilKt.getUsageName(getContext()));
        dialog.setOriginId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1);
        if (!getActivity().isFinishing()) {
            dialog.show(getActivity().getSupportFragmentManager());
        }
        dialog.setConfirmClick(() -> {
            dialog.dismiss();
            PermissionsHelper.openPermissionSettings(getActivity(), 0);
            BaseApp.postDelayed(() -> FloatWindow.INSTANCE.showPermissionView(getContext(), true), 500L);
            return null;
        });
    }

    /**
     * Counts selected rows and sums their sizes in one pass. The select-all icon has three states:
     * none, all, or some (ic_2_choose). With an empty list, 0 selected also equals 0 total, but
     * the first branch wins, so the unselected icon shows. The button is enabled only when the
     * selected size is above zero, so selected apps whose size is still 0 leave it disabled.
     */
    private void refreshSelectionState() {
        List<AppInfo> appInfos = adapter.getData();
        long totalSize = 0;
        int selectedCount = 0;
        int totalCount = appInfos.size();
        for (AppInfo appInfo : appInfos) {
            if (appInfo.isSelected()) {
                selectedCount++;
                totalSize += appInfo.getSize();
            }
        }
        if (selectedCount == 0) {
            mIvChooseAll.setImageResource(com.skyunion.android.base.R.drawable.ic_un_choose);
        } else if (selectedCount == totalCount) {
            mIvChooseAll.setImageResource(com.skyunion.android.base.R.drawable.ic_choose);
        } else {
            mIvChooseAll.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_2_choose);
        }
        StorageSize storageSize = StorageUtil.convertStorageSize(totalSize);
        mBtnUninstall.setText(getString(R.string.Softwaremanagement_uninstall, CleanUnitUtil.formatValue(storageSize) + storageSize.unit));
        if (totalSize > 0) {
            mBtnUninstall.setClickable(true);
            mBtnUninstall.setBackgroundResource(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean);
        } else {
            mBtnUninstall.setClickable(false);
            mBtnUninstall.setBackground(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean_disable));
        }
    }

    @Override
    public void showAppList(@Nullable List<? extends AppInfo> appInfos, long totalSize, boolean requestSizeUpdate, boolean create) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        mLayoutLoading.setVisibility(View.GONE);
        adapter.setShowLastUsed(create);
        if (appInfos != null) Collections.sort(appInfos, (app1, app2) -> {
            // Only the sign of the long difference is returned, so a large gap cannot overflow the
            // way a cast to int could.
            long diff = app1.getLastTimeUsed() - app2.getLastTimeUsed();
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        });
        showApps((List) appInfos, totalSize);

        // The first call with requestSizeUpdate only creates cleanResultEvent. Later ones reuse it
        // and send it with the current install count, so nothing is sent until the second such
        // call.
        if (requestSizeUpdate) {
            boolean hasRecord = true;
            if (cleanResultEvent == null) {
                cleanResultEvent = new SoftwareCleanResultEvent();
                hasRecord = false;
            }
            cleanResultEvent.setInstallNum(appInfos != null ? appInfos.size() : 0);
            if (hasRecord) {
                IGGAgent.getInstance().sendEventOrDefer(cleanResultEvent);
            }
        }
    }

    /**
     * A null or empty list shows the empty view and leaves the adapter's previous data in place.
     * Either way the total size, the installed count (0 for null) and the selection state are
     * refreshed.
     */
    private void showApps(List<AppInfo> appInfos, long totalSize) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (appInfos == null || appInfos.isEmpty()) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            adapter.setNewData(appInfos);
        }
        showTotalSize(totalSize);
        int appNum = appInfos != null ? appInfos.size() : 0;
        mTvCount.setText(getString(R.string.Softwaremanagement_installed2, String.valueOf(appNum)));
        refreshSelectionState();
    }

    /**
     * Finds the changed row by identity rather than equals, so only the same object the adapter
     * holds is redrawn, and the search stops at the first match.
     */
    @Override
    public void onAppSizeChanged(AppInfo appInfo, long totalSize) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        showTotalSize(totalSize);
        List<AppInfo> appInfos = adapter.getData();
        for (int i = 0; i < appInfos.size(); i++) {
            if (appInfo == appInfos.get(i)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void showTotalSize(long totalSize) {
        StorageSize storageSize = StorageUtil.convertStorageSize(totalSize);
        mTvSize.setText(CleanUnitUtil.formatValue(storageSize) + storageSize.unit);
    }

    /**
     * Rebuilds the queue from the rows selected now, sends the uninstall count, records the summed
     * size, then starts the first uninstall. An empty selection goes straight to the end-of-batch
     * path in uninstallNextApp.
     */
    @OnClick(com.cylerix.android.keepsafe.R.id.btn_uninstall)
    void onUninstallClick() {
        recordUpEvent("SoftwareManagement_UninstallSoftware_Uninstall_Click");
        selectedApps.clear();
        long selectAppSize = 0L;
        for (AppInfo appInfo : adapter.getData()) {
            if (appInfo.isSelected()) {
                selectedApps.add(appInfo);
                selectAppSize += appInfo.getSize();
            }
        }
        SoftwareCleanResultEvent softwareCleanResultEvent = new SoftwareCleanResultEvent();
        softwareCleanResultEvent.setUninstallNum(selectedApps.size());
        IGGAgent.getInstance().sendEventOrDefer(softwareCleanResultEvent);
        UseReportManager.INSTANCE.recordSessionTime(selectAppSize);
        uninstallNextApp();
    }

    /**
     * Takes the app at the front of selectedApps and opens the system ACTION_DELETE screen for its
     * package: URI with request code 100. onActivityResult calls back here, so the apps are
     * handled one after another. When the queue is empty it records the batch, marks the ad as
     * handled and clears the static package fields 500 ms later.
     */
    private void uninstallNextApp() {
        if (selectedApps.size() <= 0) {
            recordUpEvent("APPManager_Uninstall_Times");
            showAdAfterUninstall();
            (new Handler()).postDelayed(() -> clearUninstallState(), 500L);
            return;
        }
        currentApp = selectedApps.remove(0);
        uninstallingPackage = currentApp.getPackageName();
        Uri packageUri = Uri.parse("package:" + currentApp.getPackageName());
        Intent deleteIntent = new Intent("android.intent.action.DELETE", packageUri);
        try {
            startActivityForResult(deleteIntent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void clearUninstallState() {
        uninstallingPackage = null;
        lastUninstalledPackage = null;
    }

    /**
     * Flips mIvChooseAll's selected flag and applies it to every row. refreshSelectionState then
     * redraws the icon from the real counts, so with an empty list the icon stays unselected even
     * after choosing all.
     */
    @OnClick(com.cylerix.android.keepsafe.R.id.iv_choose_all)
    void chooseAll() {
        boolean selected = !mIvChooseAll.isSelected();
        mIvChooseAll.setSelected(selected);
        mIvChooseAll.setImageResource(selected ? com.skyunion.android.base.R.drawable.ic_choose
                : com.skyunion.android.base.R.drawable.ic_un_choose);
        List<AppInfo> appInfos = adapter.getData();
        for (AppInfo appInfo : appInfos) {
            appInfo.setSelected(selected);
        }
        adapter.notifyDataSetChanged();
        refreshSelectionState();
    }

    /**
     * Runs for every result whatever the requestCode or resultCode, so a cancelled uninstall still
     * unselects that app and moves on to the next. The package just handled moves into
     * lastUninstalledPackage before the next one starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentApp != null) {
            currentApp.setSelected(false);
            adapter.notifyDataSetChanged();
            refreshSelectionState();
        }
        lastUninstalledPackage = uninstallingPackage;
        uninstallingPackage = null;
        uninstallNextApp();
    }

    /**
     * Only sets adShown and, when an interstitial is ready, records PLACE_APP_MANAGER_I as the
     * current placement; it does not display the ad.
     */
    private void showAdAfterUninstall() {
        adShown = true;
        if (AdManager.INSTANCE.isAdReady(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_APP_MANAGER_I)) {
            AdManager.INSTANCE.setCurrentFrom(ADFrom.PLACE_APP_MANAGER_I);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The interstitial is shown on pause only while no uninstall batch has finished in this
        // fragment, because adShown is never reset.
        if (!adShown) {
            AdManager.INSTANCE.showAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_APP_MANAGER_I);
        }
    }
}
