/*
 * Model for one day's statistics, keeping the date string and the list of sessions recorded on it
 * as model properties under the keys declared here.
 */
package se.obmevo.corbit.core;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.ALModel;

public class DayStatisticModel extends ALModel {

    private static final long serialVersionUID = 1L;

    public static final String PROP_DATE = "date";
    public static final String PROP_SESSION_LIST = "sessionList";

    //
    // PUBLIC CONSTRUCTORS
    
    public DayStatisticModel(String strDate) {
        setProperty(PROP_DATE, strDate);
    }
    
    //
    // PUBLIC
    
    public void addSession(SessionStatisticModel mod) {
        // getSessions returns a new empty list when none is stored yet, so the list is written
        // back after adding to make sure it is kept.
        List<SessionStatisticModel> lst = getSessions();
        lst.add(mod);
        setProperty(PROP_SESSION_LIST, lst);
    }
    
    public String getDate() {
        return getProperty(PROP_DATE, "");
    }
    
    public SessionStatisticModel getLastSession() {
        // Returns null when no session is stored; otherwise returns the most recently added one.
        return getSessions().size()<1 ? null : getSessions().get(getSessions().size()-1);
    }
    
    @SuppressWarnings("unchecked")
    public List<SessionStatisticModel> getSessions() {
        
        return (List<SessionStatisticModel>)getProperty(PROP_SESSION_LIST, new ArrayList<SessionStatisticModel>());
    }
}
