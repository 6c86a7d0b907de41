/*
 * Scrollable home screen with a single InnerView child that fills the viewport. The buttons,
 * colours and title are passed on to that child; this class only sets its own background from the
 * colour scheme.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.widget.ScrollView;

import java.util.List;

import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class HomeView extends ScrollView {
  private InnerView innerView;

  public HomeView(Context context) {
    super(context);
    // With fill-viewport on, the child is stretched to the visible height when its content is
    // shorter.
    setFillViewport(true);
    innerView = new InnerView(context);
    innerView.setBackgroundColor(0xFFFF00FF);
    innerView.setLayoutParams(LayoutUtils.FPFP);
    addView(innerView);
  }

  public void setButtons(List<HomeButton> buttons) {
    innerView.setButtons(buttons);
  }

  public void updateColors(ColourScheme colourScheme) {
    setBackgroundColor(colourScheme.getHomeBg());
    innerView.updateColors(colourScheme);
  }

  public void setTitle(String title) {
    innerView.setTitle(title, null, 0);
  }
}
