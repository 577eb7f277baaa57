package com.alveno.blelib.misc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Screen information. */
public class ScreenInfo {

    private float density;
    private int densityDpi;
    private float xdpi;
    private float ydpi;
    private int screenWidth;
    private int screenHeight;
    private int screenWidthDp;
    private int screenHeightDp;

    public ScreenInfo(Context context) {
        DisplayMetrics dm = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            dm = new DisplayMetrics();
            Display d = wm.getDefaultDisplay();
            d.getRealMetrics(dm);
        }
        if (dm == null)
            dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenWidthDp = (int) (screenWidth / density);
        screenHeightDp = (int) (screenHeight / density);
    }

    /** Logical density of the display. */
    public float getDensity() {
        return density;
    }

    /** Screen density expressed as dots-per-inch. */
    public int getDensityDpi() {
        return densityDpi;
    }

    /** Exact physical pixels per inch of the screen in the X dimension. */
    public float getXdpi() {
        return xdpi;
    }

    /** Exact physical pixels per inch of the screen in the Y dimension. */
    public float getYdpi() {
        return ydpi;
    }

    /** Screen width, in pixels (real metrics). */
    public int getScreenWidth() {
        return screenWidth;
    }

    /** Screen height, in pixels (real metrics). */
    public int getScreenHeight() {
        return screenHeight;
    }

    /** Screen width, in dp (real metrics). */
    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    /** Screen height, in dp (real metrics). */
    public int getScreenHeightDp() {
        return screenHeightDp;
    }

    /** Alias for {@link #getDensity()}. */
    @SuppressWarnings("WeakerAccess")
    public float dp() {
        return density;
    }

    /** Return a size folder extension from dpi density. */
    public String size() {
        return densityDpi > 480 ? "xxxhdpi" : densityDpi > 320 ? "xxhdpi" : densityDpi > 240 ? "xhdpi" : densityDpi > 160 ? "hdpi" : densityDpi > 120 ? "mdpi" : "ldpi";
    }
}
