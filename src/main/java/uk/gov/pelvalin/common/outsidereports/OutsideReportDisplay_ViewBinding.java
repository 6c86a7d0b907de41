/*
 * Binds an OutsideReportDisplay to its layout. It fills the fragment's text and image fields from
 * the inflated view and wires the image and the show-on-map button to the fragment's click
 * methods. unbind() clears those fields and detaches both listeners, and it may be called only
 * once.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.gov.pelvalin.lib.ui.AsyncImageView;

public class OutsideReportDisplay_ViewBinding implements Unbinder {
  private OutsideReportDisplay target;

  private View imageViewView;
  private View showOnMapButtonView;

  public OutsideReportDisplay_ViewBinding(final OutsideReportDisplay target, View source) {
    this.target = target;

    View view;
    // The title id is resolved through butterknife's R, matching the fragment's @BindView, while
    // the other ids come from the app's R. A missing view throws here.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.locationText = Utils.findRequiredViewAsType(source, uk.gov.pelvalin.hfa.R.id.locationText, "field 'locationText'", TextView.class);
    target.latText = Utils.findRequiredViewAsType(source, uk.gov.pelvalin.hfa.R.id.latText, "field 'latText'", TextView.class);
    target.lonText = Utils.findRequiredViewAsType(source, uk.gov.pelvalin.hfa.R.id.lonText, "field 'lonText'", TextView.class);
    target.commentText = Utils.findRequiredViewAsType(source, uk.gov.pelvalin.hfa.R.id.commentText, "field 'commentText'", TextView.class);
    target.receivedText = Utils.findRequiredViewAsType(source, uk.gov.pelvalin.hfa.R.id.receivedText, "field 'receivedText'", TextView.class);
    view = Utils.findRequiredView(source, uk.gov.pelvalin.hfa.R.id.imageView, "field 'imageView' and method 'onImageViewClick'");
    target.imageView = Utils.castView(view, uk.gov.pelvalin.hfa.R.id.imageView, "field 'imageView'", AsyncImageView.class);
    imageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageViewClick();
      }
    });
    // showOnMapButton is looked up only for its click handler, because the fragment has no field
    // for it.
    view = Utils.findRequiredView(source, uk.gov.pelvalin.hfa.R.id.showOnMapButton, "method 'onShowOnMapButtonClick'");
    showOnMapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowOnMapButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    OutsideReportDisplay target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.locationText = null;
    target.latText = null;
    target.lonText = null;
    target.commentText = null;
    target.receivedText = null;
    target.imageView = null;

    // Removing the listeners drops the references to the fragment that the views hold through the
    // anonymous listener classes.
    imageViewView.setOnClickListener(null);
    imageViewView = null;
    showOnMapButtonView.setOnClickListener(null);
    showOnMapButtonView = null;
  }
}
