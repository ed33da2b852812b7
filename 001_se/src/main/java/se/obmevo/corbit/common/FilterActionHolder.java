/*
 * Serializable pair of a filter id and the ordered list of action ids attached to it.
 */
package se.obmevo.corbit.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterActionHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mstrFilterID;
    private List<String> mlstActionID;

    public FilterActionHolder(String strFilterID) {
        mstrFilterID = strFilterID;
    }

    public void addAction(String strActionID) {
        // Duplicates are allowed, and insertion order is kept.
        getActionIDs().add(strActionID);
    }

    public List<String> getActionIDs() {
        // Created on first access, so the list is never null for callers.
        if (mlstActionID == null) {
            mlstActionID = new ArrayList<String>();
        }
        return mlstActionID;
    }

    public String getFilterID() {
        return mstrFilterID;
    }
}
