/*
 * Lists the device's video folders in a RecyclerView, opens a tapped folder in
 * MediaSelectorActivity, and shows an empty view with a video-camera shortcut when there are none.
 * Folders come from MediaLoader.loadVideos on every resume, and again 500 ms after an
 * UpdateMediaCommand arrives on RxBus, which also stops HMediaService. While
 * "sp_media_service_alive" is true, tapping a folder that is not the stored lock album of type 2
 * shows InterruptFolderDialog; confirming it sets entryWanted, so the next load opens the
 * remembered position. The capture directory and file name survive state saves, so a recording
 * that does not finish can have its file deleted.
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

public class VideoFragment extends BaseFragment {
    @BindView(R.id.video_recycler)
    RecyclerView videoRecycler;
    @BindView(R.id.empty_picture_view)
    ViewStub viewStub;

    LinearLayoutManager layoutManager;
    View emptyView;

    private LocalImageFolderAdapter adapter;
    /**
     * Target of the pending recording; onActivityResult needs both parts to delete the file, and
     * onSaveInstanceState keeps them if the fragment is recreated.
     */
    private String captureDirectory;
    private String captureFileName;
    /**
     * Holds the latest result from the loader; onDestroy clears it and sets it to null.
     */
    private ArrayList<Folder<Media>> folders;
    InterruptFolderDialog interruptDialog;

    /**
     * True while the interrupt dialog is waiting for a button or for an update to close it.
     */
    private boolean dialogPending = false;
    /**
     * Position tapped while the dialog was shown; -1 means none.
     */
    private int entryPosition;
    /**
     * Set by confirming the dialog and cleared in onPause, so only a load that runs before the
     * fragment is paused opens the folder automatically.
     */
    private boolean entryWanted = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        entryPosition = -1;
        // Restores the recording target after recreation, so a late camera result still names the
        // right file.
        if (savedInstanceState != null) {
            captureDirectory = savedInstanceState.getString("capture_directory");
            captureFileName = savedInstanceState.getString("capture_file_name");
        }
        // initListener attaches the button listener to this instance, so it must exist first.
        interruptDialog = new InterruptFolderDialog();
        layoutManager = new LinearLayoutManager(getContext());
        videoRecycler.setLayoutManager(layoutManager);
        adapter = new LocalImageFolderAdapter();
        videoRecycler.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        entryWanted = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_directory", captureDirectory);
        outState.putString("capture_file_name", captureFileName);
    }

    @Override
    public void initListener() {
        // The subscription ends with the fragment's lifecycle, and errors are only logged.
        RxBus.getInstance().toObservable(UpdateMediaCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onUpdateMedia, VideoFragment::logError);

        // Confirming only marks the entry as wanted; the next loadMedia opens the folder.
        interruptDialog.setBtnClickListener(new InterruptFolderDialog.BtnClickListener() {
            @Override
            public void onConfirm() {
                L.debug("entry dialog click video");
                dialogPending = false;
                entryWanted = true;
            }

            @Override
            public void onCancel() {
                dialogPending = false;
            }
        });
    }

    private void onUpdateMedia(UpdateMediaCommand command) throws Exception {
        // Does nothing once onDestroy has set adapter to null.
        if (adapter == null) {
            return;
        }
        getActivity().stopService(new Intent(getContext(), HMediaService.class));
        //如果弹框还在，先把弹框关了，再更新数据
        if (dialogPending) {
            dismissInterruptDialog();
            dialogPending = false;
        }
        // Waits 500 ms; reloadMedia checks the adapter again because the fragment may be gone by
        // then.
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

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The click listener is set again on every resume, before the adapter is cleared and
            // the folders are reloaded.
            adapter.setOnItemClickListener((view, folder, position) -> {
                onFolderClicked(view, (Folder) folder, position);
            });
            adapter.clear();
            loadMedia();
        }
    }

    private void onFolderClicked(View view, Folder folder, int position) {
        // Example: with the service alive, lock type 2 and stored album "Movies", tapping "Movies"
        // opens it directly, while tapping any other folder shows the dialog. The default type of
        // 4 never equals 2.
        if (SPHelper.getInstance().getBoolean("sp_media_service_alive", false)) {
            if (2 == SPHelper.getInstance().getInt("sp_lock_album_type", 4)
                    && SPHelper.getInstance().getString("sp_lock_album", "").equals(folder.getName())) {
                openMediaSelector(folder, position);
            } else {
                showInterruptDialog();
                // Remembered so that onUpdateMedia can close the dialog and loadMedia can reopen
                // this position.
                dialogPending = true;
                entryPosition = position;
            }
        } else {
            openMediaSelector(folder, position);
        }
    }

    /**
     * The callback either shows the empty view or adds the folders, restores the scroll position
     * and opens a pending folder.
     */
    private void loadMedia() {
        MediaLoader.loadVideos(getContext(), new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder<Media>> f) {
                folders = f;
                // A null or empty result shows the empty view. The stub inflates only once.
                if ((folders == null || folders.isEmpty())) {
                    // the stub can only be inflated once
                    if (emptyView == null) {
                        // The icon, the description and the camera shortcut are set up only on
                        // this first inflation; later empty results only show the cached view.
                        emptyView = viewStub.inflate();
                        ImageView icon = emptyView.findViewById(R.id.icon_empty);
                        icon.setImageResource(R.drawable.chat_add_photo_video);
                        TextView emptyDes = emptyView.findViewById(R.id.goto_camera);
                        TextView des = emptyView.findViewById(R.id.empty_des);
                        des.setText(R.string.goto_camera_video_des);
                        emptyDes.setOnClickListener(v -> {
                            logEvent("Shoot");
                            //检查权限：
                            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), new String[]{Manifest.permission.CAMERA})) {
                                showCameraTipDialog();
                            } else {
                                // After the user grants CAMERA, onPermissionsGranted shows the tip
                                // dialog.
                                PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), VideoFragment.this,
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
                    // Nothing is cleared here; both onResume and reloadMedia clear the adapter
                    // before they call loadMedia.
                    adapter.addAll(folders);
                    // "gallery_video_position" is written by openMediaSelector and reset to 0 in
                    // onDestroy.
                    CommonUtil.scrollToPositionSmart(layoutManager, videoRecycler, SPHelper.getInstance().getInt("gallery_video_position", 0));
                    // Example: if entryPosition is 4 but only 2 folders come back, nothing is
                    // opened.
                    if (entryWanted && entryPosition != -1 && entryPosition < f.size()) {
                        openMediaSelector(f.get(entryPosition), entryPosition);
                    }
                }
            }
        });
    }

    public void showCameraTipDialog() {
        TipDialog dialog = new TipDialog();
        dialog.setMessage(getString(R.string.goto_camera_video_tip));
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
            // Recordings go into a fixed hidden directory on external storage, and each file is
            // named after the current time in milliseconds, such as 12345.mp4.
            String directory = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de/KeepSecurityVideo/";

            // Set before launch, so the result handler and onSaveInstanceState can see them.
            captureDirectory = directory;
            captureFileName = System.currentTimeMillis() + ".mp4";
            launchCamera(captureDirectory, captureFileName);
        } catch (Exception e) {
            // If building the path or creating the file fails, the error is only printed and the
            // camera does not open.
            e.printStackTrace();
        }
    }

    public void launchCamera(String dirPath, String photoName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The empty file is created before launch, and its FileProvider URI lets the camera app
        // record into it.
        File file = DeviceUtils.createFile(dirPath, photoName);
        Uri uri = FileProvider7.getUriForFile(getContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // CAMERA is the only permission this fragment requests, so any grant leads to the tip
        // dialog.
        showCameraTipDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.debug("startVideoCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        // Results for other request codes are ignored; 100 is the code launchCamera uses.
        if (requestCode != 100) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            L.debug("startVideoCamera success");
            ToastUtils.showShort(R.string.toast_camera_video_lock);
        } else {
            // Deletes the file only when both parts of the path are known; without the check,
            // concatenating them could produce a path such as "nullnull".
            if (captureDirectory != null && captureFileName != null) {
                MediaLoader.deleteMediaFile(captureDirectory + captureFileName, getContext());
            }
            L.debug("startVideoCamera fail");
        }
    }

    private void openMediaSelector(Folder<Media> folder, int position) {
        Intent intent = new Intent(getContext(), MediaSelectorActivity.class);
        // Passes the folder's media list and name to the selector.
        intent.putExtra("intent_picture_selector", folder.getDatas());
        intent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(intent);
        // Saved after starting the selector, so that loadMedia scrolls back to this folder later.
        SPHelper.getInstance().putInt("gallery_video_position", position);
    }

    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptFolderDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_interrupt_flag", "dialog_interrupt_gallery");
        interruptDialog.setArguments(bundle);
        // Shown on the activity's fragment manager, tagged with the class name.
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
        if (folders != null) {
            folders.clear();
        }
        adapter = null;
        folders = null;
        if (interruptDialog != null) {
            if (interruptDialog.isAdded()) {
                // dismissAllowingStateLoss is used because onDestroy can run after the state has
                // been saved, when a plain dismiss would throw.
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        layoutManager = null;
        super.onDestroy();
        // Resets the saved scroll position, so a new instance of this fragment starts at the top.
        SPHelper.getInstance().putInt("gallery_video_position", 0);
    }
}
