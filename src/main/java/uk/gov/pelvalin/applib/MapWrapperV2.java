/*
 * Adapts a Google Maps v2 GoogleMap and its MapView to the MapWrapper interface, turning
 * Coordinate values into LatLng camera moves, projections and markers. Google Maps accepts only
 * one marker-click and one marker-drag listener per map, so this class installs a single
 * dispatcher of each kind the first time a marker is added. Each MapMarkerV2 registers its
 * listeners with those dispatchers. When the map reports an event for a raw Marker, the dispatcher
 * scans its registrations to find the matching wrapper and calls that wrapper's listener.
 * clearOverlays removes the markers and drops both dispatchers together.
 */
package uk.gov.pelvalin.applib;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import uk.gov.pelvalin.lib2.location.Coordinate;

public class MapWrapperV2 implements MapWrapper {

    private final MapView mMapView;
    private final GoogleMap mGoogleMap;
    /**
     * These stay null until the first addMapMarker call, and clearOverlays sets them back to null.
     */
    private GoogleMapOnMarkerClickListenerImpl onMarkerClickListener;
    private GoogleMapOnMarkerDragListenerImpl onMarkerDragListener;

    public MapWrapperV2(final MapView aMapView, final GoogleMap aGoogleMap) {

        this.mMapView = aMapView;
        this.mGoogleMap = aGoogleMap;
    }

    @Override
    public View getView() {

        return this.mMapView;
    }

    @Override
    public void setBuiltInZoomControls(boolean b) {

        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(b);
    }

    @Override
    public void setZoom(int aInitialZoom) {

        // The int is widened to the float zoom level, and moveCamera jumps there without
        // animation.
        final CameraUpdate zoom = CameraUpdateFactory.zoomTo(aInitialZoom);
        this.mGoogleMap.moveCamera(zoom);
    }

    @Override
    public void setCenter(final Coordinate coordinate) {
        final LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        final CameraUpdate movement = CameraUpdateFactory.newLatLng(latLng);
        if (this.mGoogleMap != null){
        	this.mGoogleMap.moveCamera(movement);
        }
    }

    @Override
    public void clearOverlays() {
        // Markers created before this call keep references to the old dispatchers. The next
        // addMapMarker installs new dispatchers, so listeners registered on those older markers
        // are no longer reached.
        this.mGoogleMap.clear();
        this.onMarkerClickListener = null;
        this.mGoogleMap.setOnMarkerClickListener(null);
        this.onMarkerDragListener = null;
        this.mGoogleMap.setOnMarkerDragListener(null);
    }

    @Override
    public Coordinate getMapCenter() {
        final CameraPosition cameraPosition = this.mGoogleMap.getCameraPosition();
        final LatLng latLng = cameraPosition.target;
        return new Coordinate(latLng.latitude, latLng.longitude);
    }

