/*
 * Local replacement server, start path: app config, landmark codes, translations, login session,
 * survey check, push token, GPS log, weather, and the web pages of the root screen (the five menu
 * pages, terms of service, login/logout/withdraw, survey, coupon, guide).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class ShellApi {

    /** uuids that logged in on the login page */
    public static final Set<String> LOGGED_IN = ConcurrentHashMap.newKeySet();
    /** uuids that answered the survey */
    public static final Set<String> ANSWERED = ConcurrentHashMap.newKeySet();
    /** push token registered per uuid */
    public static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();

    static void register(LocalServer s) {
        s.route("/api/appconfig", r -> Response.json(LocalServer.json("appconfig.json")));
        s.route("/api/code/*", ShellApi::code);
        s.route("/api/suggest_translate_hash", r -> Response.text(sha1(LocalServer.data("translate.json"))));
        s.route("/api/suggest_translate", ShellApi::translate);
        s.route("/api/active_login_session", r -> Response.text(LOGGED_IN.contains(r.param("uuid", "")) ? "true" : "false"));
        s.route("/api/question_check", r -> Response.text(ANSWERED.contains(r.param("uuid", "")) ? "answered" : "null"));
        s.route("/api/push", ShellApi::push);
        s.route("/api/gps_log", r -> Response.text("OK"));
        s.route("/api/weather_hour", r -> weather(r, false));
        s.route("/api/weather_week", r -> weather(r, true));
        s.route("/web/menu1", r -> menu(r, "menu1"));
        s.route("/web/menu2", r -> menu(r, "menu2"));
        s.route("/web/menu3", r -> menu(r, "menu3"));
        s.route("/web/menu4", r -> menu(r, "menu4"));
        s.route("/web/menu5", r -> menu(r, "menu5"));
        s.route("/web/tos", r -> page(r, "tos", "<p>" + text(r, "tos_body") + "</p>"));
        s.route("/web/tos_etc", r -> page(r, "tos", "<p>" + text(r, "tos_body") + "</p>"));
        s.route("/web/guide", r -> page(r, "guide", "<p>" + text(r, "guide_body") + "</p>"));
        s.route("/web/login", r -> page(r, "login", link("/web/login/submit?uuid=" + r.param("uuid", ""), text(r, "login"))));
        s.route("/web/login/submit", r -> {
            LOGGED_IN.add(r.param("uuid", ""));
            return page(r, "login", link("jstyle://WebViewClose", text(r, "close")));
        });
        s.route("/web/logout", r -> {
            LOGGED_IN.remove(r.param("uuid", ""));
            return page(r, "logout", link("jstyle://WebViewClose", text(r, "close")));
        });
        s.route("/web/withdraw", r -> {
            LOGGED_IN.remove(r.param("uuid", ""));
            ANSWERED.remove(r.param("uuid", ""));
            return page(r, "withdraw", link("jstyle://WebViewClose", text(r, "close")));
        });
        s.route("/web/question", r -> page(r, "question", link("/web/question/answer?uuid=" + r.param("uuid", ""), text(r, "answer"))));
        s.route("/web/question/answer", r -> {
            ANSWERED.add(r.param("uuid", ""));
            return page(r, "question", link("jstyle://WebViewClose", text(r, "close")));
        });
        s.route("/web/coupon", r -> page(r, "coupon", link("jstyle://LandmarkDetail?id=LM0001", text(r, "coupon"))
                + link("jstyle://QRCameraStart", "QR") + link("jstyle://PhotoSelect?type=camera", "Photo")
                + link("jstyle://PhotoSelect?type=saved", "Album") + link("jstyle://BLEScan", "BLE")
                + link("jstyle://NextWeb?url=" + LocalServer.BASE + "web/coupon?", text(r, "coupon"))
                + (r.param("action") != null ? "<p>" + r.param("action") + " " + r.param("errorcode", "") + " " + r.param("data", "") + "</p>" : "")
                + link("jstyle://WebViewClose", text(r, "close"))));
    }

    /** A text of texts.json in the request's language (Japanese when it has none). */
    static String text(Request r, String key) {
        JsonObject t = LocalServer.json("texts.json").getAsJsonObject().getAsJsonObject(key);
        JsonElement v = t.get(r.lang());
        return (v != null ? v : t.get("ja-JP")).getAsString();
    }

    static String link(String href, String label) {
        return "<p><a href=\"" + href + "\">" + label + "</a></p>\n";
    }

    static Response page(Request r, String titleKey, String body) {
        return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + text(r, titleKey)
                + "</title></head>\n<body>\n<h1>" + text(r, titleKey) + "</h1>\n" + body + "</body></html>\n");
    }

    /** One of the five menu pages: its links from menus.json, labelled in the request's language. */
    static Response menu(Request r, String name) {
        JsonObject m = LocalServer.json("menus.json").getAsJsonObject().getAsJsonObject(name);
        StringBuilder b = new StringBuilder();
        for (JsonElement e : m.getAsJsonArray("links")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject label = l.getAsJsonObject("label");
            JsonElement v = label.get(r.lang());
            b.append(link(l.get("href").getAsString(), (v != null ? v : label.get("ja-JP")).getAsString()));
        }
        return page(r, name, b.toString());
    }

    /** /api/code/<langId>/code.json: the landmark codes with their names in that language. */
    static Response code(Request r) {
        String[] p = r.path.split("/");
        if (p.length != 5 || !p[4].equals("code.json")) {
            return Response.notFound();
        }
        String lang = p[3];
        JsonArray list = new JsonArray();
        for (JsonElement e : LocalServer.json("codes.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonElement name = c.getAsJsonObject("name").get(lang);
            if (name == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", c.get("code").getAsString());
            o.add("name", name);
            o.add("textsize", c.get("textsize"));
            o.add("enable_scene", c.get("enable_scene"));
            list.add(o);
        }
        if (list.size() == 0) {
            return Response.notFound();
        }
        JsonObject res = new JsonObject();
        res.add("landmark", list);
        return Response.json(res);
    }

    /** jp word -> word in the requested language, for the words that have one */
    static Response translate(Request r) {
        String lang = r.param("lang", "");
        JsonObject res = new JsonObject();
        for (Map.Entry<String, JsonElement> e : LocalServer.json("translate.json").getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue().getAsJsonObject().get(lang);
            if (v != null) {
                res.add(e.getKey(), v);
            }
        }
        return Response.json(res);
    }

    static Response push(Request r) {
        JsonObject o;
        try {
            o = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Response(400, "text/plain", new byte[0]);
        }
        if (!"1".equals(str(o, "PushServiceType")) || str(o, "PushDeviceId").isEmpty() || str(o, "uuid").isEmpty()) {
            return new Response(400, "text/plain", new byte[0]);
        }
        PUSH_TOKENS.put(str(o, "uuid"), str(o, "PushDeviceId"));
        return Response.text("OK");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? "" : e.getAsString();
    }

    /**
     * The forecast of a point of weather.json from now on: one entry a day for a week, or one an
     * hour for a day; the point's patterns repeat from the day of the year or the hour on.
     */
    static Response weather(Request r, boolean week) {
        JsonObject point = LocalServer.json("weather.json").getAsJsonObject().getAsJsonObject(r.param("strEki", ""));
        if (point == null) {
            return Response.notFound();
        }
        JsonArray codes = point.getAsJsonArray(week ? "codes" : "hour_codes");
        JsonObject names = LocalServer.json("weather_names.json").getAsJsonObject();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        if (week) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        int base = point.get("temperture").getAsInt();
        JsonArray results = new JsonArray();
        for (int i = 0; i < (week ? 7 : 24); i++) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int k = (week ? c.get(Calendar.DAY_OF_YEAR) : hour) % codes.size();
            int code = codes.get(k).getAsInt();
            int kind = code < 100 ? code / 10 : code / 100;
            int prec = kind == 1 ? 0 : (kind == 2 ? 1 : 4);
            JsonObject o = new JsonObject();
            o.addProperty("weather_date", f.format(c.getTime()));
            o.addProperty("weather_code", code);
            JsonObject n = names.getAsJsonObject(String.valueOf(code));
            o.add("weather_name", n.get("ja-JP"));
            o.addProperty("precipitation", prec);
            o.addProperty("precipitationText", (kind == 1 ? 10 : kind == 2 ? 30 : 70) + "%");
            o.addProperty("high_temperture", base + 5 - k % 3);
            o.addProperty("low_temperture", base - 4 + k % 2);
            o.addProperty("weather_hour", hour);
            o.addProperty("temperture", base + (hour >= 9 && hour <= 15 ? 3 : 0) - (kind == 3 ? 2 : 0));
            results.add(o);
            c.add(week ? Calendar.DATE : Calendar.HOUR_OF_DAY, 1);
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", "OK");
        res.add("results", results);
        return Response.json(res);
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
