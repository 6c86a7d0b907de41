/*
 * Drives the app's start through SplashActivity under Robolectric, against the server that
 * standIn() starts. The four tests cover a first start that registers the device and asks for a
 * push id, the choice of an association, a known device refreshing what it stored, and two
 * failures that end in an alert. Each test follows the screens in the order the app opens them:
 * next() waits on the main looper for the started intent, then builds the activity it names.
 * Afterwards the tests read App.getSettings() to check what the start stored.
 */
package uk.gov.pelvalin.hfa;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import uk.gov.pelvalin.hfa.activities.HomeActivity;
import uk.gov.pelvalin.hfa.activities.SelectAssociationActivity;
import uk.gov.pelvalin.hfa.activities.SplashActivity;
import uk.gov.pelvalin.hfa.uibits.HomeView;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Job 1 and 2: the start, and the choice of association. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartRegistersThenTheChosenAssociationOpensHomeInItsColours() throws Exception {
        // Unlike the other tests, no signIn() runs first, so the splash itself is expected to
        // register the device, which the next assertions check.
        standIn();
        Application app = RuntimeEnvironment.getApplication();
        Activity choice = next(launch(SplashActivity.class));

        assertTrue(choice instanceof SelectAssociationActivity);
        // The guid the splash stored in settings must be known to the server as registered.
        assertTrue(standIn().housing().isRegistered(App.getSettings().guid()));
        // Robolectric records started services on the application's shadow instead of running
        // them, so the push registration request can be read back here.
        android.content.Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        // Associations and icons load in the background; requiring a drawable on the ImageView at
        // index 1 keeps the wait going until icons arrive, not only the names.
        idleUntil("the associations with their icons", () -> texts(screen(choice)).contains("Afon Housing")
                && viewsOf(screen(choice), ImageView.class).get(1).getDrawable() != null);

        clickRow(screen(choice), "Castell Homes");
        // Choosing a row restarts the splash rather than opening home directly; by then partner
        // 751 is stored as the chosen association.
        Activity restart = next(choice);
        assertTrue(restart instanceof SplashActivity);
        assertEquals(751, App.getSettings().getPartner().getId());
        Activity home = next(restart);

        assertTrue(home instanceof HomeActivity);
        assertTrue(texts(screen(home)).containsAll(Arrays.asList("Castell Homes", "Home repairs", "Street reports",
                "Nearby services", "Pay your rent", "Tenant newsletter", "About", "Change association")));
        // The background is read as a ColorDrawable, so its exact ARGB colour can be compared.
        assertEquals(0xFFE8F6F3, ((ColorDrawable) viewOf(screen(home), HomeView.class).getBackground()).getColor());
    }

    @Test
    public void knownDeviceSendsItsChangedPushIdRefreshesAnOldPartnerAndShowsTheUnreadCount() throws Exception {
        // signIn() registers and chooses partner 751 before the splash runs, so the splash sees a
        // known device.
        String guid = signIn(751);
        // A report with a reply gives the one unread report that is counted and shown below.
        int report = RepairReportsTest.report("Kitchen|Cupboards", null);
        standIn().housing().reply(report, "Repairs team", "We will come on Monday.");
        // The splash is expected to send this id to the server and then clear getGcmIdChanged().
        App.getSettings().setGcmId("push-id-1");
        // The stored partner is rewritten under another name, and its last-update time is set to
        // 0; the name Castell Homes afterwards shows the partner was fetched again.
        String stored = SimpleXmlUtils.toXML(App.getSettings().getPartner()).replace("Castell Homes", "Old name");
        // commit() writes synchronously, so the preferences are in place before the splash reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PARTNER_XML", stored).putLong("LAST_PARTNER_UPDATE", 0).commit();

        Activity home = next(launch(SplashActivity.class));

        assertEquals("push-id-1", standIn().housing().gcmId(guid));
        assertFalse(App.getSettings().getGcmIdChanged());
        assertEquals("Castell Homes", App.getSettings().getPartner().getName());
        assertEquals(1, App.getSettings().getUnreadReportCount());
        assertTrue(texts(screen(home)).contains("1"));
    }

    @Test
    public void unsupportedVersionStopsAtTheSplashWithTheServersMessage() throws Exception {
        standIn();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package info is changed so the app reports version 3.9, which the server
        // answers with its message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.9";

        Activity splash = launch(SplashActivity.class);
        idleUntil("the alert", () -> alertMessage() != null);

        assertEquals("Version 3.9 of the app is no longer supported. Please update it from the store.", alertMessage());
        // No activity follows the alert; the app stays on the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedRequestShowsItsMessageAndCancellingItFinishes() throws Exception {
        signIn(751);
        // A guid the server never issued makes the splash's request fail with the server's
        // message.
        App.getSettings().setGuid("never-registered");

        Activity splash = launch(SplashActivity.class);
        idleUntil("the alert", () -> alertMessage() != null);

        assertEquals("This device is not registered.", alertMessage());
        // Cancelling the dialog, rather than pressing a button, must still finish the splash once
        // settle() runs the posted work.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertTrue(splash.isFinishing());
    }
}
