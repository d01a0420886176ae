/*
 * Local replacement server: the endpoints of the content screens (information, spots, shops,
 * events, specials, push mail), their web pages (KTP coupon, Port Liner information) and the
 * images that every screen asks for by hash. Lists are computed from the data files
 * (landmarks.json and content_*.json) with the request's filters, language and limit.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class ContentApi {

    static void register(LocalServer s) {
        s.route("/api/image", ContentApi::image);
        s.route("/api/landmark", r -> spots(r, "landmarks.json", "LandmarkItemDataJSONResult"));
        s.route("/api/shop", r -> spots(r, "content_shops.json", "ShopItemDataJSONResult"));
        s.route("/api/info", ContentApi::info);
        s.route("/api/event", ContentApi::event);
        s.route("/api/special", ContentApi::special);
        s.route("/api/mail", ContentApi::mail);
        s.route("/web/coupon_ktp", ContentApi::couponPage);
        s.route("/web/portliner_info", ContentApi::portlinerPage);
    }

    static Response badRequest(String why) {
        return new Response(400, "text/plain; charset=utf-8", why.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The items of a data file (a JSON array) as objects. */
    static List<JsonObject> items(String file) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : LocalServer.json(file).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A text in the language (Japanese when the text has none); plain strings as they are. */
    static String loc(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonObject()) {
            JsonElement v = e.getAsJsonObject().get(lang);
            return (v != null ? v : e.getAsJsonObject().get("ja-JP")).getAsString();
        }
        return e.getAsString();
    }

    /** An item as the app reads it: texts in the language, other fields as they are. */
    static JsonObject localized(JsonObject o, String lang) {
        JsonObject out = new JsonObject();
        for (String k : o.keySet()) {
            JsonElement v = o.get(k);
            out.add(k, v.isJsonObject() ? new com.google.gson.JsonPrimitive(loc(v, lang)) : v);
        }
        return out;
    }

    /** Whether a comma list names the value, or one of the values of an array field. */
    static boolean named(String csv, JsonElement values) {
        List<String> wanted = Arrays.asList(csv.split(","));
        if (values != null && values.isJsonArray()) {
            for (JsonElement v : values.getAsJsonArray()) {
                if (wanted.contains(v.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return values != null && wanted.contains(values.getAsString());
    }

    /** Keeps the items a comma-list parameter names in a field; an absent parameter keeps all. */
    static Predicate<JsonObject> filter(Request r, String param, String field) {
        String csv = r.param(param, "");
        return o -> csv.isEmpty() || named(csv, o.get(field));
    }

    /** The root object with the items in the language, at most Limit of them (Limit 0 or absent: all). */
    static Response answer(Request r, String root, List<JsonObject> list) {
        int limit = r.intParam("Limit", 0);
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            if (limit > 0 && a.size() >= limit) {
                break;
            }
            a.add(localized(o, r.lang()));
        }
        JsonObject res = new JsonObject();
        res.add(root, a);
        return Response.json(res);
    }

    /**
     * Spots and shops: item_id, category_id, area_id (comma lists), keyword (name, reading,
     * text or address; it overrides area and category), sort=lat,lon (nearest first) or JPSort
     * (by reading), else the file's order.
     */
    static Response spots(Request r, String file, String root) {
        String keyword = r.param("keyword", "").toLowerCase(Locale.ROOT);
        String lang = r.lang();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items(file)) {
            if (!filter(r, "item_id", "item_id").test(o)) {
                continue;
            }
            if (!keyword.isEmpty()) {
                String text = (loc(o.get("item_name"), lang) + "\n" + loc(o.get("item_name"), "ja-JP") + "\n" + loc(o.get("yomi"), lang)
                        + "\n" + loc(o.get("explanation"), lang) + "\n" + loc(o.get("address"), lang)).toLowerCase(Locale.ROOT);
                if (!text.contains(keyword)) {
                    continue;
                }
            } else if (!filter(r, "category_id", "category_id").test(o) || !filter(r, "area_id", "area_id").test(o)) {
                continue;
            }
            list.add(o);
        }
        String sort = r.param("sort", "");
        if (sort.equals("JPSort")) {
            list.sort(Comparator.comparing(o -> o.get("yomi").getAsString()));
        } else if (!sort.isEmpty()) {
            double[] at = latLon(sort);
            if (at == null) {
                return badRequest("sort");
            }
            list.sort(Comparator.comparingDouble(o -> distance(at, latLon(o.get("spot_position").getAsString()))));
        }
        return answer(r, root, list);
    }

    static double[] latLon(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Squared degrees, lon scaled by the latitude: enough to order nearby places. */
    static double distance(double[] a, double[] b) {
        double dLat = a[0] - b[0];
        double dLon = (a[1] - b[1]) * Math.cos(Math.toRadians(a[0]));
        return dLat * dLat + dLon * dLon;
    }

    /** Information: item_id, newest first. */
    static Response info(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items("content_info.json")) {
            if (filter(r, "item_id", "item_id").test(o)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("upd_date").getAsString()).reversed());
        return answer(r, "InformationItemDataJSONResult", list);
    }

    static Date day(String s) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        f.setLenient(false);
        return f.parse(s);
    }

    /**
     * Events: item_id, area_id; from and to (yyyy/MM/dd, both or neither) give the events that
     * overlap those days; without a period or ids, the events not over yet. By start day.
     */
    static Response event(Request r) throws ParseException {
        String from = r.param("from", "");
        String to = r.param("to", "");
        Date start;
        Date end;
        try {
            if (from.isEmpty() != to.isEmpty()) {
                return badRequest("from and to");
            }
            if (!from.isEmpty()) {
                start = day(from);
                end = day(to);
            } else if (r.param("item_id", "").isEmpty()) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                start = day(f.format(new Date()));
                end = day("9999/12/31");
            } else {
                start = day("0001/01/01");
                end = day("9999/12/31");
            }
        } catch (ParseException e) {
            return badRequest("date");
        }
        if (start.after(end)) {
            return badRequest("from after to");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items("content_events.json")) {
            if (filter(r, "item_id", "item_id").test(o) && filter(r, "area_id", "area_id").test(o)
                    && !day(o.get("start_date").getAsString()).after(end) && !day(o.get("end_date").getAsString()).before(start)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("start_date").getAsString()).thenComparing(o -> o.get("item_id").getAsString()));
        return answer(r, "EventItemDataJSONResult", list);
    }

    /**
     * Special contents: scon_type=HEDER gives the group headers, scon_group_id the contents of a
     * group, item_id any item (header or contents); with none of them, all contents.
     */
    static Response special(Request r) {
        boolean headers = r.param("scon_type", "").equals("HEDER");
        boolean byId = !r.param("item_id", "").isEmpty();
        String keyword = r.param("keyword", "").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items("content_specials.json")) {
            boolean header = o.get("scon_type").getAsString().equals("HEDER");
            if ((byId || header == headers) && filter(r, "item_id", "item_id").test(o)
                    && filter(r, "scon_group_id", "scon_group_id").test(o)
                    && loc(o.get("item_name"), r.lang()).toLowerCase(Locale.ROOT).contains(keyword)) {
                list.add(o);
            }
        }
        return answer(r, "SpecialContentsItemDataJSONResult", list);
    }

    /** One push mail by id: {id, subject, content, received}; an unknown id is not found. */
    static Response mail(Request r) {
        for (JsonObject o : items("content_mail.json")) {
            if (o.get("id").getAsString().equals(r.param("id", ""))) {
                return Response.json(localized(o, r.lang()));
            }
        }
        return Response.notFound();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The KTP coupon of a spot (item_id) in the page's language (lang); no coupon: not found. */
    static Response couponPage(Request r) {
        for (JsonObject o : items("landmarks.json")) {
            if (o.get("item_id").getAsString().equals(r.param("item_id", "")) && o.has("coupon")) {
                String name = esc(loc(o.get("item_name"), r.lang()));
                return ShellApi.page(r, "coupon", "<h2>" + name + "</h2>\n<p>" + esc(loc(o.get("coupon"), r.lang())) + "</p>\n"
                        + ShellApi.link("jstyle://LandmarkDetail?id=" + o.get("item_id").getAsString(), name)
                        + ShellApi.link("jstyle://WebViewClose", ShellApi.text(r, "close")));
            }
        }
        return Response.notFound();
    }

    /** The Port Liner information page: the section that content names, in the page's language. */
    static Response portlinerPage(Request r) {
        JsonObject p = LocalServer.json("content_portliner.json").getAsJsonObject();
        JsonElement section = p.getAsJsonObject("contents").get(r.param("content", ""));
        if (section == null) {
            return Response.notFound();
        }
        String title = esc(loc(p.get("title"), r.lang()));
        return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n<p>" + esc(loc(section, r.lang())) + "</p>\n</body></html>\n");
    }

    /**
     * /api/image?hash=<h>[&size=WxH]: a plain picture for an image hash, one solid colour taken
     * from the hash, in the size asked for (64x64 by default); an empty hash is not found.
     */
    static Response image(Request r) throws IOException {
        String hash = r.param("hash", "");
        if (hash.isEmpty()) {
            return Response.notFound();
        }
        int w = 64, h = 64;
        String size = r.param("size", "");
        if (size.matches("\\d{1,4}x\\d{1,4}")) {
            w = Math.max(1, Math.min(1024, Integer.parseInt(size.split("x")[0])));
            h = Math.max(1, Math.min(1024, Integer.parseInt(size.split("x")[1])));
        }
        int rgb = hash.hashCode() & 0xFFFFFF | 0x404040;
        return Response.bytes("image/png", png(w, h, rgb));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(row);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[] {8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
