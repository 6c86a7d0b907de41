/*
 * Stand-in for the association's web service (under /hfa) and the street-services web service
 * (under /sk), which can't be had here. It answers what the app's WebService sends, from the seed
 * data in stubs/server/seed, and keeps what the app sends while it runs. Started by the tests and
 * the start command, or alone: java standin.WebServiceStandIn [port].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class WebServiceStandIn {

    /** The port that the app's ws strings name. */
    public static final int PORT = 18751;

    private static WebServiceStandIn running;

    final String base;
    private final HttpServer server;
    final HousingService housing;
    final StreetService street;

    public static void main(String[] args) throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Web-service stand-in listening on " + standIn.base);
    }

    /**
     * The stand-in on the app's port, started on first use and kept for the rest of the run.
     */
    public static synchronized WebServiceStandIn ensureStarted() throws IOException {
        if (running == null) {
            running = new WebServiceStandIn(PORT);
        }
        return running;
    }

    public WebServiceStandIn(int port) throws IOException {
        base = "http://localhost:" + port;
        housing = new HousingService(this);
        street = new StreetService(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hfa/", exchange -> answer(exchange, housing));
        server.createContext("/sk/", exchange -> answer(exchange, street));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return base;
    }

    public HousingService housing() {
        return housing;
    }

    public StreetService street() {
        return street;
    }

    interface Service {
        Response handle(Request request) throws Exception;
    }

    private void answer(HttpExchange exchange, Service service) throws IOException {
        Response response;
        try {
            response = service.handle(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, "text/plain", e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** A request as the services read it: method, path, query, headers and body. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The parts of a multipart/form-data body by name: a part with a file name keeps its bytes,
         * any other its text.
         */
        Map<String, Object> parts() {
            Map<String, Object> parts = new HashMap<>();
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return parts;
            }
            String boundaryValue = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0 || headersStart > body.length) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                if (name != null) {
                    parts.put(name, attribute(headers, "filename") != null ? content : new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            int at = headers.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = headers.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + name.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** An answer: status, content type and body. */
    static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(int status, String type, String body) {
            return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response xml(String body) {
            return text(200, "text/xml; charset=utf-8", body);
        }

        static Response empty() {
            return new Response(200, "text/plain", new byte[0]);
        }
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The seed file's text, with {base} replaced by the stand-in's address. */
    String seed(String name) throws IOException {
        try (InputStream in = WebServiceStandIn.class.getResourceAsStream("/seed/" + name)) {
            if (in == null) {
                return null;
            }
            return new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
        }
    }

    byte[] seedBytes(String name) throws IOException {
        try (InputStream in = WebServiceStandIn.class.getResourceAsStream("/seed/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    static Element parseXml(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return document.getDocumentElement();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The text of the named child element, or null. */
    static String childText(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0).getTextContent();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
