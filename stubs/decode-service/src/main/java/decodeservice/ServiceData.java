// Stands in for the decode service's database: the data file decodeservice/data.json (products and
// their codes, document codes, users, devices and device configs, documents, decode records, face
// API clients), read with Gson, plus what requests add or change while the service runs.
package decodeservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServiceData {
    private final JsonObject root;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> smsSent = new HashSet<>();
    private final Set<String> faceTokens = new HashSet<>();
    private int decodeSeq;

    private ServiceData(JsonObject root) {
        this.root = root;
        JsonArray records = DecodeService.array(root.get("decodeRecords"));
        for (JsonElement r : records) {
            r.getAsJsonObject().addProperty("id", ++decodeSeq);
        }
    }

    static ServiceData load() throws IOException {
        try (InputStream in = ServiceData.class.getResourceAsStream("/decodeservice/data.json")) {
            if (in == null) {
                throw new IOException("decodeservice/data.json is not on the class path");
            }
            return new ServiceData(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
    }

    /** The data as loaded and changed since; a caller may edit it (e.g. add a software version). */
    public synchronized JsonObject root() {
        return root;
    }

    private JsonArray list(String name) {
        return DecodeService.array(root.get(name));
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long nextId(String list) {
        long max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    // ---- users and login ----

    synchronized JsonObject userBy(String key, String value) {
        return value == null || value.isEmpty() ? null : find("users", key, value);
    }

    synchronized JsonObject userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** The user as the app sees it: without password, SMS code and activation flag. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("smsCode");
        copy.remove("activated");
        return copy;
    }

    /** "Sends" the user's SMS code: from now on a login with that code is accepted once. */
    synchronized void sendSmsCode(String mobile) {
        smsSent.add(mobile);
    }

    synchronized boolean smsCodeMatches(String mobile, String code) {
        JsonObject user = userBy("mobilephone", mobile);
        if (user == null || code == null || !smsSent.contains(mobile)
                || !user.get("smsCode").getAsString().equals(code)) {
            return false;
        }
        smsSent.remove(mobile);
        return true;
    }

    /** A first WeChat login creates the account, which then needs activation. */
    synchronized void registerWechatUser(JsonObject login) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId("users"));
        user.add("username", login.get("nickname"));
        user.add("nickname", login.get("nickname"));
        user.addProperty("mobilephone", "");
        user.add("wechatOpenid", login.get("wechatOpenid"));
        user.addProperty("activated", false);
        JsonObject role = new JsonObject();
        role.addProperty("id", 0);
        role.addProperty("name", "普通用户");
        user.add("role", role);
        list("users").add(user);
    }

    synchronized JsonObject faceToken(String clientId, String secret) {
        JsonObject client = find("faceClients", "clientId", clientId);
        if (client == null || !client.get("clientSecret").getAsString().equals(secret)) {
            return null;
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        faceTokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.add("expires_in", client.get("expiresIn"));
        return answer;
    }

    synchronized boolean faceTokenValid(String accessToken) {
        return accessToken != null && faceTokens.contains(accessToken);
    }

    /** The registered face image (base64) of a face token, or null. */
    synchronized String faceImage(String faceToken) {
        JsonObject face = find("faces", "faceToken", faceToken);
        return face == null ? null : face.get("image").getAsString();
    }

    // ---- devices, configs, software ----

    synchronized JsonObject deviceByUuid(String uuid) {
        return find("devices", "uuid", uuid);
    }

    /** Registers a new device on the default device config 1. */
    synchronized JsonObject registerDevice(String uuid, String model) {
        JsonObject device = new JsonObject();
        device.addProperty("id", nextId("devices"));
        device.addProperty("uuid", uuid);
        device.addProperty("name", model);
        device.addProperty("model", model);
        device.addProperty("camera1Feature", true);
        device.addProperty("camera2Feature", true);
        device.addProperty("deviceConfigId", 1);
        list("devices").add(device);
        return device;
    }

    /** A device as the app sees it, with its device config in place of the config id. */
    synchronized JsonObject deviceAnswer(JsonObject device) {
        JsonObject copy = device.deepCopy();
        copy.remove("uuid");
        copy.remove("deviceConfigId");
        JsonObject config = find("deviceConfigs", "id", device.get("deviceConfigId").getAsString());
        copy.add("deviceConfig", config == null ? null : config.deepCopy());
        return copy;
    }

    synchronized JsonArray devicesOnConfig(long configId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : list("devices")) {
            if (e.getAsJsonObject().get("deviceConfigId").getAsLong() == configId) {
                answer.add(deviceAnswer(e.getAsJsonObject()));
            }
        }
        return answer;
    }

    /** Stores an uploaded device config: id 0 creates one, another id replaces that one (null if none). */
    synchronized JsonObject storeDeviceConfig(JsonObject config) {
        long id = config.has("id") ? config.get("id").getAsLong() : 0;
        JsonObject stored = config.deepCopy();
        JsonArray configs = list("deviceConfigs");
        if (id == 0) {
            stored.addProperty("id", nextId("deviceConfigs"));
            configs.add(stored);
            return stored.deepCopy();
        }
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                configs.set(i, stored);
                return stored.deepCopy();
            }
        }
        return null;
    }

    /** Saves a device's name, model and device config link (null if no such device). */
    synchronized JsonObject updateDevice(long id, JsonObject update) {
        JsonObject device = find("devices", "id", String.valueOf(id));
        if (device == null) {
            return null;
        }
        for (String key : new String[]{"name", "model", "camera1Feature", "camera2Feature"}) {
            if (update.has(key) && !update.get(key).isJsonNull()) {
                device.add(key, update.get(key));
            }
        }
        JsonElement config = update.get("deviceConfig");
        if (config != null && config.isJsonObject() && config.getAsJsonObject().has("id")) {
            device.add("deviceConfigId", config.getAsJsonObject().get("id"));
        }
        return deviceAnswer(device);
    }

    /** The software config; versionCode/Name/Url are those of the newest of its versions. */
    synchronized JsonObject softwareAnswer() {
        JsonObject software = root.getAsJsonObject("software").deepCopy();
        JsonArray versions = DecodeService.array(software.get("softwareVersions"));
        if (versions.size() > 0) {
            JsonObject newest = versions.get(0).getAsJsonObject();
            software.add("versionCode", newest.get("versionCode"));
            software.add("versionName", newest.get("versionName"));
            if (newest.has("url")) {
                software.add("versionUrl", newest.get("url"));
            }
        }
        return software;
    }

    // ---- decoding ----

    synchronized JsonObject codeByText(String text) {
        return find("codes", "code", text);
    }

    synchronized JsonObject documentCodeByText(String text) {
        return find("documentCodes", "code", text);
    }

    /** The place in the data nearest to the scan position, or null without a position. */
    private JsonObject nearestPlace(double[] latLong) {
        if (latLong == null) {
            return null;
        }
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonElement e : list("places")) {
            JsonObject p = e.getAsJsonObject();
            double dLat = p.get("latitude").getAsDouble() - latLong[0];
            double dLong = (p.get("longitude").getAsDouble() - latLong[1]) * Math.cos(Math.toRadians(latLong[0]));
            double dist = dLat * dLat + dLong * dLong;
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }
        return best;
    }

    /** Common fields of a decode answer: a new id, the time and the place of the scan. */
    private JsonObject decodeHead(int resultCode, double quality, int points, double[] latLong) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", ++decodeSeq);
        answer.addProperty("resultCode", resultCode);
        answer.addProperty("createTime", System.currentTimeMillis());
        JsonObject place = nearestPlace(latLong);
        answer.add("province", place == null ? null : place.get("province"));
        answer.add("city", place == null ? null : place.get("city"));
        answer.addProperty("imageQuality", quality);
        answer.addProperty("nanoCount", points);
        return answer;
    }

    /**
     * Answer to a nanogrid decode of a code entry: null (unknown or unreadable) gives resultCode 0;
     * a known code in an image below the data's minImageQuality gives 1 (capture again), else 2.
     */
    synchronized JsonObject nanogridAnswer(JsonObject code, double quality, int points, double[] latLong) {
        int resultCode = code == null ? 0 : quality < root.get("minImageQuality").getAsDouble() ? 1 : 2;
        JsonObject answer = decodeHead(resultCode, quality, points, latLong);
        int id = answer.get("id").getAsInt();
        answer.addProperty("falseEpicValue", code != null && code.has("falseEpicValue")
                ? code.get("falseEpicValue").getAsDouble() : 0.0);
        JsonObject nanogrid = null;
        if (code != null) {
            nanogrid = new JsonObject();
            nanogrid.addProperty("id", id);
            for (String key : new String[]{"data", "clientId", "serialNumber", "productId", "brandOwnerName",
                    "timestamp"}) {
                nanogrid.add(key, code.get(key));
            }
            JsonObject product = find("products", "id", code.get("productId").getAsString());
            nanogrid.add("nanogridProduct", product == null ? null : product.deepCopy());
        }
        if (resultCode == 2) {
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.add("serialNumber", code.get("serialNumber"));
            record.add("createTime", answer.get("createTime"));
            record.add("province", answer.get("province"));
            record.add("city", answer.get("city"));
            list("decodeRecords").add(record);
        }
        answer.add("nanogrid", nanogrid);
        answer.add("guoMiCertificate", code == null ? null : code.get("guoMiCertificate"));
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("recordId", id);
        info.addProperty("resultCode", resultCode);
        info.addProperty("imageQuality", quality);
        info.addProperty("nanoCount", points);
        info.add("createTime", answer.get("createTime"));
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject decodeRecord = new JsonObject();
        decodeRecord.addProperty("id", id);
        decodeRecord.addProperty("nanogridDecoderId", id);
        decodeRecord.add("decodeInfos", infos);
        answer.add("decodeRecord", decodeRecord);
        return answer;
    }

    /** Answer to a datagrid decode of a document code entry (null: unknown, resultCode 0). */
    synchronized JsonObject datagridAnswer(JsonObject doc, double quality, int points, double[] latLong) {
        JsonObject answer = decodeHead(doc == null ? 0 : 2, quality, points, latLong);
        JsonObject datagrid = null;
        if (doc != null) {
            datagrid = new JsonObject();
            datagrid.addProperty("dataLen", doc.get("dataText").getAsString().getBytes(StandardCharsets.UTF_8).length);
            for (String key : new String[]{"contentType", "clientId", "serialNumber", "productId", "brandOwnerName",
                    "timestamp", "dataText"}) {
                datagrid.add(key, doc.get(key));
            }
        }
        answer.add("datagrid", datagrid);
        answer.add("guoMiCertificate", doc == null ? null : doc.get("guoMiCertificate"));
        answer.add("ldBlockchain", doc == null ? null : doc.get("ldBlockchain"));
        return answer;
    }

    /** One page (1-based) of the decode records of a serial number since activationTime, newest first. */
    synchronized JsonObject decodeRecordPage(String serialNumber, String activationTime, int pageIndex, int pageSize) {
        long since = parseTime(activationTime);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : list("decodeRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("serialNumber").getAsString().equals(serialNumber) && r.get("createTime").getAsLong() >= since) {
                matches.add(r);
            }
        }
        matches.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < Math.min(matches.size(), pageIndex * pageSize); i++) {
            JsonObject item = matches.get(i).deepCopy();
            item.remove("serialNumber");
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matches.size());
        answer.add("dataList", page);
        return answer;
    }

    /** Epoch ms, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; empty or absent means no limit. */
    private static long parseTime(String text) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("activationTime: " + text);
        }
    }

    synchronized JsonObject traceNumber(String number) {
        return find("traceNumbers", "number", number);
    }

    // ---- documents ----

    synchronized JsonObject document(String clientId, String serialNumber, String productId) {
        for (JsonElement e : list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("clientId").getAsString().equals(clientId) && d.get("serialNumber").getAsString().equals(serialNumber)
                    && d.get("productId").getAsString().equals(productId)) {
                return d;
            }
        }
        return null;
    }

    synchronized JsonObject documentById(String id) {
        return find("documents", "id", id);
    }
}
