/*
 * Lists the device's image folders in a RecyclerView, opens a tapped folder in
 * MediaSelectorActivity, and shows an empty view with a camera shortcut when there are no images.
 * Folders are loaded through MediaLoader.loadImages on every resume, and again 500 ms after an
 * UpdateMediaCommand arrives on RxBus, which also stops HMediaService. While the preference
 * "sp_media_service_alive" is true, tapping a folder that is not the stored lock album of type 1
 * shows InterruptFolderDialog. Confirming that dialog sets entryWanted, so the next load opens the
 * remembered position. The camera path keeps the capture directory and file name across state
 * saves, so that a capture that does not finish can have its file deleted in onActivityResult.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.skyunion.baseui.BaseFragment;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.LocalImageFolderAdapter;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.ui.dialog.InterruptFolderDialog;
import com.cylerix.android.safebox.ui.dialog.TipDialog;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends BaseFragment {
    @BindView(R.id.pic_recycler)
    RecyclerView picRecycler;
    @BindView(R.id.empty_picture_view)
    ViewStub viewStub;

    LinearLayoutManager layoutManager;
    View emptyView;

    private LocalImageFolderAdapter adapter;
    /**
     * Target of the pending camera capture. It is saved in onSaveInstanceState because the
     * fragment can be recreated while the camera app is in front, and onActivityResult needs both
     * parts to delete the file.
     */
    private String captureDirectory;
    private String captureFileName;
    InterruptFolderDialog interruptDialog;

    /**
     * True from the moment the interrupt dialog is shown until one of its buttons is pressed or an
     * update closes it.
     */
    private boolean dialogPending = false;
    /**
     * Position of the folder tapped while the interrupt dialog was shown; -1 means no folder, and
     * loadMedia checks for that before opening anything.
     */
    private int entryPosition;
    /**
     * Set by confirming the dialog and cleared in onPause, so a folder is only opened
     * automatically by a load that runs before the fragment is paused.
     */
    private boolean entryWanted = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones initView reads back.
        outState.putString("capture_directory", captureDirectory);
        outState.putString("capture_file_name", captureFileName);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Restores the capture target after recreation, so a camera result that arrives later
        // still names the right file.
        if (savedInstanceState != null) {
            captureDirectory = savedInstanceState.getString("capture_directory");
            captureFileName = savedInstanceState.getString("capture_file_name");
        }
        entryPosition = -1;
        // initListener attaches the button listener to this instance, so it must exist before
        // initListener runs.
        interruptDialog = new InterruptFolderDialog();
        layoutManager = new LinearLayoutManager(getContext());
        picRecycler.setLayoutManager(layoutManager);
        adapter = new LocalImageFolderAdapter();
        picRecycler.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        entryWanted = false;
    }

    @Override
    public void initListener() {
        // bindToLifecycle ends the subscription with the fragment, and errors are only logged.
        RxBus.getInstance().toObservable(UpdateMediaCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onUpdateMedia, PictureFragment::logError);

        adapter.setOnItemClickListener((view, folder, position) -> {
            onFolderClicked(view, (Folder) folder, position);
        });

        // Confirming only marks the entry as wanted; the folder is actually opened by the next
        // loadMedia, once an update has arrived.
        interruptDialog.setBtnClickListener(new InterruptFolderDialog.BtnClickListener() {
            @Override
            public void onConfirm() {
                L.debug("entry dialog click pic");
                entryWanted = true;
                dialogPending = false;
            }

            @Override
            public void onCancel() {
                dialogPending = false;
            }
        });
    }

    /**
     * Returns early once onDestroy has set adapter to null, so an event arriving after destruction
     * does nothing.
     */
    private void onUpdateMedia(UpdateMediaCommand command) throws Exception {
        if (adapter == null) {
            return;
        }
        L.debug("media service pic fragment");
        getActivity().stopService(new Intent(getContext(), HMediaService.class));
        //如果弹框还在，先把弹框关了，再更新数据
        if (dialogPending) {
            dismissInterruptDialog();
            dialogPending = false;
        }
        // Reloads after 500 ms; reloadMedia checks the adapter again because the fragment may be
        // destroyed during the delay.
        BaseApp.postDelayed(this::reloadMedia, 500L);
    }

    private void reloadMedia() {
        if (adapter != null) {
            adapter.clear();
            loadMedia();
        }
    }

    private static void logError(Throwable e) throws Exception {
        L.debug(e.toString());
    }

    private void onFolderClicked(View view, Folder folder, int position) {
        // Example: with the service alive, lock type 1 and stored album "Camera", tapping "Camera"
        // opens it directly, while tapping any other folder shows the dialog. The default type of
        // 4 never equals 1, so without a stored type every folder shows the dialog.
        if (SPHelper.getInstance().getBoolean("sp_media_service_alive", false)) {
            if (1 == SPHelper.getInstance().getInt("sp_lock_album_type", 4)
                    && SPHelper.getInstance().getString("sp_lock_album", "").equals(folder.getName())) {
                openMediaSelector(folder, position);
            } else {
                showInterruptDialog();
                // Remembered here so that onUpdateMedia can close the dialog and loadMedia can
                // reopen this position.
                dialogPending = true;
                entryPosition = position;
            }
        } else {
            openMediaSelector(folder, position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception from this first load is only printed; the adapter is then cleared and the
        // folders are loaded again while the adapter exists.
        try {
            loadMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.clear();
            loadMedia();
        }
    }

    /**
     * The callback either shows the empty view or fills the adapter, restores the saved scroll
     * position and opens a pending folder.
     */
    private void loadMedia() {
        MediaLoader.loadImages(getContext(), new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder<Media>> folders) {
                if ((folders == null || folders.isEmpty())) {
                    // the stub can only be inflated once
                    if (emptyView == null) {
                        // The icon and the camera shortcut are set up only on this first
                        // inflation; later empty results only make the cached view visible.
                        emptyView = viewStub.inflate();
                        ImageView icon = emptyView.findViewById(R.id.icon_empty);
                        icon.setImageResource(R.drawable.chat_add_photo_pictures);
                        TextView emptyDes = emptyView.findViewById(R.id.goto_camera);
                        emptyDes.setOnClickListener(v -> {
                            logEvent("Shoot");
                            //检查权限：
                            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), new String[]{
                                    Manifest.permission.CAMERA})) {
                                showCameraTipDialog();
                            } else {
                                // After the user grants CAMERA, onPermissionsGranted shows the tip
                                // dialog.
                                PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), PictureFragment.this,
                                        Manifest.permission.CAMERA);
                            }
                        });
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (adapter == null) {
                        return;
                    }
                    // Cleared before adding, so repeated loads do not list the same folder twice.
                    adapter.clear();
                    adapter.addAll(folders);
                    // "gallery_pic_position" is written by openMediaSelector and reset to 0 in
                    // onDestroy, so returning from a folder scrolls back to it.
                    CommonUtil.scrollToPositionSmart(layoutManager, picRecycler, SPHelper.getInstance().getInt("gallery_pic_position", 0));
                    if (entryWanted) {
                        L.debug("entry is wanna pic");
                        // Example: if entryPosition is 5 but the reload returns only 3 folders,
                        // nothing is opened.
                        if (entryPosition != -1 && entryPosition < folders.size()) {
                            L.debug("entry position: " + entryPosition);
                            openMediaSelector(folders.get(entryPosition), entryPosition);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // CAMERA is the only permission this fragment requests, so a grant leads straight to the
        // tip dialog.
        showCameraTipDialog();
    }

    public void showCameraTipDialog() {
        TipDialog dialog = new TipDialog();
        dialog.setMessage(getString(R.string.goto_camera_tip));
        dialog.setConfirmListener(v -> {
            onCameraTipClicked(v);
        });
        dialog.show(getChildFragmentManager(),
                "");
    }

    private void onCameraTipClicked(View v) {
        startCamera();
    }

    public void startCamera() {
        try {
            // Captures go into a fixed hidden directory on external storage, and each file is
            // named after the current time in milliseconds, such as 12345.jpg.
            String directory = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de/KeepSecurityGallery/";

            // Stored before the camera starts, so onActivityResult and onSaveInstanceState can see
            // them.
            captureDirectory = directory;
            captureFileName = System.currentTimeMillis() + ".jpg";
            launchCamera(captureDirectory, captureFileName);

        } catch (Exception e) {
            e.printStackTrace();
            L.debug(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    public void launchCamera(String dirPath, String photoName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The empty file is created before launch, and its FileProvider URI lets the camera app
        // write the photo into it.
        File file = DeviceUtils.createFile(dirPath, photoName);
        Uri uri = FileProvider7.getUriForFile(getContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.debug("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        // Any result other than RESULT_OK deletes the file that launchCamera created.
        if (resultCode == Activity.RESULT_OK) {
            L.debug("startCamera success");
            ToastUtils.showShort(R.string.toast_camera_photo_lock);
        } else {
            MediaLoader.deleteMediaFile(captureDirectory + captureFileName, getContext());
            L.debug("startCamera fail");
        }
    }

    private void openMediaSelector(Folder<Media> folder, int position) {
        Intent intent = new Intent(getContext(), MediaSelectorActivity.class);
        // Passes the folder's media list and name to the selector.
        intent.putExtra("intent_picture_selector", folder.getDatas());
        intent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(intent);
        // Saved after starting the selector, so that loadMedia scrolls back to this folder later.
        SPHelper.getInstance().putInt("gallery_pic_position", position);
    }

    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptFolderDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_interrupt_flag", "dialog_interrupt_gallery");
        interruptDialog.setArguments(bundle);
        // Shown on the activity's fragment manager rather than on the child fragment manager,
        // tagged with the class name.
        interruptDialog.show(getActivity().getSupportFragmentManager(),
                InterruptFolderDialog.class.getName());
    }

    private void dismissInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;
        layoutManager = null;
        if (interruptDialog != null) {
            if (interruptDialog.isAdded()) {
                // dismissAllowingStateLoss is used because onDestroy can run after the state has
                // been saved, when a plain dismiss would throw.
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        super.onDestroy();
        // Resets the saved scroll position, so a new instance of this fragment starts at the top.
        SPHelper.getInstance().putInt("gallery_pic_position", 0);
    }
}
