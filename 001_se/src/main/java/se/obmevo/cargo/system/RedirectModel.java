/*
 * Holds a redirect target URL as a single "url" property in the SystemData property store.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

public class RedirectModel extends SystemData {
    static final long serialVersionUID = 1L;

    public static final String PROP_URL = "url";

    public RedirectModel() {
        super();
    }

    public RedirectModel(int iID) {
        super(iID);
    }

    public String getRedirectURL() {
        return getDataProperty(PROP_URL);
    }

    public void setRedirectURL(String str) {
        setDataProperty(PROP_URL, str, false);
    }

    @Override
    public String toString() {
        // Returns the URL itself, or null when none is set.
        return getRedirectURL();
    }
}
