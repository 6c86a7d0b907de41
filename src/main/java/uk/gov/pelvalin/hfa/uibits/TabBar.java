/*
 * A LinearLayout, horizontal by default, holding two buttons labelled "Button 1" and "Button 2",
 * with its own layout params taken from LayoutUtils.FPWC.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class TabBar extends LinearLayout {


	public TabBar(Context context) {
		super(context);
		this.setLayoutParams(LayoutUtils.FPWC);
		Button tb1 = new Button(context);
		tb1.setText("Button 1");
		Button tb2 = new Button(context);
		tb2.setText("Button 2");
		addView(tb1);
		addView(tb2);
		
	}
	

	
}
