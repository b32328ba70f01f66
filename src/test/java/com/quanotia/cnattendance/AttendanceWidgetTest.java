/*
 * Drives the home-screen widget through Robolectric. A widget is placed before each test, and its
 * buttons are clicked on the inflated view while the message line is polled. The tests cover a new
 * widget, refusals for a logged-out user and for a user the widget sends to the app, and an office
 * user checking in and out online. They also cover the same user working offline on and off the
 * office router, then syncing the kept entries once back online.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quanotia.cnattendance.activity.AttendanceWidget;
import com.quanotia.cnattendance.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Installs the shadow below for this class, so updates the provider sends by component reach the
 * placed widget's view.
 */
@Config(shadows = AttendanceWidgetTest.HomeScreen.class)
public class AttendanceWidgetTest extends AppTestBase {

    /** The launcher: an update sent to the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Delegates to the ID-based overload, which ShadowAppWidgetManager applies to the
            // views it created.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private View widget;

    @Before
    public void placeWidget() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget ID, and getViewFor gives the view inflated from the
        // widget layout that the tests click on.
        widget = manager.getViewFor(manager.createWidget(AttendanceWidget.class, R.layout.widget_attendance));
    }

    private String message() {
        return ((TextView) widget.findViewById(R.id.tvWidgetMessage)).getText().toString();
    }

    // taps a button of the widget and waits for the message that the tap ends with
    private void tap(int id, String message) throws Exception {
        widget.findViewById(id).performClick();
        // Messages are matched by their beginning only, so text after the fixed part, such as a
        // time, does not matter.
        waitFor(() -> message().startsWith(message));
    }

    @Test
    public void placedWidgetWelcomesAndOpensTheApp() {
        // A freshly placed widget shows its welcome text before any tap.
        assertEquals("Welcome!", message());
        widget.findViewById(R.id.btnOpenApp).performClick();
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void refusesLoggedOutAndFieldUsers() throws Exception {
        tap(R.id.llWidgetCheckIn, "Open App and Log In first");
        logIn("sita", "field123");
        tap(R.id.llWidgetCheckIn, "Please open app and Check In.");
        // The open-app button is hidden after the check-in refusal and shown again after the
        // check-out refusal.
        assertEquals(View.GONE, widget.findViewById(R.id.btnOpenApp).getVisibility());
        tap(R.id.llWidgetCheckOut, "Please open app and Check Out");
        assertEquals(View.VISIBLE, widget.findViewById(R.id.btnOpenApp).getVisibility());
    }

    @Test
    public void officeUserChecksInAndOutOnline() throws Exception {
        logIn("ram", "office123");
        // With no router address, the widget refuses the check-in.
        onWifi(null);
        tap(R.id.llWidgetCheckIn, "Sorry! You are not connected to an office router");
        onWifi(OFFICE_ROUTER);
        tap(R.id.llWidgetCheckIn, "Checked in at " + MainActivityTest.today());
        // A second check-in on the same day is refused.
        tap(R.id.llWidgetCheckIn, "Sorry! You have already checked in today");
        tap(R.id.llWidgetCheckOut, "Checked out at " + MainActivityTest.today());
        // the widget stores what a reply brings on the reply's thread, after its message
        waitFor(() -> session.checkOutDate().startsWith(MainActivityTest.before(0).substring(0, 10)));
    }

    @Test
    public void officeUserChecksInAndOutOfflineThenSyncs() throws Exception {
        logIn("ram", "office123");
        // The stored check-in is set a day back before going offline, and set again each time the
        // test needs a different starting point.
        session.setCheckInDate(MainActivityTest.before(MainActivityTest.DAY));
        // Offline, the widget answers on its own, and the entries are kept on the phone until the
        // sync below.
        online(false);
        onWifi("11:22:33:44:55:66");
        tap(R.id.llWidgetCheckIn, "Sorry! You are not at your office");
        onWifi(OFFICE_ROUTER);
        tap(R.id.llWidgetCheckIn, "Successfully checked in. Thank you");
        session.setCheckInDate(MainActivityTest.before(MainActivityTest.HOUR));
        tap(R.id.llWidgetCheckOut, "Successfully checked out. Thank you");
        // A second check-out on the same day is refused offline as well.
        tap(R.id.llWidgetCheckOut, "Sorry! you have already checked out for today.");
        onWifi(null);
        tap(R.id.llWidgetCheckIn, "Sorry! You are not at your office");
        onWifi(OFFICE_ROUTER);
        online(true);
        session.setCheckInDate(MainActivityTest.before(MainActivityTest.DAY));
        // Back online with the office router, the next tap sends the kept entries, and its message
        // reports how many went.
        tap(R.id.llWidgetCheckIn, "Synced 2 check-ins and 1 check-outs");
        // Both kept entries in the session are cleared once the sync reply has been handled.
        waitFor(() -> session.checkIn() == null && session.checkOut() == null);
    }
}
