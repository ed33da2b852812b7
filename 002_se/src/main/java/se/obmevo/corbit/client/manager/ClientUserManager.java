/*
 * Finds a client user model by VCID, scanning the manager's models under their lock, null when
 * none match.
 */
package se.obmevo.corbit.client.manager;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.CorbitUserModel;

public class ClientUserManager extends AClientModelManager<CorbitUserModel> {
	public CorbitUserModel getModelWithVCID(String strVCID) {
		synchronized (getDataModels()) {
			for (CorbitUserModel m : getDataModels())
				if (m.getVCID().equals(strVCID))
					return m;
			return null;
		}
	}
}
