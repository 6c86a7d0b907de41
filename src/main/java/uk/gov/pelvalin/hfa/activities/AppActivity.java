/*
 * Base activity for the app's single-fragment screens. It applies the saved locale before
 * creation, then paints the window background from the colour scheme and touches the shared
 * analytics tracker. setContentView wraps the content in a title bar whenever a subclass's
 * customWindowTitle returns text. onStart and onStop report the lifecycle to Google Analytics. The
 * trackView and trackEvent overloads send hits whose custom dimension 1 holds either the partner
 * id or a report id, depending on which overload is called.
 */
package uk.gov.pelvalin.hfa.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.app.SingleFragmentActivity;

public abstract class AppActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied to the base context before super.onCreate so that resources looked
        // up during creation already use the chosen language.
        App.getSettings().applyLocale(getBaseContext());
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(App.getSettings().getColourScheme().getBg()));
        // Obtain the shared Tracker instance.
        App application = (App) getApplication();
        // The returned tracker is not kept; each tracking method below asks the application for it
        // again.
        application.getTracker(App.TrackerName.APP_TRACKER);
    }

    @Override
    public void setContentView(View view) {
        // Subclasses that return a non-null title get their content stacked under a generated
        // title bar; the default null leaves the view unwrapped.
        String customWindowTitle = customWindowTitle();
        if (customWindowTitle != null) {
            super.setContentView(CustomTitleBuilder.buildCustomTitleLayout(this, view, customWindowTitle));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    protected void onStart() {
        // Start is reported before the base class starts and stop after it has stopped, so the
        // reported span encloses the whole visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Screen view named by the string resource, with dimension 1 set to the current partner's id,
     * e.g. a partner with id 42 gives "42".
     */
    public void trackView(int titleId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        tracker.setScreenName(getString(titleId));
        Partner partner = App.getSettings().getPartner();
        // Stays empty when no partner is chosen, so the dimension is still sent, just blank.
        String partnerId = "";
        if (partner != null) {
            partnerId += partner.getId();
        }
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(1, partnerId);
        tracker.send(builder.build());
    }

    /**
     * Same screen view, but dimension 1 carries the report id instead of the partner id, e.g. 7
     * gives "7" and null gives "".
     */
    public void trackView(int titleId, Integer reportId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        tracker.setScreenName(getString(titleId));
        String reportIdString = reportId == null ? "" : String.format("%d", reportId);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(1, reportIdString);
        tracker.send(builder.build());
    }

    /**
     * Event tagged with the partner id in dimension 1, like the single-argument trackView.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        Partner partner = App.getSettings().getPartner();
        String partnerId = "";
        if (partner != null) {
            partnerId += partner.getId();
        }
        // A null value is sent as -1 because the event builder needs a primitive long.
        long eventValue = value == null ? -1L : value;
        tracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(1, partnerId)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    /**
     * Event variant that puts the report id, not the partner id, in dimension 1; null report id
     * and null value become "" and -1.
     */
    public void trackEvent(String category, String action, String label, Long value, Integer reportId) {
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        String reportIdString = reportId == null ? "" : String.format("%d", reportId);
        long eventValue = value == null ? -1L : value;
        tracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(1, reportIdString)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    /**
     * Default of null means no title bar; subclasses override to supply one.
     */
    protected String customWindowTitle() {
        return null;
    }
}
