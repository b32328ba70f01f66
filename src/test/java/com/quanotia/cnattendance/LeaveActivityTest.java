/*
 * Follows one leave request from the home tiles to the leave status list. It checks the empty
 * message first, then the prompt for a missing reason, then the pending entry at the end.
 */
package com.quanotia.cnattendance;

import android.widget.TextView;

import com.quanotia.cnattendance.activity.LeaveListActivity;
import com.quanotia.cnattendance.activity.LeaveRequestActivity;
import com.quanotia.cnattendance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaveActivityTest extends AppTestBase {

    /**
     * Taps the leave status tile on a fresh home screen. It then builds the list screen from the
     * intent that nextActivity() returns, so the screen starts as the tap launched it.
     */
    private LeaveListActivity leaveStatus() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.llLeaveStatus).performClick();
        return Robolectric.buildActivity(LeaveListActivity.class, nextActivity()).setup().get();
    }

    @Test
    public void requestedLeaveShowsPendingInLeaveStatus() throws Exception {
        logIn("ram", "office123");
        LeaveListActivity status = leaveStatus();
        waitFor(() -> text(status.findViewById(R.id.tvEmpty)).contains("You have not requested any leave yet."));

        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.llLeave).performClick();
        LeaveRequestActivity request = Robolectric.buildActivity(LeaveRequestActivity.class, nextActivity()).setup().get();
        ((TextView) request.findViewById(R.id.etFromDate)).setText("2026-12-20");
        ((TextView) request.findViewById(R.id.etToDate)).setText("2026-12-21");
        request.findViewById(R.id.btnSend).performClick();
        // Both dates are set but the reason is empty, so sending must be refused with this prompt.
        answer("Please enter the dates and the reason of your leave");
        ((TextView) request.findViewById(R.id.etReason)).setText("Family wedding");
        request.findViewById(R.id.btnSend).performClick();
        answer("Your leave request from 2026-12-20 has been sent");

        LeaveListActivity updated = leaveStatus();
        // Exactly one entry must appear, built from the two dates, the reason and the pending
        // status.
        waitFor(() -> listed(updated).equals("2026-12-20 to 2026-12-21: Family wedding\nStatus: pending\n"));
    }
}
