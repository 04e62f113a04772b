/*
 * Stand-in for the geolocation SDK's servers (com.velvetec), which cannot be had: the configuration host and the
 * geolocation engine, with the true IP service, over HTTP on loopback (JDK HttpServer). Not the real engine: it
 * answers the settings a configuration request asks for from its own table, and judges a posted report by one
 * rule, whether the report's most accurate location lies inside the circular area it is given.
 *
 *   POST /configuration  <conf_req> with <setting id=".."/> each: <conf_resp> with a child per setting it has.
 *   GET  /ip             the caller's address.
 *   POST /engine         <geo_request> report: <geo_response> with error_code, error_message and, inside the area,
 *                        geopacket = Base64 of a JSON summary (user_id, reason, session_id, lat, lon, acc, area,
 *                        distance_m, issued_at). error_code 2: no location in the report; 3: outside the area.
 *                        With an engine key and iv among its settings the answer is encrypted the way the SDK's
 *                        ApiCrypter decrypts it (AES/CBC, key = key text + NUL) and sent as Base64.
 *
 * Run alone: java com.velvetec.standin.GeoEngineStandIn [port] [lat lon radius_m]; then start the app with
 * -Dvelvetec.configuration.url=http://127.0.0.1:<port>/configuration.
 */
package com.velvetec.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeoEngineStandIn {
    public static final int DEFAULT_PORT = 8090;

    private final HttpServer server;
    private final double areaLat;
    private final double areaLon;
    private final double areaRadiusMeters;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private volatile int configurationRequests;

    public GeoEngineStandIn(int port, double areaLat, double areaLon, double areaRadiusMeters) throws IOException {
        this.areaLat = areaLat;
        this.areaLon = areaLon;
        this.areaRadiusMeters = areaRadiusMeters;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        settings.put("engine_url", base + "/engine");
        settings.put("true_ip_url", base + "/ip");
        server.createContext("/configuration", this::configuration);
        server.createContext("/ip", exchange -> respond(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/engine", this::engine);
    }

    /** Sets or replaces one setting the configuration host answers with. */
    public GeoEngineStandIn setting(String name, String value) {
        settings.put(name, value);
        return this;
    }

    public String configurationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/configuration";
    }

    public GeoEngineStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getConfigurationRequests() {
        return configurationRequests;
    }

    /** The reports the engine received, as posted. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    private void configuration(HttpExchange exchange) throws IOException {
        configurationRequests++;
        StringBuilder answer = new StringBuilder("<conf_resp>");
        try {
            NodeList asked = parse(body(exchange)).getElementsByTagName("setting");
            for (int i = 0; i < asked.getLength(); i++) {
                String id = ((Element) asked.item(i)).getAttribute("id");
                if (settings.containsKey(id)) {
                    answer.append('<').append(id).append('>').append(escape(settings.get(id))).append("</").append(id).append('>');
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        respond(exchange, answer.append("</conf_resp>").toString());
    }

    private void engine(HttpExchange exchange) throws IOException {
        String report = body(exchange);
        reports.add(report);
        String answer;
        try {
            answer = judge(parse(report).getDocumentElement());
        } catch (Exception e) {
            answer = answer(1, "The report could not be read.", null);
        }
        String key = settings.get("engine_key");
        String iv = settings.get("engine_iv");
        if (key != null && iv != null) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((key + '\0').getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                answer = Base64.getEncoder().encodeToString(cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        respond(exchange, answer);
    }

    /** Takes the most accurate of the report's located gps, wifi and gsm tags. */
    private String judge(Element root) {
        Element best = null;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && ((Element) node).hasAttribute("lat")
                    && (best == null || accuracy((Element) node) < accuracy(best))) {
                best = (Element) node;
            }
        }
        if (best == null) {
            return answer(2, "There is no location in the report.", null);
        }
        double lat = Double.parseDouble(best.getAttribute("lat"));
        double lon = Double.parseDouble(best.getAttribute("lon"));
        double distance = distanceMeters(lat, lon, areaLat, areaLon);
        if (distance > areaRadiusMeters) {
            return answer(3, "The location is outside the permitted area.", null);
        }
        String packet = "{\"user_id\":\"" + json(root.getAttribute("user_id")) + "\",\"reason\":\"" + json(root.getAttribute("reason"))
                + "\",\"session_id\":\"" + json(root.getAttribute("session_id")) + "\",\"lat\":" + lat + ",\"lon\":" + lon
                + ",\"acc\":" + accuracy(best) + ",\"area\":\"" + areaLat + "," + areaLon + "," + areaRadiusMeters
                + "\",\"distance_m\":" + Math.round(distance) + ",\"issued_at\":" + System.currentTimeMillis() + "}";
        return answer(0, "", Base64.getEncoder().encodeToString(packet.getBytes(StandardCharsets.UTF_8)));
    }

    private static double accuracy(Element element) {
        try {
            return Double.parseDouble(element.getAttribute("acc"));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String answer(int code, String message, String packet) {
        return "<geo_response><error_code>" + code + "</error_code><error_message>" + escape(message) + "</error_message>"
                + (packet != null ? "<geopacket>" + packet + "</geopacket>" : "") + "</geo_response>";
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        double lat = args.length > 3 ? Double.parseDouble(args[1]) : 36.1147;
        double lon = args.length > 3 ? Double.parseDouble(args[2]) : -115.1728;
        double radius = args.length > 3 ? Double.parseDouble(args[3]) : 5000;
        new GeoEngineStandIn(port, lat, lon, radius).start();
        System.out.println("Configuration host and engine stand-in on http://127.0.0.1:" + port);
    }
}
