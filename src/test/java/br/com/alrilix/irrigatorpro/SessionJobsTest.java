/*
 * Covers sign-in and the fields, farms and seasons screens under Robolectric. Tests seed accounts,
 * farms, fields and seasons as server rows, launch the fields screen, and check its title,
 * subtitle and rows, the preferences kept for the session and the log rows the server records.
 * Helpers here reach form and list rows by position: shownRow scrolls a row onto the screen and
 * returns its live child view, which pick and type then act on. Server failures come from a URL on
 * a closed port and show as the connection error message.
 */
package br.com.alrilix.irrigatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alrilix.irrigatorpro.model.User;
import br.com.alrilix.irrigatorpro.model.ValidationReturn;
import br.com.alrilix.irrigatorpro.util.DateMethods;
import br.com.alrilix.irrigatorpro.util.Md5Encrypt;
import br.com.alrilix.irrigatorpro.util.ValidationMethods;
import br.com.alrilix.irrigatorpro.view.FarmsViewController;
import br.com.alrilix.irrigatorpro.view.LoginViewController;
import br.com.alrilix.irrigatorpro.view.RegistrationViewController;
import br.com.alrilix.irrigatorpro.view.SeasonsViewController;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch and sign-in, forgot password, registration, sign out, fields, farms, seasons. */
public class SessionJobsTest extends AppTestCase {

    @Test
    public void launchSignsInByItselfAndShowsTheSelectedFarm() throws Exception {
        int user = createAccount();
        int farm = seedFarm(user, "North Farm");
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);

        // launchSignedIn signs in with no typing; the login screen it passed through is already
        // finishing.
        FieldsViewController fields = launchSignedIn();

