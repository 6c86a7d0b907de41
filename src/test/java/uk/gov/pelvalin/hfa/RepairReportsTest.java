/*
 * Robolectric tests of InsideReports, the tenant's repair reports. They cover the list with its
 * read, unread and closed icons, the empty view, a new report through the category tree and form,
 * opening a report with its comments, closing and reopening it, and a comment with a photo. Before
 * each test the user is signed in with 751, and the returned guid is kept to read this tenant's
 * reports back from the server's housing service. Reports are created beforehand through
 * WebService calls run by load(). The static helpers report, categories, row, iconOf, takePhoto
 * and photo are shared with PhotosTest, PushTest and MyAreaTest.
 */
package uk.gov.pelvalin.hfa;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.HousingService;
import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ReportContentsRow;
import uk.gov.pelvalin.hfa.uibits.Row4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Jobs 4 to 7 and 14: the tenant's repair reports, a new one, one report, comments, photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class RepairReportsTest {

    /**
     * Set by signIn. housing().reportsOf(guid) uses it to find what this tenant sent.
     */
    private String guid;

    @Before
    public void signInTo751() throws Exception {
        guid = signIn(751);
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Sends a report as the form does, with the photo at the path if any, and returns its id. */
    static int report(String category, String photo) throws Exception {
        // The description is always the same, which is why other tests wait for its text. The id
        // from the reply lets callers add replies, comments or status changes.
        return load(WebService.submitInsideReport(category, photo, "Door hanging off", "Ann", "Jones",
                Arrays.asList("1 High Street"), "CF10 1EP", "01632 960000", "ann@example.org", Arrays.asList("mAM"))).getReportId();
    }

    /** Opens the repair reports and, from their add button, the categories. */
    static Activity categories() {
        Activity activity = launch(InsideReports.class);
        click(withText(screen(activity), "Report a repair"));
        // Categories load asynchronously after the button is pressed, so the helper waits for a
        // known top-level category.
        idleUntil("the categories", () -> texts(screen(activity)).contains("Kitchen"));
        return activity;
    }

    @Test
    public void listShowsTheReportsWithUnreadReadAndClosedIcons() throws Exception {
        report("Kitchen|Cupboards", null);
        // A staff reply makes this report unread.
        standIn().housing().reply(report("Heating|Radiator", null), "Repairs team", "We will come on Monday.");
        // Setting the status to FIXED makes this report closed.
        load(WebService.updateReportStatus(report("Bathroom|Toilet", null), "FIXED"));

        Activity activity = launch(InsideReports.class);
        idleUntil("the reports", () -> texts(screen(activity)).contains("Heating|Radiator"));

        Row4 read = row(activity, "Kitchen|Cupboards");
        Row4 unread = row(activity, "Heating|Radiator");
        Row4 closed = row(activity, "Bathroom|Toilet");
        assertEquals(R.drawable.icon_report_read, iconOf(read.getImageView()));
        assertEquals(Typeface.DEFAULT, read.getTextView().getTypeface());
        assertEquals(R.drawable.icon_report_unread, iconOf(unread.getImageView()));
        assertEquals(Typeface.DEFAULT_BOLD, unread.getTextView().getTypeface());
        assertEquals(R.drawable.icon_report_closed, iconOf(closed.getImageView()));
        assertTrue(texts(screen(activity)).contains("Report a repair"));
        android.widget.ListView list = viewOf(screen(activity), android.widget.ListView.class);
        // The adapter's last position is not enabled, so only the rows before it act as reports.
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
    }

    @Test
    public void noReportsShowTheEmptyViewWithTheEmergencyNumber() {
        Activity activity = launch(InsideReports.class);

        List<String> texts = texts(screen(activity));
        assertTrue(texts.contains("You have not reported any repairs yet."));
        assertTrue(texts.contains("For emergencies such as gas leaks or flooding, do not use this app: call us on 01632 960751"));
        assertTrue(texts.contains("Report a repair"));
        withText(screen(activity), "For emergencies such as gas leaks or flooding, do not use this app: call us on 01632 960751").performClick();
        // Clicking the emergency text starts an activity whose data is a tel: URI with the number.
        assertEquals("tel:01632 960751", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static Row4 row(Activity activity, String title) {
        // The title's direct parent is the Row4, so this cast depends on that nesting.
        android.view.View view = withText(screen(activity), title);
        return (Row4) view.getParent();
    }

    static int iconOf(ImageView view) {
        // This gives the resource id the drawable was created from, so it only works for drawables
        // loaded from resources.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newReportDescendsTheCategoriesListsMissingFieldsAndSendsTheReport() throws Exception {
        Activity activity = categories();

        clickRow(screen(activity), "Bathroom");
        clickRow(screen(activity), "Leak");
        assertTrue(texts(screen(activity)).containsAll(Arrays.asList("Leaking pipe", "Blocked drain")));
        // Two back presses climb from the Leak level back to the top of the tree.
        activity.onBackPressed();
        activity.onBackPressed();
        settle();
        clickRow(screen(activity), "Heating");
        clickRow(screen(activity), "Smell of gas");
        // Smell of gas shows a warning instead of a form, and the screen stays on the Heating
        // level so Radiator can be picked.
        assertEquals("If you smell gas, do not use this app: leave the building and call the gas emergency line at once.", alertMessage());
        clickRow(screen(activity), "Radiator");

        // The fields are taken in layout order: 0 is the description and 1 the first name. From
        // index 2 come last name, three address lines, postcode, email and phone.
        List<EditText> fields = viewsOf(screen(activity), EditText.class);
        fields.get(0).setText("The radiator in the hall is cold");
        fields.get(1).setText("Ann");
        withText(screen(activity), "Send report").performClick();
        // All missing required fields are reported at once, one per line, in this order. The
        // second and third address lines are left empty later, yet the report is sent, so they are
        // not required.
        assertEquals("Please enter your last name.\nPlease enter your address.\nPlease enter your postcode.\n"
                + "Please enter your email address.\nPlease enter your phone number.", alertMessage());

        String[] values = {"Jones", "1 High Street", "", "", "CF10 1EP", "ann@example.org", "01632 960000"};
        for (int i = 0; i < values.length; i++) {
            fields.get(i + 2).setText(values[i]);
        }
        ((android.view.View) withText(screen(activity), "Monday").getParent()).findViewById(3).performClick();
        takePhoto(activity);
        withText(screen(activity), "Send report").performClick();
        // Sending runs asynchronously, and the form finishes once it is done.
        idleUntil("the activity to close", activity::isFinishing);

        // This tenant had no reports before the test, so the first one is the report just sent.
        HousingService.Report sent = standIn().housing().reportsOf(guid).get(0);
        assertEquals("Heating|Radiator", sent.category);
        assertEquals("01632 960000", sent.phone);
        assertEquals("ann@example.org", sent.email);
        // The codes are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("mAM", "tAM", "tPM", "wAM", "wPM", "thAM", "thPM", "fAM", "fPM")),
                new HashSet<>(sent.availability));
        assertNotNull(sent.photo);
        assertEquals("Your report has been sent.", ShadowToast.getTextOfLatestToast());
    }

    /** Takes a photo with the camera from the report form on screen. */
    static void takePhoto(Activity activity) throws Exception {
        withText(screen(activity), "Take photo").performClick();
        // The camera intent is captured, not run, and the test writes the image itself.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The form has created the target file before starting the camera, and the newest file in
        // DCIM is taken as that file. Because of >=, a later file wins a tie, and an empty folder
        // throws at files[0].
        File[] files = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM).listFiles();
        File shot = files[0];
        for (File file : files) {
            if (file.lastModified() >= shot.lastModified()) {
                shot = file;
            }
        }
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 64 by 48 JPEG at quality 90 is written as the captured image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty result intent is enough because the image is already in the file the form gave
        // the camera.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        settle();
    }

    @Test
    public void partner311AvailabilityStartsOff() throws Exception {
        // Signing in with 311 replaces the sign-in from @Before.
        signIn(311);
        Activity activity = categories();
        clickRow(screen(activity), "Kitchen");
        clickRow(screen(activity), "Tap or sink");

        List<ToggleButton> toggles = viewsOf(screen(activity), ToggleButton.class);
        // Ten toggles, two for each of five weekdays, and all start off for 311.
        assertEquals(10, toggles.size());
        for (ToggleButton toggle : toggles) {
            assertFalse(toggle.isChecked());
        }
    }

    @Test
    public void openingAReportMarksItReadShowsItsCommentsAndClosesAndReopensIt() throws Exception {
        int id = report("Kitchen|Cupboards", photo());
        load(WebService.submitComment(id, "It is getting worse", null));
        standIn().housing().reply(id, "Repairs team", "We will come on Monday.");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the report id, and opening the report must cancel it.
        notifications.notify(id, new Notification());
        ActivityController<InsideReports> reports = Robolectric.buildActivity(InsideReports.class).setup();
        Activity activity = reports.get();
        idleUntil("the report", () -> texts(screen(activity)).contains("Kitchen|Cupboards"));

        clickRow(screen(activity), "Kitchen|Cupboards");
        idleUntil("the comments", () -> texts(screen(activity)).contains("We will come on Monday."));

        assertNull(shadowOf(notifications).getNotification(id));
        // The report is marked read at the server asynchronously.
        idleUntil("the report read at the server", () -> !standIn().housing().reportsOf(guid).get(0).unread);
        assertEquals(0, App.getSettings().getUnreadReportCount());
        List<String> texts = texts(screen(activity));
        assertTrue(texts.containsAll(Arrays.asList("Kitchen|Cupboards", "Door hanging off", "It is getting worse")));
        // The text after each comment is its byline, and the tenant's own comment reads as by you.
        assertTrue(texts.get(texts.indexOf("It is getting worse") + 1).startsWith("By you on "));
        assertTrue(texts.get(texts.indexOf("We will come on Monday.") + 1).startsWith("By Repairs team on "));
        assertNotNull(viewOf(screen(activity), ReportContentsRow.class));

        withText(screen(activity), "Close report").performClick();
        // Close report sets the tenant status to FIXED at the server.
        idleUntil("the report closed", () -> "FIXED".equals(standIn().housing().reportsOf(guid).get(0).tenantStatus));
        // After the activity is rebuilt from saved state, the open report and its comments must
        // come back, now with a Reopen button.
        ActivityController<InsideReports> restored = PhotosTest.restored(reports);
        Activity recreated = restored.get();
        idleUntil("the comments again", () -> texts(screen(recreated)).contains("We will come on Monday."));
        withText(screen(recreated), "Reopen report").performClick();
        idleUntil("the report reopened", () -> "OPEN".equals(standIn().housing().reportsOf(guid).get(0).tenantStatus));
        // The restored activity is ended here, since restored() leaves it running.
        restored.pause().stop().destroy();
    }

    @Test
    public void commentNeedsTextAndReachesTheServerWithItsPhoto() throws Exception {
        report("Kitchen|Cupboards", null);
        Activity activity = launch(InsideReports.class);
        idleUntil("the report", () -> texts(screen(activity)).contains("Kitchen|Cupboards"));
        clickRow(screen(activity), "Kitchen|Cupboards");
        idleUntil("the buttons", () -> texts(screen(activity)).contains("Add comment"));
        withText(screen(activity), "Add comment").performClick();
        settle();

        withText(screen(activity), "Send comment").performClick();
        assertEquals("Please enter a comment.", alertMessage());
        // The non-ASCII character checks that the text reaches the server unchanged.
        viewOf(screen(activity), EditText.class).setText("Still broken – très froid");
        takePhoto(activity);
        withText(screen(activity), "Send comment").performClick();
        // After sending, the form gives way to the report, which must then show exactly one
        // comment.
        idleUntil("the comment back on the report", () -> !texts(screen(activity)).contains("Send comment")
                && viewsOf(screen(activity), uk.gov.pelvalin.hfa.uibits.CommentRow.class).size() == 1);

        HousingService.Comment sent = standIn().housing().commentsOf(standIn().housing().reportsOf(guid).get(0).id).get(0);
        assertEquals("Still broken – très froid", sent.body);
        assertNotNull(sent.photo);
    }

    /** A small JPEG file, as a photo. */
    static String photo() throws Exception {
        // The file is a temp file, and its path is what report() and the submit calls take as the
        // photo.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
