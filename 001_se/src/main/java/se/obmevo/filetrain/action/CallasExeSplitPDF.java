/*
 * createModel returns a new SplitPDFModel on each call; all other behaviour is inherited from
 * CallasFileTrainExecutor.
 */
package se.obmevo.filetrain.action;

import se.obmevo.external.pdftoolbox.CallasSetupModel;
import se.obmevo.external.pdftoolbox.action.SplitPDFModel;

public class CallasExeSplitPDF extends CallasFileTrainExecutor {

	public CallasExeSplitPDF() {
		super();
	}

	@Override
	public CallasSetupModel createModel() {
		return new SplitPDFModel();
	}

}
