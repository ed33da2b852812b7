/*
 * Routes logging and console output into the debug view. isLogging answers true for every level,
 * and each log overload passes its level, message and throwable to the three-argument log.
 * getLogger hands out one shared Logger whose handler sends every published record to
 * CorbitClient.debug. The constructor replaces System.out and System.err with streams that still
 * echo to the original console and turn each completed line into an INFO or SEVERE record.
 */
package se.obmevo.corbit.client;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import se.obmevo.ILogManager;

public class DebugLogManager implements ILogManager
{
	@Override
	public boolean isLogging(Level level) {
		return true;
	}

	@Override
	public void log(Level level, String strMessage)
	{
		log(level, strMessage, null);
	}

	@Override
	public void log(Level level, String strMessage, Throwable t)
	{
		
	}

	@Override
	public void closeLogger(String strLogID)
	{
	}

	private Logger mlogger;

	@Override
	public Logger getLogger(String strLogID, String strFolder, String strFileName)
	{
		// The logger is built on the first call only. Later calls return it whatever ID, folder or
		// file name they pass, so the handler is attached once.
		if (mlogger == null)
			{
			mlogger = Logger.getLogger("debug");
			mlogger
					.addHandler(new Handler() // handler that forwards the records to the debug view
							{
						public void close() throws SecurityException {
						}

						public void flush() {
						}

						public void publish(LogRecord rec) {
							CorbitClient.debug(rec);
						}
					});
		}
		return mlogger;
	}

	@Override
	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage)
	{
		log(level,strMessage,null);
	}

	@Override
	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable e)
	{
		log(level,strMessage,e);
	}

	@Override
	public void shutdown()
	{
	}
	
	public DebugLogManager() 
	{
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int ch) throws IOException
			{
				// mconsoleOut was captured before the swap, because field initializers run before
				// the constructor body, so every char still reaches the real console.
				mconsoleOut.write(ch);
				// Either CR or LF ends a line. For CRLF the second char finds the buffer empty, so
				// no blank record is sent; for example, "hi\r\n" yields one INFO record "hi".
				if (ch == '\n' || ch == '\r')
				{
					if (mstrOut.length() > 0)
						CorbitClient.debug(DebugScene.createInfoLogRecord(mstrOut.toString()));
					
					mstrOut.setLength(0);	
				}
				else
				{
					mstrOut.append((char)ch);
				}
			}
	    }));  
		
		System.setErr(new PrintStream(new OutputStream()
		{
			@Override
			public void write(byte[] rgb) throws IOException
			{
				mconsoleErr.write(rgb);
				mstrErr.append(new String(rgb));
				CorbitClient.debug(DebugScene.createErrLogRecord(mstrErr.toString()));
				mstrErr.setLength(0);	
			}
			@Override
			public void write(int ch) throws IOException
			{
				mconsoleErr.write(ch);
				if (ch == '\n' || ch == '\r')
				{
					if (mstrErr.length() > 0)
						CorbitClient.debug(DebugScene.createErrLogRecord(mstrErr.toString()));
					
					mstrErr.setLength(0);	
				}
				else
				{
					mstrErr.append((char)ch);
				}
			}
	    }));  
	}
	
    /**
     * Each buffer holds the unfinished current line of its stream until a line break arrives.
     */
    private StringBuffer mstrErr=new StringBuffer();
    private StringBuffer mstrOut=new StringBuffer();
    private PrintStream    mconsoleOut=System.out;
    private PrintStream    mconsoleErr=System.err;    
}
