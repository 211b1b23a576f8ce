package com.syvitia.android.ad.view.show;

/** A banner size in dp. The constants are the standard sizes that GetAdListItem matches against its pictures' specs. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);

    public final int mW;
    public final int mH;

    public AdSize(int w, int h) {
        this.mW = w;
        this.mH = h;
    }
}
