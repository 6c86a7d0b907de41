/*
 * Builds the form that submits an inside report for the category path it was given. onCreateView
 * adds labelled text fields, most prefilled from App settings, then five availability rows and a
 * submit button. A tap on submit runs doSubmitReport, which reads every field and saves the user
 * details to settings. It then validates and, only when nothing is missing, starts a loader that
 * calls WebService.submitInsideReport. onSubmitReportListener handles the outcome: on success it
 * shows a toast and finishes the activity, and on failure it shows the error in an alert.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.common.outsidereports.ReportFragment;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.app.BaseFormFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.Strings;

/**
 * Form to submit an inside report.
 */
public class InsideReportForm extends ReportFragment
{
  /**
   * Each edit field is assigned in onCreateView and read in doSubmitReport, so a submit tap must
   * come after the view is created.
   */
  private EditText detailsEdit;
  private EditText firstNameEdit;
  private EditText lastNameEdit;
  private EditText address1Edit;
  private EditText address2Edit;
  private EditText address3Edit;
  private EditText postcodeEdit;
  private EditText emailEdit;
  private EditText phoneEdit;
  /**
   * Id of the Monday row; gatherAvailability finds the Tuesday to Friday rows at mondayViewId + 1
   * to + 4.
   */
  private int mondayViewId;
  
  /**
   * Shared by attachToLoader in onCreateView and startSingleUseLoader in doSubmitReport, both
   * under loader id 1.
   */
  private final OnLoaderResultListener<InsideReport> onSubmitReportListener = //
      new OnLoaderResultListener<InsideReport>()
      {
        @Override
        public void onLoaderResult(Loader<InsideReport> loader, InsideReport result)
        {
          // Report created: notify and close the activity
          Toast.makeText(getActivity(), R.string.ir_report_created, Toast.LENGTH_LONG).show();
          // Finishes the whole activity rather than popping this fragment, so the category screens
          // pushed before the form close with it.
          getActivity().finish();
        }

        @Override
        public void onLoaderError(Loader<InsideReport> loader, Exception e)
        {
          // On failure the form stays open with its entered values, so the user can tap submit
          // again.
          showAlertDialog(e.getLocalizedMessage());
        }
      };
  
  private View.OnClickListener submitButtonTapped = (button) -> doSubmitReport();

  @Override public void onStart()
  {
    super.onStart();
    
    ((AppActivity)getActivity()).
        trackView(R.string.ga_screen_inside_report_details);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The superclass builds the form view; the addTextView, addEditText and addButton calls below
    // run after it has done so.
    final View v = super.onCreateView(inflater, container, savedInstanceState);

    // Create the UI
    addTextView(R.string.ir_details);
    // Details starts empty, while the other fields are prefilled from the user details kept in
    // settings.
    detailsEdit = addEditText(150, "", EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);

    addTextView(R.string.ir_firstname);
    firstNameEdit = addEditText(App.getSettings().getFirstName());
    firstNameEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);

