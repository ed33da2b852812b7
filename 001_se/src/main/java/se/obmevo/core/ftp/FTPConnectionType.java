/*
 * Lists the three connection types, each with a display string and default port; parse maps a
 * display string back to its constant.
 */
package se.obmevo.core.ftp;

/**
 * Defines different FTP connection types (FTP, SFTP, FTPS)
 *
 */
public enum FTPConnectionType
{
	FTP("FTP", 21)
	,
	SFTP("sFTP", 22)
	,
	FTPS("FTPS", 990);
	
	/**
	 * Exact, case-sensitive match, so "sFTP" gives SFTP but "SFTP" gives null; null input also
	 * gives null.
	 */
	public static FTPConnectionType parse( String strValue )
	{
		for (FTPConnectionType type : values())
			if (type.getValue().equals(strValue))
				return type;
		return null;
	}
	
	
	private String mstrValue;
	
	private int miDefaultPort;

	
	private FTPConnectionType( String strValue, int iDefaultPort )
	{
		mstrValue = strValue;
		miDefaultPort = iDefaultPort;
	}

	
	public int getDefaultPort()
	{
		return miDefaultPort;
	}

	public String getValue()
	{
		return mstrValue;
	}

	public String toString()
	{
		return getValue();
	}
}
