/*
 * Drives the home screen through online check-in and check-out, offline records and their later
 * sync, field users' GPS check-ins, logging out and the floating menu. Most tests log in with
 * home(), change the session, Wi-Fi, network or location, and tap tiles. Each outcome is read from
 * the dialog text or the stored session. The controller and main fields hold the latest home
 * screen, so open() must run again after a session change before the screen can show new values.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.widget.TextView;

import com.quanotia.cnattendance.activity.HolidayActivity;
import com.quanotia.cnattendance.activity.LeaveListActivity;
import com.quanotia.cnattendance.activity.LeaveRequestActivity;
import com.quanotia.cnattendance.activity.LoginActivity;
import com.quanotia.cnattendance.activity.MainActivity;
import com.quanotia.cnattendance.activity.NoticeActivity;
import com.quanotia.cnattendance.activity.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class MainActivityTest extends AppTestBase {
    /**
     * Lengths in milliseconds, used for shifting stored dates back from now.
     */
    static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /**
     * Kept so a test can pause and resume the same home screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Logs in with the given account and then opens a fresh home screen.
     */
    private void home(String username, String password) throws Exception {
        logIn(username, password);
        open();
    }

    private void open() {
        // setup() runs the screen through its start-up lifecycle, so it reads the session as it is
        // at this moment.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private String hoursWorked() {
        return ((TextView) main.findViewById(R.id.tvHoursWorked)).getText().toString();
    }

    // a stored date as the app writes it, the given time before now
    static String before(long millis) {
        // Day first, with a 12-hour clock and AM/PM. At 10:00:00 AM, before(2 * HOUR + 5 * MINUTE)
        // gives 08:55:00 AM of the same day.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date(System.currentTimeMillis() - millis));
    }

    static String today() {
        // Holds only the date and the 24-hour hour, so the minutes and seconds in "Checked in at"
        // messages are not compared.
        return new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
    }

    @Test
    public void homeGreetsTheUserAndShowsTheHoursWorked() throws Exception {
        home("ram", "office123");
        assertEquals("Ram!", ((TextView) main.findViewById(R.id.tvUsername)).getText().toString());
        // With no check-in stored, the text stays "Welcome".
        assertEquals("Welcome", hoursWorked());
        session.setCheckInDate(before(2 * HOUR + 5 * MINUTE));
        open();
        // Minutes are not zero-padded: 2 hours 5 minutes shows as 2:5.
        assertEquals("You have worked for 2:5 Hours", hoursWorked());
        session.setCheckOutDate(before(HOUR));
        open();
        // With a check-out an hour ago, only the time from check-in to check-out counts: 2:05
        // minus 1:00 gives 1:5.
        assertEquals("You have worked for 1:5 Hours", hoursWorked());
    }

    @Test
    public void homeAsksToTurnOnGpsWhenItIsOff() throws Exception {
        // GPS is switched off before the home screen opens, so the prompt must appear at start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home("ram", "office123");
        assertTrue(dialogText().contains("Your GPS is disabled"));
    }

    @Test
    public void officeUserChecksInAndOutOnline() throws Exception {
        home("ram", "office123");
        // Both are cleared so the later assertions prove that the check-in reply stores them
        // again.
        session.setRouterId("");
        session.setUserType("");
        onWifi(null);
        tap(R.id.llCheckIn);
        // The same refusal is expected twice: through answer() with no Wi-Fi, and through
        // waitForDialog() with a router outside the company's list.
        answer("Sorry! You are not connected to an office router");
        onWifi("11:22:33:44:55:66");
        tap(R.id.llCheckIn);
        waitForDialog("Sorry! You are not connected to an office router");
        onWifi(OFFICE_ROUTER);
        tap(R.id.llCheckIn);
        waitForDialog("Checked in at " + today());
        assertEquals("a0:b1:c2:d3:e4:01,a0:b1:c2:d3:e4:02,", session.routerId());
        assertEquals("office", session.userType());
        // The check-in has only just happened, so the time worked is 0:0.
        assertEquals("You have worked for 0:0 Hours", hoursWorked());
        tap(R.id.llCheckIn);
        waitForDialog("Sorry! You have already checked in today");
        tap(R.id.llCheckOut);
        waitForDialog("Checked out at " + today());
        assertFalse(session.checkOutDate().isEmpty());
    }

    @Test
    public void failedRequestsAndNoNetworkAreReported() throws Exception {
        home("ram", "office123");
        // Points the JVM's HTTPS proxy port at 1 instead of the test server's port, so the
        // check-out request must end in the generic error.
        System.setProperty("https.proxyPort", "1");
        tap(R.id.llCheckOut);
        answer("Something went wrong. Please try again");
        // With no active network, the check-in must report that a connection is required.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.llCheckIn);
        waitForDialog("Internet connection required");
    }

    @Test
    public void officeUserChecksInAndOutOffline() throws Exception {
        home("ram", "office123");
        // From here on the app is offline, so check-ins and check-outs land in the session as
        // records.
        online(false);
        tap(R.id.llCheckOut);
        waitForDialog("Sorry! you have not checked in yet.");
        tap(R.id.llCheckIn);
        waitForDialog("Successfully checked in");
        // Records are semicolon-separated, with the place as the last two fields.
        assertTrue(session.checkIn().iterator().next().endsWith(";1.0;1.0"));
        tap(R.id.llCheckIn);
        answer("Sorry! you have already checked in for today.");
        session.setCheckInDate(before(HOUR));
        tap(R.id.llCheckOut);
        waitForDialog("Successfully checked out");
        // Only one check-out record is stored, and the next tap is refused.
        assertEquals(1, session.checkOut().size());
        tap(R.id.llCheckOut);
        waitForDialog("Sorry! you have already checked out for today.");
    }

    @Test
    public void offlineRefusalsAndEarlierCheckOutsKept() throws Exception {
        home("ram", "office123");
        online(false);
        onWifi(null);
        tap(R.id.llCheckIn);
        answer("Sorry! You are not at your office");
        onWifi("11:22:33:44:55:66");
        tap(R.id.llCheckIn);
        answer("Sorry! You are not at your office");
        onWifi(OFFICE_ROUTER);
        // AUTO_TIME set to 0 turns automatic device time off, and the offline check-in must then
        // ask for it to be turned on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        tap(R.id.llCheckIn);
        answer("Please enable \"Automatic date & time\"");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Sets up a check-out record from an earlier day and a check-out date two days old. The
        // new offline check-out must add a second record instead of replacing it or being refused
        // as a repeat.
        session.setCheckOut(new HashSet<>(Collections.singleton("2026-01-05 05:00:00 PM;1.0;1.0")));
        session.setCheckOutDate(before(2 * DAY));
        session.setCheckInDate(before(HOUR));
        tap(R.id.llCheckOut);
        waitForDialog("Successfully checked out");
        assertEquals(2, session.checkOut().size());
    }

    @Test
    public void storedRecordsSyncWithTheNextCheckOut() throws Exception {
        home("ram", "office123");
        online(false);
        tap(R.id.llCheckIn);
        waitForDialog("Successfully checked in");
        // Back online, the check-out must report a sync of the stored records: one check-in and
        // one check-out, per the expected counts.
        online(true);
        tap(R.id.llCheckOut);
        waitForDialog("Synced 1 check-ins and 1 check-outs");
        // After a sync the stored sets are removed, so they read as null rather than empty.
        assertNull(session.checkIn());
        assertNull(session.checkOut());
        // The synced check-in now counts for today, so a new online check-in is refused.
        tap(R.id.llCheckIn);
        waitForDialog("Sorry! You have already checked in today");
    }

    @Test
    public void fieldUserChecksInAndOutByLocation() throws Exception {
        // "sita" is a field account, so no router is needed and the place comes from GPS.
        home("sita", "field123");
        onWifi(null);
        // no last location yet: the check-in waits for the first fix, then stops the updates
        tap(R.id.llCheckIn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(27.7172);
        location.setLongitude(85.324);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(location);
        waitForDialog("Checked in at " + today());
        // No location listeners may remain once the first fix has been used.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(dialogText().contains("from 27.7172, 85.324"));
        online(false);
        session.setCheckInDate(before(HOUR));
        tap(R.id.llCheckOut);
        waitForDialog("Successfully checked out");
        // The offline check-out record carries the latitude and longitude of the simulated fix.
        assertTrue(session.checkOut().iterator().next().endsWith(";27.7172;85.324"));
    }

    @Test
    public void logsOutAfterConfirmationAndTheTokenEnds() throws Exception {
        home("ram", "office123");
        String token = session.accessToken();
        // The logout button sits in the floating menu, which the first tap opens.
        tap(R.id.fab);
        tap(R.id.fabLogout);
        assertTrue(dialogText().contains("Are you sure you want to log out?"));
        press();
        waitForDialog("You have been logged out");
        assertFalse(session.isLoggedIn());
        // The token is cleared to an empty string, not to null.
        assertEquals("", session.accessToken());
        press();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The old token is put back, but it no longer counts after logout, so the notices screen
        // must report the ended session.
        session.setCompanyID("acme");
        session.setUsernameandAccessToken("ram", token);
        Robolectric.setupActivity(NoticeActivity.class);
        waitForDialog("Your session has ended. Please log in again");
    }

    @Test
    public void floatingMenuAndTilesOpenTheirScreens() throws Exception {
        home("ram", "office123");
        FloatingActionButton fab = main.findViewById(R.id.fab);
        tap(R.id.fab);
        // The menu button shows a cross while the menu is open and the add icon while it is
        // closed.
        assertEquals(R.drawable.ic_action_cross, shadowOf(fab.getDrawable()).getCreatedFromResId());
        tap(R.id.fab);
        assertEquals(R.drawable.ic_action_add, shadowOf(fab.getDrawable()).getCreatedFromResId());
        int[] buttons = {R.id.fabNotice, R.id.fabHoliday, R.id.fabSetting, R.id.llLeave, R.id.llLeaveStatus};
        Class<?>[] screens = {NoticeActivity.class, HolidayActivity.class, SettingActivity.class,
                LeaveRequestActivity.class, LeaveListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The first three targets are inside the floating menu, which must be opened first.
            // The two tiles sit on the home screen itself.
            if (i < 3) {
                tap(R.id.fab);
            }
            tap(buttons[i]);
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
            // After each tap the menu is closed again, which the add icon shows.
            assertEquals(R.drawable.ic_action_add, shadowOf(fab.getDrawable()).getCreatedFromResId());
            // Pausing and resuming brings the home screen back to the front before the next tap.
            controller.pause().resume();
        }
    }
}
