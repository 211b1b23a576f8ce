/*
 * Builds a vertical list with one row per unlocked Item, and turns taps on those rows into lock
 * toggles or permission prompts reported through OnTabClickListener. setUpData replaces every row
 * and keeps the item list and listener for later use. Each row carries its own Item as its view
 * tag, which onClick, setLockAll and setLock use to get from a row back to its data. A tap first
 * checks the lock permission, then the background pop-up setting, then the overlay permission for
 * the recent-apps entry, and hands the item to a listener method when one of them is missing. Only
 * when all pass does it flip the item's locked flag, report the row's screen position and remove
 * the row.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skyunion.android.base.utils.BitmapUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.Constants;
import com.skyunion.android.base.utils.ConvertUtils;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.LockUtil;
import com.skyunion.android.base.utils.ObjectUtils;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;

public class AppItemLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Counts the rows added by the last setUpData call; onClick removes rows without lowering it.
     */
    private int itemCount;

    /**
     * Which of these methods a tap reaches depends on the checks in onClick, and only one of them
     * is called per tap.
     */
    public interface OnTabClickListener {
        public void onTabClick(Item item);

        /**
         * rawY here is the tapped row's top edge on screen minus 50 dp.
         */
        public void onTabClickAt(Item item, int rawY);

        /**
         * Called when the lock permission or the background pop-up flag is missing; rawY is the
         * row's top edge on screen, unadjusted.
         */
        public void onTabClickView(Item item, ClassifyItemView view, int rawY);
    }

    /**
     * Plain row data whose locked flag is changed in place by onClick, setCheckItem and
     * setLockAll, so the caller's list sees those changes.
     */
    public static class Item {
        public String label;
        public String packageName;
        public byte[] icon;
        public boolean locked;
    }

    /**
     * One row with a checkbox, an icon, a name, and a description line that setUpData always
     * hides.
     */
    public static class ClassifyItemView extends RelativeLayout {

        private TextView descView;
        private CheckBox checkBox;
        private ImageView iconView;
        public TextView nameView;

        public ClassifyItemView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // Inflates into this view itself, so the findViewById calls below search the inflated
            // children.
            inflate(getContext(), R.layout.widget_classify_item_view, this);
            checkBox = (CheckBox) findViewById(com.cylerix.android.keepsafe.R.id.item_check_lock);
            iconView = (ImageView) findViewById(com.cylerix.android.keepsafe.R.id.item_app_icon);
            nameView = (TextView) findViewById(com.cylerix.android.keepsafe.R.id.item_app_name);
            descView = (TextView) findViewById(com.cylerix.android.keepsafe.R.id.item_desc);
            setBackgroundResource(com.skyunion.android.base.R.drawable.ripple_item_click);
        }

        /**
         * A null item leaves the row as inflated. Icon bytes are decoded to a square of
         * Constants.ICON_SIZE. Only when there are no bytes is the "pkgname_recent_app" package
         * checked, which swaps in a fixed icon and a localized name in place of label. Any other
         * item without bytes keeps the layout's default image.
         */
        public void setUpData(Item data) {
            if (data == null) {
                return;
            }
            checkBox.setChecked(data.locked);
            nameView.setText(data.label);
            descView.setTextColor(ContextCompat.getColor(getContext(), com.skyunion.android.base.R.color.t2));
            descView.setVisibility(GONE);
            if (data.icon != null) {
                GlideUtils.loadImage(getContext(),
                        BitmapUtil.bytesToBitmap(data.icon, Constants.ICON_SIZE, Constants.ICON_SIZE),
                        iconView);
            } else if (data.packageName.equals("pkgname_recent_app")) {
                iconView.setImageResource(R.drawable.ic_multitask);
                nameView.setText(com.android.skyunion.bonus.R.string.name_recent_app);
            }
        }

        /**
         * Copies data.locked onto the checkbox without changing the item.
         */
        public void setCheckChanged(Item data) {
            if (data != null && null != checkBox) {
                checkBox.setChecked(data.locked);
            }
        }

        /**
         * Sets the item locked before checking the box, so the data and the checkbox agree
         * afterwards.
         */
        public void setCheckItem(Item data) {
            if (data != null && null != checkBox) {
                data.locked = true;
                checkBox.setChecked(data.locked);
            }
        }
    }

    /**
     * The list last given to setUpData, including locked items that have no row; setLockAll and
     * setLock walk it.
     */
    private ArrayList<Item> items;

    private OnTabClickListener listener;

    public AppItemLayout(Context context) {
        super(context);
        initView();
    }

    public AppItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AppItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Rebuilds all rows from scratch. Locked items are skipped, so [A locked, B, C] adds rows for
     * B and C and sets itemCount to 2. A null or empty list clears every row and leaves the count
     * at 0.
     */
    public void setUpData(ArrayList<Item> items, OnTabClickListener listener) {
        this.items = items;
        this.listener = listener;
        removeAllViews();
        itemCount = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.locked) {
                    continue;
                }
                ClassifyItemView itemView = new ClassifyItemView(getContext());
                // Item does not override equals, so the findViewWithTag lookups below match this
                // exact Item object.
                itemView.setTag(item);
                itemView.setUpData(item);
                itemView.setOnClickListener(this);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(itemView, params);
                itemCount++;
            }
        } else {
            itemCount = 0;
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The tag and the cast rely on every clicked child being a ClassifyItemView built by
        // setUpData.
        Item item = (Item) v.getTag();
        ClassifyItemView view = (ClassifyItemView) v;
        int[] location = new int[2];
        // location[1] is the row's top edge in screen pixels, and every listener call below uses
        // it.
        view.getLocationOnScreen(location);
        // The prompt path is taken only when the permission is both missing and required on this
        // device.
        if (!LockUtil.isLockPermissionGranted(getContext())) {
            if (LockUtil.isLockPermissionRequired(getContext())) {
                listener.onTabClickView(item, view, location[1]);
                return;
            }
        }
        boolean isVivo =
                DeviceUtils.needsBackgroundPopupPermission()
                        || DeviceUtils.needsBackgroundStartPermission();//需要后台弹出界面权限

        // On such devices the stored "allows_background_pop_up_interface" flag must be true before
        // a toggle is allowed.
        if (isVivo) {
            if (!SPHelper.getInstance().getBoolean("allows_background_pop_up_interface", false)) {
                listener.onTabClickView(item, view, location[1]);
                return;
            }
        }

        // The recent-apps entry also needs the overlay permission; if it is missing, only
        // onTabClick(item) is called and nothing toggles.
        if (item.packageName.equals("pkgname_recent_app")) {
            if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.SYSTEM_ALERT_WINDOW")) {
                listener.onTabClick(item);
                return;
            }
        }

        // Rows exist only for unlocked items, so a tap that gets this far normally locks the item.
        item.locked = !item.locked;
        view.setCheckChanged(item);

        // The position is reported before the row is removed. For example, a row top of 800 px at
        // density 3 gives 800 − 150 = 650.
        listener.onTabClickAt(item,
                location[1] - ConvertUtils.dp2px(50.0F));

        // The row disappears, but the item stays in items and itemCount is unchanged.
        removeView(view);
    }

    /**
     * Pairs each item with the row tagged with it (locked items have no row, so positions differ),
     * and items without a row are left as they are.
     */
    public void setLockAll() {
        if (ObjectUtils.isEmpty(items)) {
            return;
        }
        int i = 0;
        for (Item item : items) {
            ClassifyItemView view = (ClassifyItemView) findViewWithTag(item);
            if (view != null) {
                // Locks the item and checks its box; unlike onClick, the row stays on screen.
                view.setCheckItem(item);
            }
            ++i;
        }
    }

    /**
     * Locks every row whose label equals the target's label, not just the target itself, so two
     * items that share a label are both locked. Items without a row are skipped.
     */
    public void setLock(Item target) {
        if (target == null || ObjectUtils.isEmpty(items)) {
            return;
        }
        int i = 0;
        for (Item item : items) {
            ClassifyItemView view = (ClassifyItemView) findViewWithTag(item);
            if (item.label.equals(target.label) && view != null) {
                view.setCheckItem(item);
            }
            ++i;
        }
    }
}
