/*
 * Location variant of AbstractFragmentPermissionChecker, supplying coarse and fine location, its
 * messages and the caller's callbacks.
 */
package uk.gov.pelvalin.lib.permissions;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Convenience implementation of AbstractFragmentPermissionChecker
 */
public class LocationFragmentPermissionChecker extends AbstractFragmentPermissionChecker {

    private final OnRequestGranted onRequestGranted;
    private final OnRequestRejected onRequestRejected;

    /**
     * Callbacks are kept as given and returned unchanged by the getters.
     */
    public LocationFragmentPermissionChecker( Fragment fragment, OnRequestGranted onRequestGranted, OnRequestRejected onRequestRejected) {
        super(fragment);
        this.onRequestGranted = onRequestGranted;
        this.onRequestRejected = onRequestRejected;
    }


    @Override
    OnRequestGranted getOnRequestGranted() {
        return onRequestGranted;
    }

    @Override
    OnRequestRejected getOnRequestRejected() {
        return onRequestRejected;
    }

    @Override
    String[] getPermissions() {
        // The base class counts one grant as enough. Granting only coarse location therefore fires
        // the granted callback without fine location. A rationale for either permission shows the
        // reason dialog.
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    @Override
    String getRequiredMessage() {
        return "Location permission is required";
    }

    @Override
    String getRejectedMessage() {
        return "Location permission was denied";
    }
}
