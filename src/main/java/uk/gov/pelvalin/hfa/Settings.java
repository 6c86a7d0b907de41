/*
 * Keeps app-wide settings in the default SharedPreferences and builds web-service URLs from string
 * resources. The partner record is stored as XML through SimpleXmlUtils. getPartner parses
 * whichever source it finds first: the current key, then the old key (where it adds three fixed
 * modules), then a bundled asset. getColourScheme falls back to a raw-resource theme that is
 * parsed once and kept. Address lines and outside-report excludes are stored under numbered keys,
 * and reading stops at the first missing index. Every URL method joins a QA or production host,
 * chosen by the ws string resource, with a per-endpoint resource path.
 */
package uk.gov.pelvalin.hfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.Module;
import uk.gov.pelvalin.hfa.vo.Module.Key;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.utils.Installation;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

public class Settings {

    private static final String TAG = Settings.class.getName();

    private static final String GUID = "GUID";
    private static final String PARTNER_XML_OLD = "ASSOCIATION_XML";
    private static final String PARTNER_XML = "PARTNER_XML";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String LAST_PARTNER_UPDATE = "LAST_PARTNER_UPDATE";
    private static final String OUTSIDE_REPORT_EXCLUDE = "OUTSIDE_REPORT_EXCLUDE";
    private static final String UNREAD_REPORT_COUNT = "UNREAD_REPORT_COUNT";
    private static final String FIRSTNAME = "FIRSTNAME";
    private static final String LASTNAME = "LASTNAME";
    private static final String ADDRESS = "ADDRESS";
    private static final String POSTCODE = "POSTCODE";
    private static final String EMAIL = "EMAIL";
    private static final String PHONE = "PHONE";
    private static final String GCM_ID = "GCM_ID";
    private static final String GCM_ID_CHANGED = "GCM_ID_CHANGED";
    private static final String GCM_ID_AGE = "GCM_ID_AGE";

    /**
     * Set by setPartner and by each successful lookup in getPartner, which parses again on every
     * call rather than returning this field.
     */
    private Partner cachedPartner;
    /**
     * Stays null until isPartnerBuiltin first lists the assets; the answer is then reused, since
     * packaged assets do not change while the app runs.
     */
    private Boolean cachedIsPartnerBuiltin;
    /**
     * Filled lazily by getDefaultColourScheme, so the raw theme resource is read and parsed at
     * most once per instance.
     */
    private ColourScheme defaultTheme;

    /**
     * Package-private, so only code in this package can create instances.
     */
    Settings() {}

    public String installationId() {
        return Installation.id(App.getApp().getApplicationContext());
    }

    public String guid() {
        return prefs().getString(GUID, null);
    }

    public void setGuid(String guid) {
        prefs().edit().putString(GUID, guid).commit();
    }

    public static enum Language {
        ENGLISH,
        CYMRAEG,
    }

    /**
     * A missing key defaults to English; any stored value other than "english", ignoring case,
     * maps to CYMRAEG.
     */
    public Language getLanguage() {
        String language = prefs().getString(LANGUAGE, "english");
        return (language.equalsIgnoreCase("english") ? Language.ENGLISH : Language.CYMRAEG);
    }

    public void setLanguage(Language lang) {
        // Returning early skips both the preference write and the locale update when the language
        // is unchanged.
        if (getLanguage() == lang)
            return;

        // The enum is stored as "english" or "welsh", the raw strings that getLanguageString hands
        // back.
        prefs().edit().putString(LANGUAGE, lang == Language.ENGLISH ? "english" : "welsh").commit();
        applyLocale(App.getApp().getBaseContext());
    }

    /**
     * Returns the stored text, e.g. "welsh", rather than the enum; it is "english" when nothing is
     * stored.
     */
    public String getLanguageString() {
        return prefs().getString(LANGUAGE, "english");
    }

    /**
     * Sets the JVM default locale, then updates the given context's resources with a new
     * Configuration whose only set field is the locale, using the application's display metrics.
     */
    public void applyLocale(Context c) {
        Locale lang = getLocale();
        Locale.setDefault(lang);

        Configuration myConfig = new Configuration();
        myConfig.locale = lang;
        c.getResources().updateConfiguration(myConfig, App.getApp().getResources().getDisplayMetrics());
    }

    private Locale getLocale() {
        return localeForLanguage(getLanguage());
    }

    private Locale localeForLanguage(Language lang) {
        // English maps to the en_GB locale; Welsh maps to the language-only "cy" locale.
        return (lang == Language.ENGLISH ? new Locale("en", "GB") : new Locale("cy"));
    }

