/*
 * Stand-in for the WiFi thermostat (2907/2911), a device that is not rebuilt: it answers the app's
 * discovery and JSON-over-TCP protocol on 127.0.0.1 (see the class comment).
 */
package standin.thermostat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WiFi thermostat (models 2907, product tag "30", and 2911, tag "10") that the
 * app reaches through com.talraren.openvimar. Written only from that client code (Finder, Binder,
 * Speaker, Listener, Chronotherm, the OpenTalraren* messages) and from WiFiParser.
 * <ul>
 * <li>Discovery, UDP on 127.0.0.1: Finder's request (0x7a, 9 bytes, CRC-16/CCITT) is answered, to
 * the sender, with the 26-byte reply Finder parses: product tag, firmware, address, TCP port, MAC,
 * mode, search status (0x01 association, 0x02 configuration), return code, CRC.</li>
 * <li>Control, TCP on 127.0.0.1: one JSON message per line. attach checks the PIN (networkpin;
 * wrong PIN gives result 12, too many attached clients result 6) and hands out a token; getstatus,
 * doaction, poll and detach need that token (else result 5). Every parameter written by doaction
 * is kept and returned by getstatus; mode commands set operationMode, the clock runs from the time
 * it was set, currentSetPoint and relayOutputStatus follow the mode, program and temperatures.
 * Changes are sent to every attached client as a changestatus request, alarms (thresholds crossed by
 * the temperatures set with setAmbientTemp/setAuxProbeTemp) as changestatus events; a new
 * networkpin expires the other clients; wlanreboot drops every connection.</li>
 * </ul>
 * Plain JDK and Gson: start()/stop() in-process, or main() as a program (stdin takes
 * "ambient T", "aux T", "show" and "quit").
 */
public class ThermostatStandIn {

    public static final String TAG_2907 = "30";
    public static final String TAG_2911 = "10";
    public static final int STATUS_ASSOCIATION = 0x01;
    public static final int STATUS_CONFIGURATION = 0x02;

    private static final String LOOPBACK = "127.0.0.1";
    private static final int OBJECT_ID = 1;
    private static final int FW_MAJOR = 2;
    private static final int FW_MINOR = 3;
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 1;
    private static final int RESULT_EXPIRED_TOKEN = 5;
    private static final int RESULT_TOO_MANY_CONNECTIONS = 6;
    private static final int RESULT_WRONG_PIN = 12;
    private static final int EXPIRE_REASON_PIN_CHANGED = 1;
    /** A unit on a WiFi network answers after some milliseconds, never at once. */
    private static final int ANSWER_DELAY_MS = 50;

    private static final List<String> MODE_COMMANDS = Arrays.asList("automode", "manmode", "timemanmode", "offmode", "absmode", "nofreezemode");
    private static final List<String> MODE_NAMES = Arrays.asList("auto", "man", "timeman", "off", "abs", "nofreeze");
    private static final List<String> CLOCK_FIELDS = Arrays.asList("hours", "minutes", "day", "month", "year");
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private final String productTag;
    private final byte[] mac = new byte[6];
    private final String macText;
    private final int requestedDiscoveryPort;
    private final int requestedTcpPort;
    private volatile int searchStatus = STATUS_ASSOCIATION | STATUS_CONFIGURATION;
    private volatile int maxConnections = 3;
    private volatile boolean verbose = false;

    private final Map<String, JsonElement> parameters = new LinkedHashMap<>();
    private Duration clockOffset = Duration.ZERO;
    private final Map<String, Boolean> activeAlarms = new HashMap<>();
    private int eventCounter = 0;
    private int messageCounter = 0;

    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private DatagramSocket discoverySocket;
    private ServerSocket tcpSocket;
    private volatile boolean running = false;

