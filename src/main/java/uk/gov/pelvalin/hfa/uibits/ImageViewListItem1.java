/*
 * List row inflated from image_view_list_item_1 that exposes its image and text views for callers
 * to fill; the text takes the colour scheme's foreground colour.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class ImageViewListItem1 extends RelativeLayout {
  @BindView(R.id.image1)
  ImageView imageView;
  @BindView(R.id.text1)
  TextView textView;

  public ImageViewListItem1(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.image_view_list_item_1, this, true);
    // Binding must follow inflating, since the fields are looked up among the inflated children;
    // before it, textView is still null.
    ButterKnife.bind(this);
    textView.setTextColor(App.getSettings().getColourScheme().getFg());
  }

  public ImageView getImageView() {
    return imageView;
  }

  public TextView getTextView() {
    return textView;
  }
}
