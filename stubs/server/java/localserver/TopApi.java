/*
 * Local replacement server: the endpoints of the the framework's top screens and menus (top images, weather, news tabs, menu banner, registered free Wi-Fi, main page).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class TopApi {

    static void register(LocalServer s) {
        s.route("/api/topimage_list", TopApi::topImages);
        s.route("/api/weather/*", TopApi::weather);
        s.route("/api/news_tab", r -> part("tabs"));
        s.route("/api/news_category", r -> part("category"));
        s.route("/api/news", r -> news(r, false));
        s.route("/api/news_flyer", r -> news(r, true));
        s.route("/api/menu_banner", TopApi::banners);
        s.route("/api/wifi_list", r -> Response.json(LocalServer.json("top_wifi.json")));
        s.route("/web/main", TopApi::main);
    }

    /** {"<key>": [..]} of top_news.json: the tabs or the categories, which the requests don't filter. */
    private static Response part(String key) {
        JsonObject o = new JsonObject();
        o.add(key, LocalServer.json("top_news.json").getAsJsonObject().get(key));
        return Response.json(o);
    }

    /** The text of a {"ja-JP": .., "en-US": ..} object in the request's language (Japanese when it has none). */
    static String text(Request r, JsonElement texts) {
        JsonObject t = texts.getAsJsonObject();
        JsonElement v = t.get(r.lang());
        return (v != null ? v : t.get("ja-JP")).getAsString();
    }

    /** The top images shown today, at most Limit of them, named in the request's language. */
    static Response topImages(Request r) {
        String today = LocalDate.now().toString();
        int limit = r.intParam("Limit", 30);
        JsonArray list = new JsonArray();
        for (JsonElement e : LocalServer.json("top_images.json").getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            if (list.size() >= limit || today.compareTo(i.get("from").getAsString()) < 0 || today.compareTo(i.get("to").getAsString()) > 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("item_id", i.get("item_id"));
            o.addProperty("item_name", text(r, i.get("name")));
            o.add("upd_date", i.get("upd_date"));
            o.add("logo_img", i.get("logo_img"));
            list.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("AppImgItemDataJSONResult", list);
        return Response.json(res);
    }

    private static final Pattern WEATHER = Pattern.compile("/api/weather/(\\w+)\\.(\\d{4})\\.(\\d{1,2})\\.(\\d{1,2})\\.(\\d{1,2})\\.txt");

    /**
     * /api/weather/<point>.<yyyy>.<M>.<d>.<H>.txt: the weather of a point of top_weather.json at that
     * hour, as three lines: the code (0 sunny, 1 cloudy, 2 rainy, 3 snowy), the point, the temperature.
     */
    static Response weather(Request r) {
        Matcher m = WEATHER.matcher(r.path);
        JsonObject point = m.matches() ? LocalServer.json("top_weather.json").getAsJsonObject().getAsJsonObject(m.group(1)) : null;
        if (point == null) {
            return Response.notFound();
        }
        LocalDate day;
        int hour = Integer.parseInt(m.group(5));
        try {
            day = LocalDate.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
        } catch (RuntimeException e) {
            return Response.notFound();
        }
        if (hour > 23) {
            return Response.notFound();
        }
        JsonArray codes = point.getAsJsonArray("codes");
        int code = codes.get((day.getDayOfYear() * 24 + hour) % codes.size()).getAsInt();
        int temp = point.get("temperature").getAsInt() + (hour >= 9 && hour <= 15 ? 3 : -2) - (code == 3 ? 8 : 0);
        return Response.text(code + "\n" + point.get("name").getAsString() + "\n" + temp + "\n");
    }

    /**
     * The news (or news and flyers), newest first: filtered by item_id and category (comma lists)
     * and by a keyword in the title or text, at most Limit, in the request's language.
     */
    static Response news(Request r, boolean withFlyers) {
        List<String> ids = list(r.param("item_id", ""));
        List<String> categories = list(r.param("category", ""));
        String keyword = r.param("keyword", "");
        int limit = r.intParam("Limit", 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : LocalServer.json("top_news.json").getAsJsonObject().getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            String name = text(r, i.get("item_name"));
            String explanation = text(r, i.get("explanation"));
            if ((!withFlyers && !"news".equals(i.get("type").getAsString()))
                    || (!ids.isEmpty() && !ids.contains(i.get("item_id").getAsString()))
                    || (!categories.isEmpty() && !categories.contains(i.get("category").getAsString()))
                    || (!keyword.isEmpty() && !name.contains(keyword) && !explanation.contains(keyword))) {
                continue;
            }
            JsonObject o = i.deepCopy();
            o.addProperty("item_name", name);
            o.addProperty("explanation", explanation);
            items.add(o);
        }
        items.sort((a, b) -> b.get("reg_date").getAsString().compareTo(a.get("reg_date").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject o : items) {
            if (limit > 0 && list.size() >= limit) {
                break;
            }
            list.add(o);
        }
        return Response.json(list);
    }

    private static List<String> list(String csv) {
        return csv.isEmpty() ? new ArrayList<>() : Arrays.asList(csv.split(","));
    }

    /** The menu's banners, each linking to a page of this server. */
    static Response banners(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : LocalServer.json("top_pages.json").getAsJsonObject().getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("name", b.get("name"));
            o.addProperty("url", LocalServer.BASE + b.get("path").getAsString());
            list.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("banners", list);
        return Response.json(res);
    }

    /** The web top: its title and links in the request's language. */
    static Response main(Request r) {
        JsonObject m = LocalServer.json("top_pages.json").getAsJsonObject().getAsJsonObject("main");
        StringBuilder b = new StringBuilder();
        for (JsonElement e : m.getAsJsonArray("links")) {
            JsonObject l = e.getAsJsonObject();
            b.append(ShellApi.link(l.get("href").getAsString(), text(r, l.get("label"))));
        }
        String title = text(r, m.get("title"));
        return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body>\n<h1>" + title + "</h1>\n" + b + "</body></html>\n");
    }
}
