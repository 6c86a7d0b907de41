/*
 * Fills and clears ReportListItem's view fields: the constructor looks up each id in a source view
 * and assigns the result, and unbind nulls the fields, once per binding.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class ReportListItem_ViewBinding implements Unbinder {
  private ReportListItem target;

  public ReportListItem_ViewBinding(ReportListItem target) {
    // With no separate source view, the item's own inflated children are searched.
    this(target, target);
  }

  public ReportListItem_ViewBinding(ReportListItem target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view is not of the given class, so a layout
    // lacking any of the three stops construction.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
  }

  @Override
  public void unbind() {
    ReportListItem target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.text1 = null;
    target.text2 = null;
  }
}
