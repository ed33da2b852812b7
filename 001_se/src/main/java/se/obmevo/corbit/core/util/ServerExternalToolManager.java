/*
 * Tracks which external command-line tools the server offers and which workflow components need
 * each one. The constructor picks the built-in tools allowed by preferences, hooks into the
 * workflow component manager and calls reset, which queues every component for checking. Each
 * component add, change or remove event queues that component and starts a
 * CheckPluginExternalToolThread. That thread drains the shared check list and keeps two maps in
 * step: component VCID to tool IDs, and tool ID to component VCIDs. Tool setups are read from the
 * database through init and written back by saveTool.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WComponentManagerListener;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.external.AExternalToolManager;
import se.obmevo.external.AbstractExternalTool;
import se.obmevo.external.IExternalTool;
import se.obmevo.external.ServerExifTool;
import se.obmevo.external.ServerFFmpeg;
import se.obmevo.external.ServerImageMagick;
import se.obmevo.external.pdftoolbox.ServerCallasPDFToolbox;

public class ServerExternalToolManager
	extends AExternalToolManager
	implements ThreadIDHolder
{
	public ServerExternalToolManager()
	{
		// Registered before any tool is added so the built-in tools added below are logged too;
		// one change can batch several additions and removals, hence the loop over next().
		getAllExternalTools().addListener( new ListChangeListener<IExternalTool>()
		{
			public void onChanged( javafx.collections.ListChangeListener.Change<? extends IExternalTool> c )
			{
				while ( c.next() )
				{
					for ( IExternalTool tool : c.getAddedSubList() )
					{
						getDelegate().log( Level.INFO, "Added " + tool.getExternalToolName() );
					}
					
					for ( IExternalTool tool : c.getRemoved() )
					{
						getDelegate().log( Level.INFO, "Removed " + tool.getExternalToolName() );
					}
				}
			}
		} );
		
		List<String> lstInclude = CorbitServer.getPrefManager().getIncludedIntegrationToolsID();
		IExternalTool[] rgtool = new IExternalTool[] 
		{
			new ServerExifTool(),
			new ServerFFmpeg(),
			new ServerImageMagick(),
			new ServerCallasPDFToolbox()
		};
		
		for ( int i = 0, iM = rgtool.length; i < iM; i++ )
		{
			// A null include list adds all four built-in tools; otherwise only tools whose ID is
			// in the list are added.
			if ( lstInclude == null || lstInclude.contains( rgtool[ i ].getExternalToolID() ) )
				getAllExternalTools().add( rgtool[ i ] );
		}
		
		rgtool = null;
		lstInclude = null;
		CorbitServer.getWComponentManager().addWComponentManagerListener( getListenerWComponentManager() );
		reset();
	}
	
	/**
	 * Runs under the check list's own monitor, which the check thread also takes when removing;
	 * null models and models already waiting are ignored, so a component waits in the list at most
	 * once.
	 */
	private void addToCheck( IWComponentModel mod )
	{
		if ( mod != null )
		{
			synchronized ( getCheckList() )
			{
				if ( !getCheckList().contains( mod ) )
					getCheckList().add( mod );
			}
		}
	}

	/**
	 * Built lazily from the current tool keys, then kept in step by a map listener. The check
	 * thread drops a tool key as soon as its component list empties, so the list names only tools
	 * that at least one component needs.
	 */
	public ObservableList<String> getAllExternalToolsUsed()
	{
		if ( mlstUsedToolID == null )
		{
			mlstUsedToolID = FXCollections.observableArrayList();
			
			for ( String strID : getMapExternalToolComponent().keySet() )
			{
				mlstUsedToolID.add( strID );
			}
			
			getMapExternalToolComponent().addListener( new MapChangeListener<String, List<String>>()
			{
				public void onChanged( javafx.collections.MapChangeListener.Change<? extends String, ? extends List<String>> c )
				{
					if ( c.wasAdded() )
						mlstUsedToolID.add( c.getKey() );
					else if ( c.wasRemoved() )
						mlstUsedToolID.remove( c.getKey() );
				}				
			} );
		}
		
		return mlstUsedToolID;
	}
	
	/**
	 * Returns the live list from the tool-to-component map, or null when no component currently
	 * needs the tool.
	 */
	public List<String> getAllPluginsUsingExternalTool( String strExternalToolID )
	{
		return getMapExternalToolComponent().get( strExternalToolID );
	}

	protected List<IWComponentModel> getCheckList()
	{
		if ( mlstCheck == null )
			mlstCheck = new ArrayList<IWComponentModel>();
		
		return mlstCheck;
	}

	/**
	 * Reports the newest check ID for the check thread class and 0 for any other class.
	 */
	public int getCurrentThreadID( String strThreadClass )
	{
		if ( EXTERNAL_TOOL_CHECK_THREAD_CLASS.equals( strThreadClass ) )
			return EXTERNAL_TOOL_CHECK_ID;
		
		return 0;
	}

	public ServerManagerDelegate getDelegate()
	{
		return serverManagerDelegateProperty().get();
	}

	private WComponentManagerListener getListenerWComponentManager()
	{
		if ( mlistenerWComponentManager == null )
		{
			mlistenerWComponentManager = new WComponentManagerListener()
			{
				public void workflowComponentClassAdded( String strClassID ) {}
				public void workflowComponentClassRemoved( String strClassID ) {}

				// Added, changed and removed components all trigger the same recheck, because the
				// thread itself asks the component manager whether the component still exists.
				public void workflowComponentAdded( IWComponentModel mod ) 
				{
					startCheck( mod );
				}

				public void workflowComponentChanged( IWComponentModel mod ) 
				{
					startCheck( mod );
				}

				public void workflowComponentRemoved( IWComponentModel mod ) 
				{
					startCheck( mod );
				}				
			};
		}
		
		return mlistenerWComponentManager;
	}
	
	private Map<String, List<String>> getMapComponentExternalTool()
	{
		if ( mmapComponentVCIDExternalToolID == null )
			mmapComponentVCIDExternalToolID = new HashMap<String, List<String>>();
		
		return mmapComponentVCIDExternalToolID;
	}

	private ObservableMap<String, List<String>> getMapExternalToolComponent()
	{
		if ( mmapExternalToolIDComponentVCID == null )
			mmapExternalToolIDComponentVCID = FXCollections.observableMap( new HashMap<String, List<String>>() );
		
		return mmapExternalToolIDComponentVCID;
	}

	public void init()
	{
		loadFromDatabase();
	}
	
	/**
	 * A failure for any tool ends the loop, so the tools after it keep their previous setup; the
	 * error is logged, not thrown, and tools with no stored setup are left as they are.
	 */
	protected void loadFromDatabase()
	{
		Element elSetup = null;
		getDelegate().log( Level.FINE, "Loading all external tool information from database" );
		
		try
		{
			for ( IExternalTool tool : getAllExternalTools() )
			{
				elSetup = CorbitServer.getDBServer().getHandlerExternalTool().getToolSetup( tool.getExternalToolID() );
				
				if ( elSetup != null )
				{
					tool.setSetupXML( elSetup, false, false );
					getDelegate().log( Level.FINE, "Initiates <b>" + tool.getExternalToolID() + "</b>, "
						+ "user executable path: " + tool.getUserExecutablePath() );
				}
			}	
		}
		catch ( Exception e )
		{
			getDelegate().log( Level.SEVERE, "External tool information could not be loaded from database", e );
		}
		
		elSetup = null;
	}

	/**
	 * Every tool must be an AbstractExternalTool, since the cast is unchecked. The check list is
	 * replaced by all current components under its lock, and then one check thread is started for
	 * all of them.
	 */
	public void reset()
	{
		EXTERNAL_TOOL_CHECK_ID++;
		
		for ( IExternalTool tool : getAllExternalTools() )
			( (AbstractExternalTool)tool ).updateInternally();
				
		synchronized ( getCheckList() )
		{
			getCheckList().clear();
			List<IWComponentModel> lstMod = CorbitServer.getWComponentManager().getModels();
			
			for ( IWComponentModel mod : lstMod )
				addToCheck( mod );
							
			lstMod = null;
		}
		
		startCheck();
	}

	public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty()
	{
		if ( mpropServerManagerDelegate == null )
			mpropServerManagerDelegate = new SimpleObjectProperty<ServerManagerDelegate>( this, "server manager delegate", 
				new ServerManagerDelegate( "integration-tools" ) );
		
		return mpropServerManagerDelegate;
	}

	/**
	 * Pre-increments the counter, so the new thread's ID equals the counter right after this call.
	 * For example, with the counter at 4, startCheck(mod) raises it to 5, this call raises it to
	 * 6, and the thread gets 6.
	 */
	private final void startCheck()
	{
		CheckPluginExternalToolThread thread = new CheckPluginExternalToolThread( ++EXTERNAL_TOOL_CHECK_ID, this, EXTERNAL_TOOL_CHECK_THREAD_CLASS );
		thread.start();
	}
	
	private final void startCheck( IWComponentModel mod )
	{
		EXTERNAL_TOOL_CHECK_ID++;
		addToCheck( mod );
		startCheck();
	}

	/**
	 * Runs under the tool list lock and returns null for an unknown ID. Only SQL, transformer and
	 * IO errors are caught and logged; in that case the returned tool already carries the new
	 * setup, but the database save did not complete.
	 */
	public IExternalTool saveTool( String strToolID, String strXML )
	{
		IExternalTool toolSaved = null;
		
		synchronized ( getAllExternalTools() )
		{
			try
			{
				toolSaved = getExternalTool( strToolID );
				
				if ( toolSaved != null )
					toolSaved.setSetupXML( StringUtil.getXMLRootElement( strXML ), false, false );
				
				CorbitServer.getDBServer().getHandlerExternalTool().saveItem( toolSaved );
			}
			catch( SQLException | TransformerException | IOException e )
			{
				getDelegate().log( Level.SEVERE, "Could not save tool", e );
			}
		}
		
		return toolSaved;
	}

	public class CheckPluginExternalToolThread
		extends LThread
	{
		public CheckPluginExternalToolThread( int iThreadID, ThreadIDHolder manager, String strThreadClass )
		{
			super( iThreadID, manager, strThreadClass, "Check plugin external tool" );
		}
	
		public void runImpl()
		{
			List<String> lstToolID = null;
			List<String> lstToolOld = null;
			IWComponentModel mod = null;
			String strVCID = null;
			boolean fHasPlugin = false;
			boolean fChanged = false;
			
			try
			{				
				// The loop re-reads the list size on every pass, so components queued by other
				// events during the 50 ms and 2 ms pauses are handled by this same pass.
				sleepAndCheck( 50l );
				
				while ( getCheckList().size() > 0 )
				{
					sleepAndCheck( 2l );
					
					synchronized ( getCheckList() )
					{
						mod = getCheckList().remove( 0 );						
					}
					
					strVCID = mod.getVCID();
					// A component counts as having a plugin only if the component manager still
					// holds its VCID and at least one workflow uses it.
					fHasPlugin = CorbitServer.getWComponentManager().getModelWithVCID( strVCID ) != null;
					fHasPlugin = fHasPlugin && CorbitServerUtil.getWorkflowUsage( mod ).size() > 0;
					
					// Unregisters a component that is gone or unused. Its VCID is removed from
					// each of its tools' lists, and any tool key whose list becomes empty is
					// deleted, so getAllExternalToolsUsed drops that tool.
					if ( !fHasPlugin && getMapComponentExternalTool().containsKey( strVCID ) )
					{
						fChanged = true;
						lstToolID = getMapComponentExternalTool().remove( strVCID );
						
						for ( int i = 0, iM = lstToolID == null ? 0 : lstToolID.size(); i < iM; i++ )
						{
							if ( getMapExternalToolComponent().get( lstToolID.get( i ) ) != null )
							{
								getMapExternalToolComponent().get( lstToolID.get( i ) ).remove( strVCID );
								if ( getMapExternalToolComponent().get( lstToolID.get( i ) ).size() == 0 )
									getMapExternalToolComponent().remove( lstToolID.get( i ) );
							}
						}
					}
					else if ( fHasPlugin )
					{
						// Compares the old tool list with the one the component now needs. For
						// example, with old [A, B] and needed [B, C], C gains the VCID, A loses it
						// and its key goes if that empties it, B is untouched, and the entry
						// becomes [B, C].
						lstToolOld = getMapComponentExternalTool().get( strVCID );
						lstToolID = mod.getExternalToolsNeeded();
						
						// register the component for tools it newly needs
						for ( int i = 0, iM = lstToolID == null ? 0 : lstToolID.size(); i < iM; i++ )
						{
							if ( lstToolOld == null || !lstToolOld.contains( lstToolID.get( i ) ) )
							{
								fChanged = true;
								
								if ( getMapExternalToolComponent().get( lstToolID.get( i ) ) == null )
									getMapExternalToolComponent().put( lstToolID.get( i ), new ArrayList<String>() );
								
								getMapExternalToolComponent().get( lstToolID.get( i ) ).add( strVCID );
							}
						}
						// unregister the component from tools it no longer needs
						for ( int i = 0, iM = lstToolOld == null ? 0 : lstToolOld.size(); i < iM; i++ )
						{
							if ( ( lstToolID == null || !lstToolID.contains( lstToolOld.get( i ) ) )
								&& getMapExternalToolComponent().get( lstToolOld.get( i ) ) != null )
							{
								fChanged = true;
								getMapExternalToolComponent().get( lstToolOld.get( i ) ).remove( strVCID );
								if ( getMapExternalToolComponent().get( lstToolOld.get( i ) ).size() == 0 )
									getMapExternalToolComponent().remove( lstToolOld.get( i ) );
							}
						}
						
						// store the current tool list, or drop the entry when it is empty
						if ( lstToolID == null || lstToolID.size() < 1 )
						{
							getMapComponentExternalTool().remove( strVCID );
						}
						else
						{
							getMapComponentExternalTool().put( strVCID, lstToolID );
						}
					}					
				}

				// Listeners are told once per pass, after the list is drained, and only if some
				// registration changed.
				if ( fChanged )
					fireExternalToolUsageChanged();				
			}
			catch ( InterruptedException e ) {}
			catch ( Exception e )
			{
				// Any other failure ends the pass after printing its trace; changes already made
				// stay in the maps, but no usage event is fired for them.
				e.printStackTrace();
			}
			
			lstToolID = null;
			lstToolOld = null;
			mod = null;
			strVCID = null;
		}
	}

	/**
	 * Instance-level counter raised by reset and by both startCheck methods; getCurrentThreadID
	 * reports its value.
	 */
	private int EXTERNAL_TOOL_CHECK_ID = 0;
	private static final String EXTERNAL_TOOL_CHECK_THREAD_CLASS = "externalToolCheck";
	private ObservableList<String> mlstUsedToolID;
	private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate;
	private WComponentManagerListener mlistenerWComponentManager;
	private List<IWComponentModel> mlstCheck;
	/**
	 * Observable so that the used-tool list follows its keys; each value lists the VCIDs of
	 * components needing that tool.
	 */
	private ObservableMap<String, List<String>> mmapExternalToolIDComponentVCID;
	/**
	 * Holds the tool list each component was last registered for, which the check thread compares
	 * against on its next check.
	 */
	private Map<String, List<String>> mmapComponentVCIDExternalToolID;
}