    /**
     * Lookup order is the current XML key, then the old key, then the built-in asset; null comes
     * back only when none of the three is present.
     */
    public Partner getPartner() {
        String partnerXml = prefs().getString(PARTNER_XML, null);
        if (partnerXml != null) {
            cachedPartner = SimpleXmlUtils.fromXML(Partner.class, partnerXml);
            return cachedPartner;
        } else {
            // Try to grab it from the old key if it's present
            partnerXml = prefs().getString(PARTNER_XML_OLD, null);
            // A partner read from the old key has its modules replaced by HomeRepairs,
            // NearbyServices and StreetReports. Nothing is written back under the new key, so this
            // rebuild repeats on every call until setPartner stores a record.
            if (partnerXml != null) {
                cachedPartner = SimpleXmlUtils.fromXML(Partner.class, partnerXml);
                // Manually add the three existing modules
                List<Module> modules = new ArrayList<Module>();
                Module m = new Module(Key.HomeRepairs);
                modules.add(m);
                m = new Module(Key.NearbyServices);
                modules.add(m);
                m = new Module(Key.StreetReports);
                modules.add(m);
                cachedPartner.setModules(modules);
                return cachedPartner;
            }

            // The bundled asset is consulted only when neither preference key holds XML.
            if (isPartnerBuiltin()) {
                cachedPartner = getBuiltinPartner();
                return cachedPartner;
            }
        }
        return null;
    }

    public void setPartner(Partner partner) {
        cachedPartner = partner;

        // The update timestamp and logo preload happen only for a non-null partner with a colour
        // scheme; otherwise LAST_PARTNER_UPDATE keeps its previous value.
        if (partner != null && partner.getColourScheme() != null) {
            // Save the time we got this partner record
            prefs().edit().putLong(LAST_PARTNER_UPDATE, System.currentTimeMillis()).commit();
            // Quietly load the logo
            if (partner.getColourScheme().getLogoUrl() != null) {
                // The listener ignores both outcomes; the call only starts fetching the logo ahead
                // of its use.
                ImageLoader.getLoader().load(partner.getColourScheme().getLogoUrl(), new ImageLoader.OnImageLoadedListener() {
                    @Override
                    public void imageLoaded(Bitmap bm) {
                        // Do nothing
                    }
                    @Override
                    public void error(Exception e) {
                        // Do nothing
                    }
                });
            }
        }
        BaseApp.log("partner: " + SimpleXmlUtils.toXML(partner));
        SharedPreferences.Editor editor = prefs().edit();
        // Only the current key is written and the old key is left in place, but getPartner checks
        // the current key first, so the new record wins.
        editor.putString(PARTNER_XML, SimpleXmlUtils.toXML(partner));
        editor.commit();

        // Switching partner resets the unread report count to zero.
        setUnreadReportCount(0);
    }


