/*
 * Renders a list of security scan results that mixes two kinds of rows: label rows (item type 0,
 * SecurityLabel) that head sections, and result rows (item type 1, Security). Result rows have an
 * icon, title, description and ignore/repair buttons. convert sends each entity by item type to
 * bindLabel or bindSecurity. Result rows take their text and button states from the Security type,
 * change them by label type, and for some types show up to five app icons from the item's list.
 * scanCount is shared between rows: a type 10004 row fills it and a type 10005 row shows it.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.Security;
import com.cylerix.android.keepsafe.data.SecurityLabel;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.util.RemoteConfigUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.ObjectUtils;

import java.util.Random;

public class SecurityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Random scanned-item figure, filled in once by the first type 10004 row whose list is
     * non-empty, then kept for the life of the adapter.
     */
    private long scanCount = 0;
    public SecurityAdapter() {
        super(null);
        // The item type numbers here must match the cases in bindEntity; an entity with any other
        // type gets its layout but no binding.
        addItemType(0, R.layout.item_security_result_label);
        addItemType(1, R.layout.item_security);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindEntity(helper, item);
    }

    protected void bindEntity(BaseViewHolder holder, MultiItemEntity entity) {
        switch (entity.getItemType()) {
            case 0:
                bindLabel(holder, (SecurityLabel) entity);
                break;
            case 1:
                bindSecurity(holder, (Security) entity);
                break;
        }
    }

    private void bindLabel(BaseViewHolder holder, SecurityLabel data) {
        // The divider's visibility depends on whether this label is the first entry in the adapter
        // data; indexOf compares with equals.
        holder.setGone(R.id.v_divider, getData().indexOf(data) != 0);
        int icon = 0;
        int title = 0;
        TextView textView = holder.getView(R.id.tv_label);
        // Type 0 gives the risk icon and text, type 1 the safe ones, and any other value the
        // ignore section.
        switch (data.getType()) {
            case 0:
                icon = R.drawable.ic_safety_1;
                title = R.string.text_risk;
                break;
            case 1:
                icon = R.drawable.ic_safety_2;
                title = R.string.text_safe;
                break;
            default:
                icon = R.drawable.safetyinspection_titlel_ic_03;
                title = R.string.safety_txt_ignore;
                break;
        }
        textView.setText(mContext.getString(title));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Rows are recycled, so every view whose state any case changes is first reset to a default
     * below, and each case overrides only what differs.
     */
    private void bindSecurity(BaseViewHolder holder, Security data) {
        ImageView iv_pic = holder.getView(R.id.iv_pic);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_bom = holder.getView(R.id.tv_bom);
        TextView tv_ignore = holder.getView(R.id.tv_ignore);
        TextView tv_repair = holder.getView(R.id.tv_repair);
        RelativeLayout vgSafe = holder.getView(R.id.vg_safe);
        ImageView ivIcon1 = holder.getView(R.id.imageView1);
        ImageView ivIcon2 = holder.getView(R.id.imageView2);
        ImageView ivIcon3 = holder.getView(R.id.imageView3);
        ImageView ivIcon4 = holder.getView(R.id.imageView4);
        ImageView ivIcon5 = holder.getView(R.id.imageView5);
        ImageView icon_safe = holder.getView(R.id.icon_safe);
        LinearLayout ll_bom = holder.getView(R.id.ll_bom);
        // Returns before any view is touched, so an empty item keeps whatever the recycled row
        // showed before.
        if (ObjectUtils.isEmpty(data)) {
            return;
        }
        holder.addOnClickListener(R.id.tv_ignore, R.id.tv_repair);
        int icon = 0;
        int title = 0;
        // The bottom text, the repair label and both buttons being visible are the defaults that
        // the default case and cases 1, 10001 and 10004 partly keep.
        String tv_bom_value = mContext.getString(R.string.Safety_USBOpened);
        tv_repair.setText(mContext.getString(R.string.Safety_Repair));
        tv_ignore.setVisibility(View.VISIBLE);
        tv_repair.setVisibility(View.VISIBLE);
        switch (data.getType()) {
            case 0:
                icon = R.drawable.ic_securityscan_6;
                title = R.string.safety_txt_rootrisk;
                tv_bom_value = mContext.getString(R.string.safety_txt_rootrisk2);
                tv_repair.setVisibility(View.GONE);
                break;
            case 1:
                icon = R.drawable.ic_securityscan_1;
                title = R.string.Safety_USBstarted;
                tv_bom_value = mContext.getString(R.string.safety_txt_rootrisk3);
                break;
            case 10001: {
                icon = R.drawable.ic_securityscan_11;
                tv_repair.setText(mContext.getString(R.string.SensitivePermissions_ShowDetails));
                // Remote config chooses between two title and description pairs. The title is
                // formatted again later with the list size, because 10001 is one of the icon-list
                // types.
                if (RemoteConfigUtils.isVirusDetectEnabled()) {
                    title = R.string.safety_txt_virusDetect;
                    tv_bom_value = mContext.getString(R.string.safety_txt_virusDetect2);
                } else {
                    title = R.string.safety_txt_Authorityrisk3;
                    tv_bom_value = mContext.getString(R.string.safety_txt_Threatsfiles);
                }
            }
            break;
            case 10003: {
                icon = R.drawable.ic_securityscan_9;
                tv_ignore.setVisibility(View.GONE);
                tv_repair.setText(mContext.getString(R.string.Permissionmanagement_PermissionOpen));
                title = R.string.safety_title_appautoscan;
                tv_bom_value = mContext.getString(R.string.safety_txt_appautoscan_des2);
            }
            break;
            case 10004: {
                icon = R.drawable.ic_securityscan_12;
                title = R.string.safety_txt_scanned3;
                int count = 0;
                if (data.getList() != null) {
                    count = data.getList().size();
                }
                // Filled only while scanCount is 0. Each list entry adds 5 plus nextInt(5), so 5
                // to 9 per entry. For example, 3 entries give 15 to 27. A null or empty list
                // leaves it at 0, so the next bind tries again.
                if (scanCount == 0) {
                    Random random = new Random();
                    if (data.getList() != null) {
                        for (int i = 0; i < data.getList().size(); i++) {
                            scanCount += (5 + random.nextInt(5));
                        }
                    }
                }
                // The description shows the real list size; only scanCount is random.
                tv_bom_value = mContext.getString(R.string.safety_txt_scanned4, String.valueOf(count));
            }
            break;
            case 10005: {
                icon = R.drawable.safetyinspection_ic_04;
                title = R.string.safety_txt_scanned5;
                tv_ignore.setVisibility(View.GONE);
                // Shows scanCount as it stands. If no type 10004 row with entries has been bound
                // yet, this reads 0.
                tv_bom_value = mContext.getString(R.string.safety_txt_scanned6, String.valueOf(scanCount));
                tv_repair.setText(mContext.getString(R.string.home_txt_discscan));
            }
            break;
            case 10:
                icon = R.drawable.ic_securityscan_9;
                title = R.string.safety_txt_gpinstall;
                tv_repair.setText(mContext.getString(R.string.SensitivePermissions_ShowDetails));
                tv_bom_value = mContext.getString(R.string.safety_txt_Authorityrisk4);
                break;
            case 11:
                icon = R.drawable.ic_securityscan_10;
                title = R.string.safety_txt_Authorityrisk5;
                tv_ignore.setVisibility(View.GONE);
                tv_repair.setText(mContext.getString(R.string.home_txt_clean));
                tv_bom_value = mContext.getString(R.string.safety_txt_Authorityrisk6);
                break;
            // With label type 1 the row reads as scanned/protected; otherwise it reads as no
            // protection. The ignore button is hidden either way.
            case -1:
                icon = R.drawable.ic_securityscan_7;
                if (data.getLabelType() == 1) {
                    title = R.string.safety_txt_scanned7;
                    tv_bom_value = mContext.getString(R.string.safety_txt_scanned8);
                } else {
                    title = R.string.safety_txt_protection_none;
                    tv_bom_value = mContext.getString(R.string.safety_txt_protection_none2);
                }
                tv_repair.setText(mContext.getString(R.string.Permissionmanagement_PermissionOpen));
                tv_ignore.setVisibility(View.GONE);
                break;
            // Unknown types, including 9, which is used in the icon-list check below, fall back to
            // this icon and title.
            default:
                icon = R.drawable.ic_securityscan_1;
                title = R.string.Safety_USBstarted;
                break;
        }
        // Reset before the label-type pass so a recycled row does not keep the safe icon or a
        // hidden bottom block.
        icon_safe.setVisibility(View.GONE);
        ll_bom.setVisibility(View.VISIBLE);
        switch (data.getLabelType()) {
            case 0: {

            }
            break;
            // Label type 1 shows the safe icon and hides the bottom block, except for type 10005,
            // whose scan count stays visible.
            case 1: {
                icon_safe.setVisibility(View.VISIBLE);
                if (data.getType() != 10005) {
                    ll_bom.setVisibility(View.GONE);
                }
            }
            break;
            // Label types other than 0 and 1 hide the ignore button whatever the Security type
            // set.
            default:
                tv_ignore.setVisibility(View.GONE);
                break;
        }
        iv_pic.setImageResource(icon);
        tv_title.setText(mContext.getString(title));
        tv_bom.setText(tv_bom_value);
        // All five icon slots are hidden first; only the types checked next turn some back on.
        ivIcon1.setVisibility(View.GONE);
        ivIcon2.setVisibility(View.GONE);
        ivIcon3.setVisibility(View.GONE);
        ivIcon4.setVisibility(View.GONE);
        ivIcon5.setVisibility(View.GONE);
        // For types 9, 10 and 10001, the title string takes the list size as a format argument and
        // replaces the title set just above. A null list counts as 0.
        if (data.getType() == 9 || data.getType() == 10 || data.getType() == 10001) {
            try {
                tv_title.setText(mContext.getString(title, data.getList() == null ? 0 : data.getList().size()));
                // Slots 1 to 4 show the icons of the first four packages in list order. For
                // example, a list of 6 apps fills slots 1 to 4 with apps 0 to 3.
                if (data.getList() != null && data.getList().size() > 0) {
                    if (data.getList().size() > 0) {
                        ivIcon1.setVisibility(View.VISIBLE);
                        ivIcon1.setImageDrawable(AppInstallReceiver.getAppIcon(data.getList().get(0).getPackageName()));
                    }
                    if (data.getList().size() > 1) {
                        ivIcon2.setVisibility(View.VISIBLE);
                        ivIcon2.setImageDrawable(AppInstallReceiver.getAppIcon(data.getList().get(1).getPackageName()));
                    }
                    if (data.getList().size() > 2) {
                        ivIcon3.setVisibility(View.VISIBLE);
                        ivIcon3.setImageDrawable(AppInstallReceiver.getAppIcon(data.getList().get(2).getPackageName()));
                    }
                    if (data.getList().size() > 3) {
                        ivIcon4.setVisibility(View.VISIBLE);
                        ivIcon4.setImageDrawable(AppInstallReceiver.getAppIcon(data.getList().get(3).getPackageName()));
                    }
                    // With more than four entries the fifth slot is only made visible; no drawable
                    // is set on it here.
                    if (data.getList().size() > 4) {
                        ivIcon5.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                System.out.println("================" + (data.getList() == null ? 0 : data.getList().size()));
                e.printStackTrace();
            }
        }
    }
}
