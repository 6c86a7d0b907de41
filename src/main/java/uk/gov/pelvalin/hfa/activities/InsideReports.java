/*
 * Hosts the MyReports fragment and keeps an activity-level cache of the user's report list, which
 * callers read and replace through the getter and setter. The cache survives recreation as XML in
 * the saved instance state and is parsed back in onCreate. While started, a local new-notification
 * broadcast clears the cache. A notification intent arriving through onNewIntent is re-broadcast
 * locally as a view-report request carrying the report id. Marking a report read also recounts
 * unread reports into settings.
 */
package uk.gov.pelvalin.hfa.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.GCMReceiver;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.Utils;
import uk.gov.pelvalin.hfa.fragments.MyReports;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class InsideReports extends AppActivity {

    /**
     * Action and extra names are prefixed with the package name so they do not collide with other
     * apps' keys.
     */
    public static final String ACTION_VIEW_REPORT = BaseApp.getBaseApp().getPackageName() + ".ACTION_VIEW_REPORT";
    public static final String EXTRA_REPORT_ID = BaseApp.getBaseApp().getPackageName() + ".EXTRA_REPORT_ID";

    private InsideReportList myReports;
    /**
     * Saved-state key derived from the class's toString, so it is identical for every instance of
     * this activity.
     */
    private String myReportsXml = getClass().toString() + ".myReports";

    private BroadcastReceiver gcmNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dropping the cache makes getMyReports return null so the list can be reloaded; the
            // receiver is registered only between onStart and onStop, so notifications while
            // stopped leave the cache alone.
            myReports = null;
        }
    };

    @Override
    protected Fragment fragment() {
        return MyReports.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No saved state on first creation, and no key when nothing was cached at save time.
        if (savedInstanceState != null) {
            String myReportsString = savedInstanceState.getString(myReportsXml);
            if (myReportsString != null) {
                myReports = SimpleXmlUtils.fromXML(InsideReportList.class, myReportsString);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApp.log("onNewIntent: " + Utils.bundleToString(intent.getExtras()));
        // Only intents carrying a report id are forwarded; others are just logged.
        if (intent.getExtras() != null && intent.getExtras().containsKey(GCMReceiver.EXTRA_REPORT_ID)) {
            Intent reportIntent = new Intent(ACTION_VIEW_REPORT);
            // The -1 default is used only if the extra is present but not stored as an int.
            reportIntent.putExtra(EXTRA_REPORT_ID, intent.getIntExtra(GCMReceiver.EXTRA_REPORT_ID, -1));
            LocalBroadcastManager.getInstance(this).sendBroadcast(reportIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                gcmNotificationReceiver,
                new IntentFilter(GCMReceiver.ACTION_NEW_GCM_NOTIFICATION));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the receiver is never left registered while
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmNotificationReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no list is cached, which matches the null check in onCreate.
        if (myReports != null) {
            outState.putString(myReportsXml, SimpleXmlUtils.toXML(myReports));
        }
    }

    public InsideReportList getMyReports() {
        return myReports;
    }

    public void setMyReports(InsideReportList myReports) {
        this.myReports = myReports;
    }

    /**
     * Returns null when no list is cached or it has no reports; otherwise whatever findById
     * yields.
     */
    private InsideReport getMyReport(int reportId) {
        if (myReports != null && myReports.getReports() != null) {
            return myReports.findById(reportId);
        } else {
            return null;
        }
    }

    /**
     * Changes only the cached report object and does nothing when the id is not found.
     */
    public void updateReportStatus(int reportId, String status) {
        InsideReport report = getMyReport(reportId);
        if (report != null) {
            report.setTenantStatus(status);
        }
    }

    public void markReportRead(int reportId) {
        InsideReportList reportList = getMyReports();
        if (reportList != null && reportList.getReports() != null) {
            InsideReport report = getMyReport(reportId);
            if (report != null) {
                report.setUnreadComments(false);
            }
            // The count is rebuilt over the whole list after the flag change, e.g. three unread
            // reports with one marked read stores 2. With no cached list the stored count is left
            // untouched.
            int count = 0;
            for (InsideReport reportInList : reportList.getReports()) {
                if (reportInList.isUnreadComments()) {
                    count++;
                }
            }
            App.getSettings().setUnreadReportCount(count);
        }
    }

    /**
     * Gives this screen the inside report title bar.
     */
    @Override
    protected String customWindowTitle() {
        return getString(R.string.inside_report);
    }

}
