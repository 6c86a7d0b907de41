/*
 * A single-line text row usable as a checkable list item; when built as checkable, checking it
 * swaps its background between a translucent dark fill and full transparency.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class Row1 extends RelativeLayout implements Checkable {

	private boolean checked = false;
	private boolean checkable = false;
	
	public Row1( Context context, boolean checkable ) {
		super(context);
		this.checkable = checkable;
		LayoutInflater.from(context).inflate(R.layout.row1, this, true);
		
		// The text colour is read from the colour scheme once, at construction.
		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
		
	}
	
	public TextView getTextView() {
		return (TextView) findViewById(R.id.text1);
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Rows built as non-checkable ignore every call, so isChecked stays false and toggle has
		// no effect.
		if ( !checkable ) {
			return;
		}
		this.checked = checked;
		if ( checked ) {
			setBackgroundColor( 0x80000000 );
		} else {
			setBackgroundColor( 0x00000000 );
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked( !isChecked() );
	}

}
