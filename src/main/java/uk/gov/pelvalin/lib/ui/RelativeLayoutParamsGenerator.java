/*
 * Fluent builder for RelativeLayout.LayoutParams. Each factory copies the preset or given width
 * and height into a new params object, leaving the shared LayoutUtils constants untouched. Rules
 * and margins are added to that object through chained calls, and apply or build returns it.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class RelativeLayoutParamsGenerator {

    private RelativeLayout.LayoutParams lp;

    public static RelativeLayoutParamsGenerator WCWC() { return new RelativeLayoutParamsGenerator(LayoutUtils.WCWC);}
    public static RelativeLayoutParamsGenerator FPWC() { return new RelativeLayoutParamsGenerator(LayoutUtils.FPWC);}
    public static RelativeLayoutParamsGenerator WCFP() { return new RelativeLayoutParamsGenerator(LayoutUtils.WCFP);}
    public static RelativeLayoutParamsGenerator FPFP() { return new RelativeLayoutParamsGenerator(LayoutUtils.FPFP);}

    public static RelativeLayoutParamsGenerator params(int w, int h) { return new RelativeLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));}
    public static RelativeLayoutParamsGenerator params(ViewGroup.LayoutParams lp) { return new RelativeLayoutParamsGenerator(lp);}

    /**
     * The same params object goes to each view it is applied to, so rules added afterwards reach
     * every view that was already applied.
     */
    public <T extends View> T apply(T v) { v.setLayoutParams(lp); return v;}

    public RelativeLayout.LayoutParams build() {return lp;}

    public RelativeLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) { lp.setMargins(left, top, right, bottom); return this; }
    public RelativeLayoutParamsGenerator setLeftMargin(int m) { lp.leftMargin = m; return this;}
    public RelativeLayoutParamsGenerator setTopMargin(int m) { lp.topMargin = m; return this;}
    public RelativeLayoutParamsGenerator setRightMargin(int m) { lp.rightMargin = m; return this;}
    public RelativeLayoutParamsGenerator setBottomMargin(int m) { lp.bottomMargin = m; return this;}
    /**
     * Adds a verb with no anchor, such as aligning to the parent, which RelativeLayout stores as
     * true.
     */
    public RelativeLayoutParamsGenerator addRule(int r) { lp.addRule(r); return this;}
    /**
     * The second argument is the id of the anchor view, used by relative verbs such as placing
     * this view below another.
     */
    public RelativeLayoutParamsGenerator addRule(int r, int a) { lp.addRule(r, a); return this;}
    /**
     * When set, the parent is used as the anchor if the named anchor is missing or gone.
     */
    public RelativeLayoutParamsGenerator setAlignWithParent(boolean awp) { lp.alignWithParent = awp; return this;}

    private RelativeLayoutParamsGenerator(ViewGroup.LayoutParams lp) { this.lp = new RelativeLayout.LayoutParams(lp);}

}
