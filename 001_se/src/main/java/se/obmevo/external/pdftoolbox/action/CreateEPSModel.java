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
 * External configurable properties for Callas CreateEPS action.
 *
 */
public class CreateEPSModel extends CallasActionModel {
	/**
	 * Key for valid values: LEVELn. 
	 */
	public static final String PROP_PS_LEVEL                   = "createEPS.ps.level";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_ADD_PAGE_INFORMATION    = "createEPS.ps.pageInformation";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_ADD_COLOR_BARS          = "createEPS.ps.colorbars";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_ADD_REGISTRATION_MARKS  = "createEPS.ps.registrationMarks";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_ADD_CUTMARKS            = "createEPS.ps.cutmarks";
	/**
	 * Key for valid values: max 2 decimals between 0.01 and 3.0. 
	 */
	public static final String PROP_PS_CUTMARK_WEIGHT          = "createEPS.ps.cutmarksWeight";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_SIMULATE_OVERPRINT      = "createEPS.ps.simulateOverprint";
	/**
	 * Key for valid values: empty or a page-range. 
	 */
	public static final String PROP_PS_PAGE_RANGE              = "createEPS.ps.pageRange";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_BITMAP_RESOLUTION       = "createEPS.ps.bitmapResolution";
	/**
	 * Key for valid values: an integer value between 72-3000. 
	 */
	public static final String PROP_PS_BITMAP_RESOLUTION_VALUE = "createEPS.ps.bitmapResolutionValue";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_PS_GRADIENT_RESOLUTION       = "createEPS.ps.gradientResolution";
	/**
	 * Key for valid values: an integer value between 72-3000. 
	 */
	public static final String PROP_PS_GRADIENT_RESOLUTION_VALUE = "createEPS.ps.gradientResolutionValue";
	
