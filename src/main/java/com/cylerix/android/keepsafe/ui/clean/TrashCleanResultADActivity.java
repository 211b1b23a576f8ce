/*
 * Shows the result screen after a junk clean: the size from the launching intent, at most one
 * image-cleaning card, and a panel that lists either leftover APK files or installed apps.
 * initData stores the size and builds the AppManagePresenter, and initView formats the size and
 * picks the image card. onAfterCreate and onResume both call showApkOrAppList. It prefers the
 * shared UselessApk list from TrashCleanGlobalManager and otherwise asks the presenter for
 * installed apps, whose callbacks showAppList and onAppSizeChanged fill the same row container.
 * The appTrashShown flag, set once the app path is taken, decides what the delete and see-all
 * buttons do and which events they record.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.command.CleanNativeBannerADCommand;
import com.cylerix.android.keepsafe.data.ImageCleanFileCache;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.appmanage.AppManageContract;
import com.cylerix.android.keepsafe.ui.appmanage.AppManagePresenter;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.AppThreadPoolExecutor;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.widget.ImageCleanItemView;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

/**
 * 垃圾清理结果页
 */
public class TrashCleanResultADActivity extends BaseActivity implements AppManageContract.View{

    // 忽略事件流的错误
    private static void handleRxError(Throwable e) throws Exception {
    }
    /**
     * This and the other bound views below are assigned by
     * TrashCleanResultADActivity_ViewBinding's constructor and set back to null by its unbind.
     */
    @BindView(R.id.tv_trash_size)
    TextView mTvTrashSize;
    @BindView(R.id.tv_trash_size_suffix)
    TextView mTvTrashSizeSuffix;

    /**
     * The visibility of this panel also acts as a gate: showAppList and onAppSizeChanged drop
     * presenter results while it is not VISIBLE.
     */
    @BindView(R.id.layout_app_trash)
    View mLayoutAppTrash;

    @BindView(R.id.tv_app_clean_title)
    TextView mTvAppCleanTitle;

    /**
     * Holds at most three rows. Each row's tag is the ApkInfo or AppInfo it displays, which
     * deleteSelectedApks and onAppSizeChanged read back.
     */
    @BindView(R.id.layout_app_clean_list)
    ViewGroup mLayoutAppCleanList;

    @BindView(R.id.tv_app_clean_more)
    TextView mTvAppCleanMore;

    @BindView(R.id.tv_app_clean_size)
    TextView mTvAppCleanSize;

    @BindView(R.id.vgImageClean)
    ViewGroup mVgImageClean;

    @BindView(R.id.layout_ad)
    RelativeLayout layoutAd;

    @BindView(R.id.tv_app_clean_delete)
    TextView mTvDelete;
    private AppManagePresenter appManagePresenter;
    private List<AppInfo> installedAppList = new ArrayList<>();
    /**
     * Set true the first time showInstalledApps runs, even when the panel is then hidden for
     * missing permissions. Nothing in this class resets it, so from then on the delete button
     * opens app management.
     */
    private boolean appTrashShown = false;


