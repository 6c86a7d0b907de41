package uk.gov.pelvalin.lib.permissions;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Random;

/**
 * Base for permission checks run from a fragment. Subclasses supply the permissions, the dialog
 * texts and the granted and rejected callbacks.
 */
public abstract class AbstractFragmentPermissionChecker {

    public static final String DEFAULT_REQUIRED_TITLE    = "Permission required";
    public static final String DEFAULT_REJECTED_TITLE    = "Permission denied";
    public static final String DEFAULT_OK                = "OK";
    public static final String DEFAULT_CANCEL            = "Cancel";

    final Fragment fragment;

    static final Random RANDOM = new Random();
    final short fragmentRequestCode;

    public AbstractFragmentPermissionChecker(Fragment fragment) {
        this.fragment = fragment;
        // Short.MAX_VALUE + 1 is 32768 and nextInt excludes its bound, so the code is in 0..32767
        // and the cast to short never turns negative. The host must forward results to
        // onRequestPermissionsResult for this code to be matched.
        fragmentRequestCode = (short) RANDOM.nextInt(Short.MAX_VALUE + 1);
    }


    /**
     * Check whether any of the given permissions of this checker have been granted.
     * If all are denied we will request them, or if rationale present for a denial,
     * we will present that, or if accepted we call the OnRequestGranted observer.
     */
    public void checkAnyPermission() {
        // One granted permission is enough to count as granted. The rationale dialog appears only
        // when none are granted and at least one asks for a rationale. Otherwise the permissions
        // are requested.
        final String[] perms = getPermissions();
        boolean granted = false;
        boolean rationalePresent = false;

        for (final String permission : perms) {
            int status = ContextCompat.checkSelfPermission(fragment.getContext(), permission);

            if (status == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                   rationalePresent = true;
                }
            }
        }

        if (granted) {
            getOnRequestGranted().onResult();
        } else if (rationalePresent) {
            showPermissionRequirementReasonDialog();
        } else {
            requestPermission();
        }
    }


    /**
     * Requests the set of permissions for this checker.
     */
    protected void requestPermission() {
        fragment.requestPermissions(getPermissions(), fragmentRequestCode);
    }


    /**
     * Results carrying another request code are ignored. As in checkAnyPermission, one granted
     * permission counts as granted. An empty result array shows the rejected dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {

        if (requestCode == fragmentRequestCode) {
            boolean granted = false;
            for (int grantResult : grantResults) {
                granted |= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                getOnRequestGranted().onResult();
            } else {
                showPermissionRejectedDialog();
            }
        }
    }

    /**
     * Shows dialog indicating reason why permission is required
     */
    protected void showPermissionRequirementReasonDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());

        builder.setMessage(getRequiredMessage())
                .setTitle(getRequiredTitle());

        // Agreeing requests again. Cancel and back-out both report rejection.
        builder.setPositiveButton(getAgreeBtnText(), (dialog, id) -> {
            requestPermission();
        });

        builder.setNegativeButton(getCancelBtnText(), (dialog, id) -> {
            getOnRequestRejected().onResult();
        });

        builder.setOnCancelListener(dialog -> getOnRequestRejected().onResult());

        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Shows dialog indicating reason why permission is denied
     */
    protected void showPermissionRejectedDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());

        builder.setMessage(getRejectedMessage())
                .setTitle(getRejectedTitle());

        builder.setPositiveButton(getAgreeBtnText(), null);


        // On API 17 and above the builder takes a dismiss listener, which reports the rejection
        // once however the dialog closes. Below that, only cancelling the dialog reports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dialog -> getOnRequestRejected().onResult());
        } else {
            builder.setOnCancelListener(dialog -> getOnRequestRejected().onResult());
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    protected String getRequiredTitle() {
        return DEFAULT_REQUIRED_TITLE;
    }

    protected String getRejectedTitle() {
        return DEFAULT_REJECTED_TITLE;
    }

    /**
     * Used both for the self-check and for the request.
     */
    abstract String[] getPermissions();

    abstract String getRequiredMessage();

    abstract String getRejectedMessage();


    /**
     * Default agree button text
     */
    protected String getAgreeBtnText() {
        return DEFAULT_OK;
    }

    /**
     * Default cancel button text
     */
    protected String getCancelBtnText() {
        return DEFAULT_CANCEL;
    }

    abstract AbstractFragmentPermissionChecker.OnRequestGranted getOnRequestGranted();

    abstract OnRequestRejected getOnRequestRejected();


    public interface OnRequestGranted {
        void onResult();
    }

    public interface OnRequestRejected {
        void onResult();
    }
}
