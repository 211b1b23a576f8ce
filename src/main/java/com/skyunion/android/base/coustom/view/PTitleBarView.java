package com.skyunion.android.base.coustom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Title bar of the base screens, built in code: a back area (arrow and/or text), the page title,
 * and on the right an icon or text button with a "new" dot. Clicks go to the {@link ITitleBar}
 * set with {@link #setTitleBar(ITitleBar)}, else to the host passed with the button (when it is
 * an ITitleBar).
 */
public class PTitleBarView extends LinearLayout {
    private final LinearLayout leftLayout;
    private final ImageView backView;
    private final TextView leftTextView;
    private final TextView titleView;
    private final LinearLayout rightParent;
    private final ImageView rightIconView;
    private final TextView rightTextView;
    private final View newPoint;

    private ITitleBar titleBarListener;
    private ITitleBar hostListener;
    private boolean selectMode;
    private boolean allSelected;
    private final OnClickListener rightClick;

    public PTitleBarView(Context context) {
        this(context, null);
    }

    public PTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        int pad = dp(8);

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(pad, 0, pad, 0);
        backView = new ImageView(context);
        backView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        backView.setColorFilter(Color.WHITE);
        leftLayout.addView(backView, new LayoutParams(dp(40), dp(40)));
        leftTextView = new TextView(context);
        leftTextView.setTextColor(Color.WHITE);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setText(com.skyunion.android.base.R.string.title_bar_back);
        leftLayout.addView(leftTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(leftLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        rightParent = new LinearLayout(context);
        rightParent.setOrientation(HORIZONTAL);
        rightParent.setGravity(Gravity.CENTER_VERTICAL);
        rightParent.setPadding(pad, 0, pad, 0);
        FrameLayout iconFrame = new FrameLayout(context);
        rightIconView = new ImageView(context);
        rightIconView.setVisibility(GONE);
        iconFrame.addView(rightIconView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        newPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        newPoint.setBackground(dot);
        newPoint.setVisibility(GONE);
        iconFrame.addView(newPoint, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        rightParent.addView(iconFrame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setVisibility(GONE);
        rightParent.addView(rightTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rightParent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftLayout.setOnClickListener(v -> {
            ITitleBar l = listener();
            if (l != null) {
                l.onClickBack();
            }
        });
        titleView.setOnClickListener(v -> {
            ITitleBar l = listener();
            if (l != null) {
                l.onClickTitle();
            }
        });
        // the icon and its word are one control, tappable once the screen sets a right button
        rightClick = v -> {
            ITitleBar l = listener();
            if (selectMode) {
                allSelected = !allSelected;
                rightTextView.setText(allSelected ? android.R.string.cancel : android.R.string.selectAll);
                if (l != null) {
                    l.onSwitchChanged(allSelected);
                }
            } else if (l != null) {
                if (rightIconView.getVisibility() == VISIBLE) {
                    l.onClickRightIcon();
                }
                l.onClickRightBtn();
            }
        };
    }

    private ITitleBar listener() {
        return titleBarListener != null ? titleBarListener : hostListener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void takeHost(Object host) {
        if (host instanceof ITitleBar) {
            hostListener = (ITitleBar) host;
        }
    }

    public void setTitleBar(ITitleBar listener) {
        this.titleBarListener = listener;
    }

    public void setSubPageTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setSubPageTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getSubPageTitle() {
        return titleView.getText();
    }

    public void setSubTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
        leftTextView.setTextColor(color);
        rightTextView.setTextColor(color);
    }

    /** Paints the bar; callers pass a resolved colour value. */
    public void setBackgroundColorResource(@ColorInt int color) {
        setBackgroundColor(color);
    }

    public void setPageLeftBackDrawable(Context host, @DrawableRes int drawableRes) {
        takeHost(host);
        backView.clearColorFilter();
        backView.setImageResource(drawableRes);
        backView.setVisibility(VISIBLE);
    }

    /** Left area as text with an optional icon (0 = text only). */
    public void setLeftText(Context host, @StringRes int textRes, @DrawableRes int iconRes) {
        takeHost(host);
        leftTextView.setText(textRes);
        leftTextView.setVisibility(VISIBLE);
        if (iconRes > 0) {
            backView.clearColorFilter();
            backView.setImageResource(iconRes);
            backView.setVisibility(VISIBLE);
        } else {
            backView.setVisibility(GONE);
        }
    }

    /** Right button as an icon and/or a text; -1 (or 0) leaves that part out. */
    public void setPageRightBtn(Context host, @DrawableRes int iconRes, @StringRes int textRes) {
        takeHost(host);
        selectMode = false;
        rightParent.setOnClickListener(iconRes > 0 || textRes > 0 ? rightClick : null);
        if (iconRes > 0) {
            rightIconView.setImageResource(iconRes);
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }
        if (textRes > 0) {
            rightTextView.setText(textRes);
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    /** Turns the right button into a select-all switch reported through onSwitchChanged. */
    public void setMediaSelectChanged() {
        selectMode = true;
        allSelected = false;
        rightParent.setOnClickListener(rightClick);
        takeHost(getContext());
        rightIconView.setVisibility(GONE);
        rightTextView.setText(android.R.string.selectAll);
        rightTextView.setVisibility(VISIBLE);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean selected) {
        allSelected = selected;
        if (selectMode) {
            rightTextView.setText(selected ? android.R.string.cancel : android.R.string.selectAll);
        }
    }

    /** Enables the right (edit) button. */
    public void setMediaEditClickable(boolean clickable) {
        rightTextView.setEnabled(clickable);
        rightIconView.setEnabled(clickable);
        rightParent.setEnabled(clickable);
        rightParent.setAlpha(clickable ? 1f : 0.4f);
    }

    /** Enables the select-all switch. */
    public void setSelectClickable(boolean clickable) {
        setMediaEditClickable(clickable);
    }

    public void setRightNewPointVisible(boolean visible) {
        newPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setGone() {
        setVisibility(GONE);
    }

    public ViewGroup getRightParentView() {
        return rightParent;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
