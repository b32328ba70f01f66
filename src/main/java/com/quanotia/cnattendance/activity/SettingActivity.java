/*
 * Lets the user switch a sticky notification on or off. The switch starts from the stored setting,
 * and each change is saved before the ongoing notification is posted or cancelled under one fixed
 * ID. Tapping the notification opens SplashActivity, which routes to the home or login screen
 * depending on the session.
 */
package com.quanotia.cnattendance.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanotia.cnattendance.R;
import com.quanotia.cnattendance.app.SessionManager;

public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * This channel is used on Android O and later. Creating it again on every switch-on does not
     * add a second channel with the same ID.
     */
    private static final String CHANNEL_ID = "sticky";
    /**
     * Posting and cancelling share this ID, so switching on replaces any earlier notification and
     * switching off removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    @BindView(R.id.swStickyNotification)
    Switch swStickyNotification;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        // The stored state is set before the listener is attached, so restoring it does not post
        // or cancel anything.
        swStickyNotification.setChecked(sessionManager.stickyNotificationStatus());
        swStickyNotification.setOnCheckedChangeListener(this);
    }

    // while on, an ongoing notification opens the app
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sessionManager.setStickyNotificationStatus(isChecked);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Switching off only cancels the notification. The channel stays registered.
        if (!isChecked) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // From Android O a notification is shown only on an existing channel. Older versions
        // ignore the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.sticky_notification), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class), 0);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.tick_image)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sticky_notification_text))
                .setContentIntent(openApp)
                .setOngoing(true)
                .build());
    }
}