    /**
     * Cleaned size read from the intent extra, 0 when the extra is absent.
     */
    private long trashSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trash_clean_result_ad ;
    }

    @Override
    protected void initData() {
        trashSize = getIntent().getLongExtra("intent_trash_result_size", 0L);
        // The activity is passed twice; it implements AppManageContract.View, so the presenter's
        // results arrive in showAppList and onAppSizeChanged below.
        appManagePresenter = new AppManagePresenter(this, this);

    }

    private void initAd() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recordUpEvent("Sum_CleaningResult2_Show");
        // 设置沉浸式
        setStatusBarColor(R.color.gradient_blue_start);
        initAd();
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(R.string.Home_JunkFiles);
        // The number part goes into mTvTrashSize and the unit string into the separate suffix
        // view.
        StorageSize storageSize = StorageUtil.convertStorageSize(trashSize);
        mTvTrashSize.setText(CleanUnitUtil.formatValue(storageSize));
        mTvTrashSizeSuffix.setText(storageSize.unit);
        showImageClean();
    }

    boolean nativeAdLoaded;
    @Override
    protected void initListener() {
        // bindToLifecycle ties the subscription to the activity's lifecycle. Errors go to
        // handleRxError, which ignores them so the stream's error does not propagate.
        RxBus.getInstance().toObservable(CleanNativeBannerADCommand.class).compose(bindToLifecycle()).subscribe(
                cleanNativeBannerADCommand -> onNativeAdCommand(cleanNativeBannerADCommand),
                throwable -> handleRxError(throwable));

    }
    private void onNativeAdCommand(CleanNativeBannerADCommand cleanNativeBannerADCommand) throws Exception {
        if(!nativeAdLoaded) {
            loadNativeAd();
        }
    }


    private void loadNativeAd() {
    }

    @Override
    protected void onAfterCreate() {
        AppThreadPoolExecutor.INSTANCE.reset();
        // 清空apk列表的选择状态，展示在清理后残留显示为未选择
        UselessApk currentUselessApk = TrashCleanGlobalManager.getInstance().getUselessApk();
        // With no shared APK result there is nothing to deselect, and showApkOrAppList below falls
        // back to installed apps.
        if (currentUselessApk == null || currentUselessApk.getApkList() == null) {
        } else {
            for (ApkInfo apkInfo: currentUselessApk.getApkList()) {
                apkInfo.setSelected(false);
            }
        }
        showApkOrAppList();
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-run on each resume so the panel reflects changes made in app management, which the
        // see-all button opens. APK rows are redrawn every time, while the app list is requested
        // only once because of appTrashShown.
        showApkOrAppList();
    }

    /**
     * 展示 apk 列表，没有 apk 则展示 app 列表
     *
     */
    private void showApkOrAppList() {
        // A true result means APK rows were drawn, so the installed-app path is skipped entirely.
        if (showApkList()) {
            return;
        }

        showInstalledApps();
    }


    /**
     * Inflates with the list as parent but without attaching, so the row gets that parent's layout
     * params while the caller decides when to add it.
     */
    private View createAppItemView(LayoutInflater layoutInflater, String appName, long appSize, Drawable drawable) {
        View view = layoutInflater.inflate(R.layout.item_trash_clean_result_ad_app_list, mLayoutAppCleanList, false);
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(appName);

        setItemSize(view, appSize);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(drawable);

        return view;
    }

    /**
     * Writes the formatted number directly followed by the unit string, with nothing in between.
     */
    private void setItemSize(View view, long appSize) {
        TextView textViewSize = view.findViewById(R.id.tv_size);
        StorageSize storageSizeApkSize = StorageUtil.convertStorageSize(appSize);
        textViewSize.setText(CleanUnitUtil.formatValue(storageSizeApkSize) + storageSizeApkSize.unit);
    }

    /**
     * Sets the panel header total. Callers pass the total of the whole list, not just the rows
     * drawn.
     */
    private void setAppCleanSize(long size) {
        StorageSize storageSize = StorageUtil.convertStorageSize(size);
        mTvAppCleanSize.setText(CleanUnitUtil.formatValue(storageSize) + storageSize.unit);
    }

    /**
     * 展示App list，如果权限不足则不展示。使用appTrashShown控制只调用一次。
     */
    private void showInstalledApps() {
        // The guard keeps loadAppList to one call per activity instance, even though onResume
        // reaches this method repeatedly.
        if (appTrashShown) {
            return;
        }

        appTrashShown = true;
        // Any missing permission hides the panel, but appTrashShown is already true at this point.
        List<String> permissions = PermissionUtilKt.getMissingPermissions(this);
        if(permissions.size() != 0) {
            mLayoutAppTrash.setVisibility(View.GONE);
        } else {
            // This list is only checked for emptiness; the rows themselves come later from the
            // presenter through showAppList.
            List<AppInfo> apps = AppInstallReceiver.getNonSystemApps();
            if (apps == null || apps.isEmpty()) {
                mLayoutAppTrash.setVisibility(View.GONE);
                return;
            }
            mLayoutAppTrash.setVisibility(View.VISIBLE);
            // The panel is cleared and relabelled here, and rows are added only when the presenter
            // calls showAppList.
            mTvDelete.setText(R.string.AD_showall);
            mTvAppCleanMore.setVisibility(View.GONE);
            mLayoutAppCleanList.removeAllViews();
            appManagePresenter.loadAppList();
        }
    }
    /**
     * 展示apk，如果之前没有扫描到apk则不展示
     * @return true 如果有apk
     */
    private boolean showApkList() {
        LayoutInflater layoutInflater;

        // Reads the shared result again on every call, so a redraw after deleteSelectedApks
        // reflects whatever the global manager now holds.
        UselessApk currentUselessApk = TrashCleanGlobalManager.getInstance().getUselessApk();
        // 判空
        if (currentUselessApk == null) {
            return false;
        }
        List<ApkInfo> apkInfos = currentUselessApk.getApkList();
        if (apkInfos == null || apkInfos.isEmpty()) {
            return false;
        }


        mLayoutAppTrash.setVisibility(View.VISIBLE);
        mTvAppCleanTitle.setText(R.string.JunkFiles_ObsoleteApkFiles);
        mLayoutAppCleanList.removeAllViews();
        layoutInflater = LayoutInflater.from(this);

        // The see-all link appears only above three entries. For example, 5 APKs give three rows
        // plus the link, while 3 APKs give three rows and no link.
        mTvAppCleanMore.setVisibility(apkInfos.size() > 3 ? View.VISIBLE : View.GONE);
        setAppCleanSize(currentUselessApk.getTotalSize());
        for (int i = 0; i < Math.min(apkInfos.size(), 3); i++) {
            final ApkInfo apkInfo = apkInfos.get(i);
            View view = createAppItemView(layoutInflater,
                    apkInfo.getAppName(),
                    apkInfo.getSize(),
                    apkInfo.getIcon());
            // The tag lets deleteSelectedApks map a row back to its ApkInfo.
            view.setTag(apkInfo);
            final ImageView chooseView = view.findViewById(R.id.iv_choose);
            // The check state comes from the model, so a selection survives the redraws triggered
            // by onResume.
            chooseView.setSelected(apkInfo.isSelected());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model and the view are flipped together because deletion reads only
                    // ApkInfo.isSelected, not the ImageView.
                    if (chooseView.isSelected()) {
                        apkInfo.setSelected(false);
                        chooseView.setSelected(false);
                    } else {
                        apkInfo.setSelected(true);
                        chooseView.setSelected(true);
                    }
                }
            });
            mLayoutAppCleanList.addView(view);

        }

        return true;
    }

    /**
     * The event name depends on which list the panel was last set up for via appTrashShown, then
     * app management is opened in both cases.
     */
    @OnClick({R.id.tv_app_clean_more})
    void toAppManager() {
        if (appTrashShown) {
            recordUpEvent("Sum_CleaningResult2_APP_Seeall");
        } else {
            recordUpEvent("Sum_CleaningResult2_APK_Seeall");
        }
        IntentUtil.openAppManage(this);
    }

    /**
     * Walks the rows currently attached rather than the full APK list, so only the up to three
     * displayed APKs can be deleted. Each selected one records an event and is removed by path
     * through the global manager.
     */
    private void deleteSelectedApks() {
        int c = 0;
        for (int i = 0; i < mLayoutAppCleanList.getChildCount(); i++) {
            View view = mLayoutAppCleanList.getChildAt(i);
            if (view.getTag() instanceof ApkInfo) {
                ApkInfo apkInfo = (ApkInfo) view.getTag();
                if (apkInfo.isSelected()) {
                    c++;
                    recordUpEvent("Sum_CleaningResult2_APK_Delete");
                    TrashCleanGlobalManager.getInstance().cleanApk(apkInfo.getPath());
                }
            }
        }
        // Rows are rebuilt only when at least one APK was removed; otherwise the screen stays as
        // it is.
        if (c > 0) {
            // 有删除才更新 UI
            showApkOrAppList();
        }
    }


    /**
     * When appTrashShown is set, the button shows the show-all text and opens app management
     * instead of deleting.
     */
    @OnClick({R.id.tv_app_clean_delete})
    void deleteApkOrApp() {
        if (appTrashShown) {
            toAppManager();
        } else {
            deleteSelectedApks();
        }
    }



    /**
     * Presenter callback. It is dropped when the activity is finishing or the panel is not
     * visible. selectAll and needShowAds are not read.
     */
    @Override
    public void showAppList(@Nullable List<? extends AppInfo> data, long totalSize, boolean selectAll, boolean needShowAds) {
        if (isFinishing() || mLayoutAppTrash.getVisibility() != View.VISIBLE) {
            return;
        }

        // An empty result hides the panel, and later callbacks are then dropped by the visibility
        // check above.
        if (data == null || data.isEmpty()) {
            mLayoutAppTrash.setVisibility(View.GONE);
            return;
        }

        mLayoutAppTrash.setVisibility(View.VISIBLE);
        mTvAppCleanTitle.setText(R.string.Softwaremanagement_installed1);
        mLayoutAppCleanList.removeAllViews();
        setAppCleanSize(totalSize);
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        int limit = Math.min(data.size(), 3);
        for (int i=0; i<limit;i++) {
            AppInfo info = data.get(i);
            // The icon is looked up by package name through AppInstallReceiver rather than taken
            // from the AppInfo.
            Drawable icon = AppInstallReceiver.getAppIcon(info.getPackageName());
            View view = createAppItemView(layoutInflater,
                    info.getAppName(),
                    info.getSize(),
                    icon);
            view.setTag(info);
            final ImageView chooseView = view.findViewById(R.id.iv_choose);
            // The checkbox is hidden because installed apps are not selectable on this screen.
            chooseView.setVisibility(View.GONE);
            mLayoutAppCleanList.addView(view);
        }
    }

    /**
     * Finds rows by object identity (==) with the tag, so only the same AppInfo instance passed to
     * showAppList is updated. The text uses info.getSize(), not the size argument.
     */
    @Override
    public void onAppSizeChanged(AppInfo info, long size) {
        if (isFinishing() || mLayoutAppTrash.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < mLayoutAppCleanList.getChildCount(); i++) {
            View view = mLayoutAppCleanList.getChildAt(i);
            Object tag = view.getTag();
            if (tag == info) {
                setItemSize(view, info.getSize());
            }
        }
    }

    /**
     * Checks five cached lists in a fixed order and shows a card only for the first non-empty one.
     * For example, with no blurry images but some screenshots, a mode 1 card with the screenshots
     * is added. The similar-groups branch records no show event.
     */
    private void showImageClean() {
        ArrayList<File> blurryImages = ImageCleanFileCache.INSTANCE.getBlurryImages();
        ArrayList<File> screenshots = ImageCleanFileCache.INSTANCE.getScreenshots();
        HashMap<String, ArrayList<String>> similarGroups = ImageCleanFileCache.INSTANCE.getSimilarGroups();
        ArrayList<File> duplicateImages = ImageCleanFileCache.INSTANCE.getDuplicateImages();
        ArrayList<File> largeImages = ImageCleanFileCache.INSTANCE.getLargeImages();
        ImageCleanItemView imageCleanItemView = null;
        if (!blurryImages.isEmpty()) {
            recordUpEvent("Sum_CleaningResult2_ScreenShot_Show");
            imageCleanItemView = new ImageCleanItemView(this, 0, blurryImages);
        }
        else if (! screenshots.isEmpty()) {
            recordUpEvent("Sum_CleaningResult2_BigPicture_Show");
            imageCleanItemView = new ImageCleanItemView(this, 1, screenshots);
        }
        else if (! similarGroups.isEmpty()) {
            imageCleanItemView = new ImageCleanItemView(this, 2, similarGroups);
        }
        else if (! duplicateImages.isEmpty()) {
            recordUpEvent("Sum_CleaningResult2_BlurPicture_Show");
            imageCleanItemView = new ImageCleanItemView(this, 3, duplicateImages);
        }
        else if (! largeImages.isEmpty()) {
            recordUpEvent("Sum_CleaningResult2_suoluepicture_Show");
            imageCleanItemView = new ImageCleanItemView(this, 5, largeImages);
        }

        if (imageCleanItemView != null) {
            mVgImageClean.addView(imageCleanItemView);
            // The click callback records an event chosen by the card's mode. Mode 2, or any mode
            // not listed, records nothing. Returning null satisfies the Kotlin Unit return type.
            imageCleanItemView.setClickCallback(new Function1<ImageCleanItemView, Unit>() {
                @Override
                public Unit invoke(ImageCleanItemView imageCleanItemView) {
                    switch (imageCleanItemView.getMode()) {
                        case 1:
                            recordUpEvent("Sum_CleaningResult2_BigPicture_Click");
                            break;
                        case 0:
                            recordUpEvent("Sum_CleaningResult2_ScreenShot_Click");
                            break;
                        case 3:
                            recordUpEvent("Sum_CleaningResult2_BlurPicture_Click");
                            break;
                        case 5:
                            recordUpEvent("Sum_CleaningResult2_suoluepicture_Click");
                            break;
                    }
                    return null;
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // The banner ad unit is destroyed before the base class tears the activity down.
        AdManager.instance.destroyAd(AdManager.UNIT_BANNER);
        super.onDestroy();
    }
}
