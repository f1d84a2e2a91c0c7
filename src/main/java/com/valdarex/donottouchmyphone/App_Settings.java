/*
 * Holds one row of the app_settings table as plain fields with getters and setters.
 * DatabaseHandler builds one from a query, or calls init on an empty instance to get the defaults
 * it writes when the database is first created.
 */
package com.valdarex.donottouchmyphone;

public class App_Settings {

    /**
     * Each field matches the app_settings column of the same name in DatabaseHandler. The
     * no-argument constructor leaves the ints at 0 and as_sound at null until init or the setters
     * run.
     */
    int as_id,as_delay,as_sensibility,as_volume,as_duration,as_is_infinity;
    String as_sound;

    public App_Settings(){

    }
    public App_Settings(int id,int delay,int sensibility,int volume,String sound,int duration,int is_infinity){
        this.as_id=id;
        this.as_delay=delay;
        this.as_sensibility=sensibility;
        this.as_volume=volume;
        this.as_sound=sound;
        this.as_duration=duration;
        this.as_is_infinity=is_infinity;
    }
/**
 * Fills in the default row with as_id 1, which is the id onUpgrade reads back before it rebuilds
 * the tables.
 */
public void init(){
    as_id=1;
    as_delay=10;
    as_sensibility=1;
    as_volume=100;
    as_sound="Train Whistle" ;
    as_duration=150;
    as_is_infinity=0;
}
    public int getAs_id() {
        return as_id;
    }

    public int getAs_delay() {
        return as_delay;
    }

    public int getAs_sensibility() {
        return as_sensibility;
    }

    public int getAs_volume() {
        return as_volume;
    }

    public String getAs_sound() {
        return as_sound;
    }

    public int getAs_duration() {
        return as_duration;
    }

    public int getAs_is_infinity() {
        return as_is_infinity;
    }

    public void setAs_id(int as_id) {
        this.as_id = as_id;
    }

    public void setAs_delay(int as_delay) {
        this.as_delay = as_delay;
    }

    public void setAs_sensibility(int as_sensibility) {
        this.as_sensibility = as_sensibility;
    }

    public void setAs_volume(int as_volume) {
        this.as_volume = as_volume;
    }

    public void setAs_sound(String as_sound) {
        this.as_sound = as_sound;
    }

    public void setAs_duration(int as_duration) {
        this.as_duration = as_duration;
    }

    public void setAs_is_infinity(int as_is_infinity) {
        this.as_is_infinity = as_is_infinity;
    }
}
