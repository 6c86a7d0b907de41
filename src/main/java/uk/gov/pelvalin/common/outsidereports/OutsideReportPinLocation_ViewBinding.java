/*
 * Binds the views and click handlers of OutsideReportPinLocation from an inflated view hierarchy,
 * and releases them again on unbind. The constructor looks up each required view in source and
 * assigns the typed ones to the target's fields. It also attaches debouncing click listeners that
 * call the target's handler methods. The four clicked views are kept here so unbind can detach
 * their listeners. unbind works once; a second call throws because target has already been
 * cleared.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class OutsideReportPinLocation_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  private OutsideReportPinLocation target;

  /**
   * Kept only so unbind can remove the listener; the target has no field at all for the last two
   * views held here.
   */
  private View view7f06003b;

  private View view7f060041;

  private View view7f060078;

  private View view7f060063;

  public OutsideReportPinLocation_ViewBinding(final OutsideReportPinLocation target, View source) {
    this.target = target;

    View view;
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressTextView, "field 'addressTextView'", TextView.class);
    // Looked up as a plain View so one reference serves both the field and the listener; castView
    // then checks it is a Button and uses the description text in its error if it is not.
    view = Utils.findRequiredView(source, R.id.doneButton, "field 'doneButton' and method 'onDoneButtonClick'");
    target.doneButton = Utils.castView(view, R.id.doneButton, "field 'doneButton'", Button.class);
    view7f06003b = view;
    // The debouncing listener filters out repeated clicks delivered in quick succession before
    // calling onDoneButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.homeLocationButton, "field 'homeLocationButton' and method 'onHomeLocationButtonClick'");
    target.homeLocationButton = Utils.castView(view, R.id.homeLocationButton, "field 'homeLocationButton'", ImageButton.class);
    view7f060041 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeLocationButtonClick();
      }
    });
    target.gradientView = Utils.findRequiredView(source, R.id.gradientView, "field 'gradientView'");
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mapContainer'", ViewGroup.class);
    // Only the click handler is bound for this button, so no target field receives it.
    view = Utils.findRequiredView(source, R.id.searchButton, "method 'onSearchButtonClick'");
    view7f060078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.myLocationButton, "method 'onMyLocationButtonClick'");
    view7f060063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    OutsideReportPinLocation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the target holding the views once bindings are released.
    target.searchEditText = null;
    target.addressTextView = null;
    target.doneButton = null;
    target.homeLocationButton = null;
    target.gradientView = null;
    target.mapContainer = null;

    // Removing each listener drops the view's reference back to the target through the anonymous
    // listener class.
    view7f06003b.setOnClickListener(null);
    view7f06003b = null;
    view7f060041.setOnClickListener(null);
    view7f060041 = null;
    view7f060078.setOnClickListener(null);
    view7f060078 = null;
    view7f060063.setOnClickListener(null);
    view7f060063 = null;
  }
}
