/*
 * Tests street-problem reports through OutsideReports and MyAreaActivity, plus the MapActivity
 * screen, under Robolectric. A report starts from a category list. A pin is then placed from a
 * location fix, a tap, a postcode search or a drag. Next comes a form whose required fields,
 * contact details and photo are sent, and the report is read back from standIn().street(). Before
 * each test the device is signed in to partner 751 with location and camera permissions granted. A
 * Geocoder shadow answers every reverse lookup with the address set by addressIs(), so the address
 * under the pin is fixed by the test. The qualifier gives the screen a height of 1400dp.
 */
package uk.gov.pelvalin.hfa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StreetService;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.activities.OutsideReports;
import uk.gov.pelvalin.hfa.uibits.ImageViewListItem1;
import uk.gov.pelvalin.lib2.map.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Jobs 10 and 15: reporting a street problem, and the map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp", shadows = StreetReportTest.DeviceGeocoder.class)
public class StreetReportTest {

    @Before
    public void signInTo751() throws Exception {
        signIn(751);
        // A photo is taken in one of these tests, so the FileProvider cache is cleared before each
        // test.
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The default answer for every reverse lookup until a test calls addressIs() again.
        addressIs("1 Queen Street", "Cardiff");
    }

    @Test
    public void reportAtTheFixWithExtraFieldsContactDetailsAndPhotoReachesTheServer() throws Exception {
        // A fix at these coordinates, which are later expected as the sent report's lat and lon.
        NearbyServicesTest.fixAt(51.4820, -3.1780);
        Activity activity = launch(OutsideReports.class);
        idleUntil("the categories", () -> texts(screen(activity)).contains("Abandoned Vehicle"));
        // The category's text view sits directly in the row, whose image must be the graffiti menu
        // icon.
        ImageViewListItem1 row = (ImageViewListItem1) withText(screen(activity), "Graffiti").getParent();
        assertEquals(R.drawable.menuicon_graffiti, RepairReportsTest.iconOf(row.getImageView()));

        clickRow(screen(activity), "Abandoned Vehicle");
        idleUntil("the address", () -> texts(screen(activity)).contains("1 Queen Street, Cardiff"));
        // The MapView's one child is the pin marker placed at the fix.
        assertEquals(1, viewOf(screen(activity), MapView.class).getChildCount());
        // Done moves from the map to the form for the chosen category.
        click(withText(screen(activity), "Done"));

        assertTrue(texts(screen(activity)).containsAll(Arrays.asList("Registration number", "Is it taxed?",
                "Reports are public: do not include personal details in your comment.")));
        click(withText(screen(activity), "Send report"));
        // With every field empty, the send is refused with this alert and nothing is sent.
        assertEquals("Please fill in the comment and every required field.", alertMessage());
        List<EditText> fields = viewsOf(screen(activity), EditText.class);
        fields.get(0).setText("Burnt-out car");
        click(withText(screen(activity), "Send report"));
        // A comment alone is still refused while the category's own fields are empty.
        assertEquals("Please fill in the comment and every required field.", alertMessage());
        fields.get(1).setText("AB12 CDE");
        // Selection index 2 is expected to be sent as the colour value "Red".
        viewOf(screen(activity), Spinner.class).setSelection(2);
        ((CheckBox) withText(screen(activity), "Is it taxed?")).setChecked(true);
        // The contact fields appear only after the checkbox is ticked, as the next two assertions
        // show.
        assertFalse(texts(screen(activity)).contains("First name"));
        ((CheckBox) withText(screen(activity), "Send my contact details")).setChecked(true);
        assertTrue(texts(screen(activity)).contains("First name"));
        // The fields are read again because the contact fields were added; indices 0 and 1 stay
        // the comment and registration, and 2 to 5 hold the contact details.
        List<EditText> contact = viewsOf(screen(activity), EditText.class);
        contact.get(2).setText("Ann");
        contact.get(3).setText("Jones");
        contact.get(4).setText("ann@example.org");
        contact.get(5).setText("01632 960000");
        RepairReportsTest.takePhoto(activity);
        click(withText(screen(activity), "Send report"));
        // The activity closing is the sign that the send succeeded.
        idleUntil("the activity to close", activity::isFinishing);

        StreetService.StreetReport sent = MyAreaTest.last(standIn().street().reports());
        assertEquals("Abandoned Vehicle", sent.type);
        assertEquals(51.4820, sent.lat, 1e-9);
        assertEquals(-3.1780, sent.lon, 1e-9);
        assertEquals("1 Queen Street, Cardiff", sent.locationName);
        assertEquals("Burnt-out car", sent.comment);
        // Each entry of sent.fields is a name and value pair; the map lets each be looked up by
        // name.
        Map<String, String> values = new HashMap<>();
        for (String[] field : sent.fields) {
            values.put(field[0], field[1]);
        }
        assertEquals("AB12 CDE", values.get("registration"));
        assertEquals("Red", values.get("colour"));
        assertEquals("true", values.get("taxed"));
        assertEquals("Ann", sent.contact.get("firstName"));
        assertEquals("ann@example.org", sent.contact.get("email"));
        assertNotNull(sent.photo);
        assertEquals("Your report has been sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinIsPlacedByTapMovedByPostcodeAndDragAndTheReportGoesWithoutContactDetails() throws Exception {
        // Details are stored, but the contact checkbox stays unticked, so the sent report must
        // carry none of them.
        App.getSettings().setUserDetails("Ann", "Jones", Arrays.asList("1 High Street"), "CF10 1EP", "ann@example.org", "01632 960000");
        // With both GPS and network providers off, no fix is found and the app shows the location
        // alert.
        noFix();
        Activity activity = launch(OutsideReports.class);
        idleUntil("the categories", () -> texts(screen(activity)).contains("Street Furniture"));
        clickRow(screen(activity), "Street Furniture");
        assertEquals("Your location could not be found.", alertMessage());
        click(withText(screen(activity), "Done"));
        // Pressing Done before any pin is placed is refused.
        assertEquals("Please place the pin where the problem is.", alertMessage());

        MapView map = viewOf(screen(activity), MapView.class);
        // A tap at (100, 120) places the pin, whose anchor must map back to the same latitude as
        // that screen point.
        touch(map, MotionEvent.ACTION_DOWN, 100, 120);
        settle();
        LatLng tapped = googleMap(map).getProjection().fromScreenLocation(new android.graphics.Point(100, 120));
        assertEquals(tapped.latitude, markerPosition(map).latitude, 1e-9);
        idleUntil("the address", () -> texts(screen(activity)).contains("1 Queen Street, Cardiff"));

        EditText search = (EditText) activity.findViewById(R.id.searchEditText);
        search.setText("CF11 8AZ");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(withText(screen(activity), "Search"));
        // The comparison is exact: the pin must be at the searched postcode's latitude, and the
        // camera must centre there too.
        idleUntil("the pin at the postcode", () -> markerPosition(map).latitude == 51.4710);
        assertEquals(51.4710, googleMap(map).getCameraPosition().target.latitude, 0);

        // The geocoder's answer changes before the drag, so the new address can only come from a
        // lookup after the drag.
        addressIs("2 Park Place", "Cardiff");
        View marker = map.getChildAt(0);
        // Press at (10, 10) and move to (110, 60) in the marker's coordinates: down and right on
        // screen, so latitude falls and longitude rises from 51.4710, -3.2070.
        touch(marker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(marker, MotionEvent.ACTION_MOVE, 110, 60);
        touch(marker, MotionEvent.ACTION_UP, 110, 60);
        idleUntil("the new address", () -> texts(screen(activity)).contains("2 Park Place, Cardiff"));
        LatLng dragged = markerPosition(map);
        assertTrue(dragged.latitude < 51.4710 && dragged.longitude > -3.2070);

        click(withText(screen(activity), "Done"));
        viewsOf(screen(activity), EditText.class).get(0).setText("Broken bench");
        click(withText(screen(activity), "Send report"));
        idleUntil("the activity to close", activity::isFinishing);
        StreetService.StreetReport sent = MyAreaTest.last(standIn().street().reports());
        // The sent position is the dragged one, not the tapped or searched one.
        assertEquals(dragged.latitude, sent.lat, 1e-9);
        assertEquals("2 Park Place, Cardiff", sent.locationName);
        assertNull(sent.contact.get("firstName"));
        assertNull(sent.contact.get("email"));
    }

    @Test
    public void deniedLocationClosesTheProgressAndLeavesThePinToATap() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = launch(OutsideReports.class);
        idleUntil("the categories", () -> texts(screen(activity)).contains("Street Furniture"));
        clickRow(screen(activity), "Street Furniture");
        // Both location permissions are answered as denied; answerPermissions() also taps OK on
        // the denied dialog if one shows.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);

        // No alert is left up: the progress has closed, and no location error is shown.
        assertTrue(shownAlerts().isEmpty());
        MapView map = viewOf(screen(activity), MapView.class);
        // With no fix, a tap still places the pin, and the geocoder's address appears.
        touch(map, MotionEvent.ACTION_DOWN, 100, 120);
        idleUntil("the address", () -> texts(screen(activity)).contains("1 Queen Street, Cardiff"));
    }

    @Test
    public void myAreasNewReportLeadsToTheFormWhichHidesTheWarningForAntiSocialBehaviourAndShowsServerErrors() {
        // A fix that the server rejects when the report is sent, with the message checked below.
        NearbyServicesTest.fixAt(48.8566, 2.3522);
        MyAreaActivity activity = launch(MyAreaActivity.class);
        click(withText(screen(activity), "New report"));
        idleUntil("the categories", () -> texts(screen(activity)).contains("Anti-social Behaviour"));
        clickRow(screen(activity), "Anti-social Behaviour");
        // The wait lasts until the pin marker has been added as the MapView's only child.
        idleUntil("the pin", () -> viewOf(screen(activity), MapView.class).getChildCount() == 1);
        click(withText(screen(activity), "Done"));

        // For this category the warning about public reports is hidden.
        assertFalse(texts(screen(activity)).contains("Reports are public: do not include personal details in your comment."));
        viewsOf(screen(activity), EditText.class).get(0).setText("Fighting outside the shop");
        click(withText(screen(activity), "Send report"));
        idleUntil("the server's answer", () -> alertMessage() != null);

        assertEquals("Reports can only be made for places in Great Britain.", alertMessage());
        // On a server error the alert shows, and the activity stays open so the report can be
        // changed.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mapScreenShowsItsMapWithItsMarker() {
        MapActivity activity = launch(MapActivity.class);
        idleUntil("the map", () -> activity.getMap() != null);

        // The camera must centre on latitude -34, with one marker on the map.
        assertEquals(-34, activity.getMap().getCameraPosition().target.latitude, 0);
        assertEquals(1, viewOf(screen(activity), MapView.class).getChildCount());
    }

    /**
     * Builds a UK address from the given lines in order, and makes it the single result of every
     * reverse lookup.
     */
    static void addressIs(String... lines) {
        Address address = new Address(Locale.UK);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        DeviceGeocoder.found = Arrays.asList(address);
    }

    /** The device's geocoder, which finds the address that the test gives for any place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every Geocoder in the run; signInTo751() resets it before each test through
         * addressIs().
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so any place gets the same list.
            return found;
        }
    }

    /**
     * Disables both the GPS and network providers so the app finds no location fix.
     */
    private static void noFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** Where the map puts its one marker, read back from the marker's anchor on screen. */
    private static LatLng markerPosition(MapView view) {
        // settle() runs first so that any posted move of the marker has happened before its bounds
        // are read.
        settle();
        View marker = view.getChildAt(0);
        // The anchor is the bottom centre of the marker view: left 90, right 110 and bottom 120
        // give the point (100, 120).
        return googleMap(view).getProjection().fromScreenLocation(
                new android.graphics.Point((marker.getLeft() + marker.getRight()) / 2, marker.getBottom()));
    }
}
