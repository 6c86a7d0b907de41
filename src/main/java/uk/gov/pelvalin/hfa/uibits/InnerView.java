package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class InnerView extends FrameLayout {
	
	private static enum Orientation { 
		VERTICAL,
		HORIZONTAL
	};
	
	private Orientation orientation;
	private HeaderView header;
	private View headerHr;
	private List<HomeButton> buttons;
	private int maxButtonsPerRow;
	
	public InnerView(Context context) {
		super(context);
		
		orientation = Orientation.VERTICAL;
		
		header = new HeaderView(context);
		addView(header);
		
		headerHr = new View(context);
		addView(headerHr);
		
		// Starts empty so measure and layout can run before setButtons.
		buttons = new ArrayList<HomeButton>();
		
	}
	
	public void setButtons( List<HomeButton> buttons ) {
		
		if ( this.buttons != null ) {
			for ( HomeButton btn : this.buttons ) {
				Log.d("Removing button", btn.getText().toString());
				removeView(btn);
			}
		}
		
		// Keeps the caller's list itself. Entries added to it later are measured and laid out but
		// never added as child views.
		this.buttons = buttons;
		for ( HomeButton btn : buttons ) {
			Log.d("Adding button", btn.getText().toString());
			addView(btn);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must run first so that getMeasuredWidth and getMeasuredHeight below hold values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();    
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);		
		int pad = LayoutUtils.dipToPixels(getContext(), 10);
		
		// Orientation follows the whole display, not this view's size. A square or wider display
		// counts as horizontal.
		if ( displayMetrics.widthPixels < displayMetrics.heightPixels ) {
			orientation = Orientation.VERTICAL;
		} else {
			orientation = Orientation.HORIZONTAL;
		}
		
		// Calculate number of buttons per row for measure/layout
		maxButtonsPerRow = ( orientation == Orientation.VERTICAL ? 2 : 4 );
		
		// Calculate widths. Preferred button width is 150dip. Use existing measured width,
		// less 50dip, to calculate space available for a button, and set button width to
		// lesser of preferred size and calculated size.
		int rowWidth = getMeasuredWidth() - LayoutUtils.dipToPixels(getContext(),50);
		// Example at density 3 with a 1080px width: rowWidth is 1080 - 150 = 930, two per row
		// allow 465, so the preferred 450px wins.
		int maxButtonWidth = rowWidth/maxButtonsPerRow;
		int preferredButtonWidth = LayoutUtils.dipToPixels(getContext(), 150);
		int buttonWidth = Math.min(preferredButtonWidth,maxButtonWidth);
		
		// Headerbar size. Header height aims for an overall aspect ratio of 2.75,
		// plus 4dip for the rule underneath.
		int headerHeight;
		if ( orientation == Orientation.VERTICAL ) {
			// Portrait divides the width and landscape the height. Example: 1080 / 2.75 = 392,
			// plus 12px for the rule gives 404.
			headerHeight = (int) ((double)getMeasuredWidth() / 2.75) + LayoutUtils.dipToPixels(getContext(), 4);
		} else {
			headerHeight = (int) ((double)getMeasuredHeight() / 2.75) + LayoutUtils.dipToPixels(getContext(), 4);
		}
		header.measure(
			MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY)
		);
		
		headerHr.measure(
			MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
			MeasureSpec.makeMeasureSpec(LayoutUtils.dipToPixels(getContext(), 4), MeasureSpec.EXACTLY)
		);
		
		int totalHeight = pad + headerHeight;
		
		int currentRowHeight = 0;
		
		for ( int i = 0; i < buttons.size(); i++ ) {
			
			buttons.get(i).measure(
				MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)	
			);
			
			currentRowHeight = Math.max(currentRowHeight, buttons.get(i).getMeasuredHeight());
			
			if ( i % maxButtonsPerRow == maxButtonsPerRow - 1 ) {
				totalHeight += currentRowHeight + pad;
				currentRowHeight = 0;
			}
				
		}
		
		// If buttons do not fill last row, add height anyway
		if ( buttons.size() % maxButtonsPerRow > 0 ) {
			totalHeight += currentRowHeight + pad;
		}
		
		// Use the larger of the measured height and the content height
		setMeasuredDimension( 
			getMeasuredWidth(), 
			( totalHeight <= getMeasuredHeight() ? getMeasuredHeight() : totalHeight )
		);
		
	}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		header.layout(
			0,
			0,
			header.getMeasuredWidth(),
			header.getMeasuredHeight()
		);
		
		// Puts the rule over the bottom 4dip of the header, not below it. The bottom edge equals
		// the header height.
		headerHr.layout(
			0,
			header.getMeasuredHeight() - headerHr.getMeasuredHeight(),
			headerHr.getMeasuredWidth(),
			(header.getMeasuredHeight() - headerHr.getMeasuredHeight()) + headerHr.getMeasuredHeight()
		);

		int pad = LayoutUtils.dipToPixels(getContext(), 15);
		int edge = LayoutUtils.tenDip(getContext());
		int rowTop = header.getMeasuredHeight() + edge;
		int maxRowHeight = 0;
		// Rounds up so a part-filled last row counts. For example, 5 buttons at 2 per row give 3
		// rows.
		int rowCount = (int)Math.ceil( (double)buttons.size() / (double)maxButtonsPerRow );
		
		for ( int btnIdx = 0; btnIdx < buttons.size(); btnIdx++ ) {
			
			HomeButton btn = buttons.get(btnIdx);

			// Buttons per row. Usually this is maxButtonsPerRow, but the final
			// row may hold fewer buttons.
			int btnsInRow = ( btnIdx/maxButtonsPerRow == rowCount - 1 ? buttons.size() - (maxButtonsPerRow * (rowCount-1)) : maxButtonsPerRow );
			int btnWidth = btn.getMeasuredWidth();
			int btnHeight = btn.getMeasuredHeight();
			
			// Calculate amount of invisible padding.
			int totalPad = (getMeasuredWidth() / btnsInRow - (btn.getMeasuredWidth() - pad))/(btnsInRow+1);
			int gap = btnsInRow * totalPad;
			int btnIdxOnRow = btnIdx%maxButtonsPerRow;
			
			int btnLeft = gap+(btnIdxOnRow * (btnWidth -pad+gap));
			
			btn.layout(
				btnLeft,
				rowTop,
				btnWidth+btnLeft,
				btnHeight+rowTop
			);
			
			// Track the tallest button on this row.
			maxRowHeight = Math.max(maxRowHeight, btn.getMeasuredHeight());

			// We have laid out the last button on this row, prepare for the next
			// by adding maxRowHeight to rowTop and resetting maxRowHeight.
			if ( btnIdxOnRow == btnsInRow-1 ) {
				rowTop += maxRowHeight;
				maxRowHeight = 0;
			}
		}
	}
	
	public void updateColors(  ColourScheme colours ) {

		header.setColor(
				colours.getHomeHeadBg(),
				colours.getHomeHeadFg()
			);
		
			headerHr.setBackgroundColor(
				colours.getHomeHeadHr()
			);
			
			// The background is read from the app-wide settings, not from colours.
			setBackgroundColor( App.getSettings().getColourScheme().getHomeBg() );
		
	}
	
	public void setTitle( String primary, String secondary, int resourceId ) {
		header.setTitle(primary, secondary, resourceId);
	}
	
}
