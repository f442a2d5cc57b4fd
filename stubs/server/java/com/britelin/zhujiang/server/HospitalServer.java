// Stand-in for the hospital's server (医院服务器替身), used by the Robolectric tests and the start command.
// The real server can't be had; this plain MockWebServer answers the app's /appApi/ calls and Qiniu form uploads.
package com.britelin.zhujiang.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The hospital's server, stood in for by one MockWebServer per JVM. A call to /appApi/... is answered as
 * {"code":200,"message":"...","data":...}, or code 401 for a missing/unknown X-AUTH-TOKEN where a user is needed, or another
 * code with a message for a refusal. A multipart POST to "/" is a Qiniu form upload (fields token, key, file).
 */
public final class HospitalServer {

    /** One request as received: method, path (after /appApi/, e.g. "user/login"; "/" for an upload), headers and JSON body (upload: its text fields). */
    public static final class Call {
        public final String method;
        public final String path;
        public final Headers headers;
        public final JsonObject body;

        Call(String method, String path, Headers headers, JsonObject body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /** A body value as a string ("" when absent). */
        public String param(String name) {
            return Hospital.s(body, name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"[^\"]*\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n");
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());   // kept: it logs every request at INFO
    private static HospitalServer instance;

    private final MockWebServer web = new MockWebServer();
    private final Hospital hospital = new Hospital();
    private final List<Call> calls = new ArrayList<>();
    private String failing;

    /** Starts the single stand-in server of this JVM on 127.0.0.1 (first call only) and returns it. */
    public static synchronized HospitalServer get() {
        if (instance == null) {
            LOG.setLevel(Level.WARNING);
            HospitalServer server = new HospitalServer();
            server.web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return server.answer(request);
                }
            });
            try {
                server.web.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.hospital.base = "http://127.0.0.1:" + server.web.getPort();
            server.reset();
            instance = server;
        }
        return instance;
    }

    /** The app's API base URL, "http://127.0.0.1:port/appApi/". */
    public String baseUrl() {
        return hospital.base + "/appApi/";
    }

    /** The Qiniu upload host, "127.0.0.1:port" (host and port without scheme, as Qiniu's FixedZone takes it). */
    public String uploadHost() {
        return "127.0.0.1:" + web.getPort();
    }

    /** Reloads hospital.json and forgets the calls received, tokens, SMS codes, orders, uploads and a failing path. */
    public synchronized void reset() {
        hospital.load();
        failing = null;
        calls.clear();
    }

    /** Every call received since the last reset, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The latest call to this path ("user/login"; "/" for an upload), or null. */
    public synchronized Call last(String path) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        return null;
    }

    /** The last SMS code msg/getCode sent to this phone (as if read from the SMS), or null. */
    public synchronized String smsCode(String phone) {
        return hospital.codes.get(phone);
    }

    /** Invalidates every login token; the next call that needs a user answers code 401. */
    public synchronized void expireTokens() {
        hospital.tokens.clear();
    }

    /** Confirms the payment of an order (orderNo, = orderId, from payment/pay and the like) as the pay platform would. */
    public synchronized void markPaid(String orderNo) {
        hospital.markPaid(orderNo);
    }

    /** The orderNo of the latest order opened (payment/appointment and the like), or null; markPaid takes it. */
    public synchronized String lastOrderNo() {
        return hospital.lastOrderNo();
    }

    /** Calls to this path ("dict/list") answer HTTP 500, as a broken server does, until it is set to null. */
    public synchronized void fail(String path) {
        failing = path;
    }

    /** The bytes uploaded to Qiniu under this key, or null. */
    public synchronized byte[] uploaded(String key) {
        return hospital.files.get(key);
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = String.valueOf(request.getPath()).split("\\?")[0], type = String.valueOf(request.getHeader("Content-Type"));
        byte[] bytes = request.getBody().readByteArray();
        JsonObject body = new JsonObject();
        if (type.startsWith("multipart/form-data")) {
            return upload(request, path, bytes, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        try {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            body.addProperty("_unparsed", new String(bytes, StandardCharsets.UTF_8));
        }
        String api = path.startsWith("/appApi/") ? path.substring(8) : path;
        calls.add(new Call(request.getMethod(), api, request.getHeaders(), body));
        if (api.equals(path)) return json(404, "{\"code\":404,\"message\":\"Not Found\"}");
        if (api.equals(failing)) return new MockResponse().setResponseCode(500);
        JsonObject res = hospital.handle(api, body, request.getHeader("X-AUTH-TOKEN"));
        return json(res.get("code").getAsInt() == 404 ? 404 : 200, res.toString());
    }

    /** A Qiniu form upload: keeps the file under its key and answers {"key","hash"} (hash: Qiniu's etag of the bytes). */
    private MockResponse upload(RecordedRequest request, String path, byte[] bytes, String boundary) {
        JsonObject fields = new JsonObject();
        byte[] file = null;
        String text = new String(bytes, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        for (String part : text.split(Pattern.quote(delimiter))) {
            Matcher m = PART.matcher(part);
            if (!m.find() || part.length() < m.end() + 2) continue;
            byte[] value = Arrays.copyOfRange(part.getBytes(StandardCharsets.ISO_8859_1), m.end(), part.length() - 2);
            if ("file".equals(m.group(1))) file = value;
            else fields.addProperty(m.group(1), new String(value, StandardCharsets.UTF_8));
        }
        calls.add(new Call(request.getMethod(), path, request.getHeaders(), fields));
        if (Hospital.s(fields, "token").isEmpty() || file == null) return json(400, "{\"error\":\"token and file are required\"}");
        byte[] etag = new byte[21];
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, etag, 1, 20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        etag[0] = 0x16;
        String hash = Base64.getUrlEncoder().encodeToString(etag), key = Hospital.s(fields, "key").isEmpty() ? hash : Hospital.s(fields, "key");
        hospital.files.put(key, file);
        return json(200, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}").setHeader("X-Reqid", hash);
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }
}
