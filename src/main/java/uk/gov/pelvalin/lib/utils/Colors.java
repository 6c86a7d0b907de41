/*
 * Compares and adjusts ARGB colours. Channels are scaled to 0..1 and compared by straight-line RGB
 * distance, which ranges from 0 to the square root of three; alpha plays no part in the distance.
 */
package uk.gov.pelvalin.lib.utils;

import android.graphics.Color;

public class Colors {

    public static double colorDistance(double r1, double g1, double b1, double r2, double g2, double b2) {
        double rd = r2 - r1;
        double gd = g2 - g1;
        double bd = b2 - b1;
        return Math.sqrt(rd * rd + gd * gd + bd * bd);
    }

    public static double colorDistance(int c1, int c2) {
        double r1 = Color.red(c1) / 255d;
        double g1 = Color.green(c1) / 255d;
        double b1 = Color.blue(c1) / 255d;
        double r2 = Color.red(c2) / 255d;
        double g2 = Color.green(c2) / 255d;
        double b2 = Color.blue(c2) / 255d;
        return colorDistance(r1, g1, b1, r2, g2, b2);
    }

    public static boolean isDark(int rgb) {
        // A colour counts as dark when it is nearer black than white. Grey 0x7f7f7f (0.498 per
        // channel) is dark, while 0x808080 (0.502) is not.
        return colorDistance(rgb, 0xffffffff) > colorDistance(rgb, 0xff000000);
    }

    public static int lighter(int color, double p) {
        // Each channel is multiplied by 1 + p and clamped to 0..255, and alpha is kept. With p =
        // 0.2, 200 becomes 240 and 220 clamps to 255; darker passes -p, so a factor of 0.8 for p =
        // 0.2.
        double fp = 1 + p;

        int r = (int) Math.round(Color.red(color)   * fp);
        int g = (int) Math.round(Color.green(color) * fp);
        int b = (int) Math.round(Color.blue(color)  * fp);

        if (r < 0) r = 0; else if (r > 255) r = 255;
        if (g < 0) g = 0; else if (g > 255) g = 255;
        if (b < 0) b = 0; else if (b > 255) b = 255;

        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static int darker(int color, double p) {
        return lighter(color, -p);
    }

}
