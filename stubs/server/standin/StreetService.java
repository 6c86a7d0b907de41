/*
 * Stand-in for the street-services web service (/sk): report types, street reports near a point
 * and their photos, new street reports, postcodes and nearby microsites, from the seed data.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import standin.WebServiceStandIn.Request;
import standin.WebServiceStandIn.Response;

/**
 * Loads report-type titles, postcodes, microsites and seeded reports once at construction, then
 * serves them from memory under the instance lock. A report query returns reports within 3 km of
 * the point whose type is not in the tilde-separated typeFilter, and microsites within 10 km come
 * back nearest first. A postcode matches after spaces are removed and letters upper-cased, and an
 * unknown one gets no postcodeLocation. A submission needs a known type title, a comment and a
 * point inside the latitude and longitude box. Its rsf fields are read from index 0 up to the
 * first missing index, so a gap ends the list.
 */
public class StreetService implements WebServiceStandIn.Service {

    /** Reports further than this from the asked point are left out. */
    static final double REPORT_RADIUS_KM = 3;
    static final double MICROSITE_RADIUS_KM = 10;
    /** Reports are taken in Great Britain only. */
    static final double MIN_LAT = 49.8, MAX_LAT = 60.9, MIN_LON = -8.7, MAX_LON = 1.8;

    private final WebServiceStandIn standIn;
    private final List<String> typeNames = new ArrayList<>();
    private final Map<String, double[]> postcodes = new HashMap<>();
    private final List<String[]> microsites = new ArrayList<>();
    private final Map<Integer, StreetReport> reports = new LinkedHashMap<>();
    private int nextReportId = 1;

    /** A street report as the stand-in keeps it. */
    public static class StreetReport {
        public int id;
        public String type;
        public double lon;
        public double lat;
        public String locationName;
        public String comment;
        public String receivedAt;
        public Map<String, String> contact = new LinkedHashMap<>();
        /** Each extra field's name, value and label. */
        public List<String[]> fields = new ArrayList<>();
        public byte[] photo;
    }

    StreetService(WebServiceStandIn standIn) throws java.io.IOException {
        this.standIn = standIn;
        Matcher title = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"").matcher(standIn.seed("types.json"));
        while (title.find()) {
            typeNames.add(title.group(1));
        }
        for (String line : standIn.seed("postcodes.csv").split("\n")) {
            String[] cells = line.trim().split(",");
            if (cells.length == 3) {
                postcodes.put(cells[0], new double[]{Double.parseDouble(cells[1]), Double.parseDouble(cells[2])});
            }
        }
        for (String line : standIn.seed("microsites.csv").split("\n")) {
            if (!line.trim().isEmpty()) {
                microsites.add(line.trim().split(",", 5));
            }
        }
        try {
            for (Element seeded : WebServiceStandIn.children(WebServiceStandIn.parseXml(standIn.seed("outside-reports.xml")), "report")) {
                StreetReport report = new StreetReport();
                report.type = WebServiceStandIn.childText(seeded, "type");
                report.lon = Double.parseDouble(WebServiceStandIn.childText(seeded, "coordinateLong"));
                report.lat = Double.parseDouble(WebServiceStandIn.childText(seeded, "coordinateLat"));
                report.locationName = WebServiceStandIn.childText(seeded, "locationName");
                report.comment = WebServiceStandIn.childText(seeded, "comment");
                report.receivedAt = WebServiceStandIn.childText(seeded, "receivedAt");
                for (Element field : WebServiceStandIn.children(WebServiceStandIn.children(seeded, "additionalFields").get(0), "field")) {
                    report.fields.add(new String[]{field.getAttribute("name"), field.getAttribute("value"), field.getAttribute("label")});
                }
                add(report);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed outside-reports.xml", e);
        }
    }

    public synchronized List<StreetReport> reports() {
        return new ArrayList<>(reports.values());
    }

    private void add(StreetReport report) {
        report.id = nextReportId++;
        reports.put(report.id, report);
    }

