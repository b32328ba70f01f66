/*
 * Base for Robolectric tests that run the app against a local TenantServer stub. Before each test
 * it sets the clock to mid-afternoon, routes HTTPS through the stub as a proxy with its
 * certificate trusted, and puts the phone online on office Wi-Fi with location granted. The stub
 * is stopped after each test. The helpers drive the UI as a user would: they pump the main looper
 * while waiting for conditions, read visible text from views and dialogs, press dialog buttons,
 * follow started activities and log in through the splash and login screens.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotia.cnattendance.activity.LoginActivity;
import com.quanotia.cnattendance.activity.SplashActivity;
import com.quanotia.cnattendance.app.SessionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import tenanthost.TenantServer;

/** A phone with the tenant server stub behind the HTTPS proxy, online, at 15:00 local time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Wi-Fi BSSID the phone joins in setUp. Tests pass it back to onWifi to return to the
     * office after switching to another network.
     */
    protected static final String OFFICE_ROUTER = "a0:b1:c2:d3:e4:01";
    protected Application app;
    protected SessionManager session;
    protected TenantServer server;

    @Before
    public void setUpPhone() throws Exception {
        // a fixed afternoon hour keeps 12- and 24-hour times apart and the day from turning
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // The offset is (15 - utcHour + 36) % 24 - 12, which always lies in -12..+11. At 9 UTC: 42
        // % 24 = 18, minus 12 gives GMT+6, which is 15:00 local. At 20 UTC: 31 % 24 = 7, minus 12
        // gives GMT-5, again 15:00. The +36 keeps the left side positive so % never yields a
        // negative value.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        // Moves the device clock to the host's current time, so app timestamps agree with the hour
        // used above.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        // Port 0 lets the stub bind any free port, and port() later reports which one.
        server = new TenantServer(0, "stubs/server/tenanthost/tenants.json");
        // the phone trusts the stub's own certificate
        System.setProperty("javax.net.ssl.trustStore", TenantServer.keyStore());
        System.setProperty("javax.net.ssl.trustStorePassword", TenantServer.PASSWORD);
        // Every HTTPS request goes to the stub as proxy, whatever host the app's URLs name.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("internetcheck.host", "127.0.0.1");
        online(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        onWifi(OFFICE_ROUTER);
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one starts its own stub on a fresh port.
        server.stop();
    }

    // the reachability probe finds the stub, or a closed port
    protected void online(boolean isOnline) throws IOException {
        int port = server.port();
        if (!isOnline) {
            // Binding port 0 and closing the socket at once gives a port that nothing listens on
            // afterwards.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        System.setProperty("internetcheck.port", String.valueOf(port));
    }

    protected void onWifi(String bssid) {
        // A null bssid leaves the phone connected with no router address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    // runs the main looper until the condition holds, while background work goes on
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms each, about ten seconds in total. After that the final check
        // asserts and reports the dialog on screen.
        for (int i = 0; i < 500; i++) {
            // Idling runs posted UI work, such as runOnUiThread callbacks from ServerRequest. The
            // sleep gives OkHttp's threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out at: " + dialogText(), condition.call());
    }

    protected static String text(View view) {
        StringBuilder text = new StringBuilder();
        // Visibility is checked per TextView only, so the children of a hidden ViewGroup are still
        // read. An empty field contributes its hint.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView textView = (TextView) view;
            text.append(textView.length() > 0 ? textView.getText() : textView.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty when no dialog has been shown or the latest one is dismissed, so older
        // messages never match.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    protected static void waitForDialog(String message) throws Exception {
        waitFor(() -> dialogText().contains(message));
    }

    // what a list screen shows, one line an entry, once its reply is in
    protected static String listed(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvItems)).getAdapter();
        StringBuilder items = new StringBuilder();
        // A screen whose reply has not set an adapter yet gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.append(adapter.getItem(i)).append('\n');
        }
        return items.toString();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a support AlertDialog. It
     * then drains the main looper so the dismissal and anything it triggers run.
     */
    protected static void press() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the user reads the message and presses OK
    protected static void answer(String message) throws Exception {
        waitForDialog(message);
        press();
    }

    protected static Intent nextActivity() {
        // Each call takes the next started intent off Robolectric's queue, so two calls return
        // different intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // the login screen as SplashActivity opens it for a logged-out user, filled in
    protected static LoginActivity loginScreen(String companyID, String username, String password) {
        // This expects no stored login: SplashActivity then starts LoginActivity, and nextActivity
        // picks up that intent.
        Robolectric.setupActivity(SplashActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextActivity()).setup().get();
        ((TextView) login.findViewById(R.id.etCompanyID)).setText(companyID);
        ((TextView) login.findViewById(R.id.etUsername)).setText(username);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }

    // logs in as a user would; returns the intent that opens the home screen
    protected Intent logIn(String username, String password) throws Exception {
        loginScreen("acme", username, password).findViewById(R.id.btnLogin).performClick();
        // The flag turns true on the UI thread just before LoginActivity starts MainActivity, so
        // after waitFor the queued intent is the home screen's.
        waitFor(() -> session.isLoggedIn());
        return nextActivity();
    }
}
