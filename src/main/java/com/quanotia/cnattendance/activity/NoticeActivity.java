/*
 * Lists the company's notices, one entry per element of the reply's notices array.
 */
package com.quanotia.cnattendance.activity;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends RemoteListActivity {

    @Override
    protected String listURL() {
        return url.noticeListURL();
    }

    @Override
    protected String listKey() {
        return "notices";
    }

    @Override
    protected String emptyMessage() {
        return "There are no notices.";
    }

    @Override
    protected String describe(JSONObject notice) throws JSONException {
        // Shows the date and title on the first line and the description below. Any missing key
        // throws, and the generic error dialog replaces the list.
        return notice.getString("date") + " " + notice.getString("title") + "\n" + notice.getString("description");
    }
}
