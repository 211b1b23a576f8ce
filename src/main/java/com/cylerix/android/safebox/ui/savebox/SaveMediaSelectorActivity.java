/*
 * Shows a grid of media items passed in by intent and lets the user select them, then either take
 * them out of the box through a confirm dialog or mark them deleted. Selection lives both in
 * selectCollection and on each Media's selected flag. Edit mode is mirrored into the
 * "flag_safe_edit" preference, which onMediaItemClick reads to choose between toggling selection
 * and opening the preview page. After a remove is confirmed, RxBus count events update the
 * progress counter and an edit event prunes the list and stops the media service. Deleting writes
 * LockFile rows and prunes the list at once; the page finishes whenever the list ends up empty.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.SaveMediaAdapter;
import com.cylerix.android.safebox.collection.MediaSelectCollection;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.safebox.widget.IGridLayoutManager;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Description： 保险箱图片选择列表页面
 */
public class SaveMediaSelectorActivity extends BaseActivity {
    /**
     * Request code that routes the preview page's result into onActivityResult.
     */
    private static final int REQUEST_CODE_PREVIEW = 101;
    @BindView(R.id.save_media_selector_recycler)
    RecyclerView mediaRecycler;
    //选择栏部分
    @BindView(R.id.layout_menu_unclick)
    LinearLayout unclickMenu;
    @BindView(R.id.layout_menu_click)
    LinearLayout clickMenu;
    //进度条部分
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
    @BindView(R.id.menu_checkbox)
    CheckBox selectAll;
    @BindView(R.id.ly_select_all)
    LinearLayout selectLayout;
    /**
     * Number of grid columns passed to the layout manager.
     */
    private int spanCount = 3;
    IGridLayoutManager layoutManager;
    SaveMediaAdapter adapter;
    /**
     * Items on screen; loaded from the intent in loadData, replaced by preview results, and pruned
     * after remove or delete.
     */
    ArrayList<Media> mediaList;
    /**
     * Result list from the preview page; replaced on each preview return.
     */
    ArrayList<Media> previewMedias = new ArrayList<>();
    /**
     * Selection for the current edit session; its state is first restored from the intent bundle
     * in initView.
     */
    MediaSelectCollection selectCollection = new MediaSelectCollection(this);
    LockConfirmDialog lockConfirmDialog;
    InterruptSafeDialog interruptDialog;
    /**
     * Holds the state the next right-button tap switches to, not the current one: true means the
     * next tap enters edit mode.
     */
    private boolean editMode = true;
    String albumName;
    private LockFileDaoHelper lockFileDao;
    /**
     * Type code taken from the first item's path in loadData; stays -1 for an empty list, and
     * deleteSelectedMedia does nothing while it is -1.
     */
    private int mediaType = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_media_selector;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        lockFileDao = new LockFileDaoHelper();
        initTitleBar();
        // Resets the shared edit flag so taps open the preview until the user presses Edit.
        SPHelper.getInstance().putBoolean("flag_safe_edit", false);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(typeface);
        totalCount.setTypeface(typeface);
        titleBar.setPageRightBtn(this, -1, R.string.edit);
        layoutManager = new IGridLayoutManager(this, spanCount);
        adapter = new SaveMediaAdapter();
        layoutManager.setAdapter(adapter);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setAdapter(adapter);
        adapter.setSelectable(true);
        // Restores any selection handed in under "extra_default_bundle".
        selectCollection.restoreState(getIntent().getBundleExtra("extra_default_bundle"));
        interruptDialog = new InterruptSafeDialog();
        // When the media service is still running, the progress bar is shown at once with the
        // total stored when that operation started.
        if (SPHelper.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            L.debug("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            totalCount.setText(String.format(getString(R.string.lock_total_count),
                    String.valueOf(SPHelper.getInstance().getInt("sp_safe_edit_media_count", 0))));
        } else {
            L.debug("media service （ dead ）selector activity");
        }
    }

    @Override
    protected void initListener() {
        // bindToLifecycle ties both subscriptions to the activity's lifecycle, so events stop
        // reaching a destroyed page.
        RxBus.getInstance().toObservable(UpdateSafeEditCommand.class)
                .compose(this.bindToLifecycle()).subscribe(this::onUpdateSafeEdit, SaveMediaSelectorActivity::onUpdateSafeEditError);
        // Count events are observed on the main thread because the handler writes to addNum.
        RxBus.getInstance().toObservable(UpdateSafeCountCommand.class)
                .compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateSafeCount, SaveMediaSelectorActivity::onUpdateSafeCountError);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logEvent("SafeSelectClick");
                // Select-all marks or unmarks every item, adds or removes the whole list from the
                // collection and swaps the two menus; nothing happens for a null or empty list.
                if (ObjectUtils.isNotEmpty(mediaList)) {
                    if (isChecked) {
                        for (Media item : mediaList) {
                            item.selected = true;
                        }
                        selectCollection.addMedia(mediaList);
                        clickMenu.setVisibility(View.VISIBLE);
                        unclickMenu.setVisibility(View.GONE);
                    } else {
                        for (Media item : mediaList) {
                            item.selected = false;
                        }
                        selectCollection.removeMedia(mediaList);
                        clickMenu.setVisibility(View.GONE);
                        unclickMenu.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs when an edit operation ends. With items still selected, exactly those are dropped. With
     * an empty selection it subtracts the list stored under "sp_unlock_medias": for a list A,B,C
     * and a stored list B, mItems becomes {A,C} and the screen keeps A,C.
     */
    private void onUpdateSafeEdit(UpdateSafeEditCommand command) throws Exception {
        // adapter is nulled in onDestroy, so a late event after destruction ends here.
        if (adapter == null) {
            return;
        }
        //隐藏进度条
        progressView.setVisibility(View.GONE);

        //设置为可点击状态
        titleBar.setMediaEditClickable(true);

        if (selectCollection.getCount() != 0) {
            adapter.removeAll(selectCollection.getSelectedItems());
            adapter.notifyDataSetChanged();
            mediaList.removeAll(selectCollection.getSelectedItems());
            selectCollection.clear();
        } else {
            ArrayList<Media> saveList = SpUtil.getInstance().getMediaList("sp_unlock_medias");
            L.debug("media service command outside saveList " + saveList.size());
            Set<Media> mItems = new HashSet<>(mediaList);
            L.debug("media service command outside mediaList " + mediaList.size());
            for (Media item : saveList) {
                if (mItems.contains(item)) {
                    mItems.remove(item);
                    L.debug("media service command remove");
                }
            }
            // retainAll keeps mediaList's own order, which the HashSet alone would not.
            mediaList.retainAll(mItems);
            L.debug("media service command outside mItems " + mItems.size());
            L.debug("media service command outside mediaList2 " + mediaList.size());
            adapter.clear();
            adapter.addAll(mediaList);
        }
        updateMenuVisibility();
        // The operation is over, so the media service is stopped before the toast.
        stopService(new Intent(getApplicationContext(), HSafeMediaService.class));
        showActionToast();
        // Closes the page once no items remain.
        if (ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    /**
     * Stream errors are only logged.
     */
    private static void onUpdateSafeEditError(Throwable e) throws Exception {
        L.debug("Interrupt error : " + e.getMessage());
    }

    /**
     * Shows the number of items processed so far beside the saved total.
     */
    private void onUpdateSafeCount(UpdateSafeCountCommand command) throws Exception {
        L.debug("update count : " + command.count);
        addNum.setText(command.count + "");
    }

    private static void onUpdateSafeCountError(Throwable e) throws Exception {
        L.debug("update count error: " + e.getMessage());
    }

    /**
     * Any stored action other than the unlock value is treated as delete.
     */
    private void showActionToast() {
        if (SPHelper.getInstance().getString("edit_media_action", "")
                .equals("edit_media_action_unlock")) {
            ToastUtils.showShort(R.string.toast_unlock_pic_success);
        } else {
            ToastUtils.showShort(R.string.toast_delete_pic_success);
        }
    }

    /**
     * Picks progress and stop-button wording by the same stored action as showActionToast.
     */
    private void updateProgressText() {
        if (SPHelper.getInstance().getString("edit_media_action", "")
                .equals("edit_media_action_unlock")) {
            progressText.setText(R.string.progress_text_unlock_pic);
            btnStop.setText(R.string.btn_stop_unlock);
        } else {
            progressText.setText(R.string.progress_text_delete_pic);
            btnStop.setText(R.string.btn_stop_delete);
        }
    }

    @OnClick({R.id.button_remove, R.id.button_delete, R.id.btn_progress_stop})
    public void onClickView(View v) {
        // Drops rapid repeated taps.
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            //移除
            case R.id.button_remove:
                logEvent("SafeOutClick");
                // The progress UI starts only when the confirm dialog's onConfirm runs.
                showLockConfirmDialog((ArrayList<Media>) selectCollection.getSelectedItems(), "select_unlock_media");
                break;

            //删除
            case R.id.button_delete:
                logEvent("SafeDeleteClick");
                showDeleteConfirm();
                break;

            //中断按钮
            case R.id.btn_progress_stop:
                showInterruptDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 显示删除确认弹窗。
     */
    private void showDeleteConfirm() {
        // Avoids showing a dialog on a finishing activity.
        if (isFinishing()) {
            return;
        }
        logEvent("VaultRecentlyDialogShow");
        // The reminder appears unless the user ticked no-remind before; then deletion runs
        // straight away.
        if (!SPHelper.getInstance().getBoolean("flag_dont_show_delete_file_remind", false)) {
            new CommonRemindDialog(getString(R.string.delete_file_remind_dialog_content),
                    getString(R.string.dialog_btn_confirm),
                    getString(R.string.dialog_btn_cancel), new CommonRemindDialog.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isNoRemind) {
                            rememberDeleteRemindChoice(isNoRemind);
                            deleteSelectedMedia();
                            logEvent("VaultRecentlyDialogConfirmClick");
                        }

                        @Override
                        public void onCancel(boolean isNoRemind) {
                            // Cancelling never stores the no-remind choice, so the reminder keeps
                            // appearing.
                            rememberDeleteRemindChoice(false);
                            logEvent("VaultRecentlyDialogCancelClick");
                        }

                        @Override
                        public void onBackPressed(boolean isNoRemind) {
                            // Back is handled exactly like cancel.
                            onCancel(isNoRemind);
                        }
                    }).show(getSupportFragmentManager(), "");
        } else {
            deleteSelectedMedia();
        }
    }

    /**
     * 删除所选的媒体文件，以数据为主，移除对象集合。
     */
    private void deleteSelectedMedia() {
        // Rows go through insertOrReplace, so a path deleted again overwrites its row rather than
        // adding one.
        if (mediaType == -1) {
            return;
        }
        ArrayList<Media> removeList = (ArrayList<Media>) selectCollection.getSelectedItems();
        for (Media delM : removeList) {
            LockFile lockFile = new LockFile(delM.getPath(), System.currentTimeMillis(), mediaType, 7);
            lockFileDao.insertOrReplace(lockFile);
        }
        // mediaList is the source; the adapter is rebuilt from it after selection and menus are
        // reset.
        mediaList.removeAll(removeList);
        selectCollection.clear();
        updateMenuVisibility();
        adapter.clear();
        adapter.addAll(mediaList);
        if (ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    /**
     * Only true is saved; false never clears an earlier choice.
     */
    private void rememberDeleteRemindChoice(boolean remember) {
        if (remember) {
            SPHelper.getInstance().putBoolean("flag_dont_show_delete_file_remind", true);
            logEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    /**
     * 显示锁定弹窗-获取列表-监听
     *
     * @param media 媒体文件对象
     * @param extra bundle key
     */
    private void showLockConfirmDialog(ArrayList<Media> media, String extra) {
        // Dialog and listener are built once and reused; only the arguments change on each show.
        if (lockConfirmDialog == null) {
            lockConfirmDialog = new LockConfirmDialog();
            lockConfirmDialog.setLockCheckListener(new LockConfirmDialog.OnLockCheckListener() {
                @Override
                public void onConfirm() {
                    //显示进度条
                    progressView.setVisibility(View.VISIBLE);
                    //设置为不可点击状态
                    titleBar.setMediaEditClickable(false);
                    //计算总数并保存
                    SPHelper.getInstance().putInt("sp_safe_edit_media_count", selectCollection.getCount());
                    //设置总数
                    totalCount.setText(String.format(getString(R.string.lock_total_count),
                            String.valueOf(selectCollection.getCount())));
                    //记录相册名称
                    SPHelper.getInstance().putString("sp_unlock_album", albumName);
                    //更新text
                    updateProgressText();
                }

                @Override
                public void onDelete() {
                }
            });
        }
        // The list is stored under the caller's key, here "select_unlock_media".
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(extra, media);
        lockConfirmDialog.setArguments(bundle);
        lockConfirmDialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
    }

    @Override
    protected void loadData() {
        // Stays null when the intent lacks the extra.
        mediaList = getIntent().getParcelableArrayListExtra("intent_picture_selector");
        albumName = getIntent().getStringExtra("intent_media_selector_name");
        if (mediaList != null && mediaList.size() > 0) {
            // The type of the whole list is taken from its first item only.
            mediaType = MediaLoader.getFileTypeCode(mediaList.get(0).getPath());
        }
        titleBar.setSubPageTitle(albumName);
        // Sets progress wording at once, since the bar may already be visible from a running
        // service.
        updateProgressText();
        adapter.addAll(mediaList);
        adapter.setOnItemClickListener((view, item, position) -> onMediaItemClick(view, (Media) item, position));
    }

    /**
     * In edit mode a tap toggles the item in both the collection and its flag. Otherwise the
     * preview opens with the full list and the tapped position.
     */
    private void onMediaItemClick(View v, Media media, int position) {
        if (SPHelper.getInstance().getBoolean("flag_safe_edit", false)) {
            if (selectCollection.isSelected(media)) {
                selectCollection.removeSelection(media);
                media.selected = false;
            } else {
                selectCollection.addSelection(media);
                media.selected = true;
            }
            // Only the tapped cell is rebound.
            adapter.notifyItemChanged(position);
            updateMenuVisibility();
        } else {
            Intent intent = new Intent(this, PreviewMediaActivity.class);
            intent.putExtra("intent_from_save_media", mediaList);
            intent.putExtra("intent_from_save_media_select", position);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClickBack() {
        finish();
    }

    /**
     * Enters or leaves edit mode. Leaving hides both menus and select-all and empties the
     * selection.
     */
    @Override
    public void onClickRightBtn() {
        if (editMode) {
            //显示选择栏
            unclickMenu.setVisibility(View.VISIBLE);
            //显示全选
            selectLayout.setVisibility(View.VISIBLE);
            //更新右确认文字
            titleBar.setPageRightBtn(this, -1, R.string.edit_media_cancel);
        } else {
            //隐藏选择栏
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.GONE);
            //隐藏全选
            selectLayout.setVisibility(View.GONE);
            //更新右确认文字
            titleBar.setPageRightBtn(this, -1, R.string.edit);
            //清空已选
            for (Media item : selectCollection.getSelectedItems()) {
                item.selected = false;
            }
            selectCollection.clear();
        }
        // Stores and applies the mode just entered, then flips editMode for the next tap.
        SPHelper.getInstance().putBoolean("flag_safe_edit", editMode);
        adapter.setEditMode(editMode);
        editMode = !editMode;
        logEvent("SafeMoreClick");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Preview Pages
        if (requestCode == REQUEST_CODE_PREVIEW) {
            // Builds the list again from what the preview page returns.
            if (ObjectUtils.isNotEmpty(previewMedias)) {
                previewMedias.clear();
            }
            if (ObjectUtils.isNotEmpty(data)) {
                previewMedias = data.getParcelableArrayListExtra("intent_from_preview_media");
            }
            if (ObjectUtils.isNotEmpty(previewMedias)) {
                // Only sizes are compared: a result of a different length replaces the list and
                // adapter contents, while an equal-length one keeps the current list object.
                if (previewMedias.size() != mediaList.size()) {
                    adapter.clear();
                    adapter.addAll(previewMedias);
                    restoreScrollPosition();
                    mediaList = previewMedias;
                } else {
                    restoreScrollPosition();
                }
            } else {
                // No data or an empty result clears everything, so the check below finishes the
                // page.
                adapter.clear();
                mediaList.clear();
            }
        }

        // Runs for every request code, not just the preview.
        if (ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    private void restoreScrollPosition() {
        // A stored position of -1 means no scrolling; a missing value reads as 0.
        if (SPHelper.getInstance().getInt("safe_pic_position", 0) != -1) {
            CommonUtil.scrollToPositionSmart(layoutManager, mediaRecycler,
                    SPHelper.getInstance().getInt("safe_pic_position", 0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the media service runs, pausing posts a WaitSafeCommand with waiting set to false.
        if (SPHelper.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            WaitSafeCommand command = new WaitSafeCommand();
            command.waiting = false;
            RxBus.getInstance().post(command);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling adapter makes onUpdateSafeEdit ignore events arriving after this point.
        adapter = null;
        interruptDialog = null;
        lockConfirmDialog = null;
        super.onDestroy();
        // Resets the saved preview position so the next page starts from 0.
        SPHelper.getInstance().putInt("safe_pic_position", 0);
    }

    /**
     * Exactly one menu is visible: the click menu when anything is selected, otherwise the unclick
     * menu.
     */
    private void updateMenuVisibility() {
        if (selectCollection.isEmpty()) {
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.VISIBLE);
        } else {
            clickMenu.setVisibility(View.VISIBLE);
            unclickMenu.setVisibility(View.GONE);
        }
    }

    private void showInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog = new InterruptSafeDialog();
        }
        // Arguments carry the first item's type code, left out for an empty list, and the stored
        // edit action.
        Bundle bundle = new Bundle();
        if (!ObjectUtils.isEmpty(mediaList)) {
            bundle.putInt("dialog_interrupt_media_type", MediaLoader.getFileTypeCode(mediaList.get(0).getPath()));
        }
        bundle.putString("edit_media_action", SPHelper.getInstance().getString("edit_media_action", ""));
        interruptDialog.setArguments(bundle);
        interruptDialog.show(getSupportFragmentManager(), InterruptSafeDialog.class.getName());
    }

}
