package se.obmevo;

import java.io.File;
import java.io.Serializable;

/**
 * Data holder used to store all relevant parameter data used for one REST file attribute.
 * Parameter instances are immutable.
 */
public class RESTFileParameter implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				mstrKey;
	/**
	 * Both fields are fixed at construction, and the key becomes the multipart part name.
	 */
	private File				mfile;

	/**
	 * Create a new instance.
	 * @param strKey attribute key
	 * @param file attribute file
	 */
	public RESTFileParameter (String strKey, File file)
	{
		mstrKey = strKey;
		mfile = file;
	}

	/**
	 * Returns the file parameter.
	 * @return file parameter
	 */
	public File getFile ()
	{
		return (mfile);
	}

	/**
	 * Returns the key used for the parameter.
	 * @return parameter key
	 */
	public String getKey ()
	{
		return (mstrKey);
	}
}
