/*
 * Shows a Partner's name and its icon fetched through the shared ImageLoader. setAssociation
 * starts a load with this row as listener and shows the progress bar; imageLoaded or error later
 * hides it, and switching partners cancels the previous request first.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.ImageLoader;

public class Row3 extends RelativeLayout implements ImageLoader.OnImageLoadedListener {
	
	private Partner assn;
	
	public Row3( Context context ) {
		super(context);
		initialize(context);
	}
	
	public Row3( Context context, AttributeSet attrs ) {
		super(context, attrs);
		initialize(context);
	}
	
	public Row3( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize( Context context ) {		
		LayoutInflater.from(context).inflate(R.layout.row3, this, true);
	}
	
	public void setAssociation( Partner assn ) {
		// Passing the same instance again keeps the current image and any load in flight instead
		// of restarting them.
		if ( assn == this.assn ) return;
		if ( this.assn != null ) {
			// Cancelling by the old URL and this listener keeps a late result for the previous
			// partner from landing on this row.
			ImageLoader.getLoader().cancel(this.assn.getIconUrl(), this);	
		}
		this.assn = assn;
		getTextView().setText(assn.getName());
		// The old bitmap is cleared so it is not shown while the new icon loads or when the
		// partner has no icon URL.
		getImageView().setImageBitmap(null);
		if ( assn.getIconUrl() != null ) {
			getProgressBar().setVisibility(View.VISIBLE);
			ImageLoader.getLoader().load(assn.getIconUrl(), this);	
		} else {
			getProgressBar().setVisibility(View.GONE);
		}
	}

	@Override
	public void error(Exception error) {
		getProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void imageLoaded(Bitmap bitmap) {
		getImageView().setImageBitmap(bitmap);
		getProgressBar().setVisibility(View.GONE);
		
	}
	
	private TextView getTextView() {
		return (TextView) findViewById(R.id.text1);
	}
	
	private ImageView getImageView() {
		return (ImageView) findViewById(R.id.image);
	}
	
	private ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progressBar);
	}

}
