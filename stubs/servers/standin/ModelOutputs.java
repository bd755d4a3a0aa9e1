package standin;

import static standin.StandInServer.API;
import static standin.StandInServer.NOZ;
import static standin.StandInServer.TZ;
import static standin.StandInServer.day;
import static standin.StandInServer.format;
import static standin.StandInServer.obj;
import static standin.StandInServer.parse;
import static standin.StandInServer.r2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's web API (not anyone's real model): a plain daily water
 * balance of a field season, computed on request from its phenologies and entries. It gives the
 * daily and hourly rows of GET /modelOutput, the latestModelOutput and last* readings of /farms,
 * and the irrigation notifications.
 *
 * Days run from planting (the earliest phenology startDate; today when planting is later) to
 * today, widened to take in every entry or note, so the day of any entry exists; days before
 * planting are historic and leave the balance alone. Available water
 * (awc, in) starts at the field's soil type maxAvailableWater, falls each day by the day's growth
 * stage dwu (in/day) and rises by the day's rain and irrigation, kept between zero and that
 * maximum. Days to irrigation = floor(awc / dwu) (99 when dwu is zero). The stage of a day is the
 * phenology with the latest startDate on or before it. From the Harvest stage on, the
 * recommendation is "Harvested"; otherwise "Irrigate today" when days to irrigation is below 1,
 * else "Irrigate in N days". Every hourly row of a day carries the day's awc and days to
 * irrigation. The model row of a day (runType and source "M") is dated 23:00, or now for today;
 * its idModelOutput is 100000000 + fieldSeasonId * 100000 + (epoch day mod 100000), which no
 * store id reaches.
 */
final class ModelOutputs {

    static final int PAGE_DAYS = 10;

    private final StandInServer s;

    ModelOutputs(StandInServer s) {
        this.s = s;
    }

    /** One computed day of a field season. */
    static final class Day {
        LocalDate date;
        boolean historic, harvested;
        JSONObject stage;
        LocalDate stageStart;
        double awc, dwu, rain, irrigation;
        int daysToIrrigation, modelId;
        String recommendation;
        Date modelDate;
        /** The day's entries and notes, newest first. */
        final List<JSONObject> events = new ArrayList<>();
    }

    /** The phenologies of a field season, by startDate, then stage order. */
    List<JSONObject> phenologies(int fieldSeasonId) {
        List<JSONObject> rows = new ArrayList<>(s.where("phenologies", "fieldSeasonId", fieldSeasonId));
        rows.sort(Comparator.comparing((JSONObject p) -> p.optString("startDate")).thenComparingInt(p -> p.optInt("growthStageId")));
        return rows;
    }

    /** The entries and notes (copies marked "note") of a field season, newest first. */
    List<JSONObject> events(int fieldSeasonId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(s.where("entries", "fieldSeasonId", fieldSeasonId));
        for (JSONObject note : s.where("observations", "fieldSeasonId", fieldSeasonId)) {
            JSONObject copy = new JSONObject(note.toString());
            copy.put("note", true);
            rows.add(copy);
        }
        rows.sort(Comparator.comparing((JSONObject e) -> parse(e.optString("date"))).reversed());
        return rows;
    }

