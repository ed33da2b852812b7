package se.obmevo;

/**
 * Container class used for data returned from an executed process.
 */
public class ProcessResponse
{
	/**
	 * Return code from the executed process.
	 */
	private int miProcessOutput;

	/**
	 * Process execution output.
	 */
	private String mstrOut;

	/**
	 * Process execution error.
	 */
	private String mstrError;

	/**
	 * Create a representation of an executed process.
	 * @param iProcessOutput return code from executed shell or process
	 * @param strOut output sent to stdout during execution of process
	 * @param strError output sent to stderr during execution of process
	 */
	public ProcessResponse (int iProcessOutput, String strOut, String strError)
	{
		// Values are stored as given; null output strings are kept as null.
		miProcessOutput = iProcessOutput;
		mstrOut = strOut;
		mstrError = strError;
	}

	/**
	 * Returns the output from a process.
	 * @return output from executed shell or process
	 */
	public String getOutput ()
	{
		return mstrOut;
	}

	/**
	 * Returns the return code from a process.
	 * @return return code from executed shell or process
	 */
	public int getProcessResult ()
	{
		return miProcessOutput;
	}

	/**
	 * Returns the error output from a process.
	 * @return error output from executed shell or process
	 */
	public String getError ()
	{
		return mstrError;
	}
}
