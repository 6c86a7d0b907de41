/*
 * Stand-in for the association's web service (/hfa): devices, partners, repair categories, and
 * each tenant's repair reports and their comments. The caller is the GUID of the Basic
 * authorization header. Errors answer <errors><error>message</error></errors>.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import standin.WebServiceStandIn.Request;
import standin.WebServiceStandIn.Response;

/**
 * Routes each request by path and method and answers in XML. The version check, device
 * registration, icons, service pages, the association's replies and the partner list, records and
 * categories need no caller. Push-id updates, photos, and each partner's status, reports and
 * comments need a registered GUID. Devices, reports and comments are held only in memory, with ids
 * counting up from 1, and every public method is synchronized on the instance. A reply adds an
 * association comment and marks it and its report unread, and a tenant update that sets unread to
 * false also clears its comments' unread flags.
 */
public class HousingService implements WebServiceStandIn.Service {

    /** Versions below this one are told to update. */
    static final String MIN_VERSION = "4.0";

    private static final Pattern PARTNER = Pattern.compile("/hfa/partners/(\\d+)(/.*)?");
    private static final Pattern REPORT = Pattern.compile("/reports/(\\d+)(/.*)?");

    private final WebServiceStandIn standIn;
    /** Registered devices: GUID to push id (null until one is sent). */
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<Integer, Report> reports = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private int nextReportId = 1;
    private int nextCommentId = 1;

    HousingService(WebServiceStandIn standIn) {
        this.standIn = standIn;
    }

    /** A repair report as the stand-in keeps it. */
    public static class Report {
        public int id;
        public String guid;
        public int partnerId;
        public String category;
        public String description;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public List<String> address = new ArrayList<>();
        public String postcode;
        public List<String> availability = new ArrayList<>();
        public byte[] photo;
        public String created;
        public String modified;
        public boolean unread;
        public String tenantStatus = "OPEN";
        public String partnerStatus = "RECEIVED";
        public List<Integer> commentIds = new ArrayList<>();
    }

    /** A comment on a report, from the tenant or from the association. */
    public static class Comment {
        public int id;
        public int reportId;
        public String author;
        public boolean fromMe;
        public String body;
        public byte[] photo;
        public String created;
        public boolean unread;
    }

    public synchronized boolean isRegistered(String guid) {
        return devices.containsKey(guid);
    }

    public synchronized String gcmId(String guid) {
        return devices.get(guid);
    }

    public synchronized List<Report> reportsOf(String guid) {
        List<Report> result = new ArrayList<>();
        for (Report report : reports.values()) {
            if (report.guid.equals(guid)) {
                result.add(report);
            }
        }
        return result;
    }

    public synchronized List<Comment> commentsOf(int reportId) {
        List<Comment> result = new ArrayList<>();
        for (int id : reports.get(reportId).commentIds) {
            result.add(comments.get(id));
        }
        return result;
    }

    /**
     * The association's reply to a report: a comment that is not the tenant's, which marks the
     * report unread.
     */
    public synchronized Comment reply(int reportId, String author, String body) {
        Report report = reports.get(reportId);
        Comment comment = addComment(report, author, false, body, null);
        comment.unread = true;
        report.unread = true;
        return comment;
    }

