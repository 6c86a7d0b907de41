/*
 * Builds the details form for a report about an outside location and submits it as a background
 * loader. The category, coordinates and location name come from the fragment arguments that
 * newInstance writes. onCreateView adds the widgets in order: a comment box, a public-information
 * warning, one widget per category extra field, a contact-details checkbox with its hidden name,
 * email and phone fields, and a submit button. On submit, doSubmitReport checks the required
 * inputs, reads every widget back through the extraFields map, and passes everything to
 * WebService.submitOutsideReport. onLoaderResultListener then either closes the activity with a
 * toast or shows the error.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraField;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.hfa.vo.OutsideReportOptionList;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Strings;

public class OutsideReportForm extends ReportFragment {
    private OutsideReportCategory category;
    /**
     * Links each category extra field to the widget created for it in onCreateView, so
     * doSubmitReport can later pick the reading logic by the widget's class: CheckBox, EditText or
     * MultispinnerView.
     */
    private Map<OutsideReportExtraField, View> extraFields = new HashMap<OutsideReportExtraField, View>();

    private TextView warningText;
    private CheckBox sendContactDetails;
    private EditText firstNameEdit, lastNameEdit, emailEdit, phoneEdit, commentEdit;
    private TextView firstNameText, lastNameText, emailText, phoneText;


    /**
     * Shared by attachToLoader in onCreateView and by startSingleUseLoader in doSubmitReport. On
     * success it finishes the whole activity rather than popping this fragment. On failure it
     * keeps the form open so the user can resubmit.
     */
    private final OnLoaderResultListener<Void> onLoaderResultListener = new OnLoaderResultListener<Void>() {
        public void onLoaderResult(Loader<Void> loader, Void aVoid) {
            Toast.makeText(getActivity(), R.string.or_report_created, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        public void onLoaderError(Loader<Void> loader, Exception exception) {
            showAlertDialog(exception.getLocalizedMessage());
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity)getActivity()).trackView(R.string.ga_screen_outside_report_details);
    }
    /**
     * Relies on the superclass view to supply the layout that the add* helpers append to. The
     * order of the add* calls is the on-screen order of the widgets.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = super.onCreateView(inflater, container, savedInstanceState);

        Log.d("OutsideReportForm", "onCreateView() " +
	        getCategory().getName() + ", " +
                getLon() + ", " + getLat() + ", " + getLocationName()
	);



        addTextView(R.string.comment);
        // The comment is the only field checked unconditionally in doSubmitReport.
        commentEdit = addEditText(150, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        warningText = addTextView(R.string.public_information_warning);
        // Both sides are lowercased, so a category named, say, "ANTI-SOCIAL BEHAVIOUR" also hides
        // the warning.
        if ("Anti-social Behaviour".toLowerCase().equals(getCategory().getName().toLowerCase()))
        {
            warningText.setVisibility(View.GONE);
        }

        // Field types other than the three matched strings get no widget and no map entry, so they
        // are left out of the submission.
        for (final OutsideReportExtraField ef: getCategory().getExtraFields()) {
            if ("UITextField".equals(ef.getType())) {
                addTextView(ef.getLabel());
                EditText et = addEditText("");
                extraFields.put(ef, et);
            }

            if ("UIPicker".equals(ef.getType())) {
                MultispinnerView ms = new MultispinnerView(getActivity(), ef.getOptions());
                getLayoutView().addView(ms);
                extraFields.put(ef, ms);
            }

            if ("UICustomSwitch".equals(ef.getType())) {
                CheckBox cb = addCheckBox(ef.getLabel(), null);
                extraFields.put(ef, cb);
            }
        }

	// The contact fields are prefilled from the saved settings but start hidden.
	// contactDetailsClicked shows or hides them as a group.
	sendContactDetails = addCheckBox(R.string.or_contactdetails, contactDetailsClicked);
	firstNameText = addTextView(R.string.r_firstname);
	firstNameEdit = addEditText(App.getSettings().getFirstName());
	firstNameText.setVisibility(View.GONE);
	firstNameEdit.setVisibility(View.GONE);
	firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

	lastNameText = addTextView(R.string.r_lastname);
	lastNameEdit = addEditText(App.getSettings().getLastName());
	lastNameText.setVisibility(View.GONE);
	lastNameEdit.setVisibility(View.GONE);
	lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

	emailText = addTextView(R.string.r_email);
	emailEdit= addEditText(App.getSettings().getEmail());
	emailText.setVisibility(View.GONE);
	emailEdit.setVisibility(View.GONE);
	emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

	phoneText = addTextView(R.string.r_phone);
	phoneEdit = addEditText(App.getSettings().getPhone());
	phoneText.setVisibility(View.GONE);
	phoneEdit.setVisibility(View.GONE);
	phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

	addButton(R.string.r_submit, submitButtonTapped);
        // Uses loader id 1, the same id doSubmitReport starts with, so the result listener is
        // registered for that submission.
        attachToLoader(1, onLoaderResultListener, new BaseFragment.NopOnCancelListener());

        return view;
    }

    /**
     * Stores the category as an XML string beside the coordinates. The private getters read these
     * values back under the same keys, so the keys must match on both sides.
     */
    public static OutsideReportForm newInstance(OutsideReportCategory category,
                                        double lon, double lat,
                                        String locationName)
    {
       Bundle bundle = Collections.bundleWithKeysAndValues(
               "category", SimpleXmlUtils.toXML(category),
               "lon", lon,
               "lat", lat,
               "locationName", locationName
       );
       OutsideReportForm of = new OutsideReportForm();
       of.setArguments(bundle);
       return of;
    }

    /**
     * Deserialises the category XML once and caches it in the field, so later calls skip the
     * parse.
     */
    private OutsideReportCategory getCategory() {
        if (category == null)
            category = SimpleXmlUtils.fromXML(OutsideReportCategory.class, getArguments().getString("category"));
        return category;
    }
    private double getLon() { return getArguments().getDouble("lon"); }
    private double getLat() { return getArguments().getDouble("lat"); }
    private String getLocationName() { return getArguments().getString("locationName"); }


    private View.OnClickListener submitButtonTapped = new View.OnClickListener() {
        public void onClick(View v) {
            doSubmitReport();
        }
    };

    /**
     * Validation stops at the first failure, showing the same generic message, and nothing is
     * submitted.
     */
    private void doSubmitReport() {
        Integer error_msg = R.string.or_details_required;

        // The comment is the one field that is always mandatory.
        String comment = commentEdit.getText().toString();
        if (comment.length() == 0) {
            showAlertDialog(error_msg);
            return;
        }

        // Only a loaded photo is sent. Otherwise the image argument is null.
        String image = isPhotoLoaded() ? getImagePath() : null;

	// If the box is unchecked, all four contact values are null even when the user typed text and
	// then unchecked it.
	String firstName = sendContactDetails.isChecked() ? firstNameEdit.getText().toString() : null;
	String lastName = sendContactDetails.isChecked() ? lastNameEdit.getText().toString() : null;
	String  phone = sendContactDetails.isChecked() ? phoneEdit.getText().toString() : null;
	String  email = sendContactDetails.isChecked() ? emailEdit.getText().toString() : null;


        // Collect the values of the category's extra fields
        List<OutsideReportExtraFieldValue> efValues = new ArrayList<OutsideReportExtraFieldValue>();
        // HashMap iteration order decides both which mandatory field is checked first and the
        // order of efValues. That order is not the order the fields appear on the form.
        for (Map.Entry<OutsideReportExtraField, View> em : extraFields.entrySet()) {
            OutsideReportExtraFieldValue efv = new OutsideReportExtraFieldValue();
            efv.setLabel(em.getKey().getLabel());
            efv.setName(em.getKey().getName());
            if (em.getValue() instanceof CheckBox) {
                if (em.getKey().isMandatory() && ((CheckBox) em.getValue()).isChecked() == false) {
                    showAlertDialog(error_msg);
                    return;
                }
                // A switch is always sent, as the literal string "true" or "false".
                efv.setValue( ((CheckBox) em.getValue()).isChecked() ? "true" : "false");
                efValues.add(efv);
            }

            if (em.getValue() instanceof EditText) {
                if (em.getKey().isMandatory() && ((EditText)em.getValue()).getText().length() == 0) {
                    showAlertDialog(error_msg);
                    return;
                }
                efv.setValue( ((EditText) em.getValue()).getText().toString());
                efValues.add(efv);
            }

            if (em.getValue() instanceof MultispinnerView) {
                if (em.getKey().isMandatory() && ((MultispinnerView)em.getValue()).multispinnerValues() == null) {
                    showAlertDialog(error_msg);
                    return;
                }
                // The selected item of every spinner is joined with a comma and a space. For
                // example, spinners showing "Red" and "Large" give "Red, Large".
                efv.setValue( Strings.concatenate( ((MultispinnerView) em.getValue()).multispinnerValues(), ", "));
                efValues.add(efv);
            }
        }

        // Runs the request under loader id 1 with a progress message. The outcome reaches
        // onLoaderResultListener.
        startSingleUseLoader(1, R.string.or_submitting_report,
                WebService.submitOutsideReport(
                        getCategory().getName(),
                        image,
                        getLon(), getLat(), getLocationName(),
                        comment, firstName, lastName, phone, email,
                        efValues),
                onLoaderResultListener,
                new BaseFragment.NopOnCancelListener());
    }



    /**
     * Reads buttonView.isChecked() rather than the isChecked argument. Each state toggles all
     * eight label and edit views together.
     */
    private final CompoundButton.OnCheckedChangeListener contactDetailsClicked = new CompoundButton.OnCheckedChangeListener() {
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    if (buttonView.isChecked()) {
	        firstNameText.setVisibility(View.VISIBLE);
		firstNameEdit.setVisibility(View.VISIBLE);
		lastNameText.setVisibility(View.VISIBLE);
		lastNameEdit.setVisibility(View.VISIBLE);
		emailText.setVisibility(View.VISIBLE);
		emailEdit.setVisibility(View.VISIBLE);
		phoneText.setVisibility(View.VISIBLE);
		phoneEdit.setVisibility(View.VISIBLE);
	    } else {
	        firstNameText.setVisibility(View.GONE);
		firstNameEdit.setVisibility(View.GONE);
		lastNameText.setVisibility(View.GONE);
		lastNameEdit.setVisibility(View.GONE);
		emailText.setVisibility(View.GONE);
		emailEdit.setVisibility(View.GONE);
		phoneText.setVisibility(View.GONE);
		phoneEdit.setVisibility(View.GONE);
	    }
	}
    };



    /**
     * Lays out one Spinner per option list, side by side, to make a single compound picker for one
     * extra field.
     */
    private class MultispinnerView extends LinearLayout {
        public MultispinnerView(Context context, List<OutsideReportOptionList> data) {
            super(context);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setOrientation(LinearLayout.HORIZONTAL);

            setPadding(0, LayoutUtils.dipToPixels(context, 10), 0, 0);
            // Gives the container and each spinner a generated id.
            setId(nextViewId());

            for (OutsideReportOptionList s : data) {
                Spinner sp = new Spinner(getActivity());
                sp.setId(nextViewId());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_spinner_item,
                        s.getOptions());
                sp.setAdapter(adapter);
                addView(sp);
            }
        }

        /**
         * Collects values in child order, which matches the order of the option lists, and skips
         * any child that is not a Spinner.
         */
        private List<String> multispinnerValues() {
            List<String> vals = new ArrayList<String>();
            for (int i=0; i<getChildCount(); i++) {
                if (getChildAt(i) instanceof Spinner) {
                    vals.add((String) ((Spinner)getChildAt(i)).getSelectedItem());
                }
            }
            return vals;
        }


    }
}
