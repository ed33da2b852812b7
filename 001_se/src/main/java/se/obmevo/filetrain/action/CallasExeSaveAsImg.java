/*
 * createModel returns a new SaveAsImgModel on each call; all other behaviour is inherited from
 * CallasFileTrainExecutor.
 */
package se.obmevo.filetrain.action;

import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.SaveAsImgModel;

public class CallasExeSaveAsImg extends CallasFileTrainExecutor {

	public CallasExeSaveAsImg() {
		super();
	}

	@Override
	public CallasSetupModel createModel() {
		return new SaveAsImgModel();
	}

}
