/*
 * Local replacement server: the endpoints of the web screens of the app (photo upload, site
 * archives, walking points).
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class WebApi {

    /** the last photo uploaded per uuid: its file name and size */
    public static final Map<String, String> PHOTOS = new ConcurrentHashMap<>();

    static void register(LocalServer s) {
        s.route("/api/photo_upload", WebApi::photoUpload);
        s.route("/web/archive/*", WebApi::archive);
        s.route("/web/walkingpoint", WebApi::walkingPoint);
    }

    /**
     * POST /api/photo_upload?uuid=&type=camera|saved, multipart with one JPEG part "imgfile":
     * kept as the user's photo; anything else is refused.
     */
    static Response photoUpload(Request r) {
        String uuid = r.param("uuid", "");
        String type = r.param("type", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"imgfile\"; filename=\"");
        int data = body.indexOf("\r\n\r\n", part);
        if (!"POST".equals(r.method) || uuid.isEmpty() || !type.matches("camera|saved") || part < 0 || data < 0
                || !body.startsWith("\u00ff\u00d8", data + 4)) {
            return new Response(400, "text/plain", new byte[0]);
        }
        int nameStart = part + "name=\"imgfile\"; filename=\"".length();
        String name = body.substring(nameStart, body.indexOf('"', nameStart));
        int end = body.indexOf("\r\n--", data + 4);
        PHOTOS.put(uuid, name + " " + ((end < 0 ? body.length() : end) - data - 4));
        return Response.text("OK");
    }

    /**
     * /web/archive/<menu>.zip: the offline copy of a menu page, its index.html made from the
     * menu's links in menus.json, with the files of web_archive.json beside it.
     */
    static Response archive(Request r) throws Exception {
        String name = r.path.substring("/web/archive/".length());
        JsonObject menu = name.endsWith(".zip") ? LocalServer.json("menus.json").getAsJsonObject()
                .getAsJsonObject(name.substring(0, name.length() - 4)) : null;
        if (menu == null) {
            return Response.notFound();
        }
        StringBuilder index = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<link rel=\"stylesheet\" href=\"css/style.css\"></head>\n<body>\n");
        for (JsonElement e : menu.getAsJsonArray("links")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject label = l.getAsJsonObject("label");
            index.append(ShellApi.link(l.get("href").getAsString(),
                    label.get("ja-JP").getAsString() + " / " + label.get("en-US").getAsString()));
        }
        index.append("</body></html>\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> f : LocalServer.json("web_archive.json").getAsJsonObject().entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return Response.bytes("application/zip", out.toByteArray());
    }

    /**
     * /web/walkingpoint?uuid=&from=yyyy/MM/dd&walk=c1|..|c31&v=MD5(uuid+from+walk+key): the
     * points of each day from its steps; a request whose signature or data doesn't hold is refused.
     */
    static Response walkingPoint(Request r) throws Exception {
        JsonObject rule = LocalServer.json("web_walkingpoint.json").getAsJsonObject();
        String uuid = r.param("uuid", "");
        String from = r.param("from", "");
        String walk = r.param("walk", "");
        String[] days = walk.split("\\|", -1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        f.setLenient(false);
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(f.parse(from));
        } catch (Exception e) {
            day = null;
        }
        if (uuid.isEmpty() || day == null || days.length != rule.get("days").getAsInt() || !walk.matches("[0-9]+(\\|[0-9]+)*")
                || !md5(uuid + from + walk + rule.get("signing_key").getAsString()).equals(r.param("v", ""))) {
            Response page = ShellApi.page(r, "walkingpoint", "<p>" + ShellApi.text(r, "walk_invalid") + "</p>");
            return new Response(403, page.type, page.body);
        }
        int perPoint = rule.get("steps_per_point").getAsInt();
        int max = rule.get("max_points_a_day").getAsInt();
        int total = 0;
        StringBuilder rows = new StringBuilder();
        for (String steps : days) {
            int points = (int) Math.min(max, Long.parseLong(steps) / perPoint);
            total += points;
            if (points > 0) {
                rows.append("<li>").append(f.format(day.getTime())).append(": ").append(steps).append(" → ")
                        .append(points).append("</li>\n");
            }
            day.add(Calendar.DATE, 1);
        }
        return ShellApi.page(r, "walkingpoint", "<p id=\"total\">" + total + " " + ShellApi.text(r, "walk_points")
                + "</p>\n<ul>\n" + rows + "</ul>\n" + ShellApi.link("jstyle://WebViewClose", ShellApi.text(r, "close")));
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
