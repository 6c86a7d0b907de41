/*
 * Fluent builder for LinearLayout.LayoutParams. A factory copies the preset or given width and
 * height into a fresh params object, so chained setters never alter the shared LayoutUtils
 * constants. Every setter changes that object and returns the builder, and apply or build hands it
 * out.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class LinearLayoutParamsGenerator {

    private LinearLayout.LayoutParams lp;

    public static LinearLayoutParamsGenerator WCWC() { return new LinearLayoutParamsGenerator(LayoutUtils.WCWC);}
    public static LinearLayoutParamsGenerator FPWC() { return new LinearLayoutParamsGenerator(LayoutUtils.FPWC);}
    public static LinearLayoutParamsGenerator WCFP() { return new LinearLayoutParamsGenerator(LayoutUtils.WCFP);}
    public static LinearLayoutParamsGenerator FPFP() { return new LinearLayoutParamsGenerator(LayoutUtils.FPFP);}

    public static LinearLayoutParamsGenerator params(int w, int h) { return new LinearLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));}
    public static LinearLayoutParamsGenerator params(ViewGroup.LayoutParams lp) { return new LinearLayoutParamsGenerator(lp);}

    /**
     * The view receives the builder's own params object. Views applied from the same builder share
     * it, so a later setter call also changes views that were applied earlier.
     */
    public <T extends View> T apply(T v) { v.setLayoutParams(lp); return v;}

    public LinearLayout.LayoutParams build() {return lp;}

    public LinearLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) { lp.setMargins(left, top, right, bottom); return this; }
    public LinearLayoutParamsGenerator setLeftMargin(int m) { lp.leftMargin = m; return this;}
    public LinearLayoutParamsGenerator setTopMargin(int m) { lp.topMargin = m; return this;}
    public LinearLayoutParamsGenerator setRightMargin(int m) { lp.rightMargin = m; return this;}
    public LinearLayoutParamsGenerator setBottomMargin(int m) { lp.bottomMargin = m; return this;}
    /**
     * The int is stored into the float weight, and the parent shares out leftover space in
     * proportion to the weights. For example, two siblings each given setWidth(0) and setWeight(1)
     * split the width of a horizontal layout in half.
     */
    public LinearLayoutParamsGenerator setWeight(int w) { lp.weight = w; return this;}
    public LinearLayoutParamsGenerator setGravity(int g) { lp.gravity = g; return this;}
    public LinearLayoutParamsGenerator setWidth(int w) { lp.width = w; return this;}
    public LinearLayoutParamsGenerator setHeight(int h) { lp.height = h; return this;}

    private LinearLayoutParamsGenerator(ViewGroup.LayoutParams lp) { this.lp = new LinearLayout.LayoutParams(lp);}

}
