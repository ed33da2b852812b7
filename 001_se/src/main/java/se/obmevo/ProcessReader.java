package se.obmevo;

import java.io.BufferedReader;

/**
 * ProcessReader is a basic process reader running as a daemon thread.
 */
public class ProcessReader extends LThread
{
	private BufferedReader mreader;
	private StringBuffer mstr;

	/**
	 * Create a new instance of the thread.
	 *
	 * @param strName the name of the thread to create
	 * @param reader the stream reader used to read data
	 */
	public ProcessReader (String strName, BufferedReader reader)
	{
		super (strName);
		// Daemon status lets the JVM exit while this thread is still blocked reading an unfinished
		// stream.
		setDaemon (true);
		mstr = new StringBuffer ();
		mreader = reader;
	}

	/**
	 * Return read data as a single string concatenated using new line characters.
	 * @return read data as a single string concatenated using new line characters
	 */
	public String getString ()
	{
		return (mstr.toString ());
	}

	/**
	 * Reads all lines from the reader and closes it when done.
	 */
	@Override
	public void runImpl ()
	{
		String strLine = null;
		boolean fFirst = true;
		try
		{
			// Read errors end the loop quietly, so getString returns whatever lines arrived before
			// the failure.
			while ((strLine = mreader.readLine ()) != null)
			{
				// Lines are joined with "\n" but nothing follows the last one; no input gives an
				// empty string.
				mstr.append ((fFirst ? "" : "\n") + strLine);
				fFirst = false;
			}
		}
		catch (Exception e)
		{
			// Catched by default, does nothing...
		}
		finally
		{
			try
			{
				// The reader is closed whether the loop ended normally or by an exception.
				mreader.close ();
			}
			catch (Exception e)
			{
				// Catched by default, does nothing...
			}
		}
	}
}
