/*
 * Inflates row_report_contents into itself and colours its texts from the scheme once, at
 * construction. setReport fills the title, the description, the creation line and the photo, and
 * looks each view up by id on every call.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

/**
 * Row for the contents of one repair report: its category, description, date, status and photo.
 */
public class ReportContentsRow extends LinearLayout {
  public ReportContentsRow(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.row_report_contents, this, true);
    // The colours are read only here, so a row keeps them if the scheme changes later.
    getTextView(R.id.title).setTextColor(App.getSettings().getColourScheme().getFg());
    getTextView(R.id.text).setTextColor(App.getSettings().getColourScheme().getFg());
    getTextView(R.id.secondaryText).setTextColor(App.getSettings().getColourScheme().getSecondaryFg());
    getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  public void setReport(InsideReport report) {
    getTextView(R.id.title).setText(report.getTitle());
    getTextView(R.id.text).setText(report.getDescription());
    // Created dates come as in comments, e.g. 2026-12-17T09:30:00+0000; one that does not parse
    // is shown as it came.
    String created = report.getCreated();
    try {
      // The parsed time is shown in the device's zone and locale with both its date and its time.
      created = DateUtils.formatDateTime(App.getApp(),
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(created).getTime(),
          DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    } catch (ParseException e) {
      // keep the text as it came
    }
    // The creation text and the tenant status fill the two places of report_created_status.
    getTextView(R.id.secondaryText).setText(App.getApp().getString(R.string.report_created_status, created, report.getTenantStatus()));
    // Both branches set the visibility, so calling setReport again with another report never keeps
    // the previous report's photo state.
    if (report.getPhotoUrl() == null || report.getPhotoUrl().length() == 0) {
      getAsyncImageView().setVisibility(GONE);
    } else {
      getAsyncImageView().setVisibility(VISIBLE);
      // The photo request carries the web service's standard headers.
      getAsyncImageView().load(report.getPhotoUrl(), WebService.standardHeaders());
    }
  }

  private TextView getTextView(int id) {
    return (TextView) findViewById(id);
  }

  /**
   * The inner ImageView of the AsyncImageView.
   */
  public ImageView getImageView() {
    return getAsyncImageView().getImageView();
  }

  private AsyncImageView getAsyncImageView() {
    return (AsyncImageView) findViewById(R.id.async_image);
  }
}
