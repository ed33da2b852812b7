/*
 * Stand-in for the commercial FTPS client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp.FTPSClient).
 */
package com.jscape.inet.ftps;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpException;

/**
 * FTP over TLS/SSL: explicit (AUTH TLS, AUTH SSL) or implicit (TLS from the first byte).
 */
public class Ftps extends Ftp
{
	public static final int AUTH_TLS = 0;
	public static final int AUTH_SSL = 1;
	public static final int IMPLICIT_SSL = 2;

	private int miConnectionType = AUTH_TLS;


	public Ftps(String strHost, String strUser, String strPassword)
	{
		super(strHost, strUser, strPassword);
	}

	public void setConnectionType(int iType)
	{
		miConnectionType = iType;
	}

	@Override
	protected FTPClient createClient()
	{
		return new FTPSClient(miConnectionType == AUTH_SSL ? "SSL" : "TLS", miConnectionType == IMPLICIT_SSL);
	}

	@Override
	protected void loggedIn() throws IOException, FtpException
	{
		// The data connections are encrypted too.
		((FTPSClient)mclient).execPBSZ(0);
		((FTPSClient)mclient).execPROT("P");
	}
}
