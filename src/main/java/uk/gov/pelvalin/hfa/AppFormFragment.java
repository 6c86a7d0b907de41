package uk.gov.pelvalin.hfa;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import uk.gov.pelvalin.lib.app.BaseFormFragment;

/**
 * Form fragment that lets the base class build text views and check boxes, then recolours each
 * one's text with the foreground colour of the current Settings colour scheme. The scheme is read
 * at the moment each widget is added, so widgets created before a scheme change keep the old
 * colour.
 */
public class AppFormFragment extends BaseFormFragment {

	@Override
	protected TextView addTextView(String text) {
		TextView textView = super.addTextView(text);
		textView.setTextColor(App.getSettings().getColourScheme().getFg());
		return textView;
	}
	
	@Override
	protected CheckBox addCheckBox(int resId, CompoundButton.OnCheckedChangeListener listener) {
		CheckBox checkBox = super.addCheckBox(resId, listener);
		checkBox.setTextColor(App.getSettings().getColourScheme().getFg());
		return checkBox;
	}
	
	@Override
	protected CheckBox addCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
		CheckBox checkBox = super.addCheckBox(text, listener);
		checkBox.setTextColor(App.getSettings().getColourScheme().getFg());
		return checkBox;
	}
}