    /**
     * Checks the root of the assets folder for default_partner.xml; an IOException is rethrown
     * unchecked.
     */
    public boolean isPartnerBuiltin() {
        if (cachedIsPartnerBuiltin == null) {
            try {
                cachedIsPartnerBuiltin = Arrays.asList(App.getApp().getAssets().list("")).contains("default_partner.xml");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return cachedIsPartnerBuiltin;
    }

    /**
     * The default theme is used both when there is no partner and when the partner has no colour
     * scheme.
     */
    public ColourScheme getColourScheme() {
        Partner partner = getPartner();
        if (partner == null) {
            return getDefaultColourScheme();
        }

        ColourScheme colourScheme = partner.getColourScheme();
        return (colourScheme == null ? getDefaultColourScheme() : colourScheme);
    }

    private ColourScheme getDefaultColourScheme() {
        if (defaultTheme != null)
            return defaultTheme;

        // Try-with-resources closes the stream on success and on failure; read or parse errors are
        // printed and then rethrown as RuntimeException.
        try (InputStream themeStream = App.getApp().getResources().openRawResource(R.raw.default_theme)) {
            // The bytes are decoded with the platform default charset.
            String themeXml = new String(Streams.readFully(themeStream));
            defaultTheme = SimpleXmlUtils.fromXML(ColourScheme.class, themeXml);
            return defaultTheme;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Not cached here; each call reopens and parses the asset, and getPartner stores the result in
     * cachedPartner.
     */
    private Partner getBuiltinPartner() {
        try (InputStream partnerStream = App.getApp().getAssets().open("default_partner.xml")) {
            String partnerXml = new String(Streams.readFully(partnerStream));
            return SimpleXmlUtils.fromXML(Partner.class, partnerXml);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // returns the age of the saved partner record in milliseconds
    // if age is null then we have no partner record, or we don't know when it came
    public Long getPartnerUpdateAge() {
        // -1 marks that no timestamp was ever saved. For example, a record saved at 1000 ms with
        // the clock now at 61000 ms gives an age of 60000 ms.
        long lastUpdate = prefs().getLong(LAST_PARTNER_UPDATE, -1L);
        if (lastUpdate == -1L) {
            Log.v(TAG, "Last update unknown");
            return null;
        }
        Log.v(TAG, "Last update was " + lastUpdate);
        return System.currentTimeMillis() - lastUpdate;
    }

    /**
     * Null and empty strings are skipped and the indices closed up: ["a", "", "b"] becomes key 0 =
     * "a", key 1 = "b", and key 2 is cleared. Keys past the terminator left over from a longer
     * earlier list stay stored but are never read.
     */
    public void setOutsideReportExcludes(List<String> excludes) {
        SharedPreferences.Editor editor = prefs().edit();
        int i = 0;
        for (String exclude : excludes) {
            if (exclude != null && exclude.length() > 0) {
                editor.putString(OUTSIDE_REPORT_EXCLUDE + i, exclude);
                i++;
            }
        }
        // Clear the entry after the last one so reading stops there
        editor.putString(OUTSIDE_REPORT_EXCLUDE + i, null);
        editor.commit();
    }

    /**
     * Reads index 0, 1, 2 and so on until the first null; the result is empty when index 0 is
     * absent.
     */
    public List<String> getOutsideReportExcludes() {
        List<String> excludes = new ArrayList<String>();
        int i = 0;
        while (true) {
            String exclude = prefs().getString(OUTSIDE_REPORT_EXCLUDE + i, null);
            if (exclude == null)
                break;

            excludes.add(exclude);
            i++;
        }
        return excludes;
    }

    public int getUnreadReportCount() {
        return prefs().getInt(UNREAD_REPORT_COUNT, 0);
    }

    public void setUnreadReportCount(int count) {
        prefs().edit().putInt(UNREAD_REPORT_COUNT, count).commit();
    }

    /**
     * Reads the numbered address keys written by setUserDetails, stopping at the first missing
     * index in the same way as getOutsideReportExcludes.
     */
    public List<String> getAddress() {
        List<String> address = new ArrayList<String>();
        int i = 0;
        while (true) {
            String line = prefs().getString(ADDRESS + i, null);
            if (line == null)
                break;

            address.add(line);
            i++;
        }
        return address;
    }

    public String getFirstName() {
        return prefs().getString(FIRSTNAME, null);
    }

    public String getLastName() {
        return prefs().getString(LASTNAME, null);
    }

    public String getPostcode() {
        return prefs().getString(POSTCODE, null);
    }

    public String getEmail() {
        return prefs().getString(EMAIL, null);
    }

    public String getPhone() {
        return prefs().getString(PHONE, null);
    }

    /**
     * All puts go to one editor, so each commit also saves whatever that editor has pending.
     * Address lines follow the same skip-empty, compacted, null-terminated scheme as the
     * outside-report excludes.
     */
    public void setUserDetails(String firstName, String lastName, List<String> addressLines, String postcode, String email, String phone) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(FIRSTNAME, firstName).commit();
        editor.putString(LASTNAME, lastName).commit();

        int i = 0;
        for (String address : addressLines) {
            if (address != null && address.length() > 0) {
                editor.putString(ADDRESS + i, address);
                i++;
            }
        }
        // Clear the line after the last one so old lines are not read back
        editor.putString(ADDRESS + i, null);

        // This commit also saves the address lines and their terminator staged above on the same
        // editor.
        editor.putString(POSTCODE, postcode).commit();
        editor.putString(EMAIL, email).commit();
        editor.putString(PHONE, phone).commit();
        editor.commit();
    }

    // A null id means we haven't registered for one
    public String getGcmId() {
        return prefs().getString(GCM_ID, null);
    }

    public void setGcmId(String id) {
        // The changed flag is raised when no id was stored or the new id differs, including when
        // the new id is null. It stays set until resetGcmIdChanged is called.
        String oldId = getGcmId();
        if (oldId == null || !oldId.equals(id))
            setGcmIdChanged();
        prefs().edit().putString(GCM_ID, id).commit();
        // Keep track of when we last asked for an id
        prefs().edit().putLong(GCM_ID_AGE, System.currentTimeMillis()).commit();
    }

    private void setGcmIdChanged() {
        prefs().edit().putBoolean(GCM_ID_CHANGED, true).commit();
    }

    public void resetGcmIdChanged() {
        prefs().edit().putBoolean(GCM_ID_CHANGED, false).commit();
    }

    public boolean getGcmIdChanged() {
        return prefs().getBoolean(GCM_ID_CHANGED, false);
    }

    public long getGcmIdRegistrationAge() {
        // With no stored time the default is 0, so the result is the full current epoch time in
        // milliseconds, a very large age.
        return System.currentTimeMillis() - prefs().getLong(GCM_ID_AGE, 0);
    }

    // URLs referencing HFA WS
    private String wsBaseUrl() {
        // Host and context root come from separate resources and are joined with no separator
        // added.
        return (isQA() ? App.getApp().getString(R.string.qa_hfa_path_to_host) + App.getApp().getString(R.string.qa_hfa_context_root)
                : App.getApp().getString(R.string.prod_hfa_path_to_host) + App.getApp().getString(R.string.prod_hfa_context_root));
    }

    // URLs referencing SK Services WS
    private String wsSkBaseUrl() {
        return (isQA() ? App.getApp().getString(R.string.qa_sk_ws_path_to_host) + App.getApp().getString(R.string.qa_sk_ws_context_root)
                : App.getApp().getString(R.string.prod_sk_ws_path_to_host) + App.getApp().getString(R.string.prod_sk_ws_context_root));
    }

    public boolean isQA() {
        // Only a ws resource equal to "qa", ignoring case, selects QA; any other value selects
        // production.
        return App.getApp().getString(R.string.ws).equalsIgnoreCase("qa");
    }

    public String urlApiCheck() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_api_check);
    }

    public String urlRegisterDevice() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_register_device);
    }

    public String urlUpdateGcmId() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_update_gcm_id);
    }

    public String urlGetPartners() {
        return wsBaseUrl() + App.getApp().getString(R.string.ws_get_partners);
    }

    public String urlGetPartner(int partnerId) {
        // The partner id fills the placeholder in the resource pattern through String.format.
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_get_partner), partnerId);
    }

    public String urlGetStatus(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_get_status), partnerId);
    }

    public String urlInsideReportTypes(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_inside_report_types), partnerId);
    }

    public String urlSubmitInsideReport(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_submit_inside_report), partnerId);
    }

    public String urlMyReports(int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_my_reports), partnerId);
    }

    public String urlReportComments(int reportId, int partnerId) {
        // Arguments are passed reportId first and partnerId second, so the resource pattern must
        // expect them in that order.
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_report_comments), reportId, partnerId);
    }

    public String urlAddComment(int reportId, int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_add_comment), reportId, partnerId);
    }

    public String urlUpdateReport(int reportId, int partnerId) {
        return wsBaseUrl() + String.format(App.getApp().getString(R.string.ws_update_report), reportId, partnerId);
    }

    public String urlGeocodePostcode() {
        // Built on the SK services base URL, not the HFA base used by the partner and report
        // endpoints.
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_geocode_postcode);
    }

    public String urlNearbyServices() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_nearby_services);
    }

    public String urlOutsideReportTypes() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_report_types);
    }

    public String urlOutsideReportImageUrl() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_report_image_url);
    }

    public String urlSubmitOutsideReport() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_submit_outside_report);
    }

    public String urlOutsideReports() {
        return wsSkBaseUrl() + App.getApp().getString(R.string.ws_sk_outside_reports);
    }

    public String urlMicrositeBase() {
        // Returned as stored, with neither the QA nor the production host prepended.
        return App.getApp().getString(R.string.ws_microsite_base);
    }

    private SharedPreferences prefs() {
        // Looked up from the application context on every call instead of being held in a field.
        return PreferenceManager.getDefaultSharedPreferences(App.getApp().getApplicationContext());
    }

    public String getGcmSenderId() {
        return App.getApp().getString(R.string.gcm_sender_id);
    }

    public int getDBMaxImages() {
        // Fixed cap of 20, not read from preferences or resources.
        return 20;
    }

    public MockMyLocation getMyLocation() {
        // Returns null, so callers never receive a location from here.
        return null;
    }

    /**
     * Both coordinates are 0.0.
     */
    public static class MockMyLocation {
        public double getLat() {
            return 0.0;
        }

        public double getLon() {
            return 0.0;
        }
    }

    /**
     * Exposes the report list only through getReports, which returns the field itself; this class
     * sets no value.
     */
    public static class MyReports {
        private List<InsideReport> reports;

        public List<InsideReport> getReports() {
            return reports;
        }
    }
}
