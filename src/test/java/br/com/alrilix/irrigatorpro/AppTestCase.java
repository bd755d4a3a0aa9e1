package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Started once and shared by every test in the run. Nothing here resets its tables, so each
     * test works under an account of its own (see email).
     */
    protected static StandInServer server;
    private static int accounts;

    protected AppDelegate appDelegate;
    protected Application app;
    protected String email;
    protected final String password = "secret1";

    @Before
    public void pointAppAtStandIns() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, read back through server.port().
            server = StandInServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // Must run before any screen is built, so no static handle left by an earlier test is
        // reached.
        clearScreenInstances();
        appDelegate = new AppDelegate();
        // Installed before shareDelegate and before any activity is built, because activity field
        // initializers read getInstance() on construction.
        AppDelegate.setInstance(appDelegate);
        shareDelegate();
        // All three base URLs go to the same server and are told apart by path.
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
            // Both classes must keep a static field named appDelegate. Without it,
            // getDeclaredField throws and every test fails in setup.
            Field f = c.getDeclaredField("appDelegate");
            f.setAccessible(true);
            f.set(null, appDelegate);
        }
    }

    /** Screens publish themselves in static fields; a new test starts with none of them. */
    private void clearScreenInstances() throws Exception {
        // Only activities declared in the manifest are scanned, so a screen not registered there
        // keeps its handle.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> names = new ArrayList<>();
        for (ActivityInfo info : activities) {
            names.add(info.name);
        }
        for (String name : names) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only a static field named exactly activityInstance is cleared; f.set(null, …)
                // needs it static.
                if (f.getName().equals("activityInstance") && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** An account on the stand-in, with the password the app would send (its MD5). */
    protected int createAccount() throws Exception {
        // The stored password is the MD5 of password, the same value storeCredentials puts into
        // the preferences for sign-in.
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
        // The soilTypes table must have at least one row, or get(0) throws.
        return server.insert("fields", new JSONObject().put("farmId", farmId).put("name", name).put("acres", 25.0)
                .put("latitude", 31.29644).put("longitude", -83.34541).put("irrigationCapacity", 0.5)
                .put("soilTypeId", server.table("soilTypes").get(0).getInt("id")).put("active", true));
    }

    /**
     * A season of the current year on the field, planted the given number of days ago, with its
     * stages one after another from planting and the probe of the given radio id.
     */
    protected int seedFieldSeason(int fieldId, String radioId, int plantedDaysAgo) throws Exception {
        // The first row of seasons is taken as the current season, as seasonName() also assumes.
        JSONObject season = server.table("seasons").get(0);
        int fieldSeasonId = server.insert("fieldSeasons", new JSONObject().put("fieldId", fieldId)
                .put("seasonId", season.getInt("id")));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DAY_OF_YEAR, -plantedDaysAgo);
        java.text.SimpleDateFormat api = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        // Only stages of the season's commodity are used, in table order. Each stage starts where
        // the previous one ended: planted 10 days ago with durations 4 and 30, the starts are 10
        // and 6 days ago.
        for (JSONObject stage : new ArrayList<>(server.table("growthStages"))) {
            if (stage.getInt("commodityId") != season.getInt("commodityId")) {
                continue;
            }
            server.insert("phenologies", new JSONObject().put("fieldSeasonId", fieldSeasonId)
                    .put("growthStageId", stage.getInt("id")).put("startDate", api.format(start.getTime())));
            start.add(java.util.Calendar.DAY_OF_YEAR, stage.getInt("duration"));
        }
        for (JSONObject probe : new ArrayList<>(server.table("probes"))) {
            // Every probe with that radio id is attached; with none, the season has no probe.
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
        // commit() writes synchronously, so the credentials are stored before the login screen
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hasLoginKey", true)
                .putString("email", email).putString("password", new Md5Encrypt().md5(password)).commit();
    }

    /**
     * Starts the app from its launcher with stored credentials: the login screen signs in by
     * itself and the fields screen loads the farms.
     */
    protected FieldsViewController launchSignedIn() throws Exception {
        storeCredentials();
        // The fields screen is built first. Its startup fires the intent for the login screen,
        // which startNext then builds.
        FieldsViewController fields = Robolectric.buildActivity(FieldsViewController.class).setup().get();
        startNext(br.com.alrilix.irrigatorpro.view.LoginViewController.class);
        // Signed in alone is not enough: the season must be chosen and the fields screen's spinner
        // hidden before its list is complete.
        await("signed in and farms loaded", () -> appDelegate.getUser_2().getToken() != null
                && appDelegate.getAvailableSeasonSelected() != null && fields.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return fields;
    }

    /** Builds the activity that the app started last, from the app's own intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        return nextController(type).get();
    }

    /** Like startNext, keeping the controller to take the screen through its lifecycle. */
    protected <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        idle();
        // getNextStartedActivity() consumes the intent it returns. A second call gives the one
        // after it, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background requests finish and their results reach the main thread. */
    protected void await(String what, BooleanSupplier done) {
        // A 20 s wall-clock limit. Each pass runs 50 ms of looper time, then sleeps 20 ms of real
        // time so request threads can progress.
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
        // The 10000-task cap stops a task that keeps reposting itself at the current time from
        // looping forever.
        for (int i = 0; i < 10000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means nothing is scheduled.
            if (next.isZero() || next.toMillis() > until) {
                break;
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < until) {
            // The clock is moved to until even when the queue emptied early, so each call advances
            // exactly millis.
            ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
        }
    }

    /** Text of the alert dialog shown last, or null. */
    protected String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Waits for the message dialog with the given text (a progress dialog may be the latest before it). */
    protected void awaitMessage(int text) {
        String expected = app.getString(text);
        try {
            await(expected, () -> expected.equals(latestMessage()));
        } catch (AssertionError e) {
            assertEquals(expected, latestMessage());
        }
    }

    /** Closes the message dialog shown last and forgets it: latestMessage() is null until the next one. */
    protected static void dismissMessage() {
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Resetting makes latestMessage() null, so awaitMessage cannot match a dialog already
        // seen.
        ShadowAlertDialog.reset();
    }

    /** Types into the input box of the dialog shown last, then taps its positive button. */
    protected static void typeInDialog(String text) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findView(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The screen's list (R.id.list). */
    protected static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    protected static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * The visible texts of one row as the adapter builds it, "" while the list is shorter (rows are
     * built one at a time: building them is slow).
     */
    protected static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each time.
        return position < count(list) ? texts(list.getAdapter().getView(position, null, list)) : "";
    }

    /** The position of the first row whose texts contain the text, or -1. */
    protected static int find(ListView list, String text) {
        for (int i = 0; i < count(list); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row at the position, as the adapter builds it; the main looper does not run. */
    protected static void click(ListView list, int position) {
        assertTrue("no such row", position >= 0);
        // performItemClick calls the item click listener directly. A spacer row made clickable
        // still reaches it, and the listener's type switch must ignore it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the row at the position and lets the main looper handle the tap. */
    protected static void tap(ListView list, int position) {
        click(list, position);
        idle();
    }

    /** Taps the first row whose texts contain the text. */
    protected void tap(ListView list, String text) {
        int position = find(list, text);
        assertTrue("no row with " + text + " in " + rows(list), position >= 0);
        tap(list, position);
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
        // Only visible, non-empty TextViews count, taken depth-first in layout order.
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

    /** The first view of that class in the tree from v (v itself included), or null. */
    protected static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = findView(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An item of the screen's own action bar menu (its toolbar's). */
    protected static MenuItem menuItem(Activity activity, int id) {
        return findView(activity.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(id);
    }

    /** The text of the screen's center text, shown or not. */
    protected static String centerText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.center_text)).getText().toString();
    }

    /** The pull-to-refresh gesture: the listener the screen gave its SwipeRefreshLayout runs. */
    protected static void pullToRefresh(Activity activity) {
        pullToRefresh(activity, false);
    }

    /** The pull-to-refresh gesture; with spinner, the spinner shows first, as under a finger. */
    protected static void pullToRefresh(Activity activity, boolean spinner) {
        SwipeRefreshLayout view = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_view);
        try {
            // Reads SwipeRefreshLayout's private mListener. On a screen that never set one,
            // onRefresh() is called on null and throws NullPointerException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            if (spinner) {
                view.setRefreshing(true);
            }
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment of that class (a bottom sheet) the screen shows now, or null. */
    protected static <T extends Fragment> T sheet(AppCompatActivity activity, Class<T> type) {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments() may return null, so it is checked before use.
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    /** The map of the screen's map fragment (the stand-in of stubs/google). */
    protected static GoogleMap map(AppCompatActivity activity) {
        idle();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** A day that many days ago as the app writes it. */
    protected static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    /** An address on 127.0.0.1 where nothing listens: "http://127.0.0.1:port" of a port just closed. */
    protected static String closedPort() throws IOException {
        // The socket is closed on return, so nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Points the app at a path the stand-in does not serve (its requests get 404), or back at its API. */
    protected void serverDown(boolean down) {
        // Same server and port, only a path it does not serve, so failures come back as HTTP
        // responses and not connection errors.
        appDelegate.setDefaultUrl("http://127.0.0.1:" + server.port() + (down ? "/down" : "/api/v1"));
    }

    /** The rows of a stand-in table whose key holds the value. */
    protected static List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        // Locks the server object while reading its table, since the app's requests reach the
        // server from other threads during a test.
        synchronized (server) {
            for (JSONObject row : server.table(table)) {
                // Values are compared by their string forms, so 5 matches a stored 5 or "5".
                if (String.valueOf(value).equals(String.valueOf(row.opt(key)))) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** The stand-in's row of that id, or null. */
    protected static JSONObject byId(String table, int id) {
        List<JSONObject> rows = where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The usage logs of that type the stand-in holds for the user (null: signed out). */
    protected static List<JSONObject> logs(Integer user, String type) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (server) {
            for (JSONObject log : server.table("logs")) {
                // A null user matches only logs whose userId is null or absent.
                if (type.equals(log.optString("type")) && (user == null ? log.isNull("userId") : log.optInt("userId") == user)) {
                    out.add(log);
                }
            }
        }
        return out;
    }

    /** The name of the stand-in's current season, the first of its seasons. */
    protected static String seasonName() {
        return server.table("seasons").get(0).optString("name");
    }
}
