/*
 * Shows a full-screen popup with a title, a message and a confirm button over an activity. Both
 * constructors store their arguments and then build the view at once, so title and content are set
 * before initView reads them. show centres the popup on the activity's root view. A tap on the
 * confirm button or on the v_bg view dismisses it, then tells the optional OnOkNoListener which of
 * the two was tapped.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.ObjectUtils;

public class CommonTipPop extends PopupWindow implements View.OnClickListener {
    private OnOkNoListener listener;
    private Activity activity;
    private View anchorView;
    private String title;
    private String content;

    /**
     * Without a listener, both taps only dismiss the popup.
     */
    public CommonTipPop(Activity activity, String title,String content) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.content = content;
        initView();
    }

    public CommonTipPop(Activity activity, String title, String content,OnOkNoListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.content = content;
        initView();
    }

    private void initView() {
        Context context = activity != null ? activity : anchorView.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_tip, null);
        view.findViewById(com.cylerix.android.keepsafe.R.id.v_bg).setOnClickListener(this);
        View okView = view.findViewById(com.android.skyunion.bonus.R.id.btn_confirm);
        okView.setOnClickListener(this);
        TextView textView = view.findViewById(com.cylerix.android.keepsafe.R.id.dialog_title);
        TextView contentView = view.findViewById(com.cylerix.android.keepsafe.R.id.dialog_content_text);

        // A null or empty title or content keeps the text the layout already has.
        if (!ObjectUtils.isEmpty(title)){
            textView.setText(title);
        }
        if (!ObjectUtils.isEmpty(content)){
            contentView.setText(content);
        }
        // Both sizes MATCH_PARENT make the popup fill its parent window, and taps on v_bg inside
        // it count as a cancel in onClick.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation_up);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow relies on a background drawable to handle outside touches and the back key
        // on older Android versions; a transparent one keeps that without drawing anything.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        try {
            // showAtLocation can throw, for example a BadTokenException when the activity window
            // is gone; the catch only logs it, so the caller carries on.
            View view = activity != null ? CommonUtil.getRootView(activity) : anchorView;
            showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == com.android.skyunion.bonus.R.id.btn_confirm) {
            // The popup is dismissed before the listener runs, so the callback starts from a
            // closed popup.
            dismiss();
            if (listener != null)listener.onConfirm();
        } else if (viewId == com.cylerix.android.keepsafe.R.id.v_bg) {
            dismiss();
            if (listener != null)listener.onCancel();
        }
    }

    public interface OnOkNoListener {
        void onConfirm();

        void onCancel();
    }
}
