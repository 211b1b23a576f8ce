/*
 * Shows the user's media folders in a swipe-to-refresh list and opens a tapped folder in
 * SaveMediaSelectorActivity. When the "sp_safe_media_service_alive" preference is true, a tap on
 * any folder other than the one named under "sp_unlock_album" is held back: an unlock dialog is
 * shown and the tap's index and name are stored. Confirming the dialog sets unlockConfirmed, so
 * the next load reopens that folder, and onPause clears the flag. A floating camera button checks
 * the CAMERA permission and starts the system camera writing to a timestamped file, which is
 * deleted if the capture does not return OK. Folders reload on resume, on swipe refresh, from
 * fetchData, and when an UpdateSafeEditCommand arrives on RxBus; that event also stops
 * HSafeMediaService.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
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
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PathUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SavePicFragment extends BaseMainFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.save_pic_recycler)
    RecyclerView picRecycler;
    @BindView(R.id.layout_pic_empty)
    RelativeLayout emptyPage;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.floating_camera)
    ImageView mCameraBtn;
    @BindView(R.id.guide_view)
    ViewStub mViewStub;
    View guideView;

    private ArrayList<Folder<Media>> folders;
    /**
     * Reused across loads: each non-empty load clears it and refills it, then hands the same
     * instance to the adapter.
     */
    private List<MultipleItem> items = new LinkedList<MultipleItem>();
    private SafeImgMultiAdapter adapter;
    LinearLayoutManager layoutManager;
    private String photoDirectory;
    private String photoFileName;
    InterruptSafeFolderDialog unlockDialog;
    /**
     * Set by the last load; it is read only to log an extra camera event when the list is empty.
     */
    private boolean isEmptyState;
    /**
     * True while the unlock dialog is open for a held-back tap, so an edit update knows it has a
     * dialog to dismiss.
     */
    private boolean pendingUnlock = false;
    private boolean unlockConfirmed = false;//确认后，重新加载时进入被拦截的文件夹
    /**
     * -1 means there is no held-back tap; initView sets it to -1 because the field's default of 0
     * would name the first folder.
     */
    private int pendingFolderIndex;
    private String pendingFolderName;
    private Disposable loadDisposable;
    private MediaLoader mediaLoader;

    /**
     * The binding class wires the floating_picture button to this method; it opens the picker with
     * an extra that marks the save-picture screen as the source.
     */
    @OnClick
    public void clickView(View view) {
        logEvent("SafeAddClick");
        Intent intent = new Intent(getContext(), PictureAndVideoActivity.class);
        intent.putExtra("intent_from_save_box", "intent_from_save_picture");
        startActivity(intent);
    }

    /**
     * The directory and file name are kept in fields so onActivityResult can delete the file when
     * the capture fails; any exception is printed and swallowed, and then no camera opens.
     */
    public void prepareCameraCapture()  {
        try {
            photoDirectory = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de/KeepSecurityGallery/";
            photoFileName = System.currentTimeMillis() + ".jpg";
            launchCamera(photoDirectory, photoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is created before launch and passed to the camera as a content URI. The result uses
     * request code 100, although onActivityResult handles every code the same way.
     */
    public void launchCamera(String filePath, String fileName) {
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = DeviceUtils.createFile(filePath, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(getContext(), file));
        startActivityForResult(intent, 100);
    }

    /**
     * If the permission is missing, it is requested with code 10001, and onPermissionsGranted
     * continues the capture after the user allows it.
     */
    @OnClick
    public void onClickCamera(View view) {
        logEvent("SafeCamera");
        if (isEmptyState) {
            logEvent("SafeCameraNone");
        }
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), new String[]{Manifest.permission.CAMERA})) {
            prepareCameraCapture();
        } else {
            PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), this, 10001, getRationaleListener(),
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantPermissions) {
        prepareCameraCapture();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.log("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);

        if (resultCode == Activity.RESULT_OK) {
            L.log("startCamera success");
            ToastUtils.showShort(R.string.toast_camera_photo_lock);
        } else {
            MediaLoader.deleteMediaFile(photoDirectory + photoFileName, getContext());
            L.log("startCamera fail");
        }
    }


    /**
     * The callback returns early once onDestroy has cleared the adapter or unbinding has cleared
     * the views. An empty or null result clears the list and shows the empty page. Otherwise each
     * folder is wrapped as an item of type 1, so list positions match indices in folders.
     */
    private void loadFolders() {
        mediaLoader.loadUnlockedImages(new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder<Media>> folders) {
                if (adapter == null || emptyPage == null || picRecycler == null) {
                    return;
                }
                SavePicFragment.this.folders = folders;
                if (SavePicFragment.this.folders == null || SavePicFragment.this.folders.isEmpty()) {
                    hideRefreshing();
                    adapter.setNewData(null);
                    emptyPage.setVisibility(View.VISIBLE);
                    isEmptyState = true;
                } else {
                    emptyPage.setVisibility(View.GONE);
                    isEmptyState = false;
                    items.clear();

                    for (Folder folder : folders) {
                        items.add(new MultipleItem(1, folder));
                    }

                    hideRefreshing();
                    adapter.setNewData(items);
                    // Scrolls back to the position stored by the last openFolder call; onDestroy
                    // resets that position to 0.
                    CommonUtil.scrollToPositionSmart(layoutManager, picRecycler, SPHelper.getInstance().getInt("safe_pic_folder_position", 0));

                    // Reopens the held-back folder only after confirmation. The index from the
                    // earlier tap is used only if it still names the same folder in the new list.
                    if (unlockConfirmed && pendingFolderIndex != -1 && pendingFolderIndex < folders.size()
                            && TextUtils.equals(folders.get(pendingFolderIndex).getName(), pendingFolderName)) {
                        openFolder(folders.get(pendingFolderIndex), pendingFolderIndex);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        showRefreshing();
        loadFolders();
    }

    @Override
    public void showLoading() {
        showRefreshing();
    }
    private void showRefreshing() {
        // The null check covers calls made after the views have been unbound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_save_picture;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_directory", photoDirectory);
        outState.putString("capture_file_name", photoFileName);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoDirectory = savedInstanceState.getString("capture_directory");
            photoFileName = savedInstanceState.getString("capture_file_name");
        }
        pendingFolderIndex = -1;
        mediaLoader = new MediaLoader();
        unlockDialog = new InterruptSafeFolderDialog();
        emptyPage.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getContext());
        picRecycler.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new SafeImgMultiAdapter(null);
        picRecycler.setAdapter(adapter);

        mCameraBtn.setImageBitmap(BitmapUtil.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.floating_camera)));

        if (!SPHelper.getInstance().getBoolean("showed_save_box_camera_guide", false)) {
            guideView = mViewStub.inflate();
            ((ImageView)guideView.findViewById(R.id.guide_camera_btn)).setImageBitmap(BitmapUtil.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.floating_camera)));
            // Tapping the overlay stores the flag, so later initView calls skip inflating it.
            guideView.setOnClickListener(view1 -> onGuideClick(view1));
        }
    }

    private void onGuideClick(View view) {
        SPHelper.getInstance().putBoolean("showed_save_box_camera_guide", true);
        guideView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, for example after SaveMediaSelectorActivity or
        // the camera returns.
        super.onResume();
        loadFolders();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Opening a folder starts an activity and pauses this fragment, so clearing the flag here
        // stops the held-back folder from reopening on every return.
        unlockConfirmed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposeLoadSubscription();
    }

    /**
     * Disposes the subscription only if it is still live, then drops it, so repeated calls do
     * nothing.
     */
    private void disposeLoadSubscription() {
        if (loadDisposable != null) {
            if (!loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
            loadDisposable = null;
        }
    }

    @Override
    public void initListener() {
        // bindToLifecycle ends the subscription with the fragment's lifecycle. Errors go to an
        // empty handler, so a failure is ignored without a crash.
        RxBus.getInstance().toObservable(UpdateSafeEditCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onSafeEditUpdated, SavePicFragment::onError);
        setItemClickListeners();
        unlockDialog.setBtnClickListener(new InterruptSafeFolderDialog.BtnClickListener() {
            @Override
            public void onDismiss() {
                pendingUnlock = false;
                unlockConfirmed = true;
            }

            @Override
            public void onCancel() {
                pendingUnlock = false;
            }
        });
    }

    private static void onError(Throwable throwable) throws Exception {
    }

    /**
     * Returns once onDestroy has cleared the adapter. Otherwise it stops HSafeMediaService,
     * reloads the list, and closes an unlock dialog that is still open.
     */
    private void onSafeEditUpdated(UpdateSafeEditCommand cmd) throws Exception {

        if (adapter == null) {
            return;
        }

        Intent service = new Intent(getContext(), HSafeMediaService.class);
        getActivity().stopService(service);
        loadFolders();

        if (pendingUnlock) {
            dismissUnlockDialog();
            pendingUnlock = false;
        }
    }

    public void fetchData() {
        loadFolders();
    }

    public void setItemClickListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example: the service flag is true, "sp_unlock_album_type" is true and
                // "sp_unlock_album" is "Camera". Tapping "Camera" opens it at once. Tapping
                // "Screenshots" shows the dialog and stores its position and name. If the service
                // flag is false, every folder opens directly.
                MultipleItem multipleItem = (MultipleItem) adapter.getItem(position);
                if (multipleItem == null) {
                    return;
                }
                if (multipleItem.getItemType() == 1) {
                    Folder<Media> folder = multipleItem.getFolder();
                    if (SPHelper.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
                        if (SPHelper.getInstance().getBoolean("sp_unlock_album_type", false) &&
                                SPHelper.getInstance().getString("sp_unlock_album", "").equals(folder.getName())) {
                            openFolder(folder, position);
                        } else {
                            showUnlockDialog();
                            pendingUnlock = true;
                            pendingFolderIndex = position;
                            pendingFolderName = folder.getName();
                        }
                    } else {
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

    /**
     * Passes the folder's media and name to the selector, then stores the position for scroll
     * restoration on the next load.
     */
    private void openFolder(Folder<Media> folder, int position) {
        Intent galleryIntent = new Intent(getContext(), SaveMediaSelectorActivity.class);
        galleryIntent.putExtra("intent_picture_selector", folder.getDatas());
        galleryIntent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(galleryIntent);
        SPHelper.getInstance().putInt("safe_pic_folder_position", position);
    }

    private void showUnlockDialog() {
        // The dialog is rebuilt here if onDestroy has cleared it. Arguments are set again on each
        // show.
        if (unlockDialog == null) {
            unlockDialog = new InterruptSafeFolderDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_interrupt_flag", "dialog_interrupt_safe");
        unlockDialog.setArguments(bundle);
        unlockDialog.show(getActivity().getSupportFragmentManager(), InterruptSafeFolderDialog.class.getName());
    }

    private void dismissUnlockDialog() {
        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dropped before super.onDestroy(). showUnlockDialog creates a new one if needed.
        if (unlockDialog != null) {
            if (unlockDialog.isAdded()) {
                unlockDialog.dismissAllowingStateLoss();
            }
            unlockDialog = null;
        }
        super.onDestroy();
        releaseResources();
        // Resets the stored scroll position, so a new instance of this fragment starts at the top;
        // clearing the adapter makes late load callbacks and bus events return early.
        SPHelper.getInstance().putInt("safe_pic_folder_position", 0);
        adapter = null;
    }

    private void releaseResources() {

    }

    @Override
    public RationaleListener getRationaleListener() {
        // The fragment serves as its own rationale listener for the camera permission request.
        return this;
    }

    
    /**
     * Stops the swipe spinner when called from outside.
     */
    public void onLoadComplete() {
        hideRefreshing();
    }
}