        assertEquals("North Farm", fields.getSupportActionBar().getTitle());
        // The subtitle joins the season name and the field count.
        assertEquals(seasonName() + " | 1 field", fields.getSupportActionBar().getSubtitle());
        List<String> rows = rows(list(fields));
        assertTrue(rows.get(0), rows.get(0).startsWith(app.getString(R.string.updated)));
        assertTrue(rows.get(1), rows.get(1).startsWith("Pivot 1 / Cotton |"));
        assertTrue(LoginViewController.getActivityInstance().isFinishing());
        // Device token registration and the log entry happen after the screen shows, so both are
        // awaited.
        await("device token registered", () -> where("deviceTokens", "userId", user).size() == 1);
        awaitLog(user, "L_s");
    }

    @Test
    public void signInFromTheLoginForm() throws Exception {
        int user = createAccount();
        seedFarm(user, "North Farm");
        // Built with no stored sign-in, the fields screen sends the user to the login screen.
        FieldsViewController fields = Robolectric.buildActivity(FieldsViewController.class).setup().get();
        LoginViewController login = startNext(LoginViewController.class);
        ListView form = list(login);
        // The farms item stays disabled until farms have loaded.
        assertFalse(fields.mainMenu.findItem(R.id.action_farms).isEnabled());

        // Row 1 is the email input and row 2 the password; an address without an at-sign part is
        // refused before any request.
        type(form, 1, "abc");
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        assertEquals(app.getString(R.string.type_valid_email), latestMessage());

        type(form, 1, email);
        type(form, 2, password);
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        await("signed in", () -> "North Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));

        assertTrue(login.isFinishing());
        assertEquals(user, appDelegate.getUser_2().getUserId().intValue());
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("hasLoginKey", false));
        // The preference keeps the MD5 of the password, not the password.
        assertEquals(new Md5Encrypt().md5(password), prefs.getString("password", null));
        assertEquals(app.getString(R.string.tap_add_field), center(fields));
    }

    @Test
    public void forgotPasswordDialogAnsweredByTheServer() throws Exception {
        createAccount();
        // Counts earlier logs of this type, so the wait needs exactly one new one.
        int sentBefore = logs(null, "L_fo").size();
        Robolectric.buildActivity(FieldsViewController.class).setup();
        LoginViewController login = startNext(LoginViewController.class);

        AlertDialog dialog = openForgotPassword(login);
        ((EditText) shadowOf(dialog).getView()).setText("a b@c.d");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.type_valid_email), latestMessage());

        dialog = openForgotPassword(login);
        ((EditText) shadowOf(dialog).getView()).setText(email);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The answer joins two strings around the email.
        String sent = app.getString(R.string.email_was_sent) + " " + email + ". " + app.getString(R.string.please_check_your_inbox);
        await("answer", () -> sent.equals(latestMessage()));
        await("log L_fo", () -> logs(null, "L_fo").size() == sentBefore + 1);
    }

    @Test
    public void createAccountFromTheRegistrationScreen() throws Exception {
        FieldsViewController fields = Robolectric.buildActivity(FieldsViewController.class).setup().get();
        LoginViewController login = startNext(LoginViewController.class);
        // Row 5 of the login form opens registration.
        pick(list(login), 5);
        RegistrationViewController registration = startNext(RegistrationViewController.class);
        ListView form = list(registration);

        // Rows 1, 2, 4, 5 and 6 take name, last name, email, password and its confirmation.
        type(form, 1, "Ann");
        type(form, 2, "Grower");
        type(form, 4, email);
        // A three-character password is refused.
        type(form, 5, "abc");
        type(form, 6, "abc");
        shadowOf(registration).clickMenuItem(R.id.action_register);
        assertEquals(app.getString(R.string.type_valid_password), latestMessage());

        type(form, 5, "abcd1");
        type(form, 6, "abcd1");
        shadowOf(registration).clickMenuItem(R.id.action_register);
        // Registering also signs in; with no farms the fields screen asks to add one.
        await("signed in after registering", () -> app.getString(R.string.tap_add_farm).equals(center(fields)));

        JSONObject account = account(email);
        // The server gets the MD5 of the password.
        assertEquals(new Md5Encrypt().md5("abcd1"), account.getString("password"));
        assertEquals("Ann", account.getString("name"));
        assertTrue(registration.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(app.getString(R.string.no_farms), fields.getSupportActionBar().getSubtitle());
        assertEquals(new Md5Encrypt().md5("abcd1"), prefs().getString("password", null));
        awaitLog(account.getInt("id"), "R_s");
    }

    @Test
    public void signOutReturnsToTheLoginFormWithTheEmail() throws Exception {
        int user = createAccount();
        seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();

        // Signing out keeps the email in the login form but clears the sign-in flag, the saved
        // password, the token and the selected farm.
        select(fields, R.id.action_sign_out);
        LoginViewController login = startNext(LoginViewController.class);

        assertEquals(email, ((EditText) shownRow(list(login), 1).findViewById(R.id.main_text)).getText().toString());
        assertFalse(prefs().getBoolean("hasLoginKey", true));
        // The password preference becomes an empty string rather than being removed.
        assertEquals("", prefs().getString("password", null));
        assertNull(appDelegate.getUser_2().getToken());
        assertNull(appDelegate.getFarmSelected());
        assertEquals(app.getString(R.string.app_name), fields.getSupportActionBar().getTitle());
        awaitLog(user, "L_o");

        // With the email kept, only the password needs typing to sign in again.
        type(list(login), 2, password);
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        await("signed in again", () -> "North Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        assertTrue(prefs().getBoolean("hasLoginKey", false));
    }

    @Test
    public void browseTheFieldsAndPullToRefresh() throws Exception {
        int user = createAccount();
        int farm = seedFarm(user, "North Farm");
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);
        FieldsViewController fields = launchSignedIn();

        List<String> rows = rows(list(fields));
        // Three rows: the updated header, the field, and one more.
        assertEquals(3, rows.size());
        // The field row shows crop, area, the growth stage and a further part.
        assertTrue(rows.get(1), rows.get(1).matches("Pivot 1 / Cotton \\|  25 acres  / "
                + app.getString(R.string.growth_stage) + " \\S.* / .+"));

        seedField(farm, "Pivot 2");
        pullToRefresh(fields, true);
        // The second field adds two rows, its own at position 3.
        await("refreshed", () -> rows(list(fields)).size() == 5);

        assertEquals("Pivot 2 / " + app.getString(R.string.no_season_registered), rows(list(fields)).get(3));
        assertEquals(seasonName() + " | 2 fields", fields.getSupportActionBar().getSubtitle());
        // The refresh spinner stops once the reload is done.
        assertFalse(refreshing(fields));
        awaitLog(user, "Fi");
    }

    @Test
    public void fieldsScreenEmptyStatesAndServerFailure() throws Exception {
        int user = createAccount();
        seedFarm(user, "North Farm");
        FieldsViewController fields = launchSignedIn();
        assertEquals(app.getString(R.string.tap_add_field), center(fields));

        // Seasons row 3 is the past season, where this farm has no fields.
        select(fields, R.id.action_seasons);
        pick(list(startNext(SeasonsViewController.class)), 3);
        await("past season", () -> app.getString(R.string.no_fields_registered).equals(center(fields)));

        // A closed port makes the refresh fail.
        appDelegate.setDefaultUrl(closedPort() + "/api/v1");
        pullToRefresh(fields, true);
        await("failure shown", () -> app.getString(R.string.pull_to_refresh).equals(center(fields)));
        // The subtitle swaps the field count for a connection error note.
        assertEquals(lastSeason() + " | " + app.getString(R.string.connection_error), fields.getSupportActionBar().getSubtitle());
        assertEquals(app.getString(R.string.connection_error_message), latestMessage());
        assertFalse(refreshing(fields));
    }

    @Test
    public void switchFarmFromTheFarmsScreen() throws Exception {
        int user = createAccount();
        seedFieldSeason(seedField(seedFarm(user, "North Farm"), "Pivot 1"), "A1", 40);
        int south = seedFarm(user, "South Farm");
        seedField(south, "Creek");
        FieldsViewController fields = launchSignedIn();
        assertEquals("North Farm", fields.getSupportActionBar().getTitle());

        select(fields, R.id.action_farms);
        FarmsViewController farms = startNext(FarmsViewController.class);
        String noAddress = app.getString(R.string.no_address_registered);
        // Empty separator rows sit between farm rows, so farms are at odd positions 1, 3, 5.
        assertEquals(List.of("", "North Farm / " + noAddress, "", "South Farm / " + noAddress, ""), rows(list(farms)));

        JSONObject city = server.table("cities").get(0);
        // A third farm with an address and city is written straight to the server, and the refresh
        // picks it up.
        seedFarmRow(user, "East Farm").put("address", "1 Mill Rd").put("cityId", city.getInt("id"));
        pullToRefresh(farms, true);
        await("farms refreshed", () -> rows(list(farms)).size() == 7);
        // An address row shows the street, then city and state.
        assertEquals("East Farm / 1 Mill Rd | " + city.getString("name") + ", " + city.getString("state"), rows(list(farms)).get(5));

        // Position 3 is South Farm.
        pick(list(farms), 3);

        assertTrue(farms.isFinishing());
        assertEquals("South Farm", fields.getSupportActionBar().getTitle());
        assertEquals(seasonName() + " | 1 field", fields.getSupportActionBar().getSubtitle());
        assertEquals("Creek / " + app.getString(R.string.no_season_registered), rows(list(fields)).get(1));
        // The chosen farm is kept in preferences as farmSelected.
        assertEquals(south, prefs().getInt("farmSelected", 0));
        awaitLog(user, "F");
    }

    @Test
    public void switchSeasonFromTheSeasonsScreen() throws Exception {
        int user = createAccount();
        int farm = seedFarm(user, "North Farm");
        seedFieldSeason(seedField(farm, "Pivot 1"), "A1", 40);
        // A second field with a season row for the past season, seasons table row 1.
        server.insert("fieldSeasons", new JSONObject().put("fieldId", seedField(farm, "Old Pivot"))
                .put("seasonId", server.table("seasons").get(1).getInt("id")));
        FieldsViewController fields = launchSignedIn();
        assertEquals(seasonName() + " | 2 fields", fields.getSupportActionBar().getSubtitle());

        select(fields, R.id.action_seasons);
        SeasonsViewController seasons = startNext(SeasonsViewController.class);
        ListView seasonList = list(seasons);
        List<String> offered = List.of("", seasonName(), "", lastSeason(), "");
        assertEquals(offered, rows(seasonList));
        // A refresh leaves the two offered seasons unchanged.
        pullToRefresh(seasons, true);
        await("seasons reloaded", () -> !refreshing(seasons));
        assertEquals(offered, rows(seasonList));
        // Position 3 picks the past season.
        pick(seasonList, 3);

        assertTrue(seasons.isFinishing());
        await("past season loaded", () -> (lastSeason() + " | 1 field").equals(String.valueOf(fields.getSupportActionBar().getSubtitle())));
        // Only Old Pivot has a past-season row, and its row ends after the area with no stage
        // part.
        assertEquals(List.of("Old Pivot / Cotton |  25 acres ", ""), rows(list(fields)).subList(1, 3));

        // Tapping the farm title reopens the seasons screen; position 1 is the current season.
        FieldsViewController.findTextViewWithText(fields.getWindow().getDecorView(), "North Farm").performClick();
        pick(list(startNext(SeasonsViewController.class)), 1);
        await("current season loaded", () -> (seasonName() + " | 2 fields").equals(String.valueOf(fields.getSupportActionBar().getSubtitle())));
        awaitLog(user, "S");

        // The selected farm gone (deleted elsewhere) while a past season is shown: the first farm
        // takes its place, and its fields are checked against the current season as its own.
        int south = seedFarm(user, "South Farm");
        pullToRefresh(fields, true);
        await("south farm loaded", () -> appDelegate.getFarms().size() == 2 && !refreshing(fields));
        select(fields, R.id.action_farms);
        pick(list(startNext(FarmsViewController.class)), 3);
        select(fields, R.id.action_seasons);
        pick(list(startNext(SeasonsViewController.class)), 3);
        await("past season of the south farm", () -> "South Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle()))
                && (lastSeason() + " | " + app.getString(R.string.no_fields)).equals(String.valueOf(fields.getSupportActionBar().getSubtitle())));
        // Marks the farm inactive while holding the server object's lock.
        synchronized (server) {
            byId("farms", south).put("active", false);
        }
        pullToRefresh(fields, true);
        await("first farm selected", () -> "North Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())) && !refreshing(fields));
        // The north farm's fields are checked against the current season, where Old Pivot, first
        // in its list, is not the main field.
        assertEquals("Old Pivot", appDelegate.getFarmSelected().getFields().get(0).getName());
        assertFalse(appDelegate.getFarmSelected().getFields().get(0).getIsMainField());
    }

    @Test
    public void expiredTokenSignsInAgainOrReturnsToLogin() throws Exception {
        int user = createAccount();
        seedFieldSeason(seedField(seedFarm(user, "North Farm"), "Pivot 1"), "A1", 40);
        FieldsViewController fields = launchSignedIn();
        String first = appDelegate.getUser_2().getToken();

        // With its date in the past the token is renewed on the next refresh before the fields
        // reload.
        expireToken();
        pullToRefresh(fields, true);
        await("token renewed and fields reloaded", () -> !first.equals(appDelegate.getUser_2().getToken()) && !refreshing(fields));
        // The renewed token matches the one the server holds for the account.
        assertEquals(account(email).getString("token"), appDelegate.getUser_2().getToken());
        assertEquals("Pivot 1", rows(list(fields)).get(1).split(" / ")[0]);

        // An unknown token can't be renewed, so the refresh sends the app back to login, which
        // signs in again by itself.
        appDelegate.getUser_2().setToken("unknown");
        expireToken();
        pullToRefresh(fields, true);
        await("sent back to login", () -> shadowOf(app).peekNextStartedActivity() != null);
        startNext(LoginViewController.class);
        await("signed in again", () -> appDelegate.getUser_2().getToken() != null && !"unknown".equals(appDelegate.getUser_2().getToken())
                && "North Farm".equals(String.valueOf(fields.getSupportActionBar().getTitle())));
        awaitLog(user, "L_o");
    }

    @Test
    public void serverRefusalsOnTheAccountForms() throws Exception {
        createAccount();
        Robolectric.buildActivity(FieldsViewController.class).setup();
        LoginViewController login = startNext(LoginViewController.class);
        ListView form = list(login);

        type(form, 1, email);
        // The server refuses a wrong password as user not found.
        type(form, 2, "wrong");
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        await("refused", () -> app.getString(R.string.user_not_found).equals(latestMessage()));

        AlertDialog dialog = openForgotPassword(login);
        ((EditText) shadowOf(dialog).getView()).setText("nobody@farm.example");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // An unknown email gets the doesn't-match message.
        await("unknown email", () -> app.getString(R.string.email_doesnt_match).equals(latestMessage()));

        pick(form, 5);
        RegistrationViewController registration = startNext(RegistrationViewController.class);
        ListView registrationForm = list(registration);
        type(registrationForm, 1, "Bob");
        type(registrationForm, 2, "Grower");
        type(registrationForm, 4, email);
        // Four characters pass the local check, so this refusal comes from the server.
        type(registrationForm, 5, "abcd");
        type(registrationForm, 6, "abcd");
        shadowOf(registration).clickMenuItem(R.id.action_register);
        await("already registered", () -> app.getString(R.string.user_already_registered).equals(latestMessage()));
        // The register item is enabled again after the refusal.
        assertTrue(menuItem(registration, R.id.action_register).isEnabled());

        // Back on the login form, the closed port gives the connection error and stores no token.
        appDelegate.setDefaultUrl(closedPort() + "/api/v1");
        type(form, 2, password);
        shadowOf(login).clickMenuItem(R.id.action_sign_in);
        await("no server", () -> app.getString(R.string.connection_error_message).equals(latestMessage()));
        assertNull(appDelegate.getUser_2().getToken());
    }

    @Test
    public void loginAndRegistrationRules() {
        ValidationMethods rules = new ValidationMethods(app);
        User login = new User();
        assertRule(R.string.type_email, rules.validateLogin(login));
        login.setEmail("   ");
        assertRule(R.string.type_email, rules.validateLogin(login));
        login.setEmail("ann@farm");
        assertRule(R.string.type_valid_email, rules.validateLogin(login));
        login.setEmail(email);
        assertRule(R.string.type_password, rules.validateLogin(login));
        login.setPassword(new Md5Encrypt().md5(""));
        // The check needs only a password hash to be set.
        assertTrue("a password typed and erased passes", rules.validateLogin(login).getValid());

        User account = new User();
        account.setLastName("Grower");
        account.setEmail(email);
        account.setPassword("abcd");
        assertRule(R.string.type_name_message, rules.validateUser(account, "abcd"));
        // A padded name passes; a whitespace-only last name doesn't.
        account.setName(" Ann ");
        account.setLastName(" ");
        assertRule(R.string.type_lastname, rules.validateUser(account, "abcd"));
        account.setLastName("Grower");
        account.setEmail("");
        assertRule(R.string.type_email, rules.validateUser(account, "abcd"));
        account.setEmail("ann@farm");
        assertRule(R.string.type_valid_email, rules.validateUser(account, "abcd"));
        account.setEmail(email);
        account.setPassword(null);
        // With no password the password message comes before any confirmation check.
        assertRule(R.string.type_password, rules.validateUser(account, null));
        account.setPassword("abcd");
        // A confirmation differing by one letter is refused.
        assertRule(R.string.password_doesnt_match, rules.validateUser(account, "abce"));
        assertTrue(rules.validateUser(account, "abcd").getValid());
    }

    // ---- helpers ----

    private void assertRule(int message, ValidationReturn result) {
        assertFalse(result.getValid());
        assertEquals(app.getString(message), result.getMessage());
    }

    /** Picks an item of the fields screen's own menu, which stays disabled until the farms load. */
    private void select(FieldsViewController fields, int id) {
        // idle lets the farms load finish first; the assert stops a disabled item being handled
        // anyway.
        idle();
        android.view.MenuItem item = fields.mainMenu.findItem(id);
        assertTrue(item.isEnabled());
        // Calls the handler directly instead of clicking a menu view.
        fields.onOptionsItemSelected(item);
    }

    private static boolean refreshing(android.app.Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.refresh_view)).isRefreshing();
    }

    /** Token date of the signed-in user set one minute in the past. */
    private void expireToken() {
        // One minute ago, in the app's persisted date-and-hour format.
        String past = new DateMethods(app).dateToString(new Date(System.currentTimeMillis() - 60000), appDelegate.getDatePersistFormatHour());
        appDelegate.getUser_2().setTokenDate(past);
    }

    private JSONObject seedFarmRow(int user, String name) throws Exception {
        return byId("farms", seedFarm(user, name));
    }

    private String lastSeason() {
        // Seasons table row 1, the past season offered at position 3 of the seasons screen.
        return server.table("seasons").get(1).optString("name");
    }

    private AlertDialog openForgotPassword(LoginViewController login) {
        ListView form = list(login);
        // Row 4 of the login form opens the forgot-password dialog.
        pick(form, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_will_be_sent), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private void press(AlertDialog dialog, int button) {
        // idle lets the click reach the dialog's handler.
        dialog.getButton(button).performClick();
        idle();
    }

    /** The row on screen at that position of the list. */
    private View shownRow(ListView list, int position) {
        // setSelection scrolls the row into view. Child indexes count from the first visible row:
        // position 5 with first visible 2 is child 3.
        list.setSelection(position);
        idle();
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not on screen", v);
        return v;
    }

    /** Taps the row at that position. */
    private void pick(ListView list, int position) {
        // The position doubles as the item id.
        list.performItemClick(shownRow(list, position), position, position);
    }

    /** Types into the input of the row at that position. */
    private void type(ListView list, int position, String text) {
        ((EditText) shownRow(list, position).findViewById(R.id.main_text)).setText(text);
    }

    private static String center(android.app.Activity activity) {
        TextView center = (TextView) activity.findViewById(R.id.center_text);
        // Null while the centre text is hidden, so a stale hidden text never matches.
        return center.getVisibility() == View.VISIBLE ? center.getText().toString() : null;
    }

    private SharedPreferences prefs() {
        // The app's default preferences, where the session keeps its sign-in flag, password hash
        // and selected farm.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void awaitLog(Integer user, String type) {
        // Logs are written after the screens respond, so a matching log row is awaited rather than
        // checked once.
        await("log " + type, () -> !logs(user, type).isEmpty());
    }

    /** The stand-in's account row of that email. */
    private JSONObject account(String email) {
        return where("users", "email", email).get(0);
    }
}
