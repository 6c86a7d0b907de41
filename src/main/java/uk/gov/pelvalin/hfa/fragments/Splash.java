/*
 * Draws a splash in the partner's colours, then runs start-up as a chain of single-use loaders, in
 * which each step's result handler calls the next step. A step whose data Settings already holds,
 * such as a stored guid or a fresh partner, goes straight on without a request. Every loader error
 * reaches Step's handler, and an unsupported version shows the server's message; cancelling either
 * alert finishes the activity, so the chain stops there.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.Settings;
import uk.gov.pelvalin.hfa.activities.HomeActivity;
import uk.gov.pelvalin.hfa.activities.SelectAssociationActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.ApiCheck;
import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.ui.FrameLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

/**
 * The app's start, in the partner's splash colours. In turn it registers the device, checks that
 * the server supports this version, keeps the push id fresh, refreshes an old partner record and
 * fetches the unread count, then opens Home, or the association choice when none is chosen.
 */
public class Splash extends BaseFragment {

    /**
     * Each step has its own loader id.
     */
    private static final int LOADER_REGISTER_DEVICE = 1;
    private static final int LOADER_API_CHECK = 2;
    private static final int LOADER_UPDATE_GCM_ID = 3;
    private static final int LOADER_PARTNER = 4;
    private static final int LOADER_STATUS = 5;

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days.
     */
    private static final long MAX_GCM_ID_AGE = 7L * 24 * 60 * 60 * 1000;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long MAX_PARTNER_AGE = 24L * 60 * 60 * 1000;

    public static Splash newInstance() {
        return new Splash();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColourScheme colourScheme = App.getSettings().getColourScheme();
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(LayoutUtils.FPFP);
        layout.setBackgroundColor(colourScheme.getSplashBg());
        // With no logo URL, the app's name is drawn instead, at 32dp in the splash foreground
        // colour.
        if (colourScheme.getLogoUrl() != null) {
            AsyncImageView logo = new AsyncImageView(getActivity());
            layout.addView(FrameLayoutParamsGenerator.WCWC().setGravity(Gravity.CENTER).apply(logo));
            logo.load(colourScheme.getLogoUrl());
        } else {
            TextView name = new TextView(getActivity());
            name.setText(R.string.android_app_name);
            name.setTextColor(colourScheme.getSplashFg());
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
            layout.addView(FrameLayoutParamsGenerator.WCWC().setGravity(Gravity.CENTER).apply(name));
        }
        // The chain starts from onCreateView, so it runs again each time the view is created.
        registerDevice();
        return layout;
    }

    private void registerDevice() {
        // A stored guid means the device is registered already.
        if (App.getSettings().guid() != null) {
            checkApi();
            return;
        }
        startSingleUseLoader(LOADER_REGISTER_DEVICE, WebService.registerDevice(App.getSettings().getGcmId()),
                new Step<String>() {
                    @Override
                    public void onLoaderResult(Loader<String> loader, String guid) {
                        // Stored before checkApi so that every later step sees the guid.
                        App.getSettings().setGuid(guid);
                        checkApi();
                    }
                });
    }

    private void checkApi() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        startSingleUseLoader(LOADER_API_CHECK, WebService.apiCheck(metrics), new Step<ApiCheck>() {
            @Override
            public void onLoaderResult(Loader<ApiCheck> loader, ApiCheck apiCheck) {
                if (apiCheck.isSupported()) {
                    updatePushId();
                } else {
                    // The chain stops here, and Home is never opened on an unsupported version.
                    showAlertDialog(apiCheck.getMessage()).setOnCancelListener(new OnCancelFinishActivityListener());
                }
            }
        });
    }

    private void updatePushId() {
        Settings settings = App.getSettings();
        // Asks GCM again when there is no id or the id is older than seven days; for example an
        // age of 8 days, 691,200,000 ms, is over 604,800,000.
        if (settings.getGcmId() == null || settings.getGcmIdRegistrationAge() > MAX_GCM_ID_AGE) {
            GCMReceiver.registerDeviceWithGcm();
        }
        // The id goes to the server only when it has changed and the device has a guid; otherwise
        // the start moves on without a request.
        if (!settings.getGcmIdChanged() || settings.guid() == null) {
            openPartner();
            return;
        }
        startSingleUseLoader(LOADER_UPDATE_GCM_ID, WebService.updateGcmId(), new Step<Void>() {
            @Override
            public void onLoaderResult(Loader<Void> loader, Void result) {
                // The changed flag is cleared only after the server accepted the id, so after a
                // failure it is sent again on the next start.
                App.getSettings().resetGcmIdChanged();
                openPartner();
            }
        });
    }

    private void openPartner() {
        Partner partner = App.getSettings().getPartner();
        // With no partner chosen, the start ends at the association choice and the status fetch is
        // skipped.
        if (partner == null) {
            open(SelectAssociationActivity.class);
            return;
        }
        Long age = App.getSettings().getPartnerUpdateAge();
        // A null age counts as stale; 25 hours, 90,000,000 ms, is over 86,400,000, so the partner
        // is fetched again.
        if (age != null && age <= MAX_PARTNER_AGE) {
            fetchStatus();
            return;
        }
        startSingleUseLoader(LOADER_PARTNER, WebService.getAssociation(partner.getId()), new Step<Partner>() {
            @Override
            public void onLoaderResult(Loader<Partner> loader, Partner result) {
                // The server's record replaces the stored partner before the status is fetched.
                App.getSettings().setPartner(result);
                fetchStatus();
            }
        });
    }

    private void fetchStatus() {
        startSingleUseLoader(LOADER_STATUS, WebService.getStatus(), new Step<Status>() {
            @Override
            public void onLoaderResult(Loader<Status> loader, Status status) {
                // Stored for Home, which reads this count when it resumes.
                App.getSettings().setUnreadReportCount(status.getUnreadReports());
                open(HomeActivity.class);
            }
        });
    }

    private void open(Class<?> activityClass) {
        startActivity(new Intent(getActivity(), activityClass));
        // Finishing the splash keeps Back on the next screen from returning to it.
        getActivity().finish();
    }

    /**
     * A step of the start whose failure shows the error; cancelling that alert finishes the app.
     */
    private abstract class Step<D> implements OnLoaderResultListener<D> {
        @Override
        public void onLoaderError(Loader<D> loader, Exception e) {
            // An error in any step ends the chain.
            showAlertDialog(e.getLocalizedMessage()).setOnCancelListener(new OnCancelFinishActivityListener());
        }
    }
}
