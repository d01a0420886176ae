/*
 * Local replacement server: the endpoints of the route search (the Gateway protocol: token, route search, timetables) and its helpers.
 *
 * A small connection-scan router over the timetable of norikae_lines.json (lines, trips by day type,
 * fares, walking links) and the stations and bus stops of stations.json. Answers are the XML the
 * app's SAX handlers read, the JSON and text of the helper loaders and the HTML of the station pages
 * (timetables, floor maps).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;

import jp.draralor.kikaku.jorudanstyle.common.holiday.KtHoliday;
import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class NorikaeApi {

    static void register(LocalServer s) {
        s.route("/norikae/norikaeOpen", NorikaeApi::open);
        s.route("/norikae/GetSearchRouteDiagram", NorikaeApi::searchRoute);
        s.route("/norikae/GetDiagramForStation", NorikaeApi::diagramForStation);
        s.route("/norikae/GetDiagramSelectLines", NorikaeApi::diagramSelectLines);
        s.route("/api/norikae/is_inside_area", NorikaeApi::isInsideArea);
        s.route("/api/norikae/search_possible_date", NorikaeApi::searchPossibleDate);
        s.route("/api/norikae/traffic_info*", NorikaeApi::trafficInfo);
        s.route("/api/route_company_link", NorikaeApi::companyLink);
        s.route("/api/norikae/agency_list", NorikaeApi::agencyList);
        s.route("/api/norikae/line_list", NorikaeApi::lineList);
        s.route("/api/norikae/station_list", NorikaeApi::stationList);
        s.route("/api/norikae/station_map", NorikaeApi::stationMap);
        s.route("/web/station_timetable", r -> stopPage(r, stop -> timetable(r, stop)));
        s.route("/web/bus_timetable", r -> stopPage(r, stop -> timetable(r, stop)));
        s.route("/web/station_info", r -> stopPage(r, NorikaeApi::floorMaps));
    }

    /** Tokens handed out by norikaeOpen; the other Gateway calls need one of them. */
    static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<>());

    static final int INF = Integer.MAX_VALUE / 4;
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    // region data

    static final class Stop {
        String id, ja, en, yomi, agency, search, type;
        double lat, lon;
        JsonArray maps;
        JsonObject names;
    }

    static final class Line {
        String id, agency, ja, en, type;
        int icon, first, last;
        boolean freePass;
        int[] stops, min, fare;
        JsonObject headway;
        JsonObject name;
    }

    /** One hop of one trip; times in minutes from 00:00 of the date asked for. */
    static final class Conn {
        Line line;
        int dir, from, to, dep, arr, dayType;
        String trip;
    }

    static List<Stop> STOPS;
    static List<Line> LINES;
    static JsonObject DATA;
    static int[][] LINKS;
    static int TRANSFER, WALK, RADIUS;

    static synchronized void load() {
        if (STOPS != null) {
            return;
        }
        List<Stop> stops = new ArrayList<>();
        for (JsonElement e : LocalServer.json("stations.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Stop s = new Stop();
            s.id = o.get("id").getAsString();
            JsonObject name = o.getAsJsonObject("name");
            s.names = name;
            s.ja = name.get("ja-JP").getAsString();
            s.en = name.get("en-US").getAsString();
            s.yomi = name.get("ja-YOMIGANA").getAsString();
            s.agency = o.get("agency").getAsString();
            s.search = o.get("search_name").getAsString();
            s.type = o.get("type").getAsString();
            s.lat = o.get("lat").getAsDouble();
            s.lon = o.get("lon").getAsDouble();
            s.maps = o.has("maps") ? o.getAsJsonArray("maps") : new JsonArray();
            stops.add(s);
        }
        STOPS = stops;
        DATA = LocalServer.json("norikae_lines.json").getAsJsonObject();
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.id = o.get("id").getAsString();
            l.agency = o.get("agency").getAsString();
            l.name = o.getAsJsonObject("name");
            l.ja = l.name.get("ja-JP").getAsString();
            l.en = l.name.get("en-US").getAsString();
            l.type = o.get("type").getAsString();
            l.icon = o.get("icon").getAsInt();
            l.freePass = o.has("free_pass") && o.get("free_pass").getAsBoolean();
            JsonArray st = o.getAsJsonArray("stops");
            l.stops = new int[st.size()];
            l.min = new int[st.size()];
            l.fare = new int[st.size()];
            for (int i = 0; i < st.size(); i++) {
                l.stops[i] = stopIndex(st.get(i).getAsString());
                l.min[i] = o.getAsJsonArray("min").get(i).getAsInt();
                l.fare[i] = o.getAsJsonArray("fare").get(i).getAsInt();
            }
            l.first = hhmm(o.get("first").getAsString());
            l.last = hhmm(o.get("last").getAsString());
            l.headway = o.getAsJsonObject("headway");
            lines.add(l);
        }
        LINES = lines;
        JsonArray links = DATA.getAsJsonArray("links");
        LINKS = new int[links.size()][];
        for (int i = 0; i < links.size(); i++) {
            JsonArray a = links.get(i).getAsJsonArray();
            LINKS[i] = new int[] {stopIndex(a.get(0).getAsString()), stopIndex(a.get(1).getAsString()), a.get(2).getAsInt()};
        }
        TRANSFER = DATA.get("transfer_min").getAsInt();
        WALK = DATA.get("walk_m_per_min").getAsInt();
        RADIUS = DATA.get("access_radius_m").getAsInt();
    }

    static int stopIndex(String id) {
        for (int i = 0; i < STOPS.size(); i++) {
            if (STOPS.get(i).id.equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no stop " + id);
    }

    /** A station or stop by its route-search name ("梅田(関西鉄道)") or its Japanese name; -1 if none. */
    static int stopByName(String name) {
        for (int i = 0; i < STOPS.size(); i++) {
            if (STOPS.get(i).search.equals(name) || STOPS.get(i).ja.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static int hhmm(String s) {
        String[] p = s.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double meters(Stop a, Stop b) {
        return meters(a.lat, a.lon, b.lat, b.lon);
    }

    /** Weekday, Saturday or holiday timetable: Sundays and the days KtHoliday names run the holiday one. */
    static String dayType(LocalDate d) {
        try {
            String holiday = KtHoliday.getHolidayName(new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()));
            if ((holiday != null && !holiday.isEmpty()) || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                return "holiday";
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return d.getDayOfWeek() == DayOfWeek.SATURDAY ? "saturday" : "weekday";
    }

    static int dayTypeCode(String dayType) {
        return "weekday".equals(dayType) ? 0 : "saturday".equals(dayType) ? 1 : 2;
    }

    /** The stops of a line in the order a trip of the direction calls at them (0: as listed, 1: reversed). */
    static int[] order(Line l, int dir) {
        int n = l.stops.length;
        int[] o = new int[n];
        for (int i = 0; i < n; i++) {
            o[i] = (dir == 0) ? i : n - 1 - i;
        }
        return o;
    }

    /** Minutes from a trip's first stop to the stop at position k of its direction. */
    static int offset(Line l, int dir, int k) {
        int[] o = order(l, dir);
        return Math.abs(l.min[o[k]] - l.min[o[0]]);
    }

    static Stop terminal(Line l, int dir) {
        int[] o = order(l, dir);
        return STOPS.get(l.stops[o[o.length - 1]]);
    }

    /** Minutes a trip of the line starting at start (minutes of its day) is late, from the traffic notices. */
    static int delay(Line l, int start) {
        for (JsonElement e : DATA.getAsJsonArray("traffic")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("line").getAsString().equals(l.id) && start >= hhmm(n.get("from").getAsString())
                    && start <= hhmm(n.get("to").getAsString())) {
                return n.get("delay_min").getAsInt();
            }
        }
        return 0;
    }

    /** The hops of every trip running on the days date+fromDay .. date+toDay, sorted by departure. */
    static List<Conn> connections(LocalDate date, int fromDay, int toDay, boolean withDelay) {
        List<Conn> list = new ArrayList<>();
        for (int day = fromDay; day <= toDay; day++) {
            LocalDate d = date.plusDays(day);
            String dayType = dayType(d);
            for (Line l : LINES) {
                int headway = l.headway.get(dayType).getAsInt();
                for (int dir = 0; dir < 2; dir++) {
                    int[] o = order(l, dir);
                    for (int t = l.first; t <= l.last; t += headway) {
                        int start = day * 1440 + t + (withDelay ? delay(l, t) : 0);
                        String trip = l.id + "-" + dir + "-" + d.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + String.format("%02d%02d", t / 60, t % 60);
                        for (int k = 0; k + 1 < o.length; k++) {
                            Conn c = new Conn();
                            c.line = l;
                            c.dir = dir;
                            c.trip = trip;
                            c.dayType = dayTypeCode(dayType);
                            c.from = l.stops[o[k]];
                            c.to = l.stops[o[k + 1]];
                            c.dep = start + offset(l, dir, k);
                            c.arr = start + offset(l, dir, k + 1);
                            list.add(c);
                        }
                    }
                }
            }
        }
        list.sort(Comparator.comparingInt((Conn c) -> c.dep).thenComparingInt(c -> c.arr));
        return list;
    }

    // endregion

    // region route search

    /** One leg: a ride (board/alight set) or a walk; from/to -1 stand for the search's start and goal points. */
    static final class Leg {
        int from, to, dep, arr, walkMeters;
        Conn board, alight;
    }

    static final class Journey {
        List<Leg> legs = new ArrayList<>();

        int dep() {
            return legs.get(0).dep;
        }

        int arr() {
            return legs.get(legs.size() - 1).arr;
        }

        String key() {
            StringBuilder sb = new StringBuilder();
            for (Leg g : legs) {
                sb.append(g.dep).append(g.board == null ? "w" : g.board.trip).append(';');
            }
            return sb.toString();
        }
    }

    /** Start and goal stops with their walking minutes, and the hops to scan. */
    static final class Search {
        Map<Integer, Integer> orig = new LinkedHashMap<>(), dest = new LinkedHashMap<>();
        Map<Integer, Integer> origMeters = new HashMap<>(), destMeters = new HashMap<>();
        List<Conn> conns;
    }

    /** Earliest arrival at the goal leaving the start at t or later, and arriving by deadline; null if none. */
    static Journey forward(Search q, int t, int deadline) {
        int n = STOPS.size();
        int[] ready = new int[n], readyKind = new int[n], readyFrom = new int[n], vArr = new int[n];
        Conn[][] vPar = new Conn[n][];
        java.util.Arrays.fill(ready, INF);
        java.util.Arrays.fill(vArr, INF);
        for (Map.Entry<Integer, Integer> o : q.orig.entrySet()) {
            ready[o.getKey()] = Math.min(ready[o.getKey()], t + o.getValue());
        }
        Map<String, Conn> boarded = new HashMap<>();
        for (Conn c : q.conns) {
            if (c.dep < t || c.arr > deadline) {
                continue;
            }
            Conn b = boarded.get(c.trip);
            if (b == null) {
                if (ready[c.from] > c.dep) {
                    continue;
                }
                b = c;
                boarded.put(c.trip, c);
            }
            if (c.arr < vArr[c.to]) {
                vArr[c.to] = c.arr;
                vPar[c.to] = new Conn[] {b, c};
                if (c.arr + TRANSFER < ready[c.to]) {
                    ready[c.to] = c.arr + TRANSFER;
                    readyKind[c.to] = 1;
                }
                for (int[] link : LINKS) {
                    int other = link[0] == c.to ? link[1] : link[1] == c.to ? link[0] : -1;
                    if (other >= 0 && c.arr + link[2] < ready[other]) {
                        ready[other] = c.arr + link[2];
                        readyKind[other] = 2;
                        readyFrom[other] = c.to;
                    }
                }
            }
        }
        int best = -1, bestArr = INF;
        for (Map.Entry<Integer, Integer> d : q.dest.entrySet()) {
            int a = vArr[d.getKey()] + d.getValue();
            if (vArr[d.getKey()] < INF && a <= deadline && a < bestArr) {
                best = d.getKey();
                bestArr = a;
            }
        }
        if (best < 0) {
            return null;
        }
        List<Leg> legs = new ArrayList<>();
        int s = best;
        if (q.dest.get(best) > 0) {
            legs.add(walk(best, -1, vArr[best], q.dest.get(best), q.destMeters.get(best)));
        }
        while (true) {
            Conn b = vPar[s][0], a = vPar[s][1];
            legs.add(ride(b, a));
            s = b.from;
            if (readyKind[s] == 0) {
                int w = q.orig.get(s);
                if (w > 0) {
                    legs.add(walk(-1, s, b.dep - w, w, q.origMeters.get(s)));
                }
                break;
            } else if (readyKind[s] == 2) {
                int from = readyFrom[s];
                legs.add(walk(from, s, vArr[from], linkMinutes(from, s), (int) meters(STOPS.get(from), STOPS.get(s))));
                s = from;
            }
        }
        Collections.reverse(legs);
        Journey j = new Journey();
        j.legs = legs;
        return j;
    }

    /** Latest departure from the start, at minDep or later, that reaches the goal by t; null if none. */
    static Journey reverse(Search q, int t, int minDep) {
        int n = STOPS.size();
        int[] latest = new int[n], latestKind = new int[n], latestTo = new int[n], vDep = new int[n];
        Conn[][] vPar = new Conn[n][];
        java.util.Arrays.fill(latest, -INF);
        java.util.Arrays.fill(vDep, -INF);
        for (Map.Entry<Integer, Integer> d : q.dest.entrySet()) {
            latest[d.getKey()] = Math.max(latest[d.getKey()], t - d.getValue());
        }
        Map<String, Conn> alighted = new HashMap<>();
        for (int i = q.conns.size() - 1; i >= 0; i--) {
            Conn c = q.conns.get(i);
            if (c.arr > t || c.dep < minDep) {
                continue;
            }
            Conn a = alighted.get(c.trip);
            if (a == null) {
                if (c.arr > latest[c.to]) {
                    continue;
                }
                a = c;
                alighted.put(c.trip, c);
            }
            if (c.dep > vDep[c.from]) {
                vDep[c.from] = c.dep;
                vPar[c.from] = new Conn[] {c, a};
                if (c.dep - TRANSFER > latest[c.from]) {
                    latest[c.from] = c.dep - TRANSFER;
                    latestKind[c.from] = 1;
                }
                for (int[] link : LINKS) {
                    int other = link[0] == c.from ? link[1] : link[1] == c.from ? link[0] : -1;
                    if (other >= 0 && c.dep - link[2] > latest[other]) {
                        latest[other] = c.dep - link[2];
                        latestKind[other] = 2;
                        latestTo[other] = c.from;
                    }
                }
            }
        }
        int best = -1, bestDep = -INF;
        for (Map.Entry<Integer, Integer> o : q.orig.entrySet()) {
            int d = vDep[o.getKey()] - o.getValue();
            if (vDep[o.getKey()] > -INF && d >= minDep && d > bestDep) {
                best = o.getKey();
                bestDep = d;
            }
        }
        if (best < 0) {
            return null;
        }
        Journey j = new Journey();
        int s = best;
        if (q.orig.get(best) > 0) {
            j.legs.add(walk(-1, best, bestDep, q.orig.get(best), q.origMeters.get(best)));
        }
        while (true) {
            Conn b = vPar[s][0], a = vPar[s][1];
            j.legs.add(ride(b, a));
            s = a.to;
            if (latestKind[s] == 0) {
                int w = q.dest.get(s);
                if (w > 0) {
                    j.legs.add(walk(s, -1, a.arr, w, q.destMeters.get(s)));
                }
                break;
            } else if (latestKind[s] == 2) {
                int to = latestTo[s];
                j.legs.add(walk(s, to, a.arr, linkMinutes(s, to), (int) meters(STOPS.get(s), STOPS.get(to))));
                s = to;
            }
        }
        return j;
    }

    static int linkMinutes(int a, int b) {
        for (int[] link : LINKS) {
            if ((link[0] == a && link[1] == b) || (link[0] == b && link[1] == a)) {
                return link[2];
            }
        }
        throw new IllegalStateException("no link");
    }

    static Leg ride(Conn b, Conn a) {
        Leg g = new Leg();
        g.from = b.from;
        g.to = a.to;
        g.dep = b.dep;
        g.arr = a.arr;
        g.board = b;
        g.alight = a;
        return g;
    }

    static Leg walk(int from, int to, int dep, int minutes, int meters) {
        Leg g = new Leg();
        g.from = from;
        g.to = to;
        g.dep = dep;
        g.arr = dep + minutes;
        g.walkMeters = meters;
        return g;
    }

    /**
     * Start or goal stops: the station named (",0" after the route-search name), with the stops a
     * walking link joins to it, else every stop within the access radius of the point, each with its
     * walking minutes at the walking speed.
     */
    static void ends(String named, double lat, double lon, Map<Integer, Integer> minutes, Map<Integer, Integer> walkMeters) {
        int s = (named == null || named.isEmpty()) ? -1 : stopByName(named.split(",")[0]);
        if (s >= 0) {
            minutes.put(s, 0);
            walkMeters.put(s, 0);
            for (int[] link : LINKS) {
                int other = link[0] == s ? link[1] : link[1] == s ? link[0] : -1;
                if (other >= 0) {
                    minutes.put(other, link[2]);
                    walkMeters.put(other, (int) meters(STOPS.get(s), STOPS.get(other)));
                }
            }
            return;
        }
        for (int i = 0; i < STOPS.size(); i++) {
            double m = meters(lat, lon, STOPS.get(i).lat, STOPS.get(i).lon);
            if (m <= RADIUS) {
                minutes.put(i, (int) Math.round(m / WALK));
                walkMeters.put(i, (int) m);
            }
        }
    }

    static boolean validToken(Request r) {
        return TOKENS.contains(r.param("strGUID", ""));
    }

    static Response refused(String why) {
        return new Response(403, "text/plain; charset=utf-8", why.getBytes(StandardCharsets.UTF_8));
    }

    /** norikaeOpen: a session token for the app named in appID (query) or strRailMode. */
    static Response open(Request r) {
        String app = r.param("appID", "");
        if (app.isEmpty() && r.param("strRailMode", "").contains("appID=")) {
            app = r.param("strRailMode").replaceAll(".*appID=([^,]*).*", "$1");
        }
        if (app.isEmpty()) {
            return refused("no appID");
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + token + "</string>");
    }

    /**
     * GetSearchRouteDiagram(MultiIO, GET or POST): up to three routes. blnArrival "true" asks for
     * departures at the time or later (also the first trains, sent as 4:00), "false" for arrivals by
     * the time (also the last trains, sent as 27:59). "use_aky_delay=y" in strRailMode counts the
     * delays of the traffic notices in.
     */
    static Response searchRoute(Request r) {
        if (!validToken(r)) {
            return refused("invalid token");
        }
        load();
        LocalDate date = LocalDate.parse(r.param("dteYMD"), YMD);
        int t = r.intParam("intHour", 0) * 60 + r.intParam("intMinute", 0);
        boolean departure = "true".equalsIgnoreCase(r.param("blnArrival", "true"));
        boolean delay = r.param("strRailMode", "").contains("use_aky_delay=y");
        Search q = new Search();
        ends(r.param("strFromEkis"), r.intParam("fromLatitude", 0) / 3600000.0, r.intParam("fromLongitude", 0) / 3600000.0, q.orig, q.origMeters);
        ends(r.param("strToEkis"), r.intParam("toLatitude", 0) / 3600000.0, r.intParam("toLongitude", 0) / 3600000.0, q.dest, q.destMeters);
        q.conns = connections(date, departure ? 0 : -1, departure ? 1 : 0, delay);

        List<Journey> found = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            Journey j;
            if (departure) {
                Journey f = forward(q, t, INF);
                if (f == null) {
                    break;
                }
                j = reverse(q, f.arr(), t);
                j = (j != null) ? j : f;
                t = j.dep() + 1;
            } else {
                Journey b = reverse(q, t, -INF);
                if (b == null) {
                    break;
                }
                j = forward(q, b.dep(), t);
                j = (j != null) ? j : b;
                t = j.arr() - 1;
            }
            if (keys.add(j.key())) {
                found.add(j);
            }
        }

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
        for (int i = 0; i < found.size(); i++) {
            routeXml(x, i + 1, found.get(i), date);
        }
        return Response.xml(x.append("</NewDataSet>\n").toString());
    }

    static void routeXml(StringBuilder x, int no, Journey j, LocalDate date) {
        int fare = 0, meters = 0, firstWalk = 0, lastWalk = 0, rapid = 0;
        for (Leg g : j.legs) {
            fare += legFare(g);
            meters += legMeters(g);
            if (g.board != null && "快速".equals(g.board.line.type)) {
                rapid = 1;
            }
        }
        Leg first = j.legs.get(0), last = j.legs.get(j.legs.size() - 1);
        if (first.board == null) {
            firstWalk = first.arr - first.dep;
        }
        if (last.board == null) {
            lastWalk = last.arr - last.dep;
        }
        x.append("<HYOUKA>");
        tag(x, "ROUTENO", no);
        tag(x, "ROUTECOUNT", j.legs.size());
        tag(x, "MINUTE", j.arr() - j.dep());
        tag(x, "FARE", fare);
        tag(x, "ICON1", rapid);
        for (int i = 2; i <= 8; i++) {
            tag(x, "ICON" + i, 0);
        }
        tag(x, "DISTANCE", meters);
        tag(x, "FIRST_WALKING_DURATION_IN_MINUTES", firstWalk);
        tag(x, "LAST_WALKING_DURATION_IN_MINUTES", lastWalk);
        tag(x, "TIME_BEFORE_FIRST_WALK", time(date, first.board == null ? first.arr : first.dep));
        tag(x, "TIME_AFTER_LAST_WALK", time(date, j.arr()));
        x.append("</HYOUKA>\n");

        int previousArr = j.dep();
        for (int i = 0; i < j.legs.size(); i++) {
            Leg g = j.legs.get(i);
            boolean ride = g.board != null;
            Line l = ride ? g.board.line : null;
            x.append("<ROUTE>");
            tag(x, "ROUTENO", no);
            tag(x, "LINENO", i + 1);
            tag(x, "LINENOSUB", 0);
            tag(x, "ROSENNAME", ride ? l.ja : "徒歩");
            tag(x, "LINENAME", ride ? l.ja : "徒歩");
            tag(x, "LINETYPE", ride ? l.type : "");
            tag(x, "ROSENADD", ride ? terminal(l, g.board.dir).ja : "");
            tag(x, "EKIADD", "");
            tag(x, "FROMEKINAME", g.from < 0 ? "出発地" : STOPS.get(g.from).search);
            tag(x, "TOEKINAME", g.to < 0 ? "到着地" : STOPS.get(g.to).search);
            tag(x, "FROMDATETIME", time(date, g.dep));
            tag(x, "TODATETIME", time(date, g.arr));
            tag(x, "FROMTIME", clock(g.dep));
            tag(x, "TOTIME", clock(g.arr));
            tag(x, "FROMDIAGRAMTYPE", ride ? g.board.dayType : 0);
            tag(x, "TODIAGRAMTYPE", ride ? g.alight.dayType : 0);
            tag(x, "JIKAN", g.arr - g.dep);
            tag(x, "MACHIJIKAN", g.dep - previousArr);
            tag(x, "NORIKAEJIKAN", (i > 0 && ride) ? g.dep - previousArr : 0);
            tag(x, "KYORI", legMeters(g) / 100);
            tag(x, "RYOUKIN", legFare(g));
            tag(x, "TOKKYURYOUKIN", 0);
            tag(x, "GREENRYOUKIN", 0);
            tag(x, "SHINDAIRYOUKIN", 0);
            tag(x, "ICONCODE", ride ? l.icon : 4);
            for (String flag : new String[] {"OUFUKUFLAG", "TOKKYUFLAG", "UNCHINFLAG", "RYOUKINFLAG", "KISETUFLAG", "DIAGRAMFLAG", "USEDIAGRAMFLAG", "SPLITCOUNT"}) {
                tag(x, flag, 0);
            }
            tag(x, "DIAGRAMROSEN", "");
            tag(x, "SELECTLINE", ride ? g.board.trip : "");
            tag(x, "LTDCD", ride ? agencyCode(l.agency) : 0);
            tag(x, "SEATFLAG", "");
            tag(x, "KEIRODIV", "");
            tag(x, "KEIRONAME", "");
            tag(x, "JOSYAICHI", "");
            tag(x, "FROMPLATFORM", ride ? platform(g.board.dir) : "");
            tag(x, "TOPLATFORM", ride ? platform(g.board.dir) : "");
            tag(x, "DIRECTIONNAME", ride ? terminal(l, g.board.dir).ja + "方面" : "");
            tag(x, "ROSENIMMUTABLEID", ride ? l.id : "");
            tag(x, "FROMPLATFORMIMMUTABLEID", ride ? STOPS.get(g.from).id + "#" + g.board.dir : "");
            tag(x, "TOPLATFORMIMMUTABLEID", ride ? STOPS.get(g.to).id + "#" + g.board.dir : "");
            tag(x, "META", (ride && l.freePass) ? "is_free_pass_available_area=1" : "");
            x.append("</ROUTE>\n");
            previousArr = g.arr;
        }
        for (int i = 0; i < j.legs.size(); i++) {
            Leg g = j.legs.get(i);
            if (g.board == null) {
                continue;
            }
            StringBuilder seq = new StringBuilder();
            int[] o = order(g.board.line, g.board.dir);
            boolean on = false;
            for (int k : o) {
                Stop s = STOPS.get(g.board.line.stops[k]);
                on |= g.board.line.stops[k] == g.from;
                if (on) {
                    seq.append(seq.length() == 0 ? "" : ";").append(s.search).append(',').append(s.lat).append(',').append(s.lon);
                }
                if (g.board.line.stops[k] == g.to) {
                    break;
                }
            }
            x.append("<ROUTE_EX>");
            tag(x, "ROUTENO", no);
            tag(x, "LINENO", i + 1);
            tag(x, "STATION_SEQUENCE", seq.toString());
            tag(x, "PLATFORM_SEQUENCE", "");
            x.append("</ROUTE_EX>\n");
        }
    }

    static int legFare(Leg g) {
        if (g.board == null) {
            return 0;
        }
        Line l = g.board.line;
        return Math.abs(l.fare[position(l, g.to)] - l.fare[position(l, g.from)]);
    }

    static int legMeters(Leg g) {
        if (g.board == null) {
            return g.walkMeters;
        }
        Line l = g.board.line;
        int a = Math.min(position(l, g.from), position(l, g.to)), b = Math.max(position(l, g.from), position(l, g.to));
        double m = 0;
        for (int k = a; k < b; k++) {
            m += meters(STOPS.get(l.stops[k]), STOPS.get(l.stops[k + 1]));
        }
        return (int) m;
    }

    static int position(Line l, int stop) {
        for (int k = 0; k < l.stops.length; k++) {
            if (l.stops[k] == stop) {
                return k;
            }
        }
        throw new IllegalStateException("stop not on line");
    }

    static int agencyCode(String agency) {
        JsonArray agencies = DATA.getAsJsonArray("agencies");
        for (int i = 0; i < agencies.size(); i++) {
            if (agencies.get(i).getAsJsonObject().getAsJsonObject("name").get("ja-JP").getAsString().equals(agency)) {
                return i + 1;
            }
        }
        return 0;
    }

    static String platform(int dir) {
        return (dir + 1) + "番線";
    }

    static String time(LocalDate date, int minutes) {
        return LocalDateTime.of(date, LocalTime.MIDNIGHT).plusMinutes(minutes).format(DATETIME);
    }

    static int clock(int minutes) {
        int m = Math.floorMod(minutes, 1440);
        return m / 60 * 100 + m % 60;
    }

    static void tag(StringBuilder x, String name, Object value) {
        x.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // endregion

    // region timetables

    /** GetDiagramForStation: every departure from the station on the date, by the date's day type. */
    static Response diagramForStation(Request r) {
        if (!validToken(r)) {
            return refused("invalid token");
        }
        load();
        LocalDate date = LocalDate.parse(r.param("dteYMD"), YMD);
        int from = stopByName(r.param("strFromEki", ""));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DataSet>\n");
        for (Conn c : connections(date, 0, 0, false)) {
            if (c.from != from) {
                continue;
            }
            x.append("<PARTIALSELECTLINE>");
            diagramLine(x, c, date);
            tag(x, "PLATFORM", platform(c.dir));
            tag(x, "PLATFORMCODE", c.dir + 1);
            tag(x, "PLATFORMIMMUTABLEID", STOPS.get(c.from).id + "#" + c.dir);
            tag(x, "DIRECTIONNAME", terminal(c.line, c.dir).ja + "方面");
            tag(x, "SELECTLINE", c.trip);
            x.append("</PARTIALSELECTLINE>\n");
        }
        return Response.xml(x.append("</DataSet>\n").toString());
    }

    /** GetDiagramSelectLines: the trips of the date that call at the from station and later at the to station. */
    static Response diagramSelectLines(Request r) {
        if (!validToken(r)) {
            return refused("invalid token");
        }
        load();
        LocalDate date = LocalDate.parse(r.param("dteYMD"), YMD);
        int from = stopByName(r.param("strFromEki", "")), to = stopByName(r.param("strToEki", ""));
        Map<String, Conn> boarding = new HashMap<>();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<DataSet xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">\n");
        int row = 0;
        for (Conn c : connections(date, 0, 0, false)) {
            if (c.from == from) {
                boarding.put(c.trip, c);
            }
            Conn b = boarding.get(c.trip);
            if (b == null || c.to != to) {
                continue;
            }
            row++;
            x.append("<SELECTLINE diffgr:id=\"SELECTLINE").append(row).append("\">");
            diagramLine(x, b, date);
            tag(x, "TOTIME", time(date, c.arr));
            tag(x, "FROMEKINAME", STOPS.get(from).search);
            tag(x, "TOEKINAME", STOPS.get(to).search);
            tag(x, "SELECTLINE", b.trip);
            x.append("</SELECTLINE>\n");
        }
        return Response.xml(x.append("</DataSet>\n").toString());
    }

    /** station_timetable, bus_timetable ?keito=<line>(<direction>): today's departures from the stop by line and direction (only keito's when given). */
    static String timetable(Request r, int stop) {
        String keito = r.param("keito", "");
        Map<String, StringBuilder> times = new LinkedHashMap<>();
        for (Conn c : connections(LocalDate.now(), 0, 0, false)) {
            Stop end = terminal(c.line, c.dir);
            if (c.from == stop && (keito.isEmpty() || keito.equals(c.line.ja + "(" + end.ja + "方面)"))) {
                times.computeIfAbsent(ContentApi.loc(c.line.name, r.lang()) + " → " + ContentApi.loc(end.names, r.lang()), k -> new StringBuilder())
                        .append(String.format(" %02d:%02d", c.dep / 60, c.dep % 60));
            }
        }
        StringBuilder body = new StringBuilder();
        times.forEach((line, t) -> body.append("<h2>").append(ContentApi.esc(line)).append("</h2>\n<p>").append(t.toString().trim()).append("</p>\n"));
        return body.toString();
    }

    static void diagramLine(StringBuilder x, Conn c, LocalDate date) {
        tag(x, "ROSENNAME", c.line.ja);
        tag(x, "ROSENNO", LINES.indexOf(c.line) + 1);
        tag(x, "ROSENIMMUTABLEID", c.line.id);
        tag(x, "ROSENADD", terminal(c.line, c.dir).ja);
        tag(x, "LINENAME", c.line.ja);
        tag(x, "LINETYPE", c.line.type);
        tag(x, "FROMDIAGRAMTYPE", c.dayType);
        tag(x, "FROMTIME", time(date, c.dep));
    }

    // endregion

    // region helpers

    /** "true" when the point lies within the access radius of a station or stop. */
    static Response isInsideArea(Request r) {
        load();
        double lat = Double.parseDouble(r.param("latitude", "0")), lon = Double.parseDouble(r.param("longitude", "0"));
        for (Stop s : STOPS) {
            if (meters(lat, lon, s.lat, s.lon) <= RADIUS) {
                return Response.text("true");
            }
        }
        return Response.text("false");
    }

    /** The dates a search may ask for: from today, for the days the data file names. */
    static Response searchPossibleDate(Request r) {
        load();
        LocalDate today = LocalDate.now();
        return Response.text(String.format("{ year: %d, month: %d, day: %d, limit: %d, }",
                today.getYear(), today.getMonthValue(), today.getDayOfMonth(), DATA.get("search_days").getAsInt()));
    }

    /** traffic_info_<unix time>: the notices in force at that time, or one "N_T_ICO" entry when there are none. */
    static Response trafficInfo(Request r) {
        load();
        long unix = Long.parseLong(r.path.substring(r.path.lastIndexOf('_') + 1));
        int now = LocalDateTime.ofInstant(Instant.ofEpochSecond(unix), ZoneId.systemDefault()).toLocalTime().toSecondOfDay() / 60;
        JsonArray list = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("traffic")) {
            JsonObject n = e.getAsJsonObject();
            if (now >= hhmm(n.get("from").getAsString()) && now <= hhmm(n.get("to").getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("icon_cd", n.get("icon_cd").getAsString());
                o.addProperty("line", LINES.get(lineIndex(n.get("line").getAsString())).ja);
                list.add(o);
            }
        }
        if (list.size() == 0) {
            JsonObject o = new JsonObject();
            o.addProperty("icon_cd", "N_T_ICO");
            list.add(o);
        }
        return Response.json(list);
    }

    static int lineIndex(String id) {
        for (int i = 0; i < LINES.size(); i++) {
            if (LINES.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Links from each station of the timetable's rail agency to its station page, per language. */
    static Response companyLink(Request r) {
        load();
        String rail = DATA.getAsJsonArray("agencies").get(0).getAsJsonObject().getAsJsonObject("name").get("ja-JP").getAsString();
        JsonArray links = new JsonArray();
        for (Stop s : STOPS) {
            if (!s.agency.equals(rail)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", s.ja);
            o.addProperty("line_name", "");
            o.addProperty("url", stationPage(s, "ja-JP"));
            o.addProperty("url_en-US", stationPage(s, "en-US"));
            links.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("links", links);
        return Response.json(answer);
    }

    static String stationPage(Stop s, String lang) {
        return LocalServer.BASE + "web/station_info?lang=" + lang + "&name=" + URLEncoder.encode(s.search, StandardCharsets.UTF_8);
    }

    /** A page of the station or stop that name (route-search or Japanese name) gives, titled in the page's language (lang). */
    static Response stopPage(Request r, IntFunction<String> body) {
        load();
        int s = stopByName(r.param("name", ""));
        return s < 0 ? Response.notFound() : ServicesApi.page(ContentApi.esc(ContentApi.loc(STOPS.get(s).names, r.lang())), body.apply(s));
    }

    /** station_info: the station's agency and its floor maps. */
    static String floorMaps(int stop) {
        StringBuilder body = new StringBuilder("<p>" + ContentApi.esc(STOPS.get(stop).agency) + "</p>\n");
        for (JsonElement m : STOPS.get(stop).maps) {
            body.append("<p>").append(ContentApi.esc(m.getAsJsonObject().get("name").getAsString())).append("</p>\n");
        }
        return body.toString();
    }

    static Response agencyList(Request r) {
        load();
        return Response.json(DATA.getAsJsonArray("agencies"));
    }

    /** line_list?agency=<Japanese agency name>: the agency's lines. */
    static Response lineList(Request r) {
        load();
        JsonArray list = new JsonArray();
        for (Line l : LINES) {
            if (l.agency.equals(r.param("agency", ""))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l.id);
                o.add("name", l.name);
                list.add(o);
            }
        }
        return Response.json(list);
    }

    /** station_list?line=<Japanese line name>: the line's stations or stops in line order. */
    static Response stationList(Request r) {
        load();
        JsonArray list = new JsonArray();
        for (Line l : LINES) {
            if (!l.ja.equals(r.param("line", ""))) {
                continue;
            }
            for (int k : l.stops) {
                Stop s = STOPS.get(k);
                JsonObject name = new JsonObject();
                name.addProperty("ja-JP", s.ja);
                name.addProperty("en-US", s.en);
                name.addProperty("ja-YOMIGANA", s.yomi);
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id);
                o.add("name", name);
                o.addProperty("lat", s.lat);
                o.addProperty("lng", s.lon);
                o.addProperty("type", "B".equals(s.type) ? "Busstop" : "Station");
                list.add(o);
            }
        }
        return Response.json(list);
    }

    /** station_map?name=<route-search or Japanese name>: the station's floor maps (none for an unknown name). */
    static Response stationMap(Request r) {
        load();
        int s = stopByName(r.param("name", ""));
        return Response.json(s < 0 ? new JsonArray() : STOPS.get(s).maps);
    }

    // endregion
}
