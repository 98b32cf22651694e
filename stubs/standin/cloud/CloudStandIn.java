/*
 * Stand-in for the vendor's cloud servers, which can't be had here; written from the app's client
 * code only. One process on loopback serves:
 *
 *   HTTP  127.0.0.1:18080
 *     /vcloud/services/bywebendpoint  the cloud relay: POST of one openvimar JSON message
 *                                     (application/vnd.talraren.byweb+json), GET ?appid= poll
 *     /settings/preference/policies   marketing consent, GET and POST ?appid=
 *     /voiceassistant/...             voice assistant: validcommunications, register, updatepwd,
 *                                     unregister, each with "Authorization: Bearer <access token>"
 *   HTTPS 127.0.0.1:18443 (self-signed certificate for 127.0.0.1 in standin.p12 beside this file)
 *     /auth/realms/vimaruser/protocol/openid-connect/{auth,token,logout}
 *     /auth/realms/vimaruser/clients-registrations/openid-connect
 *
 * Messages to the cloud itself (target "vcloud") are answered here and what they carry is kept:
 * app registrations, device associations and removals, push tokens, notification languages.
 * Messages to a thermostat go on over the thermostat's own TCP protocol (one JSON message a line)
 * to the address given for its MAC by routeDevice, on one connection per app and thermostat; the
 * thermostat's answer is the POST's body, and what it sends on its own (changestatus, expire, late
 * answers) waits for the app's next poll, one message a poll (the app splits a polled array at
 * every "}," so only single objects survive whole).
 *
 * The sign-in page accepts at once: /auth redirects straight back with a new code. Error bodies
 * are {"error": code, "message": text}. A client trusts the HTTPS side through sslContext() or by
 * setting javax.net.ssl.trustStore to standin.p12 (password "standin", type PKCS12).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;
    public static final String RELAY_PATH = "/vcloud/services/bywebendpoint";
    public static final String SETTINGS_PATH = "/settings/";
    public static final String VOICE_ASSISTANT_PATH = "/voiceassistant/";
    public static final String REALM_PATH = "/auth/realms/vimaruser";
    /** Relative to the project root, where the tests and the start command run. */
    public static final String KEYSTORE = "stubs/standin/cloud/standin.p12";
    public static final String KEYSTORE_PASSWORD = "standin";

    private static final String VCLOUD_ID = "vcloud";
    /** The answer for a thermostat the relay has no route to: a gateway timeout, as the app reads it. */
    private static final int RESULT_DEVICE_UNREACHABLE = 504;
    private static final int THERMOSTAT_CONNECT_TIMEOUT_MS = 5000;
    private static final int THERMOSTAT_ANSWER_WAIT_MS = 5000;
    private static final long TOKEN_LIFETIME_S = 300;
    private static final String USER = "standin-user";

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    // relay
    private final Map<String, InetSocketAddress> routes = new HashMap<>();
    private final Map<String, DeviceLink> links = new HashMap<>();
    private final Map<String, LinkedList<String>> pollQueues = new HashMap<>();
    private final Map<String, String> vcloudTokens = new HashMap<>();
    private final Map<String, Map<String, String>> appRegistrations = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> associations = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, String> languages = new HashMap<>();
    // marketing consent
    private final Map<String, Boolean> consents = new HashMap<>();
    private final Set<String> failingAppIds = new HashSet<>();
    // voice assistant: "cronoid appid" -> pin
    private final Map<String, String> voicePins = new HashMap<>();
    // sign-in
    private final Map<String, Session> codes = new HashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, Session> idTokens = new HashMap<>();

    private static final class Session {
        String clientId;
        String nonce;
        String accessToken;
        String refreshToken;
        String idToken;
        long expiresAt;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        // each argument routes one thermostat: MAC@host:port
        for (String arg : args) {
            int at = arg.lastIndexOf('@');
            int colon = arg.lastIndexOf(':');
            cloud.routeDevice(arg.substring(0, at), arg.substring(at + 1, colon), Integer.parseInt(arg.substring(colon + 1)));
        }
        cloud.start();
        System.out.println("Cloud stand-in on http://" + HOST + ":" + HTTP_PORT + " and https://" + HOST + ":" + HTTPS_PORT);
    }

    public synchronized void start() throws Exception {
        executor = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext(RELAY_PATH, this::relay);
        http.createContext(SETTINGS_PATH + "preference/policies", this::consent);
        http.createContext(VOICE_ASSISTANT_PATH, this::voiceAssistant);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext(REALM_PATH + "/protocol/openid-connect/", this::openIdConnect);
        https.createContext(REALM_PATH + "/clients-registrations/openid-connect", this::registerClient);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        for (DeviceLink link : links()) {
            link.close();
        }
    }

    /** Loads standin.p12 as both key and trust material: the server's identity and what trusts it. */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Where the relay reaches the thermostat with this MAC (its unique id in the app). */
    public synchronized void routeDevice(String mac, String host, int port) {
        routes.put(mac, new InetSocketAddress(host, port));
    }

    /** From now on every consent read or write for this app id is answered with a server error. */
    public synchronized void failMarketing(String appId) {
        failingAppIds.add(appId);
    }

    /** The marketing consent last stored for the app id; null while none is stored. */
    public synchronized Boolean marketingConsent(String appId) {
        return consents.get(appId);
    }

    public synchronized String voiceAssistantPin(String cronoId, String appId) {
        return voicePins.get(cronoId + " " + appId);
    }

    /** appname, appversion, apppack, mobileos of the app's last registration. */
    public synchronized Map<String, String> appRegistration(String appId) {
        return appRegistrations.get(appId);
    }

    /** devicename, mobileos, id, lang of the device's association with the app; null once removed. */
    public synchronized Map<String, String> deviceAssociation(String appId, String deviceId) {
        return associations.getOrDefault(appId, new HashMap<>()).get(deviceId);
    }

    public synchronized String pushToken(String appId) {
        return pushTokens.get(appId);
    }

    /** The notification language last set on its own (an association carries its own). */
    public synchronized String notificationsLanguage(String appId) {
        return languages.get(appId);
    }

    // ---- cloud relay

    private void relay(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String message = nextPolled(query(exchange).get("appid"));
            send(exchange, 200, message == null ? "[]" : message);
            return;
        }
        String message = body(exchange);
        String target = field(message, "target");
        try {
            String answer = VCLOUD_ID.equals(target) ? answerAsCloud(message) : handToDevice(target, message);
            send(exchange, answer == null ? 204 : 200, answer);
        } catch (IOException e) {
            send(exchange, 502, null);
        }
    }

    private synchronized String answerAsCloud(String message) {
        String appId = field(message, "source");
        String function = field(message, "function");
        if (isResponse(message)) {
            return null;
        }
        JsonObject answer = response(message, VCLOUD_ID, 0);
        if ("attach".equals(function)) {
            String token = UUID.randomUUID().toString();
            vcloudTokens.put(token, appId);
            answer.addProperty("token", token);
        } else if ("detach".equals(function)) {
            vcloudTokens.values().remove(appId);
        } else if ("doaction".equals(function)) {
            keep(appId, items(message));
        } else {
            return null;
        }
        return answer.toString();
    }

    /** What a doaction to the cloud carries, told apart by its item names (see openvimar VCloud). */
    private void keep(String appId, Map<String, String> items) {
        if (items.containsKey("appname")) {
            appRegistrations.put(appId, items);
        }
        if (items.containsKey("removedev")) {
            associations.computeIfAbsent(appId, k -> new LinkedHashMap<>()).remove(items.get("removedev"));
        } else if (items.containsKey("id")) {
            associations.computeIfAbsent(appId, k -> new LinkedHashMap<>()).put(items.get("id"), items);
        } else if (items.containsKey("lang")) {
            languages.put(appId, items.get("lang"));
        }
        if (items.containsKey("pushtoken")) {
            pushTokens.put(appId, items.get("pushtoken"));
        }
    }

    private String handToDevice(String mac, String message) throws IOException {
        String appId = field(message, "source");
        boolean response = isResponse(message);
        InetSocketAddress address;
        synchronized (this) {
            address = routes.get(mac);
        }
        if (address == null) {
            return response ? null : response(message, mac, RESULT_DEVICE_UNREACHABLE).toString();
        }
        DeviceLink link = link(appId, mac, address);
        String answer;
        try {
            answer = link.send(message, response ? null : field(message, "msg_id"));
        } catch (IOException e) {
            link.close();
            throw e;
        }
        if ("detach".equals(field(message, "function"))) {
            link.close();
        }
        return answer;
    }

    private synchronized DeviceLink link(String appId, String mac, InetSocketAddress address) throws IOException {
        String key = appId + " " + mac;
        DeviceLink link = links.get(key);
        if (link == null || link.closed) {
            link = new DeviceLink(appId, key, address);
            links.put(key, link);
            link.start();
        }
        return link;
    }

    private synchronized DeviceLink[] links() {
        return links.values().toArray(new DeviceLink[0]);
    }

    private synchronized void queueForPoll(String appId, String message) {
        pollQueues.computeIfAbsent(appId, k -> new LinkedList<>()).add(message);
    }

    private synchronized String nextPolled(String appId) {
        LinkedList<String> queue = pollQueues.get(appId);
        return queue == null ? null : queue.poll();
    }

    /** One app's connection to one thermostat; a reader thread sorts what the thermostat sends. */
    private final class DeviceLink extends Thread {
        final String appId;
        final String key;
        final Socket socket = new Socket();
        final BufferedReader in;
        final Writer out;
        final Map<String, BlockingQueue<String>> waiting = new ConcurrentHashMap<>();
        volatile boolean closed;

        DeviceLink(String appId, String key, InetSocketAddress address) throws IOException {
            this.appId = appId;
            this.key = key;
            socket.connect(address, THERMOSTAT_CONNECT_TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
        }

        /** Writes one message; with a msg_id, waits for the answer carrying it (null if none came). */
        String send(String message, String msgId) throws IOException {
            BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
            if (msgId != null) {
                waiting.put(msgId, answer);
            }
            synchronized (out) {
                out.write(message + "\n");
                out.flush();
            }
            if (msgId == null) {
                return null;
            }
            try {
                String line = answer.poll(THERMOSTAT_ANSWER_WAIT_MS, TimeUnit.MILLISECONDS);
                // the reader took it meanwhile: it is on its way into this queue
                if (line == null && waiting.remove(msgId) == null) {
                    line = answer.take();
                }
                return line;
            } catch (InterruptedException e) {
                return null;
            } finally {
                waiting.remove(msgId);
            }
        }

        @Override
        public void run() {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    BlockingQueue<String> answer = isResponse(line) ? waiting.remove(field(line, "msg_id")) : null;
                    if (answer != null) {
                        answer.offer(line);
                    } else {
                        queueForPoll(appId, line);
                    }
                }
            } catch (IOException e) {
                // connection gone: the next message opens a new one
            } finally {
                close();
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (CloudStandIn.this) {
                links.remove(key, this);
            }
        }
    }

    // ---- marketing consent

    private void consent(HttpExchange exchange) throws IOException {
        String appId = query(exchange).get("appid");
        String method = exchange.getRequestMethod();
        synchronized (this) {
            if (appId == null || appId.isEmpty()) {
                sendError(exchange, 400, "invalid_request", "appid missing");
            } else if (failingAppIds.contains(appId)) {
                sendError(exchange, 500, "server_error", "preferences unavailable for " + appId);
            } else if ("GET".equals(method)) {
                // nothing stored yet: the field is left out
                JsonObject preference = new JsonObject();
                if (consents.containsKey(appId)) {
                    preference.addProperty("allowCommercials", consents.get(appId));
                }
                send(exchange, 200, preference.toString());
            } else if ("POST".equals(method)) {
                JsonElement allow = json(body(exchange)).get("allowCommercials");
                if (allow == null || !allow.isJsonPrimitive() || !allow.getAsJsonPrimitive().isBoolean()) {
                    sendError(exchange, 400, "invalid_request", "allowCommercials must be true or false");
                } else {
                    consents.put(appId, allow.getAsBoolean());
                    send(exchange, 200, null);
                }
            } else {
                sendError(exchange, 405, "method_not_allowed", method);
            }
        }
    }

    // ---- voice assistant

    private void voiceAssistant(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath().substring(VOICE_ASSISTANT_PATH.length());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> query = query(exchange);
        boolean withBody = operation.startsWith("POST ") || operation.startsWith("PUT ");
        JsonObject body = withBody ? json(body(exchange)) : new JsonObject();
        synchronized (this) {
            Session session = authorization != null && authorization.startsWith("Bearer ")
                    ? accessTokens.get(authorization.substring("Bearer ".length())) : null;
            if (session == null || session.expiresAt < System.currentTimeMillis()) {
                sendError(exchange, 401, "unauthorized", "missing, unknown or expired access token");
                return;
            }
            String cronoId = string(body, "cronoid", query.get("cronoid"));
            String appId = string(body, "appid", query.get("appid"));
            String pin = string(body, "pin", null);
            String key = cronoId + " " + appId;
            boolean registered = voicePins.containsKey(key);
            boolean known = operation.equals("GET validcommunications") || operation.equals("POST register")
                    || operation.equals("PUT updatepwd") || operation.equals("DELETE unregister");
            if (!known) {
                sendError(exchange, 404, "not_found", operation);
            } else if (cronoId == null || appId == null || (withBody && pin == null)) {
                sendError(exchange, 400, "invalid_request", "cronoid, appid and pin are needed");
            } else if (operation.equals("POST register")) {
                if (registered) {
                    sendError(exchange, 409, "already_registered", key);
                } else {
                    voicePins.put(key, pin);
                    send(exchange, 200, null);
                }
            } else if (!registered) {
                sendError(exchange, 404, "not_registered", key);
            } else if (operation.equals("PUT updatepwd")) {
                voicePins.put(key, pin);
                send(exchange, 200, null);
            } else if (operation.equals("DELETE unregister")) {
                voicePins.remove(key);
                send(exchange, 200, null);
            } else {
                send(exchange, 200, "{}");
            }
        }
    }

    // ---- OpenID Connect sign-in

    private void openIdConnect(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring((REALM_PATH + "/protocol/openid-connect/").length());
        Map<String, String> params = query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(form(body(exchange)));
        }
        synchronized (this) {
            if (endpoint.equals("auth")) {
                // Neither client_id nor redirect_uri is checked against a registration, and
                // response_type, scope and any PKCE challenge are ignored, so any request with a
                // redirect_uri gets a code. An OpenID Connect server instead rejects an unknown
                // client or an unregistered redirect URI rather than redirecting to it.
                String redirectUri = params.get("redirect_uri");
                if (redirectUri == null) {
                    sendError(exchange, 400, "invalid_request", "redirect_uri missing");
                    return;
                }
                Session session = new Session();
                session.clientId = params.getOrDefault("client_id", "");
                session.nonce = params.get("nonce");
                String code = UUID.randomUUID().toString();
                codes.put(code, session);
                redirect(exchange, redirectUri, "code", code, "state", params.get("state"));
            } else if (endpoint.equals("token")) {
                String grant = params.get("grant_type");
                Session session;
                if ("authorization_code".equals(grant)) {
                    // Here the code alone picks the session: client_id, redirect_uri and a PKCE
                    // code_verifier are not compared with the authorization request. An OAuth
                    // server answers invalid_grant when any of them differs.
                    session = codes.remove(params.get("code"));
                } else if ("refresh_token".equals(grant)) {
                    session = refreshTokens.get(params.get("refresh_token"));
                    if (session != null) {
                        revoke(session);
                        session.nonce = null;
                    }
                } else {
                    sendError(exchange, 400, "unsupported_grant_type", String.valueOf(grant));
                    return;
                }
                if (session == null) {
                    sendError(exchange, 400, "invalid_grant", "unknown or used code or refresh token");
                    return;
                }
                issueTokens(session);
                JsonObject tokens = new JsonObject();
                tokens.addProperty("access_token", session.accessToken);
                tokens.addProperty("token_type", "Bearer");
                tokens.addProperty("expires_in", TOKEN_LIFETIME_S);
                tokens.addProperty("refresh_token", session.refreshToken);
                tokens.addProperty("id_token", session.idToken);
                tokens.addProperty("scope", "openid");
                send(exchange, 200, tokens.toString());
            } else if (endpoint.equals("logout")) {
                // Any id_token_hint or refresh_token is taken without a client check, and
                // post_logout_redirect_uri is followed whether or not it was registered, even when
                // no session matched. OpenID Connect logout only redirects to a URI registered for
                // the client.
                Session session = idTokens.get(params.get("id_token_hint"));
                if (session == null) {
                    session = refreshTokens.get(params.get("refresh_token"));
                }
                if (session != null) {
                    revoke(session);
                }
                String redirectUri = params.get("post_logout_redirect_uri");
                if (redirectUri != null) {
                    redirect(exchange, redirectUri, "state", params.get("state"), null, null);
                } else {
                    send(exchange, 204, null);
                }
            } else {
                sendError(exchange, 404, "not_found", endpoint);
            }
        }
    }

    private void registerClient(HttpExchange exchange) throws IOException {
        // Any body is accepted with 201, even one that is not a JSON object; json then gives an
        // empty object, so the answer holds only the three added fields. A dynamic client
        // registration endpoint instead rejects bad client metadata with invalid_client_metadata.
        JsonObject client = json(body(exchange));
        client.addProperty("client_id", UUID.randomUUID().toString());
        client.addProperty("client_id_issued_at", System.currentTimeMillis() / 1000);
        client.addProperty("token_endpoint_auth_method", "none");
        send(exchange, 201, client.toString());
    }

    private void issueTokens(Session session) {
        long now = System.currentTimeMillis();
        session.accessToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.expiresAt = now + TOKEN_LIFETIME_S * 1000;
        // an unsigned JWT: AppAuth reads and checks its claims but not a signature
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://" + HOST + ":" + HTTPS_PORT + REALM_PATH);
        claims.addProperty("sub", USER);
        claims.addProperty("aud", session.clientId);
        claims.addProperty("azp", session.clientId);
        claims.addProperty("iat", now / 1000);
        claims.addProperty("exp", session.expiresAt / 1000);
        if (session.nonce != null) {
            claims.addProperty("nonce", session.nonce);
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        session.idToken = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        accessTokens.put(session.accessToken, session);
        refreshTokens.put(session.refreshToken, session);
        idTokens.put(session.idToken, session);
    }

    private void revoke(Session session) {
        accessTokens.remove(session.accessToken);
        refreshTokens.remove(session.refreshToken);
        idTokens.remove(session.idToken);
    }

    // ---- helpers

    private static final Pattern STRING_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    /**
     * First string field of that name. The app's messages are read this way rather than parsed,
     * because some it builds aren't valid JSON (e.g. a getstatus without items).
     */
    static String field(String message, String name) {
        Matcher matcher = STRING_FIELD.matcher(message);
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2);
            }
        }
        return null;
    }

    private static boolean isResponse(String message) {
        String type = field(message, "type");
        return type != null && type.contains("response");
    }

    /** The answer to a request: same function and msg_id, from its target back to its source. */
    private static JsonObject response(String request, String from, int result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "response");
        answer.addProperty("function", field(request, "function"));
        answer.addProperty("source", from);
        answer.addProperty("target", field(request, "source"));
        answer.addProperty("msg_id", field(request, "msg_id"));
        answer.addProperty("result", result);
        return answer;
    }

    /** name -> action_value of the first object's items in a doaction. */
    private static Map<String, String> items(String message) {
        Map<String, String> items = new LinkedHashMap<>();
        JsonArray objects = json(message).getAsJsonArray("objects");
        if (objects != null && objects.size() > 0) {
            for (JsonElement item : objects.get(0).getAsJsonObject().getAsJsonArray("items")) {
                JsonElement value = item.getAsJsonObject().get("action_value");
                items.put(item.getAsJsonObject().get("name").getAsString(),
                        value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return items;
    }

    private static JsonObject json(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String name, String fallback) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void redirect(HttpExchange exchange, String uri, String name1, String value1,
                                 String name2, String value2) throws IOException {
        StringBuilder location = new StringBuilder(uri);
        char separator = uri.contains("?") ? '&' : '?';
        for (String[] param : new String[][]{{name1, value1}, {name2, value2}}) {
            if (param[0] != null && param[1] != null) {
                location.append(separator).append(param[0]).append('=')
                        .append(URLEncoder.encode(param[1], StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        exchange.getResponseHeaders().set("Location", location.toString());
        send(exchange, 302, null);
    }

    private static void sendError(HttpExchange exchange, int status, String error, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("message", message);
        send(exchange, status, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
