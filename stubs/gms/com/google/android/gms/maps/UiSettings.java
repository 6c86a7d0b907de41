/*
 * Stand-in for Google Maps' UiSettings: the stand-in map keeps the setting and draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
