/*
 * Callback contract for listeners notified when a user model is added, changed or removed.
 */
package se.obmevo.corbit.core.util;

import java.util.EventListener;

import se.obmevo.corbit.common.CorbitUserModel;

public interface UserManagerListener
        extends EventListener {

    public void userAdded(CorbitUserModel usrmod);

    public void userChanged(CorbitUserModel usrmod);

    public void userRemoved(CorbitUserModel usrmod);
}
