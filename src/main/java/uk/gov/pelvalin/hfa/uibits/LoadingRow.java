/*
 * A row showing a loading message beside a progress bar, inflated from row_loading and tinted with
 * the colour scheme's foreground.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class LoadingRow extends RelativeLayout {
	
	public LoadingRow( Context context ) {
		super(context);
		initialize(context);
	}
	
	public LoadingRow( Context context, AttributeSet attrs ) {
		super(context, attrs);
		initialize(context);
	}
	
	public LoadingRow( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Every constructor ends here, so rows built in code or from XML get the same children,
	 * attached directly to this layout and found by id on each getter call.
	 */
	private void initialize( Context context ) {		
		LayoutInflater.from(context).inflate(R.layout.row_loading, this, true);
		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}
	
	public TextView getTextView() {
		return (TextView) findViewById(R.id.text);
	}
	
	public ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progressBar);
	}
	
}
