/*
 * Finds a client SMTP model by VCID, scanning the manager's models under their lock and giving
 * null when none match.
 */
package se.obmevo.corbit.client.manager;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.ISMTPUtil;
import se.obmevo.corbit.common.SMTPModel;

public class ClientSMTPManager extends AClientModelManager<SMTPModel> implements ISMTPUtil {
	public SMTPModel getModelWithVCID(String strVCID) {
		synchronized (getDataModels()) {
			for (SMTPModel m : getDataModels())
				if (m.getVCID().equals(strVCID))
					return m;
			return null;
		}
	}
}
