/*
 * createModel returns a new CreateEPSModel on each call; all other behaviour is inherited from
 * CallasFileTrainExecutor.
 */
package se.obmevo.filetrain.action;

import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.CreateEPSModel;

public class CallasExeCreateEPS extends CallasFileTrainExecutor {

	public CallasExeCreateEPS() {
		super();
	}

	@Override
	public CallasSetupModel createModel() {
		return new CreateEPSModel();
	}

}
