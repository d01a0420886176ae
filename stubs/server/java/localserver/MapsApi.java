/*
 * Local replacement server: the endpoints of the map screens (suggest service, landmarks and nodes for the maps,
 * translations of single words), computed from landmarks.json and stations.json.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class MapsApi {

    /** Suggestions near a point (latlng without keyword) lie within this distance. */
    static final double NEAR_KM = 3;
    /** At most this many suggestions per kind. */
    static final int SUGGEST_MAX = 20;


    static void register(LocalServer s) {
        s.route("/api/suggest", MapsApi::suggest);
        s.route("/api/suggest_landmark", MapsApi::suggestLandmark);
        s.route("/api/suggest_landmark_hash", r -> Response.text(ShellApi.sha1(LocalServer.data("landmarks.json"))));
        s.route("/api/suggest_node", r -> Response.json(nodes()));
        s.route("/api/suggest_node_hash", r -> Response.text(ShellApi.sha1(LocalServer.data("stations.json"))));
        s.route("/api/suggest_translate_single", MapsApi::translateSingle);
        // url_landmark: an exact route of another area wins over this prefix route.
    }

    static JsonArray landmarks() {
        return LocalServer.json("landmarks.json").getAsJsonArray();
    }

    static JsonArray stations() {
        return LocalServer.json("stations.json").getAsJsonArray();
    }

    /** The value of a language map ({"ja-JP":..,"en-US":..}) in lang, else Japanese. */
    static String localized(JsonElement names, String lang) {
        if (names == null || !names.isJsonObject()) {
            return names == null ? "" : names.getAsString();
        }
        JsonElement v = names.getAsJsonObject().get(lang);
        return (v != null ? v : names.getAsJsonObject().get("ja-JP")).getAsString();
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            array.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    static double[] position(JsonObject landmark) {
        String[] p = landmark.get("spot_position").getAsString().split(",");
        return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    /** Distance in km (equirectangular, fine at city scale). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371;
    }

    /** "lat,lon" of a request parameter, or null. */
    static double[] latlng(String value) {
        try {
            String[] p = value.split(",");
            return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean matches(JsonObject names, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, JsonElement> e : names.entrySet()) {
            if (e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * url_suggest_service ?&lang=&latlng=&keyword=: stations, bus stops (both again in SBA) and landmarks whose names
     * (any language, reading) contain the keyword; with latlng only, those within NEAR_KM, nearest first. Tel: the
     * landmarks whose phone number holds the keyword's digits. No airports in the data: Airport stays empty.
     */
    static Response suggest(Request r) {
        String keyword = r.param("keyword", "");
        double[] at = latlng(r.param("latlng", ""));
        String digits = keyword.replace("-", "");
        List<JsonObject> station = new ArrayList<>(), bus = new ArrayList<>(), landmark = new ArrayList<>(), tel = new ArrayList<>();
        for (JsonElement e : stations()) {
            JsonObject st = e.getAsJsonObject();
            JsonObject name = new JsonObject();
            // ja-JP is the name the route search knows
            name.addProperty("ja-JP", st.get("search_name").getAsString());
            st.getAsJsonObject("name").entrySet().forEach(n -> {
                if (!n.getKey().equals("ja-JP")) {
                    name.add(n.getKey(), n.getValue());
                }
            });
            JsonObject item = item(st.get("lat").getAsDouble(), st.get("lon").getAsDouble(),
                    st.get("type").getAsString().equals("B") ? "Busstop" : "Station", name);
            if (!matches(st.getAsJsonObject("name"), keyword) && !matches(name, keyword)) {
                continue;
            }
            (st.get("type").getAsString().equals("B") ? bus : station).add(item);
        }
        for (JsonElement e : landmarks()) {
            JsonObject lm = e.getAsJsonObject();
            JsonObject name = lm.getAsJsonObject("item_name").deepCopy();
            name.addProperty("ja-YOMIGANA", lm.get("yomi").getAsString());
            double[] p = position(lm);
            if (matches(name, keyword)) {
                landmark.add(item(p[0], p[1], "Landmark", name));
            }
            if (digits.matches("[0-9]+") && lm.get("tel").getAsString().replace("-", "").contains(digits)) {
                tel.add(item(p[0], p[1], "PhoneNo", name));
            }
        }
        List<JsonObject> sba = new ArrayList<>(station);
        sba.addAll(bus);
        JsonObject res = new JsonObject();
        res.add("Station", near(station, at, keyword.isEmpty()));
        res.add("Bus", near(bus, at, keyword.isEmpty()));
        res.add("Landmarks", near(landmark, at, keyword.isEmpty()));
        res.add("SBA", near(sba, at, keyword.isEmpty()));
        res.add("Airport", new JsonArray());
        res.add("Tel", near(tel, at, false));
        return Response.json(res);
    }

    static JsonObject item(double lat, double lon, String type, JsonObject name) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lon);
        o.addProperty("type", type);
        o.add("name", name);
        return o;
    }

    /** Nearest first when a point is given (only those within NEAR_KM when it is the only criterion). */
    static JsonArray near(List<JsonObject> items, double[] at, boolean nearOnly) {
        List<JsonObject> list = new ArrayList<>(items);
        if (at != null) {
            Comparator<JsonObject> byDistance = Comparator.comparingDouble(
                    o -> km(at[0], at[1], o.get("lat").getAsDouble(), o.get("lng").getAsDouble()));
            list.sort(byDistance);
            if (nearOnly) {
                list.removeIf(o -> km(at[0], at[1], o.get("lat").getAsDouble(), o.get("lng").getAsDouble()) > NEAR_KM);
            }
        }
        JsonArray a = new JsonArray();
        list.stream().limit(SUGGEST_MAX).forEach(a::add);
        return a;
    }

    /** url_suggest_service_landmark ?&lang=[&categoryFillter=a,b]: [{i,t,la,ln,c}] of the landmarks in any of the categories. */
    static Response suggestLandmark(Request r) {
        List<String> filter = Arrays.asList(r.param("categoryFillter", "").split(","));
        JsonArray res = new JsonArray();
        for (JsonElement e : landmarks()) {
            JsonObject lm = e.getAsJsonObject();
            List<String> categories = strings(lm.get("category_id"));
            if (!r.param("categoryFillter", "").isEmpty() && categories.stream().noneMatch(filter::contains)) {
                continue;
            }
            double[] p = position(lm);
            JsonObject o = new JsonObject();
            o.addProperty("i", lm.get("item_id").getAsString());
            o.addProperty("t", localized(lm.get("item_name"), r.lang()));
            o.addProperty("la", p[0]);
            o.addProperty("ln", p[1]);
            o.addProperty("c", String.join(",", categories));
            res.add(o);
        }
        return Response.json(res);
    }

    /** url_suggest_service_node: [{nr,p,la,ln,t}] of all stations and bus stops (nr is the route-search name). */
    static JsonArray nodes() {
        JsonArray res = new JsonArray();
        for (JsonElement e : stations()) {
            JsonObject st = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("nr", st.get("search_name").getAsString());
            o.addProperty("p", "");
            o.addProperty("la", st.get("lat").getAsDouble());
            o.addProperty("ln", st.get("lon").getAsDouble());
            o.addProperty("t", st.get("type").getAsString());
            res.add(o);
        }
        return res;
    }

    /**
     * url_suggest_service_translate_single jpword=&lang=: the word in that language (lang ja-YOMIGANA: its reading)
     * for a station (by name or route-search name), a landmark or a word of translate.json; the word itself when none
     * has it. Answered as a JSON string.
     */
    static Response translateSingle(Request r) {
        String word = r.param("jpword", "");
        String lang = r.param("lang", "ja-JP");
        String res = null;
        for (JsonElement e : stations()) {
            JsonObject st = e.getAsJsonObject();
            JsonObject name = st.getAsJsonObject("name");
            if (word.equals(st.get("search_name").getAsString()) || word.equals(name.get("ja-JP").getAsString())) {
                res = name.has(lang) ? name.get(lang).getAsString() : null;
            }
        }
        for (JsonElement e : landmarks()) {
            JsonObject lm = e.getAsJsonObject();
            JsonObject name = lm.getAsJsonObject("item_name");
            if (res == null && word.equals(name.get("ja-JP").getAsString())) {
                res = lang.equals("ja-YOMIGANA") ? lm.get("yomi").getAsString() : name.has(lang) ? name.get(lang).getAsString() : null;
            }
        }
        JsonObject dictionary = LocalServer.json("translate.json").getAsJsonObject();
        if (res == null && dictionary.has(word) && dictionary.getAsJsonObject(word).has(lang)) {
            res = dictionary.getAsJsonObject(word).get(lang).getAsString();
        }
        return Response.text(LocalServer.GSON.toJson(res == null ? word : res));
    }
}
