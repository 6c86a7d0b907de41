package uk.gov.pelvalin.applib;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import uk.gov.pelvalin.lib2.location.Coordinate;

/**
 * A map as the report screens use it, whichever map library draws it.
 */
public interface MapWrapper {

    View getView();

    void setBuiltInZoomControls(boolean enabled);

    void setZoom(int zoom);

    void setCenter(Coordinate coordinate);

    /**
     * Removes every marker.
     */
    void clearOverlays();

    Coordinate getMapCenter();

    <V> MapMarker<V> addMapMarker(BitmapDrawable anchorDrawable, V object, Coordinate coordinate);

    /**
     * The coordinate under a point of the map's view, in pixels from its top left corner.
     */
    Coordinate pixelToCoordinate(int x, int y);

    void invalidate();
}
