package com.brivolor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the mailing-list service's REST API (accounts, lists, subscribers, images) and for
 * the OAuth sign-in service (authorization code with PKCE, refresh), in memory on 127.0.0.1.
 */
public class StubServer {

    /** A subscriber as stored by the stand-in, read from the JSON body of an add request. */
    public record StoredSubscriber(@SerializedName("list_id") long listId, String email, String name,
                                   List<String> tags) {
    }

    private record Grant(String redirectUri, String challenge, String method) {
    }

    private static final Pattern SUBSCRIBERS_PATH = Pattern.compile("/voyager/v1/lists/(\\d+)/subscribers/?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();
    private final long accountId = 1;
    private final Map<Long, String> lists;
    private final List<StoredSubscriber> subscribers = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private volatile boolean killSwitch;
    private volatile boolean accountEntries = true;
    private volatile long tokenLifetimeSeconds = 3600;
    private volatile int imageLimitBytes = 1024 * 1024;
    private int busyStatus;
    private int busyRequests;

    private final HttpServer http;
    private final HttpsServer https;
    private final File trustStore;
    private final String password;

    private StubServer(Map<Long, String> lists) throws IOException, GeneralSecurityException, InterruptedException {
        this.lists = new LinkedHashMap<>(lists);
        Path dir = Files.createTempDirectory("stubserver");
        dir.toFile().deleteOnExit();
        password = token();
        File keyStore = dir.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String keytoolOutput = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + keytoolOutput);
        }
        keyStore.deleteOnExit();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        java.security.cert.Certificate cert = keys.getCertificate("stub");

