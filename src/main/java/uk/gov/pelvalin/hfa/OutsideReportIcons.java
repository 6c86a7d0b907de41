/*
 * Links each outside-report type to an image name and three drawables: a menu icon, a map marker
 * and a selected map marker. A static map, built when the enum loads and keyed by image name in
 * declaration order, lets getInstance turn a name into its entry. Unknown names fall back to
 * OTHER.
 */
package uk.gov.pelvalin.hfa;

import java.util.LinkedHashMap;
import java.util.Map;

public enum OutsideReportIcons {

	ABANDONED_VEHICLE(		"wheel",	R.drawable.menuicon_abandoned_vehicle,		R.drawable.marker_abandoned_vehicle,		R.drawable.marker_abandoned_vehicle_sel ),
	ANTISOCIAL_BEHAVIOUR(	"bottles",	R.drawable.menuicon_antisocial_behaviour,	R.drawable.marker_antisocial_behaviour,		R.drawable.marker_antisocial_behaviour_sel ),
	DUMPED_RUBBISH(			"bag",		R.drawable.menuicon_dumped_rubbish,			R.drawable.marker_dumped_rubbish,			R.drawable.marker_dumped_rubbish_sel ),
	GRAFFITI(				"can",		R.drawable.menuicon_graffiti,				R.drawable.marker_graffiti,					R.drawable.marker_graffiti_sel ),
	POTHOLE(				"pothole",	R.drawable.menuicon_pothole,				R.drawable.marker_pothole,					R.drawable.marker_pothole_sel ),	
	STREET_LIGHTING(		"bulb",		R.drawable.menuicon_street_lighting, 		R.drawable.marker_street_lighting,			R.drawable.marker_street_lighting_sel ),
	STREET_FURNITURE(		"street",	R.drawable.menuicon_street_furniture,		R.drawable.marker_street_furniture,			R.drawable.marker_street_furniture_sel ),
	OTHER( 					"question", R.drawable.menuicon_other,					R.drawable.marker_other,					R.drawable.marker_other_sel );
	
	private static Map<String, OutsideReportIcons> INSTANCES;	
	
	static {
		// Filled from values(), so any constant added above can be found by getInstance without
		// extra code. If two constants shared an image name, only the later one would be reachable
		// by that name.
		INSTANCES = new LinkedHashMap<String, OutsideReportIcons>();
		for( OutsideReportIcons instance : OutsideReportIcons.values() )
			INSTANCES.put( instance.getImageName(), instance );
	}

	private String imageName;
	private int menuIcon;
	private int mapIcon;
	private int mapIconSelected;

	private OutsideReportIcons( String imageName, int menuIcon, int mapIcon, int mapIconSelected ){
		this.imageName = imageName;
		this.menuIcon = menuIcon;
		this.mapIcon = mapIcon;
		this.mapIconSelected = mapIconSelected;
	}

	public String getImageName() {
		return imageName;
	}

	public int getMenuIcon() {
		return menuIcon;
	}

	public int getMapIcon() {
		return mapIcon;
	}

	public int getMapIconSelected() {
		return mapIconSelected;
	}

	/**
	 * Unknown or null names return OTHER. For example, "bulb" returns STREET_LIGHTING, while
	 * "lamp" returns OTHER. The lookup is case-sensitive, so "Bulb" also returns OTHER.
	 */
	public static OutsideReportIcons getInstance( String imageName ){
		if( !INSTANCES.containsKey(imageName))
			return OTHER;
		return INSTANCES.get(imageName);
	}
	
}
