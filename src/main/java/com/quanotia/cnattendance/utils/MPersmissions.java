/*
 * Wraps a location permission check around a stored context. When a request is made, the user's
 * answer arrives later in the activity's onRequestPermissionsResult under request code 99, so
 * false here means not granted yet rather than refused.
 */
package com.quanotia.cnattendance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MPersmissions {
    private static final int LOCATION_REQUEST = 99;
    private Context context;

    public MPersmissions(Context context) {
        this.context = context;
    }

    // true when location access is granted; an activity asks for it otherwise, the widget only checks
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        }
        // False is returned at once even while a request dialog is showing. Callers must check
        // again after the user answers.
        return false;
    }
}
