/*
 * Adapts the macro-parser interface to CorbitMacroUtil by binding a workflow model and a file item
 * at construction and passing them on each parseMacro call.
 */
package se.obmevo.corbit;

import java.text.ParseException;

import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;

public class CorbitMacroParser implements IMacroParser {

    public CorbitMacroParser(HandlingModel objWorkflow, IFileItem file) {

	mobjWorkflow = objWorkflow;
	mfile = file;
    }

    @Override
    public String parseMacro(String strMacro) throws ParseException {

	// A null workflow is allowed; its FTP file and e-mail are then passed as null.
	return (CorbitMacroUtil.parseMacroText(strMacro, null, mobjWorkflow, mfile,
	        (mobjWorkflow == null ? null : mobjWorkflow.getFTPFile()), (mobjWorkflow == null ? null : mobjWorkflow.getEmail())));
    }

    private HandlingModel mobjWorkflow;
    private IFileItem     mfile;
}
