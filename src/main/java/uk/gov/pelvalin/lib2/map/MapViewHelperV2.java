/*
 * Builds a map view for an activity by stacking a MapView, an ImageView and a transparent
 * FrameLayout inside one FrameLayout, then forwards the host's lifecycle calls to the MapView.
 * onCreateView creates these views and starts loading the map asynchronously, storing the
 * resulting GoogleMap for getMap. The host must call onCreateView before the other lifecycle
 * methods, and onResume is what shows the map and hides the image.
 */
package uk.gov.pelvalin.lib2.map;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public class MapViewHelperV2 implements MapViewHelper {

    /**
     * Stays null until the getMapAsync callback in onCreateView fires, so getMap can return null
     * before the map is ready.
     */
    private GoogleMap mGoogleMap;
    private MapView mapView;
    private ImageView imageView;
    private FrameLayout frameLayout;
    private FrameLayout dummyLayout;
    private Activity parentActivity;



    public MapViewHelperV2(Activity parent){

        this.parentActivity = parent;

    }

    @Override
    public Version getVersion(){
        return Version.V2;
    }

    public View getView(){
        return this.mapView;
    }

    public GoogleMap getMap(){
        return mGoogleMap;
    }

    public View onCreateView(Bundle savedInstance){

        this.mapView = new MapView(parentActivity);

        //Create mapview, imageview and frame and add imageview to the frame
        this.mapView.onCreate(savedInstance);
        this.mapView.setVisibility(View.GONE);
        this.mapView.getMapAsync(googleMap -> this.mGoogleMap = googleMap);

        this.imageView = new ImageView(parentActivity);
        this.imageView.setVisibility(View.GONE);
        this.dummyLayout = new FrameLayout(parentActivity);
        this.dummyLayout.setBackgroundColor(Color.TRANSPARENT);

        this.frameLayout = new FrameLayout(parentActivity);

        // Add mapview to the frame
        this.mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(this.mapView);

        // Add imageview to the frame
        this.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(this.imageView);


        this.dummyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so this transparent layer is drawn above both the map and the image.
        frameLayout.addView(this.dummyLayout);

        frameLayout.requestTransparentRegion(mapView);

        return frameLayout;
    }

    /**
     * Needs onCreateView to have run first, because mapView is used here without a null check;
     * onSaveInstanceState and onPause have the same need.
     */
    public void onResume() {
        this.mapView.onResume();

        this.imageView.setVisibility(View.GONE);
        this.mapView.setVisibility(View.VISIBLE);
    }

    public void onSaveInstanceState(Bundle bundle) {
        this.mapView.onSaveInstanceState(bundle);
    }

    public void onPause() {
        this.mapView.onPause();
    }

    public void onStop(){

    }

    public void onDestroy(){

        // Avoids a null dereference when onDestroy comes without an earlier onCreateView.
        if(this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    public void onDestroyView() {

    }

}
