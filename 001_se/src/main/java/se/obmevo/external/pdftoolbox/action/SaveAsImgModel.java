package se.obmevo.external.pdftoolbox.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;
import se.obmevo.external.pdftoolbox.CallasException;
import se.obmevo.external.pdftoolbox.CallasExecutor;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;
import se.obmevo.external.pdftoolbox.CallasResponse;
import se.obmevo.external.pdftoolbox.CallasUtil;

/**
 * External configurable properties for Callas SaveAsImg action.
 *
 */
public class SaveAsImgModel extends CallasActionModel {
	/**
	 * Key for valid values: empty or an integer resolution value. 
	 */
	public static final String PROP_RESOLUTION   = "saveAsImg.resolution";
	/**
	 * Key for valid values: empty or a dimension value. 
	 */
	public static final String PROP_DIMENSION    = "saveAsImg.dimension";
	/**
	 * Key for valid values: empty or the VALUE from <code>JPEG_FORMAT_VALUE</code>. 
	 */
	public static final String PROP_JPEG_FORMAT    = "saveAsImg.jpegFormat";
	/**
	 * Key for valid values: empty or the VALUE from <code>JPEG_COMPRESSION_VALUE</code> or <code>TIFF_COMPRESSION_VALUE</code>. 
	 */
	public static final String PROP_COMPRESSION    = "saveAsImg.compression";
	/**
	 * Key for valid values: the VALUE from <code>FORMAT_VALUE</code>. 
	 */
	public static final String PROP_IMAGE_FORMAT    = "saveAsImg.imageFormat";
	/**
	 * Key for valid values: true or false. 
	 */
	public static final String PROP_SIMULATE_OVERPRINT    = "saveAsImg.simulateOverprint";
	/**
	 * Key for valid values: empty or a page-range. 
	 */
	public static final String PROP_PAGE_RANGE   = "saveAsImg.pageRange";
	
	/**
	 * Builds the saveasimg command line from the stored properties, runs it against the source
	 * file and calls the executor's post-handler only when the run did not report an error.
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
		
		/*--saveasimg =====*/
		params.add("--saveasimg");
		/* Set flag to write the result to the working folder. */
		params.add("-w");
		
		/** 
		 * Specify the resolution of the converted document.
		 * <br>Optional parameter.
		 * <br>--resolution=n
		 */
		if(getProp(PROP_RESOLUTION).length() > 0) {
			// Each optional option is added only when its property is non-empty, so an unset value
			// never produces an empty option.
			params.add("--resolution=" + getProp(PROP_RESOLUTION));
		}
		
		/**
		 * Resize the longer side of the output document.
		 * <br>Optional parameter.
		 * <br>--resolution=n
		 */
		if(getProp(PROP_DIMENSION).length() > 0) {
			// The dimension is sent under the same --resolution option name as the resolution; if
			// both properties are set, both options are added, resolution first.
			params.add("--resolution=" + getProp(PROP_DIMENSION));
		}
		
		/**
		 * Specify JPEG format.
		 * <br>Optional parameter.
		 * <br>--jpegformat=&#60;format&#62;, see <code>JPEG_FORMAT_VALUE</code>
		 */
		if(getProp(PROP_JPEG_FORMAT).length() > 0) {
			params.add("--jpegformat=" + getProp(PROP_JPEG_FORMAT));
		}
		
		/**
		 * Specify compression for JPEG or TIFF it is set by PROP_COMPRESSION. 
		 * <br>Optional parameter.
		 * <br>--compression=&#60;compression&#62;, allowed values are:
		 * <ul>
		 * <li>TIFF_None for TIFF</li>
		 * <li>TIFF_LZW for TIFF</li>
		 * <li>TIFF_Flate for TIFF</li>
		 * <li>JPEG_minimum for JPEG</li>
		 * <li>JPEG_low for JPEG</li>
		 * <li>JPEG_medium for JPEG</li>
		 * <li>JPEG_high for JPEG</li>
		 * <li>JPEG_maximum for JPEG</li> 
		 * </ul>
		 */
		if(getProp(PROP_COMPRESSION).length() > 0) {
			// The compression value is passed through unchecked, so it must match the chosen image
			// format, for example TIFF_LZW only with TIFF.
			params.add("--compression=" + getProp(PROP_COMPRESSION));
		}
		
		/**
		 * Specify the format of the image.
		 * <br>Mandatory parameter.
		 * <br>PNG, JPEG, TIFF, PDF
		 * <br>--imgformat=&#60;format&#62;.
		 */
		params.add("--imgformat=" + getProp(PROP_IMAGE_FORMAT));
		
