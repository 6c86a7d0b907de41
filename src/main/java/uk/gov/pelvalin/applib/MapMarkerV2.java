/*
 * Wraps one Google Maps Marker as a MapMarker that carries a caller-supplied object of type V.
 * Position and draggability are read from or written to the Marker on each call, and listeners go
 * to the map-wide dispatchers supplied by MapWrapperV2.
 */
package uk.gov.pelvalin.applib;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import uk.gov.pelvalin.lib2.location.Coordinate;

class MapMarkerV2<V> implements MapMarker<V> {

    private V object;
    private Marker implementation;
    /**
     * These dispatchers are shared by every marker added since the map's last clear, not owned by
     * this marker.
     */
    private final MapWrapperV2.GoogleMapOnMarkerClickListenerImpl clickListener;
    private final MapWrapperV2.GoogleMapOnMarkerDragListenerImpl dragListener;

    public MapMarkerV2(final V object, final Marker implementation,
            final MapWrapperV2.GoogleMapOnMarkerClickListenerImpl clickListener,
            final MapWrapperV2.GoogleMapOnMarkerDragListenerImpl dragListener) {

        this.object = object;
        this.implementation = implementation;
        this.clickListener = clickListener;
        this.dragListener = dragListener;
    }

    @Override
    public V getObject() {
        return this.object;
    }

    @Override
    public Coordinate getCoordinate() {
        // The position is read fresh each time, so the result reflects any drag that has moved the
        // marker.
        final LatLng position = this.implementation.getPosition();
        return new Coordinate(position.latitude, position.longitude);
    }

    @Override
    public Object getImplementation() {
        return this.implementation;
    }

    @Override
    public void setOnClickListener(final OnClickListener<V> clickListener) {
        // This wrapper becomes the map key, so a second call replaces the earlier listener rather
        // than adding one.
        this.clickListener.addListener(this, clickListener);
    }

    @Override
    public boolean isDraggable() {
        return this.implementation.isDraggable();
    }

    @Override
    public void setDraggable(boolean draggable) {
        this.implementation.setDraggable(draggable);
    }

    @Override
    public void setOnDragListener(OnDragListener<V> dragListener) {
        this.dragListener.addListener(this, dragListener);
    }
}
