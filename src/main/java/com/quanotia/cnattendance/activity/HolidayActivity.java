/*
 * Shows the company's holidays as a remote list. Each entry of the reply's holidays array becomes
 * two lines: a short month, the day and the title, then the English date with the Nepali date in
 * brackets.
 */
package com.quanotia.cnattendance.activity;

import com.quanotia.cnattendance.model.Holiday;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayActivity extends RemoteListActivity {

    @Override
    protected String listURL() {
        return url.holidayListURL();
    }

    @Override
    protected String listKey() {
        return "holidays";
    }

    @Override
    protected String emptyMessage() {
        return "There are no holidays.";
    }

    @Override
    protected String describe(JSONObject item) throws JSONException {
        Holiday holiday = new Holiday();
        holiday.setEnglishDate(item.getString("englishDate"));
        holiday.setNepaliDate(item.getString("nepaliDate"));
        holiday.setTitle(item.getString("title"));
        // The day is the third dash-separated part of englishDate. A value with fewer than two
        // dashes throws ArrayIndexOutOfBoundsException rather than a JSONException.
        return attendance.getMonth(holiday.getEnglishDate(), "monthShort") + " "
                + holiday.getEnglishDate().split("-")[2] + ": " + holiday.getTitle()
                + "\n" + holiday.getEnglishDate() + " (" + holiday.getNepaliDate() + ")";
    }
}
