package dravidor.client.android.corelibrary;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * One shared Gson for beans to and from JSON.
 */
public class GsonUtils {

    private static class SingletonHolder {
        public static final GsonUtils INSTANCE = new GsonUtils();
    }

    public static GsonUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final Gson mGson = new Gson();

    private GsonUtils() {
    }

    public String parse(Object object) {
        return mGson.toJson(object);
    }

    public <T> T parse(Type type, String json) {
        return mGson.fromJson(json, type);
    }

    /**
     * The bean, or null for null, empty or malformed JSON.
     */
    public <T> T parseIfNull(Class<T> clazz, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The JSON, or null for null.
     */
    public String parseIfNull(Object object) {
        return object == null ? null : mGson.toJson(object);
    }
}
