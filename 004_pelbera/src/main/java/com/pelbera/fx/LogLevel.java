/*
 * Orders eight logging levels by number, from OFF at 0 to ALL at 7. The slider uses these numbers
 * as positions, and each level's name is also its toString result.
 */
package com.pelbera.fx;

public enum LogLevel {
    OFF("OFF", 0),
    SEVERE("SEVERE", 1),
    WARNING("WARNING", 2),
    INFO("INFO", 3), 
    FINE("FINE", 4),
    FINER("FINER", 5),
    FINEST("FINEST", 6),
    ALL("ALL", 7);
    
    public String getName() {
        return mstrName;
    }
    
    public double getValue() {
        return mdValue;
    }
    
    @Override
    public String toString() {
        return getName();
    }
    
    private LogLevel(String strName, double nValue) {
        mstrName = strName;
        mdValue = nValue;
    }
    
    private String mstrName;
    private double mdValue;
}
