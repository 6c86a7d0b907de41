package uk.gov.pelvalin.applib;

import uk.gov.pelvalin.lib2.location.Coordinate;

/**
 * A marker on a MapWrapper, carrying the object it stands for.
 */
public interface MapMarker<V> {

    V getObject();

    Coordinate getCoordinate();

    /**
     * The map library's own marker.
     */
    Object getImplementation();

    void setOnClickListener(OnClickListener<V> listener);

    boolean isDraggable();

    void setDraggable(boolean draggable);

    void setOnDragListener(OnDragListener<V> listener);

    interface OnClickListener<V> {
        /**
         * True when the click was handled.
         */
        boolean onMapMarkerClicked(MapMarker<V> marker);
    }

    interface OnDragListener<V> {
        void onMapMarkerDragStart(MapMarker<V> marker);

        void onMapMarkerDrag(MapMarker<V> marker);

        void onMapMarkerDragEnd(MapMarker<V> marker);
    }
}
