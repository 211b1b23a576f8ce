/*
 * Shows the media items passed in the launching intent in a swipeable full-screen pager, opened at
 * the chosen index, and lets the user share, move out or delete the item on screen. The intent's
 * list, mediaList, is the shared state. The inner pager adapter reads it and removes items from
 * it, and setResultData returns that same list with result code 101 so the caller sees what was
 * removed. Deleting stores a LockFile row and drops the item. After a move-out, an
 * UpdateSingleEditCommand arriving on RxBus drops currentMedia the same way. onPageSelected tracks
 * the page in selectedPosition, and leaving by back writes the position to "safe_pic_position" if
 * it moved.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.UpdateSingleEditCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.PreviewEditDialog;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.zhihu.matisse.internal.ui.widget.PreviewViewPager;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import java.util.ArrayList;

/*
 * 预览和编辑 Activity
 */
public class PreviewMediaActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        OnFragmentInteractionListener {

    @BindView(R.id.pager)
    PreviewViewPager viewPager;

    @BindView(R.id.preview_media_top_shadow)
    ImageView topShadow;

    @BindView(R.id.button_back)
    ImageView btnBack;

    @BindView(R.id.button_cancel)
    TextView cancelEdit;

    @BindView(R.id.button_more)
    ImageView btnMore;

    @BindView(R.id.menu_bottom)
    LinearLayout menuBottom;

    @BindView(R.id.loading_view)
    RelativeLayout loading;

    /**
     * Created on the first remove click and then reused; its arguments are replaced before every
     * show.
     */
    PreviewEditDialog editDialog;
    PreviewPagerAdapter adapter;

    /**
     * The item picked by the last remove or delete click. It is read again after a dialog closes,
     * by deleteCurrentFile and onSingleEditUpdated, so those do not read the pager position
     * themselves.
     */
    Media currentMedia;

    /**
     * Index of the page the pager last reported through onPageSelected, seeded from the intent; -1
     * means no page was chosen.
     */
    private int selectedPosition = -1;

    /**
     * The index the screen opened at, kept only so saveSafePicPosition can tell whether the user
     * moved away from it.
     */
    private int initialPosition = -1;

    /**
     * Replaced in initData by the intent's list, which is null when the extra is absent; the
     * adapter treats null as an empty list.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Flipped by every tap in onClick and picks which way the bars slide next.
     */
    private boolean controlsVisible = false;

