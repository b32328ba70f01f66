package com.quanotia.cnattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quanotia.cnattendance.app.SessionManager;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logged in users go straight to the home screen, everyone else to the login screen
        if (new SessionManager(this).isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
        // Finishing drops the splash from the back stack, so Back from the next screen leaves the
        // app.
        finish();
    }
}
