package se.obmevo.corbit.core.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.ISMTPUtil;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.manager.AServerManager;

/**
 * Manager for the SMTP setups, kept under the name "smtp" and stored through the database handler
 * for SMTP. SMTP manager listeners hear of each added, changed and removed setup.
 */
public class ServerSMTPManager
	extends AServerManager<SMTPModel>
	implements ISMTPUtil
{
	protected String getManagerName()
	{
		return "smtp";
	}

	public void addSMTPManagerListener( SMTPManagerListener listener )
	{
		getListenerList().add( SMTPManagerListener.class, listener );
	}

	public void removeSMTPManagerListener( SMTPManagerListener listener )
	{
		getListenerList().remove( SMTPManagerListener.class, listener );
	}

	@Override
	protected void fireDataAdded( SMTPModel mod )
	{
		super.fireDataAdded( mod );
		for ( SMTPManagerListener listener : getListenerList().getListeners( SMTPManagerListener.class ) )
		{
			listener.smtpAdded( mod );
		}
	}

	@Override
	protected void fireDataChanged( SMTPModel mod )
	{
		super.fireDataChanged( mod );
		for ( SMTPManagerListener listener : getListenerList().getListeners( SMTPManagerListener.class ) )
		{
			listener.smtpChanged( mod );
		}
	}

	@Override
	protected void fireDataRemoved( SMTPModel mod )
	{
		super.fireDataRemoved( mod );
		for ( SMTPManagerListener listener : getListenerList().getListeners( SMTPManagerListener.class ) )
		{
			listener.smtpRemoved( mod );
		}
	}

	public ObservableList<SMTPModel> getSMTP()
	{
		return dataModels();
	}

	public SMTPModel getSMTPWithVCID( String strVCID )
	{
		return getDataWithVCID( strVCID );
	}

	public SMTPModel updateComponent( SMTPModel mod, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		return change( mod, strUserVCID );
	}

	public SMTPModel removeComponent( String strVCID, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		return removeDataWithVCID( strVCID, strUserVCID );
	}

	@Override
	protected List<SMTPModel> loadFromBackend()
		throws IOException
	{
		return CorbitServer.getDBServer().getHandlerSMTP().getItems( null, null, true );
	}

	@Override
	protected void removeFromBackend( SMTPModel mod, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		CorbitServer.getDBServer().getHandlerSMTP().deleteItem( mod.getVCID(), strUserVCID );
	}

	@Override
	protected SMTPModel saveToBackend( SMTPModel mod, String strUserVCID )
		throws SQLException, TransformerException, IOException
	{
		return CorbitServer.getDBServer().getHandlerSMTP().saveItem( mod, strUserVCID );
	}
}
