/*
 * Keeps the inside-report category tree, caching it in memory and storing its JSON in the default
 * shared preferences. The getter parses the stored JSON only on first call and reuses the result.
 * The setter stores the caller's JSON and parsed tree together, so the two must describe the same
 * categories.
 */
package uk.gov.pelvalin.hfa;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.gov.pelvalin.hfa.service.InsideReportCategoriesParser;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;

public class DataModel {

	private static final String INSIDE_REPORTS_CATEGORIES = "insideReportsCategories";
	
	private static final boolean COMMIT_IMMEDIATELY = true;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private InsideReportCategory insideReportRootCategory;
	
	DataModel() {
		prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp().getApplicationContext());
		editor = prefs.edit();
	}
	
	public InsideReportCategory getInsideReportRootCategory() {
		// Returns null when nothing has been saved yet. A null result is not cached, so the
		// preferences are read again on the next call.
		if( insideReportRootCategory != null )
			return insideReportRootCategory;
		String json = prefs.getString(INSIDE_REPORTS_CATEGORIES, null);
		if( json != null )
			insideReportRootCategory = InsideReportCategoriesParser.parse(json);
		return insideReportRootCategory;
	}

	public void setInsideReportRootCategory(String json, InsideReportCategory category) {
		editor.putString(INSIDE_REPORTS_CATEGORIES, json);
		insideReportRootCategory = category;
		if( COMMIT_IMMEDIATELY )	editor.commit();
	}

}
