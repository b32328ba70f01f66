/*
 * Sends a leave request built from three text fields. On the send button the two dates and the
 * reason are trimmed and checked for blanks. They are then posted as JSON with the session's
 * username and token as headers, and the server's message is shown in a dialog.
 */
package com.quanotia.cnattendance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.Attendance;
import com.quanotia.cnattendance.app.ServerRequest;
import com.quanotia.cnattendance.app.SessionManager;
import com.quanotia.cnattendance.app.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.etFromDate)
    EditText etFromDate;
    @BindView(R.id.etToDate)
    EditText etToDate;
    @BindView(R.id.etReason)
    EditText etReason;
    @BindView(R.id.btnSend)
    Button btnSend;

    private Attendance attendance;
    private SessionManager sessionManager;
    private URL url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_request);
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        attendance = new Attendance(this);
        // The address helper is built from the company ID saved at login, so it needs the session
        // created just above.
        url = new URL(sessionManager.companyID());
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("fromDate", etFromDate.getText().toString().trim());
        jsonParams.put("toDate", etToDate.getText().toString().trim());
        jsonParams.put("reason", etReason.getText().toString().trim());
        // Each value was trimmed, so containsValue("") catches any field left blank or holding
        // only spaces. In that case nothing is sent.
        if (jsonParams.containsValue("")) {
            attendance.showDialogBox("Please enter the dates and the reason of your leave");
            return;
        }
        // ServerRequest dismisses this dialog before the reply or the generic error reaches the
        // screen.
        attendance.showProgressDialog("Sending leave request, Please wait...");
        ServerRequest.send(this, attendance, ServerRequest.build(url.leaveRequestURL(), jsonParams, sessionManager),
                new ServerRequest.Listener() {
                    @Override
                    public void onReply(JSONObject reply) throws JSONException {
                        // The message is shown whatever the reply's success flag says, so a
                        // refusal is reported the same way as an acceptance. A reply without
                        // message ends in the generic error dialog.
                        attendance.showDialogBox(reply.getString("message"));
                    }
                });
    }
}
