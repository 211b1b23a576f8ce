package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

import java.util.UUID;

/**
 * A self-served ad from the ad server drawn as a plain view: picture, title, text and call-to-action button, with a
 * close mark where the subclass allows closing. A tap on the button opens the ad's link and is reported as a click.
 */
public abstract class BaseView extends FrameLayout {
    public int unitid;
    protected final GetAdListItem adListItem;
    protected final IGoogleAdmob iGoogleAdmob;
    protected final UUID uuid = UUID.randomUUID();
    protected TextView closeView;
    protected TextView titleView;
    protected boolean closed;

    protected BaseView(Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(context);
        this.adListItem = adListItem == null ? new GetAdListItem() : adListItem;
        this.iGoogleAdmob = iGoogleAdmob;
    }

    /** The listener's ad type: 1 banner, 2 interstitial, 3 native/splash, 4 rewarded. */
    protected abstract int adType();

    protected void render(boolean closable) {
        removeAllViews();
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        String picture = pictureUrl();
        if (picture != null) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            box.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            try {
                Glide.with(getContext().getApplicationContext()).load(picture).into(image);
            } catch (RuntimeException ignored) {
                // no picture: the texts still show
            }
        }
        titleView = text(box, adListItem.getTitle(), 18);
        text(box, adListItem.getContent(), 14);
        Button action = new Button(getContext());
        action.setText(TextUtils.isEmpty(adListItem.getButton_content()) ? "Open" : adListItem.getButton_content());
        action.setOnClickListener(v -> click());
        box.addView(action);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (closable) {
            closeView = new TextView(getContext());
            closeView.setText("\u00d7 Close");
            closeView.setTextSize(22);
            closeView.setPadding(24, 8, 24, 8);
            closeView.setGravity(Gravity.CENTER);
            closeView.setMinHeight(Math.round(48 * getResources().getDisplayMetrics().density));
            closeView.setOnClickListener(v -> close());
            addView(closeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    private TextView text(LinearLayout box, String s, int sp) {
        TextView t = new TextView(getContext());
        t.setText(s == null ? "" : s);
        t.setTextSize(sp);
        t.setTextColor(Color.BLACK);
        t.setGravity(Gravity.CENTER);
        box.addView(t);
        return t;
    }

    private String pictureUrl() {
        String url = adListItem.getBannerItem() != null ? adListItem.getBannerItem().getUrl() : adListItem.getImageUrl();
        if (TextUtils.isEmpty(url) && adListItem.getMedia_list() != null) {
            for (GetAdListItemImageItem item : adListItem.getMedia_list()) {
                if (!TextUtils.isEmpty(item.getUrl())) { url = item.getUrl(); break; }
            }
        }
        if (TextUtils.isEmpty(url)) return null;
        return url.startsWith("http") ? url : Contrl.getAdDomain(getContext()) + url;
    }

    /** Opens the ad's link (when something can open it) and reports the click. */
    protected void click() {
        if (iGoogleAdmob != null) iGoogleAdmob.onClickedAd(adType(), unitid);
        ServerApi.adClick(getContext(), unitid, ServerApi.SELFSOURCE, adListItem, uuid);
        String url = adListItem.getAnd_url();
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) getContext().startActivity(intent);
    }

    /** Closes the ad once: tells the listener and the ad server, and takes the view away. */
    public void close() {
        if (closed) return;
        closed = true;
        onClosing();
        if (iGoogleAdmob != null) iGoogleAdmob.close(adType(), unitid);
        afterCloseListener();
        ServerApi.adClose(getContext(), unitid, ServerApi.SELFSOURCE, adListItem);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (finishesActivity() && getContext() instanceof Activity) ((Activity) getContext()).finish();
    }

    protected void onClosing() {
    }

    protected void afterCloseListener() {
    }

    /** Whether the ad fills its own screen (AdActivity), which closing ends. */
    protected boolean finishesActivity() {
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    protected static ViewGroup container(Activity activity) {
        View v = activity.findViewById(com.syvitia.android.lib.R.id.layout_reward);
        return v instanceof ViewGroup ? (ViewGroup) v : (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
