package com.quanotia.cnattendance.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Wraps one private preferences file. Every setter commits synchronously, so the value is written
 * when the call returns.
 */
public class SessionManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "AttendanceWidget";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGEDIN = "isLoggeedIn";
    private static String TAG = "SessionManager";

    // user name
    private static final String KEY_USERNAME = "username";
    /**
     * Each value is identified by the key text, not the constant name. Renaming any key string, or
     * the file name, loses values already saved.
     */
    private static final String KEY_USER_TYPE = "field";

    //token
    private static final String KEY_TOKEN = "accessToken";

    // router id
    private static final String KEY_ROUTER_ID = "routerID";

    // Sticky Notification setup
    private static final String KEY_SETTING = "setting";

    // companyID
    private static final String KEY_COMPANY_ID = "companyID";

    private static final String KEY_CHECKIN = "checkIn";

    private static final String KEY_CHECKOUT = "checkOut";


    private static final String KEY_CHECKIN_DATE = "checkInDate";

    private static final String KEY_CHECKOUT_DATE = "checkOutDate";


    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of this object, and every setter commits through it.
        editor = pref.edit();
    }

    // function to set login status
    public void setLogin(boolean isLogged) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLogged);
        editor.commit();
    }

    // function to get login status
    public boolean isLoggedIn() {
        // Defaults to false when nothing was stored or after clearAllSession.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    // function to set access token
    public void setUsernameandAccessToken(String username, String token) {
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    //get currently logged in username
    public String username() {
        return pref.getString(KEY_USERNAME, "");
    }

    //get access token
    public String accessToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    // function to save router id
    public void setRouterId(String routerId) {
        editor.putString(KEY_ROUTER_ID, routerId);
        editor.commit();
    }

    // get router id
    public String routerId() {
        return pref.getString(KEY_ROUTER_ID, "");
    }

    // sticky notification
    public void setStickyNotificationStatus(boolean isEnabled) {
        editor.putBoolean(KEY_SETTING, isEnabled);
        editor.commit();
    }

    // get sticky notification status
    public boolean stickyNotificationStatus() {
        return pref.getBoolean(KEY_SETTING, false);
    }

    // set company id
    public void setCompanyID(String companyID){
        editor.putString(KEY_COMPANY_ID, companyID);
        editor.commit();
    }

    public String companyID(){
        return pref.getString(KEY_COMPANY_ID, "");
    }

    //store checkIn
    public void setCheckIn(Set<String> CheckInTime) {
        // A set read back from preferences must not be modified; pass a new set when updating.
        editor.putStringSet(KEY_CHECKIN, CheckInTime);
        editor.commit();
    }

    //get checkIn
    public Set<String> checkIn() {
        // Returns null, not an empty set, when no check-ins are stored or after clearCheckIn.
        return pref.getStringSet(KEY_CHECKIN, null);
    }

    //store checkOut
    public void setCheckOut(Set<String> checkOut) {
        editor.putStringSet(KEY_CHECKOUT, checkOut);
        editor.commit();
    }

    //get checkOut
    public Set<String> checkOut() {
        // Returns null when nothing is stored or after clearCheckOut.
        return pref.getStringSet(KEY_CHECKOUT, null);
    }

    //store checkIn Date
    public void setCheckInDate(String CheckInDate) {
        editor.putString(KEY_CHECKIN_DATE, CheckInDate);
        editor.commit();
    }

    //get checkIn Date
    public String checkInDate() {
        return pref.getString(KEY_CHECKIN_DATE, "");
    }

    //store checkOut Date
    public void setCheckOutDate(String CheckOutDate) {
        editor.putString(KEY_CHECKOUT_DATE, CheckOutDate);
        editor.commit();
    }

    //get checkOut Date
    public String checkOutDate() {
        return pref.getString(KEY_CHECKOUT_DATE, "");
    }

    // clear all session
    public void clearAllSession() {
        // Removes every key in this file, including the login flag, token and company ID.
        editor.clear();
        editor.commit();
    }

    // clear checkIn
    public void clearCheckIn() {
        editor.remove(KEY_CHECKIN);
        editor.commit();
    }

    // clear checkOut
    public void clearCheckOut() {
        editor.remove(KEY_CHECKOUT);
        editor.commit();
    }

    //Setting user type
    public void setUserType(String usertype) {
        editor.putString(KEY_USER_TYPE, usertype);
        editor.commit();
    }

    // getting userType
    public String userType(){
        // Returns "nonField" until setUserType is called.
        return pref.getString(KEY_USER_TYPE, "nonField");
    }
}
