/*
 * Robolectric checks of the app's base library: start-up settings and default colours, UTF-8 XML
 * posts, bundles built from key-value pairs, density scaling, the message for a refused
 * connection, XML round trips of a partner and a category, the fallback for a partner stored under
 * an older preference key, and the converter chain that describes objects. Most tests call library
 * methods directly; the partner tests first sign in through TestSupport so the settings hold a
 * real partner record.
 */
package uk.gov.pelvalin.hfa;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.apache.http.HttpEntityEnclosingRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraField;
import uk.gov.pelvalin.hfa.vo.OutsideReportOptionList;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.RequestUtils;
import uk.gov.pelvalin.lib.http.StringLoader;
import uk.gov.pelvalin.lib.http.VoidParser;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib.utils.ToStringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** The app's base: settings and colours, loader errors, stored objects, and describing objects (job 16). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void appBootsWithItsSettingsAndTheDefaultColourScheme() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // No partner has been chosen yet, so the colour scheme comes from the defaults checked
        // below.
        assertEquals(null, App.getSettings().getPartner());
        ColourScheme colours = App.getSettings().getColourScheme();
        assertEquals(0xFF1F4E79, colours.getSplashBg());
        assertEquals(0xD0202020, colours.getSecondaryFg());
        assertEquals(new Locale("en", "GB"), Locale.getDefault());
        assertNotNull(App.getApp().getTracker(App.TrackerName.GLOBAL_TRACKER));
        // The tracker is made once and cached: two calls return the very same object.
        assertSame(App.getApp().getTracker(App.TrackerName.GLOBAL_TRACKER), App.getApp().getTracker(App.TrackerName.GLOBAL_TRACKER));
    }

    @Test
    public void xmlIsPostedAsTheUtf8ThatItsHeaderNames() throws Exception {
        // Ŵ and é each take more than one byte in UTF-8, so a wrong charset would change the body
        // that is read back.
        HttpEntityEnclosingRequest post = (HttpEntityEnclosingRequest) RequestUtils.postUTF8XML("http://localhost/", "<c>Ŵ é</c>", null);

        assertEquals("text/xml; charset=utf-8", post.getFirstHeader("Content-type").getValue());
        // Decoding the entity as UTF-8 must give back exactly the string that was posted.
        assertEquals("<c>Ŵ é</c>", new String(Streams.readFully(post.getEntity().getContent()), StandardCharsets.UTF_8));
    }

    @Test
    public void bundlesKeepEverySerializableValue() {
        Date when = new Date(0);
        // Arguments alternate key and value; the Date and the Character are stored as
        // Serializable, while the null value leaves its key out entirely.
        Bundle bundle = Collections.bundleWithKeysAndValues("when", when, "letter", 'x', "none", null);

        assertEquals(when, bundle.getSerializable("when"));
        assertEquals('x', bundle.getSerializable("letter"));
        assertFalse(bundle.containsKey("none"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void exactDipsAndPixelsScaleWithTheScreensDensity() {
        // A bare Activity is enough, since only its display metrics are used.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // At xhdpi the density is 2, so 10 dip gives 20 px and 20 px gives 10 dip, within half a
        // pixel; pixelsToSp is compared exactly, 20 px to 10 sp.
        assertEquals(20, LayoutUtils.exactDipToPixelsX(activity, 10), 0.5);
        assertEquals(20, LayoutUtils.exactDipToPixelsY(activity, 10), 0.5);
        assertEquals(10, LayoutUtils.exactPixelsToDipY(activity, 20), 0.5);
        assertEquals(10, LayoutUtils.pixelsToSp(activity, 20));
    }

    @Test
    public void closedPortGivesTheConnectionErrorsText() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket frees it again, so nothing
        // is listening there when the loader connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            // The test expects load to throw the loader's error rather than return.
            load(new StringLoader<>(RequestUtils.get("http://localhost:" + port + "/hfa/partners", null), new VoidParser()));
            fail("nothing listens there");
        } catch (Exception e) {
            // A refused connection must reach the caller as the connection-lost text in the
            // error's localized message.
            assertEquals("The connection to the server was lost. Please try again.", e.getLocalizedMessage());
        }
    }

    @Test
    public void partnerAndCategorySurviveTheirXmlRoundTrip() throws Exception {
        signIn(751);
        // Writing the stored partner to XML and reading it back must keep its nested parts: the
        // colour scheme, the third module's key and the second service's package.
        Partner partner = SimpleXmlUtils.fromXML(Partner.class, SimpleXmlUtils.toXML(App.getSettings().getPartner()));
        assertEquals("Castell Homes", partner.getName());
        assertEquals(0xFF0B5345, partner.getColourScheme().getHomeHeadBg());
        assertEquals(Module.Key.NearbyServices, partner.getModules().get(2).getKey());
        assertEquals("org.example.castell.newsletter", partner.getServices().get(1).getPackage());

        OutsideReportExtraField size = new OutsideReportExtraField();
        size.setName("size");
        size.setLabel("Size and place");
        size.setType("UIPicker");
        size.setMandatory(true);
        // Two option lists make two pickers for the one field: first the size, then the place.
        size.setOptions(new ArrayList<>(Arrays.asList(new OutsideReportOptionList(new ArrayList<>(Arrays.asList("Small", "Large"))),
                new OutsideReportOptionList(new ArrayList<>(Arrays.asList("Road", "Pavement"))))));
        OutsideReportCategory pothole = new OutsideReportCategory();
        pothole.setName("Pothole");
        pothole.setImagePrefix("pothole");
        pothole.setExtraFields(new ArrayList<>(Arrays.asList(size)));
        // The category's round trip must keep attributes at every level of nesting and the order
        // of the option lists.
        OutsideReportCategory back = SimpleXmlUtils.fromXML(OutsideReportCategory.class, SimpleXmlUtils.toXML(pothole));
        OutsideReportExtraField field = back.getExtraFields().get(0);
        assertEquals("pothole", back.getImagePrefix());
        assertEquals("UIPicker", field.getType());
        assertTrue(field.isMandatory());
        // Index 1 checks that the second picker keeps its own options, in order.
        assertEquals(Arrays.asList("Road", "Pavement"), field.getOptions().get(1).getOptions());
    }

    @Test
    public void partnerStoredUnderTheOldKeyGetsTheThreeOriginalModules() throws Exception {
        signIn(311);
        String xml = SimpleXmlUtils.toXML(App.getSettings().getPartner());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Removes the current key and stores the partner under the old one, so the next settings
        // read has to fall back to ASSOCIATION_XML.
        prefs.edit().remove("PARTNER_XML").putString("ASSOCIATION_XML", xml).commit();

        List<Module.Key> keys = new ArrayList<>();
        for (Module module : App.getSettings().getPartner().getModules()) {
            keys.add(module.getKey());
        }
        // A partner read from the old key must come back with exactly these three modules, in this
        // order.
        assertEquals(Arrays.asList(Module.Key.HomeRepairs, Module.Key.NearbyServices, Module.Key.StreetReports), keys);
    }

    @Test
    public void objectsAreDescribedThroughTheConverterChain() {
        // Null gives (null). An array shows its short component type, and nested arrays nest their
        // braces. Strings are quoted. A list shows its short class name and size, with its
        // elements separated by a comma and a space.
        assertEquals("(null)", ToStringUtils.toString(null));
        assertEquals("(int[][]={{1,2},{3}})", ToStringUtils.toString(new int[][]{{1, 2}, {3}}));
        assertEquals("(String[]={\"a\",(null)})", ToStringUtils.toString(new String[]{"a", null}));
        assertEquals("(ArrayList=size:3 {\"a\", 7, (null)})", ToStringUtils.toString(new ArrayList<>(Arrays.asList("a", 7, null))));
    }
}
