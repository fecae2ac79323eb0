// Stands in for the app's decode service: the "nanogrid" REST service behind GlobInfo WEB_URL with
// its doc/datagrid and trace servers and the (Baidu-style) face API. A small HTTP server on
// 127.0.0.1 that answers exactly the requests the app sends (com.selvara.net and the face/trace
// screens), computing each answer from the request and the data file decodeservice/data.json;
// uploaded code images are read with ZXing.
package decodeservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class DecodeService {
    /** Path of the main service under the origin; the app's WEB_URL is origin + this. */
    public static final String SVC = "/api/svc";
    /** Doc server: NetUtil.getDocServer() = origin + this; the datagrid server is origin + "/doc". */
    public static final String DOC = "/doc/api";
    /** Trace server: NetUtil.getTraceServer() = origin + this. */
    public static final String TRACE = "/trace";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ServiceData data;

    private DecodeService(HttpServer server, ServiceData data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the service on 127.0.0.1:port (0 picks a free port) with the bundled data file. */
    public static DecodeService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DecodeService service = new DecodeService(server, ServiceData.load());
        service.route(SVC + "/clientInit", service::clientInit, true);
        service.route(SVC + "/nanogridDecoders", service::nanogridDecode, true);
        service.route(SVC + "/nanogridDecoders/records", service::decodeRecords, true);
        service.route(SVC + "/inspections", service::inspection, true);
        service.route(SVC + "/deviceConfigs", service::uploadDeviceConfig, true);
        service.route(SVC + "/devices", service::devices, true);
        // A stale login token must not block logging in again, the face API nor the doc server.
        service.route(SVC + "/oauth/2.0/token", service::faceToken, false);
        service.route(SVC + "/face/match", service::faceMatch, false);
        service.route(TRACE + "/trace-numbers", service::traceNumber, false);
        service.route(SVC + "/login", service::login, false);
        service.route(SVC + "/users/activate", service::activate, false);
        service.route(DOC + "/datagridDecoders", service::datagridDecode, false);
        service.route(DOC + "/documents/detail", service::documentDetail, false);
        service.route(DOC + "/documents/download", service::documentDownload, false);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "decode-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The service URL to store as the app's WEB_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + SVC;
    }

    /** The service's state: the data file as loaded, plus what requests have changed since. */
    public ServiceData getData() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DecodeService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("decode service stand-in: " + service.getUrl());
    }

    // ---- plumbing ----

    /** An answer: HTTP status and body (a JsonElement, or bytes sent as PDF). */
    record Reply(int status, Object body) {
        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Reply(status, o);
        }
    }

    /** One incoming request, parsed. */
    record Call(String method, String path, Map<String, String> query, JsonElement body, String token) {
        JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private void route(String path, Function<Call, Reply> handler, boolean checkToken) {
        server.createContext(path, exchange -> serve(exchange, handler, checkToken));
    }

    /** Parses the request, rejects an unknown login token (401) where checkToken, and sends the reply. */
    private void serve(HttpExchange ex, Function<Call, Reply> handler, boolean checkToken) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonElement body = text.isEmpty() ? null : JsonParser.parseString(text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    parseQuery(ex.getRequestURI().getRawQuery()), body, token);
            if (checkToken && token != null && !token.isEmpty() && data.userByToken(token) == null) {
                reply = Reply.error(401, "unknown token");
            } else {
                reply = handler.apply(call);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e));
        }
        boolean pdf = reply.body() instanceof byte[];
        byte[] out = pdf ? (byte[]) reply.body()
                : GSON.toJson((JsonElement) reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", pdf ? "application/pdf" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean method(Call call, String expected) {
        return expected.equals(call.method());
    }

    // ---- handlers, one per path ----

    /** Client init: registered device -> its device record and the software config; unknown -> 467. */
    private Reply clientInit(Call call) {
        if (!method(call, "POST")) {
            return Reply.error(405, "POST only");
        }
        JsonObject req = call.json();
        String uuid = str(req, "uuid");
        JsonObject device = data.deviceByUuid(uuid);
        if (device == null) {
            if (!req.has("retry") || !req.get("retry").getAsBoolean()) {
                return Reply.error(467, "device not registered");
            }
            device = data.registerDevice(uuid, str(req, "deviceModel"));
        }
        JsonObject unique = new JsonObject();
        unique.add("id", device.get("id"));
        unique.addProperty("uuid", uuid);
        unique.add("device", data.deviceAnswer(device));
        JsonObject answer = new JsonObject();
        answer.add("uniqueDevice", unique);
        answer.add("software", data.softwareAnswer());
        return Reply.ok(answer);
    }

    /** Nanogrid decode: the uploaded image is read with ZXing and the code looked up. */
    private Reply nanogridDecode(Call call) {
        if (!method(call, "POST")) {
            return Reply.error(405, "POST only");
        }
        JsonObject req = call.json();
        if (data.deviceByUuid(str(req, "uuid")) == null) {
            return Reply.error(463, "device unknown");
        }
        Decoded decoded = decodeImage(str(req, "image"));
        JsonObject code = decoded == null ? null : data.codeByText(decoded.text);
        return Reply.ok(data.nanogridAnswer(code, decoded == null ? 0 : decoded.quality,
                decoded == null ? 0 : decoded.points, latLong(req)));
    }

    /** Datagrid (document / seal) decode: unreadable image -> 525, unknown code -> resultCode 0. */
    private Reply datagridDecode(Call call) {
        if (!method(call, "POST")) {
            return Reply.error(405, "POST only");
        }
        JsonObject req = call.json();
        Decoded decoded = decodeImage(str(req, "image"));
        if (decoded == null) {
            return Reply.error(525, "no document code found in the image");
        }
        return Reply.ok(data.datagridAnswer(data.documentCodeByText(decoded.text), decoded.quality,
                decoded.points, latLong(req)));
    }

    /** The scan position of a decode request; null when absent or 0,0 (no fix). */
    private static double[] latLong(JsonObject req) {
        if (!req.has("latitude") || !req.has("longitude") || req.get("latitude").isJsonNull()
                || req.get("longitude").isJsonNull()) {
            return null;
        }
        double[] latLong = {req.get("latitude").getAsDouble(), req.get("longitude").getAsDouble()};
        return latLong[0] == 0 && latLong[1] == 0 ? null : latLong;
    }

    /** Decode records of one serial number since the activation time, newest first, paged. */
    private Reply decodeRecords(Call call) {
        Map<String, String> q = call.query();
        int pageIndex = Integer.parseInt(q.getOrDefault("pageIndex", "1"));
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        return Reply.ok(data.decodeRecordPage(q.get("serialNumber"), q.get("activationTime"),
                pageIndex, pageSize));
    }

    /** An inspection frame must carry base64 image data; the app ignores the answer. */
    private Reply inspection(Call call) {
        JsonObject req = call.json();
        if (decodeImageBytes(str(req, "image")) == null) {
            return Reply.error(400, "no image");
        }
        return Reply.ok(new JsonObject());
    }

    /** Device config upload (login needed): id 0 creates a config, another id updates it. */
    private Reply uploadDeviceConfig(Call call) {
        if (data.userByToken(call.token()) == null) {
            return Reply.error(401, "login needed");
        }
        JsonObject stored = data.storeDeviceConfig(call.json());
        return stored == null ? Reply.error(404, "no such device config") : Reply.ok(stored);
    }

    /** GET devices?deviceConfigId=N lists the devices on config N; PUT devices/{id} relinks a device. */
    private Reply devices(Call call) {
        if (method(call, "GET")) {
            long configId = Long.parseLong(call.query().getOrDefault("deviceConfigId", "-1"));
            return Reply.ok(data.devicesOnConfig(configId));
        }
        if (method(call, "PUT")) {
            String id = call.path().substring(call.path().lastIndexOf('/') + 1);
            JsonObject stored = data.updateDevice(Long.parseLong(id), call.json());
            return stored == null ? Reply.error(404, "no such device") : Reply.ok(stored);
        }
        return Reply.error(405, "GET or PUT");
    }

    /** Login by password (type 0), WeChat (type 2), SMS code send (mobileNumber only) or SMS code (type 1). */
    private Reply login(Call call) {
        JsonObject req = call.json();
        int type = req.has("type") ? req.get("type").getAsInt() : 0;
        String mobile = str(req, "mobileNumber");
        JsonObject user;
        if (type == 2) {
            String openid = str(req, "wechatOpenid");
            if (openid == null || openid.isEmpty()) {
                return Reply.error(400, "wechatOpenid missing");
            }
            user = data.userBy("wechatOpenid", openid);
            if (user == null) {
                data.registerWechatUser(req);
                return Reply.error(422, "account needs activation");
            }
        } else if (type == 1) {
            user = data.userBy("mobilephone", mobile);
            if (user == null || !data.smsCodeMatches(mobile, str(req, "smsCode"))) {
                return Reply.error(401, "wrong verification code");
            }
        } else if (str(req, "username") == null && mobile != null) {
            user = data.userBy("mobilephone", mobile);
            if (user == null) {
                return Reply.error(404, "unknown mobile number");
            }
            if (!user.get("activated").getAsBoolean()) {
                return Reply.error(422, "account needs activation");
            }
            data.sendSmsCode(mobile);
            JsonObject sent = new JsonObject();
            sent.addProperty("mobileNumber", mobile);
            return Reply.ok(sent);
        } else {
            user = data.userBy("username", str(req, "username"));
            if (user == null || !user.get("password").getAsString().equals(str(req, "password"))) {
                return Reply.error(401, "wrong user name or password");
            }
        }
        if (!user.get("activated").getAsBoolean()) {
            return Reply.error(422, "account needs activation");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("token", data.issueToken(user));
        answer.add("user", ServiceData.publicUser(user));
        return Reply.ok(answer);
    }

    /** Account activation by mobile phone or WeChat openid; no such account -> 422. */
    private Reply activate(Call call) {
        JsonObject req = call.json();
        JsonObject user = str(req, "mobilephone") != null ? data.userBy("mobilephone", str(req, "mobilephone"))
                : data.userBy("wechatOpenid", str(req, "wechatOpenid"));
        if (user == null) {
            return Reply.error(422, "activation failed");
        }
        user.addProperty("activated", true);
        return Reply.ok(new JsonObject());
    }

    /** Face API token (client_credentials): known client id + secret -> a new access token. */
    private Reply faceToken(Call call) {
        Map<String, String> q = call.query();
        if (!"client_credentials".equals(q.get("grant_type"))) {
            return Reply.error(400, "unsupported grant_type");
        }
        JsonObject token = data.faceToken(q.get("client_id"), q.get("client_secret"));
        return token == null ? Reply.error(401, "invalid client") : Reply.ok(token);
    }

    /**
     * Face match (Baidu face API form): body [{"image":base64,"image_type":"BASE64"},
     * {"image":faceToken,"image_type":"FACE_TOKEN"}]; the score (0-100) is the similarity of the
     * captured image to the face registered under the token.
     */
    private Reply faceMatch(Call call) {
        if (!data.faceTokenValid(call.query().get("access_token"))) {
            return Reply.ok(faceError(110, "Access token invalid or no longer valid"));
        }
        String image = null;
        String faceToken = null;
        for (JsonElement e : array(call.body())) {
            JsonObject part = e.getAsJsonObject();
            if ("FACE_TOKEN".equals(str(part, "image_type"))) {
                faceToken = str(part, "image");
            } else {
                image = str(part, "image");
            }
        }
        String registered = data.faceImage(faceToken);
        if (registered == null) {
            return Reply.ok(faceError(222209, "face token not exist"));
        }
        double[] captured = faceVector(image);
        if (captured == null) {
            return Reply.ok(faceError(222203, "image check fail"));
        }
        double[] reference = faceVector(registered);
        double dot = 0;
        for (int i = 0; i < captured.length; i++) {
            dot += captured[i] * reference[i];
        }
        JsonObject result = new JsonObject();
        result.addProperty("score", Math.round(Math.max(0, dot) * 10000) / 100.0);
        JsonObject answer = faceError(0, "SUCCESS");
        answer.add("result", result);
        return Reply.ok(answer);
    }

    private static JsonObject faceError(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        answer.add("result", null);
        return answer;
    }

    /** The trace number of a global serial number with its records; none -> 404. */
    private Reply traceNumber(Call call) {
        JsonObject trace = data.traceNumber(call.path().substring(call.path().lastIndexOf('/') + 1));
        return trace == null ? Reply.error(404, "no trace data") : Reply.ok(trace.deepCopy());
    }

    /** Document detail of a code (clientId, serialNumber, productId); none -> 404. */
    private Reply documentDetail(Call call) {
        Map<String, String> q = call.query();
        JsonObject doc = data.document(q.get("clientId"), q.get("serialNumber"), q.get("productId"));
        if (doc == null) {
            return Reply.error(404, "no document");
        }
        JsonObject answer = doc.deepCopy();
        answer.remove("pdf");
        answer.remove("clientId");
        answer.remove("serialNumber");
        answer.remove("productId");
        return Reply.ok(answer);
    }

    /** The document's PDF: GET documents/download/{id}. */
    private Reply documentDownload(Call call) {
        String id = call.path().substring(call.path().lastIndexOf('/') + 1);
        JsonObject doc = data.documentById(id);
        if (doc == null) {
            return Reply.error(404, "no document");
        }
        return Reply.ok(Base64.getDecoder().decode(doc.get("pdf").getAsString()));
    }

    // ---- image decoding ----

    /** A code read from an image: its text, the image quality (0-100) and the points ZXing found. */
    record Decoded(String text, double quality, int points) {
    }

    /** The bytes of an uploaded image: "<prefix>,<base64>" or plain base64; null when not base64. */
    static byte[] decodeImageBytes(String upload) {
        if (upload == null || upload.isEmpty()) {
            return null;
        }
        String b64 = upload.substring(upload.indexOf(',') + 1).replace('-', '+').replace('_', '/');
        try {
            return Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads the code in an uploaded image with ZXing; null when there is no image or no code. */
    static Decoded decodeImage(String upload) {
        byte[] bytes = decodeImageBytes(upload);
        if (bytes == null) {
            return null;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Reader[] readers = {new MultiFormatReader(), new QRCodeReader(), new DataMatrixReader()};
        for (LuminanceSource src : new LuminanceSource[]{source, source.invert()}) {
            for (BinaryBitmap bitmap : new BinaryBitmap[]{new BinaryBitmap(new HybridBinarizer(src)),
                    new BinaryBitmap(new GlobalHistogramBinarizer(src))}) {
                for (Reader reader : readers) {
                    try {
                        Result result = reader.decode(bitmap, hints);
                        int points = result.getResultPoints() == null ? 0 : result.getResultPoints().length;
                        return new Decoded(result.getText().trim(), quality(pixels), points);
                    } catch (ReaderException e) {
                        reader.reset();
                    }
                }
            }
        }
        return null;
    }

    /**
     * An image as a 32x32 grey vector with mean 0 and length 1 (null when it is no image), so that
     * the dot product of two is their correlation.
     */
    static double[] faceVector(String upload) {
        byte[] bytes = decodeImageBytes(upload);
        BufferedImage image;
        try {
            image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int n = 32;
        double[] v = new double[n * n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int p = image.getRGB(x * image.getWidth() / n, y * image.getHeight() / n);
                v[y * n + x] = ((p >> 16) & 0xff) * 0.299 + ((p >> 8) & 0xff) * 0.587 + (p & 0xff) * 0.114;
            }
        }
        double mean = 0;
        for (double d : v) {
            mean += d / v.length;
        }
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length; i++) {
            v[i] = norm == 0 ? 0 : v[i] / norm;
        }
        return v;
    }

    /** Image quality 0-100: the luma contrast (standard deviation) of the image. */
    private static double quality(int[] pixels) {
        double sum = 0;
        double sq = 0;
        for (int p : pixels) {
            int y = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            sum += y;
            sq += (double) y * y;
        }
        double mean = sum / pixels.length;
        double sd = Math.sqrt(Math.max(0, sq / pixels.length - mean * mean));
        return Math.round(Math.min(100.0, sd / 127.5 * 100.0) * 10) / 10.0;
    }

    static JsonArray array(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }
}
