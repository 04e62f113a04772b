/*
 * Stand-in for the sportsbook backend the app talks to, which can't be had. One HTTP server on
 * loopback answers every call the app makes (configuration, external IP, sessions, accounts,
 * limits, sports data, bet slips, bets, parlay cards, locations and positions, registrations,
 * deposits, messages), and an MQTT broker (Moquette) beside it carries market updates on
 * "topics/markets/{marketId}" and bet outcomes on "bets/{eTag}". Its state comes from data.json
 * beside it, read afresh on each start; every reply is worked out from that state and the request.
 * The geolocation licence endpoint always refuses: it is a licence check.
 *
 * Paths are "/{service}/..." where the configuration's links point; "api", "v1" and "v2" segments
 * are skipped. Start it with main (HTTP port, MQTT port, data file) or from a test with start/stop.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SportsbookBackend {

    public static final int DEFAULT_HTTP_PORT = 8089;
    public static final int DEFAULT_MQTT_PORT = 1884;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private final Path dataFile;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private Server mqtt;
    private ExecutorService httpExecutor;
    private ScheduledExecutorService publisher;
    private String base;

    // State, loaded from the data file on start
    private Data data;
    private long startedAt;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Competition> competitions = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Market> markets = new LinkedHashMap<>();
    private final Map<String, Selection> selections = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Position> positions = new HashMap<>();
    private final Map<String, JsonObject> issuedSlips = new HashMap<>();
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final List<Map<String, Object>> messageResponses = new ArrayList<>();
    private int nextTicket = 1;

    public SportsbookBackend() {
        this(Paths.get("stubs", "backend", "data.json"));
    }

    public SportsbookBackend(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_MQTT_PORT;
        SportsbookBackend backend = args.length > 2 ? new SportsbookBackend(Paths.get(args[2])) : new SportsbookBackend();
        backend.start(httpPort, mqttPort);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Sportsbook backend stand-in: " + backend.base + "configurations, MQTT tcp://127.0.0.1:" + mqttPort);
    }

    /* --- Test and try API --- */

    /**
     * Loads the data file afresh and starts the broker and the HTTP server on loopback.
     */
    public synchronized void start(int httpPort, int mqttPort) throws IOException {
        base = "http://127.0.0.1:" + httpPort + "/";
        load(mqttPort);

        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "false");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("buffer_flush_millis", "immediate");
        mqtt = new Server();
        mqtt.startServer(new MemoryConfig(config), Collections.emptyList(), null,
                (clientId, user, password) -> data.messaging.user.equals(user) && password != null
                        && data.messaging.password.equals(new String(password, StandardCharsets.UTF_8)),
                new PermitAllAuthorizatorPolicy());
        publisher = Executors.newSingleThreadScheduledExecutor();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        httpExecutor = Executors.newCachedThreadPool();
        http.setExecutor(httpExecutor);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            httpExecutor.shutdownNow();
            http = null;
        }
        if (mqtt != null) {
            publisher.shutdownNow();
            mqtt.stopServer();
            mqtt = null;
        }
    }

    /**
     * Sets a selection's price (American odds) and points, and publishes the market update.
     */
    public synchronized void changePrice(String selectionId, int line, Double points) {
        Selection selection = selections.get(selectionId);
        if (selection == null) {
            throw new IllegalArgumentException("No selection " + selectionId);
        }
        selection.line = line;
        if (points != null) {
            selection.points = points;
        }
        publishMarket(selection.market);
    }

    /**
     * Suspends a market or lifts its suspension, and publishes the market update.
     */
    public synchronized void suspendMarket(String marketId, boolean suspended) {
        Market market = markets.get(marketId);
        if (market == null) {
            throw new IllegalArgumentException("No market " + marketId);
        }
        market.suspended = suspended;
        publishMarket(market);
    }

    public synchronized double balance(String accountId) {
        return accounts.get(accountId).balance;
    }

    /**
     * The one-time code an authenticator holding the account's secret shows now.
     */
    public synchronized String currentOneTimeCode(String accountId) {
        return oneTimeCode(base32(accounts.get(accountId).totpSecret), System.currentTimeMillis() / 30000);
    }

    /* --- State --- */

    static class Data {
        Messaging messaging;
        JsonObject versions;
        Map<String, List<String>> blacklist;
        JsonObject links;
        List<Map<String, String>> properties;
        List<Account> accounts;
        Map<String, Double> rules;
        List<TeaserLevel> teasers;
        List<Sport> sports;
        JsonArray promotions;
        List<ParlayCard> parlayCards;
        List<JsonObject> locations;
        Area allowedArea;
        List<Message> messages;
        List<String> excludedSsns;
    }

    static class Messaging {
        String user;
        String password;
    }

    static class Account {
        String accountId, phone, pin, firstName, lastName, nickName, email, totpSecret;
        double balance, pendingDeposit;
        Settings settings = new Settings();
        Map<String, Map<String, Long>> limits;
        String wagerStatus = "allowed";
        transient int failedPins;
        transient long coolingOffUntil;
        transient Map<String, Map<String, Limit>> current = new LinkedHashMap<>();
        transient Map<String, Map<String, Limit>> pending = new LinkedHashMap<>();
        transient List<Ticket> tickets = new ArrayList<>();
        transient List<double[]> deposits = new ArrayList<>();
        transient List<String> outbox = new ArrayList<>();
    }

    static class Settings {
        boolean multiFactorEnabled;
        boolean loginNotificationEnabled;
    }

    static class Limit {
        long maxValue;
        String effectiveAt;
        transient long effective;

        Limit(long maxValue, long effective) {
            this.maxValue = maxValue;
            this.effective = effective;
            this.effectiveAt = TIME.format(Instant.ofEpochMilli(effective));
        }
    }

    static class Ticket {
        String ticketId, description, ticketedAt;
        double stake, payout;
        long at;
        boolean open = true;
    }

    static class TeaserLevel {
        int level;
        double points;
        Map<String, Integer> odds;
    }

    static class Sport {
        String sportId, name;
        List<Competition> competitions;
    }

    static class Competition {
        String competitionId, name, defaultTab;
        int order;
        List<Event> events;
        transient Sport sport;
    }

    static class Event {
        String eventId, name;
        double startsInHours;
        List<Market> markets;
        transient Competition competition;
        transient String startsAt;
    }

    static class Market {
        String marketId, name, type, marketClass, betType;
        boolean betting, suspended, myOdds;
        List<Selection> selections;
        transient Event event;
    }

    static class Selection {
        String selectionId, name, betType;
        int line;
        Double points;
        transient Market market;
    }

    static class ParlayCard {
        int pcardId, pcardEventId, payChartId;
        String description, type, index, status;
        boolean activated;
        double setupInHours;
        JsonObject payChart;
        List<CardEntry> selections;
    }

    static class CardEntry {
        String entryId, description, status, group;
        double endsInHours;
    }

    static class Area {
        String state;
        List<double[]> polygon;
        double borderKm;
        long borderTimeoutMs, borderFrequencyMs, positionValidSeconds, geoLocateInSeconds, borderGeoLocateInSeconds;
        List<String> networks;
    }

    static class Message {
        String id, accountId, message, mimeType, actionType;
    }

    static class Session {
        String token, accountId, ipAddress;
        long created, lastSeen;
    }

    static class Position {
        String positionId, accountId;
        double latitude, longitude;
        long expires;
    }

    static class Registration {
        String uuid;
        JsonObject request;
        int polls;
        String accountId;
    }

    private void load(int mqttPort) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Messaging messaging = gson.fromJson(text, Data.class).messaging;
        text = text.replace("{base}", base).replace("{mqttPort}", String.valueOf(mqttPort))
                .replace("{mqttUser}", messaging.user).replace("{mqttPassword}", messaging.password);
        data = gson.fromJson(text, Data.class);
        startedAt = System.currentTimeMillis();

        accounts.clear();
        competitions.clear();
        events.clear();
        markets.clear();
        selections.clear();
        sessions.clear();
        positions.clear();
        issuedSlips.clear();
        registrations.clear();
        messageResponses.clear();
        for (Account account : data.accounts) {
            if (account.limits != null) {
                for (Map.Entry<String, Map<String, Long>> type : account.limits.entrySet()) {
                    for (Map.Entry<String, Long> period : type.getValue().entrySet()) {
                        limitsOf(account.current, type.getKey()).put(period.getKey(), new Limit(period.getValue(), startedAt));
                    }
                }
            }
            accounts.put(account.accountId, account);
        }
        for (Sport sport : data.sports) {
            for (Competition competition : sport.competitions) {
                competition.sport = sport;
                competitions.put(competition.competitionId, competition);
                for (Event event : competition.events) {
                    event.competition = competition;
                    event.startsAt = at(event.startsInHours);
                    events.put(event.eventId, event);
                    for (Market market : event.markets) {
                        market.event = event;
                        markets.put(market.marketId, market);
                        for (Selection selection : market.selections) {
                            selection.market = market;
                            if (selection.betType == null) {
                                selection.betType = market.betType;
                            }
                            selections.put(selection.selectionId, selection);
                        }
                    }
                }
            }
        }
    }

    private String at(double hoursFromStart) {
        return TIME.format(Instant.ofEpochMilli(startedAt + (long) (hoursFromStart * HOUR)));
    }

    private double rule(String name) {
        return data.rules.get(name);
    }

    private String property(String key, String defaultValue) {
        for (Map<String, String> property : data.properties) {
            if (key.equalsIgnoreCase(property.get("key"))) {
                return property.get("value");
            }
        }
        return defaultValue;
    }

    /* --- HTTP --- */

    static class Request {
        String method, service, path, body, remote;
        List<String> segments = new ArrayList<>();
        Map<String, List<String>> query = new HashMap<>();
        com.sun.net.httpserver.Headers headers;

        boolean is(String method, String service, String... pattern) {
            if (!this.method.equals(method) || !this.service.equals(service) || segments.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(segments.get(i))) {
                    return false;
                }
            }
            return true;
        }

        String seg(int index) {
            return segments.get(index);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    static class Reply {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status) {
            this.status = status;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        request.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        try (InputStream in = exchange.getRequestBody()) {
            request.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        request.path = exchange.getRequestURI().getRawPath();
        List<String> parts = new ArrayList<>();
        for (String part : request.path.split("/")) {
            if (!part.isEmpty() && !part.equals("api") && !part.matches("v\\d+")) {
                parts.add(decode(part));
            }
        }
        request.service = parts.isEmpty() ? "" : parts.remove(0);
        request.segments = parts;
        request.query = form(exchange.getRequestURI().getRawQuery());

        Reply reply;
        try {
            synchronized (this) {
                reply = route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean empty = reply.body.length == 0 || request.method.equals("HEAD") || reply.status == 204;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply route(Request r) {
        if (r.is("GET", "configurations")) return configuration(r);
        if (r.is("GET", "ip")) return text(200, r.remote);
        if (r.is("GET", "geolicense")) return errors(403, "This device is not licensed for geolocation.");

        if (r.is("POST", "auth", "sessions")) return logIn(r);
        if (r.is("GET", "auth", "sessions", "*")) return sessionAccount(r, r.seg(1));
        if (r.is("DELETE", "auth", "sessions", "*")) return logOut(r.seg(1));

        if (r.is("GET", "accounts", "accounts", "*")) return account(r);
        if (r.is("GET", "accounts", "accounts", "*", "settings")) return settings(r, false);
        if (r.is("PUT", "accounts", "accounts", "*", "settings")) return settings(r, true);
        if (r.is("GET", "accounts", "accounts", "*", "voluntaryLimits")) return limits(r);
        if (r.is("POST", "accounts", "accounts", "*", "voluntaryLimits", "*", "*")) return setLimit(r);
        if (r.is("POST", "accounts", "accounts", "*", "cooling-off-periods")) return coolOff(r);
        if (r.is("PUT", "accounts", "accounts", "*")) return resetPin(r);
        if (r.is("POST", "accounts", "accounts", "*", "emails")) return forgottenPin(r);
        if (r.is("GET", "accounts", "history", "*")) return history(r);
        if (r.is("POST", "payments", "gateway", "*", "deposits", "complete")) return completeDeposit(r);

        if (r.service.equals("product") && r.method.equals("GET")) return product(r);
        if (r.is("POST", "betslip", "betslips")) return betSlip(r);
        if (r.is("POST", "betting", "bets") || r.is("POST", "betslip", "bets")) return placeBets(r);
        if (r.is("POST", "tickets", "wager_offer")) return parlayWager(r);

        if (r.is("POST", "positions")) return position(r);
        if (r.is("HEAD", "positions", "*")) return preLocate(r.seg(0));
        if (r.is("GET", "geo", "locations")) return sportsBooks(r, false);
        if (r.is("GET", "geo", "locations", "beacons", "regions")) return sportsBooks(r, true);
        if (r.is("GET", "geo", "locations", "*", "beacons", "regions")) return sportsBook(r);
        if (r.is("GET", "geo", "locations", "states", "*", "routes") || r.is("POST", "geo", "locations", "states", "*", "routes")) return ipHops(r);

        if (r.is("POST", "registrations", "registrations")) return register(r);
        if (r.is("GET", "registrations", "registrations", "*")) return registrationStatus(r.seg(1));

        if (r.is("GET", "messaging", "messages")) return messages(r);
        if (r.is("POST", "messaging", "messages", "*", "response")) return messageResponse(r);

        if (r.service.equals("pages") && r.segments.size() == 1) return page(r);
        if (r.is("GET", "images", "featured-header.png")) return image();
        if (r.is("POST", "admin", "selections", "*")) return adminSelection(r);
        if (r.is("POST", "admin", "markets", "*")) return adminMarket(r);
        return error(404, "No such resource: " + r.method + " " + r.path);
    }

    private Reply json(int status, Object body) {
        Reply reply = new Reply(status);
        reply.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply text(int status, String body) {
        Reply reply = new Reply(status);
        reply.type = "text/plain; charset=utf-8";
        reply.body = body.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply html(int status, String title, String body) {
        Reply reply = new Reply(status);
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    /** {"error": message}: the form registrations, locations, bets and the product API use. */
    private Reply error(int status, String message) {
        return json(status, map("error", message));
    }

    /** {"errors": [{"message": message}]}: the form sessions and accounts use. */
    private Reply errors(int status, String message) {
        return json(status, map("errors", list(map("message", message, "reason", message))));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /* --- Configuration --- */

    private Reply configuration(Request r) {
        String appVersion = null;
        String userAgent = r.header("User-Agent");
        if (userAgent != null) {
            Matcher matcher = Pattern.compile("WHUSSports/(\\S+)").matcher(userAgent);
            appVersion = matcher.find() ? matcher.group(1) : null;
        }
        String latest = data.versions.get("latest").getAsString();
        Map<String, Object> versions = map(
                "supported", appVersion == null || compareVersions(appVersion, data.versions.get("minimum").getAsString()) >= 0,
                "current", appVersion == null || compareVersions(appVersion, latest) >= 0,
                "version", latest,
                "url", data.versions.get("url").getAsString(),
                "text", data.versions.get("text").getAsString());

        Map<String, Object> blacklist = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : data.blacklist.entrySet()) {
            List<Object> assets = new ArrayList<>();
            for (String name : entry.getValue()) {
                assets.add(map("assetName", name));
            }
            blacklist.put(entry.getKey(), assets);
        }
        return json(200, map("blacklist", blacklist, "versions", versions, "links", data.links, "properties", data.properties));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    static int leadingNumber(String s) {
        Matcher matcher = Pattern.compile("^\\d+").matcher(s);
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }

    /* --- Sessions and accounts --- */

    private Account findAccount(String idOrPhone) {
        if (idOrPhone == null) {
            return null;
        }
        String digits = idOrPhone.trim();
        for (Account account : accounts.values()) {
            if (account.accountId.equals(digits) || (account.phone != null && account.phone.equals(digits.replaceAll("\\D", "")))) {
                return account;
            }
        }
        return null;
    }

    /** The live session of this token, or null; a session idle too long ends. */
    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - session.lastSeen > rule("sessionIdleMinutes") * 60000) {
            sessions.remove(token);
            return null;
        }
        session.lastSeen = now;
        return session;
    }

    /** The account of the path when the token's session belongs to it, else null. */
    private Account authorized(String accountId, String token) {
        Session session = session(token);
        return session != null && session.accountId.equals(accountId) ? accounts.get(accountId) : null;
    }

    private Reply logIn(Request r) {
        JsonObject body = r.json();
        Account account = findAccount(str(body, "username"));
        String pin = str(body, "password");
        if (account == null) {
            return errors(401, "The account number or PIN is not correct.");
        }
        int maxAttempts = (int) rule("maxPinAttempts");
        if (account.failedPins >= maxAttempts) {
            return errors(423, "Your account is locked after " + maxAttempts + " wrong PINs. Please call customer service.");
        }
        if (!account.pin.equals(pin)) {
            account.failedPins++;
            int left = maxAttempts - account.failedPins;
            if (left <= 0) {
                return errors(423, "Your account is locked after " + maxAttempts + " wrong PINs. Please call customer service.");
            }
            return errors(401, "The PIN is not correct. " + left + (left == 1 ? " attempt" : " attempts") + " left.");
        }
        if (account.settings.multiFactorEnabled && account.totpSecret != null) {
            String code = r.header("WHUS-OTP");
            if (code == null || code.isEmpty()) {
                return new Reply(401).header("WWW-Authenticate", "TOTP");
            }
            if (!oneTimeCodeValid(account.totpSecret, code.trim())) {
                return errors(401, "The one-time code is not correct.");
            }
        }
        long now = System.currentTimeMillis();
        if (account.coolingOffUntil > now) {
            return errors(403, "Your account is in a cooling-off period until "
                    + TIME.format(Instant.ofEpochMilli(account.coolingOffUntil)) + ".");
        }
        account.failedPins = 0;
        Session session = new Session();
        session.token = UUID.randomUUID().toString();
        session.accountId = account.accountId;
        session.ipAddress = str(body, "ipAddress");
        session.created = now;
        session.lastSeen = now;
        sessions.put(session.token, session);
        if (account.settings.loginNotificationEnabled) {
            account.outbox.add("New login to your account from " + session.ipAddress + " at " + TIME.format(Instant.ofEpochMilli(now)));
        }
        return json(201, map("token", session.token, "accountId", account.accountId));
    }

    private Reply sessionAccount(Request r, String token) {
        Session session = session(token);
        if (session == null) {
            return errors(404, "Your session has ended. Please log in again.");
        }
        Account account = accounts.get(session.accountId);
        Long loginLimit = currentLimit(account, "loginTime", "daily");
        if (loginLimit != null && System.currentTimeMillis() - session.created > loginLimit * 1000) {
            sessions.remove(token);
            return errors(403, "You have reached your daily login time limit.");
        }
        return json(200, accountJson(account));
    }

    private Reply logOut(String token) {
        Session session = sessions.remove(token);
        return session == null ? errors(404, "No such session.") : json(200, map("token", token, "ended", true));
    }

    private Map<String, Object> accountJson(Account account) {
        double undecided = 0;
        int irsTickets = 0;
        for (Ticket ticket : account.tickets) {
            if (ticket.open) {
                undecided += ticket.stake;
            }
            // winnings of $600 or more at 300 to 1 or more are reported to the IRS
            if (ticket.payout - ticket.stake >= 600 && ticket.payout >= 301 * ticket.stake) {
                irsTickets++;
            }
        }
        String wagerStatus = account.coolingOffUntil > System.currentTimeMillis() ? "coolingOff" : account.wagerStatus;
        return map("accountId", account.accountId, "firstName", account.firstName, "lastName", account.lastName,
                "nickName", account.nickName, "balanceAmount", account.balance, "undecidedAmount", round(undecided),
                "irsTicketCount", irsTickets, "wagerStatus", wagerStatus);
    }

    private Reply account(Request r) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        return account == null ? errors(401, "Your session has ended. Please log in again.") : json(200, accountJson(account));
    }

    private Reply settings(Request r, boolean put) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        if (account == null) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        if (put) {
            JsonObject body = r.json();
            if (body.has("multiFactorEnabled")) {
                boolean enable = body.get("multiFactorEnabled").getAsBoolean();
                if (enable && account.totpSecret == null) {
                    return errors(422, "Register an authenticator app before turning on two-step login.");
                }
                account.settings.multiFactorEnabled = enable;
            }
            if (body.has("loginNotificationEnabled")) {
                account.settings.loginNotificationEnabled = body.get("loginNotificationEnabled").getAsBoolean();
            }
        }
        return json(200, account.settings);
    }

    /* --- Voluntary limits and cooling off --- */

    private static Map<String, Limit> limitsOf(Map<String, Map<String, Limit>> limits, String type) {
        return limits.computeIfAbsent(type, key -> new LinkedHashMap<>());
    }

    /** Moves pending limits whose time has come into the current ones. */
    private void promoteLimits(Account account) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Limit>> type : account.pending.entrySet()) {
            type.getValue().entrySet().removeIf(period -> {
                if (period.getValue().effective > now) {
                    return false;
                }
                if (period.getValue().maxValue == 0) {
                    limitsOf(account.current, type.getKey()).remove(period.getKey());
                } else {
                    limitsOf(account.current, type.getKey()).put(period.getKey(), period.getValue());
                }
                return true;
            });
        }
        account.pending.values().removeIf(Map::isEmpty);
    }

    private Long currentLimit(Account account, String type, String period) {
        promoteLimits(account);
        Map<String, Limit> limits = account.current.get(type);
        Limit limit = limits == null ? null : limits.get(period);
        return limit == null ? null : limit.maxValue;
    }

    private Reply limits(Request r) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        if (account == null) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        promoteLimits(account);
        return json(200, map("current", account.current, "pending", account.pending));
    }

    /**
     * A tighter limit applies at once; a looser one waits the limit increase delay. Zero (the app's
     * "No Limit") removes the limit, the loosest change of all.
     */
    private Reply setLimit(Request r) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        if (account == null) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        String type = r.seg(3).equals("login-time") ? "loginTime" : r.seg(3);
        String period = r.seg(4);
        boolean known = type.equals("loginTime") ? period.equals("daily")
                : (type.equals("deposit") || type.equals("spending")) && Arrays.asList("daily", "weekly", "monthly").contains(period);
        if (!known) {
            return errors(400, "There is no " + period + " " + r.seg(3) + " limit.");
        }
        JsonObject body = r.json();
        if (!body.has("maxValue") || body.get("maxValue").getAsLong() < 0) {
            return errors(400, "A limit can't be less than zero.");
        }
        long value = body.get("maxValue").getAsLong();
        long now = System.currentTimeMillis();
        Long current = currentLimit(account, type, period);
        if (value == 0 && current == null) {
            limitsOf(account.pending, type).remove(period);
        } else if (value > 0 && (current == null || value <= current)) {
            limitsOf(account.current, type).put(period, new Limit(value, now));
            limitsOf(account.pending, type).remove(period);
        } else {
            limitsOf(account.pending, type).put(period, new Limit(value, now + (long) (rule("limitIncreaseDelayHours") * HOUR)));
        }
        account.pending.values().removeIf(Map::isEmpty);
        return json(200, map("current", account.current, "pending", account.pending));
    }

    private Reply coolOff(Request r) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        if (account == null) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        int min = Integer.parseInt(property("coolingOffMin", "3"));
        int max = Integer.parseInt(property("coolingOffMax", "30"));
        JsonObject body = r.json();
        int days = body.has("duration") ? body.get("duration").getAsInt() : 0;
        if (days < min || days > max) {
            return errors(400, "A cooling-off period is " + min + " to " + max + " days.");
        }
        account.coolingOffUntil = System.currentTimeMillis() + days * DAY;
        sessions.values().removeIf(session -> session.accountId.equals(account.accountId));
        return json(200, map("accountId", account.accountId, "coolingOffUntil", TIME.format(Instant.ofEpochMilli(account.coolingOffUntil))));
    }

    /* --- PIN reset, forgotten PIN, history, deposits --- */

    private Reply resetPin(Request r) {
        Account account = accounts.get(r.seg(1));
        if (account == null) {
            return json(404, map("valid", false, "message", "We can't find this account.", "status", "NOT_FOUND", "cause", "Unknown account"));
        }
        if (authorized(account.accountId, r.query("token")) == null) {
            return json(400, map("valid", false, "message", "Your session has ended. Please log in again.", "status", "UNAUTHORIZED", "cause", "Invalid token"));
        }
        if (account.failedPins >= rule("maxPinAttempts")) {
            return json(400, map("valid", false, "message", "Your account is locked. Please call customer service.", "status", "DISABLED", "cause", "Account disabled"));
        }
        String pin = str(r.json(), "pin");
        int min = Integer.parseInt(property("minPasswordCharacters", "4"));
        int max = Integer.parseInt(property("maxPasswordCharacters", "8"));
        if (pin == null || !pin.matches("\\d{" + min + "," + max + "}")) {
            return json(400, map("valid", false, "message", "Your PIN must be " + min + " to " + max + " digits.", "status", "INVALID", "cause", "Invalid PIN"));
        }
        if (pin.equals(account.pin)) {
            return json(400, map("valid", false, "message", "Choose a PIN you have not used.", "status", "INVALID", "cause", "PIN reused"));
        }
        account.pin = pin;
        return json(200, map("valid", true, "message", "Your PIN has been changed.", "status", "OK", "cause", ""));
    }

    private Reply forgottenPin(Request r) {
        Account account = findAccount(r.seg(1));
        if (account == null) {
            return json(404, map("message", "We can't find this account."));
        }
        String type = str(r.json(), "emailType");
        if (!"forgottenPIN".equals(type)) {
            return json(400, map("message", "Unknown email type " + type + "."));
        }
        account.outbox.add("PIN reset instructions for account " + account.accountId);
        String email = account.email;
        String shown = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
        return json(200, map("message", "We sent PIN reset instructions to " + shown + "."));
    }

    private Reply history(Request r) {
        Account account = authorized(r.seg(1), r.header("X-WHUS-SESSION"));
        if (account == null) {
            return html(401, "Account history", "<p>Your session has ended. Please log in again.</p>");
        }
        boolean onlyOpen = "1".equals(r.query("onlyOpen"));
        StringBuilder rows = new StringBuilder("<table><tr><th>Ticket</th><th>Placed</th><th>Bet</th><th>Stake</th><th>Payout</th></tr>");
        int count = 0;
        for (int i = account.tickets.size() - 1; i >= 0; i--) {
            Ticket ticket = account.tickets.get(i);
            if (onlyOpen && !ticket.open) {
                continue;
            }
            count++;
            rows.append("<tr><td>").append(ticket.ticketId).append("</td><td>").append(ticket.ticketedAt).append("</td><td>")
                    .append(esc(ticket.description)).append("</td><td>").append(cents(ticket.stake)).append("</td><td>")
                    .append(cents(ticket.payout)).append("</td></tr>");
        }
        rows.append("</table>");
        String title = onlyOpen ? "Open tickets" : "Account history";
        return html(200, title, count == 0 ? "<p>No tickets.</p>" : rows.toString());
    }

    private Reply completeDeposit(Request r) {
        String accountId = r.query("accountId");
        String token = r.header("X-WHUS-SESSION") != null ? r.header("X-WHUS-SESSION") : r.query("token");
        Account account = authorized(accountId, token);
        if (account == null) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        double deposited = account.pendingDeposit;
        account.balance = round(account.balance + deposited);
        account.pendingDeposit = 0;
        return json(200, map("accountId", account.accountId, "depositedAmount", deposited, "balanceAmount", account.balance));
    }

    /** Deposits made in the last period, in dollars. */
    private double depositedWithin(Account account, long period) {
        double sum = 0;
        long since = System.currentTimeMillis() - period;
        for (double[] deposit : account.deposits) {
            if (deposit[0] >= since) {
                sum += deposit[1];
            }
        }
        return sum;
    }

    /* --- Pages the feature links open --- */

    private Reply page(Request r) {
        String name = r.seg(0);
        Map<String, List<String>> params = new HashMap<>(r.query);
        params.putAll(form(r.body));
        String title = capitalize(name.replace('-', ' '));
        if (!name.equals("deposit")) {
            return html(200, title, "<p>" + esc(title) + "</p>");
        }
        String accountId = first(params, "ACCT_ID");
        Account account = authorized(accountId, first(params, "TOKEN"));
        if (account == null) {
            return html(401, title, "<p>Your session has ended. Please log in again.</p>");
        }
        String amountText = first(params, "AMOUNT");
        if (amountText == null) {
            return html(200, title, "<form method=\"post\" action=\"" + base + "pages/deposit\"><input type=\"hidden\" name=\"ACCT_ID\" value=\""
                    + esc(accountId) + "\"><input type=\"hidden\" name=\"TOKEN\" value=\"" + esc(first(params, "TOKEN"))
                    + "\"><input name=\"AMOUNT\" inputmode=\"decimal\"><button type=\"submit\">Deposit</button></form>");
        }
        double amount;
        try {
            amount = round(Double.parseDouble(amountText));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return html(400, title, "<p>Enter an amount to deposit.</p>");
        }
        String[] periods = {"daily", "weekly", "monthly"};
        long[] lengths = {DAY, 7 * DAY, 30 * DAY};
        for (int i = 0; i < periods.length; i++) {
            Long limit = currentLimit(account, "deposit", periods[i]);
            if (limit != null && (depositedWithin(account, lengths[i]) + account.pendingDeposit + amount) * 100 > limit) {
                return html(403, title, "<p>This deposit would pass your " + periods[i] + " deposit limit of " + cents(limit / 100.0) + ".</p>");
            }
        }
        account.pendingDeposit = round(account.pendingDeposit + amount);
        account.deposits.add(new double[] {System.currentTimeMillis(), amount});
        return html(200, title, "<p>Your deposit of " + cents(amount) + " is on its way. Close this page to finish.</p>");
    }

    /** A solid placeholder for the featured header image. */
    private Reply image() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x1B5E20);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply(200);
        reply.type = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    /* --- Sports data --- */

    private static boolean isType(Market market, String prefix) {
        return market.type.startsWith(prefix);
    }

    private static boolean open(Market market) {
        return market.betting && !market.suspended && !market.selections.isEmpty();
    }

    private Reply product(Request r) {
        List<String> s = r.segments;
        if (s.size() == 1 && s.get(0).equals("competitions")) {
            return json(200, competitionList(false));
        }
        if (s.size() == 1 && s.get(0).equals("myOddsCompetitions")) {
            return json(200, competitionList(true));
        }
        if (s.size() == 1 && s.get(0).equals("promotions")) {
            return json(200, data.promotions);
        }
        if (s.size() == 1 && s.get(0).equals("pcardEvents")) {
            return parlayCards();
        }
        if (s.size() != 2) {
            return error(404, "No such resource: " + r.path);
        }
        String id = s.get(1);
        switch (s.get(0)) {
            case "prematchCompetitions":
                return opportunities(id, m -> m.betting && m.type.equals("PREMATCH_PRIMARY"), "PREMATCH_SECONDARY");
            case "inPlayCompetitions":
                return opportunities(id, m -> m.betting && m.type.equals("INPLAY_PRIMARY"), "INPLAY_SECONDARY");
            case "futureCompetitions":
                return opportunities(id, m -> isType(m, "FUTURES") && open(m), null);
            case "halftimeCompetitions":
                return opportunities(id, m -> isType(m, "HALVES") && open(m), null);
            case "myOddsCompetitions":
                return opportunities(id, m -> m.myOdds && open(m), null);
            case "events": {
                Event event = events.get(id);
                if (event == null) {
                    return error(404, "No event " + id);
                }
                List<Object> list = new ArrayList<>();
                for (Market market : event.markets) {
                    if (market.betting && !market.selections.isEmpty()) {
                        list.add(marketJson(market));
                    }
                }
                return json(200, eventJson(event, list, null));
            }
            case "markets":
            case "futureMarkets": {
                Market market = markets.get(id);
                if (market == null || (s.get(0).equals("futureMarkets") && !isType(market, "FUTURES"))) {
                    return error(404, "No market " + id);
                }
                return json(200, marketJson(market));
            }
            default:
                return error(404, "No such resource: " + r.path);
        }
    }

    private List<Object> competitionList(boolean myOdds) {
        List<Competition> sorted = new ArrayList<>(competitions.values());
        sorted.sort(Comparator.comparingInt(c -> c.order));
        List<Object> list = new ArrayList<>();
        for (Competition competition : sorted) {
            boolean inplay = false, prematch = false, halves = false, future = false, special = false;
            for (Event event : competition.events) {
                for (Market market : event.markets) {
                    if (!market.betting || market.selections.isEmpty()) {
                        continue;
                    }
                    inplay |= isType(market, "INPLAY");
                    prematch |= market.type.equals("PREMATCH_PRIMARY");
                    halves |= isType(market, "HALVES");
                    future |= isType(market, "FUTURES");
                    special |= market.myOdds;
                }
            }
            if (myOdds ? !special : !(inplay || prematch || halves || future)) {
                continue;
            }
            Map<String, Boolean> tabs = new LinkedHashMap<>();
            tabs.put("inplay", inplay);
            tabs.put("prematch", prematch);
            tabs.put("halves", halves);
            tabs.put("futures", future);
            String defaultTab = competition.defaultTab;
            if (!Boolean.TRUE.equals(tabs.get(defaultTab))) {
                for (Map.Entry<String, Boolean> tab : tabs.entrySet()) {
                    if (tab.getValue()) {
                        defaultTab = tab.getKey();
                        break;
                    }
                }
            }
            Map<String, Object> item = competitionJson(competition);
            item.putAll(map("inplay", inplay, "prematch", prematch, "halves", halves, "future", future,
                    "defaultTab", defaultTab, "order", competition.order));
            list.add(item);
        }
        return list;
    }

    private Map<String, Object> competitionJson(Competition competition) {
        return map("competitionId", competition.competitionId, "name", competition.name,
                "sport", map("sportId", competition.sport.sportId, "name", competition.sport.name));
    }

    /**
     * One competition with its events, each holding the markets the filter takes, sorted by start;
     * secondaryType counts the event's other open markets of that type.
     */
    private Reply opportunities(String competitionId, Predicate<Market> filter, String secondaryType) {
        Competition competition = competitions.get(competitionId);
        if (competition == null) {
            return error(404, "No competition " + competitionId);
        }
        List<Event> sorted = new ArrayList<>(competition.events);
        sorted.sort(Comparator.comparing(e -> e.startsInHours));
        List<Object> list = new ArrayList<>();
        for (Event event : sorted) {
            List<Object> eventMarkets = new ArrayList<>();
            int secondary = 0;
            for (Market market : event.markets) {
                if (filter.test(market)) {
                    eventMarkets.add(marketJson(market));
                }
                if (market.type.equals(secondaryType) && market.betting) {
                    secondary++;
                }
            }
            if (!eventMarkets.isEmpty()) {
                list.add(eventJson(event, eventMarkets, secondaryType == null ? null : secondary));
            }
        }
        Map<String, Object> reply = competitionJson(competition);
        reply.put("events", list);
        return json(200, reply);
    }

    private Map<String, Object> eventJson(Event event, List<Object> eventMarkets, Integer secondaryMarkets) {
        return map("eventId", event.eventId, "eventName", event.name, "startsAt", event.startsAt,
                "competitionName", event.competition.name,
                "counts", secondaryMarkets == null ? null : map("secondaryMarkets", secondaryMarkets),
                "markets", eventMarkets);
    }

    private Map<String, Object> marketJson(Market market) {
        List<Object> list = new ArrayList<>();
        for (Selection selection : market.selections) {
            list.add(selectionJson(selection));
        }
        return map("marketId", market.marketId, "marketName", market.name, "marketType", market.type,
                "marketClass", market.marketClass, "betType", market.betType, "betting", market.betting,
                "suspended", market.suspended, "eventId", market.event.eventId, "eventName", market.event.name,
                "selections", list);
    }

    private Map<String, Object> selectionJson(Selection selection) {
        Market market = selection.market;
        return map("selectionId", selection.selectionId,
                "selectionName", map("fullName", selection.name, "shortName", selection.name),
                "selectionNameId", selection.selectionId,
                "line", (double) selection.line, "lineFormatted", lineFormatted(selection.line),
                "points", points(selection.points), "pointsFormatted", pointsFormatted(selection.betType, selection.points),
                "betType", selection.betType, "marketName", market.name,
                "marketSuspended", market.suspended, "marketBetting", market.betting ? 1 : 0);
    }

    private void publishMarket(Market market) {
        List<Object> list = new ArrayList<>();
        for (Selection selection : market.selections) {
            list.add(map("selectionId", selection.selectionId, "name", selection.name, "line", (double) selection.line,
                    "lineFormatted", lineFormatted(selection.line), "points", points(selection.points),
                    "pointsFormatted", pointsFormatted(selection.betType, selection.points)));
        }
        publish("topics/markets/" + market.marketId, map("marketId", market.marketId, "bettingStatus", market.betting,
                "suspendedStatus", market.suspended, "selections", list), 0);
    }

    private void publish(String topic, Object payload, long delayMillis) {
        if (mqtt == null) {
            return;
        }
        byte[] bytes = gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
        Server broker = mqtt;
        publisher.schedule(() -> {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(bytes)).build(), "backend");
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private Reply adminSelection(Request r) {
        JsonObject body = r.json();
        if (!selections.containsKey(r.seg(1)) || !body.has("line")) {
            return error(404, "No selection " + r.seg(1) + " or no line given");
        }
        changePrice(r.seg(1), body.get("line").getAsInt(), body.has("points") ? body.get("points").getAsDouble() : null);
        return json(200, selectionJson(selections.get(r.seg(1))));
    }

    private Reply adminMarket(Request r) {
        Market market = markets.get(r.seg(1));
        if (market == null) {
            return error(404, "No market " + r.seg(1));
        }
        JsonObject body = r.json();
        if (body.has("betting")) {
            market.betting = body.get("betting").getAsBoolean();
        }
        suspendMarket(market.marketId, body.has("suspended") ? body.get("suspended").getAsBoolean() : market.suspended);
        return json(200, marketJson(market));
    }

    /* --- Prices --- */

    static double decimal(int american) {
        return american > 0 ? 1 + american / 100.0 : 1 + 100.0 / -american;
    }

    static int american(double decimal) {
        return decimal >= 2 ? (int) Math.round((decimal - 1) * 100) : (int) -Math.round(100 / (decimal - 1));
    }

    static String signed(int american) {
        return american > 0 ? "+" + american : String.valueOf(american);
    }

    static Map<String, Object> lineFormatted(int american) {
        long numerator = american > 0 ? american : 100;
        long denominator = american > 0 ? 100 : -american;
        long gcd = gcd(numerator, denominator);
        return map("american", signed(american), "decimal", String.format(Locale.US, "%.2f", decimal(american)),
                "fractional", (numerator / gcd) + "/" + (denominator / gcd));
    }

    static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    static String points(Double points) {
        return points == null ? "0" : String.valueOf(points);
    }

    static String pointsFormatted(String betType, Double points) {
        if (points == null) {
            return "";
        }
        switch (betType) {
            case "OVR":
            case "UND":
                return String.valueOf(points);
            case "PLB":
                return points == 0 ? "PK" : (points > 0 ? "+" : "") + points;
            default:
                return "";
        }
    }

    static boolean teasable(String betType) {
        return betType.equals("PLB") || betType.equals("OVR") || betType.equals("UND");
    }

    /** Points moved in the bettor's favour: spreads and unders up, overs down. */
    static double shift(String betType, double points, double by) {
        return betType.equals("OVR") ? points - by : points + by;
    }

    /** A line made worse by cost cents per half point bought, stepping over the -100..+100 gap. */
    static int bought(int american, int halfPoints, int cost) {
        int line = american - cost * halfPoints;
        if (american > 0 && line < 100) {
            line -= 200;
        }
        return line;
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String cents(double amount) {
        return "$" + money(amount);
    }

    /* --- Bet slip --- */

    /** One priced leg of a bet slip. */
    static class Leg {
        Selection selection;
        int bi, numBought, line;
        double wager;
        Double points;
    }

    private Reply betSlip(Request r) {
        JsonObject slip = price(r.json());
        String body = gson.toJson(slip);
        String eTag = sha1(body);
        issuedSlips.put(eTag, slip);
        Reply reply = new Reply(200);
        reply.body = body.getBytes(StandardCharsets.UTF_8);
        return reply.header("ETag", "\"" + eTag + "\"");
    }

    /**
     * Prices a bet slip request {singleSelections[{selectionId, wager, numBought}],
     * comboSelections[{comboKey, wager}], pCards[{pCardId, selections[entry ids], cost}], teaseLevel}.
     */
    private JsonObject price(JsonObject request) {
        int maxHalf = (int) rule("maxHalfPointsBought");
        int cost = (int) rule("buyPointCost");
        double minBet = Double.parseDouble(property("minBetAmount", "0"));
        Map<String, Double> comboWagers = new HashMap<>();
        for (JsonElement combo : array(request, "comboSelections")) {
            comboWagers.put(str(combo.getAsJsonObject(), "comboKey"), num(combo.getAsJsonObject(), "wager"));
        }
        List<Object> messages = new ArrayList<>();
        List<Object> singles = new ArrayList<>();
        List<Leg> legs = new ArrayList<>();
        double totalStake = 0, totalPayout = 0;
        int bi = 0;
        for (JsonElement element : array(request, "singleSelections")) {
            JsonObject single = element.getAsJsonObject();
            String id = str(single, "selectionId");
            Selection selection = selections.get(id);
            bi++;
            if (selection == null) {
                messages.add(message("error", "Selection " + id + " is no longer offered.", id));
                continue;
            }
            Market market = selection.market;
            Leg leg = new Leg();
            leg.selection = selection;
            leg.bi = bi;
            leg.wager = round(num(single, "wager"));
            leg.numBought = selection.points == null || !teasable(selection.betType) ? 0
                    : Math.max(0, Math.min(maxHalf, (int) num(single, "numBought")));
            leg.line = bought(selection.line, leg.numBought, cost);
            leg.points = selection.points == null ? null : shift(selection.betType, selection.points, leg.numBought * 0.5);
            if (market.suspended || !market.betting) {
                messages.add(message("blocking", market.name + " is suspended.", id));
            } else {
                legs.add(leg);
            }
            if (leg.wager > 0 && leg.wager < minBet) {
                messages.add(message("error", "The minimum wager is " + cents(minBet) + ".", id));
            }
            double payout = round(leg.wager * decimal(leg.line));
            Map<String, Object> json = slipSelection(leg);
            json.put("wager", money(leg.wager));
            json.put("payout", money(payout));
            List<Object> buyPoints = new ArrayList<>();
            if (leg.points != null && teasable(selection.betType)) {
                for (int n = 0; n <= maxHalf; n++) {
                    int line = bought(selection.line, n, cost);
                    double points = shift(selection.betType, selection.points, n * 0.5);
                    buyPoints.add(map("numBought", n, "points", points, "pointsFormatted", pointsFormatted(selection.betType, points),
                            "line", signed(line), "lineFormatted", lineFormatted(line), "payout", money(round(leg.wager * decimal(line)))));
                }
            }
            json.put("buyPoints", buyPoints);
            singles.add(json);
            totalStake += leg.wager;
            totalPayout += payout;
        }

        List<Object> parlays = new ArrayList<>();
        List<Object> roundRobins = new ArrayList<>();
        List<Object> teasers = new ArrayList<>();
        List<Object> teasedSelections = new ArrayList<>();
        boolean sameEvent = false;
        for (int i = 0; i < legs.size(); i++) {
            for (int j = i + 1; j < legs.size(); j++) {
                sameEvent |= legs.get(i).selection.market.event == legs.get(j).selection.market.event;
            }
        }
        if (sameEvent) {
            List<Object> ids = new ArrayList<>();
            for (Leg leg : legs) {
                ids.add(leg.selection.selectionId);
            }
            messages.add(map("level", "notification", "message", "Selections from the same event can't be combined.", "reference", ids));
        }
        boolean canTease = legs.size() >= 2 && !sameEvent;
        for (Leg leg : legs) {
            canTease &= leg.points != null && teasable(leg.selection.betType) && leg.numBought == 0;
        }
        int teaseLevel = request.has("teaseLevel") ? request.get("teaseLevel").getAsInt() : 0;
        TeaserLevel level = null;
        if (canTease) {
            for (TeaserLevel each : data.teasers) {
                if (each.odds.containsKey(String.valueOf(legs.size()))) {
                    teasers.add(map("level", String.valueOf(each.level), "points", "+" + trim(each.points)));
                    if (each.level == teaseLevel) {
                        level = each;
                    }
                }
            }
        }
        if (teaseLevel > 0 && level == null) {
            messages.add(map("level", "notification", "message",
                    "A teaser takes 2 or more point spread or total selections from different events.", "reference", list()));
        }
        if (level != null) {
            for (Leg leg : legs) {
                Map<String, Object> json = slipSelection(leg);
                double teased = shift(leg.selection.betType, leg.points, level.points);
                json.put("wager", money(0));
                json.put("payout", money(0));
                json.put("teasedPoints", pointsFormatted(leg.selection.betType, teased));
                json.put("teasedSelectionName", leg.selection.name + " " + pointsFormatted(leg.selection.betType, leg.points)
                        + " \u27f6 " + pointsFormatted(leg.selection.betType, teased));
                teasedSelections.add(json);
            }
            double wager = round(comboWagers.getOrDefault("teaser", 0.0));
            int odds = level.odds.get(String.valueOf(legs.size()));
            double payout = round(wager * decimal(odds));
            parlays.add(combo("Parlay", "teaser", 1, signed(odds), wager, payout));
            totalStake += wager;
            totalPayout += payout;
        } else if (legs.size() >= 2 && !sameEvent) {
            double wager = round(comboWagers.getOrDefault("parlay", 0.0));
            double odds = 1;
            for (Leg leg : legs) {
                odds *= decimal(leg.line);
            }
            double payout = round(wager * odds);
            parlays.add(combo("Parlay", "parlay", 1, signed(american(odds)), wager, payout));
            totalStake += wager;
            totalPayout += payout;
            for (int k = 2; k < legs.size(); k++) {
                String key = "rr" + k;
                double each = round(comboWagers.getOrDefault(key, 0.0));
                List<double[]> sums = new ArrayList<>();
                int bets = subsets(legs, k, 0, 1, sums);
                double all = 0;
                for (double[] product : sums) {
                    all += product[0];
                }
                double rrPayout = round(each * all);
                roundRobins.add(combo(k + "'s", key, bets, "", each, rrPayout));
                totalStake += each * bets;
                totalPayout += rrPayout;
            }
        }

        List<Object> pCards = new ArrayList<>();
        for (JsonElement element : array(request, "pCards")) {
            JsonObject card = element.getAsJsonObject();
            List<String> entries = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            for (JsonElement entry : array(card, "selections")) {
                entries.add(entry.getAsString());
                ids.add(entry.getAsInt());
            }
            double stake = round(num(card, "cost"));
            Object[] priced = new Object[2];
            String problem = checkCard((int) num(card, "pCardId"), entries, stake, priced);
            if (problem != null) {
                messages.add(message("blocking", problem, "pcard-" + (int) num(card, "pCardId")));
                continue;
            }
            pCards.add(map("pCardId", (int) num(card, "pCardId"), "selections", ids, "cost", stake, "legs", entries.size(),
                    "odds", priced[0], "value", priced[1]));
            totalStake += stake;
            totalPayout += (double) priced[1];
        }

        return gson.toJsonTree(map("totalStake", round(totalStake), "totalPayout", round(totalPayout), "teased", level != null,
                "teaseLevel", String.valueOf(level != null ? level.level : 0), "selections", singles, "parlays", parlays,
                "roundRobins", roundRobins, "teasers", teasers, "teasedSelections", teasedSelections, "messages", messages,
                "pCards", pCards)).getAsJsonObject();
    }

    /** Adds the decimal odds product of each k-subset of legs from start to out; returns the count. */
    private static int subsets(List<Leg> legs, int k, int start, double product, List<double[]> out) {
        if (k == 0) {
            out.add(new double[] {product});
            return 1;
        }
        int count = 0;
        for (int i = start; i <= legs.size() - k; i++) {
            count += subsets(legs, k - 1, i + 1, product * decimal(legs.get(i).line), out);
        }
        return count;
    }

    private Map<String, Object> slipSelection(Leg leg) {
        Selection selection = leg.selection;
        Market market = selection.market;
        return map("selectionId", selection.selectionId, "selectionName", selection.name, "prettyLine", signed(leg.line),
                "line", (double) leg.line, "lineFormatted", lineFormatted(leg.line),
                "points", leg.points == null ? 0.0 : leg.points, "pointsFormatted", pointsFormatted(selection.betType, leg.points),
                "eventName", market.event.name, "competitionName", market.event.competition.name,
                "marketId", market.marketId, "marketType", market.type, "marketName", market.name, "betType", selection.betType,
                "dateStartTime", market.event.startsAt, "startDateTime", market.event.startsAt, "bi", leg.bi,
                "numBought", leg.numBought, "marketBettingStatus", market.betting, "marketSuspendedStatus", market.suspended);
    }

    private static Map<String, Object> combo(String name, String key, int bets, String odds, double wager, double payout) {
        return map("name", name, "key", key, "bets", bets, "estimateOdds", odds, "wager", money(wager),
                "totalStake", money(round(wager * bets)), "payout", money(payout));
    }

    private static Map<String, Object> message(String level, String text, String reference) {
        return map("level", level, "message", text, "reference", list(reference));
    }

    static String trim(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /* --- Bets --- */

    /**
     * Takes the priced bet slip back with its ETag, the session and a verified position, answers
     * 202, then publishes each ticket's outcome on bets/{eTag}.
     */
    private Reply placeBets(Request r) {
        Session session = session(r.header("X-Session-Id"));
        if (session == null) {
            return error(401, "Your session has ended. Please log in again.");
        }
        Account account = accounts.get(session.accountId);
        String eTag = r.header("If-None-Match") == null ? "" : r.header("If-None-Match").replace("\"", "");
        JsonObject slip = issuedSlips.get(eTag);
        if (slip == null || !sha1(r.body).equals(eTag)) {
            return error(412, "Your bet slip has changed or was already placed. Please review it.");
        }
        // Without the header, the account's latest verified position stands in.
        Position position = positions.get(r.header("X-WHUS-Position-Id"));
        if (r.header("X-WHUS-Position-Id") == null) {
            for (Position each : positions.values()) {
                boolean mine = account.accountId.equals(each.accountId);
                position = mine && (position == null || each.expires > position.expires) ? each : position;
            }
        }
        if (position == null || position.expires < System.currentTimeMillis()
                || (position.accountId != null && !position.accountId.equals(account.accountId))) {
            return error(403, "Your location must be verified before you bet.");
        }
        if (account.coolingOffUntil > System.currentTimeMillis() || !account.wagerStatus.equals("allowed")) {
            return error(403, "Wagering is not allowed on this account.");
        }
        issuedSlips.remove(eTag);

        long delay = 100;
        for (JsonElement element : array(slip, "selections")) {
            JsonObject single = element.getAsJsonObject();
            double wager = Double.parseDouble(str(single, "wager"));
            if (wager > 0) {
                Map<String, Object> update = settle(account, list(single), wager, Double.parseDouble(str(single, "payout")),
                        money(wager) + " Straight Bet");
                update.put("selectionId", str(single, "selectionId"));
                publish("bets/" + eTag, update, delay += 50);
            }
        }
        List<JsonElement> combos = new ArrayList<>();
        JsonArray parlays = array(slip, "parlays");
        if (parlays.size() > 0) {
            combos.add(parlays.get(0));
        }
        array(slip, "roundRobins").forEach(combos::add);
        boolean teased = slip.get("teased").getAsBoolean();
        List<Object> comboLegs = new ArrayList<>();
        array(slip, teased ? "teasedSelections" : "selections").forEach(comboLegs::add);
        for (JsonElement element : combos) {
            JsonObject combo = element.getAsJsonObject();
            double stake = Double.parseDouble(str(combo, "totalStake"));
            if (Double.parseDouble(str(combo, "wager")) > 0) {
                Map<String, Object> update = settle(account, comboLegs, stake, Double.parseDouble(str(combo, "payout")),
                        money(stake) + " " + comboLegs.size() + " Leg " + (teased ? "Teaser" : "Parlay") + " " + str(combo, "name"));
                update.put("comboKey", str(combo, "key"));
                publish("bets/" + eTag, update, delay += 50);
            }
        }
        for (JsonElement element : array(slip, "pCards")) {
            JsonObject card = element.getAsJsonObject();
            List<String> entries = new ArrayList<>();
            array(card, "selections").forEach(entry -> entries.add(entry.getAsString()));
            double stake = num(card, "cost");
            Object[] priced = new Object[2];
            String problem = checkCard((int) num(card, "pCardId"), entries, stake, priced);
            Map<String, Object> update = problem != null ? rejected("REJECTED", problem, list())
                    : settle(account, list(), stake, (double) priced[1], money(stake) + " Parlay Card");
            update.put("comboKey", "pcard-" + (int) num(card, "pCardId"));
            publish("bets/" + eTag, update, delay += 50);
        }
        return json(202, map("eTag", eTag, "status", "PENDING"));
    }

    private static Map<String, Object> rejected(String status, String message, List<Object> legs) {
        return map("ticketId", "", "status", status, "message", message, "payoff", "", "selections", legs);
    }

    /**
     * Accepts a ticket when every leg is still offered at its price and the account can pay the
     * stake within its spending limits; otherwise the update says why not.
     */
    private Map<String, Object> settle(Account account, List<Object> slipLegs, double stake, double payout, String description) {
        int cost = (int) rule("buyPointCost");
        List<Object> legs = new ArrayList<>();
        String problem = null;
        String status = "REJECTED";
        for (Object element : slipLegs) {
            JsonObject slipLeg = (JsonObject) element;
            Selection selection = selections.get(str(slipLeg, "selectionId"));
            if (selection == null) {
                problem = "A selection is no longer offered.";
                continue;
            }
            int numBought = (int) num(slipLeg, "numBought");
            int line = bought(selection.line, numBought, cost);
            Double points = selection.points == null ? null : shift(selection.betType, selection.points, numBought * 0.5);
            legs.add(map("bi", String.valueOf((int) num(slipLeg, "bi")), "betType", selection.betType, "selectionId", selection.selectionId,
                    "line", (double) line, "lineFormatted", lineFormatted(line), "points", points(points),
                    "pointsFormatted", pointsFormatted(selection.betType, points)));
            if (selection.market.suspended || !selection.market.betting) {
                problem = selection.market.name + " is suspended.";
            } else if (problem == null && (line != (int) num(slipLeg, "line") || (points != null && points != num(slipLeg, "points")))) {
                problem = (selection.name + " is now " + pointsFormatted(selection.betType, points)).trim() + " " + signed(line) + ".";
                status = "MISMATCH";
            }
        }
        if (problem != null) {
            return rejected(status, problem, legs);
        }
        if (stake > account.balance + 1e-9) {
            return rejected("REJECTED", "Your balance of " + cents(account.balance) + " doesn't cover the " + cents(stake) + " stake.", legs);
        }
        String[] periods = {"daily", "weekly", "monthly"};
        long[] lengths = {DAY, 7 * DAY, 30 * DAY};
        long now = System.currentTimeMillis();
        for (int i = 0; i < periods.length; i++) {
            Long limit = currentLimit(account, "spending", periods[i]);
            if (limit == null) {
                continue;
            }
            double spent = 0;
            for (Ticket ticket : account.tickets) {
                spent += ticket.at >= now - lengths[i] ? ticket.stake : 0;
            }
            if ((spent + stake) * 100 > limit + 1e-6) {
                return rejected("REJECTED", "This bet would pass your " + periods[i] + " spending limit of " + cents(limit / 100.0) + ".", legs);
            }
        }
        Ticket ticket = new Ticket();
        ticket.ticketId = String.format(Locale.US, "T%06d", nextTicket++);
        ticket.at = now;
        ticket.ticketedAt = TIME.format(Instant.ofEpochMilli(now));
        ticket.stake = stake;
        ticket.payout = payout;
        ticket.description = description;
        account.tickets.add(ticket);
        account.balance = round(account.balance - stake);
        return map("ticketId", ticket.ticketId, "status", "ACCEPTED", "ticketedAt", ticket.ticketedAt, "payoff", money(payout),
                "message", "Bet placed.", "selections", legs);
    }

    /* --- Parlay cards --- */

    private ParlayCard card(int pcardId) {
        for (ParlayCard card : data.parlayCards) {
            if (card.pcardId == pcardId) {
                return card;
            }
        }
        return null;
    }

    private boolean closed(ParlayCard card) {
        if (card.selections.isEmpty()) {
            return true;
        }
        double firstEnd = Double.MAX_VALUE;
        for (CardEntry entry : card.selections) {
            firstEnd = Math.min(firstEnd, entry.endsInHours);
        }
        return !card.status.equals("BET_ON") || startedAt + (long) (firstEnd * HOUR) <= System.currentTimeMillis();
    }

    /** Activated cards that take bets, each with its pay chart and open entries. */
    private Reply parlayCards() {
        List<Object> list = new ArrayList<>();
        for (ParlayCard card : data.parlayCards) {
            if (!card.activated || !card.status.equals("BET_ON")) {
                continue;
            }
            List<Object> entries = new ArrayList<>();
            for (CardEntry entry : card.selections) {
                if (entry.status.equals("BET_ON")) {
                    entries.add(map("entryId", entry.entryId, "description", entry.description, "status", entry.status,
                            "endsAt", at(entry.endsInHours)));
                }
            }
            list.add(map("pcardId", card.pcardId, "pcardEventId", card.pcardEventId, "activated", card.activated,
                    "status", card.status, "closed", closed(card), "description", card.description, "type", card.type,
                    "index", card.index, "setupAt", at(card.setupInHours), "payChartId", card.payChartId,
                    "payChart", card.payChart, "selections", entries));
        }
        return json(200, list);
    }

    /**
     * Checks a card bet: open card, known open entries, at most one per group, legs and stake
     * within the pay chart. Fills priced with the odds and the value (stake times odds plus one).
     */
    private String checkCard(int pcardId, List<String> entries, double stake, Object[] priced) {
        ParlayCard card = card(pcardId);
        if (card == null || !card.activated || closed(card)) {
            return "This parlay card is closed.";
        }
        List<String> groups = new ArrayList<>();
        for (String id : entries) {
            CardEntry found = null;
            for (CardEntry entry : card.selections) {
                found = entry.entryId.equals(id) ? entry : found;
            }
            if (found == null || !found.status.equals("BET_ON")) {
                return "Entry " + id + " is not open.";
            }
            if (groups.contains(found.group)) {
                return "Entry " + id + " can't be played with another entry of the same game.";
            }
            groups.add(found.group);
        }
        for (JsonElement element : card.payChart.getAsJsonArray("legs")) {
            JsonObject leg = element.getAsJsonObject();
            if (Integer.parseInt(str(leg, "legs")) != entries.size()) {
                continue;
            }
            double min = Double.parseDouble(str(leg, "minimumBetAmount"));
            double max = Double.parseDouble(str(leg, "maximumBetAmount"));
            if (stake < min || stake > max) {
                return "A " + entries.size() + " entry card takes " + cents(min) + " to " + cents(max) + ".";
            }
            priced[0] = str(leg, "odds");
            priced[1] = round(stake * (Double.parseDouble(str(leg, "odds")) + 1));
            return null;
        }
        return "Pick " + str(card.payChart, "minimumLegs") + " to " + str(card.payChart, "maximumLegs") + " entries.";
    }

    /** The legacy parlay card wager: a form post answered in XML. */
    private Reply parlayWager(Request r) {
        Map<String, List<String>> form = form(r.body);
        Session session = session(first(form, "TOKEN"));
        Reply reply;
        if (session == null) {
            reply = xmlError("Your session has ended. Please log in again.");
        } else {
            Account account = accounts.get(session.accountId);
            List<String> entries = form.getOrDefault("ENTRY", new ArrayList<>());
            double stake;
            try {
                stake = round(Double.parseDouble(first(form, "BET_AMT")));
            } catch (RuntimeException e) {
                stake = 0;
            }
            int pcardId;
            try {
                pcardId = Integer.parseInt(first(form, "PCARDNO"));
            } catch (RuntimeException e) {
                pcardId = -1;
            }
            Object[] priced = new Object[2];
            String problem = checkCard(pcardId, entries, stake, priced);
            if (problem == null && stake > account.balance) {
                problem = "Your balance of " + cents(account.balance) + " doesn't cover the " + cents(stake) + " stake.";
            }
            if (problem != null) {
                reply = xmlError(problem);
            } else {
                Map<String, Object> accepted = settle(account, list(), stake, (double) priced[1], money(stake) + " Parlay Card " + pcardId);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><CONFIRMATION>")
                        .append("<STATUS>OK</STATUS><message>Your parlay card is placed.</message>")
                        .append("<ticket_id>").append(accepted.get("ticketId")).append("</ticket_id>")
                        .append("<timestamp>").append(accepted.get("ticketedAt")).append("</timestamp><bet_type>PCARD</bet_type>");
                for (String entry : entries) {
                    xml.append("<selections>").append(esc(entry)).append("</selections>");
                }
                xml.append("<num_bets>1</num_bets><ticket_cost>").append(money(stake)).append("</ticket_cost><to_win_amt>")
                        .append(money((double) priced[1] - stake)).append("</to_win_amt><payoff>").append(money((double) priced[1]))
                        .append("</payoff></CONFIRMATION></RESPONSE>");
                reply = text(200, xml.toString());
            }
        }
        reply.type = "text/xml; charset=utf-8";
        return reply;
    }

    private Reply xmlError(String message) {
        return text(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><STATUS>ERROR</STATUS><ERROR>" + esc(message)
                + "</ERROR><message><BODY>" + esc(message) + "</BODY></message></RESPONSE>");
    }

    /* --- Location --- */

    private boolean inside(double lat, double lng) {
        boolean in = false;
        List<double[]> polygon = data.allowedArea.polygon;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double[] a = polygon.get(i);
            double[] b = polygon.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lng < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) {
                in = !in;
            }
        }
        return in;
    }

    /** Kilometres from the point to the nearest edge of the allowed area. */
    private double borderDistance(double lat, double lng) {
        double kx = 111.32 * Math.cos(Math.toRadians(lat));
        double ky = 110.57;
        double best = Double.MAX_VALUE;
        List<double[]> polygon = data.allowedArea.polygon;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double ax = (polygon.get(j)[1] - lng) * kx, ay = (polygon.get(j)[0] - lat) * ky;
            double bx = (polygon.get(i)[1] - lng) * kx, by = (polygon.get(i)[0] - lat) * ky;
            double dx = bx - ax, dy = by - ay;
            double t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
            best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private boolean inStateNetwork(String ip) {
        if (ip == null || ip.isEmpty()) {
            return true;
        }
        if (ip.equals("::1") || ip.equals("0:0:0:0:0:0:0:1")) {
            return true;
        }
        long address = ipv4(ip);
        for (String network : data.allowedArea.networks) {
            String[] parts = network.split("/");
            int bits = Integer.parseInt(parts[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if (address >= 0 && (address & mask) == (ipv4(parts[0]) & mask)) {
                return true;
            }
        }
        return false;
    }

    static long ipv4(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                value = value * 256 + Integer.parseInt(part);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    /** Positions posted by the app (a GPS fix) or by the geolocation SDK (a geo packet). */
    private Reply position(Request r) {
        String packet = null;
        JsonObject body = r.json();
        if (body.has("geoPacket")) {
            packet = str(body, "geoPacket");
        } else if (r.body.startsWith("geoPacket=")) {
            packet = r.body.substring("geoPacket=".length());
            try {
                packet = URLDecoder.decode(packet, "UTF-8");
            } catch (Exception e) {
                // not URL-encoded: kept as sent
            }
        }
        if (packet != null) {
            return geoPacket(r, packet);
        }
        Double lat = dbl(body, "latitude");
        Double lng = dbl(body, "longitude");
        Area area = data.allowedArea;
        if (lat == null || lng == null) {
            return json(400, map("message", "Your position is missing."));
        }
        if (!inStateNetwork(str(body, "ipAddress"))) {
            return json(400, map("message", "Your network address is outside " + capitalize(area.state) + "."));
        }
        Double accuracy = dbl(body, "accuracy");
        double margin = Math.max(area.borderKm, accuracy == null ? 0 : accuracy / 1000);
        if (borderDistance(lat, lng) < margin) {
            return json(403, map("message", "You are close to the " + capitalize(area.state) + " border. Locating again.",
                    "timeout", area.borderTimeoutMs, "frequency", area.borderFrequencyMs));
        }
        if (!inside(lat, lng)) {
            return json(400, map("message", "You must be in " + capitalize(area.state) + " to bet."));
        }
        Position position = newPosition(lat, lng, str(body, "customerId"));
        return json(201, map("positionId", position.positionId, "expiresAt", TIME.format(Instant.ofEpochMilli(position.expires))))
                .header("Location", base + "positions/api/v1/" + position.positionId);
    }

    private Position newPosition(double lat, double lng, String accountId) {
        Position position = new Position();
        position.positionId = UUID.randomUUID().toString();
        position.accountId = accountId == null || accountId.isEmpty() ? null : accountId;
        position.latitude = lat;
        position.longitude = lng;
        position.expires = System.currentTimeMillis() + data.allowedArea.positionValidSeconds * 1000;
        positions.put(position.positionId, position);
        return position;
    }

    /**
     * Reads latitude and longitude from the packet (as sent, or Base64): "lat"/"latitude" and
     * "lng"/"lon"/"longitude" as JSON keys, XML elements or attributes, or key=value pairs.
     */
    private Reply geoPacket(Request r, String packet) {
        Area area = data.allowedArea;
        double[] point = readPoint(packet);
        if (point == null) {
            try {
                point = readPoint(new String(Base64.getMimeDecoder().decode(packet), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                point = null;
            }
        }
        if (point == null) {
            return errors(400, "The geolocation packet can't be read.");
        }
        if (!inside(point[0], point[1]) && borderDistance(point[0], point[1]) >= area.borderKm) {
            return errors(400, "You must be in " + capitalize(area.state) + " to bet.");
        }
        Session session = session(r.header("X-WHUS-SESSION"));
        Position position = newPosition(point[0], point[1], session == null ? null : session.accountId);
        long next = borderDistance(point[0], point[1]) < area.borderKm ? area.borderGeoLocateInSeconds : area.geoLocateInSeconds;
        return json(200, map("geoLocateInSeconds", String.valueOf(next), "positionId", position.positionId))
                .header("Location", base + "positions/api/v1/" + position.positionId);
    }

    static double[] readPoint(String text) {
        Double lat = readNumber(text, "lat|latitude");
        Double lng = readNumber(text, "lng|lon|long|longitude");
        return lat == null || lng == null ? null : new double[] {lat, lng};
    }

    static Double readNumber(String text, String names) {
        Matcher matcher = Pattern.compile("(?i)(?:^|[^a-z])(?:" + names + ")[\"']?\\s*(?:[:=>]|\\s)\\s*[\"']?(-?\\d+(?:\\.\\d+)?)")
                .matcher(text);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : null;
    }

    private Reply preLocate(String positionId) {
        Position position = positions.get(positionId);
        return new Reply(position != null && position.expires > System.currentTimeMillis() ? 204 : 404);
    }

    private Reply ipHops(Request r) {
        Area area = data.allowedArea;
        if (!r.seg(2).equalsIgnoreCase(area.state)) {
            return error(404, "No routes are checked for " + r.seg(2) + ".");
        }
        List<String> hops = new ArrayList<>();
        array(r.json(), "hops").forEach(hop -> hops.add(hop.getAsString()));
        if (hops.isEmpty() && r.query("hops") != null) {
            hops.addAll(Arrays.asList(r.query("hops").split(",")));
        }
        if (hops.isEmpty()) {
            hops.add(r.remote);
        }
        boolean valid = true;
        List<Object> checked = new ArrayList<>();
        for (String hop : hops) {
            boolean inState = inStateNetwork(hop);
            valid &= inState;
            checked.add(map("ip", hop, "inState", inState));
        }
        return json(valid ? 200 : 403, map("valid", valid, "state", area.state, "hops", checked, "message",
                valid ? "Your network stays in " + capitalize(area.state) + "." : "Your network leaves " + capitalize(area.state) + "."));
    }

    private Reply sportsBooks(Request r, boolean nearbyOnly) {
        Double lat = parse(r.query("lat"));
        Double lng = parse(r.query("lng"));
        List<JsonObject> list = new ArrayList<>(data.locations);
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(l -> distanceKm(lat, lng, l.get("lat").getAsDouble(), l.get("lng").getAsDouble())));
        }
        if (nearbyOnly) {
            list.removeIf(l -> !l.has("primary_beacon_region") || lat == null || lng == null
                    || distanceKm(lat, lng, l.get("lat").getAsDouble(), l.get("lng").getAsDouble()) > rule("nearbyRadiusKm"));
            if (list.isEmpty()) {
                return error(404, "There is no sportsbook near you.");
            }
        }
        return json(200, list);
    }

    /** A sportsbook's beacon regions, given only to someone standing at it. */
    private Reply sportsBook(Request r) {
        JsonObject found = null;
        for (JsonObject location : data.locations) {
            found = location.get("id").getAsString().equals(r.seg(1)) ? location : found;
        }
        if (found == null) {
            return error(404, "No sportsbook " + r.seg(1) + ".");
        }
        Double lat = parse(r.query("lat"));
        Double lng = parse(r.query("lng"));
        if (lat == null || lng == null
                || distanceKm(lat, lng, found.get("lat").getAsDouble(), found.get("lng").getAsDouble()) > rule("beaconRadiusKm")) {
            return json(404, map("id", found.get("id").getAsString(), "error", "Go to " + found.get("name").getAsString() + " to verify your account."));
        }
        return json(200, found);
    }

    /* --- Registration --- */

    private Reply register(Request r) {
        JsonObject body = r.json();
        JsonObject id = body.has("id") && body.get("id").isJsonObject() ? body.getAsJsonObject("id") : new JsonObject();
        String ssn = str(body, "ssn") == null ? "" : str(body, "ssn").replaceAll("\\D", "");
        String phone = str(body, "phone") == null ? "" : str(body, "phone").replaceAll("\\D", "");
        String email = str(body, "email");
        String password = str(body, "password");
        int min = Integer.parseInt(property("minPasswordCharacters", "4"));
        int max = Integer.parseInt(property("maxPasswordCharacters", "8"));
        String problem = null;
        if (ssn.length() != 4) {
            problem = "The last 4 digits of the social security number are needed.";
        } else if (phone.length() != 10) {
            problem = "The phone number must have 10 digits.";
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            problem = "The email address is not valid.";
        } else if (password == null || !password.matches("\\d{" + min + "," + max + "}")) {
            problem = "The PIN must be " + min + " to " + max + " digits.";
        } else if (str(id, "firstName") == null || str(id, "lastName") == null) {
            problem = "The name on the ID is missing.";
        }
        LocalDate birth = problem == null ? date(str(id, "birthDate")) : null;
        int minimumAge = (int) rule("minimumAge");
        if (problem == null && birth == null) {
            problem = "The date of birth is not valid.";
        } else if (problem == null && Period.between(birth, LocalDate.now(ZoneOffset.UTC)).getYears() < minimumAge) {
            problem = "You must be " + minimumAge + " or older to open an account.";
        }
        JsonObject location = body.has("location") && body.get("location").isJsonObject() ? body.getAsJsonObject("location") : new JsonObject();
        boolean knownLocation = false;
        for (JsonObject each : data.locations) {
            knownLocation |= location.has("id") && each.get("id").getAsString().equals(location.get("id").getAsString());
        }
        if (problem == null && !knownLocation) {
            problem = "Choose the sportsbook where you will verify your account.";
        }
        boolean idImage = false;
        for (JsonElement document : array(body, "documents")) {
            JsonObject doc = document.getAsJsonObject();
            idImage |= "governmentId".equals(str(doc, "type")) && str(doc, "data") != null && !str(doc, "data").isEmpty();
        }
        if (problem == null && !idImage) {
            problem = "A photo of your ID is needed.";
        }
        for (Account account : accounts.values()) {
            if (problem == null && phone.equals(account.phone)) {
                problem = "There is already an account for this phone number.";
            }
        }
        for (Registration registration : registrations.values()) {
            if (problem == null && str(id, "number") != null && str(id, "number").equals(str(registration.request.getAsJsonObject("id"), "number"))) {
                problem = "An application for this ID is already open.";
            }
        }
        if (problem != null) {
            return error(422, problem);
        }
        Registration registration = new Registration();
        registration.uuid = UUID.randomUUID().toString();
        registration.request = body;
        registrations.put(registration.uuid, registration);
        return json(202, map("uuid", registration.uuid, "status", "PENDING"));
    }

    static LocalDate date(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd", "MM/dd/yyyy", "MMddyyyy", "yyyyMMdd", "MM-dd-yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException e) {
                // next pattern
            }
        }
        return null;
    }

    /** The application moves on each time it is polled: under review, then approved or refused. */
    private Reply registrationStatus(String uuid) {
        Registration registration = registrations.get(uuid);
        if (registration == null) {
            return error(404, "No application " + uuid + ".");
        }
        registration.polls++;
        if (registration.polls <= rule("registrationReviewPolls")) {
            return json(202, map("response", "Your application is being reviewed."));
        }
        // The app sends the last 4 digits of the social security number; the list holds whole ones.
        String ssn = str(registration.request, "ssn").replaceAll("\\D", "");
        if (data.excludedSsns != null && data.excludedSsns.stream().anyMatch(excluded -> excluded.endsWith(ssn))) {
            return json(403, map("reason", "We can't open an account for you. Please call customer service."));
        }
        if (registration.accountId == null) {
            JsonObject id = registration.request.getAsJsonObject("id");
            Account account = new Account();
            int number = 10001;
            while (accounts.containsKey(String.valueOf(number))) {
                number++;
            }
            account.accountId = String.valueOf(number);
            account.phone = str(registration.request, "phone").replaceAll("\\D", "");
            account.pin = str(registration.request, "password");
            account.email = str(registration.request, "email");
            account.firstName = str(id, "firstName");
            account.lastName = str(id, "lastName");
            account.nickName = account.firstName;
            accounts.put(account.accountId, account);
            registration.accountId = account.accountId;
        }
        return json(201, map("response", "Your account is approved.", "aw_id", registration.accountId));
    }

    /* --- Messages --- */

    private Reply messages(Request r) {
        String accountId = r.query("accountId");
        if (accountId != null) {
            Session session = session(r.header("X-Session-Id"));
            if (session == null || !session.accountId.equals(accountId)) {
                return errors(401, "Your session has ended. Please log in again.");
            }
        }
        List<Object> list = new ArrayList<>();
        for (Message message : data.messages) {
            boolean answered = false;
            for (Map<String, Object> response : messageResponses) {
                // a declined message is asked again: the app lets no one in who has not accepted it
                answered |= message.id.equals(response.get("messageId")) && response.get("accountId").equals(accountId)
                        && Boolean.TRUE.equals(response.get("accepted"));
            }
            boolean forAccount = accountId == null ? message.accountId == null : accountId.equals(message.accountId);
            if (forAccount && !answered) {
                list.add(map("id", message.id, "message", message.message, "mimeType", message.mimeType, "actionType", message.actionType));
            }
        }
        return json(200, list);
    }

    private Reply messageResponse(Request r) {
        Session session = session(r.header("X-Session-Id"));
        JsonObject body = r.json();
        if (session == null || !session.accountId.equals(str(body, "accountId"))) {
            return errors(401, "Your session has ended. Please log in again.");
        }
        boolean known = false;
        for (Message message : data.messages) {
            known |= message.id.equals(r.seg(1));
        }
        if (!known) {
            return errors(404, "No message " + r.seg(1) + ".");
        }
        messageResponses.add(map("messageId", r.seg(1), "accountId", session.accountId,
                "accepted", body.has("accepted") && body.get("accepted").getAsBoolean()));
        return new Reply(204);
    }

    /* --- One-time codes (RFC 6238) --- */

    private static boolean oneTimeCodeValid(String secret, String code) {
        byte[] key = base32(secret);
        long step = System.currentTimeMillis() / 30000;
        for (long i = step - 1; i <= step + 1; i++) {
            if (oneTimeCode(key, i).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String oneTimeCode(byte[] key, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xF;
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            return String.format(Locale.US, "%06d", binary % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : text.toUpperCase(Locale.US).replace("=", "").toCharArray()) {
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }

    /* --- Small helpers --- */

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static double num(JsonObject object, String key) {
        Double value = dbl(object, key);
        return value == null ? 0 : value;
    }

    static Double dbl(JsonObject object, String key) {
        return parse(str(object, key));
    }

    static Double parse(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    static Map<String, List<String>> form(String text) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    static String first(Map<String, List<String>> values, String key) {
        List<String> list = values.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }
}
