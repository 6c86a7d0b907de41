/*
 * A list item with an image and two lines of text, inflated from report_list_item, with its child
 * views bound to fields by ButterKnife and handed out by getters.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class ReportListItem extends LinearLayout {
	
	@BindView(R.id.imageView) 
	ImageView imageView;
	
	@BindView(R.id.text1)
	TextView text1;
	
	@BindView(R.id.text2)
	TextView text2;
	
	public ReportListItem( Context context ) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.report_list_item, this, true);
		
		//Make the binding...
		ButterKnife.bind(this);
		
		// text1 and text2 are only set by the bind call above, so these colour calls rely on it
		// running after inflation.
		text1.setTextColor( App.getSettings().getColourScheme().getFg() );
		text2.setTextColor( App.getSettings().getColourScheme().getFg() );
		
	} 
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public TextView getText1() {
		return text1;
	}
	
	public TextView getText2() {
		return text2;
	}
	
}
