// Stand-in for the Google Mobile Ads SDK's AdSize: the banner sizes, in dp (-1 fills the width).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * The height is fixed at 50 dp here, while the SDK's smart banner picks its height from the
     * screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
