/*
 * Robolectric tests of photos in repair reports: taking one, picking one from the gallery,
 * removing it, opening a report's photo full size, and how AsyncImageView and ImageLoader handle
 * an image that keeps failing. Before each test the user is signed in with 751, file provider
 * roots are cleared, and camera and storage permissions are granted. restored() ends an activity
 * as Android does when it stops the process and rebuilds it from the saved bundle, and
 * RepairReportsTest reuses it. PickedImages is a content provider under the media authority that
 * answers every query with one row holding a path the test sets.
 */
package uk.gov.pelvalin.hfa;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.gov.pelvalin.hfa.activities.InsideReports;
import uk.gov.pelvalin.lib.app.LoadImageActivity;
import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Job 14: photos taken, loaded, removed and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PhotosTest {

    @Before
    public void signInTo751() throws Exception {
        signIn(751);
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void removingThePhotoAfterTheFormIsRestoredRestoresTheButtonsAndDeletesItsFiles() throws Exception {
        // The activity is built through a controller rather than launch() because restored() needs
        // the controller to save and rebuild it.
        ActivityController<InsideReports> form = Robolectric.buildActivity(InsideReports.class).setup();
        click(withText(screen(form.get()), "Report a repair"));
        idleUntil("the categories", () -> texts(screen(form.get())).contains("Kitchen"));
        clickRow(screen(form.get()), "Kitchen");
        clickRow(screen(form.get()), "Tap or sink");
        RepairReportsTest.takePhoto(form.get());
        // The photo is removed only after save and restore, so removal must work on the restored
        // state of the form.
        Activity activity = restored(form).get();
        // Two files are under DCIM at this point, and removing the photo must delete both, leaving
        // none.
        assertEquals(2, activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).listFiles().length);
        assertFalse(texts(screen(activity)).contains("Take photo"));

        withText(screen(activity), "Remove photo").performClick();

        // Removing the photo brings back both the take and the load buttons.
        assertTrue(texts(screen(activity)).containsAll(Arrays.asList("Take photo", "Load photo")));
        assertFalse(texts(screen(activity)).contains("Remove photo"));
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).listFiles().length);
    }

    @Test
    public void galleryReturnsThePickedFilesPathToTheForm() throws Exception {
        String picked = RepairReportsTest.photo();
        Robolectric.buildContentProvider(PickedImages.class).create("media");
        // The path is set after creation because query() reads the static field on each call.
        PickedImages.path = picked;
        Activity activity = reportForm();

        withText(screen(activity), "Load photo").performClick();
        // Load photo starts LoadImageActivity for a result. The intent is captured here instead of
        // being run.
        ShadowActivity.IntentForResult load = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<LoadImageActivity> picker = Robolectric.buildActivity(LoadImageActivity.class, load.intent).setup();
        // On its first setup the picker starts the gallery with ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker rebuilt by recreate() must not start the gallery a second time. The gallery's
        // answer is then delivered to this new instance.
        LoadImageActivity browser = picker.recreate().get();
        assertNull(shadowOf(browser).getNextStartedActivityForResult());
        // The gallery answers with a media URI. The picker queries it and returns the DATA column,
        // the file path, as EXTRA_IMAGE_URI.
        browser.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        assertTrue(browser.isFinishing());
        assertEquals(picked, shadowOf(browser).getResultIntent().getStringExtra(LoadImageActivity.EXTRA_IMAGE_URI));
        // The picker's result is handed back to the form as Android would hand it, and settle()
        // lets the form update its buttons.
        shadowOf(activity).receiveResult(load.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        settle();
        assertTrue(texts(screen(activity)).contains("Remove photo"));
    }

    @Test
    public void reportPhotoOpensFullSize() throws Exception {
        // A report with a photo is sent first so that the list has one to open.
        RepairReportsTest.report("Kitchen|Cupboards", RepairReportsTest.photo());
        Activity activity = launch(InsideReports.class);
        idleUntil("the report", () -> texts(screen(activity)).contains("Kitchen|Cupboards"));
        clickRow(screen(activity), "Kitchen|Cupboards");
        idleUntil("the contents", () -> texts(screen(activity)).contains("Door hanging off"));

        // Tapping the thumbnail replaces the report contents with a full-size AsyncImageView, so
        // the description text is gone.
        viewOf(screen(activity), AsyncImageView.class).getImageView().performClick();
        settle();

        AsyncImageView full = viewOf(screen(activity), AsyncImageView.class);
        assertFalse(texts(screen(activity)).contains("Door hanging off"));
        idleUntil("the photo", () -> full.getImageView().getDrawable() != null);
    }

    @Test
    public void imageThatFailedEveryRetryGivesWayToTheNextAndMayBeAskedForAgainWhenItFails() {
        // The view is not attached to any layout, and the activity only serves as its Context.
        AsyncImageView view = new AsyncImageView(launch(InsideReports.class));
        view.load(standIn().base() + "/hfa/icons/missing.png");
        // Calling settle() inside the condition lets each scheduled retry run. Once the last retry
        // fails, the image view is GONE.
        idleUntil("the last retry", () -> {
            settle();
            return view.getImageView().getVisibility() == View.GONE;
        });
        // A later load of another image must still succeed and make the view visible again, so one
        // failed URL does not block the loader.
        view.load(standIn().base() + "/hfa/icons/logo-751.png");
        idleUntil("the logo", () -> view.getImageView().getDrawable() != null);
        assertEquals(View.VISIBLE, view.getImageView().getVisibility());

        List<Exception> errors = new ArrayList<>();
        ImageLoader.OnImageLoadedListener again = new ImageLoader.OnImageLoadedListener() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
            }

            @Override
            public void error(Exception e) {
                // ArrayList.add always returns true, so the request is repeated only on the first
                // error. Waiting for a second error shows that a URL that failed may be asked for
                // again.
                if (errors.add(e) && errors.size() == 1) {
                    ImageLoader.getLoader().load(standIn().base() + "/hfa/icons/missing.png", this);
                }
            }
        };
        ImageLoader.getLoader().load(standIn().base() + "/hfa/icons/missing.png", again);
        idleUntil("the second answer", () -> errors.size() == 2);
    }

    /** Ends the activity as Android does when it stops the app's process, and starts it again from its saved state. */
    static <T extends Activity> ActivityController<T> restored(ActivityController<T> controller) {
        android.os.Bundle saved = new android.os.Bundle();
        // The calls follow Android's lifecycle order: pause, stop, save state, destroy. The bundle
        // then seeds a fresh activity of the same class.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // The class is taken from the running instance because T is erased at runtime.
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) controller.get().getClass();
        ActivityController<T> restored = Robolectric.buildActivity(type).setup(saved);
        // settle() lets the work started during setup run before the caller inspects the restored
        // activity.
        settle();
        return restored;
    }

    /** Opens the form of a new repair report. */
    private static Activity reportForm() {
        // The helper starts from the categories and descends to a leaf category, which opens the
        // form.
        Activity activity = RepairReportsTest.categories();
        clickRow(screen(activity), "Kitchen");
        clickRow(screen(activity), "Tap or sink");
        return activity;
    }

    /** The device's media store, holding the one image that the gallery picks. */
    public static class PickedImages extends ContentProvider {
        /**
         * The field is static, so the test can set the path without holding the provider instance
         * that Robolectric created.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has a single DATA column and one row, whatever URI, projection or
            // selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
