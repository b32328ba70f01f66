/*
 * Runs the main attendance screen: tiles for check-in, check-out and the two leave screens, a
 * floating button that fans out notice, holiday, setting and logout buttons, and a label with
 * hours worked. A check-in or check-out tap goes through checkInFunction or checkOutFunction,
 * which either fetch a location through the Google API client or use the fixed coordinates "1.0".
 * The result reaches checkIn or checkOut, where an InternetCheck probe picks one of three routes:
 * a direct server request, local storage in SessionManager, or requestSync when entries are
 * already stored. The action field must be set before the client connects, because the location
 * callbacks switch on it. Check-in and check-out dates kept in SessionManager drive the local
 * rules and the hours label.
 */
package com.quanotia.cnattendance.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.Attendance;
import com.quanotia.cnattendance.app.SessionManager;
import com.quanotia.cnattendance.app.URL;
import com.quanotia.cnattendance.utils.MPersmissions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own Google client and location listener, so
 * `this` is the value passed when listeners are registered, restored or removed.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * These four tiles are the only views whose listeners disableButtons and enableButtons toggle;
     * the floating buttons keep theirs at all times.
     */
    @BindView(R.id.llCheckIn)
    LinearLayout checkIn;
    @BindView(R.id.llCheckOut)
    LinearLayout checkout;
    @BindView(R.id.llLeaveStatus)
    LinearLayout leaveStatus;
    @BindView(R.id.llLeave)
    LinearLayout request;

    /**
     * Filled by setWorkingHourMessage from the stored check-in and check-out dates.
     */
    @BindView(R.id.tvHoursWorked)
    TextView hoursWorked;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.fabNotice)
    FloatingActionButton fabNotice;
    @BindView(R.id.fabHoliday)
    FloatingActionButton fabHoliday;
    @BindView(R.id.fabSetting)
    FloatingActionButton fabSetting;
    @BindView(R.id.fabLogout)
    FloatingActionButton fabLogout;

    /**
     * Starts false by field default; showFABMenu sets it and closeFABMenu clears it, and the fab
     * click branches on it to toggle the menu.
     */
    private boolean isFABOpen;

    @BindView(R.id.tvUsername)
    TextView tvUsername;

    private static final String TAG = "MainActivity";
    private Attendance attendance;
    private SessionManager sessionManager;
    /**
     * Set from the last known location in onConnected or from the first update in
     * onLocationChanged, then passed on as strings; non-field users never fill these and send
     * "1.0" instead.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Device time formatted as yyyy-MM-dd HH:mm:ss; requestCheckIn and requestCheckOut overwrite
     * it before building each request body.
     */
    private String date;
    /**
     * Rebuilt by initializeGoogleLocation on every check-in or check-out tap, so it is null until
     * the first tap; the connection callbacks and the location update calls use whichever client
     * was built last.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code passed to startResolutionForResult when Google Play services offers a
     * resolution for a failed connection.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Holds "checkIn" or "checkOut" for the location callbacks; a switch on a null String throws
     * NullPointerException, so it must be assigned before mGoogleApiClient.connect().
     */
    private String action;
    private MPersmissions permission;
    /**
     * Split once in onCreate from the stored comma list. String.split drops trailing empty
     * strings, so a stored "aa,bb," gives ["aa","bb"]. Later setRouterId calls reach this array
     * only when onCreate runs again.
     */
    private String[] routerID;
    /**
     * The same object as `this`; the OkHttp callbacks are anonymous classes, and they use this
     * field to reach runOnUiThread.
     */
    private MainActivity parent;
    /**
     * Builds the endpoint addresses for the company ID read from the session in onCreate.
     */
    private URL url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the first layout pass already has
        // no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Binding must come before the setOnClickListener calls below, since the @BindView fields
        // stay null until then.
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        attendance = new Attendance(this);
        // Capitalises the first letter only, e.g. "abc" becomes "Abc"; an empty username would
        // make substring(0, 1) throw, so the session must hold a non-empty name.
        String username = sessionManager.username().substring(0, 1).toUpperCase() + sessionManager.username().substring(1);
        tvUsername.setText(username + "!");
        checkIn.setOnClickListener(this);
        checkout.setOnClickListener(this);
        leaveStatus.setOnClickListener(this);
        request.setOnClickListener(this);
        fab.setOnClickListener(this);
        fabNotice.setOnClickListener(this);
        fabHoliday.setOnClickListener(this);
        fabSetting.setOnClickListener(this);
        fabLogout.setOnClickListener(this);
        parent = this;
        permission = new MPersmissions(this);
        // Each entry is a router BSSID that doLocalCheckIn and doLocalCheckOut compare against
        // getMacId().
        routerID = sessionManager.routerId().split(",");
        url = new URL(sessionManager.companyID());
        // Reads the stored Firebase ID from the private "ah_firebase" preferences, with an empty
        // default, and only logs it.
        SharedPreferences  sharedPref = getApplicationContext().getSharedPreferences(
                "ah_firebase", Context.MODE_PRIVATE);
        Log.e("Firebase ID",sharedPref.getString("firebaseID", ""));
        // Shows the enable-GPS dialog at start-up when the GPS provider is off.
        statusCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tiles that were disabled before opening the leave screens or a settings screen get their
        // listeners back when this screen returns.
        enableButtons();
        // Dates may have changed while the screen was away, so the hours label is recomputed on
        // each resume.
        setWorkingHourMessage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLeave:
                // Listeners are removed before the activity starts so a second quick tap cannot
                // launch it twice; onResume puts them back.
                disableButtons();
                startActivity(new Intent(getApplicationContext(), LeaveRequestActivity.class));
                break;
            case R.id.llLeaveStatus:
                disableButtons();
                startActivity(new Intent(getApplicationContext(), LeaveListActivity.class));
                break;
            case R.id.llCheckIn:
                // Check-in and check-out disable the tiles inside their own functions, after the
                // Google client has been built.
                checkInFunction();
                break;
            case R.id.llCheckOut:
                checkOutFunction();
                break;
            case R.id.fab:
                //toggle fab menu
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
                break;

            case R.id.fabNotice:
                startActivity(new Intent(getApplicationContext(), NoticeActivity.class));
                closeFABMenu();
                break;
            case R.id.fabHoliday:
                startActivity(new Intent(getApplicationContext(), HolidayActivity.class));
                closeFABMenu();
                break;
            case R.id.fabSetting:
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                closeFABMenu();
                break;
            case R.id.fabLogout:
                // The tiles stay disabled until showLogoutConfirmation restores them, or until OK
                // is pressed on the message from showMessage.
                disableButtons();
                if (attendance.isNetworkConnected()) {
                    showLogoutConfirmation();
                } else {
                    showMessage("Internet connection required. Please enable wi-fi");
                }
                closeFABMenu();
                break;
        }
    }

    /**
     * Fires after mGoogleApiClient.connect(). A last known location is used immediately to perform
     * the pending action; without one, the action waits for the first update (onLocationChanged).
     * The client is disconnected once the action has its location.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Either location permission is enough; if neither is granted, nothing happens and the
        // progress dialog opened by checkIn or checkOut is not reached.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // When there is no last location, updates are requested instead.
            if (mLastLocation == null) {
                // Updates use the high-accuracy request built in initializeGoogleLocation and
                // arrive in onLocationChanged, which then runs the pending action.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                currentLatitude = mLastLocation.getLatitude();
                currentLongitude = mLastLocation.getLongitude();
                // Two spaces separate the values in this log line, e.g. "12.5  77.1".
                String latLong = currentLatitude + "  " + currentLongitude;
                Log.e("LAT/LONG", latLong);
                // A value of action other than the two cases does nothing here, but the client is
                // still disconnected below.
                switch (action) {
                    case "checkIn":
                        checkIn(String.valueOf(currentLatitude), String.valueOf(currentLongitude));
                        break;
                    case "checkOut":
                        checkOut(String.valueOf(currentLatitude), String.valueOf(currentLongitude));
                        break;
                }
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    /**
     * The first update after a connect with no last location: stops the updates and performs the
     * pending action with it.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        // Updates are removed before the action runs, so fixes that keep arriving every 1 to 10
        // seconds do not trigger a second check-in or check-out.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        switch (action) {
            case "checkIn":
                checkIn(String.valueOf(currentLatitude), String.valueOf(currentLongitude));
                break;
            case "checkOut":
                checkOut(String.valueOf(currentLatitude), String.valueOf(currentLongitude));
                break;
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Posts a check-in to the server with device time, coordinates and the current Wi-Fi BSSID. On
     * success it also refreshes the stored router list and user type, records the check-in date
     * and updates the hours label.
     */
    private void requestCheckIn(final String lat, final String longt) {
        Log.e("Check In", "Server Request");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = simpleDateFormat.format(Calendar.getInstance().getTime());
        // Check-in uses shorter timeouts (50 s connect and write, 70 s read) than check-out, sync
        // and logout, which use 100 s and 300 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(70, TimeUnit.SECONDS)
                .build();
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("deviceDateAndTime", date);
        jsonParams.put("latitude", lat);
        jsonParams.put("longitude", longt);
        // The BSSID lets the server check which router the device is on, alongside the
        // coordinates.
        jsonParams.put("currentRouterID", getMacId());

        // The body is a flat JSON object of four strings, e.g. latitude "1.0" and longitude "1.0"
        // for non-field users.
        JSONObject jsonObject = new JSONObject(jsonParams);
        Log.e("parameters", jsonObject.toString());
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(url.checkInURL())
                .post(body)
                .addHeader("username", sessionManager.username())
                .addHeader("accessToken", sessionManager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8").build();

        // OkHttp calls these methods on a background thread, so every dialog and view change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                attendance.dismissProgressDialog();
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.showDialogBox("Something went wrong. Please try again");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so the text is read once and the same value is used
                // for both the error log and the JSON parse.
                final String jsonData = response.body().string();
                if (!response.isSuccessful()) {
                    attendance.dismissProgressDialog();
                    Log.e("Failure", jsonData);
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attendance.showDialogBox("Server Error. Please try again");
                        }
                    });
                    // Throwing ends this callback after the error dialog is posted, so the success
                    // handling below is skipped for non-2xx responses.
                    throw new IOException("Unexpected code " + response);
                }
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.dismissProgressDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonData);
                            Log.e("Response", jsonObject1.toString());
                            if (jsonObject1.getBoolean("success")) {
                                // The router IDs are joined with a trailing comma, e.g.
                                // ["aa","bb"] becomes "aa,bb,"; the split in onCreate drops the
                                // empty last entry.
                                JSONArray jsonArray = jsonObject1.getJSONArray("routerID");
                                StringBuilder commaSepValueBuilder = new StringBuilder();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    commaSepValueBuilder.append(jsonArray.get(i));
                                    commaSepValueBuilder.append(",");
                                }
                                sessionManager.setRouterId(commaSepValueBuilder.toString());
                                sessionManager.setUserType(jsonObject1.getString("userType"));
                                showStatus(jsonObject1.getString("message"), R.drawable.tick_image, true);
                                // The stored check-in date feeds setWorkingHourMessage on the next
                                // line and the same-day checks in checkIn and localCheckIn.
                                sessionManager.setCheckInDate(attendance.getDate());
                                setWorkingHourMessage();
                            } else {
                                showStatus(jsonObject1.getString("message"), R.drawable.cross, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                    }
                });
                Log.e("ResponseFromServer", jsonData);
            }
        });
        // Listeners are restored as soon as the call is queued, before any response arrives; in
        // requestCheckOut they are restored inside the response handler instead.
        enableButtons();
    }

    /**
     * Mirrors requestCheckIn against the check-out endpoint and records the check-out date on
     * success. It differs in its longer timeouts, in a failure path that uses showMessage, and in
     * restoring the tiles only once the response is handled.
     */
    private void requestCheckOut(final String lat, final String longt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = simpleDateFormat.format(Calendar.getInstance().getTime());
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("deviceDateAndTime", date);
        jsonParams.put("latitude", lat);
        jsonParams.put("longitude", longt);
        jsonParams.put("currentRouterID", getMacId());

        JSONObject jsonObject = new JSONObject(jsonParams);
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(url.checkOutURL())
                .post(body)
                .addHeader("username", sessionManager.username())
                .addHeader("accessToken", sessionManager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8").build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                attendance.dismissProgressDialog();
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showMessage also re-enables the tiles when OK is pressed, so a network
                        // failure does not leave them disabled.
                        showMessage("Something went wrong. Please try again");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonData = response.body().string();
                if (!response.isSuccessful()) {
                    attendance.dismissProgressDialog();
                    Log.e("Failure", jsonData);
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.dismissProgressDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonData);
                            Log.e("Response", jsonObject1.toString());
                            if (jsonObject1.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject1.getJSONArray("routerID");
                                StringBuilder commaSepValueBuilder = new StringBuilder();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    commaSepValueBuilder.append(jsonArray.get(i));
                                    commaSepValueBuilder.append(",");
                                }
                                sessionManager.setRouterId(commaSepValueBuilder.toString());
                                sessionManager.setUserType(jsonObject1.getString("userType"));
                                showStatus(jsonObject1.getString("message"), R.drawable.tick_image, true);
                                // With both dates stored for today, setWorkingHourMessage shows
                                // the span from check-in to this check-out.
                                sessionManager.setCheckOutDate(attendance.getDate());
                                setWorkingHourMessage();
                            } else {
                                showStatus(jsonObject1.getString("message"), R.drawable.cross, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                        // Runs after success, after a refusal and after a JSON error alike, since
                        // it comes after the try/catch.
                        enableButtons();
                    }
                });
                Log.e("ResponseFromServer", jsonData);
            }
        });
    }

    /**
     * Sends the logout request with the session headers and no body, so OkHttp's default GET is
     * used. On success the session is wiped and the login flag cleared before the dialog that
     * leads to the login screen is even dismissed.
     */
    public void requestLogout() {
        attendance.showProgressDialog("Logging out. Please wait!!!");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url.logoutURL())
                .addHeader("username", sessionManager.username())
                .addHeader("accessToken", sessionManager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8").build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                attendance.dismissProgressDialog();
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.showDialogBox("Something went wrong. Please try again");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonData = response.body().string();
                if (!response.isSuccessful()) {
                    Log.e("Failure", jsonData);
                    attendance.dismissProgressDialog();
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.dismissProgressDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonData);
                            String message = jsonObject1.getString("message");
                            if (jsonObject1.getBoolean("success")) {
                                // This class's showDialogBox, not Attendance's: its OK button
                                // opens LoginActivity and finishes this screen.
                                showDialogBox(message);
                                // Clearing happens at once, before the user presses OK, so the
                                // stored session is already gone while the dialog is showing.
                                sessionManager.clearAllSession();
                                sessionManager.setLogin(false);
                            } else {
                                attendance.showDialogBox(message);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; no message is shown to the user in
                            // this case.
                            Log.e("exception", e.toString());
                            attendance.dismissProgressDialog();
                        }
                    }
                });
                Log.e("ResponseFromServer", jsonData);
            }
        });
    }

    /**
     * Called here only after a successful logout. The dialog cannot be cancelled, so OK is the way
     * out, and finish() keeps back navigation from returning to this screen.
     */
    public void showDialogBox(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    }
                }).show();
    }

    /**
     * LOGOUT starts requestLogout and CANCEL just closes the dialog; the tiles disabled in onClick
     * are re-enabled right after the dialog is shown, whichever button is pressed later.
     */
    public void showLogoutConfirmation() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle("Alert")
                .setMessage("Are you sure you want to log out? This action will not fully log you out but send a logout request to the admin. If you wish to continue you won't be able to log back in until the admin approves your log out request.")
                .setCancelable(false)
                .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLogout();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        enableButtons();
    }

    // used to control double click
    private void enableButtons() {
        // Re-registering `this` undoes disableButtons; calling it when the listeners are already
        // set has no further effect.
        checkout.setOnClickListener(this);
        checkIn.setOnClickListener(this);
        request.setOnClickListener(this);
        leaveStatus.setOnClickListener(this);
    }

    private void disableButtons() {
        // With a null listener the tiles stay on screen but their taps reach no handler until
        // enableButtons runs.
        checkout.setOnClickListener(null);
        checkIn.setOnClickListener(null);
        request.setOnClickListener(null);
        leaveStatus.setOnClickListener(null);
    }

    /**
     * Returns the BSSID of the Wi-Fi access point the device is on. It is compared with routerID
     * and the fixed value "02:00:00:00:00:00", and sent as currentRouterID.
     */
    @SuppressLint("HardwareIds")
    public String getMacId() {
        WifiManager wimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wimanager != null;
        return wimanager.getConnectionInfo().getBSSID();
    }

    public void showMessage(String message) {
        // The progress dialog is dismissed first so the message is not hidden behind it; pressing
        // OK both closes the dialog and restores the tile listeners.
        attendance.dismissProgressDialog();
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableButtons();
                    }
                }).show();
    }

    /**
     * Shows a non-cancellable result dialog with an icon tinted green for success or red for
     * failure. The OK button's handler is replaced once the dialog is shown, so OK restores the
     * tile listeners before dismissing.
     */
    public void showStatus(String message, int resource, boolean isSuccess) {
        attendance.dismissProgressDialog();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_message, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("OK", null)
                .setCancelable(false).create();
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        ImageView imageView = dialogView.findViewById(R.id.ivIcon);
        // MULTIPLY combines the tint with the drawable's own colours, so the same tick or cross
        // image can read as green or red.
        if (isSuccess)
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorAppGreen),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        else
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorAppRed),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        tvMessage.setText(message);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, resource));
        // AlertDialog creates its buttons only when shown, so the custom click handler is attached
        // in onShow instead of right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        enableButtons();
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * The four buttons slide to staggered offsets taken from dimension resources, so each one
     * lands at a different distance from the main fab; the main icon turns into a cross.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fabNotice.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fabHoliday.animate().translationY(getResources().getDimension(R.dimen.standard_105));
        fabSetting.animate().translationY(getResources().getDimension(R.dimen.standard_155));
        fabLogout.animate().translationY(getResources().getDimension(R.dimen.standard_200));
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_cross));

    }

    /**
     * Translation 0 puts every button back under the main fab, and the add icon returns to show
     * the menu is closed.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fabNotice.animate().translationY(0);
        fabHoliday.animate().translationY(0);
        fabSetting.animate().translationY(0);
        fabLogout.animate().translationY(0);
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_add));
    }


    public Set<String> getAllLocalCheckedInDates() {
        // returns a Set of all locally stored check in dates & coordinates
        return sessionManager.checkIn();
    }

    public Set<String> getAllLocalCheckedOutDates() {
        // returns a Set of all locally stored check out dates & coordinates
        return sessionManager.checkOut();
    }

    /**
     * Field users store the entry with their real coordinates. Other users must be on a router
     * listed in routerID and have automatic time enabled, and are then stored with "1.0"
     * coordinates. Off a listed router, the fixed BSSID "02:00:00:00:00:00" opens the GPS dialog,
     * and any other value gets the not-at-office message.
     */
    public void doLocalCheckIn(String currentDate, String lat, String longt) {
        // If internet connection is not available then store check in as below
        Log.e("in if", "internet not working");
        if (sessionManager.userType().contentEquals("field")) {
            localCheckIn(currentDate, lat, longt);
        } else {
            if (Arrays.asList(routerID).contains(getMacId())) {
                if (attendance.isTimeAutoSet()) {
                    localCheckIn(currentDate, "1.0", "1.0");
                } else {
                    showMessage("Please enable \"Automatic date & time\" from Date & time setting and try again");
                }
                // Tiles are restored and the progress dialog closed on both inner branches,
                // including when automatic time is off.
                enableButtons();
                attendance.dismissProgressDialog();
            } else {
                if ("02:00:00:00:00:00".equals(getMacId())) {
                    buildAlertMessageNoGps();
                } else {
                    showMessage("Sorry! You are not at your office. Please go to the office and try again");
                }
            }
        }

    }

    /**
     * Entries are stored as "date;lat;long" strings in a set. A new set is built each time and
     * written back, and duplicate strings collapse because it is a HashSet. The first branch needs
     * both no stored set and an empty check-in date.
     */
    private void localCheckIn(String currentDate, String lat, String longt) {
        Set<String> strCheckInList = new HashSet<>();
        if (sessionManager.checkIn() == null && sessionManager.checkInDate().isEmpty()) {
            // no check in has been stored yet, so store this one
            // store date and coordinates separated by ';'
            strCheckInList.add(currentDate + ";" + lat + ";" + longt);
            sessionManager.setCheckIn(strCheckInList);
            sessionManager.setCheckInDate(attendance.getDate());
            showStatus("Successfully checked in. Thank you ", R.drawable.tick_image, true);
            setWorkingHourMessage();
        } else {
            // Reached when a set already exists or a check-in date is stored. For example, after a
            // server check-in the date is set while the set is null, so isDateGreater decides and
            // the branch at the else below stores just the new entry.
            if (attendance.isDateGreater(sessionManager.checkInDate())) {
                // append to the check ins stored earlier
                if (getAllLocalCheckedInDates() != null) {
                    // The returned set is copied into a fresh HashSet instead of being changed in
                    // place, and the new entry is added to that copy before it is saved.
                    strCheckInList.addAll(getAllLocalCheckedInDates());
                    strCheckInList.add(currentDate + ";" + lat + ";" + longt);
                } else {
                    strCheckInList.add(currentDate + ";" + lat + ";" + longt);
                }
                sessionManager.setCheckIn(strCheckInList);
                sessionManager.setCheckInDate(attendance.getDate());
                showStatus("Successfully checked in. Thank you ", R.drawable.tick_image, true);
                setWorkingHourMessage();
            } else {
                // Reached when isDateGreater rejects the stored check-in date, which keeps local
                // check-ins to one per accepted day.
                showStatus("Sorry! you have already checked in for today.", R.drawable.cross, false);
            }
        }
    }

    /**
     * Applies the same gate as doLocalCheckIn: field users are stored with real coordinates, and
     * other users must be on a listed router with automatic time enabled. The stored check-outs
     * are logged after the office branch.
     */
    public void doLocalCheckOut(String currentDate, String lat, String longt) {
        // If internet connection is not available then store check out as below
        if (sessionManager.userType().contentEquals("field")) {
            localCheckOut(currentDate, lat, longt);
        } else {
            if (Arrays.asList(routerID).contains(getMacId())) {
                if (attendance.isTimeAutoSet()) {
                    localCheckOut(currentDate, "1.0", "1.0");
                } else {
                    showMessage("Please enable \"Automatic date & time\" from Date & time setting and try again ");
                }
                enableButtons();
                attendance.dismissProgressDialog();
                Log.e("CheckOut Dates", String.valueOf(sessionManager.checkOut()));
            } else {
                if ("02:00:00:00:00:00".equals(getMacId())) {
                    buildAlertMessageNoGps();
                } else {
                    showMessage("Sorry! You are not at your office. Please go to the office and try again");
                }
            }
        }
    }

    /**
     * A check-out requires that the stored check-in date is today (compared by day).
     * Without a check-in today, the message depends on whether a check-out is already dated today.
     */
    private void localCheckOut(String currentDate, String lat, String longt) {
        Set<String> strCheckOutList = new HashSet<>();
        // For example, with a check-in stored for today and no check-out set, the entry below is
        // saved and the check-out date is set to today.
        if (!sessionManager.checkInDate().isEmpty() && !attendance.isDateGreater(sessionManager.checkInDate())) {
            if (sessionManager.checkOut() == null) {
                // no check out has been stored yet, so store this one
                // store date and coordinates separated by ';'
                strCheckOutList.add(currentDate + ";" + lat + ";" + longt);
                sessionManager.setCheckOut(strCheckOutList);
                sessionManager.setCheckOutDate(attendance.getDate());
                showStatus("Successfully checked out. Thank you", R.drawable.tick_image, true);
                setWorkingHourMessage();
            } else {
                // With a set already stored, a new entry is appended only when isDateGreater
                // accepts the stored check-out date; otherwise the already-checked-out status is
                // shown.
                if (attendance.isDateGreater(sessionManager.checkOutDate())) {
                    // append to the check outs stored earlier
                    if (getAllLocalCheckedOutDates() != null) {
                        strCheckOutList.addAll(getAllLocalCheckedOutDates());
                        strCheckOutList.add(currentDate + ";" + lat + ";" + longt);
                    } else {
                        strCheckOutList.add(currentDate + ";" + lat + ";" + longt);
                    }
                    sessionManager.setCheckOut(strCheckOutList);
                    sessionManager.setCheckOutDate(attendance.getDate());
                    showStatus("Successfully checked out. Thank you", R.drawable.tick_image, true);
                    setWorkingHourMessage();
                } else {
                    showStatus("Sorry! you have already checked out for today.", R.drawable.cross, false);
                }
            }
        } else if (!sessionManager.checkOutDate().isEmpty() && !attendance.isDateGreater(sessionManager.checkOutDate())) {
            showStatus("Sorry! you have already checked out for today.", R.drawable.cross, false);
        } else {
            showStatus("Sorry! you have not checked in yet.", R.drawable.cross, false);
        }
    }

    /**
     * Sends everything stored locally, plus the action just tapped, in one request. The current
     * entry goes first in its list, e.g. a check-in tap with one stored check-out sends checkIns
     * [current] and checkOuts [stored]. The status field names the tapped action so the right date
     * is recorded on success.
     */
    private void requestSync(String check, String currentDate, String lat, String longt) {
        Log.e("Sync called", "yes");
        ArrayList<String> checkInList = new ArrayList<>();
        ArrayList<String> checkOutList = new ArrayList<>();
        checkInList.clear();
        checkOutList.clear();
        switch (check) {
            case "checkIn":
                checkInList.add(currentDate + ";" + lat + ";" + longt);
                break;
            case "checkOut":
                checkOutList.add(currentDate + ";" + lat + ";" + longt);
                break;
        }
        // addAll on a null collection throws NullPointerException, so each stored set is added
        // only when it exists.
        if (sessionManager.checkIn() != null)
            checkInList.addAll(getAllLocalCheckedInDates());
        if (sessionManager.checkOut() != null)
            checkOutList.addAll(getAllLocalCheckedOutDates());
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("checkIns", checkInList);
        jsonParams.put("checkOuts", checkOutList);
        jsonParams.put("status", check);
        jsonParams.put("currentRouterID", getMacId());
        JSONObject jsonObject = new JSONObject(jsonParams);
        Log.e("parameters", jsonObject.toString());
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

        // The sync address takes the company ID again as an argument, although url was already
        // built from it in onCreate.
        final Request request = new Request.Builder()
                .url(url.syncURL(sessionManager.companyID()))
                .post(body)
                .addHeader("username", sessionManager.username())
                .addHeader("accessToken", sessionManager.accessToken())
                .addHeader("Content-Type", "application/json; charset=UTF-8").build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("exception", e.toString());
                attendance.dismissProgressDialog();
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.showDialogBox("Something went wrong. Please try again");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonData = response.body().string();
                if (!response.isSuccessful()) {
                    Log.e("Failure", jsonData);
                    attendance.dismissProgressDialog();
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attendance.showDialogBox("Something went wrong. Please try again");
                        }
                    });
                    // As in the other requests, throwing skips the success path; the stored sets
                    // stay in place, so the next tap with internet tries the sync again.
                    throw new IOException("Unexpected code " + response);
                }
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attendance.dismissProgressDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(jsonData);
                            String message = jsonObject1.getString("message");
                            if (jsonObject1.getBoolean("success")) {
                                showStatus(message, R.drawable.tick_image, true);
                                // clearData removes the stored check-in and check-out sets, so the
                                // next tap goes straight to the server. The date of the action just
                                // sent is set.
                                clearData();
                                switch (check) {
                                    case "checkIn":
                                        sessionManager.setCheckInDate(attendance.getDate());
                                        break;
                                    case "checkOut":
                                        sessionManager.setCheckOutDate(attendance.getDate());
                                        break;
                                }
                            } else {
                                showStatus(message, R.drawable.cross, false);
                            }
                        } catch (JSONException e) {
                            Log.e("exception", e.toString());
                            // On a malformed body the local sets are kept, because clearData is
                            // reached only on a parsed success.
                            attendance.dismissProgressDialog();
                        }
                    }
                });
                Log.e("ResponseFromServer", jsonData);
            }
        });
        // Tiles are restored right after the sync is queued, while the progress dialog stays until
        // the response or failure dismisses it.
        enableButtons();
    }

    /**
     * Only the stored sets are removed; the check-in and check-out dates stay, so the same-day
     * checks and the hours label still work.
     */
    private void clearData() {
        sessionManager.clearCheckIn();
        sessionManager.clearCheckOut();
    }

    /**
     * The Google client is rebuilt before anything else so a field user's connect uses a fresh
     * client. Without a network interface the client is built but never connected, and the
     * message's OK button restores the tiles.
     */
    private void checkInFunction() {
        initializeGoogleLocation();
        disableButtons();
        // Check internet connectivity
        if (attendance.isNetworkConnected()) {
            if (permission.checkLocationPermission()) {
                // Field users need a real location, so the action is recorded and the result
                // arrives later in onConnected or onLocationChanged.
                if (sessionManager.userType().contentEquals("field")) {
                    if (permission.checkLocationPermission()) {
                        action = "checkIn";
                        mGoogleApiClient.connect();
                    } else {
                        permission.checkLocationPermission();
                    }
                } else {
                    // Non-field users skip location and go to checkIn with "1.0" coordinates,
                    // unless the BSSID is the fixed value "02:00:00:00:00:00", which opens the GPS
                    // dialog.
                    if ("02:00:00:00:00:00".equals(getMacId())) {
                        buildAlertMessageNoGps();
                    } else {
                        checkIn("1.0", "1.0");
                    }
                }
            } else {
                permission.checkLocationPermission();
            }
        } else {
            showMessage("Internet connection required. Please enable wi-fi");
        }

    }

    /**
     * Chooses between server, local storage and sync after the reachability probe finishes on the
     * UI thread. With nothing stored, the probe result alone decides between requestCheckIn and
     * doLocalCheckIn. With anything stored, the stored check-in date is compared as an exact
     * string with attendance.getDate().
     */
    private void checkIn(final String lat, final String longt) {
        attendance.showProgressDialog("Checking in, Please wait...");
        // no check ins or check outs stored locally
        if (sessionManager.checkIn() == null && sessionManager.checkOut() == null) {
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean internet) {
                    if (!internet) {
                        // AsyncTask found no internet
                        // Call doLocalCheckIn() for local storage of check in
                        doLocalCheckIn(attendance.getCurrentDate(), lat, longt);
                    } else {
                        requestCheckIn(lat, longt);
                    }
                }
            });
        } else {
            // check ins or check outs stored locally, sync them if internet is available
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean internet) {
                    // For example, with internet up, automatic time on and a stored date unequal
                    // to getDate(), everything is synced. With no internet and the same values,
                    // the tap is stored locally by doLocalCheckIn at the else branch.
                    if (internet && attendance.isTimeAutoSet() &&
                            !sessionManager.checkInDate()
                                    .contentEquals(attendance.getDate()))
                        requestSync("checkIn", attendance.getCurrentDate(), lat, longt);
                    else if (!attendance.isTimeAutoSet()) {
                        showMessage("Please enable \"Automatic date & time\" from Date & time setting and try again ");
                        attendance.dismissProgressDialog();
                    } else if (sessionManager.checkInDate()
                            .contentEquals(attendance.getDate()))
                        showStatus("Sorry! you have already checked in for today.", R.drawable.cross, false);
                    else
                        doLocalCheckIn(attendance.getCurrentDate(), lat, longt);
                }
            });
        }
    }

    /**
     * Same flow as checkInFunction, with action set to "checkOut" and checkOut as the target for
     * non-field users.
     */
    private void checkOutFunction() {
        initializeGoogleLocation();
        disableButtons();
        if (attendance.isNetworkConnected()) {
            if (permission.checkLocationPermission()) {
                if (sessionManager.userType().contentEquals("field")) {
                    if (permission.checkLocationPermission()) {
                        action = "checkOut";
                        mGoogleApiClient.connect();
                    } else {
                        permission.checkLocationPermission();
                    }
                } else {
                    if ("02:00:00:00:00:00".equals(getMacId())) {
                        buildAlertMessageNoGps();
                    } else {
                        checkOut("1.0", "1.0");
                    }
                }
            } else {
                permission.checkLocationPermission();
            }
        } else {
            showMessage("Internet connection required. Please enable wi-fi");
        }
    }

    /**
     * Same routing as checkIn, using the stored check-out date and the check-out endpoints. A sync
     * sent from here still carries any stored check-ins along with the new check-out.
     */
    private void checkOut(final String lat, final String longt) {
        attendance.showProgressDialog("Checking out, Please wait...");

        // no check ins or check outs stored locally
        if (sessionManager.checkOut() == null && sessionManager.checkIn() == null) {
            // AsyncTask to check if internet is available
            // If no internet, call doLocalCheckOut() for local storage of check out
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean internet) {
                    if (!internet) {
                        doLocalCheckOut(attendance.getCurrentDate(), lat, longt);
                    } else {
                        requestCheckOut(lat, longt);
                    }
                }
            });
        } else {
            // check ins or check outs stored locally, sync them if internet is available
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public void accept(Boolean internet) {
                    // For example, with internet up, automatic time on and no check-out dated
                    // today, stored entries and this check-out are synced in one request.
                    if (internet && attendance.isTimeAutoSet() &&
                            !sessionManager.checkOutDate()
                                    .contentEquals(attendance.getDate()))
                        requestSync("checkOut", attendance.getCurrentDate(),
                                lat, longt);
                    else if (!attendance.isTimeAutoSet()) {
                        showMessage("Please enable \"Automatic date & time\" from Date & time setting and try again ");
                        attendance.dismissProgressDialog();
                    } else if (sessionManager.checkOutDate()
                            .contentEquals(attendance.getDate()))
                        showStatus("Sorry! you have already checked out for today.", R.drawable.cross, false);
                    else
                        doLocalCheckOut(attendance.getCurrentDate(), lat, longt);
                }
            });
        }
    }

    /**
     * Each call replaces the previous client and request, so only the newest client gets connected
     * and disconnected by the callbacks. The fastest interval of one second caps how often updates
     * can arrive.
     */
    private void initializeGoogleLocation() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000) // 10 seconds, in milliseconds
                .setFastestInterval(1000);
    }

    /**
     * Checks only the GPS provider; when it is off, the dialog appears even if other location
     * providers are on.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        assert manager != null;
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }

    }

    /**
     * Yes opens the system location settings and No just cancels. Tiles disabled before this
     * dialog get their listeners back from onResume when this screen resumes.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS is disabled. GPS is required for this app. Turn on GPS?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks the label from the stored dates. With no dates it shows Welcome, and with only a
     * check-in it shows time from check-in to now. With both, a check-in from an earlier day shows
     * Welcome, a check-in today with an older check-out counts up to now, and both today show
     * check-out minus check-in.
     */
    private void setWorkingHourMessage() {
        Log.e("Check In date", sessionManager.checkInDate());
        if (sessionManager.checkInDate().isEmpty()
                && sessionManager.checkOutDate().isEmpty())
            hoursWorked.setText("Welcome");
        else if (!sessionManager.checkInDate().isEmpty()
                && sessionManager.checkOutDate().isEmpty())
            hoursWorked.setText("You have worked for " +
                    attendance.timeDifference(attendance.getDate(), sessionManager.checkInDate())
                    + " Hours");
        else {
            // convertToDate parses the stored text into a calendar, and DateUtils.isToday compares
            // its millisecond value against the device's current day.
            if (!DateUtils.isToday(attendance.convertToDate(sessionManager.checkInDate()).getTimeInMillis()))
                hoursWorked.setText("Welcome");
            else if (DateUtils.isToday(attendance.convertToDate(sessionManager.checkInDate()).getTimeInMillis())
                    && !DateUtils.isToday(attendance.convertToDate(sessionManager.checkOutDate()).getTimeInMillis()))
                hoursWorked.setText("You have worked for " +
                        attendance.timeDifference(attendance.getDate(), sessionManager.checkInDate())
                        + " Hours");
            else
                hoursWorked.setText("You have worked for " +
                        attendance.timeDifference(sessionManager.checkOutDate(), sessionManager.checkInDate())
                        + " Hours");
        }
    }

    /**
     * Reachability probe: a TCP connect to port 53 of a public DNS resolver (8.8.8.8, or the
     * settings internetcheck.host and internetcheck.port) stands in for "internet is up".
     * isNetworkConnected() only says a network interface exists, so check-in and check-out run
     * this probe too before deciding between the server call and local storage.
     */
    static class InternetCheck extends AsyncTask<Void, Void, Boolean> {
        /**
         * The callback that receives the probe result; it is set once in the constructor.
         */
        private Consumer mConsumer;

        public interface Consumer {
            void accept(Boolean internet);
        }

        public InternetCheck(Consumer consumer) {
            mConsumer = consumer;
            // Calling execute() in the constructor means creating the object starts the probe, so
            // the object must be created on the main thread as AsyncTask requires.
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // try-with-resources closes the socket whether the connect succeeds or throws.
            try (Socket sock = new Socket()) {
                SocketAddress socketAddress = new InetSocketAddress(System.getProperty("internetcheck.host", "8.8.8.8"),
                        Integer.getInteger("internetcheck.port", 53));
                // A refusal, an unreachable host or no answer within 1500 ms throws IOException
                // and yields false.
                sock.connect(socketAddress, 1500);
                return true;
            } catch (IOException e) {
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean internet) {
            // onPostExecute runs on the main thread, so consumers can show dialogs and touch views
            // directly.
            mConsumer.accept(internet);
        }
    }

}