	/**
	 * Builds the createeps command line from the stored properties, runs it against the source
	 * file and calls the executor's post-handler only when the run did not report an error.
	 */
	@Override 
	public CallasResponse executeC(final CallasPDFToolbox tool, final CallasExecutor exe, final IFileItem fileSource, final File fileResultFolder, final IMacroParser parser, final LogListener logger) throws CallasException {
		CallasUtil         util     = new CallasUtil(tool);
		/* Option array to send to executor. */
		String[]           options  = null;
		/* Used to collect parameters. */
		List<String>       params   = null;
		// Stays null until the command has run; a null executor skips only the post-handler, not
		// the run itself.
		CallasResponse response = null;
		
		params = new ArrayList<String>();
		
		/*--createeps =====*/
		params.add("--createeps");
		/* Set flag to write the result to the working folder. */
		params.add("-w");
		
		/** 
		 * Specify the PostScript-Level of the EPS to be created
		 * <br>Required parameter.
		 * <br>--postscript=LEVELn ([1|2|3])
		 */
		params.add("--postscript=" + getProp(PROP_PS_LEVEL));
		
		/**
		 * Add information at top and bottom of EPS file.
		 * <br>Optional parameter.
		 * <br>--pageinformation
		 */
		if("true".equals(getProp(PROP_PS_ADD_PAGE_INFORMATION))) {
			// Boolean flags are added only for the exact string "true"; any other value, including
			// "TRUE" or empty, leaves the flag out.
			params.add("--pageinformation");
		}
		
		/**
		 * Add process color bars at the left and right edge of EPS file.
		 * <br>Optional parameter.
		 * <br>--colorbars
		 */
		if("true".equals(getProp(PROP_PS_ADD_COLOR_BARS))) {
			params.add("--colorbars");
		}
		
		/**
		 * Add registration marks at the final EPS file. (The marks
		 * will not be added to the other results.)
		 * <br>Optional parameter.
		 * <br>--registrationmarks
		 */
		if("true".equals(getProp(PROP_PS_ADD_REGISTRATION_MARKS))) {
			params.add("--registrationmarks");
		}
		
		/**
		 * Add cut marks at the final EPS file. (The marks
		 * will not be added to the other results.)
		 * <br>Optional parameter.
		 * <br>--cutmarks
		 */
		if("true".equals(getProp(PROP_PS_ADD_CUTMARKS))) {
			// The marks weight is sent only together with cutmarks, so a weight without cutmarks
			// enabled has no effect.
			params.add("--cutmarks");
			
			/**
			 * Specify cut marks line weight in pt.
			 * <br>Optional parameter.
			 * <br>--marksweight=n, n can be 0.01 to 3.0. It is specified with up to two digits after the decimal separator.
			 */
			params.add("--marksweight=" + getProp(PROP_PS_CUTMARK_WEIGHT));
		}
		
		/**
		 * Take overprint settings into account when creating the composite EPS file.
		 * <br>Optional parameter.
		 * <br>--simulateoverprint
		 */
		if("true".equals(getProp(PROP_PS_SIMULATE_OVERPRINT))) {
			params.add("--simulateoverprint");
		}
		
		/**
		 * Specify pages to be included in output.
		 * <br>Optional parameter.
		 * <br>--pagerange=&#60;page range&#62;
		 * <ul>
		 * <li>all</li>
		 * <li>&#60;from&#62;-&#60;to&#62;</li>
		 * <li>&#60;odd&#62;</li>
		 * <li>&#60;even&#62;</li>
		 * <li>&#60;odd&#62;-&#60;even&#62;</li>
		 * <li>&#60;even&#62;-&#60;odd&#62;</li>
		 * <li>&#60;episode&#62;</li>
		 * <li>&#60;from&#62;-&#60;episode&#62;</li>
		 * <li>&#60;episode&#62;-&#60;to&#62;</li>
		 * <li>&#60;nth&#62;:&#60;pagerange&#62;</li>
		 * <li>&#60;episode&#62;-&#60;nth&#62;:&#60;pagerange&#62;</li>
		 * </ul>
		 */
		if(getProp(PROP_PS_PAGE_RANGE).length() > 0) {
			// An empty page range adds no option at all rather than an empty --pagerange value.
			params.add("--pagerange=" + getProp(PROP_PS_PAGE_RANGE));
		}
		
		/**
		 * Reduce the bitmap resolution in the EPS file to n dpi.
		 * <br>Optional parameter.
		 * <br>--bitmapresolution=n, n can be 72 to 3000.
		 */
		if("true".equals(getProp(PROP_PS_BITMAP_RESOLUTION))) {
			// The value key is read only when the enabling key is "true", so a resolution value
			// alone never reaches the command line.
			params.add("--bitmapresolution=" + getProp(PROP_PS_BITMAP_RESOLUTION_VALUE));
		} 
		
		/**
		 * Reduce the gradient resolution in the EPS file to
		 * n dpi.<br>This parameter only applies to PostScript Level 2 or 3.
		 * <br>Optional parameter.
		 * <br>--gradientresolution=n, n can be 72 to 3000.
		 */
		if("true".equals(getProp(PROP_PS_GRADIENT_RESOLUTION))) {
			// Sent regardless of the chosen PostScript level; the level check is left to the tool.
			params.add("--gradientresolution=" + getProp(PROP_PS_GRADIENT_RESOLUTION_VALUE));
		}
		
		/**
		 * Output folder.
		 * <br>Required parameter.
		 * <br>--outputfolder=&#60;output folder&#62;
		 */
		params.add("--outputfolder=\"" + CallasUtil.getCLIPath(fileResultFolder.getPath()) + "\"");
		
		/* Copy to array. */
		options = new String[params.size()];
		// Copies in list order, so the option order on the command line matches the order the
		// params were added.
		int count = params.size();
		for(int i=0;i<count;i++) {
			options[i] = params.get(i);
		}
		
		/* Execute. */
		response = util.executeCLI(fileSource, options, logger);
		
		// The process response decides success; a failed run returns its response without
		// post-handling.
		if(exe != null && !CallasResponse.isErrorResponse(response.getProcessResponse())) {
			/* Call post-handler of executor. */
			exe.postHandle(fileSource, fileResultFolder, response, logger);
		}

		// Dropping the references here has no effect on the returned response.
		util     = null;
		options  = null;
		params   = null;
		
		return response;
	}
	/**
	 * Every CreateEPS result is taken to be an EPS file, whatever the PostScript level.
	 */
	@Override
	public String getResultFileSuffix() {
		return ".eps";
	}
}
