/*
 * Applies the colour scheme's list separator colour to a ListView's dividers, with a divider
 * height of 1dip converted to pixels. Each of the three constructors runs the same setup after the
 * superclass has initialised.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class AppColorsListView extends ListView {
  public AppColorsListView(Context context) {
    super(context);
    commonInit(context);
  }

  public AppColorsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    commonInit(context);
  }

  public AppColorsListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    commonInit(context);
  }

  private void commonInit(Context context) {
    // Layout-editor previews return here, so App settings are not read and the default divider
    // stays.
    if (isInEditMode()) return;
    setDivider(new ColorDrawable(App.getSettings().getColourScheme().getListSep()));
    setDividerHeight(LayoutUtils.dipToPixels(context, 1));
  }
}
