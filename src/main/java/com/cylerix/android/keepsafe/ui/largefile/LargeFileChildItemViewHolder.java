/*
 * Fills one child row of the large file list from a TrashChild. The icon is chosen by the child's
 * trashType, the name and formatted size are shown, and an extra info line is used only for
 * trashType 6. For that type, a path under the Android/data folder is turned into a package name
 * and then into an app name, and files over 100 MiB get a fixed highlight colour and a fallback
 * tip. Clicking the row toggles the check mark within limits set by the group's status, and the
 * new state is reported to the OnChildCheckListener passed in with each bind.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LargeFileChildItemViewHolder extends ChildVH {
    private static final String ANDROID_DATA_PATH = Constants.SDCARD_ROOT + "/Android/data/";
    /**
     * The prefix length is computed once and used both to require at least one character after the
     * prefix and to cut the prefix off.
     */
    private static final int ANDROID_DATA_PATH_LENGTH = ANDROID_DATA_PATH.length();
    private static Map<String, WeakReference<Drawable>> iconCache = new HashMap<>();
    private PackageManager packageManager;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_icon)
    ImageView mIvIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_name)
    TextView tvName;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_size)
    TextView tvTotalSize;
    @BindView(com.cylerix.android.keepsafe.R.id.item_select_media)
    ImageView mCheckView;
    @BindView(com.cylerix.android.keepsafe.R.id.tv_addi_info)
    TextView mTvAddiInfo;

    public LargeFileChildItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returns the first path segment after Android/data/, or null.
     */
    private String extractPackageName(String path) {
        // Example: the prefix plus "com.example.app/cache/a.log" gives "com.example.app". The
        // prefix alone fails the length test and returns null.
        if (!TextUtils.isEmpty(path) && path.startsWith(ANDROID_DATA_PATH) && path.length() > ANDROID_DATA_PATH_LENGTH) {
            String substring = path.substring(ANDROID_DATA_PATH_LENGTH);
            String[] split = substring.split("/");
            // A remainder made only of slashes splits into an empty array, which this test turns
            // into null. A remainder that starts with a slash returns an empty string, which bind
            // then filters out.
            if (split.length > 0) {
                return split[0];
            }
        }
        return null;
    }

    /**
     * The info line's visibility and the size colour are set on every path, so a recycled holder
     * does not carry them over from the child it showed before.
     */
    public void bind(int groupPosition, int childPosition, TrashGroup group, TrashChild child, OnChildCheckListener listener) {
        tvName.setText(child.name);
        int trashType = child.trashType;
        // trashType 4 shows the APK's own icon, types 6 and 10 use fixed drawables, and any other
        // type has Glide load an image from child.path.
        if (trashType != 4) {
            if (trashType != 6) {
                if (trashType != 10) {
                    mIvIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GlideUtils.loadImage(child.path, mIvIcon);
                } else {
                    mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    mIvIcon.setImageResource(R.drawable.ic_largefile_audio);
                }
            } else {
                mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mIvIcon.setImageResource(R.drawable.ic_advertisingtrash_file);
            }
        } else {
            if (packageManager == null) {
                packageManager = BaseApp.getInstance().getContext().getPackageManager();
            }
            ApkInfo apkInfo = child.getApkInfo();
            // With no ApkInfo or no icon, the image is cleared so that an earlier row's icon does
            // not remain.
            if (apkInfo != null && apkInfo.getIcon() != null) {
                mIvIcon.setImageDrawable(apkInfo.getIcon());
            } else {
                mIvIcon.setImageDrawable(null);
            }
        }
        if (child.trashType == 6) {
            // The info line is hidden first and shown again only when an app name or the size tip
            // fills it.
            mTvAddiInfo.setVisibility(View.GONE);
            String packageName = extractPackageName(child.path);
            if (!TextUtils.isEmpty(packageName)) {
                String appName = AppInstallReceiver.getAppName(packageName);
                if (!TextUtils.isEmpty(appName)) {
                    mTvAddiInfo.setVisibility(View.VISIBLE);
                    // The label text and the app name are joined with no separator added here.
                    mTvAddiInfo.setText(BaseApp.getInstance().getContext().getString(com.android.skyunion.bonus.R.string.Largefile_From) + appName);
                }
            }
            // 104857600 bytes is 100 × 1024 × 1024. Only files larger than that get the fixed
            // highlight colour.
            if (child.size > 104857600) {
                tvTotalSize.setTextColor(-42663);
                // The size tip fills the info line only when no app name has already taken it.
                if (mTvAddiInfo.getVisibility() != View.VISIBLE) {
                    mTvAddiInfo.setVisibility(View.VISIBLE);
                    mTvAddiInfo.setText(com.android.skyunion.bonus.R.string.Largefile_tipscontent3);
                }
            } else {
                tvTotalSize.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getContext(), com.skyunion.android.base.R.color.t2));
            }
        } else {
            mTvAddiInfo.setVisibility(View.GONE);
            tvTotalSize.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getContext(), com.skyunion.android.base.R.color.t2));
        }
        StorageSize formatSize = StorageUtil.convertStorageSize(child.size);
        // The formatted number and its unit are joined without a space.
        tvTotalSize.setText(CleanUnitUtil.formatValue(formatSize) + formatSize.unit);
        mCheckView.setSelected(child.isSelect);
        // A new listener is set on each bind, so a click acts on the positions, group and child of
        // the current bind and not on those of an earlier one.
        itemView.setOnClickListener(view -> {
            onItemClick(group, child, listener, groupPosition, childPosition, view);
        });
    }

    private void onItemClick(TrashGroup group, TrashChild child, OnChildCheckListener listener, int groupPosition, int childPosition, View view) {
        // Status 2 blocks selecting an unselected child, and status 0 blocks deselecting a
        // selected one. Any other status allows both directions.
        if (group.getStatus() == 2 && !mCheckView.isSelected()) {
            return;

        }
        if (group.getStatus() == 0 && mCheckView.isSelected()) {
            return;

        }
        // The check view is flipped first and then copied into the model, so the mark and
        // child.isSelect agree before the listener hears the new value.
        mCheckView.setSelected(!mCheckView.isSelected());
        child.setSelect(mCheckView.isSelected());
        listener.onChangeListener(groupPosition, childPosition, mCheckView.isSelected(), group, child);
    }

    /**
     * Receives each accepted toggle with its positions, the new checked state, and the group and
     * child. Clicks that onItemClick rejects are never reported.
     */
    public interface OnChildCheckListener {
        void onChangeListener(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child);
    }
}