    private LockFileDaoHelper lockFileDaoHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_media;
    }

    @Override
    protected void initPresenter() {

    }



    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setVisibility(View.GONE);

        lockFileDaoHelper = new LockFileDaoHelper();

        // The adapter must be attached here because initData, which runs with it, jumps to the
        // starting page.
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // The command's contents are not read; each arrival only removes currentMedia from the
        // pager.
        RxBus.getInstance().toObservable(UpdateSingleEditCommand.class)
                .compose(bindToLifecycle())
                .subscribe(integrateCommand -> onSingleEditUpdated(integrateCommand),
                        PreviewMediaActivity::onRxError);
    }

    /**
     * When more than one item remains and the pager sits on the last page, it first steps back one
     * page so the current index stays in range after removal. For example, with 3 items on index 2
     * it moves to index 1, then the list shrinks to 2. An empty list sets the result and closes
     * the screen.
     */
    private void onSingleEditUpdated(UpdateSingleEditCommand integrateCommand) throws Exception {
        if (adapter.getCount() != 1) {
            if (isLastPosition()) {
                viewPager.setCurrentItem(selectedPosition - 1);
                adapter.notifyDataSetChanged();
            }
        }
        // Removes by equality with currentMedia, not by index.
        adapter.removeMedia(currentMedia);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            setResultData();
            finish();
        }
    }

    private static void onRxError(Throwable throwable) throws Exception {

    }

    @Override
    protected void initData() {
        mediaList = getIntent().getParcelableArrayListExtra("intent_from_save_media");
        selectedPosition = getIntent().getIntExtra("intent_from_save_media_select", -1);
        // Cleared on every entry; saveSafePicPosition writes it again when the user leaves by
        // back.
        SPHelper.getInstance().putInt("safe_pic_position", -1);
        initialPosition = selectedPosition;
        // With the default -1 the pager stays on its first page.
        if (selectedPosition >= 0) {
            viewPager.setCurrentItem(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.button_back, R.id.button_more, R.id.button_cancel, R.id.send, R.id.remove,
            R.id.delete})
    public void viewClick(View view) {
        // Taps arriving too soon after the previous one are ignored.
        if (CommonUtil.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.button_back) {
            // The result goes out before finish so the caller gets the list with any removals.
            setResultData();
            saveSafePicPosition();
            finish();
        } else if (id == R.id.button_more) {
            logEvent("SafeFileMoreClick");
            // More hides back and more, then shows cancel and the bottom menu; the cancel branch
            // below puts it back.
            btnBack.setVisibility(View.GONE);
            cancelEdit.setVisibility(View.VISIBLE);
            menuBottom.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else if (id == R.id.button_cancel) {
            cancelEdit.setVisibility(View.GONE);
            menuBottom.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.VISIBLE);
        } else if (id == R.id.send) {
            logEvent("SafeFileShareClick");
            Media media = adapter.getMediaAt(viewPager.getCurrentItem());
            // getMediaAt gives null only for a null or empty list.
            if (media == null) {
                return;
            }
            // The two checks are independent, so a path that is neither image nor video is not
            // shared.
            if (MediaLoader.isImageFile(media.getPath())) {
                CommonUtil.shareMedia(this, media.getPath(), "image/*");
            }
            if (MediaLoader.isVideoFile(media.getPath())) {
                CommonUtil.shareMedia(this, media.getPath(), "video/*");
            }
        } else if (id == R.id.remove) {
            logEvent("SafeFileOutClick");
            // The dialog takes a list under "select_unlock_media", so the single current item is
            // wrapped in one.
            ArrayList<Media> selectList = new ArrayList<>();
            selectList.clear();
            currentMedia = adapter.getMediaAt(viewPager.getCurrentItem());
            if (currentMedia == null)
                return;
            selectList.add(currentMedia);

            if (editDialog == null) {
                editDialog = new PreviewEditDialog();
                // The listener shows the loading overlay while the dialog works and hides it when
                // done.
                editDialog.setCompleteListener(new PreviewEditDialog.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        loading.setVisibility(View.VISIBLE);
                    }
                });
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("select_unlock_media", selectList);
            editDialog.setArguments(bundle);
            editDialog.show(getSupportFragmentManager(), PreviewEditDialog.class.getName());
        } else if (id == R.id.delete) {
            logEvent("SafeFileDeleteClick");
            currentMedia = adapter.getMediaAt(viewPager.getCurrentItem());
            if (currentMedia == null)
                return;
            showDeleteConfirm();
        }
    }

    /**
     * Does nothing while the activity is finishing. Unless "flag_preview_delete_file_remind" has
     * been stored as true, a confirm dialog runs first; otherwise the file is deleted at once.
     */
    private void showDeleteConfirm() {
        if (isFinishing()) {
            return;
        }
        logEvent("VaultRecentlyDialogShow");
        if (!SPHelper.getInstance().getBoolean("flag_preview_delete_file_remind", false)) {
            new CommonRemindDialog(getString(R.string.delete_file_remind_dialog_content), getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), new CommonRemindDialog.OnClickListener() {
                @Override
                public void onConfirm(boolean checkNoRemind) {
                    // Only a confirm with the box ticked stores the flag; cancel passes false, so
                    // that dialog keeps showing.
                    saveNoRemindFlag(checkNoRemind);
                    deleteCurrentFile();
                    logEvent("VaultRecentlyDialogConfirmClick");
                }

                @Override
                public void onCancel(boolean checkNoRemind) {
                    logEvent("VaultRecentlyDialogCancelClick");
                    saveNoRemindFlag(false);
                }

                @Override
                public void onBackPressed(boolean checkNoRemind) {
                    // Closing by back counts as a cancel.
                    onCancel(checkNoRemind);
                }
            }).show(getSupportFragmentManager(), "");
        } else {
            deleteCurrentFile();
        }
    }

    /**
     * Stores a LockFile row built from the path, the current time, the file type code and the
     * constant 7, then removes the item from the pager. It uses the same last-page step back and
     * close-on-empty rule as onSingleEditUpdated.
     */
    private void deleteCurrentFile() {
        LockFile lockFile = new LockFile(currentMedia.getPath(), System.currentTimeMillis(),
                MediaLoader.getFileTypeCode(currentMedia.getPath()), 7);
        lockFileDaoHelper.insertOrReplace(lockFile);
        if (adapter.getCount() != 1) {
            if (isLastPosition()) {
                viewPager.setCurrentItem(selectedPosition - 1);
                adapter.notifyDataSetChanged();
            }
        }
        adapter.removeMedia(currentMedia);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            setResultData();
            finish();
        }
    }

    private void saveNoRemindFlag(boolean checkNoRemind) {
        if (checkNoRemind) {
            SPHelper.getInstance().putBoolean("flag_preview_delete_file_remind", true);
            logEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    /**
     * The extra holds the same list the adapter removes from, so the caller gets the items still
     * present.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra("intent_from_preview_media", mediaList);
        setResult(101, intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This local adapter hides the field of the same name.
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
        // On a real page change, the page being left has its zoom reset. instantiateItem returns
        // the fragment held for that index, or builds one if none is held.
        if (selectedPosition != -1 && selectedPosition != position) {
            ((PreviewFragment) adapter.instantiateItem(viewPager, selectedPosition)).resetZoom();
            // Receives the newly selected item, not the one left.
            releaseMedia(adapter.getMediaAt(position));
        }
        selectedPosition = position;
        L.debug("mPreviousPos :" + selectedPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected void releaseMedia(Media item) {
        // Both checks run, their results are not used
        item.isGif();
        item.isVideo();
    }

    // Slides the top and bottom bars in or out
    @Override
    public void onClick() {
        // Moves are relative (translationYBy), so each tap reverses the last one. The first tap,
        // with the flag false, moves back, more and the shadow up by their measured heights and
        // the bottom menu down by its own.
        if (controlsVisible) {
            btnBack.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(btnBack.getMeasuredHeight())
                    .start();
            btnMore.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(btnMore.getMeasuredHeight())
                    .start();
            topShadow.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(topShadow.getMeasuredHeight())
                    .start();
            menuBottom.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(-menuBottom.getMeasuredHeight())
                    .start();
        } else {
            btnBack.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(-btnBack.getMeasuredHeight())
                    .start();
            btnMore.animate().setInterpolator(new FastOutSlowInInterpolator())
                    .translationYBy(-btnMore.getMeasuredHeight())
                    .start();
            topShadow.animate().translationYBy(-topShadow.getMeasuredHeight())
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
            menuBottom.animate().translationYBy(menuBottom.getMeasuredHeight())
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
        }
        controlsVisible = !controlsVisible;
    }

    @Override
    public void onBackPressed() {
        // The result and position are saved before super closes the activity.
        setResultData();
        saveSafePicPosition();
        super.onBackPressed();
    }

    /**
     * Reads and changes the outer mediaList directly; getItemPosition returning POSITION_NONE
     * makes each notifyDataSetChanged rebuild every page from the current list.
     */
    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new PreviewFragment for the item at that index.
            return PreviewFragment.newInstance(mediaList.get(position));
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        public Media getMediaAt(int position) {
            // An index past the end of a non-empty list still throws from ArrayList.get.
            return mediaList == null || mediaList.size() == 0 ? null : mediaList.get(position);
        }

        public void removeMedia(Media media) {
            // Removes the first element equal to media; nothing happens if none matches.
            mediaList.remove(media);
        }

        // Makes the pager rebuild its pages whenever the list changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * With 3 items, true only when selectedPosition is 2.
     */
    private boolean isLastPosition() {
        return selectedPosition == adapter.getCount() - 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // References are dropped only when the activity is closing, not when it is just sent to
        // the background.
        if (isFinishing()) {
            clearReferences();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug("preview a onDestroy");
    }

    private void clearReferences() {
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        editDialog = null;
        currentMedia = null;
    }

    /**
     * Stores the current index only if it moved from the opening one, otherwise -1. Opened at 4
     * and left at 6 stores 6; left at 4 again stores -1.
     */
    private void saveSafePicPosition() {
        if (initialPosition != selectedPosition) {
            SPHelper.getInstance().putInt("safe_pic_position", selectedPosition);
        } else {
            SPHelper.getInstance().putInt("safe_pic_position", -1);
        }
    }
}
