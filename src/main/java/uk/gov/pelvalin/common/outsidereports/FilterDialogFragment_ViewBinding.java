/*
 * Wires the dialog's three view fields to views found by id in the inflated layout, and clears
 * them again on unbind.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class FilterDialogFragment_ViewBinding implements Unbinder {
  private FilterDialogFragment target;

  public FilterDialogFragment_ViewBinding(FilterDialogFragment target, View source) {
    this.target = target;

    // The findRequired calls fail when an id is missing from the layout, and name the field in the
    // error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progressTextView, "field 'progressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FilterDialogFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
    target.progressTextView = null;
  }
}
