package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the three servers the app talks to, which can't be had here: the app's own web API
 * (under /api/v1, see AppApi and ModelOutputs), the sensor platform's API (under /trellis, see
 * SensorPlatform) and the probe bridge on the farm's Wi-Fi (under /bridge, see ProbeBridge). It
 * is written from the app's callers (the request classes in get/, set/, edit/, delete/) and is
 * not anyone's real server. It listens on 127.0.0.1 only.
 *
 * Every reply is built from an in-memory store: tables of JSONObject rows, each with an "id" that
 * insert assigns from one counter shared by all tables, so an id names one row of the whole store.
 * start() seeds reference data from stubs/servers/seed.json (relative to the working directory):
 * tables countries, states, cities, soilTypeGroups, soilTypes, commodities, growthStages (in
 * stage order), seasons (newest first), probes, sensorAccounts, sensors and bridgeNodes. Requests fill users,
 * deviceTokens, logs, farms, farmUsers, fields, fieldSeasons, phenologies, fieldSeasonProbes,
 * entries and observations. Requests are served one at a time under the server's lock.
 */
public class StandInServer {

    /** Date patterns of the wire: plain dates, US dates, date-times with and without a zone, log dates. */
    static final String API = "yyyy-MM-dd", US = "MM/dd/yyyy", TZ = "yyyy-MM-dd HH:mm:ssZ",
            NOZ = "yyyy-MM-dd HH:mm:ss", LOG = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int nextId = 1;
    private final HttpServer server;
    private final AppApi app = new AppApi(this);
    private final SensorPlatform platform = new SensorPlatform(this);
    private final ProbeBridge bridge = new ProbeBridge(this);

    private StandInServer(int port) throws IOException, JSONException {
        loadSeed(new String(Files.readAllBytes(Paths.get("stubs/servers/seed.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a seeded server on 127.0.0.1 at the given port; 0 takes any free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/servers/seed.json: " + e.getMessage(), e);
        }
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Starts on args[0] (default 8080) and prints the three base URLs. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + s.port();
        System.out.println("app API:         " + base + "/api/v1");
        System.out.println("sensor platform: " + base + "/trellis");
        System.out.println("probe bridge:    " + base + "/bridge");
    }

    /** The live rows of a table (created empty when new); hold the server's lock to iterate. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row to a table, giving it the next "id", and returns that id. */
    public synchronized int insert(String table, JSONObject row) {
        int id = nextId++;
        try {
            row.put("id", id);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        table(table).add(row);
        return id;
    }

    /**
     * Reads seed.json: countries with their states and those with their cities, soil type groups
     * with their soil types, commodities with their stages, seasons naming a commodity, and flat
     * lists for probes, the sensor platform's accounts with their sensors, and the bridge's nodes. A season's
     * "yearsAgo" counts back from the current year, which fills its {year} in the name and heads
     * its "MM-dd" start and end dates.
     */
    private void loadSeed(String text) throws JSONException {
        JSONObject seed = new JSONObject(text);
        JSONArray a = seed.getJSONArray("countries");
        for (int i = 0; i < a.length(); i++) {
            JSONObject country = a.getJSONObject(i);
            JSONArray states = (JSONArray) country.remove("states");
            int countryId = insert("countries", country);
            for (int j = 0; j < states.length(); j++) {
                JSONObject st = states.getJSONObject(j);
                int stateId = insert("states", obj("name", st.getString("name"), "abbreviation", st.getString("abbreviation"),
                        "countryId", countryId));
                JSONArray cities = st.getJSONArray("cities");
                for (int k = 0; k < cities.length(); k++) {
                    insert("cities", obj("name", cities.getString(k), "stateId", stateId, "state", st.getString("abbreviation")));
                }
            }
        }
        a = seed.getJSONArray("soilTypeGroups");
        for (int i = 0; i < a.length(); i++) {
            JSONObject g = a.getJSONObject(i);
            int groupId = insert("soilTypeGroups", obj("name", g.getString("name")));
            JSONArray types = g.getJSONArray("soilTypes");
            for (int j = 0; j < types.length(); j++) {
                JSONObject t = types.getJSONObject(j);
                t.put("groupId", groupId);
                insert("soilTypes", t);
            }
        }
        Map<String, Integer> commodityIds = new HashMap<>();
        a = seed.getJSONArray("commodities");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            JSONArray stages = (JSONArray) c.remove("stages");
            int commodityId = insert("commodities", c);
            commodityIds.put(c.getString("name"), commodityId);
            for (int j = 0; j < stages.length(); j++) {
                JSONObject stage = stages.getJSONObject(j);
                stage.put("commodityId", commodityId);
                insert("growthStages", stage);
            }
        }
        a = seed.getJSONArray("seasons");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            int year = LocalDate.now().getYear() - s.getInt("yearsAgo");
            insert("seasons", obj("name", s.getString("name").replace("{year}", String.valueOf(year)), "year", year,
                    "startDate", year + "-" + s.getString("startDate"), "endDate", year + "-" + s.getString("endDate"),
                    "commodityId", commodityIds.get(s.getString("commodity"))));
        }
        a = seed.getJSONArray("probes");
        for (int i = 0; i < a.length(); i++) {
            insert("probes", a.getJSONObject(i));
        }
        a = seed.getJSONArray("sensorAccounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject account = a.getJSONObject(i);
            JSONArray sensors = (JSONArray) account.remove("sensors");
            int accountId = insert("sensorAccounts", account);
            for (int j = 0; j < sensors.length(); j++) {
                JSONObject sensor = sensors.getJSONObject(j);
                sensor.put("accountId", accountId);
                insert("sensors", sensor);
            }
        }
        a = seed.getJSONArray("bridgeNodes");
        for (int i = 0; i < a.length(); i++) {
            insert("bridgeNodes", a.getJSONObject(i));
        }
    }

    /** One request: routes by prefix, answers JSON; an unknown route gets 404, a fault 500. */
    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Headers h = ex.getRequestHeaders();
            Reply reply = null;
            synchronized (this) {
                if (path.startsWith("/api/v1/")) {
                    reply = app.handle(method, parts(path, "/api/v1/"), body, h.getFirst("x-access-token"));
                } else if (path.startsWith("/trellis/")) {
                    reply = platform.handle(method, parts(path, "/trellis/"), body, h.getFirst("Authorization"));
                } else if (path.startsWith("/bridge/")) {
                    reply = bridge.handle(method, parts(path, "/bridge/"));
                }
            }
            if (reply == null) {
                reply = new Reply(404, obj("message", "Not found"));
            }
            code = reply.code;
            out = reply.json.toString();
        } catch (Exception e) {
            code = 500;
            out = "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String[] parts(String path, String prefix) {
        return path.substring(prefix.length()).replaceAll("/+$", "").split("/");
    }

