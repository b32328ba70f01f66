/*
 * onCreate binds the views and builds the company's URL helper from the session. It then shows a
 * progress dialog and sends a GET carrying the session headers. The reply callback runs on the UI
 * thread, checks the success flag and turns each array entry into a line through the subclass's
 * describe. Subclasses only supply the four hooks and read url and attendance after onCreate has
 * set them.
 */
package com.quanotia.cnattendance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.Attendance;
import com.quanotia.cnattendance.app.ServerRequest;
import com.quanotia.cnattendance.app.SessionManager;
import com.quanotia.cnattendance.app.URL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that fetches one list of the logged-in user's company on opening (leave requests,
 * holidays, notices) and shows a line for each entry.
 */
public abstract class RemoteListActivity extends AppCompatActivity {

    @BindView(R.id.lvItems)
    ListView lvItems;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Both are set in onCreate before the request goes out, so subclasses can use them inside
     * listURL and describe.
     */
    protected Attendance attendance;
    protected URL url;

    // the list's address, the reply's key for it, and what an empty list says
    protected abstract String listURL();

    protected abstract String listKey();

    protected abstract String emptyMessage();

    /**
     * Called once per array entry. A JSONException from any entry aborts the whole list, and
     * ServerRequest shows the generic error instead.
     */
    protected abstract String describe(JSONObject item) throws JSONException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        SessionManager sessionManager = new SessionManager(this);
        attendance = new Attendance(this);
        // This must come before listURL() is called two lines down, because subclasses build their
        // address from url.
        url = new URL(sessionManager.companyID());
        attendance.showProgressDialog("Loading, Please wait...");
        // Null params make build send a GET. The session adds the username and token headers.
        ServerRequest.send(this, attendance, ServerRequest.build(listURL(), null, sessionManager),
                new ServerRequest.Listener() {
                    @Override
                    public void onReply(JSONObject reply) throws JSONException {
                        if (!reply.getBoolean("success")) {
                            attendance.showDialogBox(reply.getString("message"));
                            return;
                        }
                        // listKey names the array inside the reply, for example "holidays". If
                        // that key is missing, this throws and no list is shown.
                        JSONArray jsonArray = reply.getJSONArray(listKey());
                        List<String> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            items.add(describe(jsonArray.getJSONObject(i)));
                        }
                        // The empty text is set and attached only after a successful reply. An
                        // empty array therefore shows the message, while a failed request leaves
                        // the list without it.
                        tvEmpty.setText(emptyMessage());
                        lvItems.setEmptyView(tvEmpty);
                        lvItems.setAdapter(new ArrayAdapter<>(RemoteListActivity.this,
                                android.R.layout.simple_list_item_1, items));
                    }
                });
    }
}
