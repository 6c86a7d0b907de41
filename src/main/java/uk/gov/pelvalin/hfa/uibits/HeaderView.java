/*
 * Header bar that shows either a centred title text or a logo image, never both, over a settable
 * background. setTitle picks which child is visible. onMeasure then shrinks the title's text size
 * so that, at the width the frame gave it, the title is no taller than the frame first measured
 * it.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.ui.FrameLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class HeaderView extends FrameLayout {
  private AsyncImageView logoView;
  private TextView titleView;

  public HeaderView(Context context) {
    super(context);
    logoView = new AsyncImageView(context);
    FrameLayoutParamsGenerator.FPFP().setBottomMargin(LayoutUtils.dipToPixels(context, 4)).apply(logoView);
    addView(logoView);
    titleView = new TextView(context);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
    titleView.setGravity(Gravity.CENTER);
    FrameLayoutParamsGenerator.FPFP()
        .setMargins(LayoutUtils.tenDip(context), LayoutUtils.tenDip(context), LayoutUtils.tenDip(context), LayoutUtils.tenDip(context))
        .setGravity(Gravity.CENTER)
        .apply(titleView);
    addView(titleView);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The title's size from the frame's own pass is the target the shrinking loop must fit.
    int initialWidth = titleView.getMeasuredWidth();
    int initialHeight = titleView.getMeasuredHeight();
    // Gradually reduce the size until the height of the view is less than or equal to the height
    // we originally measured it to be.
    int textSize = 40;
    // Sizes are tried from 40dip downwards; the loop ends at 13dip because 12 is never set, so a
    // long title can still exceed the target. E.g. at 40dip a title wraps to three lines, 150px
    // against a 100px target, and the size drops one step at a time until two lines fit.
    while (textSize > 12) {
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      // A height spec of 0 is UNSPECIFIED, so the title reports its full wrapped height instead of
      // being held to the frame.
      titleView.measure(MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY), 0);
      if (titleView.getMeasuredHeight() <= initialHeight) {
        break;
      }
      textSize--;
    }
  }

  public void setTitle(String title, String logoUrl, int resId) {
    // Any non-null logo URL wins over resId; a resId of 0 means no resource.
    if (logoUrl == null && resId == 0) {
      titleView.setVisibility(VISIBLE);
      logoView.setVisibility(GONE);
      titleView.setText(title);
    } else {
      titleView.setVisibility(GONE);
      logoView.setVisibility(VISIBLE);
      if (logoUrl != null) {
        logoView.load(logoUrl);
      } else {
        logoView.getImageView().setImageDrawable(getResources().getDrawable(resId));
      }
    }
  }

  public void setColor(int bgColor, int fgColor) {
    setBackgroundColor(bgColor);
    titleView.setTextColor(fgColor);
  }
}
