/*
 * Builds a Loader for each server call. Each static method assembles the URL from App settings,
 * the query parameters or body, and a header map, then pairs that request with the parser that
 * turns the response text into the result type. Headers come from standardHeadersNoAuth, which
 * sets only the language, or from standardHeaders, which also adds Basic authorization from the
 * stored GUID; a few calls pass null or no header map at all. Calls whose URL includes the partner
 * id read it from App.getSettings().getPartner(), so a partner must be set before those loaders
 * are built.
 */
package uk.gov.pelvalin.hfa.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.Address;
import uk.gov.pelvalin.hfa.vo.ApiCheck;
import uk.gov.pelvalin.hfa.vo.ApiCheckRequest;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentRequest;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.hfa.vo.InsideReportRequest;
import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.hfa.vo.RegisterDeviceRequest;
import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.http.AbstractLoader;
import uk.gov.pelvalin.lib.http.FileAttachment;
import uk.gov.pelvalin.lib.http.RequestUtils;
import uk.gov.pelvalin.lib.http.SendProgressStringLoader;
import uk.gov.pelvalin.lib.http.StringLoader;
import uk.gov.pelvalin.lib.http.VoidParser;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.Installation;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Strings;
import uk.gov.pelvalin.lib2.BaseApp;

public class WebService {

