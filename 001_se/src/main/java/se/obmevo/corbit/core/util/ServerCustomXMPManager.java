/*
 * Keeps the server's customized XMP definitions as a manager named "custom-xmp" whose load, save
 * and delete calls all go to the database's customized-XMP handler, and flags every model it
 * receives as a custom field before the base manager takes it.
 */
package se.obmevo.corbit.core.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.manager.AServerManager;

public class ServerCustomXMPManager 
	extends AServerManager<XMPModel>
{
	protected String getManagerName()
	{
		return "custom-xmp";
	}
	
	protected void itemsAdded( List<? extends XMPModel> lstData )
	{
		for ( XMPModel mod : lstData )
		{
			// The flag is set ahead of the base class call, so the inherited add logic only ever
			// sees models already marked custom.
			mod.setCustomField( true );
		}
		
		super.itemsAdded( lstData );
	}

	@Override
	protected List<XMPModel> loadFromBackend()
		throws IOException
	{
		return CorbitServer.getDBServer().getHandlerCustomizedXMP().getItems( null, null, true );
	}

	@Override
	protected void removeFromBackend( XMPModel mod, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		CorbitServer.getDBServer().getHandlerCustomizedXMP().deleteItem( mod.getVCID(), strUserVCID );
	}

	@Override
	protected XMPModel saveToBackend( XMPModel mod, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		return CorbitServer.getDBServer().getHandlerCustomizedXMP().saveItem( mod, strUserVCID );
	}
}
