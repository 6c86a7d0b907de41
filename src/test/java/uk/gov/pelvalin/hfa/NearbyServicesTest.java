/*
 * Robolectric tests of NearbyServices, the screen that lists microsites near the device's
 * location. Before each test the user is signed in with 751 and both location permissions are
 * granted. One test sets a fix with fixAt, checks the listed names in order and checks the page a
 * row opens in a WebView. The other turns off both location providers and expects the no-location
 * alert. fixAt is static and package-visible, so MyAreaTest sets its fix the same way.
 */
package uk.gov.pelvalin.hfa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import uk.gov.pelvalin.hfa.activities.NearbyServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** Job 11: services near the device. */
@RunWith(RobolectricTestRunner.class)
public class NearbyServicesTest {

    @Before
    public void signInTo751() throws Exception {
        signIn(751);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void listsTheMicrositesNearTheFixAndOpensOne() {
        fixAt(51.4816, -3.1791);
        Activity activity = launch(NearbyServices.class);
        idleUntil("the microsites", () -> texts(screen(activity)).contains("Central Library"));

        // The screen's texts must be exactly the title followed by the three microsites, in this
        // order.
        assertEquals(Arrays.asList("Nearby services", "Central Library", "Housing Advice Centre", "Community Food Bank"),
                texts(screen(activity)));
        clickRow(screen(activity), "Housing Advice Centre");
        WebView page = viewOf(screen(activity), WebView.class);
        // Clicking a row loads the microsite in a WebView on the same screen. The check reads the
        // URL that WebView last loaded.
        assertEquals("http://localhost:18751/sk/site/advice-centre", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutAFixShowsTheNoLocationAlert() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the activity gets no fix and shows the alert straight after
        // launch, so the test does not wait.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        launch(NearbyServices.class);

        assertEquals("Your location could not be found.", alertMessage());
    }

    /** A fresh fix from the device's network provider. */
    static void fixAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is given a last known location, and GPS keeps none.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The current time is set so that the fix is fresh when the activity reads it.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }
}
