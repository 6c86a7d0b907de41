/*
 * Builds a vertical form in code. onCreateView wraps an empty vertical LinearLayout in a
 * ScrollView. Each add method creates one widget, gives it an id from nextViewId(), sets its
 * margins and appends it, so widgets appear in call order. Horizontal margins come from
 * getHorizontalMargin(), which subclasses may override. The add methods need onCreateView to have
 * run, since the layout is null before that.
 */
package uk.gov.pelvalin.lib.app;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class BaseFormFragment extends BaseFragment {

    /**
     * Holds the form's widgets; it is replaced each time the view is created.
     */
    private LinearLayout        layoutView;


    public BaseFormFragment () {
        super ();
    }    

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView      scrollView;
        
        scrollView = new ScrollView (getActivity());
        // The scroll view fills its parent while the inner layout is only as tall as its content,
        // so a long form scrolls.
        scrollView.setLayoutParams(LayoutUtils.FPFP);
        
        layoutView = new LinearLayout (getActivity());
        layoutView.setLayoutParams (LayoutUtils.FPWC);
        layoutView.setOrientation (LinearLayout.VERTICAL);
        scrollView.addView (layoutView);
        
        return (scrollView);
    }
    
    public LinearLayout getLayoutView () {
        return (layoutView);
    }
    
    
    protected TextView addTextView (int resourceId) {
        return (addTextView (getActivity().getString (resourceId)));
    }
    
    protected TextView addTextView (String text) {
        int             horizontalMargin = getHorizontalMargin();
        int             verticalMargin = LayoutUtils.dipToPixels (getActivity(), 4);
        TextView        textView = new TextView (getActivity());
        
        textView.setId (nextViewId ());
        textView.setText (text);
        
        LinearLayoutParamsGenerator.FPWC ().setMargins (horizontalMargin, verticalMargin, horizontalMargin, verticalMargin).apply (textView);
        
        getLayoutView().addView (textView);
        
        return (textView);
    }
    
    protected EditText addEditText (String text) {
        // A size of 0 keeps the field's height wrapping its content.
        return (addEditText (0, text, InputType.TYPE_CLASS_TEXT));
    }
    
    protected EditText addEditText (int size, String text, int inputType) {
        int                     horizontalMargin = getHorizontalMargin();
        int                     verticalMargin = LayoutUtils.dipToPixels (getActivity(), 3);
        EditText                editText;
        
        editText = new EditText (getActivity());
        editText.setId (nextViewId ());
        editText.setGravity (Gravity.TOP);
        editText.setText (text);
        // The multi-line flag is OR-ed into whatever input type the caller gives.
        editText.setInputType (InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType);
        editText.setSingleLine (false);
        
        // A non-zero size is a fixed height in dp. The top margin is one and a half vertical
        // margins by integer division: a 6 px margin gives a top of 6 + 3 = 9 px and a bottom of 6
        // px.
        if ( size != 0 ) {
            LinearLayoutParamsGenerator.params(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dipToPixels (getActivity(), size)).setMargins (horizontalMargin, verticalMargin + verticalMargin / 2, horizontalMargin, verticalMargin).apply(editText);
        } else {
            LinearLayoutParamsGenerator.FPWC ().setMargins (horizontalMargin, verticalMargin, horizontalMargin, verticalMargin).apply (editText);
        }
        
        getLayoutView().addView (editText);
        
        return (editText);
    }
    
    protected CheckBox addCheckBox (int textResourceId, CompoundButton.OnCheckedChangeListener listener) {
        return (addCheckBox (getActivity().getString (textResourceId), listener));
    }
    
    protected CheckBox addCheckBox (String text, CompoundButton.OnCheckedChangeListener listener) {
        int             horizontalMargin = getHorizontalMargin();
        int             verticalMargin = LayoutUtils.dipToPixels (getActivity(), 4);
        CheckBox        checkBox = new CheckBox (getActivity());
        
        checkBox.setId (nextViewId ());
        checkBox.setText (text);
        // The state is set before the listener is attached, so the initial unchecked state never
        // reaches the listener.
        checkBox.setChecked (false);
        checkBox.setOnCheckedChangeListener (listener);
        
        LinearLayoutParamsGenerator.FPWC ().setMargins (horizontalMargin, verticalMargin, horizontalMargin, verticalMargin).apply (checkBox);
        
        getLayoutView().addView (checkBox);
        
        return (checkBox);
    }
    
    protected Button addButton (int resourceId, View.OnClickListener listener) {
        int         horizontalMargin = getHorizontalMargin();
        int         verticalMargin = LayoutUtils.dipToPixels (getActivity(), 5);
        Button      button = new Button (getActivity());
        
        button.setId (nextViewId ());
        button.setOnClickListener (listener);
        // The label comes straight from a string resource id; unlike the other add methods, there
        // is no String form.
        button.setText (resourceId);
        
        LinearLayoutParamsGenerator.FPWC ().setMargins (horizontalMargin, verticalMargin, horizontalMargin, verticalMargin).apply (button);
        
        getLayoutView().addView (button);
        
        return (button);
    }
    
    protected int getHorizontalMargin () {
        // Ten dp converted to pixels for the current display; every widget uses it on both sides.
        return (LayoutUtils.dipToPixels (getActivity(), 10));
    }
}
