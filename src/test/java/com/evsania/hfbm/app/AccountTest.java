/*
 * Drives MainActivity's account flows under Robolectric against the HotelBackend that AppTest
 * starts for each test: starting with or without a stored login, logging in and out, switching the
 * work environment, the program list, the update download, and the error alerts. Each test acts
 * through AppTest's helpers (launch, login, drawer, tapRow, click), which settle the request
 * queue, and then checks the screen, the alerts, the toasts and the default SharedPreferences.
 * Those preferences are the state shared between the app and the tests: storeLogin writes them
 * before a launch, and the assertions read them back afterwards.
 */
package com.evsania.hfbm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.evsania.hfbm.app.request.RequestController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1 to 5, 18 and 19: start, log in and out, environment, program list, update, errors. */
public class AccountTest extends AppTest {

    /**
     * These are the app's default preferences, where the tests read the login, the session cookie
     * and the company code.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The drawer header's title, user and environment, a line each. */
    private static String header(MainActivity activity) {
        // Joins the three header TextViews so that a single assertEquals checks the whole drawer
        // header.
        return text(activity, R.id.txt_app_title) + "\n" + text(activity, R.id.txt_curr_user_name) + "\n" + text(activity, R.id.txt_curr_env);
    }

    /** A login stored by an earlier run of the app, read by a new process. */
    private static void storeLogin(String login, String password) {
        // The password goes under the key "permission". A login stored this way is what makes the
        // next launch log in by itself, as startWithStoredLoginLogsInAgainAndShowsPrograms checks.
        prefs().edit().putString("login", login).putString("permission", password).putString("userName", "Mary Lin")
                .putString("country", "TW").putString("location", "Taipei").putString("carrier", "EHT")
                .putString("compCode", "ELHS1").commit();
        // Runs the application's onCreate again, so that the preferences just committed are picked
        // up as a newly started process would pick them up.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void startWithStoredLoginLogsInAgainAndShowsPrograms() throws Exception {
        storeLogin("manager", "m1234");
        MainActivity activity = launch();
        assertEquals(Arrays.asList("Room Breakfast", "Package Giveaway"), rows(activity.getWindow().getDecorView(), R.id.recycle_view_main));
        // The third header line joins the stored country, location and carrier with dashes: TW,
        // Taipei and EHT give "TW-Taipei-EHT".
        assertEquals("Hotel F&B (1.0.9)\nMary Lin\nTW-Taipei-EHT", header(activity));
    }

    @Test
    public void logInStoresUserAndShowsPrograms() throws Exception {
        MainActivity activity = launch();
        // The field is fetched before logging in so that the test can check afterwards that the
        // user name was cleared.
        EditText user = activity.findViewById(R.id.edt_user_name);
        type(activity, R.id.edt_user_name, "manager");
        type(activity, R.id.edt_password, "m1234");
        click(activity, R.id.btn_login);
        assertEquals(Arrays.asList("Room Breakfast", "Package Giveaway"), rows(activity.getWindow().getDecorView(), R.id.recycle_view_main));
        assertEquals("", user.getText().toString());
        assertEquals("manager", prefs().getString("login", null));
        assertEquals("m1234", prefs().getString("permission", null));
        assertEquals("ELHS1", prefs().getString("compCode", null));
        // Only the prefix of the session cookie is checked, because its id changes with each
        // backend run.
        assertTrue(prefs().getString("Cookie", "").startsWith("JSESSIONID="));
        assertEquals("Hotel F&B (1.0.9)\nMary Lin\nTW-Taipei-EHT", header(activity));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndKeepsFields() throws Exception {
        MainActivity activity = login("manager", "nope");
        // alert() also dismisses the alert, so a later call returns the next one or null.
        assertEquals("Login failed: Wrong login ID or password.", alert());
        assertEquals("nope", text(activity, R.id.edt_password));
        // The default "?" matches both an absent key and the "?" that a log-out stores, so this
        // passes as long as no user was saved.
        assertEquals("?", prefs().getString("login", "?"));
    }

    @Test
    public void cancelNeedsALogin() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.btn_cancel);
        assertEquals("Please log in first.", alert());
        assertNotNull(activity.findViewById(R.id.btn_login));

