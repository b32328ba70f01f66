/*
 * Lists the user's leave requests, one line per entry of the reply's leaves array.
 */
package com.quanotia.cnattendance.activity;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListActivity extends RemoteListActivity {

    @Override
    protected String listURL() {
        return url.leaveListURL();
    }

    @Override
    protected String listKey() {
        return "leaves";
    }

    @Override
    protected String emptyMessage() {
        return "You have not requested any leave yet.";
    }

    @Override
    protected String describe(JSONObject leave) throws JSONException {
        // Shows the date range and reason, then the status on a second line. A missing field
        // throws JSONException, so ServerRequest shows its generic error dialog instead of the
        // list.
        return leave.getString("fromDate") + " to " + leave.getString("toDate") + ": "
                + leave.getString("reason") + "\nStatus: " + leave.getString("status");
    }
}