    @Override
    public synchronized Response handle(Request request) throws Exception {
        String path = request.path;
        if (path.equals("/hfa/api/check") && request.method.equals("POST")) {
            return apiCheck(WebServiceStandIn.parseXml(request.bodyText()));
        }
        if (path.equals("/hfa/devices") && request.method.equals("POST")) {
            String guid = UUID.randomUUID().toString();
            devices.put(guid, emptyToNull(WebServiceStandIn.parseXml(request.bodyText()).getAttribute("gcmId")));
            return Response.xml("<guid>" + guid + "</guid>");
        }
        if (path.startsWith("/hfa/icons/")) {
            byte[] icon = standIn.seedBytes("icons/" + path.substring("/hfa/icons/".length()));
            return icon == null ? error(404, "No such icon.") : new Response(200, "image/png", icon);
        }
        if (path.startsWith("/hfa/services/")) {
            return Response.text(200, "text/html; charset=utf-8", "<html><body><h1>"
                    + WebServiceStandIn.escape(path.substring(path.lastIndexOf('/') + 1)) + "</h1></body></html>");
        }
        if (path.startsWith("/hfa/admin/reports/") && request.method.equals("POST")) {
            int reportId = Integer.parseInt(path.split("/")[4]);
            if (!reports.containsKey(reportId)) {
                return error(404, "No such report.");
            }
            String author = request.query.getOrDefault("author", "Repairs team");
            return Response.xml(commentXml(reply(reportId, author, request.bodyText())));
        }
        if (path.equals("/hfa/partners")) {
            StringBuilder xml = new StringBuilder("<partners>");
            for (Element partner : partners()) {
                xml.append("<partner id=\"").append(partner.getAttribute("id")).append("\" name=\"")
                        .append(WebServiceStandIn.escape(partner.getAttribute("name"))).append("\" iconUrl=\"")
                        .append(WebServiceStandIn.escape(partner.getAttribute("iconUrl"))).append("\"/>");
            }
            return Response.xml(xml.append("</partners>").toString());
        }
        Matcher partnerPath = PARTNER.matcher(path);
        if (partnerPath.matches()) {
            return partner(request, Integer.parseInt(partnerPath.group(1)), partnerPath.group(2) == null ? "" : partnerPath.group(2));
        }
        String guid = caller(request);
        if (guid == null) {
            return notRegistered();
        }
        if (path.equals("/hfa/devices/gcm") && request.method.equals("POST")) {
            devices.put(guid, emptyToNull(WebServiceStandIn.parseXml(request.bodyText()).getAttribute("gcmId")));
            return Response.empty();
        }
        if (path.startsWith("/hfa/photos/")) {
            String[] parts = path.split("/");
            byte[] photo = null;
            if (parts.length == 4 && owns(guid, Integer.parseInt(parts[3]))) {
                photo = reports.get(Integer.parseInt(parts[3])).photo;
            } else if (parts.length == 5 && parts[3].equals("comment") && comments.containsKey(Integer.parseInt(parts[4]))) {
                Comment comment = comments.get(Integer.parseInt(parts[4]));
                photo = owns(guid, comment.reportId) ? comment.photo : null;
            }
            return photo == null ? error(404, "No such photo.") : new Response(200, "image/jpeg", photo);
        }
        return error(404, "Unknown request " + request.method + " " + path);
    }

    private Response apiCheck(Element check) {
        String version = check.getAttribute("version");
        if (compareVersions(version, MIN_VERSION) >= 0) {
            return Response.xml("<apiCheck supported=\"true\"/>");
        }
        return Response.xml("<apiCheck supported=\"false\" message=\"Version " + WebServiceStandIn.escape(version)
                + " of the app is no longer supported. Please update it from the store.\"/>");
    }

    private Response partner(Request request, int partnerId, String rest) throws Exception {
        Element partner = null;
        for (Element candidate : partners()) {
            if (candidate.getAttribute("id").equals(Integer.toString(partnerId))) {
                partner = candidate;
            }
        }
        if (partner == null) {
            return error(404, "No such association.");
        }
        if (rest.isEmpty()) {
            String all = standIn.seed("partners.xml");
            Matcher record = Pattern.compile("<partner id=\"" + partnerId + "\".*?</partner>", Pattern.DOTALL).matcher(all);
            record.find();
            return Response.xml(record.group());
        }
        if (rest.equals("/categories")) {
            String categories = standIn.seed("categories-" + partnerId + ".xml");
            return categories == null ? error(404, "No repair categories.") : Response.xml(categories);
        }
        String guid = caller(request);
        if (guid == null) {
            return notRegistered();
        }
        if (rest.equals("/status")) {
            int unread = 0;
            for (Report report : reportsOf(guid)) {
                if (report.partnerId == partnerId && report.unread) {
                    unread++;
                }
            }
            return Response.xml("<status unreadReports=\"" + unread + "\"/>");
        }
        if (rest.equals("/reports")) {
            StringBuilder xml = new StringBuilder("<reports>");
            for (Report report : reportsOf(guid)) {
                if (report.partnerId == partnerId) {
                    xml.append(reportXml(report));
                }
            }
            return Response.xml(xml.append("</reports>").toString());
        }
        if (rest.equals("/reports/new") && request.method.equals("POST")) {
            return Response.xml(reportXml(newReport(guid, partnerId, request.parts())));
        }
        Matcher reportPath = REPORT.matcher(rest);
        if (!reportPath.matches() || !owns(guid, Integer.parseInt(reportPath.group(1)))
                || reports.get(Integer.parseInt(reportPath.group(1))).partnerId != partnerId) {
            return error(404, "No such report.");
        }
        Report report = reports.get(Integer.parseInt(reportPath.group(1)));
        String action = reportPath.group(2) == null ? "" : reportPath.group(2);
        if (action.isEmpty() && request.method.equals("POST")) {
            Element update = WebServiceStandIn.parseXml(request.bodyText());
            if (update.hasAttribute("unread")) {
                report.unread = Boolean.parseBoolean(update.getAttribute("unread"));
                for (Comment comment : commentsOf(report.id)) {
                    comment.unread = comment.unread && report.unread;
                }
            }
            if (update.hasAttribute("tenantStatus")) {
                report.tenantStatus = update.getAttribute("tenantStatus");
            }
            report.modified = now();
            return Response.empty();
        }
        if (action.equals("/comments")) {
            StringBuilder xml = new StringBuilder("<comments>");
            for (Comment comment : commentsOf(report.id)) {
                xml.append(commentXml(comment));
            }
            return Response.xml(xml.append("</comments>").toString());
        }
        if (action.equals("/comments/new") && request.method.equals("POST")) {
            Map<String, Object> parts = request.parts();
            Element comment = WebServiceStandIn.parseXml((String) parts.get("xml"));
            String body = WebServiceStandIn.childText(comment, "body");
            if (body == null || body.trim().isEmpty()) {
                return error(400, "A comment needs some text.");
            }
            return Response.xml(commentXml(addComment(report, report.firstName + " " + report.lastName, true, body,
                    (byte[]) parts.get("photo"))));
        }
        return error(404, "Unknown request " + request.method + " " + request.path);
    }

