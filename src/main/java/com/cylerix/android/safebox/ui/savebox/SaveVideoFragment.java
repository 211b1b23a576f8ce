/*
 * Shows the unlocked video folders from MediaLoader as rows in a RecyclerView, switching to an
 * empty page when there are none, and opens a tapped folder in SaveMediaSelectorActivity. Folders
 * reload on every onResume and whenever an UpdateSafeEditCommand arrives on RxBus; that command
 * also stops HSafeMediaService. While a preference marks that service as alive, tapping most
 * folders shows an interrupt dialog instead. Confirming the dialog sets unlockConfirmed, and the
 * next load reopens the remembered folder. A camera button records a video into a file under
 * PathUtils.getRootPath() and deletes that file when the capture result is not RESULT_OK.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.SafeImgMultiAdapter;
import com.cylerix.android.safebox.adapter.multi.MultipleItem;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.BaseMainFragment;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeFolderDialog;
import com.cylerix.android.safebox.ui.gallery.PictureAndVideoActivity;
import com.cylerix.android.safebox.utils.BitmapUtil;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.NetworkUtils;
import com.skyunion.android.base.utils.PathUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementing OnRefreshListener lets initView register the fragment itself, so a swipe calls
 * onRefresh.
 */
public class SaveVideoFragment extends BaseMainFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.save_video_recycler)
    RecyclerView videoRecycler;
    @BindView(R.id.layout_video_empty)
    RelativeLayout emptyPage;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.floating_video_camera)
    ImageView mCameraBtn;
    LinearLayoutManager layoutManager;
    private SafeImgMultiAdapter adapter;
    private boolean pendingRefresh;
    private MediaLoader mediaLoader;
    /**
     * Reused list, rebuilt on each non-empty load; refreshData and applyCachedData hand this same
     * list back to the adapter.
     */
    private List<MultipleItem> items = new LinkedList<>();
    private ArrayList<Folder<Media>> mediaFolders;
    private Disposable loadTimerDisposable;
    private boolean emptyPageShown;
    InterruptSafeFolderDialog interruptDialog;
    /**
     * Position of the folder tapped while the interrupt dialog was shown; -1 means none is
     * pending.
     */
    private int selectedFolderIndex;
    /**
     * True while the interrupt dialog is shown and neither of its buttons has answered yet.
     */
    private boolean waitingForUnlock = false;
    private boolean unlockConfirmed = false;
    /**
     * Capture target, kept in fields so onActivityResult can delete the file; both are saved in
     * the state Bundle in case the fragment is recreated while the camera app is open.
     */
    private String captureDir;

    private String captureFileName;

    @OnClick(R.id.floating_video)
    public void clickView(View v) {
        logEvent("SafeAddClick");
        Intent intent = new Intent(getContext(), PictureAndVideoActivity.class);
        intent.putExtra("intent_from_save_box", "intent_from_save_video");
        startActivity(intent);
    }

    @OnClick({R.id.floating_video_camera})
    public void onClickVideoCamera(View view) {
        logEvent("SafeCamera");

        // emptyPageShown reflects the result of the last folder load.
        if (emptyPageShown) {
            logEvent("SafeCameraNone");
        }
        // Without CAMERA permission, a request is made with code 10001, and a grant comes back
        // through onPermissionsGranted.
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), new String[]{Manifest.permission.CAMERA})) {
            startVideoCapture();
        } else {
            PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), this, 10001, getRationaleListener(), Manifest.permission.CAMERA);
        }
    }
    public void startVideoCapture() {
        // Any exception while building the path or launching the camera is printed, and no capture
        // starts.
        try {
            captureDir = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de/KeepSecurityVideo/";
            // The file name is the current epoch time in milliseconds with an .mp4 extension.
            captureFileName = System.currentTimeMillis() + ".mp4";
            launchCamera(captureDir, captureFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchCamera(String fileDir, String fileName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The file is created before the intent is sent, and FileProvider7 turns it into a URI the
        // camera app writes to; request code 100 marks the capture.
        File localFile = DeviceUtils.createFile(fileDir, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(getContext(), localFile));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // requestCode is not checked, so any granted permission starts a capture.
        startVideoCapture();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.log("startVideoCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        // The request code is not checked, so every result that is not RESULT_OK, a cancelled
        // capture included, deletes the file at captureDir + captureFileName.
        if (resultCode == Activity.RESULT_OK) {
            L.log("startVideoCamera success");
            ToastUtils.showShort(R.string.toast_camera_video_lock);
        }else {
            MediaLoader.deleteMediaFile(captureDir + captureFileName, getContext());
            L.log("startVideoCamera fail");
        }
    }

    private void loadVideos() {
        mediaLoader.loadUnlockedVideos(new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder<Media>> mediaFolders) {
                // adapter is null once onDestroyView has run, so a load finishing after the view
                // is gone changes nothing.
                if (adapter == null) {
                    return;
                }
                SaveVideoFragment.this.mediaFolders = mediaFolders;
                // Null and empty results are handled alike: the empty page is shown and the
                // adapter is cleared.
                if (SaveVideoFragment.this.mediaFolders == null || SaveVideoFragment.this.mediaFolders.isEmpty()) {
                    emptyPage.setVisibility(View.VISIBLE);
                    emptyPageShown = true;
                    adapter.setNewData(null);
                    onDataEmpty();
                    return;
                }
                emptyPage.setVisibility(View.GONE);
                emptyPageShown = false;
                items.clear();
                for (Folder<Media> datum : mediaFolders) {
                    // Each folder becomes one MultipleItem of view type 1, in the loader's order.
                    items.add(new MultipleItem(1, datum));
                }
                hideRefreshing();
                adapter.setNewData(items);
                // Restores the scroll position saved by openFolder; onDestroyView resets it to 0.
                CommonUtil.scrollToPositionSmart(layoutManager, videoRecycler, SPHelper.getInstance().getInt("safe_video_folder_position", 0));

                // Reopen the folder the user picked once the interrupt dialog was confirmed
                if (unlockConfirmed && selectedFolderIndex != -1 && selectedFolderIndex < mediaFolders.size()) {
                    // The field is reset to -1 before opening, so a later load does not open the
                    // same folder again.
                    int index = selectedFolderIndex;
                    selectedFolderIndex = -1;
                    openFolder(mediaFolders.get(index), index);
                }

            }
        });
    }

    private void onUpdateSafeEdit(UpdateSafeEditCommand command) throws Exception {
        if (adapter == null) {
            return;
        }
        // The media service is stopped before the reload.
        getActivity().stopService(new Intent(getContext(), HSafeMediaService.class));
        loadVideos();

        // An edit command arriving while the dialog is pending closes the dialog.
        if (waitingForUnlock) {
            hideInterruptDialog();
            waitingForUnlock = false;
        }
    }

    @Override
    public void onRefresh() {
        pendingRefresh = true;
        // With no folders loaded, the spinner shown by the swipe is hidden again.
        if (mediaFolders == null || mediaFolders.size() <= 0) {
            hideRefreshing();
            return;
        }
        // With folders present, the spinner stays on until refreshData or its timer hands the
        // cached items back.
        showRefreshing();
        refreshData();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_save_video;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in initView.
        outState.putString("capture_directory", captureDir);
        outState.putString("capture_file_name", captureFileName);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captureDir = savedInstanceState.getString("capture_directory");
            captureFileName = savedInstanceState.getString("capture_file_name");
        }
        // No folder selection is pending at start.
        selectedFolderIndex = -1;
        // The empty page shows until the first load proves there are folders.
        emptyPage.setVisibility(View.VISIBLE);
        mediaLoader = new MediaLoader();

        interruptDialog = new InterruptSafeFolderDialog();

        layoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        videoRecycler.setLayoutManager(layoutManager);
        adapter = new SafeImgMultiAdapter(null);
        videoRecycler.setAdapter(adapter);
        mCameraBtn.setImageBitmap(BitmapUtil.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.floating_camera)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up folders changed while another screen was open.
        loadVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this on pause means a dialog confirmation only reopens a folder from a load
        // that finishes before the fragment pauses.
        unlockConfirmed = false;
    }




    @Override
    public void initListener() {
        // bindToLifecycle ends the subscription with the fragment's lifecycle; exceptions from
        // onUpdateSafeEdit are caught so they never reach the subscriber's error path and end the
        // subscription.
        RxBus.getInstance().toObservable(UpdateSafeEditCommand.class).compose(bindToLifecycle()).subscribe(
                t -> {
                    try {
                        onUpdateSafeEdit(t);
                    } catch (Exception ex) {
                        L.log("onUpdateSafeEdit error " + ex.toString());
                    }
                },
                e -> ignoreError(e));
        // initListeners uses adapter, so initView must already have created it.
        initListeners();

        interruptDialog.setBtnClickListener(new InterruptSafeFolderDialog.BtnClickListener() {
            @Override
            public void onDismiss() {
                waitingForUnlock = false;
                unlockConfirmed = true;
            }

            // Cancel only clears the pending flag; selectedFolderIndex keeps its value but is used
            // only once unlockConfirmed is set.
            @Override
            public void onCancel() {
                waitingForUnlock = false;
            }
        });
    }

    /**
     * Bus errors are dropped.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }

    public void fetchData() {
        loadVideos();
    }

    public void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A position with no item is ignored.
                MultipleItem item = (MultipleItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }

                Folder<Media> folder = item.getFolder();
                // With the service alive, a folder opens directly only if the unlock type
                // preference is false and the unlock album name equals the folder name. For
                // example, with type false and album "Camera", tapping "Camera" opens it, while
                // tapping "Movies" shows the dialog and stores its position.
                if (SPHelper.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
                    if (!SPHelper.getInstance().getBoolean("sp_unlock_album_type", true)
                            && SPHelper.getInstance().getString("sp_unlock_album", "").equals(folder.getName())) {
                        openFolder(folder, position);
                    } else {
                        showInterruptDialog();
                        waitingForUnlock = true;
                        selectedFolderIndex = position;
                    }
                }
                else {
                    // Only this path checks that the folder is not empty before opening it.
                    if (ObjectUtils.isNotEmpty(folder)) {
                        openFolder(folder, position);
                    }
                }

            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void openFolder(Folder<Media> folder, int position) {
        Intent intent = new Intent(getContext(), SaveMediaSelectorActivity.class);
        // Passes the folder's media list and name, then stores the position so loadVideos can
        // scroll back to it.
        intent.putExtra("intent_picture_selector", folder.getDatas());
        intent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(intent);
        SPHelper.getInstance().putInt("safe_video_folder_position", position);
    }

    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptSafeFolderDialog();
        }
        Bundle data = new Bundle();
        // Fixed flag passed to the dialog through its arguments.
        data.putString("dialog_interrupt_flag", "dialog_interrupt_safe");
        interruptDialog.setArguments(data);
        interruptDialog.show(getActivity().getSupportFragmentManager(), InterruptSafeFolderDialog.class.getName());
    }

    private void hideInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
    }




    @Override
    public void onDestroyView() {
        // Nulling adapter is the signal that the loader callback, onUpdateSafeEdit, refreshData
        // and applyCachedData check before touching the view.
        adapter = null;
        if (interruptDialog != null) {
            // dismissAllowingStateLoss avoids the IllegalStateException a normal dismiss throws
            // after the state is saved; it runs only when the dialog is attached.
            if (interruptDialog.isAdded()) {
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        super.onDestroyView();

        // Resets the saved scroll position, so a new view starts at the top.
        SPHelper.getInstance().putInt("safe_video_folder_position", 0);
        onDataEmpty();
        // Cancels a pending timer so it cannot tick after the view is destroyed.
        cancelLoadTimer();
    }

    @Override
    public void hideLoading() {
        hideRefreshing();
    }

    private void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refreshData() {
        // Online, the cached items return after the timer delay; offline, they are reapplied at
        // once.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            startLoadTimer();
        } else {
            if (adapter != null) {
                adapter.setNewData(items);
            }
            hideRefreshing();
        }
    }

    private void startLoadTimer() {
        // interval emits 0, 1, 2, … one second apart; tick 0 comes at 1 s and is ignored, and tick
        // 1 at 2 s applies the items, so the spinner shows for about two seconds.
        loadTimerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribe(
                        time -> onLoadTimerTick(time),
                        error -> logLoadError(error));
    }

    private void onLoadTimerTick(Long time) throws Exception {
        L.log("loadAdtimeUp img time >>> " + time);
        // interval ticks arrive on RxJava's computation scheduler by default, so the adapter
        // update is posted to the UI thread.
        if (time == 1L) {
            BaseApp.runOnUiThread(() -> applyCachedData());
            cancelLoadTimer();
        }
    }

    private void applyCachedData() {
        // Skipped once the view is destroyed and adapter is null.
        if (adapter != null) {
            adapter.setNewData(items);
            hideRefreshing();
        }
    }

    private static void logLoadError(Throwable e) throws Exception {
        L.log("loadAdtimeUp img error " + e.toString());
    }

    /**
     * Safe to call repeatedly: the field is nulled after disposal, and a null field is skipped.
     */
    private void cancelLoadTimer() {
        if (loadTimerDisposable != null) {
            if (!loadTimerDisposable.isDisposed()) {
                loadTimerDisposable.dispose();
            }
            loadTimerDisposable = null;
        }
    }



    private void onDataEmpty() {
    }

}