    /**
     * Creates a map marker.
     *
     * @param anchorDrawable the icon for the marker.
     * @param object the object held by the marker.
     * @param coordinate the coordinate for the marker.
     * @return the new MapMarker
     */
    @Override
    public <V> MapMarker<V> addMapMarker(final BitmapDrawable anchorDrawable,
                                        final V object,
                                        final Coordinate coordinate) {
        // supply OnMarkerClickListener if previously undefined:
        if (this.onMarkerClickListener == null) {
            // The check runs lazily here, so a map with no markers never gets a listener set.
            this.onMarkerClickListener = new GoogleMapOnMarkerClickListenerImpl();
            this.mGoogleMap.setOnMarkerClickListener(this.onMarkerClickListener);
        }

        // supply OnMarkerDragListener if previously undefined:
        if (this.onMarkerDragListener == null) {
            this.onMarkerDragListener = new GoogleMapOnMarkerDragListenerImpl();
            this.mGoogleMap.setOnMarkerDragListener(this.onMarkerDragListener);
        }

        final MarkerOptions markerOptions = new MarkerOptions();
        // The anchor puts the bottom-centre of the icon on the coordinate. For a 40x60 px bitmap,
        // pixel (20, 60) sits on the point, so a pin's tip marks the spot.
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(anchorDrawable.getBitmap()));
        final Marker marker = this.mGoogleMap.addMarker(markerOptions);
        // The same dispatcher instances go to every marker, so all markers on this map share one
        // registry of listeners.
        return new MapMarkerV2<V>(object, marker, this.onMarkerClickListener, this.onMarkerDragListener);
    }

    @Override
    public Coordinate pixelToCoordinate(int aX, int aY) {
        // The pixel is measured from the map view's top-left corner, and the map's current
        // projection converts it to latitude and longitude.
        final LatLng latLng = this.mGoogleMap.getProjection().fromScreenLocation(new Point(aX, aY));
        return new Coordinate(latLng.latitude, latLng.longitude);
    }

    @Override
    public void invalidate() {
        // Not used for Google Maps v2, the library does this for us.
    }

    static class GoogleMapOnMarkerDragListenerImpl implements GoogleMap.OnMarkerDragListener {

        /**
         * This is keyed by the wrapper, not by the raw Marker, so every lookup from a Marker has
         * to scan the entries.
         */
        private Map<MapMarker, MapMarker.OnDragListener> listenerMap = new HashMap<MapMarker, MapMarker.OnDragListener>();

        @Override
        public void onMarkerDragStart(final Marker marker) {

            final Entry<MapMarker, MapMarker.OnDragListener> entry = findEntry(marker);
            if (entry != null) {
                entry.getValue().onMapMarkerDragStart(entry.getKey());
            }
        }

        @Override
        public void onMarkerDrag(final Marker marker) {

            final Entry<MapMarker, MapMarker.OnDragListener> entry = findEntry(marker);
            if (entry != null) {
                entry.getValue().onMapMarkerDrag(entry.getKey());
            }
        }

        @Override
        public void onMarkerDragEnd(final Marker marker) {

            final Entry<MapMarker, MapMarker.OnDragListener> entry = findEntry(marker);
            if (entry != null) {
                entry.getValue().onMapMarkerDragEnd(entry.getKey());
            }
        }

        /**
         * This is a linear search over all registrations, and it returns null when no drag
         * listener was set for the marker. In that case the three drag callbacks do nothing.
         */
        private Entry<MapMarker, MapMarker.OnDragListener> findEntry(final Marker marker) {

            for (final Entry<MapMarker, MapMarker.OnDragListener> entry : this.listenerMap.entrySet()) {
                final Object val = entry.getKey().getImplementation();
                // The map hands back its own Marker, which is matched against the one each wrapper
                // holds.
                if (marker.equals(val)) {
                    return entry;
                }
            }

            return null;
        }

        <V> void addListener(final MapMarker<V> mapMarker, final MapMarker.OnDragListener<V> listener) {

            // The map keeps one entry per wrapper, so putting a wrapper a second time overwrites
            // its previous listener.
            this.listenerMap.put(mapMarker, listener);
        }
    }

    static class GoogleMapOnMarkerClickListenerImpl implements GoogleMap.OnMarkerClickListener {

        private Map<MapMarker, MapMarker.OnClickListener> listenerMap = new HashMap<MapMarker, MapMarker.OnClickListener>();

        @Override
        public boolean onMarkerClick(final Marker marker) {

            final Entry<MapMarker, MapMarker.OnClickListener> entry = this.findEntry(marker);
            // If no listener is registered, this returns false, which leaves Google Maps to apply
            // its default click handling. A registered listener's return value decides whether
            // that default is consumed.
            return (entry != null ? entry.getValue().onMapMarkerClicked(entry.getKey()) : false);
        }

        private Entry<MapMarker, MapMarker.OnClickListener> findEntry(final Marker marker) {

            for (final Entry<MapMarker, MapMarker.OnClickListener> entry : this.listenerMap.entrySet()) {
                final Object val = entry.getKey().getImplementation();
                // Matching works the same way as in the drag dispatcher, and the first wrapper
                // whose Marker equals the clicked one wins.
                if (marker.equals(val)) {
                    return entry;
                }
            }

            return null;
        }

        <V> void addListener(final MapMarker<V> mapMarker, final MapMarker.OnClickListener<V> listener) {

            this.listenerMap.put(mapMarker, listener);
        }
    }
}
