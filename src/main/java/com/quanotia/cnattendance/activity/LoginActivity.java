/*
 * Logs a user in, or asks for a password reset, against the server of the company ID typed in. The
 * screen also offers the system request flow. A click reads the company ID and username first,
 * then the view's ID picks the action, and each action checks its own required fields before any
 * request. A successful login fills the session and replaces this screen with MainActivity. A
 * reset request or a failed login only shows the server's message.
 */
package com.quanotia.cnattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.Attendance;
import com.quanotia.cnattendance.app.ServerRequest;
import com.quanotia.cnattendance.app.SessionManager;
import com.quanotia.cnattendance.app.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.etCompanyID)
    EditText etCompanyID;
    @BindView(R.id.etUsername)
    EditText etUsername;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.tvForgotPassword)
    TextView tvForgotPassword;
    @BindView(R.id.tvRequestSystem)
    TextView tvRequestSystem;

    private Attendance attendance;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        attendance = new Attendance(this);
        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvRequestSystem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both fields are read on every click, including tvRequestSystem, which uses neither.
        // Because they are trimmed, input of only spaces counts as empty.
        String companyID = etCompanyID.getText().toString().trim();
        String username = etUsername.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btnLogin:
                // The password is not trimmed. Leading or trailing spaces are sent as typed, and a
                // password of only spaces passes the empty check.
                String password = etPassword.getText().toString();
                if (companyID.isEmpty() || username.isEmpty() || password.isEmpty()) {
                    attendance.showDialogBox("Please enter your company ID, username and password");
                } else {
                    requestLogin(companyID, username, password);
                }
                break;
            case R.id.tvForgotPassword:
                if (companyID.isEmpty() || username.isEmpty()) {
                    attendance.showDialogBox("Please enter your company ID and username");
                } else {
                    requestForgotPassword(companyID, username);
                }
                break;
            case R.id.tvRequestSystem:
                attendance.requestSystem();
                break;
        }
    }

    /**
     * On success the session gets what the other screens read: company ID, username and token,
     * the office routers (comma-joined as MainActivity stores them) and the user type.
     */
    private void requestLogin(final String companyID, final String username, String password) {
        attendance.showProgressDialog("Logging in, Please wait...");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("username", username);
        jsonParams.put("password", password);
        // No session is passed, so the request carries no username or token headers. The typed
        // company ID builds the address, not the stored one.
        ServerRequest.send(this, attendance, ServerRequest.build(URL.loginURL(companyID), jsonParams, null),
                new ServerRequest.Listener() {
                    @Override
                    public void onReply(JSONObject reply) throws JSONException {
                        // A false success flag shows the server's message and leaves the session
                        // untouched. A reply without the flag throws, and the generic error dialog
                        // appears instead.
                        if (!reply.getBoolean("success")) {
                            attendance.showDialogBox(reply.getString("message"));
                            return;
                        }
                        // Every router ID is followed by a comma, the last one included, so
                        // ["a","b"] is stored as "a,b,". An empty array stores an empty string.
                        JSONArray jsonArray = reply.getJSONArray("routerID");
                        StringBuilder commaSepValueBuilder = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            commaSepValueBuilder.append(jsonArray.get(i));
                            commaSepValueBuilder.append(",");
                        }
                        // The login flag is written last, after every other value. A missing
                        // accessToken or userType throws partway through, leaving some values
                        // saved but the user still logged out.
                        sessionManager.setCompanyID(companyID);
                        sessionManager.setUsernameandAccessToken(username, reply.getString("accessToken"));
                        sessionManager.setRouterId(commaSepValueBuilder.toString());
                        sessionManager.setUserType(reply.getString("userType"));
                        sessionManager.setLogin(true);
                        // finish() removes the login screen, so going back from MainActivity does
                        // not return here.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                });
    }

    /**
     * Only the username is sent. The server's message is shown whether or not the request was
     * accepted.
     */
    private void requestForgotPassword(String companyID, String username) {
        attendance.showProgressDialog("Please wait...");
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("username", username);
        ServerRequest.send(this, attendance, ServerRequest.build(URL.forgotPasswordURL(companyID), jsonParams, null),
                new ServerRequest.Listener() {
                    @Override
                    public void onReply(JSONObject reply) throws JSONException {
                        attendance.showDialogBox(reply.getString("message"));
                    }
                });
    }
}