		/**
		 * Take overprint settings into account when creating the image.
		 * <br>--simulateoverprint when set, otherwise --nosimulateoverprint
		 */
		if("true".equals(getProp(PROP_SIMULATE_OVERPRINT))) {
			// Overprint is always stated explicitly: any value other than "true", including empty,
			// adds --nosimulateoverprint.
			params.add("--simulateoverprint");
		} else {
			params.add("--nosimulateoverprint");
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
		if(getProp(PROP_PAGE_RANGE).length() > 0) {
			params.add("--pagerange=" + getProp(PROP_PAGE_RANGE));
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
		
		// The process response decides success; a failed run returns its response without
		// post-handling.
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
	 * Maps the image format to its extension through the parallel arrays; FORMAT_VALUE and
	 * FORMAT_FILE_EXT must stay in the same order and length.
	 */
	@Override
	public String getResultFileSuffix() {
		// Falls back to ".jpg" when the format is empty or not in FORMAT_VALUE, for example "TIFF"
		// gives ".tif" but "tiff" gives ".jpg", since the match is case-sensitive.
		String suffix = ".jpg";
		final int count = FORMAT_VALUE.length;
		for(int i=0;i<count;i++) {
			if(FORMAT_VALUE[i].equals(getProp(PROP_IMAGE_FORMAT))) {
				suffix = FORMAT_FILE_EXT[i];
				// Stops at the first match; the format values are unique, so later entries are
				// never reached.
				break;
			}
		}
		
		return suffix;
	}
	
	/* Variables/Constants. */
	
	
	/**
	 * Key-value Images-Format.
	 */
	public static final String[] FORMAT_VALUE = {
		"JPEG", "PDF", "PNG", "TIFF"
	};
	/**
	 * Key-text Images-Format.
	 */
	public static final String[] FORMAT_TEXT = {
		"JPEG", "PDF", "PNG", "TIFF"
	};
	/**
	 * Correct File-extension of Image-Format.
	 */
	protected static final String[] FORMAT_FILE_EXT = { 
		".jpg", ".pdf" , ".png", ".tif"
	};
	
	/* VALUES */
	/**
	 * Default Images-Format setup number.
	 */
	public static final int FORMAT_DEFAULT  = 0;
	/**
	 * JPG value from <code>FORMAT_VALUE</code>.
	 */
	public static final int FORMAT_JPG  = 0;
	/**
	 * PDF value from <code>FORMAT_VALUE</code>.
	 */
	public static final int FORMAT_PDF  = 1;
	/**
	 * PNG value from <code>FORMAT_VALUE</code>.
	 */
	public static final int FORMAT_PNG  = 2;
	/**
	 * TIFF value from <code>FORMAT_VALUE</code>.
	 */
	public static final int FORMAT_TIFF = 3;
	
	/**
	 * Key-value formats for JPEG.
	 */
	public static final String[] JPEG_FORMAT_VALUE = {
		"Baseline_Standard", "Progressive_3_Scan" 
	};
	
	/**
	 * Key-text formats for JPEG.
	 */
	public static final String[] JPEG_FORMAT_TEXT = {
		LUtil.getString("jpegFormatBaselineStandard"), LUtil.getString("jpegFormatProgressive3Scan")
	};
	
	/**
	 * Value from <code>JPEG_FORMAT_VALUE</code> to use as default.
	 */
	public static final int JPEG_FORMAT_DEFAULT  = 0;
	
	
	/**
	 * Key-value compression for JPEG.
	 */
	public static final String[] JPEG_COMPRESSION_VALUE = {
		"JPEG_minimum", "JPEG_low", "JPEG_medium", "JPEG_high", "JPEG_maximum" 
	};
	
	/**
	 * Key-text compression for JPEG.
	 */
	public static final String[] JPEG_COMPRESSION_TEXT = {
		LUtil.getString("compressionLevelMin"), LUtil.getString("compressionLevelLow"), LUtil.getString("compressionLevelMedium"), LUtil.getString("compressionLevelHigh"), LUtil.getString("compressionLevelMax")
	};
	
	/**
	 * Value from <code>JPEG_COMPRESSION_VALUE</code> to use as default.
	 */
	public static final int JPEG_COMPRESSION_DEFAULT  = 2;
	
	/**
	 * Key-value compression for TIFF.
	 */
	public static final String[] TIFF_COMPRESSION_VALUE  = { 
		"TIFF_None", "TIFF_LZW" , "TIFF_Flate"
	};
	
	/**
	 * Key-text compression for TIFF.
	 */
	public static final String[] TIFF_COMPRESSION_TEXT  = { 
		LUtil.getString("compressionNone"), LUtil.getString("compressionLZW"), LUtil.getString("compressionFlate")
	};
	
	/**
	 * Value from <code>TIFF_COMPRESSION_VALUE</code> to use as default.
	 */
	public static final int TIFF_COMPRESSION_DEFAULT  = 1;
}
