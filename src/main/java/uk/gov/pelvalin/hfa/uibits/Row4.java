/*
 * Inflates row4 into itself and colours the title from the scheme; callers fill the title and the
 * icon through the getters, which look the views up by id.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

/**
 * Row with a title and an icon beside it.
 */
public class Row4 extends RelativeLayout {

	public Row4( Context context ) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.row4, this, true);
		// The colour is read only at construction.
		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}

	public TextView getTextView() {
		return (TextView) findViewById(R.id.text1);
	}

	public ImageView getImageView() {
		return (ImageView) findViewById(R.id.image);
	}

}
