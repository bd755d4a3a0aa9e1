package standin;

import static standin.StandInServer.API;
import static standin.StandInServer.NOZ;
import static standin.StandInServer.TZ;
import static standin.StandInServer.US;
import static standin.StandInServer.day;
import static standin.StandInServer.format;
import static standin.StandInServer.obj;
import static standin.StandInServer.parse;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the app's own web API (base {API} = .../api/v1), written from the app's request
 * classes; not anyone's real server. Replies put their result under "data"; where the user or a
 * row is unknown the reply has no "data", which the app reads as a failure. A missing token is
 * never refused: login, register and logs come before any login.
 *
 * Farm users: an invitation of an email that already has an account is accepted at once (the link
 * gets the user); one of an email without an account stays pending until that email registers,
 * which accepts it. The owner is a farm-user row too (owner, admin, accepted), made with the farm,
 * and listed first. An invited email needs one "@" and a dotted domain after it (EmailInvalid).
 *
 * Notifications (GET /notifications/page/n, 10 days a page): one "I" notification for each field
 * season of the signed-in user's farms on every day when its days to irrigation drops below 1
 * (the day before was 1 or more, or planting), up to today, before harvest; newest first.
 */
final class AppApi {

    private final StandInServer s;
    private final ModelOutputs model;

    AppApi(StandInServer s) {
        this.s = s;
        this.model = new ModelOutputs(s);
    }

    StandInServer.Reply handle(String m, String[] p, JSONObject b, String token) throws JSONException {
        String[] a;
        Object reply = null;
        if ((a = match(m, p, "POST register")) != null) reply = register(b);
        else if ((a = match(m, p, "POST login")) != null) reply = login(b);
        else if ((a = match(m, p, "PUT automaticLogin")) != null) reply = automaticLogin(token);
        else if ((a = match(m, p, "POST forgotPassword")) != null) reply = data(obj("message", userByEmail(b.optString("email")) != null ? "Found" : "NotFound"));
        else if ((a = match(m, p, "POST tokens")) != null) reply = deviceToken(b);
        else if ((a = match(m, p, "POST logs/register")) != null) reply = log(b);
        else if ((a = match(m, p, "GET seasons/all")) != null) reply = seasonsAll();
        else if ((a = match(m, p, "GET seasons/stages")) != null) reply = seasonsStages();
        else if ((a = match(m, p, "GET soilTypes")) != null) reply = soilTypes();
        else if ((a = match(m, p, "GET states")) != null) reply = states();
        else if ((a = match(m, p, "GET states/*/cities")) != null) reply = cities(num(a[0]));
        else if ((a = match(m, p, "GET farms/user/*/*")) != null) reply = farms(num(a[0]), num(a[1]));
        else if ((a = match(m, p, "POST farms/register")) != null) reply = farmRegister(b, token);
        else if ((a = match(m, p, "PUT farms/update/*")) != null) reply = farmUpdate(num(a[0]), b);
        else if ((a = match(m, p, "DELETE farms/delete/*")) != null) reply = deactivate("farms", num(a[0]));
        else if ((a = match(m, p, "GET farms/*/users")) != null) reply = farmUsers(num(a[0]));
        else if ((a = match(m, p, "POST farms/users")) != null) reply = invite(b);
        else if ((a = match(m, p, "POST farms/users/resend")) != null) reply = resend(b);
        else if ((a = match(m, p, "POST farms/users/admin")) != null) reply = farmAdmin(b);
        else if ((a = match(m, p, "DELETE farms/users/*")) != null) reply = remove("farmUsers", num(a[0]));
        else if ((a = match(m, p, "POST fields/register")) != null) reply = fieldSave(new JSONObject(), b);
        else if ((a = match(m, p, "PUT fields/update/*")) != null) reply = fieldUpdate(num(a[0]), b);
        else if ((a = match(m, p, "DELETE fields/delete/*")) != null) reply = deactivate("fields", num(a[0]));
        else if ((a = match(m, p, "POST fieldseasons/register")) != null) reply = fieldSeasonRegister(b);
        else if ((a = match(m, p, "DELETE fieldseasons/delete/*")) != null) reply = remove("fieldSeasons", num(a[0]));
        else if ((a = match(m, p, "GET fieldseasonprobes/trellis/*/*")) != null) reply = platformToken(a[0], a[1], token);
        else if ((a = match(m, p, "PUT fieldseasonprobes/*")) != null) reply = fieldSeasonProbe(num(a[0]), b);
        else if ((a = match(m, p, "GET stages/fieldSeason/*")) != null) reply = stages(num(a[0]));
        else if ((a = match(m, p, "PUT stages/update")) != null) reply = stagesUpdate(b);
        else if ((a = match(m, p, "GET probes")) != null) reply = probes();
        else if ((a = match(m, p, "POST probes")) != null) reply = probeUpsert(b);
        else if ((a = match(m, p, "POST entries")) != null) reply = entry(b);
        else if ((a = match(m, p, "POST entries/observation")) != null) reply = observation(b);
        else if ((a = match(m, p, "POST entries/probes")) != null) reply = probeUploads(b);
        else if ((a = match(m, p, "GET entries/historical/*/*")) != null) reply = history(num(a[0]), a[1]);
        else if ((a = match(m, p, "DELETE entries/observation/*")) != null) reply = remove("observations", num(a[0]));
        else if ((a = match(m, p, "DELETE entries/*/*")) != null) reply = removeEntry(num(a[0]));
        else if ((a = match(m, p, "GET notifications/page/*")) != null) reply = notifications(user(token), num(a[0]));
        else if ((a = match(m, p, "GET modelOutput/fieldSeason/*/page/*")) != null) reply = modelOutput(num(a[0]), num(a[1]));
        return reply == null ? null : new StandInServer.Reply(200, reply);
    }

