/*
 * Serializable base that holds an open-ended map of named client properties. Storing null under a
 * key removes that key rather than keeping a null entry.
 */
package se.obmevo.corbit.core;

import java.io.Serializable;
import java.util.Map;

import se.obmevo.SetupMap;

public abstract class AbstractConfigurator implements Serializable {

    private static final long serialVersionUID = 1L;

    //
    // PUBLIC

    public final Object getClientProperty(String str) {
        return mhsProperty.get(str);
    }

    public final void putClientProperty(String str, Object obj) {

        if (obj == null)
            mhsProperty.remove(str);
        else
            mhsProperty.put(str, obj);
    }

    //
    // PRIVATE

    private Map<String, Object> mhsProperty = new SetupMap<String, Object>();
}
