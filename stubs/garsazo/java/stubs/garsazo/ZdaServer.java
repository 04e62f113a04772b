/*
 * Stand-in for the messaging agent's server, which can't be had. HTTP on loopback (port 8091 by
 * default). The agent POSTs ML (application/octet-stream): a ClientRequest goes up and a
 * DeviceConfig comes back, both read and written with the project's own ml classes. It registers
 * devices and answers authentication with credentials; configuration requests with the device
 * configuration, trigger groups and trigger actions the device does not hold yet (by their
 * timestamps); keeps location updates and custom data; takes device details, push ids and logs;
 * keeps identities and attributes per device; counts and serves messages; and answers the XML user requests (messages
 * receive / ack, attributes get / add / remove). The inbox page is HTML under /inbox.
 *
 * ML posted to /zda is the agent's server URL. ML posted to any other path is a discovery request
 * (the agent's first authentication, before it has a server URL) and gets every configuration,
 * trigger group and action whatever timestamps it carries, and with them the server URL.
 *
 * Accounts, configurations, trigger groups and actions and known access points come from
 * data.json beside it, read afresh on each start; devices and what they send are kept in memory.
 * Every answer is worked out from that state and the request. Start it with main (port, data
 * file) or from a test with start/stop.
 */
package stubs.garsazo;

