/*
 * Shared layout-parameter presets and conversions between dp, sp and pixels. The presets are
 * single mutable instances: AsyncImageView sets them directly and the params generators copy them.
 * dipToPixels and pixelsToSp use the display's density scales, while the exact conversions use the
 * physical dpi of each axis, so X and Y can differ on a screen whose pixels are not square.
 */
package uk.gov.pelvalin.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;

public class LayoutUtils {

    public final static ViewGroup.LayoutParams FPFP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public final static ViewGroup.LayoutParams FPWC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public final static ViewGroup.LayoutParams WCWC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public final static ViewGroup.LayoutParams WCFP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public static int dipToPixels(Context ctx, int dp) {
        // Fractional pixels are truncated: 3 dp at density 1.75 is 5.25 and gives 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    public static int pixelsToSp(Activity activity, int px) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Divides by scaledDensity, which includes the user's font scale, and truncates the
        // result.
        return (int) (px / metrics.scaledDensity);
    }

    private static Pair<Float, Float> exactDipToPixels(Activity activity, float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // DENSITY_DEFAULT is 160, so 10 dp on a 320 dpi axis gives 10 / 160 * 320 = 20 pixels.
        double dpWidth = (double) dp / DisplayMetrics.DENSITY_DEFAULT;
        double dpHeight = dpWidth;
        dpWidth *= metrics.xdpi;
        dpHeight *= metrics.ydpi;
        return new Pair<Float, Float>((float)dpWidth, (float)dpHeight);
    }

    public static float exactDipToPixelsX(Activity activity, float dp) {
        return exactDipToPixels(activity, dp).first;
    }

    public static float exactDipToPixelsY(Activity activity, float dp) {
        return exactDipToPixels(activity, dp).second;
    }

    private static Pair<Float, Float> exactPixelsToDip(Activity activity, float pixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This is the inverse of exactDipToPixels: 20 pixels on a 320 dpi axis give 20 * 160 / 320
        // = 10 dp.
        double pixelsWidth = pixels * DisplayMetrics.DENSITY_DEFAULT;
        double pixelsHeight = pixels * DisplayMetrics.DENSITY_DEFAULT;
        pixelsWidth /= metrics.xdpi;
        pixelsHeight /= metrics.ydpi;
        return new Pair<Float, Float>((float)pixelsWidth, (float)pixelsHeight);
    }

    public static float exactPixelsToDipY(Activity activity, float pixels) {
        return exactPixelsToDip(activity, pixels).second;
    }

    public static int tenDip(Context ctx) {
        return LayoutUtils.dipToPixels(ctx, 10);
    }

}
