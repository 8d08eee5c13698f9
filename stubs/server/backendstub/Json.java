/*
 * Builds org.json objects from alternating key/value arguments, turning null into JSONObject.NULL
 * and collections into arrays, and rethrows JSONException as IllegalArgumentException.
 */
package backendstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/** Small builders over org.json (Android's put(name, null) would drop the key, so nulls become JSON null). */
final class Json {
    private Json() {
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], wrap(kv[i + 1]));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = o(kv);
        put(o, "status", "ok");
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static Object wrap(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<?>) v) a.put(wrap(x));
            return a;
        }
        return v;
    }

    /** A copy of a catalogue entry with only the given keys (missing ones as null). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) put(o, k, src.isNull(k) ? null : src.opt(k));
        return o;
    }

    static JSONArray pickAll(JSONArray src, String... keys) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < src.length(); i++) a.put(pick(src.optJSONObject(i), keys));
        return a;
    }
}
