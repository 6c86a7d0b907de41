/*
 * Fluent builder for FrameLayout.LayoutParams. Each factory copies the preset or given width and
 * height into a new params object, so the setters never change the shared LayoutUtils constants.
 * Each setter changes that one object and returns the builder for chaining, and apply or build
 * hands the object out.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class FrameLayoutParamsGenerator {

    private FrameLayout.LayoutParams lp;

    public static FrameLayoutParamsGenerator WCWC() { return new FrameLayoutParamsGenerator(LayoutUtils.WCWC);}
    public static FrameLayoutParamsGenerator FPWC() { return new FrameLayoutParamsGenerator(LayoutUtils.FPWC);}
    public static FrameLayoutParamsGenerator WCFP() { return new FrameLayoutParamsGenerator(LayoutUtils.WCFP);}
    public static FrameLayoutParamsGenerator FPFP() { return new FrameLayoutParamsGenerator(LayoutUtils.FPFP);}

    public static FrameLayoutParamsGenerator params(int w, int h) { return new FrameLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));}
    public static FrameLayoutParamsGenerator params(ViewGroup.LayoutParams lp) { return new FrameLayoutParamsGenerator(lp);}

    /**
     * The same params object is set, not a copy. Several views applied from one builder therefore
     * share it, and later setter calls on the builder change views that were already applied.
     */
    public <T extends View> T apply(T v) { v.setLayoutParams(lp); return v;}

    public FrameLayout.LayoutParams build() {return lp;}

    public FrameLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) { lp.setMargins(left, top, right, bottom); return this; }
    public FrameLayoutParamsGenerator setLeftMargin(int m) { lp.leftMargin = m; return this;}
    public FrameLayoutParamsGenerator setTopMargin(int m) { lp.topMargin = m; return this;}
    public FrameLayoutParamsGenerator setRightMargin(int m) { lp.rightMargin = m; return this;}
    public FrameLayoutParamsGenerator setBottomMargin(int m) { lp.bottomMargin = m; return this;}
    /**
     * This gravity positions the child inside its FrameLayout parent.
     */
    public FrameLayoutParamsGenerator setGravity(int g) { lp.gravity = g; return this;}
    public FrameLayoutParamsGenerator setWidth(int w) { lp.width = w; return this;}
    public FrameLayoutParamsGenerator setHeight(int h) { lp.height = h; return this;}

    private FrameLayoutParamsGenerator(ViewGroup.LayoutParams lp) { this.lp = new FrameLayout.LayoutParams(lp);}

}
