/*
 * Local replacement server: the endpoints of the the framework's other screens (disaster information, news, flyers, recruiting, mail, guide, stamp rally).
 * Lists are computed from the screens_*.json data files (mail from content_mail.json, stations
 * from stations.json) with the request's filters, language and limit; the stamp rally keeps its
 * registrations while the server runs.
 */
package localserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class ScreensApi {

    /** Pre-registration ids given out, with the group each was given for. */
    static final Map<String, String> PRE_IDS = new ConcurrentHashMap<>();

    static void register(LocalServer s) {
        s.route("/api/disasterinfo", ScreensApi::disaster);
        s.route("/api/flayer", r -> infoBase(r, "screens_flayers.json", "LiteratureItemDataJSONResult"));
        s.route("/api/recruit", r -> infoBase(r, "screens_recruits.json", "AvailableRecruitTemplateItemDataJSONResult"));
        s.route("/api/flyer2", ScreensApi::flyers);
        s.route("/api/mail_list", ScreensApi::mailList);
        s.route("/web/timetable_and_floor", ScreensApi::timetablePage);
        s.route("/api/stamp_list", ScreensApi::stamps);
        s.route("/api/stamp_access", ScreensApi::stampAccess);
        s.route("/api/stamp_preregist", ScreensApi::preRegist);
        s.route("/api/stamp_appregist", ScreensApi::appRegist);
        s.route("/img/*", ScreensApi::stampTop);
    }

    /** The items in the language as a plain array, at most Limit of them (Limit 0 or absent: all). */
    static Response array(Request r, List<JsonObject> list) {
        int limit = r.intParam("Limit", 0);
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            if (limit <= 0 || a.size() < limit) {
                a.add(ContentApi.localized(o, r.lang()));
            }
        }
        return Response.json(a);
    }

    /** Whether the item's name or text in the language (or in Japanese) holds the keyword. */
    static boolean has(JsonObject o, String keyword, String lang) {
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String field : new String[] {"item_name", "explanation"}) {
            if (ContentApi.loc(o.get(field), lang).toLowerCase(Locale.ROOT).contains(k) || ContentApi.loc(o.get(field), "ja-JP").contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Newest first by a date field ("yyyy/MM/dd HH:mm:ss" and "yyyy-MM-dd HH:mm:ss" sort as text). */
    static void newestFirst(List<JsonObject> list, String field) {
        list.sort(Comparator.comparing((JsonObject o) -> o.get(field).getAsString()).reversed());
    }

    /** Disaster information: item_id, area_id, keyword, level (LEVEL001: starred only); newest first. */
    static Response disaster(Request r) {
        String keyword = r.param("keyword", "");
        String level = r.param("level", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : ContentApi.items("screens_disaster.json")) {
            if (ContentApi.filter(r, "item_id", "item_id").test(o) && ContentApi.filter(r, "area_id", "area_id").test(o)
                    && (level.isEmpty() || level.equals(o.get("level").getAsString())) && has(o, keyword, r.lang())) {
                list.add(o);
            }
        }
        newestFirst(list, "upd_date");
        return ContentApi.answer(r, "DisasterInfoItemDataJSONResult", list);
    }

    /** Flyers and recruiting (the info-base lists): item_id; newest first. */
    static Response infoBase(Request r, String file, String root) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : ContentApi.items(file)) {
            if (ContentApi.filter(r, "item_id", "item_id").test(o)) {
                list.add(o);
            }
        }
        newestFirst(list, "upd_date");
        return ContentApi.answer(r, root, list);
    }

    /** Flyers in the news format (a plain array): item_id, category, keyword, Limit; newest first. */
    static Response flyers(Request r) {
        String keyword = r.param("keyword", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : ContentApi.items("screens_flyers.json")) {
            if (ContentApi.filter(r, "item_id", "item_id").test(o) && ContentApi.filter(r, "category", "category").test(o)
                    && has(o, keyword, r.lang())) {
                list.add(o);
            }
        }
        newestFirst(list, "reg_date");
        return array(r, list);
    }

    /** The push mails, newest first (the list request names no language: Japanese). */
    static Response mailList(Request r) {
        List<JsonObject> list = ContentApi.items("content_mail.json");
        newestFirst(list, "received");
        return array(r, list);
    }

    /** The timetable and floor page of a station (name: its name or its search name), in the page's language. */
    static Response timetablePage(Request r) {
        String name = r.param("name", "");
        for (JsonObject o : ContentApi.items("stations.json")) {
            if (name.equals(o.get("search_name").getAsString()) || name.equals(ContentApi.loc(o.get("name"), "ja-JP"))) {
                String title = ContentApi.esc(ContentApi.loc(o.get("name"), r.lang()));
                return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                        + title + "</h1>\n<p>" + ContentApi.esc(o.get("agency").getAsString()) + "</p>\n</body></html>\n");
            }
        }
        return Response.notFound();
    }

    /** A stamp item as the app reads it: a group header carries its message and stamp count as JSON text. */
    static JsonObject stamp(JsonObject o, String lang) {
        JsonObject out = ContentApi.localized(o, lang);
        if (o.has("stamp_num")) {
            JsonObject text = new JsonObject();
            text.addProperty("MESSAGE", ContentApi.loc(o.get("message"), lang));
            text.add("SETTING-STAMP-NUM", o.get("stamp_num"));
            out.addProperty("explanation", text.toString());
        }
        return out;
    }

    /**
     * Stamp rally: scon_type=HEDER gives the groups, scon_group_id the stamps of a group, item_id
     * any item; keyword in the name; at most Limit.
     */
    static Response stamps(Request r) {
        boolean headers = r.param("scon_type", "").equals("HEDER");
        boolean byId = !r.param("item_id", "").isEmpty();
        String keyword = r.param("keyword", "");
        int limit = r.intParam("Limit", 0);
        JsonArray a = new JsonArray();
        for (JsonObject o : ContentApi.items("screens_stamps.json")) {
            boolean header = o.get("scon_type").getAsString().equals("HEDER");
            if ((byId || header == headers) && ContentApi.filter(r, "item_id", "item_id").test(o)
                    && ContentApi.filter(r, "scon_group_id", "scon_group_id").test(o)
                    && ContentApi.loc(o.get("item_name"), r.lang()).contains(keyword) && (limit <= 0 || a.size() < limit)) {
                a.add(stamp(o, r.lang()));
            }
        }
        JsonObject res = new JsonObject();
        res.add("StampItemDataJSONResult", a);
        return Response.json(res);
    }

    /** The stamps of a group (ids), or an empty list for an unknown group. */
    static List<String> stampIds(String group) {
        List<String> ids = new ArrayList<>();
        for (JsonObject o : ContentApi.items("screens_stamps.json")) {
            if (o.get("scon_group_id").getAsString().equals(group)) {
                ids.add(o.get("item_id").getAsString());
            }
        }
        return ids;
    }

    static JsonObject header(String group) {
        for (JsonObject o : ContentApi.items("screens_stamps.json")) {
            if (o.has("stamp_num") && o.get("item_id").getAsString().equals(group)) {
                return o;
            }
        }
        return null;
    }

    static Response result(boolean ok, String preId) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        if (preId != null) {
            o.addProperty("pre_id", ok ? preId : "");
        }
        return Response.json(o);
    }

    /** A stamp taken: the pre-registration id and a stamp of its group. */
    static Response stampAccess(Request r) {
        String group = PRE_IDS.get(r.param("pre_id", ""));
        return result(group != null && stampIds(group).contains(r.param("code", "")), null);
    }

    /** Registration to a group: gender (text01), area (text02) and the start time (text04) are needed. */
    static Response preRegist(Request r) {
        String group = r.param("group_id", "");
        boolean ok = header(group) != null && !r.param("text01", "").isEmpty() && !r.param("text02", "").isEmpty()
                && r.param("text04", "").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}");
        String preId = "P" + (PRE_IDS.size() + 1);
        if (ok) {
            PRE_IDS.put(preId, group);
        }
        return result(ok, preId);
    }

    /**
     * The prize application of a registration: name, address and phone (text05, text07, text08),
     * and stamps ("id@yyyy/MM/dd HH:mm;...") of the group, at least as many as it asks for.
     */
    static Response appRegist(Request r) {
        String group = PRE_IDS.get(r.param("pre_id", ""));
        JsonObject h = group == null || !group.equals(r.param("group_id", "")) ? null : header(group);
        boolean ok = h != null && !r.param("text05", "").isEmpty() && !r.param("text07", "").isEmpty() && !r.param("text08", "").isEmpty();
        List<String> got = new ArrayList<>();
        for (String s : r.param("stamps", "").split(";")) {
            String id = s.split("@")[0];
            ok &= s.isEmpty() || (s.matches("[^@]+@\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}") && stampIds(group).contains(id) && !got.contains(id));
            if (!s.isEmpty()) {
                got.add(id);
            }
        }
        return result(ok && got.size() >= h.get("stamp_num").getAsInt(), null);
    }

    /** /img/stamp_top.png and /img/stamp_top_<language>.png: the rally's top picture, a colour per language. */
    static Response stampTop(Request r) throws IOException {
        String lang = r.path.equals("/img/stamp_top.png") ? "ja-JP" : r.path.replaceAll("^/img/stamp_top_(.+)\\.png$", "$1");
        if (!Arrays.asList("ja-JP", "en-US", "ko-KR", "zh-Hans-CN", "zh-Hant-HK", "th-TH").contains(lang)) {
            return Response.notFound();
        }
        return Response.bytes("image/png", ContentApi.png(320, 120, lang.hashCode() & 0xFFFFFF | 0x404040));
    }
}
