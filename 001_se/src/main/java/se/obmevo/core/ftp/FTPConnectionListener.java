package se.obmevo.core.ftp;

import java.util.EventListener;

/**
 * Listener told when an FTP connection is made or lost.
 */
public interface FTPConnectionListener
extends EventListener
{
	/**
	 * FTP connection established; opposite is {@link #ftpConnectionLost(AFTPConnection)}
	 * 
	 * @param ftp FTP connection
	 */
	public void ftpConnectionEstablished( AFTPConnection ftp );
	
	/**
	 * FTP connection lost; opposite is {@link #ftpConnectionEstablished(AFTPConnection)}
	 * 
	 * @param ftp FTP connection
	 */
	public void ftpConnectionLost( AFTPConnection ftp );
}