    /** The wildcard values when method and path fit the route ("METHOD a/*\/b"), else null. */
    private static String[] match(String method, String[] parts, String route) {
        String[] r = route.split(" ");
        String[] q = r[1].split("/");
        if (!r[0].equals(method) || q.length != parts.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < q.length; i++) {
            if (q[i].equals("*")) args.add(parts[i]);
            else if (!q[i].equals(parts[i])) return null;
        }
        return args.toArray(new String[0]);
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject data(Object value) throws JSONException {
        return obj("data", value);
    }

    /** A reply without data, which the app reads as a failure. */
    private static JSONObject none(String message) throws JSONException {
        return obj("message", message);
    }

    private static int id(JSONObject body, String key) {
        JSONObject o = body.optJSONObject(key);
        return o == null ? -1 : o.optInt("id", -1);
    }

    /** Copies the keys present (not null) in the body onto the row. */
    private static void copy(JSONObject body, JSONObject row, String... keys) throws JSONException {
        for (String k : keys) {
            if (!body.isNull(k)) row.put(k, body.get(k));
        }
    }

    // ---- accounts ----

    private JSONObject user(String token) throws JSONException {
        return s.byToken("users", token);
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : s.table("users")) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private JSONObject register(JSONObject b) throws JSONException {
        String email = b.optString("email").trim();
        if (userByEmail(email) != null) return data(obj("message", "EmailPresent"));
        JSONObject u = obj("name", b.optString("name"), "lastname", b.optString("lastname"), "email", email,
                "password", b.optString("password"), "profile", b.optString("profile", "OPERATOR"), "tokens", new JSONArray());
        int id = s.insert("users", u);
        for (JSONObject link : s.table("farmUsers")) {
            if (link.isNull("userId") && link.optString("email").equalsIgnoreCase(email)) {
                link.put("userId", id);
                link.put("name", u.getString("name"));
                link.put("lastname", u.getString("lastname"));
                link.put("accepted", true);
            }
        }
        return data(obj("id", id));
    }

    /** A new token for the user, kept with the older ones, and the user as login answers it. */
    private JSONObject signIn(JSONObject u) throws JSONException {
        String token = StandInServer.newToken(u);
        u.put("token", token);
        return data(obj("id", u.getInt("id"), "name", u.getString("name"), "lastname", u.optString("lastname"),
                "email", u.getString("email"), "token", token));
    }

    private JSONObject login(JSONObject b) throws JSONException {
        JSONObject u = userByEmail(b.optString("email"));
        if (u == null || !u.optString("password").equalsIgnoreCase(b.optString("password"))) return none("NotFound");
        return signIn(u);
    }

    private JSONObject automaticLogin(String token) throws JSONException {
        JSONObject u = user(token);
        return u == null ? none("NotFound") : signIn(u);
    }

    private JSONObject deviceToken(JSONObject b) throws JSONException {
        JSONObject row = obj("userId", id(b, "user") < 0 ? null : id(b, "user"));
        copy(b, row, "token", "platform", "language", "languageUser");
        return data(obj("id", s.insert("deviceTokens", row)));
    }

    private JSONObject log(JSONObject b) throws JSONException {
        JSONObject row = obj("userId", id(b, "user") < 0 ? null : id(b, "user"));
        copy(b, row, "type", "contentId", "date", "device", "os", "platform", "version", "languageUser");
        return data(obj("id", s.insert("logs", row)));
    }

    // ---- reference data ----

    /** Seasons by year, newest first. */
    private List<JSONObject> seasons() {
        List<JSONObject> rows = new ArrayList<>(s.table("seasons"));
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("year")).reversed());
        return rows;
    }

    private int currentYear() {
        List<JSONObject> rows = seasons();
        return rows.isEmpty() ? -1 : rows.get(0).optInt("year");
    }

    private JSONObject seasonsAll() throws JSONException {
        JSONArray out = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject r : seasons()) {
            if (seen.add(r.getString("name") + "|" + r.getInt("year"))) out.put(obj("name", r.getString("name"), "year", r.getInt("year")));
        }
        return data(out);
    }

    private JSONObject seasonsStages() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : seasons()) {
            JSONObject c = s.find("commodities", r.getInt("commodityId"));
            JSONArray stages = new JSONArray();
            for (JSONObject g : s.where("growthStages", "commodityId", c.getInt("id"))) {
                stages.put(obj("id", g.getInt("id"), "name", g.getString("name"), "description", g.getString("description"),
                        "abbreviation", g.getString("abbreviation"), "dwu", g.getDouble("dwu"), "duration", g.getInt("duration"),
                        "keyEvent", g.getBoolean("keyEvent")));
            }
            out.put(obj("id", r.getInt("id"), "name", r.getString("name"),
                    "startDate", format(day(r.getString("startDate")), US), "endDate", format(day(r.getString("endDate")), US),
                    "commodity", obj("id", c.getInt("id"), "name", c.getString("name"), "maxRootDepth", c.getInt("maxRootDepth"),
                            "seasonLength", c.getInt("seasonLength"), "stages", stages)));
        }
        return data(out);
    }

    private JSONObject soilTypes() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : s.table("soilTypeGroups")) {
            JSONArray types = new JSONArray();
            for (JSONObject t : s.where("soilTypes", "groupId", g.getInt("id"))) types.put(soilType(t));
            out.put(obj("name", g.opt("name"), "soilTypes", types));
        }
        return data(out);
    }

    private static JSONObject soilType(JSONObject t) throws JSONException {
        return obj("id", t.getInt("id"), "name", t.getString("name"), "maxAvailableWater", t.opt("maxAvailableWater"));
    }

    private JSONObject states() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.table("countries")) {
            JSONArray states = new JSONArray();
            for (JSONObject st : s.where("states", "countryId", c.getInt("id"))) {
                states.put(obj("id", st.getInt("id"), "name", st.getString("name"), "abbreviation", st.getString("abbreviation")));
            }
            out.put(obj("name", c.getString("name"), "abbreviation", c.getString("abbreviation"), "states", states));
        }
        return data(out);
    }

    private JSONObject cities(int stateId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.where("cities", "stateId", stateId)) {
            out.put(obj("id", c.getInt("id"), "name", c.getString("name"), "state", c.getString("state")));
        }
        return data(out);
    }

    // ---- farms and farm users ----

    /** The user's link to the farm (owner rows included), or null. */
    private JSONObject link(int farmId, int userId) {
        for (JSONObject l : s.where("farmUsers", "farmId", farmId)) {
            if (l.optInt("userId", -1) == userId && l.optBoolean("accepted") && l.optBoolean("active", true)) return l;
        }
        return null;
    }

    private JSONObject farms(int userId, int year) throws JSONException {
        if (s.find("users", userId) == null) return none("NotFound");
        JSONArray out = new JSONArray();
        for (JSONObject f : s.table("farms")) {
            if (!f.optBoolean("active", true)) continue;
            JSONObject l = link(f.getInt("id"), userId);
            boolean owner = f.optInt("ownerUserId", -1) == userId;
            if (!owner && l == null) continue;
            JSONObject ownerUser = s.find("users", f.optInt("ownerUserId", -1));
            JSONObject city = s.find("cities", f.optInt("cityId", -1));
            JSONArray fields = new JSONArray();
            for (JSONObject field : s.where("fields", "farmId", f.getInt("id"))) {
                if (!field.optBoolean("active", true)) continue;
                JSONObject fs = fieldSeason(field.getInt("id"), year);
                if (fs == null && year != currentYear()) continue;
                fields.put(field(field, fs));
            }
            out.put(obj("id", f.getInt("id"), "name", f.getString("name"),
                    "latitude", f.getDouble("latitude"), "longitude", f.getDouble("longitude"),
                    "address", f.opt("address"), "zipcode", f.opt("zipcode"),
                    "admin", owner || l.optBoolean("admin"),
                    "user", ownerUser == null ? obj("id", f.optInt("ownerUserId"), "email", "", "name", "")
                            : obj("id", ownerUser.getInt("id"), "email", ownerUser.getString("email"),
                            "name", ownerUser.getString("name"), "lastname", ownerUser.opt("lastname")),
                    "city", city == null ? null : obj("id", city.getInt("id"), "name", city.getString("name"), "state", city.getString("state")),
                    "fields", fields));
        }
        return data(out);
    }

    /** The newest field season of the field in a season of that year, or null. */
    private JSONObject fieldSeason(int fieldId, int year) {
        JSONObject found = null;
        for (JSONObject fs : s.where("fieldSeasons", "fieldId", fieldId)) {
            JSONObject season = s.find("seasons", fs.optInt("seasonId"));
            if (season != null && season.optInt("year") == year) found = fs;
        }
        return found;
    }

    private JSONObject field(JSONObject field, JSONObject fs) throws JSONException {
        JSONObject soil = s.find("soilTypes", field.optInt("soilTypeId", -1));
        JSONObject o = obj("id", field.getInt("id"), "name", field.getString("name"),
                "latitude", field.opt("latitude"), "longitude", field.opt("longitude"),
                "acres", field.optDouble("acres", 0), "irrCapacity", field.optDouble("irrigationCapacity", 0),
                "soilType", soil == null ? obj("id", field.optInt("soilTypeId"), "name", "") : soilType(soil));
        if (fs == null) return o;
        int fsId = fs.getInt("id");
        List<ModelOutputs.Day> days = model.days(fs);
        List<JSONObject> phen = model.phenologies(fsId);
        if (!phen.isEmpty()) o.put("plantingStage", obj("startDate", phen.get(0).getString("startDate")));
        JSONObject season = s.find("seasons", fs.getInt("seasonId"));
        JSONObject c = s.find("commodities", season.getInt("commodityId"));
        JSONObject jfs = obj("id", fsId,
                "season", obj("id", season.getInt("id"), "name", season.getString("name"),
                        "startDate", season.opt("startDate"), "endDate", season.opt("endDate"),
                        "commodity", obj("id", c.getInt("id"), "name", c.getString("name"),
                                "maxRootDepth", c.getInt("maxRootDepth"), "seasonLength", c.getInt("seasonLength"))));
        model.putLastReadings(jfs, fsId);
        JSONArray probes = new JSONArray();
        for (JSONObject l : s.where("fieldSeasonProbes", "fieldSeasonId", fsId)) {
            int probeId = l.getInt("probeId");
            JSONObject probe = probeId == 99999 ? null : s.find("probes", probeId);
            probes.put(obj("id", probeId, "type", probe == null ? "U" : probe.getString("type"),
                    "name", l.optString("name", probe == null ? "" : probe.optString("name")),
                    "idFieldSeasonProbe", l.getInt("id"), "radioId", probe == null ? "0" : probe.getString("radioId"),
                    "latitude", l.optDouble("latitude", field.optDouble("latitude", 0)),
                    "longitude", l.optDouble("longitude", field.optDouble("longitude", 0)),
                    "latestModelOutput", model.latest(days)));
        }
        jfs.put("probes", probes);
        o.put("fieldSeason", jfs);
        return o;
    }

    private JSONObject farmRegister(JSONObject b, String token) throws JSONException {
        int owner = id(b, "user");
        if (owner < 0 && user(token) != null) owner = user(token).getInt("id");
        JSONObject farm = obj("ownerUserId", owner, "active", true);
        farmCopy(b, farm);
        int farmId = s.insert("farms", farm);
        ownerLink(farm);
        return data(obj("id", farmId));
    }

    private void farmCopy(JSONObject b, JSONObject farm) throws JSONException {
        farm.put("name", b.optString("name"));
        farm.put("address", b.isNull("address") ? null : b.getString("address"));
        farm.put("zipcode", b.isNull("zipcode") ? null : b.getString("zipcode"));
        farm.put("latitude", b.optDouble("latitude", 0));
        farm.put("longitude", b.optDouble("longitude", 0));
        farm.put("cityId", id(b, "city") < 0 ? null : id(b, "city"));
    }

    private JSONObject farmUpdate(int farmId, JSONObject b) throws JSONException {
        JSONObject farm = s.find("farms", farmId);
        if (farm == null) return none("NotFound");
        farmCopy(b, farm);
        if (!b.isNull("active")) farm.put("active", b.getBoolean("active"));
        return data(farm);
    }

    /** The farm's owner row in farmUsers, made when missing. */
    private JSONObject ownerLink(JSONObject farm) throws JSONException {
        for (JSONObject l : s.where("farmUsers", "farmId", farm.getInt("id"))) {
            if (l.optBoolean("owner")) return l;
        }
        JSONObject u = s.find("users", farm.optInt("ownerUserId", -1));
        JSONObject l = obj("farmId", farm.getInt("id"), "userId", farm.opt("ownerUserId"),
                "email", u == null ? "" : u.optString("email"), "name", u == null ? "" : u.optString("name"),
                "lastname", u == null ? null : u.opt("lastname"),
                "admin", true, "owner", true, "accepted", true, "active", true);
        s.insert("farmUsers", l);
        return l;
    }

    private JSONObject farmUsers(int farmId) throws JSONException {
        JSONObject farm = s.find("farms", farmId);
        if (farm == null) return none("NotFound");
        ownerLink(farm);
        List<JSONObject> links = new ArrayList<>(s.where("farmUsers", "farmId", farmId));
        links.sort(Comparator.comparing((JSONObject l) -> !l.optBoolean("owner")));
        JSONArray out = new JSONArray();
        for (JSONObject l : links) {
            JSONObject u = s.find("users", l.optInt("userId", -1));
            out.put(obj("id", l.getInt("id"), "user", u == null ? JSONObject.NULL : obj("id", u.getInt("id")),
                    "name", u == null ? l.optString("name") : u.getString("name"),
                    "lastname", u == null ? l.opt("lastname") : u.opt("lastname"),
                    "email", l.optString("email"), "admin", l.optBoolean("admin"), "owner", l.optBoolean("owner"),
                    "accepted", l.optBoolean("accepted"), "active", l.optBoolean("active", true)));
        }
        return data(out);
    }

    private JSONObject invite(JSONObject b) throws JSONException {
        int farmId = id(b, "farm");
        String email = b.optString("email").trim();
        int at = email.indexOf('@');
        if (at < 1 || email.indexOf('@', at + 1) >= 0 || email.indexOf('.', at + 2) < 0 || email.endsWith(".")) {
            return data(obj("message", "EmailInvalid"));
        }
        JSONObject farm = s.find("farms", farmId);
        if (farm == null) return none("NotFound");
        ownerLink(farm);
        for (JSONObject l : s.where("farmUsers", "farmId", farmId)) {
            if (l.optString("email").equalsIgnoreCase(email)) {
                return data(obj("message", l.optBoolean("accepted") ? "UserPresent" : "EmailPresent"));
            }
        }
        JSONObject u = userByEmail(email);
        s.insert("farmUsers", obj("farmId", farmId, "userId", u == null ? null : u.getInt("id"), "email", email,
                "name", u == null ? email.substring(0, email.indexOf('@')) : u.getString("name"),
                "lastname", u == null ? null : u.opt("lastname"), "admin", false, "owner", false,
                "accepted", u != null, "active", true, "inviterUserId", id(b, "userInvited"), "invitesSent", 1));
        return data(obj("message", "Success"));
    }

    /** POST /farms/users/resend: sends the pending invitation of that email to the farm again. */
    private JSONObject resend(JSONObject b) throws JSONException {
        for (JSONObject l : s.where("farmUsers", "farmId", id(b, "farm"))) {
            if (!l.optBoolean("accepted") && l.optString("email").equalsIgnoreCase(b.optString("email").trim())) {
                l.put("invitesSent", l.optInt("invitesSent") + 1);
                return data(obj("message", "Success"));
            }
        }
        return none("NotFound");
    }

    private JSONObject farmAdmin(JSONObject b) throws JSONException {
        JSONObject l = s.find("farmUsers", b.optInt("id", -1));
        if (l == null) return none("NotFound");
        l.put("admin", b.optBoolean("admin"));
        return data(l);
    }

    // ---- fields, field seasons, probes, stages ----

    private JSONObject fieldSave(JSONObject field, JSONObject b) throws JSONException {
        copy(b, field, "name", "acres", "latitude", "longitude", "irrigationCapacity", "active");
        if (id(b, "farm") >= 0) field.put("farmId", id(b, "farm"));
        if (id(b, "soilType") >= 0) field.put("soilTypeId", id(b, "soilType"));
        if (!field.has("id")) {
            field.put("active", true);
            s.insert("fields", field);
        }
        return data(obj("id", field.getInt("id")));
    }

    private JSONObject fieldUpdate(int fieldId, JSONObject b) throws JSONException {
        JSONObject field = s.find("fields", fieldId);
        return field == null ? none("NotFound") : fieldSave(field, b);
    }

    private JSONObject fieldSeasonRegister(JSONObject b) throws JSONException {
        int fsId = s.insert("fieldSeasons", obj("fieldId", id(b, "field"), "seasonId", id(b, "season")));
        JSONArray phen = b.optJSONArray("phenologies");
        for (int i = 0; phen != null && i < phen.length(); i++) {
            JSONObject p = phen.getJSONObject(i);
            s.insert("phenologies", obj("fieldSeasonId", fsId, "growthStageId", p.optInt("growthStageId"), "startDate", p.optString("startDate")));
        }
        JSONArray probes = b.optJSONArray("probes");
        for (int i = 0; probes != null && i < probes.length(); i++) {
            JSONObject p = probes.getJSONObject(i);
            JSONObject l = obj("fieldSeasonId", fsId, "probeId", p.optInt("probeId"), "temperatureReading", false);
            copy(p, l, "name", "latitude", "longitude", "token", "username");
            s.insert("fieldSeasonProbes", l);
        }
        return data(obj("id", fsId));
    }

    private JSONObject fieldSeasonProbe(int linkId, JSONObject b) throws JSONException {
        JSONObject l = s.find("fieldSeasonProbes", linkId);
        if (l == null) return none("NotFound");
        if (id(b, "probe") >= 0) l.put("probeId", id(b, "probe"));
        copy(b, l, "name", "latitude", "longitude", "temperatureReading", "token", "username");
        return data(l);
    }

    /** GET /fieldseasonprobes/trellis/{md5}/{token}: the new platform token for those links. */
    private JSONObject platformToken(String username, String token, String appToken) throws JSONException {
        int n = 0;
        for (JSONObject l : s.where("fieldSeasonProbes", "username", username)) {
            l.put("token", "Bearer " + token);
            n++;
        }
        JSONObject u = user(appToken);
        if (u != null) {
            u.put("trellisUsername", username);
            u.put("trellisToken", "Bearer " + token);
        }
        return data(obj("updated", n));
    }

    private JSONObject stages(int fsId) throws JSONException {
        List<JSONObject> phen = new ArrayList<>(s.where("phenologies", "fieldSeasonId", fsId));
        phen.sort(Comparator.comparingInt(p -> p.optInt("growthStageId")));
        JSONArray out = new JSONArray();
        for (JSONObject p : phen) {
            JSONObject g = s.find("growthStages", p.getInt("growthStageId"));
            out.put(obj("id", p.getInt("id"), "startDate", p.getString("startDate"),
                    "growthStage", obj("id", g.getInt("id"), "name", g.getString("name"), "description", g.getString("description"),
                            "abbreviation", g.getString("abbreviation"), "dailyWaterUse", g.getDouble("dwu"),
                            "duration", g.getInt("duration"), "keyEvent", g.getBoolean("keyEvent"))));
        }
        return data(out);
    }

    private JSONObject stagesUpdate(JSONObject b) throws JSONException {
        int fsId = id(b, "fieldSeason");
        JSONArray phen = b.optJSONArray("phenologies");
        for (int i = 0; phen != null && i < phen.length(); i++) {
            JSONObject p = phen.getJSONObject(i);
            JSONObject row = null;
            for (JSONObject r : s.where("phenologies", "fieldSeasonId", fsId)) {
                if (r.optInt("growthStageId") == p.optInt("growthStageId")) row = r;
            }
            if (row == null) {
                s.insert("phenologies", obj("fieldSeasonId", fsId, "growthStageId", p.optInt("growthStageId"), "startDate", p.optString("startDate")));
            } else {
                row.put("startDate", p.optString("startDate"));
            }
        }
        return data(obj("id", fsId));
    }

    private JSONObject probes() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : s.table("probes")) {
            out.put(obj("id", p.getInt("id"), "name", p.optString("name"), "radioId", p.getString("radioId"),
                    "type", p.getString("type"), "latestUpdate", p.opt("latestUpdate")));
        }
        return data(out);
    }

    private JSONObject probeUpsert(JSONObject b) throws JSONException {
        for (JSONObject p : s.table("probes")) {
            if (p.optString("type").equals(b.optString("type")) && p.optString("radioId").equals(b.optString("radioId"))) {
                return data(obj("id", p.getInt("id")));
            }
        }
        JSONObject p = new JSONObject();
        copy(b, p, "name", "description", "radioId", "type", "active", "leader", "twoInchesTemp");
        return data(obj("id", s.insert("probes", p)));
    }

    // ---- entries, notes, probe uploads ----

    private static final String[] ENTRY_KEYS = {"source", "radioId", "comment", "precipitation", "irrigation",
            "soilPotential8", "soilPotential16", "soilPotential24", "maxTemperature", "minTemperature", "batteryPower", "batteryLife"};

    /** A new entry row from a request body: the date kept in TZ format, dateEntry = now. */
    private static JSONObject entryRow(JSONObject b, int fieldSeasonId) throws JSONException {
        Date date = parse(b.optString("date", null));
        JSONObject row = obj("fieldSeasonId", fieldSeasonId, "userId", b.isNull("user") ? null : b.optInt("user"),
                "date", format(date == null ? new Date() : date, TZ), "dateEntry", format(new Date(), TZ));
        copy(b, row, ENTRY_KEYS);
        return row;
    }

    /** POST /entries: creates an entry, or with modelOutput.id replaces the entry of that id. */
    private JSONObject entry(JSONObject b) throws JSONException {
        JSONObject row = entryRow(b, id(b, "fieldSeason"));
        List<JSONObject> entries = s.table("entries");
        int old = id(b, "modelOutput");
        for (int i = 0; old >= 0 && i < entries.size(); i++) {
            if (entries.get(i).getInt("id") == old) {
                row.put("id", old);
                entries.set(i, row);
                return data(obj("id", old, "date", row.getString("date")));
            }
        }
        int id = s.insert("entries", row);
        return data(obj("id", id, "date", row.getString("date")));
    }

    private JSONObject observation(JSONObject b) throws JSONException {
        JSONObject row = entryRow(b, id(b, "fieldSeason"));
        row.put("modelOutputId", id(b, "modelOutput") < 0 ? null : id(b, "modelOutput"));
        int id = s.insert("observations", row);
        return data(obj("id", id, "date", row.getString("date")));
    }

    /** POST /entries/probes: each reading becomes an entry of every field season whose probe has its radioId. */
    private JSONObject probeUploads(JSONObject b) throws JSONException {
        JSONArray readings = b.optJSONArray("probes");
        int n = 0;
        for (int i = 0; readings != null && i < readings.length(); i++) {
            JSONObject r = readings.getJSONObject(i);
            String radioId = r.optString("radioId");
            for (JSONObject p : s.where("probes", "radioId", radioId)) {
                Date date = parse(r.optString("date", null));
                if (date != null && (p.isNull("latestUpdate") || parse(p.getString("latestUpdate")).before(date))) {
                    p.put("latestUpdate", format(date, NOZ));
                }
                Set<Integer> seasons = new LinkedHashSet<>();
                for (JSONObject l : s.where("fieldSeasonProbes", "probeId", p.getInt("id"))) seasons.add(l.getInt("fieldSeasonId"));
                for (int fsId : seasons) {
                    JSONObject row = entryRow(r, fsId);
                    row.put("source", "U_b");
                    s.insert("entries", row);
                    n++;
                }
            }
        }
        return data(obj("entries", n));
    }

    /** GET /entries/historical/{farmId}/{source}: the farm's entries of that source, by day, newest first. */
    private JSONObject history(int farmId, String source) throws JSONException {
        JSONObject farm = s.find("farms", farmId);
        List<JSONObject> rows = new ArrayList<>();
        Map<Integer, JSONObject> fieldOf = new LinkedHashMap<>();
        for (JSONObject field : s.where("fields", "farmId", farmId)) {
            for (JSONObject fs : s.where("fieldSeasons", "fieldId", field.getInt("id"))) {
                fieldOf.put(fs.getInt("id"), field);
                rows.addAll(s.where("entries", "fieldSeasonId", fs.getInt("id")));
            }
        }
        rows.sort(Comparator.comparing((JSONObject e) -> parse(e.optString("date"))).reversed());
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject e : rows) {
            if (!source.equals(e.optString("source")) || !seen.add(e.optString("radioId") + "|" + e.getString("date"))) continue;
            Date date = parse(e.getString("date"));
            JSONObject user = s.find("users", e.optInt("userId", -1));
            JSONObject probe = s.where("probes", "radioId", e.optString("radioId")).stream().findFirst().orElse(null);
            groups.computeIfAbsent(format(day(date), API), k -> new JSONArray()).put(obj("id", e.getInt("id"),
                    "date", format(date, NOZ), "radioId", e.optString("radioId"),
                    "soilPotential8", e.optDouble("soilPotential8", 0), "soilPotential16", e.optDouble("soilPotential16", 0),
                    "soilPotential24", e.optDouble("soilPotential24", 0),
                    "batteryLife", e.optDouble("batteryLife", 0), "batteryPower", e.optDouble("batteryPower", 0),
                    "maxTemperature", e.optDouble("maxTemperature", 0), "minTemperature", e.optDouble("minTemperature", 0),
                    "user", user == null ? null : (user.optString("name") + " " + user.optString("lastname")).trim(),
                    "farm", farm == null ? null : farm.optString("name"),
                    "field", fieldOf.get(e.getInt("fieldSeasonId")).optString("name"),
                    "probe", probe == null ? null : probe.optString("name")));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) out.put(obj("date", g.getKey(), "entries", g.getValue()));
        return data(out);
    }

    private JSONObject removeEntry(int id) throws JSONException {
        return s.find("entries", id) != null ? remove("entries", id) : remove("observations", id);
    }

    // ---- model outputs and notifications ----

    private JSONObject modelOutput(int fsId, int page) throws JSONException {
        JSONObject fs = s.find("fieldSeasons", fsId);
        return fs == null ? none("NotFound") : model.page(fs, page);
    }

    private JSONObject notifications(JSONObject user, int page) throws JSONException {
        if (user == null) return none("NotFound");
        int userId = user.getInt("id");
        Map<String, JSONArray> byDay = new TreeMap<>(Collections.reverseOrder());
        for (JSONObject farm : s.table("farms")) {
            if (!farm.optBoolean("active", true) || (farm.optInt("ownerUserId", -1) != userId && link(farm.getInt("id"), userId) == null)) continue;
            for (JSONObject field : s.where("fields", "farmId", farm.getInt("id"))) {
                if (!field.optBoolean("active", true)) continue;
                for (JSONObject fs : s.where("fieldSeasons", "fieldId", field.getInt("id"))) {
                    boolean wasDry = false;
                    for (ModelOutputs.Day d : model.days(fs)) {
                        if (d.historic || d.harvested || d.date.isAfter(LocalDate.now())) continue;
                        boolean dry = d.daysToIrrigation < 1;
                        if (dry && !wasDry) {
                            String date = format(d.date, API);
                            byDay.computeIfAbsent(date, k -> new JSONArray()).put(obj("id", d.modelId,
                                    "farm", obj("name", farm.getString("name")), "field", obj("name", field.getString("name")),
                                    "date", date, "message", d.recommendation, "type", "I"));
                        }
                        wasDry = dry;
                    }
                }
            }
        }
        List<String> dates = new ArrayList<>(byDay.keySet());
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * ModelOutputs.PAGE_DAYS; i >= 0 && i < page * ModelOutputs.PAGE_DAYS && i < dates.size(); i++) {
            out.put(obj("date", dates.get(i), "notifications", byDay.get(dates.get(i))));
        }
        return obj("pages", Math.max(1, (dates.size() + ModelOutputs.PAGE_DAYS - 1) / ModelOutputs.PAGE_DAYS), "data", out);
    }

    // ---- removal ----

    private JSONObject remove(String table, int id) throws JSONException {
        JSONObject row = s.find(table, id);
        if (row == null) return none("NotFound");
        s.table(table).remove(row);
        return data(obj("id", id));
    }

    private JSONObject deactivate(String table, int id) throws JSONException {
        JSONObject row = s.find(table, id);
        if (row == null) return none("NotFound");
        row.put("active", false);
        return data(obj("id", id));
    }
}
