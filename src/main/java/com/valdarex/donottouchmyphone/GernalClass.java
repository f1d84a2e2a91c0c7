package com.valdarex.donottouchmyphone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the history time as stored text, and the sensibility threshold.
 */
public class GernalClass {

    // The form of SQLite's CURRENT_TIMESTAMP, the history column's default.
    static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String getDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Returns null when the text is not in DATE_TIME_FORMAT.
     */
    public Date getDateTimeFromString(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Each slider step is half a unit of acceleration: the default of 1 gives 0.5.
     */
    public float sensibility_from_int_todouble(int sensibility) {
        return sensibility / 2f;
    }
}
