/*
 * Drives the company information screens through Robolectric: the holiday list, the notice list,
 * and the settings switch that posts or removes an ongoing notification. Each list test logs in
 * first, then waits until the list has text before comparing it. The notice test also stops the
 * server and expects the failure dialog when the next screen opens.
 */
package com.quanotia.cnattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Switch;

import com.quanotia.cnattendance.activity.HolidayActivity;
import com.quanotia.cnattendance.activity.NoticeActivity;
import com.quanotia.cnattendance.activity.SettingActivity;
import com.quanotia.cnattendance.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class CompanyScreensTest extends AppTestBase {

    @Test
    public void holidaysAreListedWithTheirMonth() throws Exception {
        logIn("ram", "office123");
        HolidayActivity holidays = Robolectric.setupActivity(HolidayActivity.class);
        waitFor(() -> !listed(holidays).isEmpty());
        // Each holiday takes two lines: a month-day label with its name, then the full date
        // followed by a second date in parentheses.
        assertEquals("Jan 14: Maghe Sankranti\n2026-01-14 (2082-10-01)\n"
                + "Feb 15: Maha Shivaratri\n2026-02-15 (2082-11-03)\n"
                + "Nov 08: Tihar\n2026-11-08 (2083-07-22)\n", listed(holidays));
    }

    @Test
    public void noticesAreListedAndAFailureIsReported() throws Exception {
        logIn("ram", "office123");
        NoticeActivity notices = Robolectric.setupActivity(NoticeActivity.class);
        // startsWith leaves room for more text after the second notice's title, such as its body.
        waitFor(() -> listed(notices).startsWith("2026-12-01 Office closed on Friday\n"
                + "The office is closed this Friday for maintenance.\n2026-12-10 Annual meeting\n"));
        // With the server stopped, a newly opened holiday screen must show the generic failure
        // dialog.
        server.stop();
        Robolectric.setupActivity(HolidayActivity.class);
        waitForDialog("Something went wrong. Please try again");
    }

    @Test
    public void stickyNotificationSwitchesOnAndOff() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Switch sticky = Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.swStickyNotification);
        // The switch starts off for a fresh session. One click must both store the setting and
        // post an ongoing notification whose tap opens SplashActivity.
        assertFalse(sticky.isChecked());
        sticky.performClick();
        assertTrue(session.stickyNotificationStatus());
        // get(0) needs at least one notification to have been posted by the click.
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new settings screen must read the stored setting back, so the switch now shows on.
        // Clicking it again clears the setting and removes the notification.
        sticky = Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.swStickyNotification);
        assertTrue(sticky.isChecked());
        sticky.performClick();
        assertFalse(session.stickyNotificationStatus());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
