/*
 * Finds a client bucket model by VCID, scanning the manager's models under their lock and giving
 * null when none match.
 */
package se.obmevo.corbit.client.manager;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.ISMTPUtil;

public class ClientSystemBucketManager extends AClientModelManager<BucketModel> implements ISMTPUtil {
	public BucketModel getModelWithVCID(String strVCID) {
		synchronized (getDataModels()) {
			for (BucketModel m : getDataModels())
				if (m.getVCID().equals(strVCID))
					return m;
			return null;
		}
	}
}
