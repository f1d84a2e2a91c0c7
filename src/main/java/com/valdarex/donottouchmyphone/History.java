/*
 * Holds one history row in memory: its id and the time parsed from h_datetime.
 */
package com.valdarex.donottouchmyphone;

import java.util.Date;

public class History {
    int h_id;
    Date h_datetime;

    public History(){

    }
    public History(int id, Date datetime) {
       this.h_id=id;
        this.h_datetime=datetime;
    }

    public int getH_id() {
        return h_id;
    }
    public Date getH_datetime() {
        return h_datetime;
    }
}