    addTextView(R.string.ir_lastname);
    lastNameEdit = addEditText(App.getSettings().getLastName());
    lastNameEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);

    // The saved address may be null or hold fewer than three lines; each missing line becomes
    // null. For example, a two-line list leaves address3 null and the third field blank.
    final List<String> address = App.getSettings().getAddress();
    final String address1 = address != null && address.size() > 0 ? address.get(0) : null;
    final String address2 = address != null && address.size() > 1 ? address.get(1) : null;
    final String address3 = address != null && address.size() > 2 ? address.get(2) : null;

    addTextView(R.string.ir_address);
    address1Edit = addEditText(address1);
    address1Edit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
    address2Edit = addEditText(address2);
    address2Edit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
    address3Edit = addEditText(address3);
    address3Edit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);

    addTextView(R.string.ir_postcode);
    postcodeEdit = addEditText(App.getSettings().getPostcode());
    
    addTextView(R.string.ir_email);
    emailEdit = addEditText(App.getSettings().getEmail());
    emailEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    addTextView(R.string.ir_phone);
    phoneEdit = addEditText(App.getSettings().getPhone());
    phoneEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
    
    addTextView(R.string.your_availability);
    // The five rows must be added in this order with consecutive ids, because gatherAvailability
    // locates them by offset from mondayViewId.
    mondayViewId = nextViewId();
    addAvailabilityRow(mondayViewId, R.string.monday);
    addAvailabilityRow(nextViewId(), R.string.tuesday);
    addAvailabilityRow(nextViewId(), R.string.wednesday);
    addAvailabilityRow(nextViewId(), R.string.thursday);
    addAvailabilityRow(nextViewId(), R.string.friday);

    addButton(R.string.ir_submit, submitButtonTapped);

    // Uses the same loader id 1 as the submit in doSubmitReport, so the result listener is
    // attached to that loader when the view is built.
    attachToLoader(1, onSubmitReportListener, new NopOnCancelListener());

    return v;
  }

  /**
   * Adds a row for availability for one day of the week.
   * 
   * @param viewId
   * @param labelResId
   */
  private void addAvailabilityRow(int viewId, int labelResId)
  {
    final AvailabilityRow row = new AvailabilityRow(getLayoutView().getContext(), labelResId);
    // The id is how gatherAvailability finds this row again later.
    row.setId(viewId);
    // Availability defaults to off for partner 311
    if (App.getSettings().getPartner().getId() == 311)
    {
      // Only when the partner id equals 311 do both toggles start off; otherwise they keep the
      // checked default set in the AvailabilityRow constructor.
      row.setAM(false);
      row.setPM(false);
    }
    final int padding = LayoutUtils.dipToPixels(getActivity(), 10);
    // The horizontal margin is 10dp and the vertical margin is half that, 5dp, above and below, so
    // adjacent rows sit 10dp apart.
    LinearLayoutParamsGenerator.FPWC().setMargins(padding, padding / 2, padding, padding / 2)
        .apply(row);
    getLayoutView().addView(row);
  }

  /**
   * Builds a List of availabilities based on the rows in the UI.
   * 
   * @return the List.
   */
  private List<String> gatherAvailability()
  {
    // The prefixes follow the Monday to Friday row order. For example, a Thursday with only AM on
    // adds "thAM", and a day with both toggles off adds nothing.
    final String prefixes[] = new String[]{ "m", "t", "w", "th", "f" };
    final List<String> avail = new ArrayList<>();
    for (int i = 0; i < prefixes.length; i++)
    {
      final AvailabilityRow row = //
      getLayoutView().findViewById(mondayViewId + i);
      if (row.getAM())
        avail.add(prefixes[i] + "AM");
      if (row.getPM())
        avail.add(prefixes[i] + "PM");
    }
    return avail;
  }

  /**
   * @param details
   * @param firstName
   * @param lastName
   * @param address
   * @param postcode
   * @param email
   * @param phone
   * @return the validation errors joined by newlines, empty if the input is valid.
   */
  private static String validate(String details, String firstName, String lastName,
      List<String> address, String postcode, String email, String phone)
  {
    // Each empty field adds its own message in field order, and the messages are joined with
    // newlines. For example, an empty first name and an empty phone give a two-line message; all
    // fields filled gives the empty string.
    final List<String> errors = new ArrayList<>();
    if (details.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_details_required));
    if (firstName.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_firstname_required));
    if (lastName.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_lastname_required));
    // The address is checked by list size rather than by text length, so the check depends on the
    // list doSubmitReport builds from the three lines.
    if (address.size() == 0)
      errors.add(App.getApp().getString(R.string.ir_address_required));
    if (postcode.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_postcode_required));
    if (email.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_email_required));
    if (phone.length() == 0)
      errors.add(App.getApp().getString(R.string.ir_phone_required));
    return Strings.concatenate(errors, "\n");
  }

  /**
   * @param category the category path string.
   * @return a new InsideReportForm.
   */
  public static BaseFormFragment newInstance(String category)
  {
    // The category is the path string of category names that InsideReportCategories joins with
    // "|".
    final Bundle args = Collections.bundleWithKeysAndValues("category", category);
    final BaseFormFragment f = new InsideReportForm();
    f.setArguments(args);
    return f;
  }

  /**
   * Returns the category associated with this Fragment.
   * 
   * @return the category.
   */
  private String getCategory()
  {
    return getArguments().getString("category");
  }

  /**
   * Submits the report and presents a dialog.
   */
  private void doSubmitReport()
  {
    final String details = detailsEdit.getText().toString();
    final String firstName = firstNameEdit.getText().toString();
    final String lastName = lastNameEdit.getText().toString();
    final List<String> address = Strings.sparseStringsToList(false, address1Edit.getText()
        .toString(), address2Edit.getText().toString(), address3Edit.getText().toString());
    final String postcode = postcodeEdit.getText().toString();
    final String email = emailEdit.getText().toString();
    // The details are written to settings before validation runs, so even the values of a rejected
    // form prefill the next form.
    final String phone = phoneEdit.getText().toString();

    // Update settings
    App.getSettings().setUserDetails(firstName, lastName, address, postcode, email, phone);

    // Validate and submit a report
    final String error = validate(details, firstName, lastName, address, postcode, email, phone);
    // An empty error string means every check in validate passed.
    if (error != null && error.length() > 0)
      showAlertDialog(error);
    else
    {
      // Availability is read only for a valid form, just before the request is built.
      final List<String> availability = gatherAvailability();
      // The image path is sent only if a photo is loaded, otherwise null. Phone is passed before
      // email here, the reverse of the order validate takes them.
      startSingleUseLoader(1, R.string.ir_submitting_report, //
          WebService.submitInsideReport(getCategory(), isPhotoLoaded() ? getImagePath() : null,
              details, firstName,
              lastName, address, postcode, phone, email, availability), onSubmitReportListener,
          new NopOnCancelListener());
    }
  }

  /**
   * A row with a label and two toggle buttons, one for AM the other for PM availability.
   */
  private class AvailabilityRow extends RelativeLayout
  {
    /**
     * Each toggle is created in the constructor and starts checked.
     */
    private ToggleButton buttonAM;
    private ToggleButton buttonPM;

    /**
     * @param context
     * @param dayLabelResId
     */
    public AvailabilityRow(Context context, int dayLabelResId)
    {
      super(context);

      // The padding is 10dp converted to pixels and is used as the side margins of both text
      // labels.
      final int padding = LayoutUtils.dipToPixels(getActivity(), 10);

      // Label at left
      final TextView label = new TextView(context);
      label.setText(dayLabelResId);
      label.setTextColor(App.getSettings().getColourScheme().getFg());
      // Ids 2 to 6 are reused in every row; the LEFT_OF rules resolve them among this row's
      // children only.
      label.setId(2);
      RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.CENTER_VERTICAL).apply(label);
      addView(label);

      // Toggle at far right
      buttonPM = new ToggleButton(getActivity());
      buttonPM.setTextOn(getActivity().getText(R.string.yes));
      buttonPM.setTextOff(getActivity().getText(R.string.no));
      buttonPM.setChecked(true);
      buttonPM.setId(3);
      RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.ALIGN_PARENT_RIGHT).apply(buttonPM);
      addView(buttonPM);

      // Text to left of toggle
      final TextView labelPM = new TextView(getActivity());
      labelPM.setText(R.string.availability_PM);
      labelPM.setTextColor(App.getSettings().getColourScheme().getFg());
      labelPM.setId(4);
      RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, buttonPM.getId())
          .addRule(RelativeLayout.CENTER_VERTICAL).setMargins(padding, 0, padding, 0)
          .apply(labelPM);
      addView(labelPM);

      // Another toggle to the left of that
      buttonAM = new ToggleButton(getActivity());
      buttonAM.setTextOn(getActivity().getText(R.string.yes));
      buttonAM.setTextOff(getActivity().getText(R.string.no));
      buttonAM.setChecked(true);
      buttonAM.setId(5);
      RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, labelPM.getId())
          .addRule(RelativeLayout.CENTER_VERTICAL).apply(buttonAM);
      addView(buttonAM);

      // Another text to left of another toggle
      final TextView labelAM = new TextView(getActivity());
      labelAM.setText(R.string.availability_AM);
      labelAM.setTextColor(App.getSettings().getColourScheme().getFg());
      labelAM.setId(6);
      RelativeLayoutParamsGenerator.WCWC().addRule(RelativeLayout.LEFT_OF, buttonAM.getId())
          .addRule(RelativeLayout.CENTER_VERTICAL).setMargins(padding, 0, padding, 0)
          .apply(labelAM);
      addView(labelAM);
    }

    /**
     * Returns whether AM availability is on.
     */
    public boolean getAM()
    {
      // gatherAvailability reads this value when the report is submitted.
      return buttonAM.isChecked();
    }

    /**
     * Returns whether PM availability is on.
     */
    public boolean getPM()
    {
      return buttonPM.isChecked();
    }

    public void setAM(boolean on)
    {
      // Used only to turn both toggles off for partner 311 in addAvailabilityRow.
      buttonAM.setChecked(on);
    }

    public void setPM(boolean on)
    {
      buttonPM.setChecked(on);
    }
  }
}
