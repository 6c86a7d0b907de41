/*
 * Connects a MyArea.Popup to its inflated layout. The constructor looks up the icon, title and
 * text views by id, stores them in the popup's fields, and gives the more button a debouncing
 * click listener that calls onMoreButtonClick. unbind undoes all of this and may run only once: a
 * second call throws IllegalStateException because target has already been cleared.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class MyArea$Popup_ViewBinding implements Unbinder {
  private MyArea.Popup target;

  /**
   * Holds the more button so unbind can remove its click listener later.
   */
  private View view2131099745;

  public MyArea$Popup_ViewBinding(MyArea.Popup target, View source) {
    this.target = target;

    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.iconImageView, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.textTextView = Utils.findRequiredViewAsType(source, R.id.textTextView, "field 'textTextView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.moreButton, "method 'onMoreButtonClick'");
    view2131099745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyArea.Popup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.titleTextView = null;
    target.textTextView = null;

    view2131099745.setOnClickListener(null);
    view2131099745 = null;
  }
}