    /** The days of a field season, oldest first. */
    List<Day> days(JSONObject fieldSeason) throws JSONException {
        int fsId = fieldSeason.getInt("id");
        JSONObject season = s.find("seasons", fieldSeason.getInt("seasonId"));
        List<JSONObject> phen = phenologies(fsId);
        List<JSONObject> events = events(fsId);
        LocalDate today = LocalDate.now();
        LocalDate planting = day(phen.isEmpty() ? season.getString("startDate") : phen.get(0).getString("startDate"));
        LocalDate start = planting.isBefore(today) ? planting : today, end = today;
        for (JSONObject e : events) {
            LocalDate d = day(parse(e.getString("date")));
            if (d.isBefore(start)) start = d;
            if (d.isAfter(end)) end = d;
        }
        JSONObject field = s.find("fields", fieldSeason.getInt("fieldId"));
        JSONObject soil = field == null ? null : s.find("soilTypes", field.optInt("soilTypeId"));
        double max = soil == null ? 1.5 : soil.optDouble("maxAvailableWater", 1.5);
        JSONObject firstStage = s.where("growthStages", "commodityId", season.getInt("commodityId")).get(0);

        List<Day> days = new ArrayList<>();
        double awc = max;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            Day day = new Day();
            day.date = d;
            day.historic = d.isBefore(planting);
            day.stage = firstStage;
            day.stageStart = planting;
            for (JSONObject p : phen) {
                if (!day(p.getString("startDate")).isAfter(d)) {
                    day.stage = s.find("growthStages", p.getInt("growthStageId"));
                    day.stageStart = day(p.getString("startDate"));
                }
            }
            for (JSONObject e : events) {
                if (day(parse(e.getString("date"))).equals(d)) {
                    day.events.add(e);
                    day.rain += e.optDouble("precipitation", 0);
                    day.irrigation += e.optDouble("irrigation", 0);
                }
            }
            day.rain = r2(day.rain);
            day.irrigation = r2(day.irrigation);
            day.dwu = day.stage.getDouble("dwu");
            if (!day.historic) {
                awc = Math.max(0, Math.min(max, r2(awc - day.dwu + day.rain + day.irrigation)));
            }
            day.awc = awc;
            day.daysToIrrigation = day.dwu > 0 ? (int) Math.floor(awc / day.dwu + 1e-9) : 99;
            day.harvested = !day.historic && "Harvest".equalsIgnoreCase(day.stage.getString("name"));
            if (day.historic) {
                day.recommendation = null;
            } else if (day.harvested) {
                day.recommendation = "Harvested";
            } else if (day.daysToIrrigation < 1) {
                day.recommendation = "Irrigate today";
            } else {
                day.recommendation = "Irrigate in " + day.daysToIrrigation + (day.daysToIrrigation == 1 ? " day" : " days");
            }
            day.modelId = 100000000 + fsId * 100000 + (int) (d.toEpochDay() % 100000);
            LocalDateTime at = d.equals(today) ? LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES) : d.atTime(23, 0);
            day.modelDate = Date.from(at.atZone(ZoneId.systemDefault()).toInstant());
            days.add(day);
        }
        return days;
    }

    /** The day row of today (days always reach today). */
    static Day today(List<Day> days) {
        for (Day d : days) {
            if (d.date.equals(LocalDate.now())) return d;
        }
        return days.get(days.size() - 1);
    }

    /** GET /modelOutput/fieldSeason/{id}/page/{page}: {pages, data:[Daily]}, newest day first. */
    JSONObject page(JSONObject fieldSeason, int page) throws JSONException {
        List<Day> days = days(fieldSeason);
        List<JSONObject> all = events(fieldSeason.getInt("id"));
        JSONArray data = new JSONArray();
        int n = days.size();
        for (int i = (page - 1) * PAGE_DAYS; i >= 0 && i < page * PAGE_DAYS && i < n; i++) {
            data.put(daily(days.get(n - 1 - i), all));
        }
        return obj("pages", Math.max(1, (n + PAGE_DAYS - 1) / PAGE_DAYS), "data", data);
    }

    private JSONObject daily(Day day, List<JSONObject> all) throws JSONException {
        JSONObject stage = day.stage;
        JSONObject o = obj("date", format(day.date, API), "historic", day.historic,
                "growthStage", obj("id", stage.getInt("id"), "name", stage.getString("name"),
                        "abbreviation", stage.getString("abbreviation"), "dwu", stage.getDouble("dwu")),
                "recommendation", day.recommendation, "accRain", day.rain, "accIrrigation", day.irrigation);
        JSONObject max = null, min = null;
        for (JSONObject e : day.events) {
            if (!e.isNull("maxTemperature") && (max == null || e.getDouble("maxTemperature") > max.getDouble("maxTemperature"))) max = e;
            if (!e.isNull("minTemperature") && (min == null || e.getDouble("minTemperature") < min.getDouble("minTemperature"))) min = e;
        }
        if (max != null) {
            o.put("maxTemp", max.getDouble("maxTemperature"));
            o.put("maxTempDate", max.getString("date"));
        }
        if (min != null) {
            o.put("minTemp", min.getDouble("minTemperature"));
            o.put("minTempDate", min.getString("date"));
        }
        for (JSONObject e : all) {
            if (day(parse(e.getString("date"))).isAfter(day.date)) continue;
            if (e.optDouble("precipitation", 0) > 0 && o.isNull("latestRainEvent")) o.put("latestRainEvent", e.getString("date"));
            if (e.optDouble("irrigation", 0) > 0 && o.isNull("latestIrrigationEvent")) o.put("latestIrrigationEvent", e.getString("date"));
        }
        JSONArray hourly = new JSONArray();
        JSONObject model = obj("date", format(day.modelDate, TZ), "awc", day.awc, "rain", 0, "irrigation", 0,
                "daysToIrrigation", day.daysToIrrigation, "source", "M", "dataEntryUsed", !day.events.isEmpty(),
                "runType", "M", "idModelOutput", day.modelId, "historic", day.historic);
        boolean modelPut = false;
        for (JSONObject e : day.events) {
            if (!modelPut && parse(e.getString("date")).before(day.modelDate)) {
                hourly.put(model);
                modelPut = true;
            }
            hourly.put(hourly(e, day));
        }
        if (!modelPut) hourly.put(model);
        o.put("hourlyData", hourly);
        return o;
    }

    /** The hourly row of an entry (id and idModelOutput = entry id) or a note (runType U_o). */
    private static JSONObject hourly(JSONObject e, Day day) throws JSONException {
        boolean note = e.has("note");
        String source = e.optString("source", note ? "U_o" : "U");
        String runType = note ? "U_o" : source.equals("U_s") || source.equals("U_b") ? "U_s" : source.equals("U_t") ? "U_t" : "W";
        return obj("id", e.getInt("id"), "date", e.getString("date"), "dateEntry", e.opt("dateEntry"), "awc", day.awc,
                "sp8", e.opt("soilPotential8"), "sp16", e.opt("soilPotential16"), "sp24", e.opt("soilPotential24"),
                "rain", e.optDouble("precipitation", 0), "irrigation", e.optDouble("irrigation", 0),
                "maxTemp", e.opt("maxTemperature"), "minTemp", e.opt("minTemperature"),
                "daysToIrrigation", day.daysToIrrigation, "source", source, "comment", e.opt("comment"),
                "dataEntryUsed", true, "runType", runType, "idModelOutput", e.getInt("id"), "historic", day.historic);
    }

    /** The latestModelOutput of a field season's probes: today's numbers (the field list's latest output). */
    JSONObject latest(List<Day> days) throws JSONException {
        Day d = today(days);
        JSONObject stage = d.stage;
        JSONObject o = obj("id", d.modelId, "date", format(d.modelDate, NOZ), "rain", d.rain, "irrigation", d.irrigation,
                "dailyWaterUse", d.dwu, "availableWaterContent", d.awc, "daysToIrrigation", d.daysToIrrigation,
                "dryDown", !d.harvested && d.daysToIrrigation >= 1, "irrigate", !d.harvested && !d.historic && d.daysToIrrigation < 1,
                "irrigateToMax", false, "irrigateToMaxAchieved", false, "irrigateToMaxSeen", false, "checkSensors", false,
                "recommendation", d.recommendation,
                "growthStage", obj("id", stage.getInt("id"), "name", stage.getString("name"),
                        "description", stage.getString("description"), "duration", stage.getInt("duration"),
                        "keyEvent", stage.getBoolean("keyEvent"), "abbreviation", stage.getString("abbreviation"),
                        "startDate", format(d.stageStart, API),
                        "days", Math.max(1, (int) ChronoUnit.DAYS.between(d.stageStart, d.date) + 1)));
        for (JSONObject e : d.events) {
            if (!e.isNull("maxTemperature") && o.isNull("maxTemperature")) o.put("maxTemperature", e.get("maxTemperature"));
            if (!e.isNull("minTemperature") && o.isNull("minTemperature")) o.put("minTemperature", e.get("minTemperature"));
            if (o.isNull("soilPotential8") && o.isNull("soilPotential16") && o.isNull("soilPotential24")) {
                o.put("soilPotential8", e.opt("soilPotential8"));
                o.put("soilPotential16", e.opt("soilPotential16"));
                o.put("soilPotential24", e.opt("soilPotential24"));
            }
        }
        return o;
    }

    /** Puts lastPrecipitation, lastIrrigation, lastTemperature, lastSoilPotential from the entries. */
    void putLastReadings(JSONObject out, int fieldSeasonId) throws JSONException {
        for (JSONObject e : events(fieldSeasonId)) {
            if (e.has("note")) continue;
            String date = e.getString("date");
            if (out.isNull("lastPrecipitation") && e.optDouble("precipitation", 0) > 0) {
                out.put("lastPrecipitation", obj("id", e.getInt("id"), "precipitation", e.getDouble("precipitation"), "date", date));
            }
            if (out.isNull("lastIrrigation") && e.optDouble("irrigation", 0) > 0) {
                out.put("lastIrrigation", obj("id", e.getInt("id"), "irrigation", e.getDouble("irrigation"), "date", date));
            }
            if (out.isNull("lastTemperature") && (!e.isNull("maxTemperature") || !e.isNull("minTemperature"))) {
                out.put("lastTemperature", obj("id", e.getInt("id"), "maxTemperature", e.opt("maxTemperature"),
                        "minTemperature", e.opt("minTemperature"), "maxTemperatureDate", date, "minTemperatureDate", date));
            }
            if (out.isNull("lastSoilPotential") && (!e.isNull("soilPotential8") || !e.isNull("soilPotential16") || !e.isNull("soilPotential24"))) {
                out.put("lastSoilPotential", obj("id", e.getInt("id"), "soilPotential8", e.opt("soilPotential8"),
                        "soilPotential16", e.opt("soilPotential16"), "soilPotential24", e.opt("soilPotential24"), "date", date));
            }
        }
    }
}
