/*
 * ButterKnife binding for ImageViewListItem1. The constructor fills the item's imageView and
 * textView from the views with ids image1 and text1. unbind clears both fields and the stored
 * target.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.gov.pelvalin.hfa.R;

public class ImageViewListItem1_ViewBinding implements Unbinder {
  private ImageViewListItem1 target;

  public ImageViewListItem1_ViewBinding(ImageViewListItem1 target) {
    // The item itself is used as the view to search.
    this(target, target);
  }

  public ImageViewListItem1_ViewBinding(ImageViewListItem1 target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, makes the lookup throw with the field named in the
    // message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageViewListItem1 target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
  }
}
