package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdSize: an ad's width and height, -1 for the full width and -2 for
 * a height that fits the screen.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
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