    @Override
    public synchronized Response handle(Request request) throws Exception {
        String path = request.path;
        if (path.equals("/sk/types")) {
            return Response.text(200, "application/json; charset=utf-8", standIn.seed("types.json"));
        }
        if (path.equals("/sk/reports/new") && request.method.equals("POST")) {
            return submit(request.parts());
        }
        if (path.equals("/sk/reports")) {
            double lat = Double.parseDouble(request.query.get("latitude"));
            double lon = Double.parseDouble(request.query.get("longitude"));
            String filter = request.query.get("typeFilter");
            List<String> excluded = filter == null || filter.isEmpty() ? new ArrayList<>() : Arrays.asList(filter.split("~"));
            StringBuilder xml = new StringBuilder("<reports>");
            for (StreetReport report : reports.values()) {
                if (!excluded.contains(report.type)
                        && WebServiceStandIn.distanceKm(lat, lon, report.lat, report.lon) <= REPORT_RADIUS_KM) {
                    xml.append(reportXml(report));
                }
            }
            return Response.xml(xml.append("</reports>").toString());
        }
        if (path.equals("/sk/image")) {
            StreetReport report = reports.get(Integer.parseInt(request.query.getOrDefault("id", "0")));
            return report == null || report.photo == null
                    ? Response.text(404, "text/plain", "No such image.") : new Response(200, "image/jpeg", report.photo);
        }
        if (path.equals("/sk/geocode")) {
            double[] location = postcodes.get(request.query.getOrDefault("postcode", "").replace(" ", "").toUpperCase(Locale.UK));
            return location == null ? Response.empty() : Response.xml("<postcodeLocation coordinateLatWGS84=\"" + location[0]
                    + "\" coordinateLongWGS84=\"" + location[1] + "\"/>");
        }
        if (path.equals("/sk/microsites")) {
            double lat = Double.parseDouble(request.query.get("lat"));
            double lon = Double.parseDouble(request.query.get("long"));
            List<String[]> near = new ArrayList<>();
            for (String[] site : microsites) {
                if (WebServiceStandIn.distanceKm(lat, lon, Double.parseDouble(site[2]), Double.parseDouble(site[3])) <= MICROSITE_RADIUS_KM) {
                    near.add(site);
                }
            }
            near.sort((a, b) -> Double.compare(
                    WebServiceStandIn.distanceKm(lat, lon, Double.parseDouble(a[2]), Double.parseDouble(a[3])),
                    WebServiceStandIn.distanceKm(lat, lon, Double.parseDouble(b[2]), Double.parseDouble(b[3]))));
            StringBuilder xml = new StringBuilder("<microsites>");
            for (String[] site : near) {
                xml.append("<microsite name=\"").append(WebServiceStandIn.escape(site[0])).append("\" title=\"")
                        .append(WebServiceStandIn.escape(site[1])).append("\"/>");
            }
            return Response.xml(xml.append("</microsites>").toString());
        }
        if (path.startsWith("/sk/site/")) {
            String name = path.substring("/sk/site/".length());
            for (String[] site : microsites) {
                if (site[0].equals(name)) {
                    return Response.text(200, "text/html; charset=utf-8", "<html><body><h1>" + WebServiceStandIn.escape(site[1])
                            + "</h1><p>" + WebServiceStandIn.escape(site[4]) + "</p></body></html>");
                }
            }
        }
        return Response.text(404, "text/plain", "Unknown request " + request.method + " " + path);
    }

    private Response submit(Map<String, Object> parts) {
        String type = (String) parts.get("type");
        if (!typeNames.contains(type)) {
            return rejected("Unknown report type.");
        }
        if (parts.get("comment") == null) {
            return rejected("Please describe the problem.");
        }
        StreetReport report = new StreetReport();
        report.type = type;
        report.lon = Double.parseDouble((String) parts.get("coordinateLong"));
        report.lat = Double.parseDouble((String) parts.get("coordinateLat"));
        if (report.lat < MIN_LAT || report.lat > MAX_LAT || report.lon < MIN_LON || report.lon > MAX_LON) {
            return rejected("Reports can only be made for places in Great Britain.");
        }
        report.locationName = (String) parts.get("locationName");
        report.comment = (String) parts.get("comment");
        report.receivedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK).format(new Date());
        for (String key : new String[]{"firstName", "lastName", "phone", "email", "submitterPhoneId", "appVersion"}) {
            if (parts.get(key) != null) {
                report.contact.put(key, (String) parts.get(key));
            }
        }
        for (int i = 0; parts.containsKey("rsf." + i + ".name"); i++) {
            report.fields.add(new String[]{(String) parts.get("rsf." + i + ".name"),
                    (String) parts.get("rsf." + i + ".value"), (String) parts.get("rsf." + i + ".label")});
        }
        report.photo = (byte[]) parts.get("file");
        add(report);
        return Response.text(200, "text/plain", "SUCCESS");
    }

    private static Response rejected(String message) {
        return Response.text(400, "text/xml; charset=utf-8", "<error>" + WebServiceStandIn.escape(message) + "</error>");
    }

    private String reportXml(StreetReport report) {
        StringBuilder xml = new StringBuilder("<report><reportId>").append(report.id).append("</reportId><type>")
                .append(WebServiceStandIn.escape(report.type)).append("</type><coordinateLong>").append(report.lon)
                .append("</coordinateLong><coordinateLat>").append(report.lat).append("</coordinateLat>");
        if (report.locationName != null) {
            xml.append("<locationName>").append(WebServiceStandIn.escape(report.locationName)).append("</locationName>");
        }
        xml.append("<comment>").append(WebServiceStandIn.escape(report.comment)).append("</comment><additionalFields>");
        for (String[] field : report.fields) {
            xml.append("<field name=\"").append(WebServiceStandIn.escape(field[0])).append("\" value=\"")
                    .append(WebServiceStandIn.escape(String.valueOf(field[1]))).append("\" label=\"")
                    .append(WebServiceStandIn.escape(String.valueOf(field[2]))).append("\"/>");
        }
        return xml.append("</additionalFields><hasImage>").append(report.photo != null).append("</hasImage><receivedAt>")
                .append(report.receivedAt).append("</receivedAt></report>").toString();
    }
}
