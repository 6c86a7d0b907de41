/*
 * Shows one InsideReportComment as a row: its body as main text, a secondary line with the
 * creation date and time, and an optional photo. The secondary line names the author, or uses the
 * own-comment format when the comment is from the user. The constructor inflates row_comment into
 * the row and sets colours once. setComment can be called again to refill the same row.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Formatter;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

public class CommentRow extends LinearLayout {
  public CommentRow(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.row_comment, this, true);
    getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
    getSecondaryTextView().setTextColor(App.getSettings().getColourScheme().getSecondaryFg());
    getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  public void setComment(InsideReportComment comment) {
    getTextView().setText(comment.getBody());
    StringBuilder builder = new StringBuilder();
    Formatter formatter = new Formatter(builder);
    // getTime() gives the creation instant in milliseconds, which formatDateTime turns into text
    // with both date and time.
    String created = DateUtils.formatDateTime(App.getApp(), comment.getCreated().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    // Both formats take created as the time argument; only the other-author format also takes the
    // author, placed before it.
    if (comment.isFromMe()) {
      formatter.format(App.getApp().getString(R.string.comment_submitted_by_me), created);
    } else {
      formatter.format(App.getApp().getString(R.string.comment_submitted_by), comment.getAuthor(), created);
    }
    getSecondaryTextView().setText(builder);
    // A null or empty URL hides the image with GONE, so it takes no space. Otherwise it is made
    // visible again, since an earlier setComment on the same row may have hidden it.
    if (comment.getPhotoUrl() == null || comment.getPhotoUrl().length() == 0) {
      getAsyncImageView().setVisibility(GONE);
    } else {
      getAsyncImageView().setVisibility(VISIBLE);
      getAsyncImageView().load(comment.getPhotoUrl(), WebService.standardHeaders());
    }
  }

  /**
   * Each getter looks its child up with findViewById on every call, so the row keeps no references
   * of its own.
   */
  private TextView getTextView() {
    return (TextView) findViewById(R.id.text);
  }

  private TextView getSecondaryTextView() {
    return (TextView) findViewById(R.id.secondaryText);
  }

  public ImageView getImageView() {
    return getAsyncImageView().getImageView();
  }

  private AsyncImageView getAsyncImageView() {
    return (AsyncImageView) findViewById(R.id.async_image);
  }
}
