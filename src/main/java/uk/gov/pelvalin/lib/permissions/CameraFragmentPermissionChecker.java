/*
 * Camera variant of AbstractFragmentPermissionChecker. It supplies the single CAMERA permission,
 * its two dialog messages and the caller's granted and rejected callbacks. The base class runs the
 * check, the request and the dialogs.
 */
package uk.gov.pelvalin.lib.permissions;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Convenience implementation of AbstractFragmentPermissionChecker
 */
public class CameraFragmentPermissionChecker extends AbstractFragmentPermissionChecker {

    private final AbstractFragmentPermissionChecker.OnRequestGranted onRequestGranted;
    private final OnRequestRejected onRequestRejected;

    /**
     * Callbacks are stored as given; a null one throws NullPointerException when the base class
     * fires it.
     */
    public CameraFragmentPermissionChecker( Fragment fragment, AbstractFragmentPermissionChecker.OnRequestGranted onRequestGranted, OnRequestRejected onRequestRejected) {
        super(fragment);
        this.onRequestGranted = onRequestGranted;
        this.onRequestRejected = onRequestRejected;
    }


    /**
     * These overrides are package-private like the abstract methods, so a subclass must sit in
     * this package.
     */
    @Override
    AbstractFragmentPermissionChecker.OnRequestGranted getOnRequestGranted() {
        return onRequestGranted;
    }

    @Override
    AbstractFragmentPermissionChecker.OnRequestRejected getOnRequestRejected() {
        return onRequestRejected;
    }

    @Override
    String[] getPermissions() {
        return new String[]{ Manifest.permission.CAMERA };
    }

    @Override
    String getRequiredMessage() {
        return "Camera permission is required";
    }

    @Override
    String getRejectedMessage() {
        // Shown in the rejected dialog after a request result comes back with no grant.
        return "Since you have previously denied camera access to this app, you need to grant the permission through your device settings before you can take photos in this app.";
    }
}
