/*
 * Local replacement server: the endpoints of the treasure hunt, push, GPS log and the background services.
 * The treasures (services_treasures.json) lie at spots of landmarks.json; each uuid's finds are kept
 * in FOUND, and the list, top message, bingo, present and point pages are computed from them.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class ServicesApi {

    /** item ids each uuid has found (url_treasure_set) */
    public static final Map<String, Set<String>> FOUND = new ConcurrentHashMap<>();

    static void register(LocalServer s) {
        s.route("/api/treasure_list", ServicesApi::list);
        s.route("/api/treasure_set", r -> {
            if (item(r.param("item_id", "")) == null || r.param("uuid", "").isEmpty()) {
                return Response.notFound();
            }
            found(r).add(r.param("item_id"));
            return Response.text("OK");
        });
        s.route("/api/treasure_clear", r -> {
            FOUND.remove(r.param("uuid", ""));
            return Response.text("OK");
        });
        s.route("/api/treasure_top_message", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("message", String.format(data().get("message").getAsString(), treasures().size()));
            return Response.json(o);
        });
        s.route("/web/treasure_usage", r -> {
            StringBuilder b = new StringBuilder("<ol>\n");
            for (JsonElement e : data().getAsJsonArray("usage")) {
                b.append("<li>").append(e.getAsString()).append("</li>\n");
            }
            return page("遊び方", b.append("</ol>\n").toString());
        });
        s.route("/web/treasure_bingo", r -> {
            StringBuilder b = new StringBuilder("<p>");
            for (JsonElement e : treasures()) {
                b.append(found(r).contains(id(e)) ? "●" : "○");
            }
            return page("ビンゴ", b.append(found(r).size() == treasures().size() ? " BINGO!" : "").append("</p>\n").toString());
        });
        s.route("/web/treasure_present", r -> {
            StringBuilder b = new StringBuilder("<ul>\n");
            for (JsonElement e : data().getAsJsonArray("presents")) {
                int need = e.getAsJsonObject().get("need").getAsInt();
                b.append("<li>").append(e.getAsJsonObject().get("name").getAsString())
                        .append(found(r).size() >= need ? ": もらえます" : ": あと" + (need - found(r).size()) + "個").append("</li>\n");
            }
            return page("プレゼント", b.append("</ul>\n").toString());
        });
        s.route("/web/treasure_point", r -> {
            int point = 0;
            for (JsonElement e : treasures()) {
                point += found(r).contains(id(e)) ? e.getAsJsonObject().get("point").getAsInt() : 0;
            }
            return page("ポイント", "<p>" + point + " pt</p>\n");
        });
    }

    /** ?type=hant (not found yet) | get (found) | all, [&item_id=], &uuid= : the treasures as the app reads them */
    static Response list(Request r) {
        String type = r.param("type", "");
        if (!type.equals("hant") && !type.equals("get") && !type.equals("all") || r.param("uuid", "").isEmpty()) {
            return new Response(400, "text/plain", new byte[0]);
        }
        Set<String> found = found(r);
        JsonObject radar = data().getAsJsonObject("radar");
        JsonArray res = new JsonArray();
        for (JsonElement e : treasures()) {
            JsonObject t = e.getAsJsonObject();
            if (type.equals("hant") && found.contains(id(e)) || type.equals("get") && !found.contains(id(e))
                    || !r.param("item_id", id(e)).equals(id(e))) {
                continue;
            }
            JsonObject lm = landmark(t.get("landmark").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("item_id", id(e));
            for (String k : new String[] {"item_name", "explanation"}) {
                o.add(k, lm.getAsJsonObject(k).get("ja-JP"));
            }
            for (String k : new String[] {"yomi", "holiday_other", "businesshours", "url", "tel", "zip_code", "address", "spot_position",
                    "logo_img", "info1_img", "info2_img", "info3_img", "info4_img"}) {
                o.add(k, lm.get(k));
            }
            o.add("ble_uuid", data().get("ble_uuid"));
            for (Map.Entry<String, JsonElement> k : radar.entrySet()) {
                o.add(k.getKey(), k.getValue());
            }
            for (String k : new String[] {"ble_major", "ble_minor", "ble_scan_timeout_msec"}) {
                o.add(k, t.get(k));
            }
            res.add(o);
        }
        return Response.json(res);
    }

    private static JsonObject data() {
        return LocalServer.json("services_treasures.json").getAsJsonObject();
    }

    private static JsonArray treasures() {
        return data().getAsJsonArray("treasures");
    }

    private static String id(JsonElement t) {
        return t.getAsJsonObject().get("item_id").getAsString();
    }

    private static JsonElement item(String id) {
        for (JsonElement e : treasures()) {
            if (id(e).equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static JsonObject landmark(String id) {
        for (JsonElement e : LocalServer.json("landmarks.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("item_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no landmark " + id);
    }

    private static Set<String> found(Request r) {
        return FOUND.computeIfAbsent(r.param("uuid", ""), k -> ConcurrentHashMap.newKeySet());
    }

    static Response page(String title, String body) {
        return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "</body></html>\n");
    }
}
