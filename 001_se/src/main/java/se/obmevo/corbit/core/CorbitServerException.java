/*
 * Checked exception that carries a title next to its message, plus a map of string properties for
 * extra detail. The map is created on first use inside getProperties, which every property read
 * and write goes through, and setting a null value removes its key.
 */
package se.obmevo.corbit.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorbitServerException extends Exception implements Serializable {

    static final long serialVersionUID = 1L;

    //
    // MEMBERS

    private Map<String,String> mmapProperties;

    private String mstrTitle;

    //
    // PUBLIC CONSTRUCTORS

    public CorbitServerException(String strTitle, String strMessage) {
        super(strMessage);
        setTitle(strTitle);
    }

    //
    // PUBLIC

    public String getProperty(String strKey) {
        return getProperties().get(strKey);
    }

    public Map<String,String> getProperties() {
        if (mmapProperties == null) mmapProperties = new HashMap<String, String>();
        return mmapProperties;
    }

    public String getTitle() {
        // A title that was never set, or was set to null, reads back as the empty string.
        return mstrTitle == null ? "" : mstrTitle;
    }

    public void setProperty(String strKey, String strValue) {
        if (strValue == null)
            getProperties().remove(strKey);
        else
            getProperties().put(strKey, strValue);
    }

    public void setTitle(String str) {
        mstrTitle = str;
    }
}
