/*
 * Plain data holder for one holiday: its date in the English and Nepali calendars, both as
 * strings, plus its title. Nothing is parsed or validated, and fields stay null until set.
 */
package com.quanotia.cnattendance.model;

public class Holiday {
    private String englishDate;
    private String nepaliDate;
    private String title;

    public String getEnglishDate() {
        return englishDate;
    }

    public void setEnglishDate(String englishDate) {
        this.englishDate = englishDate;
    }

    public String getNepaliDate() {
        return nepaliDate;
    }

    public void setNepaliDate(String nepaliDate) {
        this.nepaliDate = nepaliDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
