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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The hospital's server, stood in for by one MockWebServer per JVM. Every /appApi/ call is answered as
 * {"code":200,"message":"...","data":...} (401 for a missing or unknown X-AUTH-TOKEN where a user is needed,
 * another non-200 code with a message for a refusal); a multipart POST to "/" is taken as a Qiniu form upload.
 */
public final class HospitalServer {

    /** One request as received: method, path (relative to /appApi/, e.g. "user/login"; "/" for an upload), headers and JSON body. */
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

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static HospitalServer instance;

    private final MockWebServer web = new MockWebServer();
    private final Hospital hospital = new Hospital();
    private final List<Call> calls = new ArrayList<>();

    private HospitalServer() {
    }

    /** Starts the single stand-in server of this JVM on 127.0.0.1 (first call only) and returns it. */
    public static synchronized HospitalServer get() {
        if (instance == null) {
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

    /** The Qiniu upload host, "127.0.0.1:port" (host and port, no scheme, as FixedZone takes it). */
    public String uploadHost() {
        return "127.0.0.1:" + web.getPort();
    }

    /** Reloads hospital.json and forgets received calls, tokens, SMS codes, orders and uploads. */
    public synchronized void reset() {
        hospital.load();
        calls.clear();
    }

    /** Every call received since the last reset, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The latest call to this path ("user/login", or "/" for an upload), or null. */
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

    /** Confirms payment of an order (orderNo/orderId from payment/pay and the like), as the pay platform would. */
    public synchronized void markPaid(String orderNo) {
        hospital.markPaid(orderNo);
    }

    /** The bytes uploaded to Qiniu under this key, or null. */
    public synchronized byte[] uploaded(String key) {
        return hospital.files.get(key);
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath().split("\\?")[0];
        String type = request.getHeader("Content-Type");
        byte[] bytes = request.getBody().readByteArray();
        if (type != null && type.startsWith("multipart/form-data")) {
            return upload(request, bytes, type);
        }
        JsonObject body = new JsonObject();
        try {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            body.addProperty("_unparsed", new String(bytes, StandardCharsets.UTF_8));
        }
        if (path.startsWith("/appApi/")) {
            String api = path.substring("/appApi/".length());
            calls.add(new Call(request.getMethod(), api, request.getHeaders(), body));
            JsonObject res = hospital.handle(api, body, request.getHeader("X-AUTH-TOKEN"));
            return json(res.get("code").getAsInt() == 404 ? 404 : 200, res.toString());
        }
        calls.add(new Call(request.getMethod(), path, request.getHeaders(), body));
        if (path.startsWith("/v2/query")) {   // Qiniu AutoZone asking where to upload: here
            String host = "[\"" + uploadHost() + "\"]";
            return json(200, "{\"ttl\":86400,\"up\":{\"acc\":{\"main\":" + host + "},\"src\":{\"main\":" + host + "}}}");
        }
        return json(404, "{\"code\":404,\"message\":\"Not Found\"}");
    }

    /** Qiniu form upload: fields token, key and file; keeps the bytes and answers {"key","hash"}. */
    private MockResponse upload(RecordedRequest request, byte[] bytes, String type) {
        Map<String, byte[]> parts = multipart(bytes, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        JsonObject fields = new JsonObject();
        parts.forEach((k, v) -> {
            if (!"file".equals(k)) fields.addProperty(k, new String(v, StandardCharsets.UTF_8));
        });
        calls.add(new Call(request.getMethod(), request.getPath() == null ? "/" : request.getPath().split("\\?")[0], request.getHeaders(), fields));
        byte[] file = parts.get("file");
        if (Hospital.s(fields, "token").isEmpty()) return json(401, "{\"error\":\"no token\"}");
        if (file == null) return json(400, "{\"error\":\"file is empty\"}");
        String hash;
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file), etag = new byte[21];
            etag[0] = 0x16;
            System.arraycopy(sha1, 0, etag, 1, 20);
            hash = Base64.getUrlEncoder().encodeToString(etag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String key = Hospital.s(fields, "key").isEmpty() ? hash : Hospital.s(fields, "key");
        hospital.files.put(key, file);
        JsonObject res = new JsonObject();
        res.addProperty("key", key);
        res.addProperty("hash", hash);
        return json(200, res.toString());
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length, head = indexOf(body, blank, start);
            int next = head < 0 ? -1 : indexOf(body, delimiter, head + blank.length);
            if (next < 0) break;
            Matcher m = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + blank.length, Math.max(head + blank.length, next - 2)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }
}
