package com.selvara.okhttp.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the app and the Gson that maps the service's JSON onto the models.
 * The client carries no headers of the own service, so it can also be used for other hosts.
 */
public class OkHttpUtil {
    private static volatile OkHttpUtil instance;
    private final OkHttpClient okHttpClient;
    private final Gson gson;

    private OkHttpUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Dates travel as epoch milliseconds; a "yyyy-MM-dd HH:mm:ss" string is accepted too.
        JsonDeserializer<Date> dateReader = (json, type, context) -> new Date(readTime(json.getAsJsonPrimitive()));
        JsonDeserializer<Timestamp> timestampReader = (json, type, context) -> new Timestamp(readTime(json.getAsJsonPrimitive()));
        JsonSerializer<Date> dateWriter = (src, type, context) -> new JsonPrimitive(src.getTime());
        // Detection values can be NaN; they are sent as NaN instead of failing the upload.
        gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(Date.class, dateReader)
                .registerTypeAdapter(Timestamp.class, timestampReader)
                .registerTypeHierarchyAdapter(Date.class, dateWriter)
                .create();
    }

    private static long readTime(JsonPrimitive value) {
        if (value.isNumber()) {
            return value.getAsLong();
        }
        String text = value.getAsString();
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            throw new JsonParseException("unreadable date " + text, e);
        }
    }

    public static OkHttpUtil getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Gson getGson() {
        return gson;
    }
}
