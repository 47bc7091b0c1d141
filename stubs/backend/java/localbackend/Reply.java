// Part of the stand-in for the app's backend (stubs/backend): one HTTP answer.
package localbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of an answer; a null body sends no content at all. */
public class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, JsonElement json) {
        return text(status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    public static Reply json(JsonElement json) {
        return json(200, json);
    }

    /** A JSON object with one member, e.g. {"Gyms":[...]}. */
    public static Reply wrap(int status, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return json(status, o);
    }

    /** {"error":{"code":status,"message":...}} */
    public static Reply error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", status);
        e.addProperty("message", message);
        return wrap(status, "error", e);
    }

    public static Reply ok() {
        return json(200, new JsonObject());
    }

    /** Status only, no body (Content-Length 0). */
    public static Reply empty(int status) {
        return new Reply(status, null, null);
    }

    public static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(int status, String title, String bodyHtml) {
        return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head><body>" + bodyHtml + "</body></html>");
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
