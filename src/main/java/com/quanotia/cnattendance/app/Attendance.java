/*
 * Helpers for the attendance screens, all bound to the Context given at construction: network and
 * automatic-time checks, one reusable blocking progress dialog, message and email-request dialogs,
 * and date string formatting and arithmetic. The date methods share the pattern "dd/MM/yyyy
 * hh:mm:ss a": getDate produces strings in it, timeDifference and convertToDate parse them, and
 * isDateGreater compares them at day precision. showProgressDialog and dismissProgressDialog act
 * on the same dialog object, so each show needs a matching dismiss.
 */
package com.quanotia.cnattendance.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Attendance {
    // var declaration
    private Context context;
    private boolean isWorking;
    /**
     * Created once in the constructor and reused by every show and dismiss call, so each instance
     * has a single progress dialog.
     */
    private ProgressDialog progressDialog;
    public static final String userType = "field";

    public Attendance(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);

    }

    // check for network connectivity
    public boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when there is no default network, so this reports only
        // that a network is attached, not that the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    // function to show progess dialog
    public void showProgressDialog(String message) {
        progressDialog.setMessage(message);
        // Non-cancelable: back presses and outside touches do not close it, so the caller must
        // call dismissProgressDialog, on error paths too.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // function to dismiss progress dialog
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    // function to show dialog box
    public void showDialogBox(String message) {
        // The single OK button only dismisses, so the dialog reports nothing back to the caller.
        new AlertDialog.Builder(context)
                .setTitle("Message")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // function to send email for system request
    public void requestSystem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert");
        builder.setMessage("Want to learn more about this attendance system? Its convenient, reliable as well as affordable, Leave us your name and number and a short message and we will contact you.");

        builder.setPositiveButton("SEND EMAIL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The rfc822 MIME type steers the chooser towards email apps rather than every app
                // that accepts text.
                email.setType("message/rfc822");
                // put recipient email in intent
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
                // put mail subject in intent
                email.putExtra(Intent.EXTRA_SUBJECT, "Attendace system request");
                // If no activity can handle the intent, startActivity throws
                // ActivityNotFoundException, which becomes a short toast instead of a crash.
                try {
                    // start email intent
                    context.startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    // funtion to check whether time is set to auto
    public boolean isTimeAutoSet() {
        // Automatic time moved from Settings.System to Settings.Global in API 17; the default 0
        // means a missing setting reads as not automatic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    // returns month from a date string
    public String getMonth(String dateString, String returnType) {
        // Takes the second dash-separated field, so the input must follow getCurrentDate's
        // year-month-day order; a month part "03" gives 3, a string without a dash throws
        // ArrayIndexOutOfBoundsException and a non-numeric part NumberFormatException.
        String value = dateString.split("-")[1];
        int month = Integer.parseInt(value);
        switch (returnType) {
            case "monthLong":
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] months = dfs.getMonths();
                // getMonths is zero-based and uses the default locale, so 3 reads index 2, "March"
                // in English.
                return months[month - 1];
            case "monthShort":
                Calendar cal = Calendar.getInstance();
                // the first day, so that a shorter month does not roll over into the next
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, month - 1);
                // MMM gives the abbreviated name in the default locale, e.g. "Mar" for 3.
                SimpleDateFormat monthDate = new SimpleDateFormat("MMM");
                return monthDate.format(cal.getTime());
            default:
                // Any other returnType yields null, so callers must pass one of the two names.
                return null;
        }
    }

    // gets current date
    public String getCurrentDate() {
        // hh with a is the 12-hour clock plus the AM/PM marker; the leading year-month-day part is
        // what getMonth reads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String formattedDate = dateFormat.format(new Date());
        return formattedDate;
    }

    // gets current date
    public String getDate() {
        // This is the pattern that isDateGreater, timeDifference and convertToDate parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        String formattedDate = dateFormat.format(new Date());
        return formattedDate;
    }

    // checks whether today is after the given date (day precision)
    public boolean isDateGreater(String currentDate) {
        Date fstDate = null;
        Date lstDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // parse stops after the pattern's fields and ignores the trailing time, so both dates
            // become midnight of their day.
            fstDate = sdf.parse(getDate());
            lstDate = sdf.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // True only when today is strictly later; the same day or an earlier one gives false.
        if (fstDate.compareTo(lstDate) == 1) {
            return true;
        }
        return false;
    }

    // calculates difference between two times
    public String timeDifference(String timeToCalculate, String minTime) {

        int hourValue = 0;
        int minuteValue = 0;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            Date date1 = simpleDateFormat.parse(timeToCalculate);
            Date date2 = simpleDateFormat.parse(minTime);

            long difference = date1.getTime() - date2.getTime();

            // The cast applies to difference before the division, which truncates: 9:00 AM to 5:30
            // PM is 30,600,000 ms, giving 8 hours.
            hourValue = (int) difference/(3600 * 1000);
            // Total minutes modulo 60: the same example gives 510 % 60 = 30 and the result "8:30";
            // minutes are not zero-padded, so 8 h 5 min reads "8:5".
            minuteValue = (int) (difference / (1000 * 60))%60;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If either string fails to parse, both values stay 0 and "0:0" is returned.
        return hourValue + ":" + minuteValue;
    }


    /**
     * Parses a getDate-style string into a Calendar; on a parse failure the Calendar keeps the
     * current time it got from getInstance.
     */
    public Calendar convertToDate(String date) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        try {
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

}
