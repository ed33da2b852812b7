/*
 * Keeps the settings of one folder-based entry as string data properties of a SystemData record:
 * the in, OK, error, PDF report and XML report folder paths plus a timeout. Each getter and setter
 * pair works on one PROP_ key, so a value written by a setter is read back unchanged by its
 * getter. The timeout is the one value that is not a plain string. It is stored as decimal text
 * and parsed back, falling back to DEFAULT_TIMEOUT (30) when the text is not a number.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

/**
 * Asuramaja data type
 */
public class AsuraEntryModel extends SystemData
/* ----------------------------------------------------------------------- */
{
	
	static final long serialVersionUID = 1L;
	
	/** Property for path to error folder */
	public static final String PROP_FOLDER_ERR = "folderErr";
	
	/** Property for path to in-folder */
	public static final String PROP_FOLDER_IN = "folderIn";
	
	/** Property for path to OK-folder */
	public static final String PROP_FOLDER_OK = "folderOk";
	
	/** Property for path to PDF report-folder */
	public static final String PROP_FOLDER_PDF_REPORT = "folderPDFReport";
	
	/** Property for path to XML report-folder */
	public static final String PROP_FOLDER_XML_REPORT = "folderXMLReport";
	
	/** Property for timeout setting */
	public static final String PROP_TIMEOUT = "timeout";
	
	/** Default timeout setting */
	public static final int DEFAULT_TIMEOUT = 30;

	
	/* --------------------------------------------
     * Constructor and initializing methods
     * -------------------------------------------- */

	/**
	 * Constructor
	 */
	public AsuraEntryModel()
	/* ----------------------------------------------------------------------- */
	{
		super();
	}
	/* ----------------------------------------------------------------------- */
	
	/**
	 * Construct with ID
	 * @param iID
	 */
	public AsuraEntryModel(int iID)
	/* ----------------------------------------------------------------------- */
	{
		super(iID);
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Get error folder
	 */
	public String getFolderErr()
	/* ----------------------------------------------------------------------- */
	{
		// Returns the stored path as it is. This class does no existence check, trimming or
		// separator normalization on any of the five folder properties.
		return getDataProperty(AsuraEntryModel.PROP_FOLDER_ERR);
	}
	/* ----------------------------------------------------------------------- */
	
	

	/**
	 * Get in folder
	 */
	public String getFolderIn()
	/* ----------------------------------------------------------------------- */
	{
		return getDataProperty(AsuraEntryModel.PROP_FOLDER_IN);
	}
	/* ----------------------------------------------------------------------- */
	
	
	

	/**
	 * Get OK folder
	 */
	public String getFolderOk()
	/* ----------------------------------------------------------------------- */
	{
		return getDataProperty(AsuraEntryModel.PROP_FOLDER_OK);
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Get PDF report folder
	 */
	public String getFolderPDFReport()
	/* ----------------------------------------------------------------------- */
	{
		return getDataProperty(AsuraEntryModel.PROP_FOLDER_PDF_REPORT);
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Get XML report folder
	 */
	public String getFolderXMLReport()
	/* ----------------------------------------------------------------------- */
	{
		return getDataProperty(AsuraEntryModel.PROP_FOLDER_XML_REPORT);
	}
	/* ----------------------------------------------------------------------- */

	
	/**
	 * Get timeout, or the default if not set or not a number
	 */
	public int getTimeout()
	/* ----------------------------------------------------------------------- */
	{
		// The value comes back as text, because setTimeout stores the number with iTimeout + ""
		// and no separate numeric property exists.
		String strTimeout = getDataProperty(AsuraEntryModel.PROP_TIMEOUT);
		try
		{
			// Integer.parseInt accepts only a plain decimal int. For example "45" gives 45 and
			// "-5" gives -5, since there is no range check. " 45" with a space, "abc", an empty
			// string, a missing value and "99999999999" (past int range) all throw.
			return Integer.parseInt(strTimeout);
		}
		catch (Exception e)
		{
			// Any exception from parsing, including a NumberFormatException caused by a null
			// string, yields 30 instead of an error.
			return AsuraEntryModel.DEFAULT_TIMEOUT;
		}
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set error folder
	 */
	public void setFolderErr(String strFolder)
	/* ----------------------------------------------------------------------- */
	{
		// The folder setters store the given string directly; an empty path is kept as an empty
		// string.
		setDataProperty(AsuraEntryModel.PROP_FOLDER_ERR, strFolder, false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	
	/**
	 * Set in folder
	 */
	public void setFolderIn(String strFolder)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(AsuraEntryModel.PROP_FOLDER_IN, strFolder, false);
	}
	/* ----------------------------------------------------------------------- */
	

	/**
	 * Set OK folder
	 */
	public void setFolderOk(String strFolder)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(AsuraEntryModel.PROP_FOLDER_OK, strFolder, false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set PDF report folder
	 */
	public void setFolderPDFReport(String strFolder)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(AsuraEntryModel.PROP_FOLDER_PDF_REPORT, strFolder, false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	
	/**
	 * Set XML report folder
	 */
	public void setFolderXMLReport(String strFolder)
	/* ----------------------------------------------------------------------- */
	{
		setDataProperty(AsuraEntryModel.PROP_FOLDER_XML_REPORT, strFolder, false);
	}
	/* ----------------------------------------------------------------------- */
	
	
	/**
	 * Set timeout
	 */
	public void setTimeout(int iTimeout)
	/* ----------------------------------------------------------------------- */
	{
		// The int is written as decimal text, so getTimeout returns the same number on the next
		// read.
		setDataProperty(AsuraEntryModel.PROP_TIMEOUT, iTimeout + "", false);
	}
	/* ----------------------------------------------------------------------- */
}
