/*
 * Builds the title bar that AppActivity puts above screens that name a window title. It is a bold
 * label drawn on a vertical gradient made from the colour scheme's header colours, stacked with
 * the screen's content in a vertical LinearLayout.
 */
package uk.gov.pelvalin.hfa.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.lib.utils.Colors;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

class CustomTitleBuilder {

    /**
     * Returns a new vertical layout whose first child is the title frame and second is
     * contentView; contentView must not already have a parent, since Android refuses to add a view
     * that has one.
     */
    static LinearLayout buildCustomTitleLayout(Activity activity, View contentView, String title) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10 dip converted for the current screen; sides get the full value and top and bottom
        // half, e.g. at density 2 that is 20 px and 10 px.
        int padding = LayoutUtils.dipToPixels(activity, 10);

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(padding, padding/2, padding, padding/2);
        textView.setTextColor(App.getSettings().getColourScheme().getHeadFg());
        frameLayout.addView(textView);

        // A fresh drawable reads the colour scheme at construction, so a scheme change only shows
        // on title bars built afterwards.
        frameLayout.setBackgroundDrawable(new TitleBackgroundDrawable());

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(frameLayout);
        linearLayout.addView(contentView);
        return linearLayout;
    }

    /**
     * Single-layer drawable holding a top-to-bottom gradient through three stops: the header
     * background lightened by 0.3, the background itself, and the background darkened by 0.3.
     */
    private static class TitleBackgroundDrawable extends LayerDrawable {
        public TitleBackgroundDrawable() {
            super(new Drawable[]{
                    new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{
                                    Colors.lighter(App.getSettings().getColourScheme().getHeadBg(), 0.3),
                                    App.getSettings().getColourScheme().getHeadBg(),
                                    Colors.darker(App.getSettings().getColourScheme().getHeadBg(), 0.3)})
            });
        }
    }

}
