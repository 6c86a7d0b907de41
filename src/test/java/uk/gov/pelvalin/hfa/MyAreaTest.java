/*
 * Robolectric tests of MyAreaActivity, which shows street reports near a location fix both as map
 * markers and as list rows. Before each test the user is signed in with 751, both location
 * permissions are granted and a network fix is set through NearbyServicesTest.fixAt. open() then
 * launches the activity and waits for the reports to arrive. The places(), camera() and markerAt()
 * helpers read the list items, the map camera and the marker under a coordinate from the activity
 * held in the shared field. The tests check that markers match rows, follow a marker to its
 * details, search by postcode, filter report types and handle denied location.
 */
package uk.gov.pelvalin.hfa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.StreetService;
import uk.gov.pelvalin.hfa.activities.MyAreaActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ReportListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Job 9: street reports around the device, on the map and in a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class MyAreaTest {

    /**
     * Set by open() or by the permission test. places(), camera() and markerAt() all read it, so
     * it must hold a launched activity before they run.
     */
    private MyAreaActivity activity;

    @Before
    public void openMyAreaAtTheFix() throws Exception {
        // Sign-in and permissions are set here, before any test launches the activity, so the
        // activity finds both when it starts.
        signIn(751);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This becomes the last known network location that the activity reads when it starts. The
        // reports the tests expect lie around this point.
        NearbyServicesTest.fixAt(51.4816, -3.1791);
    }

    private void open() {
        // Reports arrive asynchronously after launch, so the test waits until the list holds a
        // known report rather than asserting at once.
        activity = launch(MyAreaActivity.class);
        idleUntil("the reports", () -> places().contains("Queen Street"));
    }

    @Test
    public void reportsAroundTheFixShowAsMarkersAndRowsAndTheButtonsSwapThem() {
        open();

        MapView map = viewOf(screen(activity), MapView.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Each report should give exactly one marker child of the MapView and one adapter row, so
        // the two counts must match.
        assertEquals(list.getAdapter().getCount(), map.getChildCount());

        click(withText(screen(activity), "List"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, map.getVisibility());
        // The row is reached from its title text two parents up, so this cast depends on how
        // ReportListItem nests its views.
        ReportListItem graffiti = (ReportListItem) withText(screen(activity), "Queen Street").getParent().getParent();
        assertEquals("Graffiti", graffiti.getText2().getText().toString());
        // The icon chosen for a row follows the report type, so a graffiti report gets the
        // graffiti marker drawable.
        assertEquals(R.drawable.marker_graffiti, RepairReportsTest.iconOf(graffiti.getImageView()));
        click(withText(screen(activity), "Map"));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());

        click(withText(screen(activity), "Refresh"));
        // Refresh reloads asynchronously, so the test waits until the counts match again and are
        // above zero.
        idleUntil("the reports again", () -> list.getAdapter().getCount() == map.getChildCount() && map.getChildCount() > 0);
    }

    @Test
    public void markerOpensThePopupThenTheDetailsAndShowOnMapCentresOnTheReport() throws Exception {
        // The report is submitted through the same WebService call the app uses, and load() runs
        // it. The coordinates go in longitude first, and one extra field rides along to be checked
        // on the details screen.
        load(WebService.submitOutsideReport("Street Lighting", RepairReportsTest.photo(), -3.1772, 51.4818, "Castle Street",
                "Lamp out all week", null, null, null, null, Arrays.asList(field("lampNumber", "L-17", "Number on the lamp post"))));
        // The report just sent is the last one the street service holds. Its lat, lon and id drive
        // every check below.
        StreetService.StreetReport lamp = last(standIn().street().reports());
        open();
        idleUntil("the lamp report", () -> places().contains("Castle Street"));

        // tap() sends a down then an up event on the marker view, which opens the popup dialog.
        tap(markerAt(lamp.lat, lamp.lon));
        // The popup holds exactly these three texts, in this order: the type, the report id and
        // the More button.
        assertEquals(Arrays.asList("Street Lighting", "Report " + lamp.id, "More"), texts(dialog().getWindow().getDecorView()));
        click(withText(dialog().getWindow().getDecorView(), "More"));

        List<String> details = texts(screen(activity));
        assertTrue(details.containsAll(Arrays.asList("Street Lighting", "Castle Street", Double.toString(lamp.lat),
                Double.toString(lamp.lon), "Lamp out all week", "lampNumber", "L-17")));
        // The received time is parsed with a minute-precision pattern. It must appear as DateUtils
        // formats it with both date and time for the activity.
        assertTrue(details.contains(android.text.format.DateUtils.formatDateTime(activity,
                new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(lamp.receivedAt).getTime(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME)));
        ImageView photo = ((uk.gov.pelvalin.lib.ui.AsyncImageView) activity.findViewById(R.id.imageView)).getImageView();
        idleUntil("the photo", () -> photo.getDrawable() != null);

        click(withText(screen(activity), "Show on map"));
        // Show on map moves the camera asynchronously, so the test waits for the report's latitude
        // and zoom 20. It then checks the longitude with a delta of 0.
        idleUntil("the map centred on the report", () -> camera().target.latitude == lamp.lat && camera().zoom == 20);
        assertEquals(lamp.lon, camera().target.longitude, 0);
    }

    @Test
    public void postcodeSearchMovesTheMapAndRefusesUnknownOrEmptyPostcodes() {
        open();
        click(activity.findViewById(R.id.showSearchButton));
        EditText search = (EditText) activity.findViewById(R.id.searchEditText);

        // An empty search is refused on the device with an alert, so no wait is needed.
        click(withText(screen(activity), "Search"));
        assertEquals("Please enter a postcode.", alertMessage());
        search.setText("ZZ9 9ZZ");
        click(withText(screen(activity), "Search"));
        // An unknown postcode needs an answer from the server, so the alert is waited for.
        idleUntil("the unknown postcode", () -> "That postcode could not be found.".equals(alertMessage()));

        click(activity.findViewById(R.id.showSearchButton));
        search.setText("CF24 0AA");
        click(withText(screen(activity), "Search"));
        // The camera target is compared exactly with the latitude the lookup returns, so any
        // rounding of the result would fail this check.
        idleUntil("the map at the postcode", () -> camera().target.latitude == 51.4862);
        assertEquals(-3.1635, camera().target.longitude, 0);
    }

    @Test
    public void filterListsTheTypesAndHidesTheExcludedOnes() {
        // Pothole is excluded before launch, so the pothole report must be missing from the list
        // from the start.
        App.getSettings().setOutsideReportExcludes(Arrays.asList("Pothole"));
        open();
        assertFalse(places().contains("Station Terrace"));

        click(withText(screen(activity), "Filter"));
        AlertDialog filter = (AlertDialog) dialog();
        View rows = filter.getWindow().getDecorView();
        idleUntil("the types", () -> texts(rows).contains("Graffiti"));
        // Checked rows are the excluded types read from settings, so Pothole starts checked and
        // Graffiti unchecked.
        assertTrue(((CheckedTextView) withText(rows, "Pothole")).isChecked());
        assertFalse(((CheckedTextView) withText(rows, "Graffiti")).isChecked());
        // Toggling both rows swaps the exclusion. Pothole reports return, and graffiti reports go,
        // as the settings check and the graffiti report's absence confirm below.
        clickRow(rows, "Pothole");
        clickRow(rows, "Graffiti");
        // The choice is applied and the list reloaded only when the positive button is pressed.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the reports without graffiti", () -> places().contains("Station Terrace"));

        assertEquals(Arrays.asList("Graffiti"), App.getSettings().getOutsideReportExcludes());
        assertFalse(places().contains("Queen Street"));
    }

    @Test
    public void deniedLocationIsToldOnceAndEitherGrantedLocationIsEnough() {
        // Both permissions are denied, so the activity's request is answered with two denials.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MyAreaActivity denied = launch(MyAreaActivity.class);
        answerPermissions(denied, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        String noLocation = "The app may not use your location. Search for a postcode instead.";
        // The alert must be shown exactly once, not once for each denied permission.
        assertEquals(1, java.util.Collections.frequency(shownAlerts(), noLocation));

        activity = launch(MyAreaActivity.class);
        // Only coarse location is granted, and answerPermissions reports coarse granted and fine
        // denied. The reports still load, so either permission alone is enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        idleUntil("the reports", () -> places().contains("Queen Street"));
        // The count is still 1, so the launch with one permission granted showed no new alert.
        assertEquals(1, java.util.Collections.frequency(shownAlerts(), noLocation));
    }

    /** The places of the reports that the list holds. */
    private List<String> places() {
        // Items come from the adapter, not from the visible rows, so rows scrolled off screen
        // count too.
        android.widget.Adapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> places = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to OutsideReport, so any other item type in the adapter throws
            // ClassCastException.
            places.add(((uk.gov.pelvalin.hfa.vo.OutsideReport) adapter.getItem(i)).getLocationName());
        }
        return places;
    }

    private CameraPosition camera() {
        // The camera is read through googleMap() on the MapView found in the activity's current
        // screen.
        return googleMap(viewOf(screen(activity), MapView.class)).getCameraPosition();
    }

    /** The marker drawn for the place: the one whose anchor lies nearest to where the map puts it. */
    private View markerAt(double latitude, double longitude) {
        MapView map = viewOf(screen(activity), MapView.class);
        // The coordinate is projected to screen pixels with the map's own projection, the same one
        // that placed the markers.
        android.graphics.Point point = googleMap(map).getProjection().toScreenLocation(
                new com.google.android.gms.maps.model.LatLng(latitude, longitude));
        View nearest = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            View marker = map.getChildAt(i);
            // A marker's anchor is taken as its bottom centre. Integer division rounds down, so
            // left 100 and right 141 give x 120.
            int x = (marker.getLeft() + marker.getRight()) / 2;
            // Only an exact pixel match counts. If several markers match the last one wins, and
            // null comes back when none does.
            if (x == point.x && marker.getBottom() == point.y) {
                nearest = marker;
            }
        }
        return nearest;
    }

    static void tap(View view) {
        // The point 1,1 lies inside the view's own frame, so both events land on the view.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        settle();
    }

    static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    static uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue field(String name, String value, String label) {
        uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue field = new uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue();
        field.setName(name);
        field.setValue(value);
        field.setLabel(label);
        return field;
    }
}