        // a stored login that the server no longer takes: its Login screen's Cancel goes back
        activity.finish();
        // The backend refuses this password, so the automatic login at launch fails, raises the
        // alert and leaves the Login screen showing.
        storeLogin("manager", "old-password");
        activity = launch();
        assertEquals("Login failed: Wrong login ID or password.", alert());
        click(activity, R.id.btn_cancel);
        // Unlike the first Cancel, this one removes the Login screen and returns to the program
        // list.
        assertNull(activity.findViewById(R.id.btn_login));
        assertNotNull(activity.findViewById(R.id.recycle_view_main));
    }

    @Test
    public void logOutClearsUserAndSession() throws Exception {
        MainActivity activity = login("manager", "m1234");
        // With a user logged in, the drawer's Login item logs out. The keys are overwritten rather
        // than removed ("?" for login and compCode, "" for the cookie), which is why the null
        // defaults below still read those values.
        drawer(activity, R.id.nav_login);
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertEquals("?", prefs().getString("login", null));
        assertEquals("?", prefs().getString("compCode", null));
        assertEquals("", prefs().getString("Cookie", null));
        assertEquals("Login", text(activity, R.id.txt_title));
    }

    @Test
    public void changesWorkEnvironment() throws Exception {
        MainActivity activity = login("manager", "m1234");
        drawer(activity, R.id.nav_chg_env);
        // Each row reads country-location-carrier. Tapping row 1's location button switches to
        // Bangkok, which stores compCode ELHB1 and updates the header.
        assertEquals(Arrays.asList("TW-Taipei-EHT", "TH-Bangkok-EHB"), rows(activity.getWindow().getDecorView(), R.id.recycle_view_chg_env));
        tapRow(activity.getWindow().getDecorView(), R.id.recycle_view_chg_env, 1, R.id.btn_location);
        assertEquals("ELHB1", prefs().getString("compCode", null));
        assertEquals("Hotel F&B (1.0.9)\nMary Lin\nTH-Bangkok-EHB", header(activity));
        assertNotNull(activity.findViewById(R.id.recycle_view_main));
    }

    @Test
    public void programListShowsOnlyAuthorizedProgramsAndOpensTheirChooser() throws Exception {
        MainActivity activity = login("waiter", "w1234");
        // The waiter's program list has only the one program he is authorized for.
        assertEquals(Arrays.asList("Package Giveaway"), rows(activity.getWindow().getDecorView(), R.id.recycle_view_main));
        ImageView image = activity.findViewById(R.id.img_func);
        assertEquals(R.drawable.img_package_giveaway, shadowOf(image.getDrawable()).getCreatedFromResId());
        // A buttonId of 0 taps the whole row, which opens this program's outlet chooser dialog.
        tapRow(activity.getWindow().getDecorView(), R.id.recycle_view_main, 0, 0);
        assertEquals(Arrays.asList("LC-Lobby Cafe", "BR-Bar"), rows(dialog(), R.id.recycle_view_fnb_outlet));
    }

    /** Taps Update on the notice on top, and answers the storage permission request that follows. */
    private static AlertDialog update(MainActivity activity, boolean allow) throws Exception {
        // The newest dialog is the update notice that the launch raised, offering 1.0.10 over the
        // running 1.0.9.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version [1.0.9] -> [1.0.10]\n A new version is available.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        // Update opens a download dialog and asks for storage permission with request code 2. The
        // test then delivers the user's answer itself through onRequestPermissionsResult.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes the permission screen's intent off the queue so that the polling loop below finds
        // the install intent as the next started activity.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        if (allow) {
            // The permission is granted before the callback, so the app's permission state matches
            // the result that is passed in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        settle();
        return download;
    }

    @Test
    public void updateDownloadsAndStartsTheInstall() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Roots external storage at the parent of Downloads, so the APK is saved in the directory
        // that the byte comparison below reads.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        MainActivity activity = launch();
        AlertDialog download = update(activity, true);
        Intent install = null;
        // Polls for up to 10 seconds, settling on each pass, until the install intent is started.
        // If it never starts, install stays null and the next line throws.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            settle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.evsania.hfbm.app.fileProvider/download/foodbeverage_pa.apk", install.getData().toString());
        // The saved file must be byte for byte the APK that the backend serves from stubs/.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/foodbeverage_pa.apk").toPath()),
                Files.readAllBytes(new File(downloads, "foodbeverage_pa.apk").toPath())));
        assertTrue(!download.isShowing());

        // the start asked twice (create and resume): Later closes the other notice
        AlertDialog other = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(other.isShowing());
        // The negative button is Later, and it must close this remaining notice.
        other.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(!other.isShowing());
    }

    @Test
    public void updateWithoutStorageSaysSoAndClosesTheDownload() throws Exception {
        MainActivity activity = launch();
        AlertDialog download = update(activity, false);
        // A denied permission shows this toast and also closes the download dialog.
        assertEquals("Storage permission denied.", toast());
        assertTrue(!download.isShowing());
    }

    @Test
    public void lostSessionLogsInAgainAndResends() throws Exception {
        MainActivity activity = login("manager", "m1234");
        String cookie = prefs().getString("Cookie", null);
        // Restarting the backend on the same port drops its sessions, so the stored cookie is no
        // longer valid. The drawer request then has to log in again with the stored login and be
        // resent, which yields the same rows and a new cookie.
        backend.stop();
        startBackend();
        drawer(activity, R.id.nav_chg_env);
        assertEquals(Arrays.asList("TW-Taipei-EHT", "TH-Bangkok-EHB"), rows(activity.getWindow().getDecorView(), R.id.recycle_view_chg_env));
        assertTrue(!cookie.equals(prefs().getString("Cookie", null)));
    }

    @Test
    public void refusedStoredLoginDropsTheRequestInsteadOfRetrying() throws Exception {
        storeLogin("manager", "old-password");
        MainActivity activity = launch();
        assertEquals("Login failed: Wrong login ID or password.", alert());
        drawer(activity, R.id.nav_chg_env);
        // The drawer request triggers one more login with the refused password, so the same alert
        // appears exactly once more.
        assertEquals("Login failed: Wrong login ID or password.", alert());
        assertNull(alert());
        // No further alert and an empty list show that the request was dropped, not retried in a
        // loop.
        assertEquals(Arrays.asList(), rows(activity.getWindow().getDecorView(), R.id.recycle_view_chg_env));
        // Confirms that a fresh login still goes through after the dropped request.
        loginAgain(activity);
    }

    @Test
    public void lostSessionAfterLogOutAsksForLoginAndTheQueueGoesOn() throws Exception {
        MainActivity activity = login("manager", "m1234");
        drawer(activity, R.id.nav_login);
        drawer(activity, R.id.nav_chg_env);
        // After a log-out there is no stored login to retry with, so the request asks the user to
        // log in instead.
        assertEquals("Please log in first.", alert());
        loginAgain(activity);
    }

    /** Logs in from the drawer's Login item: the login is answered and the Login screen closes. */
    private static void loginAgain(MainActivity activity) throws Exception {
        drawer(activity, R.id.nav_login);
        type(activity, R.id.edt_user_name, "manager");
        type(activity, R.id.edt_password, "m1234");
        click(activity, R.id.btn_login);
        assertEquals("manager", prefs().getString("login", null));
        // A successful login closes the Login screen.
        assertNull(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void forbiddenProgramShowsNoAuthorization() throws Exception {
        MainActivity activity = login("clerk", "c1234");
        drawer(activity, R.id.nav_chg_env);
        // Switches to Bangkok, whose row 0 program the clerk may see but not open.
        tapRow(activity.getWindow().getDecorView(), R.id.recycle_view_chg_env, 1, R.id.btn_location);
        tapRow(activity.getWindow().getDecorView(), R.id.recycle_view_main, 0, 0);
        assertEquals("You are not authorized.", alert());
    }

    @Test
    public void unknownPageShowsNotFoundAndTheNextRequestStillGoes() throws Exception {
        MainActivity activity = login("manager", "m1234");
        Map<String, String> unknown = new HashMap<>();
        // The backend does not know this action, so it answers as a missing page.
        unknown.put("action", "HUIMD010_NoSuchAction");
        // A one-element array, because the lambda can only write to an effectively final holder.
        final String[] answer = new String[1];
        Response.Listener<String> listener = response -> answer[0] = response;
        RequestController.getmInstance().makeStringRequest(activity, response -> { }, error -> { }, unknown, "test");
        Map<String, String> version = new HashMap<>();
        version.put("action", "HUIMD010_GetAppVersion");
        version.put("params", "{\"appCode\":\"none\"}");
        // Both requests are queued before settle. The second must still get its answer after the
        // first one fails.
        RequestController.getmInstance().makeStringRequest(activity, listener, error -> { }, version, "test");
        settle();
        assertEquals("{\"success\":true}", answer[0]);
        assertEquals("The server page was not found.", alert());
    }

    @Test
    public void noBackendShowsNoConnection() throws Exception {
        MainActivity activity = login("manager", "m1234");
        backend.stop();
        drawer(activity, R.id.nav_chg_env);
        assertEquals("No internet connection.", alert());
        // Restarts the backend so that the @After step has a running backend to stop.
        startBackend();
    }
}
