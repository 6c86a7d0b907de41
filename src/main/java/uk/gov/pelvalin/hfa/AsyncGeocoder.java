/*
 * Turns a coordinate into an address string on a background thread and hands the result to a
 * listener on the UI thread. Constructing the object starts the work at once; there is no separate
 * start call.
 */
package uk.gov.pelvalin.hfa;

import android.os.AsyncTask;

import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.Geocoder;

public class AsyncGeocoder {

	private Coordinate coordinate;
	private OnGeocodeLocationListener listener;
	
	public AsyncGeocoder(Coordinate coordinate, OnGeocodeLocationListener listener) {
		this.listener = listener;
		this.coordinate = coordinate;
		
		new Task().execute((Object)null);
	}
	
	private class Task extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object... data) {
			return Geocoder.getStringLocation(coordinate);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
        @Override
        protected void onPostExecute(Object result) {
			// The listener may be null, in which case the result is dropped. Whatever
			// Geocoder.getStringLocation returned is cast to String and passed as the address.
			if( listener != null )
				listener.onGeocodeLocation(coordinate, (String)result);
        }
	}
	
	public static interface OnGeocodeLocationListener {
		public void onGeocodeLocation(Coordinate coordinate, String address);
	}

}
