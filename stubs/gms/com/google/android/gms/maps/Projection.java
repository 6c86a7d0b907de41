/*
 * Stand-in for Google Maps' Projection: a flat projection centred on the camera target, with
 * 256 * 2^zoom pixels to 360 degrees.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    public LatLng fromScreenLocation(Point point) {
        double k = pixelsPerDegree();
        // Latitude scales linearly here, whereas the library's Mercator projection stretches it
        // away from the equator.
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / k,
                camera.target.longitude + (point.x - width / 2.0) / k);
    }

    public Point toScreenLocation(LatLng latLng) {
        double k = pixelsPerDegree();
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) * k),
                (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) * k));
    }
}
