/*
 * Provides a form for adding a comment, with an optional photo, to the report whose id is stored
 * in its arguments. The comment box and submit button are laid out by the base report fragment and
 * then moved into a RelativeLayout. Submitting runs a web-service loader under id 1. On success
 * the target MyReport is told to reload its comments, and this fragment is popped. On error the
 * message is shown in a dialog.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import uk.gov.pelvalin.common.outsidereports.ReportFragment;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class AddCommentForm extends ReportFragment {

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity)getActivity()).trackView(R.string.ga_screen_inside_report_my_report_add_comment);
    }

    private EditText comment;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is cast to ScrollView. Fill-viewport lets the inner layout stretch
        // to the full screen height.
        ScrollView view = (ScrollView)super.onCreateView(inflater, container, savedInstanceState);
        view.setFillViewport(true);
        addTextView(R.string.mr_comment);
        // The field and button are added by the base helpers and then moved in here, so the button
        // is pinned to the bottom and the comment fills the space above it.
        RelativeLayout layout = new RelativeLayout(getActivity());
        LinearLayoutParamsGenerator.FPFP().apply(layout);
        getLayoutView().addView(layout);
        comment = addEditText(LayoutUtils.dipToPixels(getActivity(), 200), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        Button button = addButton(R.string.mr_submit, submitButtonListener);
        // A generated id is needed because the comment's ABOVE rule refers to the button by id.
        button.setId(nextViewId());
        getLayoutView().removeView(comment);
        getLayoutView().removeView(button);
        RelativeLayoutParamsGenerator.FPWC().addRule(RelativeLayout.ALIGN_PARENT_BOTTOM).addRule(RelativeLayout.CENTER_HORIZONTAL).apply(button);
        RelativeLayoutParamsGenerator.FPFP().addRule(RelativeLayout.ABOVE, button.getId()).apply(comment);
        layout.addView(comment);
        layout.addView(button);
        // This listens on loader id 1, the same id doSubmitComment uses, so a submission's result
        // reaches onLoaderResultListener.
        attachToLoader(1, onLoaderResultListener, new BaseFragment.NopOnCancelListener());
        return view;
    }

    private View.OnClickListener submitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text blocks submission with an alert; no request is made.
            if (TextUtils.isEmpty(comment.getText())) {
                showAlertDialog(R.string.mr_enter_text);
            } else {
                doSubmitComment();
            }
        }
    };

    private OnLoaderResultListener<InsideReportComment> onLoaderResultListener = new OnLoaderResultListener<InsideReportComment>() {

        @Override
        public void onLoaderResult(Loader<InsideReportComment> l, InsideReportComment addedComment) {
            ((MyReport)getTargetFragment()).setReloadCommentsOnCreateView();
            Toast.makeText(getActivity(), R.string.mr_comment_added, Toast.LENGTH_LONG).show();
            popFragment();
        }

        @Override
        public void onLoaderError(Loader<InsideReportComment> l, Exception e) {
            showAlertDialog(e.getLocalizedMessage());
        }
    };

    public static AddCommentForm newInstance(int reportId) {
        AddCommentForm fragment = new AddCommentForm();
        // The report id is kept in the arguments so it is still there when the fragment is
        // recreated.
        Bundle args = Collections.bundleWithKeysAndValues("reportId", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    private int getReportId() {
        // If the key is missing, getInt returns 0.
        return getArguments().getInt("reportId");
    }

    private void doSubmitComment() {
        // The photo path is sent only when isPhotoLoaded() is true; otherwise null is passed.
        startSingleUseLoader(1, R.string.ir_submitting_comment, WebService.submitComment(getReportId(), comment.getText().toString(), isPhotoLoaded() ? getImagePath() : null), onLoaderResultListener, new BaseFragment.NopOnCancelListener() );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApp.logMethod();
    }

}
