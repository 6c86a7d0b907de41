/*
 * Stand-in for Google Maps' Marker: a marker on the stand-in map, moved when it is dragged.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private boolean draggable;
    private final BitmapDescriptor icon;
    private final String title;
    private final float anchorU;
    private final float anchorV;

    /**
     * This constructor is public here, whereas the library's Marker has no public constructor and
     * is made only by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
