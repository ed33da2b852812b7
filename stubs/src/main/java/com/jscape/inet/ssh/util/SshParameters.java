/*
 * Stand-in for the commercial SSH library that se.obmevo.core.ftp was written against (not served
 * by any registry): the connection settings that com.jscape.inet.sftp.Sftp hands on to JSch.
 */
package com.jscape.inet.ssh.util;

import java.io.File;

public class SshParameters
{
	private String mstrHost;
	private int miPort;
	private String mstrUser;
	private String mstrPassword;
	private File mfilePrivateKey;
	private int miConnectionTimeout;

	public SshParameters(String strHost, int iPort, String strUser, String strPassword)
	{
		this(strHost, iPort, strUser, null, strPassword);
	}

	/**
	 * @param strPassword the pass phrase of the private key
	 */
	public SshParameters(String strHost, int iPort, String strUser, File filePrivateKey, String strPassword)
	{
		mstrHost = strHost;
		miPort = iPort;
		mstrUser = strUser;
		mfilePrivateKey = filePrivateKey;
		mstrPassword = strPassword;
	}

	public void setConnectionTimeout(int iTimeout)
	{
		miConnectionTimeout = iTimeout;
	}

	public String getHost() { return mstrHost; }
	public int getPort() { return miPort; }
	public String getUser() { return mstrUser; }
	public String getPassword() { return mstrPassword; }
	public File getPrivateKey() { return mfilePrivateKey; }
	public int getConnectionTimeout() { return miConnectionTimeout; }
}