    public static Loader<ApiCheck> apiCheck(DisplayMetrics metrics) {
        PackageInfo packageInfo;
        try {
            // Looking up the app's own package can still throw the checked exception, so a failure
            // falls back to the version name "unknown".
            packageInfo = App.getApp().getPackageManager().getPackageInfo(App.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        String versionName = packageInfo != null ? packageInfo.versionName : "unknown";
        return new StringLoader<>(
                RequestUtils.postUTF8XML(
                        App.getSettings().urlApiCheck(),
                        SimpleXmlUtils.toXML(new ApiCheckRequest(
                                versionName,
                                metrics.widthPixels + "x" + metrics.heightPixels,
                                "Android " + Build.VERSION.RELEASE,
                                Build.MANUFACTURER,
                                Build.MODEL,
                                Build.FINGERPRINT,
                                App.getSettings().guid()
                        )), null),
                new ApiCheckParser()
        );
    }

    public static Loader<String> registerDevice(String gcmId) {
        // Sends the push id and OS release without authorization; RegisterDeviceParser reduces the
        // response to the GUID string alone.
        return new StringLoader<>(
                RequestUtils.postUTF8XML(App.getSettings().urlRegisterDevice(),
                        SimpleXmlUtils.toXML(new RegisterDeviceRequest(gcmId, "Android " + Build.VERSION.RELEASE)), standardHeadersNoAuth()),
                new RegisterDeviceParser()
        );
    }

    public static Loader<Void> updateGcmId() {
        // The stored GCM id is placed inside a single-quoted attribute of a one-element device
        // document.
        String xml = String.format("<device gcmId='%s'/> ", App.getSettings().getGcmId());
        return new StringLoader<>(
                RequestUtils.postUTF8XML(App.getSettings().urlUpdateGcmId(),
                        xml, standardHeaders()),
                new VoidParser()
        );
    }

    public static Loader<List<Partner>> getAssociations() {
        return new StringLoader<>(
                RequestUtils.get(App.getSettings().urlGetPartners(), null, standardHeadersNoAuth()),
                new GetAssociationsParser()
        );
    }

    public static Loader<Partner> getAssociation(int associationId) {
        return new StringLoader<>(
                RequestUtils.get(App.getSettings().urlGetPartner(associationId), null, standardHeaders()),
                new GetAssociationParser()
        );
    }

    public static Loader<Status> getStatus() {
        return new StringLoader<>(
                RequestUtils.get(App.getSettings().urlGetStatus(App.getSettings().getPartner().getId()), null, standardHeaders()),
                new StatusParser()
        );
    }

    /**
     * Latitude is sent as "lat" and longitude as "long"; keep that pairing if the call changes.
     */
    public static Loader<List<Microsite>> nearbyServices(double longitude, double latitude) {
        // Sent without authorization, only with the language header.
        return new StringLoader<>(
                RequestUtils.get(
                        App.getSettings().urlNearbyServices(),  Collections.mapWithKeysAndValues("lat", latitude, "long", longitude), standardHeadersNoAuth()
                ),
                new NearbyServicesParser()
        );
    }

    public static Loader<PostcodeLocation> geocodePostcode(String postCode) {
        return new StringLoader<>(
                RequestUtils.get(App.getSettings().urlGeocodePostcode(), Collections.mapWithKeysAndValues("postcode", postCode), null),
                new GeocodePostcodeParser()
        );
    }

    public static Loader<PostcodeLocation> geocodeLocation(String location) {
        // Delegates unchanged, so free-text locations go to the same endpoint under the "postcode"
        // parameter.
        return geocodePostcode(location);
    }

    public static Loader<InsideReportCategory> insideReportTypes() {
        // Partner-specific URL, yet it is sent without authorization.
        return new StringLoader<>(RequestUtils.get(App.getSettings().urlInsideReportTypes(App.getSettings().getPartner().getId()), null, standardHeadersNoAuth()),
                new InsideReportCategoriesParser());
    }

    public static Loader<List<OutsideReportCategory>> outsideReportTypes() {
        return new StringLoader<>(RequestUtils.get(App.getSettings().urlOutsideReportTypes(), null, standardHeadersNoAuth()),
                new OutsideReportCategoriesParser());
    }

    public static Loader<List<OutsideReport>> outsideReports(double longitude, double latitude, List<String> typeFilter) {
        // Filter ids are joined with "~", for example ["a","b"] gives "a~b".
        String typeFilterString = Strings.concatenate(typeFilter, "~");
        return new StringLoader<>(RequestUtils.get(App.getSettings().urlOutsideReports(),
                Collections.mapWithKeysAndValues("longitude", longitude, "latitude", latitude, "typeFilter", typeFilterString)
        ), new OutsideReportParser());
    }

    public static Loader<InsideReport> submitInsideReport(String categoryId, String photoFileName, String description, String firstName, String lastName,
                                                          List<String> houseNumberAndStreet, String postcode, String phone, String email, List<String> selectedAttributes) {
        // The request body is a Simple XML document sent as the "xml" part, with the photo as an
        // optional "photo" part.
        Address address = new Address(houseNumberAndStreet, postcode);

        InsideReportRequest xmlRequest = new InsideReportRequest(firstName, lastName, categoryId, email, phone, description, address, selectedAttributes);

        Map<String, Object> values = new HashMap<>();
        values.put("xml", SimpleXmlUtils.toXML(xmlRequest));
        if (photoFileName != null) {
            try {
                // The photo path is checked when the attachment is built; a missing file is only
                // printed, and the report is still sent without it.
                values.put("photo", new FileAttachment("file.jpg", "image/jpeg", photoFileName));
            } catch (FileNotFoundException e) {
                // Just don't add photo
                e.printStackTrace();
            }
        }

        // The multipart post carries authorization, because inside reports belong to the
        // registered device.
        return new SendProgressStringLoader<>(RequestUtils.postMultipart(
                App.getSettings().urlSubmitInsideReport(App.getSettings().getPartner().getId()), values, standardHeaders()),
                new SubmitInsideReportParser()
        );
    }

    public static Loader<InsideReportComment> submitComment(int reportId, String text, String imagePath) {
        InsideReportCommentRequest request = new InsideReportCommentRequest();
        request.setBody(text);

        Map<String, Object> values = new HashMap<>();
        // Only the body text goes into the XML; the report id travels in the URL along with the
        // partner id.
        values.put("xml", SimpleXmlUtils.toXML(request));
        if (imagePath != null) {
            try {
               // A missing image file is swallowed, so the comment is posted with text only.
               values.put("photo", new FileAttachment("file.jpg", "image/jpeg", imagePath));
           } catch (FileNotFoundException e) {
                // Just don't add photo
                e.printStackTrace();
            }
        }
        return new SendProgressStringLoader<>(RequestUtils.postMultipart(
                App.getSettings().urlAddComment(reportId, App.getSettings().getPartner().getId()), values, standardHeaders()), new SubmitCommentParser());
    }

    public static Loader<Void> submitOutsideReport(String typeId, String photoFileName, double longitude, double latitude, String locationName,
                                                     String comment, String firstName, String lastName, String phone, String email,
                                                     List<OutsideReportExtraFieldValue> extraFields) {
        BaseApp.logError("" + locationName);
        // Optional text fields are added only when non-empty, so the server never receives empty
        // values for them.
        Map<String, Object> values = new HashMap<>();
        values.put("type", typeId);
        if (!TextUtils.isEmpty(comment)) values.put("comment", comment);
        values.put("coordinateLong", longitude);
        values.put("coordinateLat", latitude);
        if (!TextUtils.isEmpty(locationName)) values.put("locationName", locationName);
        if (!TextUtils.isEmpty(firstName)) values.put("firstName", firstName);
        if (!TextUtils.isEmpty(lastName)) values.put("lastName", lastName);
        if (!TextUtils.isEmpty(phone)) values.put("phone", phone);
        if (!TextUtils.isEmpty(email)) values.put("email", email);
        if (!TextUtils.isEmpty(Build.MODEL)) values.put("submitterPhoneId", Build.MODEL);
        if (extraFields != null) {
            for (int i = 0; i < extraFields.size(); i++) {
                OutsideReportExtraFieldValue extraField = extraFields.get(i);
                // Extra fields are flattened into indexed keys, for example the first becomes
                // rsf.0.name, rsf.0.value and rsf.0.label.
                values.put("rsf." + i + ".name", extraField.getName());
                values.put("rsf." + i + ".value", extraField.getValue());
                values.put("rsf." + i + ".label", extraField.getLabel());
            }
        }

        if (photoFileName != null) {
            try {
                // The photo uses the part name "file" here, not the "photo" used by the inside
                // report and comment calls.
                values.put("file", new FileAttachment("file.jpg", "image/jpeg", photoFileName));
            } catch (FileNotFoundException e) {
                // No point specifying, just don't add photo
                e.printStackTrace();
            }
        }

        // The same key was set from Build.MODEL above, and this put replaces it, so the
        // installation id is what gets sent.
        values.put("submitterPhoneId", Installation.id(App.getApp().getApplicationContext()));
        values.put("appVersion", App.getApp().getVersion());

        return new SendProgressStringLoader<>(RequestUtils.postMultipart(
                App.getSettings().urlSubmitOutsideReport(), values, standardHeadersNoAuth()),
                new SubmitOutsideReportParser()
        );
    }

    public static Loader<InsideReportList> myReports() {
        // Authorized call whose URL is scoped to the current partner.
        return new StringLoader<>(
                RequestUtils.get(
                        App.getSettings().urlMyReports(App.getSettings().getPartner().getId()), null, standardHeaders()
                ),
                new MyReportsParser()
        );
    }

    public static Loader<InsideReportCommentList> reportComments(int reportId) {
        // Both the report id and the partner id go into the URL, and the response is an
        // InsideReportCommentList.
        return new StringLoader<>(
                RequestUtils.get(
                        App.getSettings().urlReportComments(reportId, App.getSettings().getPartner().getId()), null, standardHeaders()
                ),
                new ReportCommentsParser()
        );
    }

    public static Loader<Void> markReportRead(int reportId) {
        // The body only clears the unread flag; VoidParser discards the response content.
        return new StringLoader<>(
            RequestUtils.postUTF8XML(
                App.getSettings().urlUpdateReport(reportId, App.getSettings().getPartner().getId()), "<report unread='false'/>", standardHeaders()
            ),
            new VoidParser()
        );
    }

    public static Loader<Void> updateReportStatus(int reportId, String newStatus) {
        return new StringLoader<>(
                RequestUtils.postUTF8XML(
                        App.getSettings().urlUpdateReport(reportId, App.getSettings().getPartner().getId()),
                        "<report tenantStatus='" + TextUtils.htmlEncode(String.valueOf(newStatus)) + "'/>",
                        standardHeaders()
                ),
                new VoidParser()
        );
    }

    /**
     * Returns a new map on each call, so callers such as standardHeaders can add entries without
     * affecting other requests.
     */
    public static Map<String, String> standardHeadersNoAuth() {
        Map<String, String> result = new HashMap<>();
        result.put("sk-language", App.getSettings().getLanguageString());
        return result;
    }

    public static Map<String, String> standardHeaders() {
        Map<String, String> headers = standardHeadersNoAuth();
        // Authorization is added only once a GUID is stored. The header value is Basic with the
        // GUID as username and an empty password, so GUID "abc" encodes "abc:" as "YWJjOg==".
        if (App.getSettings().guid() != null) {
            // getBytes() uses the platform default charset.
            headers.put("Authorization", "Basic " + Base64.encodeToString((App.getSettings().guid() + ":").getBytes(), Base64.NO_WRAP));
        }
        return headers;
    }

    public static void setNextCallDebugDelay() {
        // Passes straight to AbstractLoader's static hook, since WebService keeps no state of its
        // own.
        AbstractLoader.setNextCallDebugDelay();
    }

    public static void setNextCallDebugFail(Exception e) {
        // Hands the exception to AbstractLoader's static hook without storing it here.
        AbstractLoader.setNextCallDebugFail(e);
    }
}