    /** A reply: HTTP status and a JSONObject or JSONArray body. */
    static final class Reply {
        final int code;
        final Object json;

        Reply(int code, Object json) {
            this.code = code;
            this.json = json;
        }
    }

    // ---- helpers shared by the stand-ins ----

    /** A JSONObject from key/value pairs; a null value leaves its key out. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The row of a table with that id, or null. */
    JSONObject find(String table, int id) {
        for (JSONObject row : table(table)) {
            if (row.optInt("id", -1) == id) return row;
        }
        return null;
    }

    /** The rows of a table whose key holds that value (compared as text). */
    List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (!row.isNull(key) && row.optString(key).equals(String.valueOf(value))) rows.add(row);
        }
        return rows;
    }

    /** The row of a table whose "tokens" hold that token, or null. */
    JSONObject byToken(String table, String token) throws JSONException {
        if (token == null) return null;
        for (JSONObject row : table(table)) {
            JSONArray tokens = row.optJSONArray("tokens");
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                if (token.equals(tokens.getString(i))) return row;
            }
        }
        return null;
    }

    /** A new random token, added to the row's "tokens" beside the older ones. */
    static String newToken(JSONObject row) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (row.isNull("tokens")) row.put("tokens", new JSONArray());
        row.getJSONArray("tokens").put(token);
        return token;
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    static String format(LocalDate day, String pattern) {
        return format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), pattern);
    }

    /**
     * Reads a date the app sends (LOG) or one in any wire format (TZ, NOZ, API, or ISO with an
     * offset like +02:00 or Z); null when none fits.
     */
    static Date parse(String text) {
        if (text == null) return null;
        for (String p : new String[] {LOG, TZ, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", NOZ, "yyyy-MM-dd HH:mm", API}) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text.trim(), pos);
            if (d != null && pos.getIndex() == text.trim().length()) return d;
        }
        return null;
    }

    static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static LocalDate day(String apiDate) {
        return LocalDate.parse(apiDate);
    }

    /** A double rounded to two decimals. */
    static double r2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
