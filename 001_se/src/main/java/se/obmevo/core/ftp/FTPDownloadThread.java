package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpProgressEvent;

import java.io.InputStream;
import java.io.OutputStream;

import se.obmevo.LThread;

/**
 * Thread to read data from input stream and write it to output stream. Depending on the size of the data
 * it can take some time to download the file. To inform the calling program about the status
 * of the download this thread allows reading the content in chunks and also notifies the calling program
 * about the current position.
 * Additionally the thread is checked for timeout because as soon as the download gets started there
 * should always be some data flowing between input and output.
 */
 public class FTPDownloadThread
extends LThread
{
	private FTPTimeoutThread mthrTimeout;
	
	private Exception merror;
	
	private AFTPConnection mconn;
	
	private LFtpFile mfile;
	
	private InputStream minput;
	
	private OutputStream moutput;
	
	
	public FTPDownloadThread( FTPTimeoutThread thrTimeout, AFTPConnection conn, LFtpFile file,
	                          InputStream input, OutputStream output )
	{
		super("FTP Download - " + (file == null ? " -???- " : file.getFileName()));
		
		mthrTimeout = thrTimeout;
		mconn = conn;
		mfile = file;
		minput = input;
		moutput = output;
	}
	
	public Exception getError()
	{
		return merror;
	}
	
	@Override
	public void runImpl()
	{
		int iRead;
		long lRead = 0;
		byte[] rgb = new byte[0x100000]; //1mb
		final long lSleep = 10L;
		// The total is taken from the remote listing; 0 when there is no file, so progress
		// listeners can see an unknown size.
		final long lTotal = mfile == null ? 0 : mfile.getLength();
		try
		{
			while (true)
			{
				// A return of -1 marks end of stream; 0 bytes written is harmless but does not
				// reset the watchdog.
				iRead = minput.read(rgb);
				if (iRead < 0)
					break;
				if (iRead > 0)
					if (mthrTimeout != null)
						mthrTimeout.resetTimeout();
				moutput.write(rgb, 0, iRead);
				lRead += iRead;
				
				// mode 1 = download
				mconn.fireDownloadProgress(new FtpProgressEvent(this,
				                                                mfile == null ? null : mfile.getFileName(),
				                                                mfile == null ? null : mfile.getParentFilePath(),
				                                                1,
				                                                lRead,
				                                                lTotal));
				
				// A short pause per chunk lets the polling caller and the watchdog run; the
				// timeout check after it stops the loop once the watchdog has fired.
				sleepAndCheck(lSleep);
				if (mthrTimeout != null)
					if (mthrTimeout.isTimeout())
						break;
			}
		}
		catch (Exception e)
		{
			// Errors are kept rather than thrown, because the caller thread reads them through
			// getError after the worker ends.
			merror = e;
		}
		rgb = null;
	}
}
