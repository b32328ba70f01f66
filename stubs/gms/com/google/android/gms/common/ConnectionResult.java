/*
 * Stand-in for Google Play services (stubs/, see README): the real client only talks to the Play
 * services app on a phone. A connection here never fails, so there is never a result to resolve.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Always false; Play services can return true.
     */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
