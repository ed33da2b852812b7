package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.core.CorbitServer;

/**
 * User manager managing all the Corbit users. Users
 * are loaded from the database on startup.</br>
 */
public class ServerUserManager {
	// -------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------
	
	/**
	 *  Adds a <tt>UserManagerListener</tt>.
	 *  
	 *  @param listener
	 *   the listener to be added
	 */
	public void addUserManagerListener(UserManagerListener listener) {
		getListenerList().add(UserManagerListener.class, listener);
	}
	
	/**
	 *  Property returning the number of managed users.
	 *  
	 * 	@return
	 *   int property
	 */
	public IntegerProperty countProperty() {
		if(null == mpropCount) {
			// The count starts at 0 and changes only through the list listener.
			mpropCount = new SimpleIntegerProperty(this, "count", 0);
		}
		
		return mpropCount;
	}
	
	/**
	 *  Publishes the fact that a new user has been added.
	 *  
	 * 	@param mod
	 * The added user
	 */
	protected void fireUserAdded(CorbitUserModel mod) {
		Object[] rglistener = getListenerList().getListenerList();
		// EventListenerList stores pairs of listener class and listener, so the loop steps by two
		// and takes the listener at i+1. Listeners added or removed during dispatch are not seen
		// by this pass.
		for(int i=0; i< rglistener.length-1; i = i+2)
			if(rglistener[i] == UserManagerListener.class)
				((UserManagerListener)rglistener[i+1]).userAdded(mod);
		rglistener = null;
	}
	
	/**
	 *  Publishes the fact that a user has been changed.
	 *  
	 * 	@param mod
	 *  The changed user
	 */
	protected void fireUserChanged(CorbitUserModel mod) {
		Object[] rglistener = getListenerList().getListenerList();
		for(int i=0; i< rglistener.length-1; i = i+2)
			if(rglistener[i] == UserManagerListener.class)
				((UserManagerListener)rglistener[i+1]).userChanged(mod);
		rglistener = null;
	}
	
	/**
	 *  Publishes the fact that a user has been removed.
	 *  
	 * 	@param mod
	 *  The removed user
	 */
	protected void fireUserRemoved(CorbitUserModel mod) {
		Object[] rglistener = getListenerList().getListenerList();
		for(int i=0; i< rglistener.length-1; i = i+2)
			if(rglistener[i] == UserManagerListener.class)
				((UserManagerListener)rglistener[i+1]).userRemoved(mod);
		rglistener = null;
	}

	/**
	 * Returns the current server manager delegate.
	 * 
	 *   @return
	 *    current server manager delegate
	 *    
	 */
	public ServerManagerDelegate getDelegate(){
		return serverManagerDelegateProperty().get();
	}
	
	protected EventListenerList getListenerList() {
		// The field is transient and may be null, for example after deserialization, so it is
		// recreated here.
		if(null == mlistenerList) {
			mlistenerList = new EventListenerList();
		}
		
		return mlistenerList;
	}

	/**
	 *  Looks up and returns the logger for the specified user,
	 *  creating it if it does not exist yet.
	 *  
	 * 	@param mod
	 * 		the CorbitUserModel
	 * 
	 * 	@return
	 * 	corresponding logger
	 */
	public Logger getLogger(CorbitUserModel mod) {
		// Loggers are cached by VIID. The name and version are read only when the logger is first
		// created, and later calls return the cached one.
		Logger logger = getLoggers().get(mod.getVIID());
		
		if(null == logger) {
			logger = LogUtil.addLogger(mod.getVIID(), "user/" + mod.getName() + " " + "#" + mod.getVersion(), "_core");
			getLoggers().put(mod.getVIID(), logger);
		}
		
		return logger;
	}
	
	private Map<String, Logger> getLoggers() {
		if(null == mmapLogger) {
			mmapLogger = new HashMap<String,Logger>();
		}
		
		return mmapLogger;
	}
	
	/**
	 *  Returns the Corbit users that are currently managed.
	 *  
	 *  @return
	 *   data
	 */
	public ObservableList<CorbitUserModel> getData() {
		if(null == mlstData) {
			mlstData = FXCollections.observableArrayList(); 
			// The count is kept only through this listener, so it stays 0 until the list is first
			// created and changed.
			mlstData.addListener(new ListChangeListener<CorbitUserModel>() {
				@Override
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends CorbitUserModel> c) {
					while(c.next()) {
						// Removals are subtracted before additions for each change step. For
						// example, replacing one user with two gives -1 then +2, a net +1.
						countProperty().set(countProperty().get() - c.getRemoved().size());
						countProperty().set(countProperty().get() + c.getAddedSubList().size());
					}
					// This is logged once per change notification, after all steps have been
					// applied.
					getDelegate().log(Level.INFO, "Number of users: " + countProperty().get());
				}
			});
		}
		