        KeyStore jdkTrust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
            jdkTrust.load(in, null);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (String alias : Collections.list(jdkTrust.aliases())) {
            trust.setCertificateEntry(alias, jdkTrust.getCertificate(alias));
        }
        trust.setCertificateEntry("brivolor-stub", cert);
        trustStore = dir.resolve("trust.p12").toFile();
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, password.toCharArray());
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    /** Starts with two lists. */
    public static StubServer start() throws Exception {
        Map<Long, String> lists = new LinkedHashMap<>();
        lists.put(101L, "Newsletter");
        lists.put(102L, "Events");
        return start(lists);
    }

    /** Starts with the given lists (id to name, in order). */
    public static StubServer start(Map<Long, String> lists) throws Exception {
        return new StubServer(lists);
    }

    /**
     * Makes this JVM trust the server's certificate besides the JDK's default trust: the default
     * SSLContext, HttpsURLConnection's default factory and the javax.net.ssl.trustStore properties.
     */
    public static void trustCertificate(StubServer server) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server.trustStore)) {
            trust.load(in, server.password.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public String apiBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String authBaseUrl() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    /** Points the app's AtomEnvironmentSpec at this server through its system properties. */
    public void pointApp() {
        System.setProperty("asubscribe.apiBaseUrl", apiBaseUrl());
        System.setProperty("asubscribe.authBaseUrl", authBaseUrl());
    }

    public void setKillSwitch(boolean on) {
        killSwitch = on;
    }

    /** With false, the account is answered with no entries. */
    public void setAccountEntries(boolean on) {
        accountEntries = on;
    }

    public void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    public void setImageLimitBytes(int bytes) {
        imageLimitBytes = bytes;
    }

    public synchronized void expireAccessTokens() {
        accessTokens.replaceAll((token, expiry) -> 0L);
    }

    public synchronized List<StoredSubscriber> subscribers() {
        return new ArrayList<>(subscribers);
    }

    public synchronized List<byte[]> images() {
        return new ArrayList<>(images);
    }

    /** Answers the next requests subscriber additions with the status (429 rate limited, 503 unavailable). */
    public synchronized void setBusy(int status, int requests) {
        busyStatus = status;
        busyRequests = requests;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            try {
                if (path.equals("/oauth2/authorize") && method.equals("GET")) {
                    authorize(exchange);
                } else if (path.equals("/oauth2/token") && method.equals("POST")) {
                    token(exchange);
                } else {
                    api(exchange, method, path);
                }
            } catch (JsonParseException e) {
                sendError(exchange, 400, "BadRequest", e.getMessage());
            }
        }
    }

    private void api(HttpExchange exchange, String method, String path) throws IOException {
        if (killSwitch) {
            sendError(exchange, 403, "KillSwitch", "This app has been switched off.");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the exact prefix "Bearer " is accepted here, whereas HTTP treats the scheme name
        // case-insensitively.
        Long expiry = authorization == null || !authorization.startsWith("Bearer ")
                ? null : accessTokens.get(authorization.substring(7));
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            sendError(exchange, 401, "Unauthorized", "A valid access token is required.");
            return;
        }
        Matcher subscribersPath = SUBSCRIBERS_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/1.0/accounts")) {
            send(exchange, 200, Map.of("entries", accountEntries ? List.of(Map.of("id", accountId)) : List.of()));
        } else if (method.equals("GET") && path.equals("/voyager/v1/lists")) {
            List<Map<String, Object>> body = new ArrayList<>();
            lists.forEach((id, name) -> body.add(Map.of("list_id", id, "list_name", name,
                    "list", name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""),
                    "subscriber_count", subscribers.stream().filter(s -> s.listId() == id).count())));
            send(exchange, 200, body);
        } else if (method.equals("POST") && subscribersPath.matches()) {
            addSubscriber(exchange, Long.parseLong(subscribersPath.group(1)));
        } else if (method.equals("POST") && path.equals("/voyager/v1/images")) {
            uploadImage(exchange);
        } else {
            sendError(exchange, 404, "NotFound", "No such resource: " + method + " " + path);
        }
    }

    private void addSubscriber(HttpExchange exchange, long listId) throws IOException {
        if (!lists.containsKey(listId)) {
            sendError(exchange, 404, "ListNotFound", "List " + listId + " does not exist.");
            return;
        }
        if (busyRequests > 0) {
            busyRequests--;
            sendError(exchange, busyStatus, "Busy", "Try again later.");
            return;
        }
        StoredSubscriber sent = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), StoredSubscriber.class);
        String email = sent == null ? null : sent.email();
        if (email == null || !EMAIL.matcher(email).matches()) {
            sendError(exchange, 400, "InvalidEmail", "Invalid email address: " + email);
            return;
        }
        if (subscribers.stream().anyMatch(s -> s.listId() == listId && s.email().equalsIgnoreCase(email))) {
            sendError(exchange, 409, "DuplicateSubscriber", email + " is already on this list.");
            return;
        }
        subscribers.add(new StoredSubscriber(listId, email, sent.name(),
                sent.tags() == null ? List.of() : List.copyOf(sent.tags())));
        send(exchange, 201, Map.of("list_id", listId, "email", email));
    }

    private void uploadImage(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        byte[] image = at < 0 ? null : imagePart(body(exchange), contentType.substring(at + 9).replace("\"", ""));
        if (image == null) {
            sendError(exchange, 400, "NoImage", "A multipart part named \"image\" is required.");
        } else if (image.length > imageLimitBytes) {
            sendError(exchange, 414, "ImageTooLarge", "The image is larger than " + imageLimitBytes + " bytes.");
        } else {
            images.add(image);
            send(exchange, 201, Map.of("image_id", images.size(), "size", image.length));
        }
    }

    /** Returns the content of the multipart part named "image", or null if there is none. */
    private static byte[] imagePart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[body.length + 2];
        padded[0] = '\r';
        padded[1] = '\n';
        System.arraycopy(body, 0, padded, 2, body.length);
        int start = indexOf(padded, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            int contentStart = indexOf(padded, headerEnd, headersStart);
            int next = indexOf(padded, delimiter, headersStart);
            if (contentStart < 0 || next < 0) {
                return null;
            }
            String headers = new String(padded, headersStart, contentStart - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"image\".*")) {
                return Arrays.copyOfRange(padded, contentStart + headerEnd.length, next);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        // client_id and scope are never read here, though OAuth 2.0 requires client_id on this
        // request. A bad response_type gets a JSON 400 even when redirect_uri is present, where
        // the standard sends the error back through the redirect.
        if (!"code".equals(query.get("response_type")) || redirectUri == null) {
            send(exchange, 400, Map.of("error", "invalid_request"));
            return;
        }
        String code = token();
        codes.put(code, new Grant(redirectUri, query.get("code_challenge"), query.get("code_challenge_method")));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().set("Location", location);
        // Redirects at once with a fresh code; no sign-in or consent page comes in between, as it
        // would on a real authorization server.
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(body(exchange), StandardCharsets.UTF_8));
        String refreshToken = null;
        // client_id is neither required nor compared on the code exchange, whereas OAuth 2.0 has a
        // client that does not authenticate send it.
        if ("authorization_code".equals(form.get("grant_type"))) {
            Grant grant = codes.remove(String.valueOf(form.get("code")));
            if (grant != null && grant.redirectUri().equals(form.get("redirect_uri"))
                    && verifierMatches(grant, form.get("code_verifier"))) {
                refreshToken = token();
                refreshTokens.add(refreshToken);
            }
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(form.get("refresh_token"))) {
            refreshToken = form.get("refresh_token");
        }
        if (refreshToken == null) {
            send(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        String accessToken = token();
        accessTokens.put(accessToken, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(exchange, 200, Map.of("access_token", accessToken, "token_type", "Bearer",
                "expires_in", tokenLifetimeSeconds, "refresh_token", refreshToken));
    }

    private static boolean verifierMatches(Grant grant, String verifier) {
        if (verifier == null || !"S256".equals(grant.method())) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(grant.challenge());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String token() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private void sendError(HttpExchange exchange, int status, String exception, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status_code", status);
        error.put("exception", exception);
        error.put("message", message);
        send(exchange, status, Map.of("error", error));
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
