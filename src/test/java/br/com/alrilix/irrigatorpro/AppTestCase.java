package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/servers: the app is pointed
 * at them through AppDelegate's own setters, started from its launcher, and each next screen is
 * built from the intent the app itself fired.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StandInServer server;
    private static int accounts;

    protected AppDelegate appDelegate;
    protected Application app;
    protected String email;
    protected final String password = "secret1";

    @Before
    public void pointAppAtStandIns() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        clearScreenInstances();
        AppDelegate.setInstance(null);
        appDelegate = AppDelegate.getInstance();
        shareDelegate();
        String base = "http://127.0.0.1:" + server.port();
        appDelegate.setDefaultUrl(base + "/api/v1");
        appDelegate.setDefaultTrellisUrl(base + "/trellis");
        appDelegate.setDefaultUrlBridge(base + "/bridge");
        email = "grower" + (++accounts) + "." + System.nanoTime() + "@farm.example";
    }

    /** Utility classes keep the AppDelegate of their first use in a static field; give them this test's one. */
    private void shareDelegate() throws Exception {
        for (Class<?> c : new Class<?>[] {br.com.alrilix.irrigatorpro.util.MessageMethods.class,
                br.com.alrilix.irrigatorpro.util.PickerMethods.class}) {
            Field f = c.getDeclaredField("appDelegate");
            f.setAccessible(true);
            f.set(null, appDelegate);
        }
    }

    /** Screens publish themselves in static fields; a new test starts with none of them. */
    private void clearScreenInstances() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> names = new ArrayList<>();
        for (ActivityInfo info : activities) {
            names.add(info.name);
        }
        for (String name : names) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (f.getName().equals("activityInstance") && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** An account on the stand-in, with the password the app would send (its MD5). */
    protected int createAccount() throws Exception {
        JSONObject user = new JSONObject().put("name", "Ann").put("lastname", "Grower").put("email", email)
                .put("password", new Md5Encrypt().md5(password)).put("profile", "OPERATOR")
                .put("tokens", new JSONArray());
        return server.insert("users", user);
    }

    /** A farm owned by the given user, as the farm form would have made it. */
    protected int seedFarm(int ownerUserId, String name) throws Exception {
        return server.insert("farms", new JSONObject().put("name", name).put("ownerUserId", ownerUserId)
                .put("active", true).put("latitude", 31.29644).put("longitude", -83.34541));
    }

    /** A field of the farm on the first soil type of the stand-in's reference data. */
    protected int seedField(int farmId, String name) throws Exception {
        return server.insert("fields", new JSONObject().put("farmId", farmId).put("name", name).put("acres", 25.0)
                .put("latitude", 31.29644).put("longitude", -83.34541).put("irrigationCapacity", 0.5)
                .put("soilTypeId", server.table("soilTypes").get(0).getInt("id")).put("active", true));
    }

    /**
     * A season of the current year on the field, planted the given number of days ago, with its
     * stages one after another from planting and the probe of the given radio id.
     */
    protected int seedFieldSeason(int fieldId, String radioId, int plantedDaysAgo) throws Exception {
        JSONObject season = server.table("seasons").get(0);
        int fieldSeasonId = server.insert("fieldSeasons", new JSONObject().put("fieldId", fieldId)
                .put("seasonId", season.getInt("id")));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DAY_OF_YEAR, -plantedDaysAgo);
        java.text.SimpleDateFormat api = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        for (JSONObject stage : new ArrayList<>(server.table("growthStages"))) {
            if (stage.getInt("commodityId") != season.getInt("commodityId")) {
                continue;
            }
            server.insert("phenologies", new JSONObject().put("fieldSeasonId", fieldSeasonId)
                    .put("growthStageId", stage.getInt("id")).put("startDate", api.format(start.getTime())));
            start.add(java.util.Calendar.DAY_OF_YEAR, stage.getInt("duration"));
        }
        for (JSONObject probe : new ArrayList<>(server.table("probes"))) {
            if (radioId.equals(probe.optString("radioId"))) {
                server.insert("fieldSeasonProbes", new JSONObject().put("fieldSeasonId", fieldSeasonId)
                        .put("probeId", probe.getInt("id")).put("name", probe.getString("name"))
                        .put("latitude", 31.29644).put("longitude", -83.34541).put("temperatureReading", false));
            }
        }
        return fieldSeasonId;
    }

    /** Stored credentials, as a previous sign-in leaves them. */
    protected void storeCredentials() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hasLoginKey", true)
                .putString("email", email).putString("password", new Md5Encrypt().md5(password)).commit();
    }

    /**
     * Starts the app from its launcher with stored credentials: the login screen signs in by
     * itself and the fields screen loads the farms.
     */
    protected FieldsViewController launchSignedIn() throws Exception {
        storeCredentials();
        FieldsViewController fields = Robolectric.buildActivity(FieldsViewController.class).setup().get();
        startNext(br.com.alrilix.irrigatorpro.view.LoginViewController.class);
        await("signed in and farms loaded", () -> appDelegate.getUser_2().getToken() != null
                && appDelegate.getAvailableSeasonSelected() != null && fields.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return fields;
    }

    /** Builds the activity that the app started last, from the app's own intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background requests finish and their results reach the main thread. */
    protected void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runFor(50);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting: " + what);
    }

    /**
     * Runs the main looper's tasks due within the given time, moving the clock with them. Unlike
     * idleFor it stops at that time even while an animation that never ends under Robolectric (a
     * list's smooth scroll) keeps posting frames.
     */
    private void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 10000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > until) {
                break;
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < until) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
        }
    }

    /** Text of the alert dialog shown last, or null. */
    protected String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The visible texts of a list's rows, in order, joined per row with " / ". */
    protected List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            if (sb.length() > 0) {
                sb.append(" / ");
            }
            sb.append(((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
