/*
 * Robolectric tests of the app's push handling, driven by broadcasting intents with the C2DM
 * registration and receive actions to the application. A registration reply stores the push id and
 * marks it changed, and an unregistration reply clears it. A comment message from the configured
 * sender stores the badge count and reloads the open report list so the report shows as unread. It
 * also posts a notification under the report id whose intent reopens InsideReports on that report.
 * A message from any other sender leaves the count at zero and posts nothing.
 */
package uk.gov.pelvalin.hfa;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import uk.gov.pelvalin.hfa.activities.InsideReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Job 8: the push service's registration replies and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PushTest {

    /**
     * The application receives every broadcast and supplies the notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationReplyStoresThePushIdAndUnregistrationClearsIt() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "push-7"));
        // Receivers run asynchronously, so the setting is polled rather than read at once.
        idleUntil("the push id", () -> "push-7".equals(App.getSettings().getGcmId()));
        assertTrue(App.getSettings().getGcmIdChanged());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "true"));
        idleUntil("the push id cleared", () -> App.getSettings().getGcmId() == null);
    }

    @Test
    public void commentMessageStoresTheCountReloadsTheReportsAndNotifies() throws Exception {
        signIn(751);
        // The report is sent without a photo and starts out read, as the icon check confirms.
        int id = RepairReportsTest.report("Kitchen|Cupboards", null);
        ActivityController<InsideReports> controller = Robolectric.buildActivity(InsideReports.class).setup();
        InsideReports activity = controller.get();
        idleUntil("the report", () -> texts(screen(activity)).contains("Kitchen|Cupboards"));
        assertEquals(R.drawable.icon_report_read, RepairReportsTest.iconOf(RepairReportsTest.row(activity, "Kitchen|Cupboards").getImageView()));

        // The reply is added at the server before the message, so the reload that the message
        // triggers sees the report as unread.
        standIn().housing().reply(id, "Repairs team", "We will come on Monday.");
        // The sender must equal the sender id in settings, or the message is ignored, as the last
        // test shows.
        app.sendBroadcast(message(App.getSettings().getGcmSenderId(), id));
        idleUntil("the reloaded report", () -> RepairReportsTest.iconOf(RepairReportsTest.row(activity, "Kitchen|Cupboards").getImageView())
                == R.drawable.icon_report_unread);

        // The badge extra of "1" becomes the unread count.
        assertEquals(1, App.getSettings().getUnreadReportCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the report id, which serves as its notification id.
        Notification notification = shadowOf(notifications).getNotification(id);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InsideReports.class.getName(), opens.getComponent().getClassName());
        assertEquals(id, opens.getIntExtra(GCMReceiver.EXTRA_REPORT_ID, -1));

        // Delivering the notification's intent to the running activity opens that report and its
        // comments.
        controller.newIntent(opens);
        idleUntil("the report opened", () -> texts(screen(activity)).contains("We will come on Monday."));
    }

    @Test
    public void messageFromAnotherSenderIsIgnored() {
        app.sendBroadcast(message("someone-else", 4));
        idleUntil("the broadcast", () -> true);
        // settle() runs pending work so that any handling of the broadcast has finished before the
        // checks.
        settle();

        assertEquals(0, App.getSettings().getUnreadReportCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static Intent message(String from, int reportId) {
        // The report id is sent as a string, like every extra, and the type reportComment selects
        // comment handling.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from).putExtra("type", "reportComment")
                .putExtra("message", "New comment on your report").putExtra("reportId", Integer.toString(reportId))
                .putExtra("badge", "1");
    }
}