import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ActionEntry;
import com.garsazo.zda.ml.data.request.BeaconScan;
import com.garsazo.zda.ml.data.request.BeaconScanType;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.CompressionSettings;
import com.garsazo.zda.ml.data.request.ConfigInfo;
import com.garsazo.zda.ml.data.request.CustomData;
import com.garsazo.zda.ml.data.request.GpsLocation;
import com.garsazo.zda.ml.data.request.IBeaconInfo;
import com.garsazo.zda.ml.data.request.IdTimestamp;
import com.garsazo.zda.ml.data.request.IdTimestampType;
import com.garsazo.zda.ml.data.request.KeyValue;
import com.garsazo.zda.ml.data.request.LocationUpdate;
import com.garsazo.zda.ml.data.request.LocationUpdateListType;
import com.garsazo.zda.ml.data.request.MessageCount;
import com.garsazo.zda.ml.data.request.Push;
import com.garsazo.zda.ml.data.request.ReasonType;
import com.garsazo.zda.ml.data.request.SystemInfo;
import com.garsazo.zda.ml.data.request.TimestampMessage;
import com.garsazo.zda.ml.data.request.TypedTimestamp;
import com.garsazo.zda.ml.data.request.TypedTimestampType;
import com.garsazo.zda.ml.data.request.WifiScanResult;
import com.garsazo.zda.ml.data.request.WifiScanResultType;
import com.garsazo.zda.ml.data.response.ActionRef;
import com.garsazo.zda.ml.data.response.ActionRefSpec;
import com.garsazo.zda.ml.data.response.BeaconFilterSettings;
import com.garsazo.zda.ml.data.response.BeaconFilterSettingsType;
import com.garsazo.zda.ml.data.response.BleScanRule;
import com.garsazo.zda.ml.data.response.BleScanRuleSpec;
import com.garsazo.zda.ml.data.response.CacheSettings;
import com.garsazo.zda.ml.data.response.CountsResponse;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.DeviceIdentity;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatus2;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.DeviceStatusType;
import com.garsazo.zda.ml.data.response.KeyValueResponse;
import com.garsazo.zda.ml.data.response.LocationFix;
import com.garsazo.zda.ml.data.response.LocationProviders;
import com.garsazo.zda.ml.data.response.LocationSettings;
import com.garsazo.zda.ml.data.response.LogSettings;
import com.garsazo.zda.ml.data.response.ParamsSpec;
import com.garsazo.zda.ml.data.response.PayloadFormat;
import com.garsazo.zda.ml.data.response.ResultStatus;
import com.garsazo.zda.ml.data.response.ResultStatusType;
import com.garsazo.zda.ml.data.response.RoamingConfig;
import com.garsazo.zda.ml.data.response.ServerRetrySettings;
import com.garsazo.zda.ml.data.response.SmsRetryConfig;
import com.garsazo.zda.ml.data.response.TriggerActionList;
import com.garsazo.zda.ml.data.response.TriggerGroup;
import com.garsazo.zda.ml.data.response.WifiScanRule;
import com.garsazo.zda.ml.data.response.WifiScanRuleSpec;
import com.garsazo.zda.ml.enums.ActionType;
import com.garsazo.zda.ml.enums.LocationTypeEnum;
import com.garsazo.zda.ml.enums.ResultTypeEnum;
import com.garsazo.zda.ml.enums.StateEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.FileBackedCollection;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.PairValue;
import com.garsazo.zda.ml.types.value.PrefixValue;
import com.garsazo.zda.ml.types.value.SizedIntType;
import com.garsazo.zda.ml.types.value.StringType;
import com.garsazo.zda.ml.types.value.StringValue;
import com.garsazo.zda.ml.types.value.VectorCollection;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ZdaServer {

    public static final int DEFAULT_PORT = 8091;

    private static final String ML_PATH = "/zda";
    private static final String INBOX_PATH = "/inbox";
    /** DeviceIdentity security of a registered device (Credentials.isRegistered asks for 1). */
    private static final int SECURITY_REGISTERED = 1;
    /** Trigger action type whose firing sends the device a message: parameter 1 title, 2 text. */
    private static final int ACTION_SEND_MESSAGE = 1;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Path dataFile;
    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService httpExecutor;
    private String host;

    // State: the data file, and the devices registered since the start
    private Data data;
    private final Map<Integer, Long> configTimestamps = new HashMap<>();
    private long groupsTimestamp;
    private long actionsTimestamp;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextClient = 1;

    public ZdaServer() {
        this(Paths.get("stubs", "garsazo", "data.json"));
    }

    public ZdaServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ZdaServer server = args.length > 1 ? new ZdaServer(Paths.get(args[1])) : new ZdaServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Messaging agent server stand-in: http://" + server.host + ML_PATH
                + " (discovery: any other path), inbox http://" + server.host + INBOX_PATH);
    }

    /* --- Test and try API --- */

    /**
     * Loads the data file afresh and starts the HTTP server on loopback.
     */
    public synchronized void start(int port) throws IOException {
        host = "127.0.0.1:" + port;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
    }

    /**
     * The server URL the configurations hand to the agent. The agent puts its client id before
     * the host ("http://" + id + "-" + ...); with "zda@" in front of the loopback address the id
     * lands in the URL's user part and the request still reaches this server.
     */
    public synchronized String serverUrl() {
        return "http://zda@" + host + ML_PATH;
    }

    public synchronized String inboxUrl() {
        return "http://" + host + INBOX_PATH;
    }

    /**
     * The GUIDs of the registered devices, oldest first.
     */
    public synchronized List<String> deviceGuids() {
        return new ArrayList<>(devices.keySet());
    }

    /**
     * Puts a message in the device's inbox; returns its GUID.
     */
    public synchronized String queueMessage(String deviceGuid, String title, String note) {
        return device(deviceGuid).deliver(title, note, System.currentTimeMillis()).guid;
    }

    public synchronized List<Message> messages(String deviceGuid) {
        return new ArrayList<>(device(deviceGuid).messages);
    }

    public synchronized List<Update> locationUpdates(String deviceGuid) {
        return new ArrayList<>(device(deviceGuid).updates);
    }

    /**
     * The custom data of each update that carried some, in the order they came.
     */
    public synchronized List<Map<String, String>> customData(String deviceGuid) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Update update : device(deviceGuid).updates) {
            if (!update.custom.isEmpty()) {
                result.add(update.custom);
            }
        }
        return result;
    }

    /**
     * The trigger actions the device reported (custom data "action" of its updates), in order.
     */
    public synchronized List<Integer> actionsReceived(String deviceGuid) {
        List<Integer> result = new ArrayList<>();
        for (Update update : device(deviceGuid).updates) {
            if (update.custom.containsKey("action")) {
                result.add(Integer.valueOf(update.custom.get("action")));
            }
        }
        return result;
    }

    public synchronized Set<String> attributes(String deviceGuid) {
        return new LinkedHashSet<>(device(deviceGuid).attributes);
    }

    public synchronized Map<String, String> identities(String deviceGuid) {
        return new LinkedHashMap<>(device(deviceGuid).identities);
    }

    /**
     * Changes a setting of a configuration (a key of data.json's configurations) and renews the
     * configuration's timestamp, so the next configuration request gets it.
     */
    public synchronized void changeSetting(int configType, String name, Object value) {
        JsonObject configuration = configuration(configType);
        configuration.add(name, gson.toJsonTree(value));
        configTimestamps.put(configType, Math.max(System.currentTimeMillis(), configTimestamps.get(configType) + 1));
    }

    /* --- State --- */

    static class Data {
        List<Account> accounts;
        List<JsonObject> configurations;
        List<Group> triggerGroups;
        List<Action> triggerActions;
        List<AccessPoint> accessPoints;
    }

    static class Account {
        String apiKey, password, name;
        List<IdentityType> identityTypes;
        List<StartMessage> messages;
    }

    static class IdentityType {
        String type, description;
    }

    static class StartMessage {
        String title, note, sent;
    }

    static class Group {
        int id;
        List<Rule> wifiSsid, wifiMac, ibeacon;
    }

    /**
     * A trigger rule. events: 2 fire when it starts to match, 4 on every scan while it matches.
     * Wi-Fi SSID rules give ssid (a regular expression), Wi-Fi MAC rules mac (and prefix, the
     * number of leading bits compared), iBeacon rules uuid and optionally major, minor, proximity.
     */
    static class Rule {
        String ssid, mac, uuid;
        Integer prefix, major, minor, proximity, rssiLow, rssiHigh;
        int events, action;
    }

    static class Action {
        int id, type;
        Map<String, String> params;
    }

    static class AccessPoint {
        String bssid;
        double lat, lon, accuracy;
    }

    static class Device {
        final String guid, apiKey, clientId;
        final Set<String> attributes = new LinkedHashSet<>();
        final Map<String, String> identities = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        final List<Update> updates = new ArrayList<>();

        Device(String guid, String apiKey, String clientId) {
            this.guid = guid;
            this.apiKey = apiKey;
            this.clientId = clientId;
        }

        Message deliver(String title, String note, long sent) {
            Message message = new Message(UUID.randomUUID().toString(), sent, System.currentTimeMillis(), title, note);
            messages.add(message);
            return message;
        }

        Message message(String guid) {
            for (Message message : messages) {
                if (message.guid.equals(guid)) {
                    return message;
                }
            }
            return null;
        }
    }

    public static class Message {
        public final String guid, title, note;
        public final long sent, arrived;
        public volatile boolean read, acknowledged;

        Message(String guid, long sent, long arrived, String title, String note) {
            this.guid = guid;
            this.sent = sent;
            this.arrived = arrived;
            this.title = title;
            this.note = note;
        }
    }

    /**
     * One location update as the device sent it.
     */
    public static class Update {
        public final long time;
        public final boolean cached;
        public final Set<Integer> reasons = new TreeSet<>();
        /** GPS latitude, longitude and accuracy (-1 when not given), or null. */
        public final double[] gps;
        public final List<Wifi> wifi = new ArrayList<>();
        public final List<Beacon> beacons = new ArrayList<>();
        public final Map<String, String> custom = new LinkedHashMap<>();

        Update(long time, boolean cached, double[] gps) {
            this.time = time;
            this.cached = cached;
            this.gps = gps;
        }
    }

    public static class Wifi {
        public final String bssid, ssid;
        public final int rssi;

        Wifi(String bssid, String ssid, int rssi) {
            this.bssid = bssid;
            this.ssid = ssid;
            this.rssi = rssi;
        }
    }

    public static class Beacon {
        public final String uuid;
        public final int major, minor, rssi;

        Beacon(String uuid, int major, int minor, int rssi) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.rssi = rssi;
        }
    }

    private void load() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Data.class);
        long now = System.currentTimeMillis();
        configTimestamps.clear();
        for (JsonObject configuration : data.configurations) {
            configTimestamps.put(configuration.get("type").getAsInt(), now);
        }
        groupsTimestamp = now;
        actionsTimestamp = now;
        devices.clear();
    }

    private Device device(String guid) {
        Device device = devices.get(guid);
        if (device == null) {
            throw new IllegalArgumentException("No device " + guid);
        }
        return device;
    }

    private JsonObject configuration(int type) {
        for (JsonObject configuration : data.configurations) {
            if (configuration.get("type").getAsInt() == type) {
                return configuration;
            }
        }
        throw new IllegalArgumentException("No configuration " + type);
    }

    private Account account(String apiKey) {
        for (Account account : data.accounts) {
            if (account.apiKey.equals(apiKey)) {
                return account;
            }
        }
        return null;
    }

    private Device register(String guid, Account account) {
        Device device = new Device(guid, account.apiKey, String.format("dev%04d", nextClient++));
        if (account.messages != null) {
            for (StartMessage message : account.messages) {
                device.deliver(message.title, message.note, Instant.parse(message.sent).toEpochMilli());
            }
        }
        devices.put(guid, device);
        return device;
    }

    /* --- HTTP --- */

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals(INBOX_PATH) || path.startsWith(INBOX_PATH + "/")) {
                inbox(exchange, path, body);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "ML requests are posted".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] answer;
                try {
                    answer = answer(body, !path.equals(ML_PATH));
                } catch (DecodeException | IOException | RuntimeException e) {
                    send(exchange, 400, "text/plain", ("Not an ML request: " + e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/octet-stream", answer);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /* --- ML --- */

    private byte[] answer(byte[] body, boolean discovery) throws DecodeException, IOException {
        MlMessage in = MlCodec.decode(body);
        ClientRequest request = (ClientRequest) in.getEntryValue(in.request);
        if (request == null) {
            throw new DecodeException("No client request");
        }
        MlMessage out = new MlMessage();
        try {
            synchronized (this) {
                answer(request, (DeviceConfig) out.response.getValue(), discovery);
            }
            return MlCodec.encode(out);
        } finally {
            // The rule lists keep their elements in temporary files
            out.close();
        }
    }

    /**
     * The result types a request asks for, from the parts it carries.
     */
    private static List<Integer> resultTypes(ClientRequest request) {
        List<Integer> types = new ArrayList<>();
        if (present(request, request.config)) {
            types.add(ResultTypeEnum.KRESULT_CONFIGURATION);
            types.add(ResultTypeEnum.KRESULT_AUTHENTICATION);
        }
        if (present(request, request.locationUpdateList)) {
            types.add(ResultTypeEnum.KRESULT_LOCATION_UPDATE);
        }
        if (present(request, request.push)) {
            types.add(ResultTypeEnum.KRESULT_PUSH);
        }
        if (present(request, request.user)) {
            types.add(ResultTypeEnum.KRESULT_XML);
        }
        if (present(request, request.messageCount)) {
            types.add(ResultTypeEnum.KRESULT_MESSAGE_COUNT);
        }
        if (present(request, request.identity)) {
            types.add(ResultTypeEnum.KRESULT_IDENTITY);
        }
        if (present(request, request.deviceInfo)) {
            types.add(ResultTypeEnum.KRESULT_DEVICE_INFO);
        }
        if (present(request, request.debug)) {
            types.add(ResultTypeEnum.KRESULT_LOG);
        }
        return types;
    }

    private static boolean present(EntryList list, EntryList.Entry entry) {
        return list.getEntryValue(entry) != null;
    }

    private void answer(ClientRequest request, DeviceConfig reply, boolean discovery) {
        String guid = request.guid.getStringOr(null);
        String apiKey = request.api.getStringOr(null);
        Account account = account(apiKey);
        List<Integer> types = resultTypes(request);
        String refusal = null;
        if (guid == null) {
            refusal = "No device GUID";
        } else if (account == null || !account.password.equals(request.password.getStringOr(null))) {
            refusal = "Unknown API key or wrong password";
        }
        Device device = refusal == null ? devices.get(guid) : null;
        if (refusal == null && (device == null || !device.apiKey.equals(apiKey))) {
            // Authentication (the request with the configuration part) registers the device
            if (present(request, request.config)) {
                device = register(guid, account);
            } else {
                refusal = "Device not registered";
            }
        }
        DeviceIdentity identity = (DeviceIdentity) reply.credentials.getValue();
        if (refusal != null) {
            identity.valid.setValue(false);
            for (int type : types) {
                status(reply, type, false, refusal);
            }
            return;
        }
        identity.valid.setValue(true);
        identity.security.setValue2(SECURITY_REGISTERED);
        identity.friendlyName.setValue2(account.name);
        identity.clientId.setValue2(device.clientId);

        if (present(request, request.config)) {
            configure(request, reply, discovery);
            status(reply, ResultTypeEnum.KRESULT_CONFIGURATION, true, null);
            status(reply, ResultTypeEnum.KRESULT_AUTHENTICATION, true, null);
        }
        if (present(request, request.locationUpdateList)) {
            locationUpdates(device, (LocationUpdateListType) request.locationUpdateList.getValue(), reply);
        }
        if (present(request, request.push)) {
            Push push = (Push) request.push.getValue();
            boolean enable = push.enable.getBooleanOr(false);
            String pushId = push.pushId.getStringOr(null);
            if (enable && pushId == null) {
                status(reply, ResultTypeEnum.KRESULT_PUSH, false, "No push id");
            } else {
                status(reply, ResultTypeEnum.KRESULT_PUSH, true, null);
            }
        }
        if (present(request, request.user)) {
            userRequest(device, (CompressionSettings) request.user.getValue(), reply);
        }
        if (present(request, request.messageCount)) {
            messageCounts(device, (MessageCount) request.messageCount.getValue(), reply);
        }
        if (present(request, request.identity)) {
            identity(device, account, (ActionEntry) request.identity.getValue(), reply);
        }
        if (present(request, request.deviceInfo)) {
            status(reply, ResultTypeEnum.KRESULT_DEVICE_INFO, true, null);
        }
        if (present(request, request.debug)) {
            SystemInfo log = (SystemInfo) request.debug.getValue();
            if (log.compression.getIntOr2(0) != 0) {
                status(reply, ResultTypeEnum.KRESULT_LOG, false, "Unsupported compression");
            } else {
                status(reply, ResultTypeEnum.KRESULT_LOG, true, null);
            }
        }
    }

    private static void status(DeviceConfig reply, int type, boolean result, String reason) {
        ResultStatusType statuses = (ResultStatusType) reply.generic.getValue();
        ResultStatus status = statuses.createResultStatus();
        status.type.setValue2(type);
        status.result.setValue(result);
        if (reason != null) {
            status.reason.setValue2(reason);
        }
        statuses.addElement(status);
    }

    /**
     * Adds the configurations, trigger groups and trigger actions whose timestamps differ from the
     * ones the device holds (all of them for a discovery request).
     */
    private void configure(ClientRequest request, DeviceConfig reply, boolean all) {
        Map<Integer, Long> held = new HashMap<>();
        ConfigInfo info = (ConfigInfo) request.config.getValue();
        TypedTimestampType configs = (TypedTimestampType) info.getEntryValue(info.configInfoList);
        for (MlElement element : elements(configs)) {
            TypedTimestamp timestamp = (TypedTimestamp) element;
            held.put(timestamp.type.getIntOr2(0), timestamp.timestamp.getLongOr(0L));
        }
        for (JsonObject configuration : data.configurations) {
            int type = configuration.get("type").getAsInt();
            long timestamp = configTimestamps.get(type);
            if (all || held.getOrDefault(type, 0L) != timestamp) {
                DeviceConfigurationType list = (DeviceConfigurationType) reply.config.getValue();
                list.addElement(configuration(list.createDeviceConfiguration(), configuration, timestamp));
            }
        }

        Map<Integer, Long> heldGroups = new HashMap<>();
        for (MlElement element : elements((IdTimestampType) request.getEntryValue(request.triggerGroups))) {
            IdTimestamp group = (IdTimestamp) element;
            heldGroups.put(group.id.getIntOr2(0), group.timestamp.getLongOr(0L));
        }
        Map<Integer, Long> groups = new HashMap<>();
        for (Group group : data.triggerGroups) {
            groups.put(group.id, groupsTimestamp);
        }
        if (all || !groups.equals(heldGroups)) {
            DeviceStatusSpec list = (DeviceStatusSpec) reply.triggerGroups.getValue();
            for (Group group : data.triggerGroups) {
                list.addElement(group(list.newDeviceStatus(), group));
            }
        }

        TimestampMessage heldActions = (TimestampMessage) request.getEntryValue(request.triggerActions);
        if (all || heldActions == null || heldActions.timestamp.getLongOr(0L) != actionsTimestamp) {
            TriggerActionList actions = (TriggerActionList) reply.triggerActions.getValue();
            actions.timestamp.setValue(actionsTimestamp);
            ActionRefSpec list = (ActionRefSpec) actions.triggerAction.getValue();
            for (Action action : data.triggerActions) {
                ActionRef ref = list.newActionRef();
                ref.id.setValue2(action.id);
                ref.type.setValue2(action.type);
                if (action.params != null) {
                    ParamsSpec params = (ParamsSpec) ref.param.getValue();
                    for (Map.Entry<String, String> param : action.params.entrySet()) {
                        KeyValueResponse keyValue = params.newParams();
                        keyValue.identifier.setValue2(Integer.parseInt(param.getKey()));
                        keyValue.value.setValue2(param.getValue());
                        params.addElement(keyValue);
                    }
                }
                list.addElement(ref);
            }
        }
    }

    private static List<MlElement> elements(VectorCollection collection) {
        List<MlElement> result = new ArrayList<>();
        if (collection != null) {
            collection.resetIterator();
            for (MlElement element; (element = collection.nextElement()) != null; ) {
                result.add(element);
            }
        }
        return result;
    }

    private static Integer integer(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    private static void setInt(EntryList.Entry entry, JsonObject object, String name) {
        Integer value = integer(object, name);
        if (value != null) {
            entry.setValue2(value.intValue());
        }
    }

    private static void setBoolean(EntryList.Entry entry, JsonObject object, String name) {
        if (object.has(name)) {
            entry.setValue(object.get(name).getAsBoolean());
        }
    }

    private static void addInts(EntryList.Entry entry, JsonObject object, String name) {
        if (object.has(name)) {
            SizedIntType list = (SizedIntType) entry.getValue();
            for (JsonElement element : object.getAsJsonArray(name)) {
                IntValue value = list.toIntValue();
                value.value = element.getAsInt();
                list.addElement(value);
            }
        }
    }

    /**
     * One configuration of data.json as a DeviceConfiguration; each key sets one setting.
     */
    private DeviceConfiguration configuration(DeviceConfiguration target, JsonObject c, long timestamp) {
        target.type.setValue2(c.get("type").getAsInt());
        target.timestamp.setValue(timestamp);
        target.serverUrl.setValue2(serverUrl());
        target.inboxUrl.setValue2(inboxUrl());
        if (c.has("name")) {
            target.name.setValue2(c.get("name").getAsString());
        }
        setBoolean(target.registered, c, "registered");
        setInt(target.expiry, c, "configPollMinutes");
        setBoolean(target.provideDeviceInfo, c, "provideDeviceInfo");

        LogSettings log = (LogSettings) target.debug.getValue();
        setInt(log.logLevel, c, "logLevel");
        setInt(log.size, c, "logSize");
        setBoolean(log.provideLog, c, "provideLog");

        RoamingConfig roaming = (RoamingConfig) target.roamingPolicy.getValue();
        ServerRetrySettings home = (ServerRetrySettings) roaming.home.getValue();
        setInt(home.httpRetry, c, "httpRetryHome");
        addInts(home.httpBackoff, c, "httpBackoffHome");
        SmsRetryConfig away = (SmsRetryConfig) roaming.roaming.getValue();
        setInt(away.httpRetry, c, "httpRetryRoaming");
        addInts(away.httpBackoff, c, "httpBackoffRoaming");

        LocationProviders providers = (LocationProviders) target.locationProviders.getValue();
        setInt(providers.gps, c, "gpsProvider");
        setInt(providers.wifi, c, "wifiProvider");
        setInt(providers.cell, c, "cellProvider");
        setInt(providers.bluetooth, c, "bluetoothProvider");
        setInt(providers.bluetooth4, c, "bleProvider");

        LocationSettings location = (LocationSettings) target.locationSettings.getValue();
        setInt(location.period, c, "locationPeriodMinutes");
        setInt(location.timeout, c, "locationTimeout");
        setInt(location.accuracy, c, "locationAccuracy");
        setInt(location.locationShotType, c, "locationShotType");
        CacheSettings cache = (CacheSettings) location.cache.getValue();
        setInt(cache.maxItems, c, "cacheMaxItems");
        setInt(cache.maxAge, c, "cacheMaxAge");
        setInt(cache.maxBatchSize, c, "cacheMaxBatch");

        TriggerGroup triggers = (TriggerGroup) target.triggers.getValue();
        setInt(triggers.period, c, "triggerPeriod");
        setInt(triggers.blePeriod, c, "blePeriod");
        addInts(triggers.triggerGroupIds, c, "activeGroups");

        if (c.has("auxParams")) {
            ParamsSpec params = (ParamsSpec) target.auxParam.getValue();
            for (Map.Entry<String, JsonElement> param : c.getAsJsonObject("auxParams").entrySet()) {
                KeyValueResponse keyValue = params.newParams();
                keyValue.identifier.setValue2(Integer.parseInt(param.getKey()));
                keyValue.value.setValue2(param.getValue().getAsString());
                params.addElement(keyValue);
            }
        }
        return target;
    }

    private static void rule(EntryList.Entry eventMask, EntryList.Entry actions, EntryList.Entry rssiLow,
            EntryList.Entry rssiHigh, Rule rule) {
        eventMask.setValue(rule.events);
        SizedIntType list = (SizedIntType) actions.getValue();
        IntValue action = list.toIntValue();
        action.value = rule.action;
        list.addElement(action);
        if (rule.rssiLow != null) {
            rssiLow.setValue2(rule.rssiLow.intValue());
        }
        if (rule.rssiHigh != null) {
            rssiHigh.setValue2(rule.rssiHigh.intValue());
        }
    }

    /**
     * Adds an encoded element to a file-backed rule list, which takes its elements only as it
     * reads them from a stream.
     */
    private static void addRule(FileBackedCollection list, EntryList rule) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rule.write(out);
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            new FieldTag().read(in);
            list.read(in);
        } catch (IOException | DecodeException e) {
            throw new IllegalStateException(e);
        }
    }

    private DeviceStatus group(DeviceStatus target, Group group) {
        target.id.setValue2(group.id);
        target.timestamp.setValue(groupsTimestamp);
        if (group.wifiSsid != null) {
            WifiScanRuleSpec list = (WifiScanRuleSpec) target.wifiSsid.getValue();
            for (Rule rule : group.wifiSsid) {
                WifiScanRule scanRule = list.newWifiScanRule();
                scanRule.ssid.setValue2(rule.ssid);
                rule(scanRule.eventMask, scanRule.actions, scanRule.rssiLow, scanRule.rssiHigh, rule);
                addRule(list, scanRule);
            }
            list.rewind();
        }
        if (group.wifiMac != null) {
            BleScanRuleSpec list = (BleScanRuleSpec) target.wifi.getValue();
            for (Rule rule : group.wifiMac) {
                BleScanRule scanRule = list.newBleScanRule();
                // PrefixValue reads the prefix length, then the address bytes it covers
                long mac = Long.parseLong(rule.mac.replace(":", ""), 16);
                byte[] bytes = new byte[7];
                bytes[0] = (byte) (rule.prefix != null ? rule.prefix.intValue() : 48);
                for (int i = 0; i < 6; i++) {
                    bytes[1 + i] = (byte) (mac >> ((5 - i) * 8));
                }
                try {
                    ((PrefixValue) scanRule.mac.getValue()).read(new ByteArrayInputStream(bytes));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                rule(scanRule.eventMask, scanRule.actions, scanRule.rssiLow, scanRule.rssiHigh, rule);
                addRule(list, scanRule);
            }
            list.rewind();
        }
        if (group.ibeacon != null) {
            BeaconFilterSettingsType list = (BeaconFilterSettingsType) target.ibeacon.getValue();
            for (Rule rule : group.ibeacon) {
                BeaconFilterSettings filter = list.createBeaconFilterSettings();
                UUID uuid = UUID.fromString(rule.uuid);
                filter.uuid.setValue(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                        .putLong(uuid.getLeastSignificantBits()).array());
                if (rule.major != null) {
                    filter.major.setValue2(rule.major.intValue());
                }
                if (rule.minor != null) {
                    filter.minor.setValue2(rule.minor.intValue());
                }
                if (rule.proximity != null) {
                    filter.proximity.setValue2(rule.proximity.intValue());
                }
                rule(filter.eventMask, filter.actions, filter.rssiLow, filter.rssiHigh, rule);
                list.addElement(filter);
            }
        }
        return target;
    }

    private void locationUpdates(Device device, LocationUpdateListType list, DeviceConfig reply) {
        Update answerFor = null;
        for (MlElement element : elements(list)) {
            LocationUpdate sent = (LocationUpdate) element;
            GpsLocation gps = (GpsLocation) sent.getEntryValue(sent.gps);
            PairValue coordinates = gps != null ? (PairValue) gps.getEntryValue(gps.coordinates) : null;
            Update update = new Update(sent.time.getLongOr(0L), sent.cached.getBooleanOr(false),
                    coordinates != null ? new double[] { coordinates.x, coordinates.y, gps.accuracy.getDoubleOr(-1) } : null);
            for (MlElement reason : elements((ReasonType) sent.getEntryValue(sent.reason))) {
                update.reasons.add(((IntValue) reason).value);
            }
            for (MlElement item : elements((WifiScanResultType) sent.getEntryValue(sent.wifi))) {
                WifiScanResult network = (WifiScanResult) item;
                update.wifi.add(new Wifi(network.mac.present ? network.mac.getValue().toString() : null,
                        network.ssid.getStringOr(null), network.rssi.getIntOr2(0)));
            }
            for (MlElement item : elements((BeaconScanType) sent.getEntryValue(sent.bluetooth4))) {
                BeaconScan scan = (BeaconScan) item;
                IBeaconInfo beacon = (IBeaconInfo) scan.getEntryValue(scan.iBeacon);
                byte[] uuid = beacon != null ? beacon.uuid.getBytesOr(null) : null;
                if (uuid != null && uuid.length == 16) {
                    ByteBuffer bytes = ByteBuffer.wrap(uuid);
                    update.beacons.add(new Beacon(new UUID(bytes.getLong(), bytes.getLong()).toString(),
                            beacon.major.getIntOr2(0), beacon.minor.getIntOr2(0), scan.rssi.getIntOr2(0)));
                }
            }
            for (MlElement item : elements((CustomData) sent.getEntryValue(sent.custom))) {
                KeyValue keyValue = (KeyValue) item;
                update.custom.put(keyValue.key.getStringOr(""), keyValue.value.getStringOr(null));
            }
            device.updates.add(update);
            if (update.custom.containsKey("action")) {
                actionFired(device, update.custom.get("action"));
            }
            if (sent.responseRequired.getBooleanOr(true)) {
                answerFor = update;
            }
        }
        status(reply, ResultTypeEnum.KRESULT_LOCATION_UPDATE, true, null);
        double[] fix = answerFor != null && answerFor.gps == null ? locate(answerFor.wifi) : null;
        if (fix != null) {
            LocationFix location = (LocationFix) reply.location.getValue();
            PairValue coordinates = (PairValue) location.coordinates.getValue();
            coordinates.x = fix[0];
            coordinates.y = fix[1];
            location.type.setValue2(LocationTypeEnum.KLOCATION_NETWORK);
            location.accuracy.setValue(fix[2]);
        }
    }

    /**
     * A "send message" action puts its message (parameters 1 and 2) in the device's inbox.
     */
    private void actionFired(Device device, String id) {
        for (Action action : data.triggerActions) {
            if (String.valueOf(action.id).equals(id) && action.type == ACTION_SEND_MESSAGE && action.params != null) {
                device.deliver(action.params.get("1"), action.params.get("2"), System.currentTimeMillis());
            }
        }
    }

    /**
     * A network position from the known access points heard: their positions weighted by signal
     * (stronger counts more); the accuracy is the largest of theirs. Null when none is known.
     */
    private double[] locate(List<Wifi> heard) {
        double lat = 0, lon = 0, total = 0, accuracy = 0;
        for (Wifi wifi : heard) {
            for (AccessPoint ap : data.accessPoints) {
                if (ap.bssid.equalsIgnoreCase(wifi.bssid)) {
                    double weight = Math.max(1, 100 + wifi.rssi);
                    lat += ap.lat * weight;
                    lon += ap.lon * weight;
                    total += weight;
                    accuracy = Math.max(accuracy, ap.accuracy);
                }
            }
        }
        return total > 0 ? new double[] { lat / total, lon / total, accuracy } : null;
    }

    /**
     * Counts: total, unread (not opened in the inbox), unacknowledged, and new (arrived since the
     * server time the device last got, which comes back with the counts).
     */
    private void messageCounts(Device device, MessageCount request, DeviceConfig reply) {
        long since = request.timestamp.getLongOr(0L);
        long now = System.currentTimeMillis();
        CountsResponse counts = (CountsResponse) reply.messageCount.getValue();
        int unread = 0, unacknowledged = 0;
        StringType newGuids = (StringType) counts.newGuids.getValue();
        for (Message message : device.messages) {
            unread += message.read ? 0 : 1;
            unacknowledged += message.acknowledged ? 0 : 1;
            if (message.arrived > since) {
                StringValue guid = newGuids.toStringValue();
                guid.value = message.guid;
                newGuids.addElement(guid);
            }
        }
        counts.timestamp.setValue(now);
        counts.newCount.setValue2(newGuids.elementCount());
        counts.totalCount.setValue2(device.messages.size());
        counts.unreadCount.setValue2(unread);
        counts.unacknowledgedCount.setValue2(unacknowledged);
        status(reply, ResultTypeEnum.KRESULT_MESSAGE_COUNT, true, null);
    }

    /**
     * Get, set or remove one of the account's identity types; the answer lists them all.
     */
    private void identity(Device device, Account account, ActionEntry request, DeviceConfig reply) {
        int action = request.actionType.getIntOr2(ActionType.KACTION_GET);
        String type = request.type4.getStringOr(null);
        String value = request.value.getStringOr(null);
        List<IdentityType> types = account.identityTypes != null ? account.identityTypes : new ArrayList<>();
        boolean known = false;
        for (IdentityType identityType : types) {
            known |= identityType.type.equals(type);
        }
        String refusal = null;
        if (action != ActionType.KACTION_GET && !known) {
            refusal = "Unknown identity type " + type;
        } else if (action == ActionType.KACTION_SET) {
            if (value == null || value.isEmpty()) {
                refusal = "No value for identity " + type;
            } else {
                for (Device other : devices.values()) {
                    if (other != device && other.apiKey.equals(device.apiKey) && value.equals(other.identities.get(type))) {
                        refusal = "Identity " + type + " " + value + " already belongs to another device";
                    }
                }
            }
        } else if (action == ActionType.KACTION_REMOVE && !device.identities.containsKey(type)) {
            refusal = "Identity " + type + " is not set";
        }
        if (refusal != null) {
            status(reply, ResultTypeEnum.KRESULT_IDENTITY, false, refusal);
            return;
        }
        if (action == ActionType.KACTION_SET) {
            device.identities.put(type, value);
        } else if (action == ActionType.KACTION_REMOVE) {
            device.identities.remove(type);
        }
        DeviceStatusType list = (DeviceStatusType) reply.identity.getValue();
        for (IdentityType identityType : types) {
            DeviceStatus2 status = list.createDeviceStatus();
            String held = device.identities.get(identityType.type);
            status.type.setValue2(identityType.type);
            status.friendlyName.setValue2(identityType.description);
            status.state.setValue2(held != null ? StateEnum.KSTATE_SET : StateEnum.KSTATE_NOT_SET);
            if (held != null) {
                status.value.setValue2(held);
            }
            list.addElement(status);
        }
        status(reply, ResultTypeEnum.KRESULT_IDENTITY, true, null);
    }

    /* --- XML user requests --- */

    private void userRequest(Device device, CompressionSettings payload, DeviceConfig reply) {
        byte[] xml = payload.xml.getBytesOr(null);
        if (payload.compression.getIntOr2(0) != 0 || xml == null) {
            status(reply, ResultTypeEnum.KRESULT_XML, false, "No uncompressed XML");
            return;
        }
        String answer;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Fatal errors are thrown, not printed
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new InputSource(new StringReader(new String(xml, StandardCharsets.UTF_8))));
            answer = userRequest(device, document.getDocumentElement());
        } catch (Exception e) {
            status(reply, ResultTypeEnum.KRESULT_XML, false, "Invalid XML request: " + e.getMessage());
            return;
        }
        PayloadFormat format = (PayloadFormat) reply.user.getValue();
        format.compression.setValue2(0);
        format.xml.setValue(answer.getBytes(StandardCharsets.UTF_8));
        status(reply, ResultTypeEnum.KRESULT_XML, true, null);
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    private static List<String> attributeList(Element request) {
        List<String> result = new ArrayList<>();
        String list = text(request, "deviceAttributeName");
        for (String attribute : list != null ? list.split(",") : new String[0]) {
            if (!attribute.trim().isEmpty()) {
                // "key=" and "key" are one attribute with an empty value
                result.add(attribute.trim().replaceFirst("=$", ""));
            }
        }
        return result;
    }

    /**
     * Answers one XML request: a <response> with the action, its data and a result of Success or
     * Failure (with a reason).
     */
    private String userRequest(Device device, Element request) {
        String action = text(request, "action");
        StringBuilder body = new StringBuilder();
        String failure = null;
        if ("receive".equals(action)) {
            body.append("  <messages>\n");
            for (Message message : device.messages) {
                if (!message.acknowledged) {
                    Instant sent = Instant.ofEpochMilli(message.sent);
                    body.append("    <message>\n")
                            .append("      <GUID>").append(escape(message.guid)).append("</GUID>\n")
                            .append("      <date>").append(DATE.format(sent)).append("</date>\n")
                            .append("      <time>").append(TIME.format(sent)).append("</time>\n")
                            .append("      <title>").append(escape(message.title)).append("</title>\n")
                            .append("      <note>").append(escape(message.note)).append("</note>\n")
                            .append("    </message>\n");
                }
            }
            body.append("  </messages>\n");
        } else if ("ack".equals(action)) {
            List<String> unknown = new ArrayList<>();
            NodeList guids = request.getElementsByTagName("GUID");
            for (int i = 0; i < guids.getLength(); i++) {
                Message message = device.message(guids.item(i).getTextContent().trim());
                if (message != null) {
                    message.acknowledged = true;
                } else {
                    unknown.add(guids.item(i).getTextContent().trim());
                }
            }
            failure = guids.getLength() == 0 ? "No messages to acknowledge" : unknown.isEmpty() ? null : "Unknown messages " + unknown;
        } else if ("getattributes".equals(action)) {
            if (!device.attributes.isEmpty()) {
                body.append("  <deviceAttributeName>").append(escape(String.join(",", device.attributes)))
                        .append("</deviceAttributeName>\n");
            }
        } else if ("addattribute".equals(action)) {
            List<String> attributes = attributeList(request);
            failure = attributes.isEmpty() ? "No attributes to add" : null;
            device.attributes.addAll(attributes);
        } else if ("removeattribute".equals(action)) {
            List<String> attributes = attributeList(request);
            List<String> missing = new ArrayList<>(attributes);
            missing.removeAll(device.attributes);
            failure = attributes.isEmpty() ? "No attributes to remove" : missing.isEmpty() ? null : "Attributes not set " + missing;
            if (failure == null) {
                device.attributes.removeAll(attributes);
            }
        } else {
            failure = "Unknown action " + action;
        }
        StringBuilder response = new StringBuilder("<response>\n");
        response.append("  <action>").append(escape(String.valueOf(action))).append("</action>\n").append(body);
        response.append("  <result>").append(failure == null ? "Success" : "Failure").append("</result>\n");
        if (failure != null) {
            response.append("  <reason>").append(escape(failure)).append("</reason>\n");
        }
        return response.append("</response>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /* --- Inbox page --- */

    private static Map<String, String> parameters(String query, byte[] body) throws IOException {
        Map<String, String> result = new HashMap<>();
        String form = new String(body, StandardCharsets.UTF_8);
        for (String part : ((query != null ? query : "") + "&" + form).split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                result.put(URLDecoder.decode(part.substring(0, equals), "UTF-8"), URLDecoder.decode(part.substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    /**
     * The inbox (/inbox) or one message (/inbox/message, which marks it read) of the device the
     * API_KEY and device_guid parameters name; each page sets totalMessageCount and
     * unreadMessageCount for the agent's inbox view to read.
     */
    private void inbox(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery(), body);
        String apiKey = parameters.get("API_KEY");
        StringBuilder page = new StringBuilder();
        int status = 200;
        synchronized (this) {
            Device device = devices.get(parameters.get("device_guid"));
            if (device == null || !device.apiKey.equals(apiKey)) {
                status = 403;
                page.append("<h1>Inbox</h1>\n<p>Unknown device for this API key.</p>\n");
            } else if (path.equals(INBOX_PATH)) {
                page.append("<h1>Inbox</h1>\n<ul>\n");
                for (int i = device.messages.size() - 1; i >= 0; i--) {
                    Message message = device.messages.get(i);
                    String link = INBOX_PATH + "/message?API_KEY=" + URLEncoder.encode(apiKey, "UTF-8")
                            + "&device_guid=" + URLEncoder.encode(device.guid, "UTF-8") + "&id=" + message.guid;
                    page.append("<li class=\"").append(message.read ? "read" : "unread").append("\"><a href=\"")
                            .append(escape(link)).append("\">").append(escape(message.title)).append("</a> ")
                            .append(DATE.format(Instant.ofEpochMilli(message.sent))).append("</li>\n");
                }
                page.append("</ul>\n");
            } else if (path.equals(INBOX_PATH + "/message") && device.message(parameters.get("id")) != null) {
                Message message = device.message(parameters.get("id"));
                message.read = true;
                Instant sent = Instant.ofEpochMilli(message.sent);
                page.append("<h1>").append(escape(message.title)).append("</h1>\n<p class=\"sent\">")
                        .append(DATE.format(sent)).append(' ').append(TIME.format(sent)).append(" UTC</p>\n<p>")
                        .append(escape(message.note)).append("</p>\n");
            } else {
                status = 404;
                page.append("<h1>Inbox</h1>\n<p>No such message.</p>\n");
            }
            if (device != null && status != 403) {
                int unread = 0;
                for (Message message : device.messages) {
                    unread += message.read ? 0 : 1;
                }
                page.insert(0, "<script>var totalMessageCount = " + device.messages.size() + "; var unreadMessageCount = "
                        + unread + ";</script>\n");
            }
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Inbox</title></head>\n<body>\n"
                + page + "</body></html>\n";
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
