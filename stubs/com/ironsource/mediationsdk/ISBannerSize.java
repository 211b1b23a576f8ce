// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), which no registry here serves.
// No network and no ad network behind it: loads answer with a plain placeholder ad and shows run its
// callbacks (see IronSource).
package com.ironsource.mediationsdk;

/** Banner size in dp. */
public class ISBannerSize {
    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
