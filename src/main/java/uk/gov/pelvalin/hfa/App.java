/*
 * Application subclass that lazily creates and hands out app-wide singletons: analytics trackers
 * keyed by tracker name, a DataModel and a Settings object, each reached through static getters
 * that go via BaseApp.getBaseApp(). On start-up it logs the settings GUID and, once the base class
 * has initialised, applies the saved locale. On low memory it also notifies the shared
 * ImageLoader. It maps the base library's AppSpecificValue ids to this app's string, layout and
 * animation resources.
 */
package uk.gov.pelvalin.hfa;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib2.BaseApp;

public class App extends BaseApp{

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
	}

	public static App getApp() {
		return (App)BaseApp.getBaseApp();
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
		
	/**
	 * Creates a tracker on the first request for each name and caches it. Every name is built from
	 * the same R.xml.app_tracker config, so APP_TRACKER and GLOBAL_TRACKER get separate Tracker
	 * instances from one configuration. The method is synchronized so two threads cannot both miss
	 * the cache and create two trackers for one name.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
	
	private DataModel data;
	/**
	 * Builds the DataModel on first call and returns the same one afterwards. DataModel's
	 * constructor reads the app context through App.getApp(), so this must not run before the
	 * application object exists.
	 */
	public static DataModel getData() {
		return App.getApp().getDataImpl();
	}
	private DataModel getDataImpl() {
		if( data == null )
			data = new DataModel();
		return data;
	}

	private Settings settings;
	public static Settings getSettings() {
		return App.getApp().getSettingsImpl();
	}
	private Settings getSettingsImpl() {
		if( settings == null )
			settings = new Settings();
		return settings;
	}

	@Override
	public void onCreate() {
		// Settings is created here on first use, before the base onCreate runs, while its locale
		// is applied only after the base class has initialised.
		log("Application onCreate(). GUID: "+App.getSettings().guid());
		super.onCreate();
		App.getSettings().applyLocale(this);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.getLoader().onLowMemory();
	}
	
	@Override
	public int getAppSpecificValue(AppSpecificValue id) {
		switch (id) {
		
		case UNEXPECTED_SERVER_RESPONSE:	return R.string.unexpected_server_response;
		case CONNECTION_TIMEOUT_ERROR: 		return R.string.connection_timeout;
		case CONNECTION_WAS_RESET: 			return R.string.connection_reset;
		case NO_INTERNET_CONNECTION: 		return R.string.no_internet_connection;
		case INTERNAL_SERVER_ERROR: 		return R.string.internal_server_error;

		case PHOTO_BROWSER_LAYOUT: 			return R.layout.photo_browser_layout;
		case MAP_APIKEY:					return R.string.api_maps_key;
		
		case ALERT_DISMISS:					return R.string.OK;
		case INTERNAL_ERROR:				return R.string.internal_error;

		case FRAGMENT_SLIDE_LEFT_ENTER:		return R.anim.fragment_slide_left_enter;
		case FRAGMENT_SLIDE_LEFT_EXIT:		return R.anim.fragment_slide_left_exit;
		case FRAGMENT_SLIDE_RIGHT_ENTER:	return R.anim.fragment_slide_right_enter;
		case FRAGMENT_SLIDE_RIGHT_EXIT:		return R.anim.fragment_slide_right_exit;

		}
		// Reached only for an id with no case above, so any AppSpecificValue the base library
		// requests must have a case here or this throws.
		throw new RuntimeException();
	}

	@Override
	public String getLogTag() {
		return "HFA";
	}
	
}
