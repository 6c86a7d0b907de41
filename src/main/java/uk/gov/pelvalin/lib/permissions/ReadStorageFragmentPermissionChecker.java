/*
 * Storage-read variant of AbstractFragmentPermissionChecker, supplying READ_EXTERNAL_STORAGE, its
 * messages and the caller's callbacks.
 */
package uk.gov.pelvalin.lib.permissions;

import android.Manifest;

import androidx.fragment.app.Fragment;

/**
 * Convenience implementation of AbstractFragmentPermissionChecker
 */
public class ReadStorageFragmentPermissionChecker extends AbstractFragmentPermissionChecker {

    private final OnRequestGranted onRequestGranted;
    private final OnRequestRejected onRequestRejected;

    public ReadStorageFragmentPermissionChecker( Fragment fragment, AbstractFragmentPermissionChecker.OnRequestGranted onRequestGranted, OnRequestRejected onRequestRejected) {
        super(fragment);
        this.onRequestGranted = onRequestGranted;
        this.onRequestRejected = onRequestRejected;
    }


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
        // With one permission, the granted callback fires only when this permission itself is
        // granted.
        return new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
    }

    @Override
    String getRequiredMessage() {
        // Used as the reason dialog's message when the system says a rationale should be shown
        // before the permission is requested again.
        return "Permission is required to read external storage";
    }

    @Override
    String getRejectedMessage() {
        // Shown when a request result holds no grant, before the rejected callback fires.
        return "External storage permission was denied";
    }
}