    private Report newReport(String guid, int partnerId, Map<String, Object> parts) throws Exception {
        Element xml = WebServiceStandIn.parseXml((String) parts.get("xml"));
        Report report = new Report();
        report.id = nextReportId++;
        report.guid = guid;
        report.partnerId = partnerId;
        report.category = xml.getAttribute("category");
        report.firstName = xml.getAttribute("firstName");
        report.lastName = xml.getAttribute("lastName");
        report.email = xml.getAttribute("email");
        report.phone = xml.getAttribute("phone");
        report.description = WebServiceStandIn.childText(xml, "description");
        Element address = WebServiceStandIn.children(xml, "address").get(0);
        for (String line : new String[]{"line1", "line2", "line3"}) {
            if (address.hasAttribute(line)) {
                report.address.add(address.getAttribute(line));
            }
        }
        report.postcode = address.getAttribute("postcode");
        Element availability = WebServiceStandIn.children(xml, "availability").get(0);
        for (int i = 0; i < availability.getAttributes().getLength(); i++) {
            org.w3c.dom.Node period = availability.getAttributes().item(i);
            if ("true".equals(period.getNodeValue())) {
                report.availability.add(period.getNodeName());
            }
        }
        report.photo = (byte[]) parts.get("photo");
        report.created = now();
        report.modified = report.created;
        reports.put(report.id, report);
        return report;
    }

    private Comment addComment(Report report, String author, boolean fromMe, String body, byte[] photo) {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.reportId = report.id;
        comment.author = author;
        comment.fromMe = fromMe;
        comment.body = body;
        comment.photo = photo;
        comment.created = now();
        comments.put(comment.id, comment);
        report.commentIds.add(comment.id);
        report.modified = comment.created;
        return comment;
    }

    private String reportXml(Report report) {
        return "<report id=\"" + report.id + "\" created=\"" + report.created + "\" modified=\"" + report.modified
                + "\" unread=\"" + report.unread + "\" category=\"" + WebServiceStandIn.escape(report.category)
                + "\" tenantStatus=\"" + report.tenantStatus + "\" partnerStatus=\"" + report.partnerStatus + "\">"
                + "<description>" + WebServiceStandIn.escape(report.description) + "</description>"
                + (report.photo != null ? "<photoURL>" + standIn.base + "/hfa/photos/" + report.id + "</photoURL>" : "")
                + "</report>";
    }

    private String commentXml(Comment comment) {
        return "<comment id=\"" + comment.id + "\" created=\"" + comment.created + "\" fromMe=\"" + comment.fromMe
                + "\" author=\"" + WebServiceStandIn.escape(comment.author) + "\" unread=\"" + comment.unread + "\">"
                + "<body>" + WebServiceStandIn.escape(comment.body) + "</body>"
                + (comment.photo != null ? "<photoURL>" + standIn.base + "/hfa/photos/comment/" + comment.id + "</photoURL>" : "")
                + "</comment>";
    }

    private List<Element> partners() throws Exception {
        return WebServiceStandIn.children(WebServiceStandIn.parseXml(standIn.seed("partners.xml")), "partner");
    }

    private boolean owns(String guid, int reportId) {
        return reports.containsKey(reportId) && reports.get(reportId).guid.equals(guid);
    }

    /** The registered GUID that the Basic authorization header names, or null. */
    private String caller(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        String guid = credentials.split(":", 2)[0];
        return devices.containsKey(guid) ? guid : null;
    }

    private static Response notRegistered() {
        return error(401, "This device is not registered.");
    }

    static Response error(int status, String message) {
        return Response.text(status, "text/xml; charset=utf-8",
                "<errors><error>" + WebServiceStandIn.escape(message) + "</error></errors>");
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parseOrZero(left[i]) : 0;
            int r = i < right.length ? parseOrZero(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parseOrZero(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