    /**
     * @param productTag    TAG_2907 or TAG_2911
     * @param mac           unique id, as "AA:BB:CC:DD:EE:FF"
     * @param pin           connection PIN (networkpin) checked by attach
     * @param discoveryPort UDP port of the discovery requests; 0 takes a free one
     * @param tcpPort       TCP port sent in the discovery reply; 0 takes a free one
     */
    public ThermostatStandIn(String productTag, String mac, String pin, int discoveryPort, int tcpPort) {
        this.productTag = productTag;
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++) {
            this.mac[i] = (byte) Integer.parseInt(octets[i], 16);
        }
        this.macText = mac.toUpperCase(Locale.ROOT);
        this.requestedDiscoveryPort = discoveryPort;
        this.requestedTcpPort = tcpPort;
        setDefaults(pin);
    }

    /** The state of a unit out of the box. */
    private void setDefaults(String pin) {
        put("networkpin", pin);
        put("localpin", "000");
        put("hname", "");
        put("fwver", FW_MAJOR + "." + FW_MINOR);
        put("IsClockEn", "0");
        put("vcloud", "0");
        put("synctime", array("0", TimeZone.getDefault().getID()));
        put("thermmode", "heat");
        put("operationMode", "auto");
        put("automode", "1");
        put("regalgo", "on_off");
        put("thermdiff", "0.3");
        put("propband", "1.5");
        put("regperiod", "20");
        put("t_offset", "0.0");
        put("probemode", "off");
        put("t_lim", "40.0");
        put("tempunit", "c");
        put("soundfeed", "1");
        put("blightlevel", "4");
        put("hT0", "16.0");
        put("hT1", "18.0");
        put("hT2", "20.0");
        put("Tg", "5.0");
        put("hTm", "21.0");
        put("cT0", "Off");
        put("cT1", "27.0");
        put("cT2", "25.0");
        put("cTm", "24.0");
        for (String day : DAYS) {
            put("h" + day, array("0000,T1", "0630,T2", "0830,T1", "1700,T2", "2230,T1"));
            put("c" + day, array("0000,T1", "1000,T2", "2300,T1"));
        }
        put("ambientTemp", "20.0");
        put("auxProbTemp", "18.0");
        put("lowtempalarm", "0");
        put("hitempalarm", "0");
        put("lowtempauxalarm", "0");
        put("hitempauxalarm", "0");
        put("limitalarm", "0");
        put("lowtempprobethr", "5.0");
        put("hitempprobethr", "35.0");
        put("lowtempauxprobethr", "0.0");
        put("hitempauxprobethr", "40.0");
        put("tempalarmthermdiff", "1.0");
        put("ssid", "");
        put("security", "2");
        put("password", array("", "", "", ""));
        put("pwdkeyindex", "1");
        put("dhcp", "1");
        put("manipaddr", "0.0.0.0");
        put("mannetmask", "255.255.255.0");
        put("mangateway", "0.0.0.0");
        put("ssidlist", array("Home,2", "Guest,0", "Office,5", "Lab,1", "Lab-Net,3"));
        put("oldid", "");
    }

    // ============================================================================================
    // Life cycle and settings
    // ============================================================================================

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName(LOOPBACK);
        discoverySocket = new DatagramSocket(new InetSocketAddress(loopback, requestedDiscoveryPort));
        tcpSocket = new ServerSocket();
        tcpSocket.setReuseAddress(true);
        tcpSocket.bind(new InetSocketAddress(loopback, requestedTcpPort));
        running = true;
        startThread("discovery", this::discoveryLoop);
        startThread("accept", this::acceptLoop);
    }

    public synchronized void stop() {
        running = false;
        if (discoverySocket != null) {
            discoverySocket.close();
        }
        closeQuietly(tcpSocket);
        for (Session session : sessions) {
            session.close();
        }
        sessions.clear();
    }

    public int getDiscoveryPort() {
        return discoverySocket.getLocalPort();
    }

    public int getTcpPort() {
        return tcpSocket.getLocalPort();
    }

    /** Search status bits sent in the discovery reply (STATUS_ASSOCIATION, STATUS_CONFIGURATION). */
    public void setSearchStatus(int bits) {
        searchStatus = bits;
    }

    public void setMaxConnections(int max) {
        maxConnections = max;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * The value of a parameter as a client reads it (an array as its JSON text), or null.
     */
    public synchronized String getParameter(String name) {
        JsonElement value = value(name);
        return value == null ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** Sets a parameter as the unit's own keys would, telling no client. */
    public synchronized void setParameter(String name, String value) {
        put(name, value);
    }

    public void setAmbientTemp(double temperature) {
        setTemperature("ambientTemp", temperature);
    }

    public void setAuxProbeTemp(double temperature) {
        setTemperature("auxProbTemp", temperature);
    }

    private void setTemperature(String name, double temperature) {
        List<JsonObject> changes = new ArrayList<>();
        synchronized (this) {
            put(name, String.format(Locale.ROOT, "%.1f", temperature));
            changes.add(item(name));
            changes.add(item("relayOutputStatus"));
            changes.addAll(alarmEvents());
        }
        sendChangeStatus(changes);
    }

    // ============================================================================================
    // Discovery
    // ============================================================================================

    private void discoveryLoop() {
        byte[] buffer = new byte[64];
        while (running) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discoverySocket.receive(request);
                byte[] data = Arrays.copyOf(request.getData(), request.getLength());
                if (data.length != 11 || data[0] != 0x7a || !checkCrc(data)) {
                    log("discovery: ignored " + data.length + " bytes");
                    continue;
                }
                byte[] reply = discoveryReply();
                discoverySocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                log("discovery: answered " + request.getSocketAddress());
            } catch (IOException e) {
                if (running) {
                    log("discovery: " + e);
                }
            }
        }
    }

    private byte[] discoveryReply() throws IOException {
        byte[] reply = new byte[24];
        int tag = Integer.parseInt(productTag);
        reply[0] = 0x7b;
        reply[1] = 0x55;
        // Finder reads the tag as the decimal text of byte 3 followed by byte 2.
        reply[2] = (byte) (tag % 10);
        reply[3] = (byte) (tag / 10);
        reply[4] = FW_MAJOR;
        reply[5] = FW_MINOR;
        // Finder reverses bytes 8 to 11 into the address.
        byte[] ip = InetAddress.getByName(LOOPBACK).getAddress();
        for (int i = 0; i < 4; i++) {
            reply[8 + i] = ip[3 - i];
        }
        int port = getTcpPort();
        reply[12] = (byte) (port >>> 8);
        reply[13] = (byte) port;
        System.arraycopy(mac, 0, reply, 14, 6);
        // mode: 1 waiting for association, 2 associated with a client
        reply[20] = (byte) (attachedCount() > 0 ? 2 : 1);
        reply[21] = (byte) (searchStatus >>> 8);
        reply[22] = (byte) searchStatus;
        reply[23] = 0;
        return addCrc(reply);
    }

    /** CRC-16/CCITT: polynomial 0x1021, start 0, high byte first. */
    static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    static byte[] addCrc(byte[] payload) {
        byte[] frame = Arrays.copyOf(payload, payload.length + 2);
        int crc = crc16(payload, payload.length);
        frame[payload.length] = (byte) (crc >>> 8);
        frame[payload.length + 1] = (byte) crc;
        return frame;
    }

    private static boolean checkCrc(byte[] frame) {
        int crc = crc16(frame, frame.length - 2);
        return (frame[frame.length - 2] & 0xFF) == (crc >>> 8) && (frame[frame.length - 1] & 0xFF) == (crc & 0xFF);
    }

    // ============================================================================================
    // Control connections
    // ============================================================================================

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = tcpSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                log("tcp: client " + socket.getRemoteSocketAddress());
                startThread("client", () -> session.run());
            } catch (IOException e) {
                if (running) {
                    log("tcp: " + e);
                }
            }
        }
    }

    private void handle(Session session, String line) {
        JsonObject message;
        try {
            message = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            log("tcp: not a JSON object: " + line);
            return;
        }
        // Answers to the requests sent from here (changestatus, expire) need nothing more.
        if (text(message, "type").contains("response")) {
            return;
        }
        try {
            Thread.sleep(ANSWER_DELAY_MS);
            dispatch(session, message);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log("tcp: malformed " + line + ": " + e);
            session.send(response(message, RESULT_ERROR));
        }
    }

    private void dispatch(Session session, JsonObject message) {
        String function = text(message, "function");
        if (function.equals("attach")) {
            attach(session, message);
            return;
        }
        if (!function.equals("detach") && !function.equals("getstatus") && !function.equals("doaction") && !function.equals("poll")) {
            session.send(response(message, RESULT_ERROR));
            return;
        }
        if (session.token == null || !session.token.equals(text(message, "token"))) {
            session.send(response(message, RESULT_EXPIRED_TOKEN));
            return;
        }
        switch (function) {
            case "detach":
                session.token = null;
                session.send(response(message, RESULT_OK));
                break;
            case "getstatus":
                session.send(getStatus(message));
                break;
            case "doaction":
                doAction(session, message);
                break;
            default:
                session.send(response(message, RESULT_OK));
                break;
        }
    }

    private void attach(Session session, JsonObject message) {
        JsonObject response;
        synchronized (this) {
            if (!text(message, "password").equals(parameters.get("networkpin").getAsString())) {
                session.token = null;
                response = response(message, RESULT_WRONG_PIN);
            } else if (session.token == null && attachedCount() >= maxConnections) {
                response = response(message, RESULT_TOO_MANY_CONNECTIONS);
            } else {
                session.token = UUID.randomUUID().toString().replace("-", "");
                session.appId = text(message, "source");
                response = response(message, RESULT_OK);
                response.addProperty("token", session.token);
            }
        }
        session.send(response);
    }

    private synchronized JsonObject getStatus(JsonObject message) {
        Set<String> names = new LinkedHashSet<>();
        JsonArray objects = message.getAsJsonArray("objects");
        if (objects != null && objects.size() > 0) {
            for (JsonElement item : objects.get(0).getAsJsonObject().getAsJsonArray("items")) {
                names.add(item.getAsJsonObject().get("name").getAsString());
            }
        }
        // No names asks for everything.
        if (names.isEmpty()) {
            names.addAll(parameters.keySet());
            names.addAll(Arrays.asList("hours", "minutes", "day", "month", "year", "currentSetPoint", "relayOutputStatus", "activeConnNum"));
        }
        List<JsonObject> items = new ArrayList<>();
        for (String name : names) {
            if (value(name) != null) {
                items.add(item(name));
            }
        }
        JsonObject response = response(message, RESULT_OK);
        response.add("objects", objects(items));
        return response;
    }

    private void doAction(Session session, JsonObject message) {
        List<JsonObject> changes = new ArrayList<>();
        boolean pinChanged;
        boolean reboot;
        synchronized (this) {
            Map<String, JsonElement> written = new LinkedHashMap<>();
            JsonArray objects = message.getAsJsonArray("objects");
            if (objects != null) {
                for (JsonElement object : objects) {
                    for (JsonElement item : object.getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject entry = item.getAsJsonObject();
                        written.put(entry.get("name").getAsString(), entry.get("action_value"));
                    }
                }
            }
            String oldPin = parameters.get("networkpin").getAsString();
            Map<String, Integer> clock = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : written.entrySet()) {
                String name = entry.getKey();
                JsonElement value = entry.getValue();
                if (CLOCK_FIELDS.contains(name)) {
                    clock.put(name, Integer.parseInt(value.getAsString().trim()));
                    continue;
                }
                if (MODE_COMMANDS.contains(name)) {
                    for (String command : MODE_COMMANDS) {
                        parameters.remove(command);
                    }
                    put("operationMode", MODE_NAMES.get(MODE_COMMANDS.indexOf(name)));
                } else if (name.equals("Tm")) {
                    put(heating() ? "hTm" : "cTm", value);
                }
                put(name, value);
            }
            if (!clock.isEmpty()) {
                setClock(clock);
            }
            pinChanged = !oldPin.equals(parameters.get("networkpin").getAsString());
            reboot = written.containsKey("wlanreboot");

            Set<String> names = new LinkedHashSet<>(written.keySet());
            if (written.containsKey("Tm")) {
                names.add(heating() ? "hTm" : "cTm");
            }
            if (!clock.isEmpty()) {
                names.add("IsClockEn");
            }
            names.addAll(Arrays.asList("operationMode", "currentSetPoint", "relayOutputStatus"));
            // the connection PIN is not told to the other clients
            names.remove("networkpin");
            for (String name : names) {
                if (value(name) != null) {
                    changes.add(item(name));
                }
            }
            changes.addAll(alarmEvents());
        }
        session.send(response(message, RESULT_OK));
        sendChangeStatus(changes);
        if (pinChanged) {
            expireOthers(session);
        }
        if (reboot) {
            log("wlan reboot: dropping every connection");
            for (Session other : sessions) {
                other.close();
            }
        }
    }

    private void expireOthers(Session keep) {
        for (Session session : sessions) {
            if (session != keep && session.token != null) {
                session.token = null;
                JsonObject request = request("expire", session.appId);
                request.addProperty("reason", EXPIRE_REASON_PIN_CHANGED);
                session.send(request);
            }
        }
    }

    private void sendChangeStatus(List<JsonObject> items) {
        if (items.isEmpty()) {
            return;
        }
        for (Session session : sessions) {
            if (session.token != null) {
                JsonObject request = request("changestatus", session.appId);
                request.addProperty("answer_required", 0);
                request.add("objects", objects(items));
                session.send(request);
            }
        }
    }

    private synchronized int attachedCount() {
        int count = 0;
        for (Session session : sessions) {
            if (session.token != null) {
                count++;
            }
        }
        return count;
    }

    // ============================================================================================
    // Parameters
    // ============================================================================================

    private void put(String name, String value) {
        parameters.put(name, new JsonPrimitive(value));
    }

    private void put(String name, JsonElement value) {
        parameters.put(name, value == null ? new JsonPrimitive("") : value);
    }

    /** A stored parameter, or the value the unit works out for a live one; null if unknown. */
    private JsonElement value(String name) {
        LocalDateTime now = deviceNow();
        switch (name) {
            case "hours":
                return new JsonPrimitive(String.valueOf(now.getHour()));
            case "minutes":
                return new JsonPrimitive(String.valueOf(now.getMinute()));
            case "day":
                return new JsonPrimitive(String.valueOf(now.getDayOfMonth()));
            case "month":
                return new JsonPrimitive(String.valueOf(now.getMonthValue()));
            case "year":
                return new JsonPrimitive(String.valueOf(now.getYear()));
            case "currentSetPoint":
                return new JsonPrimitive(currentSetPoint());
            case "relayOutputStatus":
                return new JsonPrimitive(relayOn() ? "1" : "0");
            case "activeConnNum":
                return new JsonPrimitive(String.valueOf(attachedCount()));
            default:
                return parameters.get(name);
        }
    }

    private JsonObject item(String name) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.add("current_value", value(name));
        return item;
    }

    private String text(String name) {
        JsonElement value = parameters.get(name);
        return value == null ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private double number(String name, double fallback) {
        try {
            return Double.parseDouble(text(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private boolean heating() {
        return !text("thermmode").equals("cond");
    }

    private LocalDateTime deviceNow() {
        return LocalDateTime.now().plus(clockOffset);
    }

    /** Fields of one write are applied together, so 31 March can follow February. */
    private void setClock(Map<String, Integer> fields) {
        LocalDateTime now = deviceNow();
        LocalDateTime set = LocalDateTime.of(
                fields.getOrDefault("year", now.getYear()),
                fields.getOrDefault("month", now.getMonthValue()),
                fields.getOrDefault("day", now.getDayOfMonth()),
                fields.getOrDefault("hours", now.getHour()),
                fields.getOrDefault("minutes", now.getMinute()));
        clockOffset = Duration.between(LocalDateTime.now(), set);
        put("IsClockEn", "1");
    }

    /** The set point the unit regulates to now, as text ("Off" when switched off). */
    private String currentSetPoint() {
        String prefix = heating() ? "h" : "c";
        switch (text("operationMode")) {
            case "man":
            case "timeman":
                return text(prefix + "Tm");
            case "off":
                return "Off";
            case "nofreeze":
                return text("Tg");
            case "abs":
                return setPointValue("T0");
            default:
                return setPointValue(programSetPoint(prefix));
        }
    }

    /** T0, T1 or T2 of the day program at the unit's clock; before the first step, the day before's last. */
    private String programSetPoint(String prefix) {
        LocalDateTime now = deviceNow();
        int minute = now.getHour() * 60 + now.getMinute();
        String setPoint = null;
        for (String step : steps(prefix + DAYS[now.getDayOfWeek().getValue() - 1])) {
            String[] parts = step.split(",");
            if (parts.length == 2 && parts[0].length() == 4 && toMinute(parts[0]) <= minute) {
                setPoint = parts[1];
            }
        }
        if (setPoint == null) {
            List<String> yesterday = steps(prefix + DAYS[now.getDayOfWeek().minus(1).getValue() - 1]);
            setPoint = yesterday.isEmpty() ? "T0" : yesterday.get(yesterday.size() - 1).split(",")[1];
        }
        return setPoint;
    }

    private List<String> steps(String day) {
        List<String> steps = new ArrayList<>();
        JsonElement program = parameters.get(day);
        if (program != null && program.isJsonArray()) {
            for (JsonElement step : program.getAsJsonArray()) {
                if (step.getAsString().contains(",")) {
                    steps.add(step.getAsString());
                }
            }
        }
        return steps;
    }

    private static int toMinute(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
    }

    /** T0 of heating may hold "Tg" (the antifreeze value) and of cooling "Off". */
    private String setPointValue(String setPoint) {
        String value = text((heating() ? "h" : "c") + setPoint);
        return value.equals("Tg") ? text("Tg") : value;
    }

    private boolean relayOn() {
        double setPoint;
        try {
            setPoint = Double.parseDouble(currentSetPoint());
        } catch (NumberFormatException e) {
            return false;
        }
        double temperature = number(text("probemode").equals("ter") ? "auxProbTemp" : "ambientTemp", setPoint);
        return heating() ? temperature < setPoint : temperature > setPoint;
    }

    /**
     * Alarms whose state changed, as event items: ["1" or "0", event id, time of the unit's clock
     * in seconds, temperature]. An active alarm clears once the temperature is back past the
     * threshold by tempalarmthermdiff.
     */
    private List<JsonObject> alarmEvents() {
        double ambient = number("ambientTemp", 20);
        double aux = number("auxProbTemp", 20);
        List<JsonObject> events = new ArrayList<>();
        alarm(events, "lowTempThrAlarm", "lowtempalarm", ambient, "lowtempprobethr", false);
        alarm(events, "hiTempThrAlarm", "hitempalarm", ambient, "hitempprobethr", true);
        alarm(events, "lowTempAuxThrAlarm", "lowtempauxalarm", aux, "lowtempauxprobethr", false);
        alarm(events, "hiTempAuxThrAlarm", "hitempauxalarm", aux, "hitempauxprobethr", true);
        alarm(events, "limitThrAlarm", "limitalarm", text("probemode").equals("lim") ? aux : Double.NEGATIVE_INFINITY, "t_lim", true);
        return events;
    }

    private void alarm(List<JsonObject> events, String event, String enable, double temperature, String threshold, boolean above) {
        boolean wasActive = activeAlarms.getOrDefault(event, false);
        double limit = number(threshold, 0);
        double back = wasActive ? number("tempalarmthermdiff", 0) : 0;
        boolean active = text(enable).equals("1") && (above ? temperature > limit - back : temperature < limit + back);
        if (active != wasActive) {
            activeAlarms.put(event, active);
            JsonObject item = new JsonObject();
            item.addProperty("name", event);
            item.add("current_value", array(active ? "1" : "0", String.valueOf(++eventCounter),
                    String.valueOf(deviceNow().toEpochSecond(ZoneOffset.UTC)), String.format(Locale.ROOT, "%.1f", temperature)));
            events.add(item);
            log("alarm " + event + (active ? " on" : " off"));
        }
    }

    // ============================================================================================
    // Messages
    // ============================================================================================

    private JsonObject response(JsonObject request, int result) {
        JsonObject response = new JsonObject();
        response.addProperty("type", "response");
        response.addProperty("function", text(request, "function"));
        response.addProperty("source", macText);
        response.addProperty("target", text(request, "source"));
        response.addProperty("msg_id", text(request, "msg_id"));
        response.addProperty("result", result);
        return response;
    }

    private synchronized JsonObject request(String function, String target) {
        JsonObject request = new JsonObject();
        request.addProperty("type", "request");
        request.addProperty("function", function);
        request.addProperty("source", macText);
        request.addProperty("target", target);
        request.addProperty("msg_id", String.valueOf(++messageCounter));
        return request;
    }

    private static JsonArray objects(List<JsonObject> items) {
        JsonObject object = new JsonObject();
        object.addProperty("id", OBJECT_ID);
        JsonArray itemArray = new JsonArray();
        for (JsonObject item : items) {
            itemArray.add(item);
        }
        object.add("items", itemArray);
        JsonArray objects = new JsonArray();
        objects.add(object);
        return objects;
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static String text(JsonObject message, String name) {
        JsonElement value = message.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private void log(String line) {
        if (verbose) {
            System.out.println("[thermostat " + macText + "] " + line);
        }
    }

    private static void startThread(String name, Runnable body) {
        Thread thread = new Thread(body, "thermostat-standin-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One TCP client; token is set while it is attached. */
    private class Session {
        final Socket socket;
        final BufferedWriter out;
        volatile String token;
        volatile String appId = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        log("<- " + line);
                        handle(this, line);
                    }
                }
            } catch (IOException e) {
                // connection dropped
            } finally {
                close();
            }
        }

        void send(JsonObject message) {
            String line = message.toString();
            synchronized (out) {
                try {
                    out.write(line);
                    out.write('\n');
                    out.flush();
                    log("-> " + line);
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            token = null;
            sessions.remove(this);
            closeQuietly(socket);
        }
    }

    // ============================================================================================
    // Program
    // ============================================================================================

    /**
     * Options: --model 2907|2911, --mac AA:BB:CC:DD:EE:FF, --pin PIN, --discovery-port N,
     * --tcp-port N, --status BITS (1 association, 2 configuration), --max-connections N.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String model = options.getOrDefault("--model", "2907");
        String tag = model.equals("2911") || model.equals(TAG_2911) ? TAG_2911 : TAG_2907;
        ThermostatStandIn standIn = new ThermostatStandIn(tag,
                options.getOrDefault("--mac", "02:00:00:29:07:01"),
                options.getOrDefault("--pin", "1234"),
                Integer.parseInt(options.getOrDefault("--discovery-port", "45222")),
                Integer.parseInt(options.getOrDefault("--tcp-port", "45223")));
        standIn.setSearchStatus(Integer.parseInt(options.getOrDefault("--status", "3")));
        standIn.setMaxConnections(Integer.parseInt(options.getOrDefault("--max-connections", "3")));
        standIn.setVerbose(true);
        standIn.start();
        System.out.println("Thermostat stand-in (model " + (tag.equals(TAG_2911) ? "2911" : "2907") + ", " + standIn.macText
                + "): discovery udp " + LOOPBACK + ":" + standIn.getDiscoveryPort() + ", control tcp " + LOOPBACK + ":" + standIn.getTcpPort()
                + ". Commands: ambient T, aux T, show, quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("quit")) {
                    break;
                } else if (words[0].equals("ambient")) {
                    standIn.setAmbientTemp(Double.parseDouble(words[1]));
                } else if (words[0].equals("aux")) {
                    standIn.setAuxProbeTemp(Double.parseDouble(words[1]));
                } else if (words[0].equals("show")) {
                    synchronized (standIn) {
                        for (String name : standIn.parameters.keySet()) {
                            System.out.println(name + " = " + standIn.getParameter(name));
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("? " + line);
            }
        }
        if (line == null) {
            // No console (stdin closed): run until the process is stopped.
            Thread.currentThread().join();
        }
        standIn.stop();
    }
}