		return mlstData;
	}

	/**
	 *  Tries to find and returns a user with specified login and password.
	 *  If no user is found null is returned.
	 *  
	 *  @param strLogin
	 *   login
	 *  @param strPassword
	 *   password of specified user
	 *  
	 *  @return
	 *   CorbitUserModel or null if no user is found
	 */
	public CorbitUserModel getUser(String strLogin, String strPassword) {
		// All lookups and updates lock the same list instance, so they do not interleave with
		// changes made here.
		synchronized(getData()){
			for(Iterator<CorbitUserModel> iterator = getData().iterator(); iterator.hasNext();) {
				CorbitUserModel mod = iterator.next();
				// The first user matching both login and password is returned.
				if( mod.getLogin().equals(strLogin) && mod.getPassword().equals(strPassword) ) { 
					return mod;
				}				
			}
		}
		return null;
	}

	/**
	 *  Tries to find and returns a user with specified VCID.
	 *  If no user is found null is returned.
	 *  
	 *  @param strVCID
	 *   VCID of specified user
	 *  
	 *  @return
	 *   CorbitUserModel or null if no user is found
	 */
	public CorbitUserModel getUserWithVCID(String strVCID) {
		synchronized(getData()){
			for(Iterator<CorbitUserModel> iterator = getData().iterator(); iterator.hasNext();) {
				CorbitUserModel mod = iterator.next();
				// A null VCID never matches, so null is returned.
				if( mod.getVCID().equals(strVCID) ) { 
			        return mod;
				}				
			}
		}
		return null;
	}
	
	/**
	 *  Initializer.
	 */
	public void init() {
		// Load data from database
		loadFromDatabase();
	}
	
	/**
	 * Loads all the users from the database
	 */
	protected void loadFromDatabase() {
		List<CorbitUserModel> lstMod = null;	// Temporary data list
		int iM;

		// Load data
		getDelegate().log(Level.FINE, "Loading all users from database");
		try {
			// Run the query
			lstMod = CorbitServer.getDBServer().getHandlerUser().getItems(null, null, true);
			// We have done it
			getDelegate().log(Level.FINE, "Users loaded from database: #" + lstMod.size());
		} catch(Exception e) {
			// On failure lstMod stays null, so no users are inserted and the manager starts empty.
			getDelegate().log(Level.SEVERE, "Users could not be loaded from database", e);
		}
		
		// Insert data in user manager lists
		iM = (null == lstMod ? 0 : lstMod.size());
		for(int i=0; i<iM; i++) {
			// Each user goes through the add-or-update path, so duplicate VCIDs in the result
			// collapse into one entry.
			updateUserInternally(lstMod.get(i));
		}
		
		lstMod = null;
	}

	/** 
	 *  Logs the specified level and messages to a user's log file.
	 *  
	 *  @param mod
	 *   the user that the message belongs to
	 *  @param level
	 *   log level
	 *  @param rgMessage
	 *   array of message (i.e. objects) to be logged
	 */
	public void log(CorbitUserModel mod, Level level, Object...rgMessage) {
		LogUtil.log(getLogger(mod), level, rgMessage);
	}

	/**
	 * Removes user with specified VCID from database and memory.
	 * 
	 * @param strVCID
	 *            VCID of user to remove
	 * @param strUserVCID
	 *            VCID of the user doing the request
	 * @return
	 * 	The removed user or null if no user was removed
	 * @throws SQLException
	 *             If some problem occurs when committing the database
	 *             transaction or if there are not enough permissions
	 * @throws TransformerException
	 *             If the linked file data could not be parsed or transformed
	 * @throws IOException
	 *             If the data could not be interpreted correctly as XML
	 */
	public CorbitUserModel removeComponent(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException {
		// The database delete comes first. Memory is changed only when it reports success, and an
		// exception leaves memory untouched.
		if(CorbitServer.getDBServer().getHandlerUser().deleteItem(strVCID, strUserVCID)) { // SQLException
			return removeUserInternally(strVCID);
		}
		return null;
	}
	
	/**
	 *  Removes a user internally
	 *  
	 *  @param strVCID
	 *   VCID of user to remove.
	 *  @return
	 * The user that was removed or null if no user was removed.
	 */
	protected CorbitUserModel removeUserInternally(String strVCID) {
		synchronized(getData()){
			// The loop returns right after removing from the list, so the iterator is never
			// advanced over the modified list.
			for(Iterator<CorbitUserModel> iterator = getData().iterator(); iterator.hasNext();) {
				CorbitUserModel modTmp = iterator.next();
				if( modTmp.getVCID().equals(strVCID) ) { 
			        // log
					getDelegate().log(Level.INFO, "Removes user ", modTmp.toHTMLString());
					// do it
					getData().remove(modTmp);
					// The event is fired while the list lock is still held, so listeners run
					// inside it.
					fireUserRemoved(modTmp);
					return modTmp;
				}				
			}
		}
		
		// This is reached only when no user with this VCID is in memory.
		getDelegate().log(Level.WARNING, "Removal of user with VCID ", strVCID, " failed. No component found!");
		return null;
	}
	
	/**
	 *  Removes the specified <tt>UserManagerListener</tt>.
	 *  
	 *  @param listener
	 *   the listener to be removed
	 */
	public void removeUserManagerListener(UserManagerListener listener) {
		getListenerList().remove(UserManagerListener.class, listener);
	}
	
	/**
	 *  Property of the server manager delegate. Delegate methods are here
	 *  used for logging.
	 *  
	 *  @return
	 *   server delegate property
	 */
	public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
		if(null == mpropServerManagerDelegate) {
			// When no delegate has been set, a default one named "user" is created on first
			// access.
			mpropServerManagerDelegate = new SimpleObjectProperty<ServerManagerDelegate>(this, "server manager delegate", new ServerManagerDelegate("user"));
		}
		
		return mpropServerManagerDelegate;
	}
	
	/**
	 * Shuts down the manager.
	 */
	public void shutdown() {
		// Remove loggers
		for(String strID : getLoggers().keySet()) {
			// Loggers are removed by their VIID key. After clearing, getLogger creates fresh ones
			// on demand.
			LogUtil.removeLogger(strID);
		}
		getLoggers().clear();
	}
	
	/**
	 * Method adds or replaces a Corbit user. If a Corbit user with the same
	 * VCID already exists in database and therefore also in memory the
	 * specified user will replace that one that is keept in database and memory.
	 * If the specified user does not exist in database and in memory it will be
	 * stored both in memory and database.
	 * 
	 * @param mod
	 *            The Corbit user to store
	 * @param strUserVCID
	 *            The VCID of the user that does this change
	 * @return
	 * 	Stored object in memory and database
	 * @throws SQLException
	 *             If some problem occurs when committing the database
	 *             transaction or if there are not enough permissions
	 * @throws TransformerException
	 *             If the linked file data could not be parsed or transformed
	 * @throws IOException
	 *             If the data could not be interpreted correctly as XML
	 */
    public CorbitUserModel updateComponent(CorbitUserModel mod, String strUserVCID) throws SQLException, TransformerException, IOException {
    	CorbitUserModel modSaved = null;

    	// The copy returned by the handler is the one stored in memory and returned, not the
    	// argument.
    	modSaved = CorbitServer.getDBServer().getHandlerUser().saveItem(mod, strUserVCID); // SQLException
        updateUserInternally(modSaved);
    	
    	return modSaved;
    }
    
	/**
	 *  Adds user internally or updates it if an user with the same VCID already exists. 
	 *  
	 *  @param mod
	 *   the CorbitUserModel to update
	 */
	protected void updateUserInternally(CorbitUserModel mod) {
		synchronized(getData()){
			boolean fExists = false;
			for(CorbitUserModel modTmp : getData()) {
				// Matching is by VCID, and only the first match is updated. The existing instance
				// is kept and its content replaced from the new model's XML, so references held
				// elsewhere see the new values.
				if(modTmp.getVCID().equals(mod.getVCID())) {
					fExists = true;
					try {
						getDelegate().log(Level.INFO, "Updates user ", mod.toHTMLString());
						modTmp.setXML(mod.toXML()); // IOException
					} catch(IOException e) {
						e.printStackTrace();
					}
					// The event carries the incoming model, not the kept instance. It is fired
					// even when setXML failed.
					fireUserChanged(mod);
					break;
				}
			}
			
			if(!fExists) {
				getDelegate().log(Level.INFO, "Adds user ", mod.toHTMLString());
				getData().add(mod);
				fireUserAdded(mod);
			}
		}
	}
	
	// -------------------------------------------------------------------
	// Member variables
	// -------------------------------------------------------------------
	
	/** Listener list */
	protected transient EventListenerList mlistenerList = new EventListenerList();
	/** Server manager delegate property */
	private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate;
	/** Content of current users*/
	private ObservableList<CorbitUserModel> mlstData;
	/** Number of users */
	private IntegerProperty mpropCount;
	/** Map keeping loggers with VIIDs as Keys */
	private Map<String, Logger> mmapLogger;
}
