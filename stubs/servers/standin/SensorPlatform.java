package standin;

import static standin.StandInServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the sensor platform's API (base {TRELLIS} = .../trellis), a third party's service
 * that can't be had here. Written from the app's callers (GetTrellisUser, GetTrellisSensors); it
 * is not the platform's real server. Its replies have no "data" envelope: POST /login answers a
 * top-level {token} (no token for a wrong email or password), GET /sensors a top-level array of the
 * account's sensors, and 401 without the Bearer token of a login.
 */
final class SensorPlatform {

    private final StandInServer s;

    SensorPlatform(StandInServer s) {
        this.s = s;
    }

    StandInServer.Reply handle(String method, String[] p, JSONObject b, String authorization) throws JSONException {
        if (method.equals("POST") && p.length == 1 && p[0].equals("login")) {
            for (JSONObject account : s.table("sensorAccounts")) {
                if (account.optString("email").equalsIgnoreCase(b.optString("email").trim())
                        && account.optString("password").equals(b.optString("password"))) {
                    return new StandInServer.Reply(200, obj("token", StandInServer.newToken(account)));
                }
            }
            return new StandInServer.Reply(200, obj("message", "Invalid email or password"));
        }
        if (method.equals("GET") && p.length == 1 && p[0].equals("sensors")) {
            JSONObject account = account(authorization);
            if (account == null) return new StandInServer.Reply(401, obj("message", "Unauthorized"));
            JSONArray out = new JSONArray();
            for (JSONObject sensor : s.where("sensors", "accountId", account.getInt("id"))) {
                out.put(obj("id", sensor.get("sensorId"), "name", sensor.opt("name"), "battery", sensor.opt("battery"),
                        "rssi", sensor.opt("rssi"), "current_tension", sensor.opt("current_tension"),
                        "hasDataAccess", sensor.opt("hasDataAccess")));
            }
            return new StandInServer.Reply(200, out);
        }
        return null;
    }

    /** The account whose login gave the token in "Authorization: Bearer <token>", or null. */
    private JSONObject account(String authorization) throws JSONException {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        return s.byToken("sensorAccounts", authorization.substring("Bearer ".length()).trim());
    }
}
