/*
 * Concrete FTP connection model that differs from its base only in the layout type ID.
 */
package se.obmevo.corbit.client.layout.model;

public class CorbitLayoutFTPSourceConnectionModel extends ACorbitLayoutFTPConnectionModel
{	
	private static final long serialVersionUID = 1L;
		
	@Override
	public String getLayoutTypeID()
	{
		return "ftp-connection-source";
	}

}
