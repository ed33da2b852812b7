package se.obmevo.external.pdftoolbox.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.LogListener;
import se.obmevo.external.pdftoolbox.CallasException;
import se.obmevo.external.pdftoolbox.CallasExecutor;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;
import se.obmevo.external.pdftoolbox.CallasResponse;
import se.obmevo.external.pdftoolbox.CallasUtil;

/**
 * External configurable properties for Callas SplitPDF action.
 *
 */
public class SplitPDFModel extends CallasActionModel {
	/**
	 * Key for valid values: 1-9. 
	 */
	public static final String PROP_PAGE_NUMBER_DIGITS  = "splitPDF.pageNumberDigits";
	/**
	 * Key for valid values <code>SplitPDF Split-commands</code>. 
	 */
	public static final String PROP_SPLIT_COMMAND  = "splitPDF.splitCommand";
	
	
	/**
	 * Builds the splitpdf command line from the stored properties, runs it against the source file
	 * and calls the executor's post-handler only when the run did not report an error.
	 */
	@Override 
	public CallasResponse executeC(final CallasPDFToolbox tool, final CallasExecutor exe, final IFileItem fileSource, final File fileResultFolder, final IMacroParser parser, final LogListener logger) throws CallasException {
		CallasUtil         util     = new CallasUtil(tool);
		/* Option array to send to executor. */
		String[]           options  = null;
		/* Used to collect parameters. */
		List<String>       params   = null;
		CallasResponse response = null;
		
		params = new ArrayList<String>();
		
		/*--splitpdf =====*/
		params.add("--splitpdf");
		
		/**
		 * Number of digits to use for indexed file names.
		 * <br>Optional parameter.
		 * <br>--digits=[1-9]
		 */
		if(getProp(PROP_PAGE_NUMBER_DIGITS).length() > 0) {
			// An empty digits property adds no --digits option.
			params.add("--digits=" + getProp(PROP_PAGE_NUMBER_DIGITS));
		}
		
		/**
		 * Specifies the splitting scheme of the input documents. It is not possible to split up a document when --splitscheme is not specified.
		 * <br>Optional parameter.
		 * <br>--splitscheme
		 */
		if(getProp(PROP_SPLIT_COMMAND).length() > 0) {
			// With an empty split command no --splitscheme is passed, and the document is not
			// split.
			params.add("--splitscheme=" + getProp(PROP_SPLIT_COMMAND));
		}
		
		
		/**
		 * Output folder.
		 * <br>Required parameter.
		 * <br>--outputfolder=&#60;output folder&#62;
		 */
		params.add("--outputfolder=\"" + CallasUtil.getCLIPath(fileResultFolder.getPath()) + "\"");
		
		/* Copy to array. */
		options = new String[params.size()];
		int count = params.size();
		for(int i=0;i<count;i++) {
			options[i] = params.get(i);
		}
		
		/* Execute. */
		response = util.executeCLI(fileSource, options, logger);
		
		// A failed run returns its response without post-handling.
		if(exe != null && !CallasResponse.isErrorResponse(response.getProcessResponse())) {
			/* Call post-handler of executor. */
			exe.postHandle(fileSource, fileResultFolder, response, logger);
		}
		
		util     = null;
		options  = null;
		params   = null;
		return response;
	}
	/**
	 * Split results are always reported with a ".pdf" suffix.
	 */
	@Override
	public String getResultFileSuffix() {
		return ".pdf";
	}
}
