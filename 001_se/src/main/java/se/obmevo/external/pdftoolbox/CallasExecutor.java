package se.obmevo.external.pdftoolbox;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * Each executor owns one setup model created once in the constructor; subclasses supply it and
 * handle the output file in postHandle.
 */
public abstract class CallasExecutor {
	// fields
	protected CallasSetupModel	mmod						= null;

	// constructor

	public CallasExecutor() {
		// createModel runs before subclass constructors have initialised their fields, so an
		// override must not depend on them.
		mmod = createModel();
	}

	// abstract methods
	public abstract CallasSetupModel createModel();

	/** 
	 * <p>
	 * Executes the model for the given source file. A temporary working
	 * folder is created in the tool's temp folder (or the system temp folder
	 * when none is set) and removed again when the model has finished.
	 * </p>
	 * 
	 * @param tool
	 *            the tool reference
	 * @param strCallasLowresPDFSetup
	 *            the setup
	 * @param fileSource
	 *            the source file to be executed
	 * @param parser
	 *            the macro parser to use
	 * @param logger
	 *            to log to
	 * @return the response
	 * @throws CallasException
	 *             in case of callas related errors
	 * @throws IOException
	 *             when the temp folder can not be created
	 */
	public CallasResponse execute(CallasPDFToolbox tool, String strCallasLowresPDFSetup, IFileItem fileSource,
			IMacroParser parser, LogListener logger) throws CallasException,
			IOException {

		File fileTmp = null;
		CallasResponse response = null;

		// A configured temp folder is used as the parent directly; only an empty or null setting
		// falls back to the system temp location.
		if ((tool.getTempFolder() != null) && (tool.getTempFolder().length() >= 1)) {
			fileTmp = new File(tool.getTempFolder());
		} else {
			try {
				// The temp file exists only to locate the system temp folder; it is deleted and
				// its parent taken instead.
				fileTmp = LUtil.createTempFile("LS-callas-", fileSource.getFileName());
			} catch (Exception e) {
			}
			if (fileTmp == null) {
				throw new IOException("Temp file can not be created");
			}

			fileTmp.delete();
			fileTmp = fileTmp.getParentFile();
		}
		// A random UUID gives each run its own working folder, so concurrent executions never
		// share files under the same parent.
		fileTmp = new File(fileTmp, "LS-callas-" + UUID.randomUUID().toString());

		fileTmp.mkdirs();
		// deleteOnExit only removes an empty folder, so the explicit delete below is what clears
		// its contents.
		fileTmp.deleteOnExit();

		// If executeC throws, the cleanup below is skipped and the working folder stays until the
		// JVM exits.
		response = mmod.executeC(tool, this, fileSource, fileTmp, parser, logger);

		// cleanup
		try {
			LUtil.delete(fileTmp, logger);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fileSource = null;
		fileTmp = null;

		return response;
	}

	// properties

	public CallasSetupModel getModel() {
		return mmod;
	}

	/**
	 * <p>
	 * Handles the destination file created by the pdfToolbox.
	 * </p>
	 * 
	 * @param fileSourceInput
	 *            the input file
	 * @param fileOutputPdf
	 *            the output pdf file created
	 * @param response
	 *            the response
	 * @param logger
	 *            to log to
	 * @throws CallasException
	 */
	public abstract void postHandle(IFileItem fileSourceInput, File fileOutputPdf, CallasResponse response,
			LogListener logger)
			throws CallasException;

	/**
	 * Passes the xml setup to the model.
	 * 
	 * @param strXML
	 */

	public void setXML(String strXML) {
		if (mmod != null) {
			mmod.setXML(strXML);
		}
	}
}
