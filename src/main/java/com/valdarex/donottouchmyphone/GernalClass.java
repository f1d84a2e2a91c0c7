package com.valdarex.donottouchmyphone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the history time as stored text, and the sensibility threshold.
 */
public class GernalClass {

    /**
     * The form of SQLite's CURRENT_TIMESTAMP, the history column's default. A new one each call,
     * as SimpleDateFormat is not thread-safe.
     */
    static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public String getDateTime() {
        return dateTimeFormat().format(new Date());
    }

    /**
     * Returns null when the text is not in the dateTimeFormat form.
     */
    public Date getDateTimeFromString(String dateTime) {
        try {
            return dateTimeFormat().parse(dateTime);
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
