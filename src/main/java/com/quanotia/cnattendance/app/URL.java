/*
 * Builds the server endpoint addresses for one company. While isStaging is false, each address is
 * https, then the company ID as the first host label, then BASE_PATH and the endpoint name; when
 * it is true, every endpoint goes to a shared staging prefix and the company ID is ignored. The
 * instance methods read the ID stored at construction, loginURL and forgotPasswordURL are static
 * and take it as an argument, and syncURL takes its own company argument.
 */
package com.quanotia.cnattendance.app;

public class URL {

    // variable declaration
    private static Boolean isStaging = false;

    /**
     * Starts with a dot so it joins straight onto the company ID: ID acme plus this suffix plus
     * checkin gives the checkin endpoint on the acme host.
     */
    private static String BASE_PATH = ".tenanthost.example/wp-json/wp/v2/";

    private static String CHECK_IN = "checkin";
    private static String CHECK_OUT = "checkout";
    private static String LOGOUT = "logout";
    private static String LEAVE_REQUEST = "leave";
    private static String LEAVE_DETAILS = "leavelist";
    private static String REGISTER_FCM = "registerfcm";
    private static String HOLIDAYS_LIST = "holidays";
    private static String NOTICE_LIST = "notices";
    private static String SYNC = "sync";

    // variable declaration
    String companyID = "";

    // constructor
    public URL(String companyID) {
        // Used as given; a null ID is concatenated as the text null and an empty one leaves the
        // host starting with the dot.
        this.companyID = companyID;
    }

    public String checkInURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + CHECK_IN;
        } else {
            return "https://" + companyID + BASE_PATH + CHECK_IN;
        }
    }

    public String checkOutURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + CHECK_OUT;
        } else {
            return "https://" + companyID + BASE_PATH + CHECK_OUT;
        }
    }

    public String logoutURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + LOGOUT;
        } else {
            return "https://" + companyID + BASE_PATH + LOGOUT;
        }
    }

    public String leaveRequestURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + LEAVE_REQUEST;
        } else {
            return "https://" + companyID + BASE_PATH + LEAVE_REQUEST;
        }
    }

    public String leaveListURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + LEAVE_DETAILS;
        } else {
            return "https://" + companyID + BASE_PATH + LEAVE_DETAILS;
        }
    }

    public String registerFcmURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + REGISTER_FCM;
        } else {
            return "https://" + companyID + BASE_PATH + REGISTER_FCM;
        }
    }

    public String holidayListURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + HOLIDAYS_LIST;
        } else {
            return "https://" + companyID + BASE_PATH + HOLIDAYS_LIST;
        }
    }

    public String noticeListURL() {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + NOTICE_LIST;
        } else {
            return "https://" + companyID + BASE_PATH + NOTICE_LIST;
        }
    }

    public static String loginURL(String companyID) {
        if (isStaging) {
            // On staging these two keep the wp-json/wp/v2 segment in their path, while the
            // instance endpoints append their name directly to the staging prefix.
            return "https://staging.vendor.example/staging/wp-json/wp/v2/login";
        } else {
            // Writes the host suffix and path out literally instead of using BASE_PATH, so a
            // change to BASE_PATH does not reach login or forgot-password.
            return "https://" + companyID + ".tenanthost.example/wp-json/wp/v2/login";
        }
    }

    public static String forgotPasswordURL(String companyID) {
        if (isStaging) {
            return "https://staging.vendor.example/staging/wp-json/wp/v2/forgotpassword";
        } else {
            return "https://" + companyID + ".tenanthost.example/wp-json/wp/v2/forgotpassword";
        }
    }

    public String syncURL(String company) {
        if (isStaging) {
            return "https://staging.vendor.example/staging/" + SYNC;
        } else {
            // Uses the company argument, not the stored companyID, so the two can differ.
            return "https://" + company + BASE_PATH + SYNC;
        }
    }

}
