/*
 * Shows one outside report in detail: its type, location, coordinates, comment, received time, any
 * extra fields and, if it has one, a thumbnail photo. The report travels as XML in the fragment
 * arguments and is parsed once, on first need, by getReport. Tapping the thumbnail opens the full
 * photo. The show-on-map button tells the target MyArea which report to centre on and then pops
 * back to it.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

public class OutsideReportDisplay extends BaseFragment {
  /**
   * Cache of the parsed report, which stays null until getReport() first runs.
   */
  private OutsideReport report;

  @BindView(butterknife.R.id.title) TextView title;
  @BindView(R.id.locationText) TextView locationText;
  @BindView(R.id.latText) TextView latText;
  @BindView(R.id.lonText) TextView lonText;
  @BindView(R.id.commentText) TextView commentText;
  @BindView(R.id.receivedText) TextView receivedText;
  @BindView(R.id.imageView) AsyncImageView imageView;

  public static OutsideReportDisplay newInstance(OutsideReport report, Fragment target,
      int targetCode) {
    // The report is stored as XML under the key "report" so it can live in the arguments bundle,
    // and getReport reads it back from there.
    Bundle args = Collections.bundleWithKeysAndValues("report", SimpleXmlUtils.toXML(report));
    OutsideReportDisplay f = new OutsideReportDisplay();
    f.setArguments(args);
    // The target must be a MyArea, since onShowOnMapButtonClick casts it to one.
    f.setTargetFragment(target, targetCode);
    return f;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.report_it_display_layout, null);
    // Binding fills the @BindView fields and hooks up the @OnClick methods, and every step below
    // depends on those fields.
    ButterKnife.bind(this, v);

    v.setBackgroundColor(App.getSettings().getColourScheme().getBg());

    title.setText(getReport().getType());
    locationText.setText(getReport().getLocationName());
    latText.setText(Double.toString(getReport().getLat()));
    lonText.setText(Double.toString(getReport().getLon()));
    commentText.setText(getReport().getComment());

    // The received time is formatted for the device's locale with both the date and the time
    // shown.
    String formattedDate = DateUtils
        .formatDateTime(getActivity(),
            getReport().getReceivedAt().getTime(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    receivedText.setText(formattedDate);

    LinearLayout additionalFieldsLayout = v.findViewById(R.id.addFieldsLayout);

    // One additional_field row is inflated for each extra field, in list order. With no extra
    // fields the layout stays empty.
    for(OutsideReportExtraFieldValue field : getReport().getExtraFields()){
      View fieldView = inflater.inflate(R.layout.additional_field, null);
      ((TextView)fieldView.findViewById(R.id.nameTextView)).setText(field.getName());
      ((TextView)fieldView.findViewById(R.id.valueTextView)).setText(field.getValue());
      additionalFieldsLayout.addView(fieldView);
    }

    if (getReport().isHasImage()) {
      imageView.setVisibility(View.VISIBLE);
      // The thumbnail is requested at 100 dp converted to pixels. If that conversion gives 200,
      // the URL ends in &width=200&height=200.
      final int thumbnailSize = LayoutUtils.dipToPixels(getActivity(), 100);
      imageView.load(App.getSettings().urlOutsideReportImageUrl()
          + "?id=" + getReport().getReportId()
          + "&width=" + thumbnailSize
          + "&height=" + thumbnailSize
      );
    } else {
      imageView.setVisibility(View.GONE);
    }

    // Runs last so the new text colour also reaches the extra-field rows added above.
    setTextColourRecursively(v, App.getSettings().getColourScheme().getFg());

    return v;
  }

  @Override public void onStart() {
    super.onStart();
    ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_myarea_report);
  }

  @OnClick(R.id.imageView) void onImageViewClick() {
    pushFragment(PhotoFragment.newInstance(App.getSettings().urlOutsideReportImageUrl()
            + "?id=" + getReport().getReportId()),
        true, null);
  }

  @OnClick(R.id.showOnMapButton) void onShowOnMapButtonClick() {
    ((MyArea) getTargetFragment()).setCenterOnReportOnStart(report.getReportId());
    popFragment();
  }

  private OutsideReport getReport() {
    if (report == null) {
      report = SimpleXmlUtils.fromXML(OutsideReport.class, getArguments().getString("report"));
    }
    return report;
  }

  /**
   * Only views whose class is exactly TextView are recoloured. Subclasses such as Button or
   * EditText fail the getClass() test and keep their colours.
   */
  private void setTextColourRecursively(ViewGroup parent, int textColour){
    for(int i = 0; i < parent.getChildCount(); i++){
      View c = parent.getChildAt(i);
      if(c instanceof ViewGroup){
        setTextColourRecursively((ViewGroup)c, textColour);
      }else if(c!=null){
        if(c.getClass() == TextView.class){
          ((TextView)c).setTextColor(textColour);
        }
      }
    }
  }
}
