package standin;

import static standin.StandInServer.US;
import static standin.StandInServer.format;
import static standin.StandInServer.obj;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the probe bridge, a device on the farm's Wi-Fi (base {BRIDGE} = .../bridge) that
 * can't be had here. Written from the app's caller (GetProbeData); it is not the device's real
 * software. GET /nodeData/{ids} (comma-joined radio ids) answers a read in steps: for one list of
 * ids, successive requests get status code 202 with "Command received", "Waiting for sensors to
 * wake up" and "Reading sensors", then code 200 with "Data available" and the current readings of
 * the bridgeNodes rows whose nodeAddr was asked for (none for the others); the next request starts
 * a new read. status.date is today in MM/dd/yyyy.
 */
final class ProbeBridge {

    private static final String[] STEPS = {"Command received", "Waiting for sensors to wake up", "Reading sensors"};

    private final StandInServer s;
    /** Next step of the read in progress, per requested id list. */
    private final Map<String, Integer> step = new HashMap<>();

    ProbeBridge(StandInServer s) {
        this.s = s;
    }

    StandInServer.Reply handle(String method, String[] p) throws JSONException {
        if (!method.equals("GET") || p.length != 2 || !p[0].equals("nodeData")) return null;
        String ids = p[1];
        int n = step.getOrDefault(ids, 0);
        String date = format(new Date(), US);
        if (n < STEPS.length) {
            step.put(ids, n + 1);
            return new StandInServer.Reply(200, obj("status", obj("date", date, "message", STEPS[n], "code", 202), "data", new JSONArray()));
        }
        step.remove(ids);
        JSONArray data = new JSONArray();
        for (String id : ids.split(",")) {
            for (JSONObject node : s.where("bridgeNodes", "nodeAddr", id.trim())) data.put(new JSONObject(node.toString()));
        }
        return new StandInServer.Reply(200, obj("status", obj("date", date, "message", "Data available", "code", 200), "data", data));
    }
}
