/*
 * Runs a home-screen widget that records office attendance. Taps on its check-in and check-out
 * areas come back to onReceive as broadcasts, which rebuild the session, permission, attendance
 * and URL helpers and hand off to doCheckIn or doCheckOut. A background socket probe then picks
 * one of three paths: a direct POST to the check-in or check-out URL, a sync POST that uploads
 * dates stored offline, or a local record kept in SessionManager sets together with a per-day date
 * string. The local path only records when the connected Wi-Fi BSSID appears in the
 * comma-separated router list held by the session. Every result is shown by pushing a freshly
 * built RemoteViews to all instances of the widget.
 */
package com.quanotia.cnattendance.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.Attendance;
import com.quanotia.cnattendance.app.SessionManager;
import com.quanotia.cnattendance.app.URL;
import com.quanotia.cnattendance.utils.MPersmissions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceWidget extends AppWidgetProvider {

    /**
     * Actions for the two self-addressed broadcasts. onReceive compares the incoming action
     * against these to tell a check-in tap from a check-out tap, so the two values must stay
     * distinct.
     */
    private static final String CHECK_IN_CLICK = "myOnClickTag1";
    private static final String CHECK_OUT_CLICK = "myOnClickTag2";
    /**
     * manager, permission, attendance and url are reassigned in onReceive for every broadcast. The
     * InternetCheck and OkHttp callbacks read them later, so those callbacks see the helpers built
     * for the most recent broadcast.
     */
    private SessionManager manager;
    /**
     * Overwritten with the device time string just before each direct check-in or check-out
     * request.
     */
    private String date;
    private Attendance attendance;
    private MPersmissions permission;
    /**
     * Assigned only in updateAppWidget. Every other method builds and pushes its own local
     * RemoteViews.
     */
    private RemoteViews views;
    private URL url;
    /**
     * Filled from manager.routerId() split on commas, right before any local check-in or check-out
     * can run. For example, "r1,r2," splits to ["r1","r2"], because String.split drops trailing
     * empty strings. The local methods read this array, so it must be set first.
     */
    private String[] routerID;

    /**
     * Binds both tap areas to broadcasts addressed back to this provider and pushes the result to
     * the single widget id given.
     */
    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int appWidgetId) {
        views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        views
                .setOnClickPendingIntent(R.id.llWidgetCheckIn,
                        getPendingSelfIntent(context, CHECK_IN_CLICK));
        views
                .setOnClickPendingIntent(R.id.llWidgetCheckOut,
                        getPendingSelfIntent(context, CHECK_OUT_CLICK));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The loop shares this one views object with updateTextView, so "Welcome!" and the click
        // intents accumulate on it. After the loop the open-app button is bound to SplashActivity,
        // and the whole set is pushed to the given ids. With an empty id array the loop is
        // skipped, and only the open-app binding is pushed.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
            // Called once per id, but updateTextView pushes to every instance of the provider and
            // re-enables the buttons on each call.
            updateTextView(context, views, "Welcome!", android.R.color.black);
        }

        views.setOnClickPendingIntent(R.id.btnOpenApp, PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class),
                0));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * The intent names this class explicitly and differs between the two buttons only by action.
     * Because the action takes part in PendingIntent matching, the two buttons still get separate
     * PendingIntents even though the request code and flags are both 0.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Letting the base class handle the broadcast first keeps the standard widget broadcasts
        // (update, enabled, disabled) routed to onUpdate and the other lifecycle methods. Only the
        // two custom actions are acted on below.
        super.onReceive(context, intent);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);
        manager = new SessionManager(context);
        permission = new MPersmissions(context);
        attendance = new Attendance(context);
        // The endpoint builder depends on the stored company id, so it is rebuilt together with
        // the session for every broadcast.
        url = new URL(manager.companyID());
        if (CHECK_IN_CLICK.equals(intent.getAction())) {
            // A user who is not logged in gets only a message. updateTextView still re-enables the
            // buttons, since they were never disabled on this path.
            if (manager.isLoggedIn())
                doCheckIn(context);
            else
                updateTextView(context, views, "Open App and Log In first", android.R.color.black);
        } else if (CHECK_OUT_CLICK.equals(intent.getAction())) {
            if (manager.isLoggedIn())
                doCheckOut(context);
            else
                updateTextView(context, views, "Open App and Log In first", android.R.color.black);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Returns the BSSID of the access point the device is connected to, meaning the router's
     * identifier and not this device's. Requests send it as currentRouterID, and the local paths
     * match it against routerID. The WifiManager is taken from the application context.
     */
    @SuppressLint("HardwareIds")
    public String getMacId(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        // getBSSID may return null when Wi-Fi is not connected, so callers compare it null-safely.
        return wInfo.getBSSID();
    }

    /**
     * Runs its checks in a fixed order: disable both buttons, require a network, require location
     * permission, then show an interim message that leaves the buttons disabled. After that, field
     * users are sent to the app, a fixed BSSID value triggers the GPS prompt, and pending offline
     * records take the sync branch. Anything else is decided by the probe.
     */
    private void doCheckIn(Context context) {
        disableButtons(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        if (attendance.isNetworkConnected()) {
            // Refreshed here so that doLocalCheckIn, which may run later from the probe callback,
            // matches against the current stored list.
            routerID = manager.routerId().split(",");

            if (permission.checkLocationPermission()) {

                // updateGeneralText does not call enableButtons, so the buttons stay disabled
                // until a later message replaces this one.
                updateGeneralText(context, views, "Checking In. Please wait...", android.R.color.black);
                if (manager.userType().contentEquals("field")) {
                    updateTextView(context, views, "Please open app and Check In.", android.R.color.black);
                } else if ("02:00:00:00:00:00".equals(getMacId(context))) {
                    updateTextView(context, views, "Please enable GPS. GPS is required for this app", android.R.color.black);
                } else if (manager.checkIn() != null || manager.checkOut() != null) {
                    // Taken when either offline set exists. Inside the callback, a sync is sent
                    // only when the probe succeeded, automatic time is on, and the stored check-in
                    // date differs from today. With the same date stored, the user gets "already
                    // checked in" even when online. With no internet, automatic time on and a new
                    // date, the tap is recorded locally instead.
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean internet) {
                            if (internet && attendance.isTimeAutoSet()
                                    && !manager.checkInDate().contentEquals(attendance.getDate())) {
                                requestSync(context, "checkIn");
                            } else if (!attendance.isTimeAutoSet()) {
                                updateTextView(context, views,
                                        "Please enable \"Automatic date & time\" settings and try again.", android.R.color.black);
                            } else if (manager.checkInDate().contentEquals(attendance.getDate())) {
                                updateTextView(context, views, "Sorry! you have already checked in for today.",
                                        R.color.colorAppRed);
                            } else {
                                doLocalCheckIn(attendance.getCurrentDate(), context);
                            }
                        }
                    });
                } else {
                    // With no pending records, a successful probe posts straight to the server. A
                    // failed probe falls back to a local record, even though isNetworkConnected
                    // passed above.
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean internet) {
                            if (internet)
                                requestCheckIn(context, url.checkInURL());
                            else
                                doLocalCheckIn(attendance.getCurrentDate(), context);
                        }
                    });
                }
            } else {
                updateTextView(context, views, "Location Permission is required", R.color.colorAppPurple);
            }
        } else {
            updateTextView(context, views, "Internet connection required", R.color.colorAppPurple);
        }
    }

    /**
     * Records a check-in on the device only when the current BSSID is in routerID. A null BSSID
     * never matches, because split never produces null entries, so it falls into the outer else.
     * The timestamp is kept in a set, and the day in a separate date string.
     */
    public void doLocalCheckIn(String date, Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        if (Arrays.asList(routerID).contains(getMacId(context))) {

            // A new HashSet is passed to the session, so repeated identical timestamps collapse to
            // one entry.
            Set<String> report = new HashSet<>();
            if (attendance.isTimeAutoSet()) {
                // First ever local check-in: no set and no date stored, so the set holds just this
                // timestamp.
                if (manager.checkIn() == null && manager.checkInDate().isEmpty()) {
                    report.add(date);
                    manager.setCheckIn(report);
                    manager.setCheckInDate(attendance.getDate());
                    updateTextView(context, views, "Successfully checked in. Thank you", R.color.colorAppGreen);
                } else if (attendance.isDateGreater(manager.checkInDate())) {
                    // a date may be stored without a set, after an online check-in
                    if (manager.checkIn() != null) {
                        report.addAll(manager.checkIn());
                    }
                    report.add(date);
                    manager.setCheckIn(report);
                    manager.setCheckInDate(attendance.getDate());
                    updateTextView(context, views, "Successfully checked in. Thank you", R.color.colorAppGreen);
                } else
                    updateTextView(context, views, "Sorry! you have already checked in for today.",
                        R.color.colorAppRed);
            } else {
                updateTextView(context, views, "Please enable \"Automatic date & time\" settings and try again.", android.R.color.black);
            }
            // Only the matching-router branch calls this directly. The other branches re-enable
            // through updateTextView, which always calls enableButtons.
            enableButtons(context);
        } else {
            // The fixed BSSID value gets the GPS message. Any other non-matching value, including
            // null, is treated as being away from the office.
            if ("02:00:00:00:00:00".equals(getMacId(context))) {
                updateTextView(context, views, "Please enable GPS. GPS is required for this app", android.R.color.black);
            } else {
                updateTextView(context, views, "Sorry! You are not at your office", R.color.colorAppRed);
            }

        }
    }

    /**
     * Follows the same decision order as doCheckIn but works on the check-out date and set. On
     * failed permission or network it also calls enableButtons directly, after updateTextView has
     * already done so.
     */
    private void doCheckOut(Context context) {
        disableButtons(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        if (attendance.isNetworkConnected()) {
            routerID = manager.routerId().split(",");

            if (permission.checkLocationPermission()) {
                updateGeneralText(context, views, "Checking out. Please wait...", android.R.color.black);
                if ((manager.userType().contentEquals("field"))) {
                    updateTextView(context, views, "Please open app and Check Out", android.R.color.black);
                    // Set after updateTextView has pushed, so the explicit push below is what
                    // carries the visible open-app button to every instance.
                    views.setViewVisibility(R.id.btnOpenApp, View.VISIBLE);
                    ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(thisWidget, views);
                } else if ("02:00:00:00:00:00".equals(getMacId(context))) {
                    updateTextView(context, views, "Please enable GPS. GPS is required for this app", android.R.color.black);
                } else if (manager.checkIn() != null || manager.checkOut() != null) {
                    // Mirrors the check-in sync branch but compares the stored check-out date. A
                    // date equal to today gives "already checked out" and sends nothing.
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean internet) {
                            if (internet && attendance.isTimeAutoSet()
                                    && !manager.checkOutDate().contentEquals(attendance.getDate())) {
                                requestSync(context, "checkOut");
                            } else if (!attendance.isTimeAutoSet()) {
                                updateTextView(context, views,
                                        "Please enable \"Automatic date & time\" settings and try again.", android.R.color.black);
                            } else if (manager.checkOutDate().contentEquals(attendance.getDate())) {
                                updateTextView(context, views, "Sorry! you have already checked out for today.",
                                        R.color.colorAppRed);
                            } else {
                                doLocalCheckOut(attendance.getCurrentDate(), context);
                            }
                        }
                    });
                } else {
                    // Same probe split as check-in: post to the check-out URL when reachable,
                    // otherwise record locally.
                    new InternetCheck(new InternetCheck.Consumer() {
                        @Override
                        public void accept(Boolean internet) {
                            if (internet)
                                requestCheckOut(context, url.checkOutURL());
                            else
                                doLocalCheckOut(attendance.getCurrentDate(), context);
                        }
                    });

                }
            } else {
                updateTextView(context, views, "Location Permission is required.", R.color.colorAppRed);
                enableButtons(context);
            }
        } else {
            updateTextView(context, views, "Internet connection required", R.color.colorAppPurple);
            enableButtons(context);
        }
    }

    /**
     * A check-out is accepted only when a check-in date is stored and isDateGreater rejects it.
     * Otherwise the stored check-out date decides between "already checked out" and "not checked
     * in yet". Like check-in, it requires the current BSSID to be in routerID.
     */
    public void doLocalCheckOut(String date, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        if (Arrays.asList(routerID).contains(getMacId(context))) {

            Set<String> report = new HashSet<>();
            if (attendance.isTimeAutoSet()) {
                if (!manager.checkInDate().isEmpty() && !attendance.isDateGreater(manager.checkInDate())) {
                    // No stored check-out set yet: start a new one containing this timestamp and
                    // record today's date.
                    if (manager.checkOut() == null) {
                        report.add(date);
                        manager.setCheckOut(report);
                        manager.setCheckOutDate(attendance.getDate());
                        updateTextView(context, views, "Successfully checked out. Thank you", R.color.colorAppGreen);
                    } else {
                        // An existing set is extended only when isDateGreater accepts the stored
                        // check-out date. Otherwise a second check-out on the same day is refused.
                        if (attendance.isDateGreater(manager.checkOutDate())) {
                            if (manager.checkOut() != null) {
                                report.addAll(manager.checkOut());
                                report.add(date);
                            } else {
                                report.add(date);
                            }
                            manager.setCheckOut(report);
                            manager.setCheckOutDate(attendance.getDate());
                            updateTextView(context, views, "Successfully checked out. Thank you", R.color.colorAppGreen);
                        } else {
                            updateTextView(context, views,
                                    "Sorry! you have already checked out for today.", R.color.colorAppRed);
                        }

                    }
                } else if (!manager.checkOutDate().isEmpty() && !attendance.isDateGreater(manager.checkOutDate())) {
                    updateTextView(context, views,
                            "Sorry! you have already checked out for today.", R.color.colorAppRed);
                } else
                    updateTextView(context, views, "Sorry! you have not checked in yet.",
                        R.color.colorAppRed);
            } else {
                updateTextView(context, views, "Please enable \"Automatic date & time\" settings and try again",
                        android.R.color.black);
            }
            enableButtons(context);
        } else {
            if ("02:00:00:00:00:00".equals(getMacId(context))) {
                updateTextView(context, views, "Please enable GPS. GPS is required for this app", android.R.color.black);
            } else {
                updateTextView(context, views, "Sorry! you are not at your office.", R.color.colorAppRed);
                enableButtons(context);
            }
        }
    }

    /**
     * Builds a fresh RemoteViews and pushes it to every instance. Because the views are newly
     * built, they carry both tap intents and the open-app intent again alongside the enabled
     * flags. setBoolean calls View.setEnabled on each tap area.
     */
    private void enableButtons(Context context) {
        Log.e("Enable", "Called");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        views
                .setOnClickPendingIntent(R.id.llWidgetCheckIn, getPendingSelfIntent(context, CHECK_IN_CLICK));
        views
                .setOnClickPendingIntent(R.id.llWidgetCheckOut, getPendingSelfIntent(context, CHECK_OUT_CLICK));
        views.setBoolean(R.id.llWidgetCheckIn, "setEnabled", true);
        views.setBoolean(R.id.llWidgetCheckOut, "setEnabled", true);
        views.setOnClickPendingIntent(R.id.btnOpenApp, PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class),
                0));
        //Push the views
        ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    /**
     * Same push as enableButtons with setEnabled(false), so a second tap cannot start another
     * check while one is running. The open-app button is not rebound here.
     */
    private void disableButtons(Context context) {
        Log.e("Disable", "Called");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        views
                .setOnClickPendingIntent(R.id.llWidgetCheckIn, getPendingSelfIntent(context, CHECK_IN_CLICK));
        views
                .setOnClickPendingIntent(R.id.llWidgetCheckOut, getPendingSelfIntent(context, CHECK_OUT_CLICK));
        views.setBoolean(R.id.llWidgetCheckIn, "setEnabled", false);
        views.setBoolean(R.id.llWidgetCheckOut, "setEnabled", false);

        //Push the views
        ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    /**
     * Posts a JSON body with four string fields: the device time (zero-padded, 24-hour, 19
     * characters), fixed latitude and longitude strings, and the current BSSID. It authenticates
     * with the username and accessToken headers from the session. Timeouts are 100 s for connect
     * and write and 300 s for read. The callbacks run on an OkHttp worker thread.
     */
    private void requestCheckIn(final Context context, final String baseURL) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        //..............Request started.............//
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        final okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
        Map<String, String> params = new HashMap<>();
        params.put("deviceDateAndTime", date);
        params.put("latitude", "1.0");
        params.put("longitude", "1.0");
        params.put("currentRouterID", getMacId(context));

        // new JSONObject(params) serialises the map, so a null BSSID is left out of the JSON
        // instead of being sent as a value.
        RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        Request request = new Request.Builder()
                .url(baseURL)
                .post(body)
                .addHeader("username", manager.username())
                .addHeader("accessToken", manager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                updateTextView(context, views, "Something went wrong. Please try again.",
                        android.R.color.black);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so it can be logged on failure.
                // string() consumes the body, so it is read only this once.
                final String myResponse = response.body().string();
                if (!response.isSuccessful()) {

                    Log.e("Failure", myResponse);

                    updateTextView(context, views, "Something went wrong. Please try again.",
                            android.R.color.black);

                    throw new IOException("Unexpected code " + response);
                } else {

                    try {
                        JSONObject res = new JSONObject(myResponse);
                        Log.e("Response", res.toString());
                        // getBoolean and getString throw JSONException when a key is missing or
                        // has the wrong type, and that lands in the catch below. On success the
                        // router list is rebuilt with a trailing comma, for example ["r1","r2"]
                        // becomes "r1,r2,", which split(",") turns back into two entries.
                        if (res.getBoolean("success")) {
                            JSONArray routers = res.getJSONArray("routerID");
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < routers.length(); i++) {
                                stringBuilder.append(routers.get(i)).append(",");
                            }
                            manager.setRouterId(stringBuilder.toString());
                            manager.setUserType(res.getString("userType"));

                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppGreen);
                            // Storing today's date makes the next tap on the same day hit the
                            // "already checked in" branch in doCheckIn.
                            manager.setCheckInDate(attendance.getDate());
                        } else {
                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppRed);
                        }

                    } catch (JSONException e) {
                        updateTextView(context, views, "Something went wrong. Please try again.",
                                android.R.color.black);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same request shape, timeouts and headers as requestCheckIn, sent to the check-out URL. On
     * success it stores today's check-out date instead of the check-in date.
     */
    private void requestCheckOut(final Context context, final String baseURL) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        final okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
        Map<String, String> params = new HashMap<>();
        params.put("deviceDateAndTime", date);
        params.put("latitude", "1.0");
        params.put("longitude", "1.0");
        params.put("currentRouterID", getMacId(context));

        RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        Request request = new Request.Builder()
                .url(baseURL)
                .post(body)
                .addHeader("username", manager.username())
                .addHeader("accessToken", manager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .build();


        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                updateTextView(context, views, "Something went wrong. Please try again.",
                        android.R.color.black);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (!response.isSuccessful()) {
                    updateTextView(context, views, "Something went wrong. Please try again.",
                            android.R.color.black);
                    throw new IOException("Unexpected code " + response);
                } else {

                    try {
                        JSONObject res = new JSONObject(myResponse);
                        Log.e("Response", res.toString());
                        if (res.getBoolean("success")) {

                            JSONArray routers = res.getJSONArray("routerID");

                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < routers.length(); i++) {
                                stringBuilder.append(routers.get(i)).append(",");
                            }
                            // Each successful check-out also refreshes the router list and user
                            // type from the server, so later local checks use the server's current
                            // values.
                            manager.setRouterId(stringBuilder.toString());
                            manager.setUserType(res.getString("userType"));

                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppGreen);
                            manager.setCheckOutDate(attendance.getDate());
                        } else {
                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppRed);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateTextView(context, views, "Something went wrong. Please try again.",
                                android.R.color.black);
                    }
                }
            }
        });

    }

    /**
     * Rebinds both tap intents, sets the message, and resolves color as a color resource id
     * through ContextCompat before pushing to every instance. The open-app intent is added only
     * after the push, so it takes effect only if this same views object is pushed again. The final
     * enableButtons call means every message shown through here re-enables the buttons.
     */
    private void updateTextView(final Context context, RemoteViews views, String lableText, int color) {

        views.setOnClickPendingIntent(R.id.llWidgetCheckIn, getPendingSelfIntent(context, CHECK_IN_CLICK));
        views.setOnClickPendingIntent(R.id.llWidgetCheckOut, getPendingSelfIntent(context, CHECK_OUT_CLICK));
        views.setTextViewText(R.id.tvWidgetMessage, lableText);
        views.setTextColor(R.id.tvWidgetMessage, ContextCompat.getColor(context, color));

        ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, views);

        views.setOnClickPendingIntent(R.id.btnOpenApp, PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class),
                0));
        enableButtons(context);
    }

    /**
     * Same as updateTextView except that it neither binds the open-app intent nor re-enables the
     * buttons. It is used for the "please wait" text while a check is still running.
     */
    private void updateGeneralText(final Context context, RemoteViews views, String lableText, int color) {

        views.setOnClickPendingIntent(R.id.llWidgetCheckIn, getPendingSelfIntent(context, CHECK_IN_CLICK));
        views.setOnClickPendingIntent(R.id.llWidgetCheckOut, getPendingSelfIntent(context, CHECK_OUT_CLICK));
        views.setTextViewText(R.id.tvWidgetMessage, lableText);
        views.setTextColor(R.id.tvWidgetMessage, ContextCompat.getColor(context, color));

        ComponentName thisWidget = new ComponentName(context, AttendanceWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    /**
     * Sends all offline records in one request. The current timestamp goes into the list named by
     * flag, then every stored entry is appended. For example, flag "checkIn" with stored check-ins
     * {A} and check-outs {B} sends checkIns [now, A] and checkOuts [B]. A flag other than the two
     * known values adds no new timestamp.
     */
    private void requestSync(final Context context, String flag) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_attendance);

        final List<String> checkIn = new ArrayList<>();
        final List<String> checkOut = new ArrayList<>();

        checkIn.clear();
        checkOut.clear();

        switch (flag) {
            case "checkIn":
                checkIn.add(attendance.getCurrentDate());
                break;
            case "checkOut":
                checkOut.add(attendance.getCurrentDate());
                break;
        }
        if (manager.checkIn() != null) {
            checkIn.addAll(manager.checkIn());
        }
        if (manager.checkOut() != null) {
            checkOut.addAll(manager.checkOut());
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        final okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");

        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("checkIns", checkIn);
        jsonMap.put("checkOuts", checkOut);
        jsonMap.put("status", flag);
        jsonMap.put("currentRouterID", getMacId(context));

        // JSONObject(Map) turns the two lists into JSON arrays and the status flag into a string.
        JSONObject jsonObject = new JSONObject(jsonMap);
        Log.e("parameters", jsonObject.toString());

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        // The sync endpoint is built from the company id taken from the session at request time.
        Request request = new Request.Builder()
                .url(url.syncURL(manager.companyID()))
                .post(body)
                .addHeader("username", manager.username())
                .addHeader("accessToken", manager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());

                updateTextView(context, views, "Something went wrong. Please try again.",
                        android.R.color.black);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (!response.isSuccessful()) {
                    Log.e("Failure", myResponse);
                    updateTextView(context, views, "Something went wrong. Please try again.",
                            android.R.color.black);
                    throw new IOException("Unexpected code " + response);
                } else {
                    // Called only on an HTTP success, before the body is parsed.
                    attendance.dismissProgressDialog();

                    try {
                        JSONObject res = new JSONObject(myResponse);

                        Log.e("Response", res.toString());

                        // On success=false the stored sets are kept, so the next tap sends them
                        // again through this same branch.
                        if (res.getBoolean("success")) {
                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppGreen);
                            switch (flag) {
                                case "checkIn":
                                    // The date of the action just sent is kept. The two calls
                                    // below remove the stored check-in and check-out sets.
                                    manager.setCheckInDate(attendance.getDate());
                                    break;
                                case "checkOut":
                                    manager.setCheckOutDate(attendance.getDate());
                                    break;
                            }
                            manager.clearCheckIn();
                            manager.clearCheckOut();
                        } else {
                            updateTextView(context, views, res.getString("message"),
                                    R.color.colorAppRed);
                        }

                    } catch (JSONException e) {
                        updateTextView(context, views, "Something went wrong. Please try again.",
                                android.R.color.black);
                    }
                    // Logged after the try block, so the raw body appears whether or not parsing
                    // succeeded.
                    Log.e("ResponseFromServer", myResponse);
                }
            }
        });
    }

    /**
     * One-shot reachability probe. The constructor starts the task itself, so it must be created
     * on the main thread, which AsyncTask requires for execute. The result reaches the consumer in
     * onPostExecute on that thread. Each instance runs only once.
     */
    static class InternetCheck extends AsyncTask<Void, Void, Boolean> {

        private Consumer mConsumer;

        public InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // try-with-resources closes the socket after both a successful and a failed connect.
            try (Socket sock = new Socket()) {
                SocketAddress sockaddr = new InetSocketAddress(System.getProperty("internetcheck.host", "8.8.8.8"),
                        Integer.getInteger("internetcheck.port", 53));

                // Opens a TCP connection to a public DNS server on port 53 (or to the settings
                // internetcheck.host and internetcheck.port) with a 1500 ms timeout.
                // Any IOException, including that timeout, counts as no internet.
                sock.connect(sockaddr, 1500);

                // Reached only after connect returns without throwing.
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean internet) {
            // doInBackground never returns null, so callers can unbox internet directly in an if.
            mConsumer.accept(internet);
        }

        /**
         * Receives the probe result on the main thread. doCheckIn and doCheckOut implement it
         * inline to choose between server and local paths.
         */
        public interface Consumer {
            void accept(Boolean internet);
        }
    }
}
