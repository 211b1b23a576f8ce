/*
 * Shows a grid of the media passed in the intent, lets the user toggle items into a
 * MediaSelectCollection, and starts a lock job when the confirm dialog is accepted. On confirm it
 * shows the progress panel and stores the total count, album name and album type in shared
 * preferences, so a screen built while the media service flag is set can show the stored total at
 * once. Progress arrives over RxBus: UpdateCountCommand rewrites the completed count, and
 * UpdateMediaCommand removes locked items from the grid, clears the selection, stops HMediaService
 * and offers to open SafeBoxActivity. The selection and the scroll position survive recreation
 * through the saved instance state. initListener needs the lockDialog that initView creates, and
 * loadData needs the adapter that initView creates.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.MediaSelectorAdapter;
import com.cylerix.android.safebox.collection.MediaSelectCollection;
import com.cylerix.android.safebox.command.UpdateCountCommand;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.ui.dialog.InterruptGalleryDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.ui.dialog.TurnToSafeDialog;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.safebox.widget.IGridLayoutManager;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 图普释展示页面，照片选中页
 */
public class MediaSelectorActivity extends BaseActivity {

    @BindView(R.id.media_selector_recycler)
    RecyclerView mediaRecycler;
    @BindView(R.id.loading_view)
    RelativeLayout loadingView;
    @BindView(R.id.progress_view)
    RelativeLayout progressView;
    @BindView(R.id.total_count)
    TextView totalCount;
    @BindView(R.id.complete_num)
    TextView addNum;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.btn_select_media_lock)
    Button lock;

    ArrayList<Media> mediaList;
    MediaSelectorAdapter adapter;
    IGridLayoutManager layoutManager;

    LockConfirmDialog lockDialog;

    private int spanCount = 3;
    private String albumName;
    private int selectedCount = 0;
    MediaSelectCollection selectCollection = new MediaSelectCollection(BaseApp.getInstance().getContext());
    private int albumType = 1;
    InterruptGalleryDialog interruptDialog;
    TurnToSafeDialog turnToSafeDialog;

    /**
     * Handles both bound buttons. The lock button ignores taps that CommonUtil.isFastClick reports
     * as too quick, then either shows a toast for an empty selection or opens the confirm dialog.
     * The stop button opens the interrupt dialog.
     */
    @OnClick({R.id.btn_select_media_lock, R.id.btn_progress_stop})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btn_select_media_lock: {
                if (CommonUtil.isFastClick()) {
                    return;
                }

                logEvent("AddLockClick");

                // The result is cast because putParcelableArrayList accepts only an ArrayList; any
                // other List type would throw ClassCastException here.
                ArrayList<Media> mediaList = (ArrayList<Media>) selectCollection.getSelectedItems();
                if (ObjectUtils.isEmpty(mediaList)) {
                    ToastUtils.showShort(R.string.toast_select_empty);
                } else {
                    // initView already creates the dialog, so this branch only rebuilds it after
                    // it has been set to null.
                    if (lockDialog == null) {
                        lockDialog = new LockConfirmDialog();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("select_lock_media", mediaList);
                    // The arguments are replaced on every show, so the dialog always gets the
                    // current selection rather than an earlier one.
                    lockDialog.setArguments(bundle);
                    lockDialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
                }
            }

            break;
            case R.id.btn_progress_stop: {
                showInterruptDialog();
            }
            break;
            default:
                break;

        }

    }

    /**
     * Stores the selection plus the first visible position and that row's top pixel, so initView
     * can restore the exact scroll. For example, if item 6 is first visible with its top at -40
     * px, the screen reopens at position 6 with offset -40.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        selectCollection.saveState(bundle);
        int leavePosition = layoutManager.findFirstVisibleItemPosition();
        bundle.putInt("leavePosition", leavePosition);
        // findViewByPosition gives null when no view is laid out for that position, such as an
        // empty grid, so the offset falls back to 0.
        View topView = layoutManager.findViewByPosition(leavePosition);
        bundle.putInt("offset", topView != null ? topView.getTop() : 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_selector;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();

        Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(mTypeFace);
        totalCount.setTypeface(mTypeFace);

        // Created here, before initListener attaches the confirm listener to this instance.
        lockDialog = new LockConfirmDialog();
        titleBar.setMediaSelectChanged();
        layoutManager = new IGridLayoutManager(this, spanCount);
        // A fresh start takes its selection from the intent's "extra_default_bundle". A recreated
        // screen takes it from the saved state and also restores the scroll saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            selectCollection.restoreState(getIntent().getBundleExtra("extra_default_bundle"));
        } else {
            selectCollection.restoreState(savedInstanceState);
            int leavePosition = savedInstanceState.getInt("leavePosition");
            int offset = savedInstanceState.getInt("offset");
            layoutManager.scrollToPositionWithOffset(leavePosition, offset);
        }
        adapter = new MediaSelectorAdapter();
        adapter.setSelectMode(true);
        layoutManager.setAdapter(adapter);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setAdapter(adapter);

        // This flag is written by PictureAndVideoActivity.loadData. When it is set, the progress
        // panel appears immediately, with the total read back from "sp_lock_media_count" as stored
        // by the confirm handler.
        if (SPHelper.getInstance().getBoolean("sp_media_service_alive", false)) {
            L.debug("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            totalCount.setText(String.format(getString(R.string.lock_total_count),
                    String.valueOf(SPHelper.getInstance().getInt("sp_lock_media_count", 0))));
        } else {
            L.debug("media service （ dead ）selector activity");
        }

    }

    @Override
    protected void initListener() {
        // Both subscriptions are bound to the activity lifecycle. Because an error handler is
        // given, an error is only logged, but it also ends that stream, and no later commands of
        // that type arrive.
        RxBus.getInstance().toObservable(UpdateMediaCommand.class)
                .compose(bindToLifecycle())
                .subscribe(command -> handleMediaUpdate(command),
                        MediaSelectorActivity::logError);

        RxBus.getInstance().toObservable(UpdateCountCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> handleCountUpdate(command),
                        MediaSelectorActivity::logCountError);

        // On confirm, the progress panel is shown and the title-bar select control is disabled
        // until handleMediaUpdate enables it again. The count, album name and album type are
        // stored in shared preferences for the service-alive path in initView.
        lockDialog.setLockCheckListener(new LockConfirmDialog.OnLockCheckListener() {
            @Override
            public void onConfirm() {
                progressView.setVisibility(View.VISIBLE);
                SPHelper.getInstance().putInt("sp_lock_media_count", selectCollection.getCount());
                totalCount.setText(String.format(getString(R.string.lock_total_count),
                        String.valueOf(selectCollection.getCount())));
                titleBar.setSelectClickable(false);
                SPHelper.getInstance().putString("sp_lock_album", albumName);
                SPHelper.getInstance().putInt("sp_lock_album_type", albumType);

                updateProgressText();
            }

            @Override
            public void onDelete() {

            }
        });
    }

    /**
     * Runs when an UpdateMediaCommand arrives and returns at once if onDestroy has already set the
     * adapter to null. It then hides progress and removes the locked items from both the adapter
     * and mediaList.
     */
    private void handleMediaUpdate(UpdateMediaCommand command) throws Exception {
        if (adapter == null) {
            return;
        }

        progressView.setVisibility(View.GONE);
        titleBar.setSelectClickable(true);
        L.debug("media service command : " + selectCollection.getCount());

        // If the selection still holds items, those exact items are removed from the grid and from
        // the backing list.
        if (selectCollection.getCount() != 0) {
            L.debug("media service command inside");
            adapter.removeAll(selectCollection.getSelectedItems());
            adapter.notifyDataSetChanged();
            mediaList.removeAll(selectCollection.getSelectedItems());
        } else {
            // With an empty selection, the locked items are taken from the list stored under
            // "sp_lock_medias" and subtracted from mediaList. For example, 10 shown items minus 3
            // stored ones leaves 7, and the adapter is cleared and refilled with those 7.
            ArrayList<Media> saveList = SpUtil.getInstance().getMediaList("sp_lock_medias");
            L.debug("media service command outside saveList " + saveList.size());

            // Matching relies on Media's equals and hashCode. Rebuilding the list from a HashSet
            // does not keep the original grid order.
            Set<Media> set = new HashSet(mediaList);
            L.debug("media service command outside mediaList " + mediaList.size());

            for (Media media : saveList) {
                if (set.contains(media)) {
                    set.remove(media);
                    L.debug("media service command remove");
                }
            }
            mediaList = new ArrayList(set);
            L.debug("media service command outside mItems " + set.size());
            L.debug("media service command outside mediaList2 " + mediaList.size());
            adapter.clear();
            adapter.addAll(mediaList);
        }

        // After either branch, the selection is emptied and the button label is reset before the
        // service is stopped and the next-step dialog is shown.
        selectCollection.clear();
        updateLockButton();

        stopService(new Intent(getApplicationContext(), HMediaService.class));
        showTurnToSafeDialog();
    }

    private static void logError(Throwable error) throws Exception {
        L.debug(error.toString());
    }

    /**
     * Writes the count carried by the command as plain text. The subscription switches to the main
     * thread before this runs.
     */
    private void handleCountUpdate(UpdateCountCommand command) throws Exception {
        addNum.setText(command.count + "");
    }

    private static void logCountError(Throwable error) throws Exception {
        L.debug("update count error: " + error.getMessage());
    }

    /**
     * Called from loadData and from the confirm handler, and it sets the picture text in both
     * cases.
     */
    private void updateProgressText() {
        progressText.setText(R.string.progress_text_pic);
    }

    /**
     * The dialog and its listener are built once and reused. Confirming closes this screen and
     * opens SafeBoxActivity, while cancel leaves the screen open.
     */
    private void showTurnToSafeDialog() {
        if (turnToSafeDialog == null) {
            turnToSafeDialog = new TurnToSafeDialog();
            turnToSafeDialog.setBtnClickListener(new TurnToSafeDialog.BtnClickListener() {
                @Override
                public void onConfirm() {
                    finish();

                    Intent intent = new Intent(MediaSelectorActivity.this, SafeBoxActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        turnToSafeDialog.show(getSupportFragmentManager(), TurnToSafeDialog.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A WaitCommand with waiting set to false is posted only while the media service flag is
        // set.
        if (SPHelper.getInstance().getBoolean("sp_media_service_alive", false)) {
            WaitCommand waitCommand = new WaitCommand();
            waitCommand.waiting = false;
            RxBus.getInstance().post(waitCommand);
        }
    }

    @Override
    protected void initPresenter() {
    }

    /**
     * Reads the media list and album name from the intent. The album type comes from the first
     * item's path through MediaLoader.getFileTypeCode and keeps its default of 1 when the list is
     * null or empty.
     */
    @Override
    protected void loadData() {
        updateProgressText();
        mediaList = getIntent().getParcelableArrayListExtra("intent_picture_selector");
        albumName = getIntent().getStringExtra("intent_media_selector_name");
        if (mediaList != null && mediaList.size() > 0) {
            albumType = MediaLoader.getFileTypeCode(mediaList.get(0).getPath());
        }
        titleBar.setSubPageTitle(albumName);
        updateLockButton();

        adapter.addAll(mediaList);
        adapter.setOnItemClickListener((view, item, position) -> onMediaItemClick(view, (Media) item, position));

    }

    /**
     * Toggles the item in the collection and keeps item.selected in step with it. Only the clicked
     * row is redrawn, and then the lock label is refreshed.
     */
    private void onMediaItemClick(View view, Media item, int position) {
        if (selectCollection.isSelected(item)) {
            selectCollection.removeSelection(item);
            item.selected = false;
        } else {
            selectCollection.addSelection(item);
            item.selected = true;
        }
        adapter.notifyItemChanged(position);

        updateLockButton();
    }

    /**
     * Sets or clears the flag on every shown item, adds or removes the whole list from the
     * collection, and then redraws the full grid.
     */
    @Override
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (Media item : mediaList) {
                item.selected = true;
            }
            selectCollection.addMedia(mediaList);
            logEvent("AddSelectAll");
        } else {
            for (Media item : mediaList) {
                item.selected = false;
            }
            selectCollection.removeMedia(mediaList);
            logEvent("AddSelectAll");
        }
        adapter.notifyDataSetChanged();
        updateLockButton();
    }

    /**
     * With no selection, the label is the plain lock text; with 3 selected, it becomes that text
     * followed by "(3)".
     */
    private void updateLockButton() {
        selectedCount = selectCollection.getCount();
        if (selectedCount == 0) {
            lock.setText(getResources().getString(R.string.btn_local_media_lock));
        } else {
            lock.setText(getResources().getString(R.string.btn_local_media_lock) + "(" + selectedCount + ")");
        }
    }

    @Override
    public void onClickBack() {
        finish();
    }

    /**
     * The dialog is built once, but it gets the current album type in fresh arguments on each
     * show. Confirm finishes the activity, and cancel only dismisses the dialog.
     */
    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptGalleryDialog();
            interruptDialog.setListener(new InterruptGalleryDialog.BtnClickListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    dismissInterruptDialog();
                }
            });
        }

        Bundle bundle = new Bundle();
        bundle.putInt("dialog_interrupt_media_type", albumType);
        interruptDialog.setArguments(bundle);
        interruptDialog.show(getSupportFragmentManager(), InterruptGalleryDialog.class.getName());
    }

    private void dismissInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
    }

    /**
     * Empties and drops the lists, adapter and views; with the adapter gone, a late
     * UpdateMediaCommand makes handleMediaUpdate return early. Dialogs that are still attached are
     * dismissed with dismissAllowingStateLoss, because the state may already have been saved by
     * then.
     */
    @Override
    public void onDestroy() {
        if (mediaList != null) {
            mediaList.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        mediaList = null;
        adapter = null;
        layoutManager = null;
        mediaRecycler = null;
        albumName = null;
        selectCollection = null;

        if (lockDialog != null) {
            if (lockDialog.isAdded()) {
                lockDialog.dismissAllowingStateLoss();
            }
            lockDialog = null;
        }

        if (interruptDialog != null) {
            if (interruptDialog.isAdded()) {
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }

        if (turnToSafeDialog != null) {
            if (turnToSafeDialog.isAdded()) {
                turnToSafeDialog.dismissAllowingStateLoss();
            }
            turnToSafeDialog = null;
        }

        super.onDestroy();
    }
}
