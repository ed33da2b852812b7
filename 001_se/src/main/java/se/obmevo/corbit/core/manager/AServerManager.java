package se.obmevo.corbit.core.manager;

import com.pelbera.IVersionModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.corbit.core.util.ServerManagerDelegate;

/**
 * A generic class for manage data models on the server. Generic type must extend {@link IVersionModel}
 * 
 * @param <T> Data model
 */

@SuppressWarnings("rawtypes")
public abstract class AServerManager<T extends IVersionModel> {
	
	/**
	 * Constructor
	 */
	public AServerManager() {
		
	}
	
	/** Data management ******************************************************/
	/** Manage data */
	private ObservableList<T> mlstData = null;
	/**
	 * Gets data as {@link ObservableList}
	 * @return data
	 */
	public ObservableList<T> dataModels() {
		// The list and its listener are created lazily on first access, so every add or remove
		// goes through itemsAdded and itemsRemoved.
		if (mlstData == null) {
			mlstData = FXCollections.observableArrayList();
			mlstData.addListener(new ListChangeListener<T>() {
				@Override
				public void onChanged(Change<? extends T> c) {
					// One change can hold several sub-changes, so each must be walked with next()
					// before its added or removed parts are read.
					while (c.next()) {
						if (!c.getAddedSubList().isEmpty()) {
							itemsAdded(c.getAddedSubList());
						}
						if (!c.getRemoved().isEmpty()) {
							itemsRemoved(c.getRemoved());
						}
					}
				}
			});
		}
		return mlstData;
	}

	/**
	 * Gets the first data that matches the data versioning control id
	 * @param strVCID Versioning controll id
	 * @return Managed data, or null if none matches
	 */
	public T getDataWithVCID(String strVCID) {
		// Locks on the list instance itself; the other list methods in this class lock on the same
		// instance.
		synchronized (dataModels()) {
			for (T mod : dataModels()) {
				// A model with a null VCID would throw here.
				if (mod.getVCID().equals(strVCID)) {
					return mod;
				}
			}
		}
		return null;
	}

	/** Logger handling ******************************************************/
	/**
	 * Logs a message
	 * @param level Logg level
	 * @param strMessage Message
	 */
	protected void log(Level level, 
					   String strMessage) {
		log (level, strMessage, null);
	}
	/**
	 * Prints the stack trace of a throwable, if any
	 * @param level Logg level
	 * @param strMessage Message
	 * @param e Throwable
	 */
	protected void log(Level level, 
					   String strMessage,
					   Throwable e) {
		// Only the throwable is printed; level and message are dropped.
		if (e != null) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs a message to the logger of a specific model
	 * @param mod Model
	 * @param level Logg level
	 * @param rgMessage Message parts
	 */
	public void log(T mod, Level level, Object... rgMessage) {
		LogUtil.log(getModelLogger(mod), level, rgMessage);
	}
	
	/**
	 * The name of the manager
	 * @return The name of the manager
	 */
	protected abstract String getManagerName();
	/**
	 * Gets the {@link Logger} for a specific model
	 * @param mod {@link IVersionModel} model
	 * @return Logger
	 */
	public Logger getModelLogger(T mod) {
		// Loggers are cached by VIID, so each model version gets its own logger, created once and
		// named from the manager name, model name and version.
		Logger logger = getModelLoggers().get(mod.getVIID());
		if (logger == null) {
			logger = LogUtil.addLogger(mod.getVIID(),
				StringUtil.folderNameEscape(this.getManagerName()) + "/" +
				mod.getName() + " #" + mod.getVersion(),
				"_core");
			getModelLoggers().put(mod.getVIID(), logger);
		}
		return logger;
	}

	/**
	 * Gets the model loggers
	 * @return Map with logger
	 */
	private Map<String, Logger> getModelLoggers() {
		if (mmapModelLogger == null) {
			mmapModelLogger = new HashMap<>();
		}
		return mmapModelLogger;
	}

	/** Map used for organize loggers */
	private Map<String, Logger> mmapModelLogger = null;

	/** Event handling *******************************************************/

	/**
	 * Add a {@link ServerManagerListener}
	 * 
	 * @param listener {@link ServerManagerListener} to add
	 */
	public void addManagerListener(ServerManagerListener<T> listener) {
		getListenerList().add(ServerManagerListener.class, listener);
	}

	/**
	 * Remove a {@link ServerManagerListener}
	 * 
	 * @param listener {@link ServerManagerListener} to remove
	 */
	public void removeManagerListener(ServerManagerListener<T> listener) {
		getListenerList().remove(ServerManagerListener.class, listener);
	}

	/**
	 * Fire a change
	 * 
	 * @param mod Data changed
	 */
	protected void fireDataChanged(T mod) {
		Object[] rglistener = getListenerList().getListenerList();
		/* The listener list holds class/listener pairs */
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ServerManagerListener.class) {
				((ServerManagerListener) rglistener[i + 1]).managerDataChanged(mod);
			}
		}
		rglistener = null;
	}

	/**
	 * Fire a remove
	 * @param mod Data removed
	 */
	protected void fireDataRemoved(T mod) {
		Object[] rglistener = getListenerList().getListenerList();
		/* The listener list holds class/listener pairs */
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ServerManagerListener.class) {
				((ServerManagerListener) rglistener[i + 1]).managerDataRemoved(mod);
			}
		}
		rglistener = null;
	}

	/**
	 * Fire a add
	 * @param mod Data added
	 */
	protected void fireDataAdded(T mod) {
		Object[] rglistener = getListenerList().getListenerList();
		/* The listener list holds class/listener pairs */
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ServerManagerListener.class) {
				((ServerManagerListener) rglistener[i + 1]).managerDataAdded(mod);
			}
		}
		rglistener = null;
	}
	
	/**
	 * Gets the listener list
	 * @return {@link EventListenerList}
	 */
	protected EventListenerList getListenerList() {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		return mlistenerList;
	}

	/** List of listeners */
	private transient EventListenerList mlistenerList = new EventListenerList();

	/** Delegate */
	private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate = null;
	/**
	 * Gets the {@link ServerManagerDelegate}
	 * @return {@link ServerManagerDelegate}
	 */
	protected ServerManagerDelegate getDelegate() {
		return serverManagerDelegateProperty().get();
	}

	/**
	 * {@link ServerManagerDelegate} property
	 * 
	 * @return {@link ServerManagerDelegate}
	 */
	public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
		if (mpropServerManagerDelegate == null) {
			// The delegate is created with the manager name, so getManagerName must return a
			// usable value before the first call to getDelegate.
			mpropServerManagerDelegate = new SimpleObjectProperty<ServerManagerDelegate>(this,	"server manager delegate",
					new ServerManagerDelegate(this.getManagerName()));
		}
		return mpropServerManagerDelegate;
	}

	
	/** Access to backend ********************************************/
	
	/**
	 * Loads the data from the backend into the list of data
	 */
	public void init() {
		// If loading fails the error is logged and no models are added; a null list from the
		// backend is logged as a failure as well.
		List<T> lstMod = null;
		/* Load models */
		getDelegate().log(Level.FINE, "Loads models from backend");
		try {
			lstMod = loadFromBackend();
			getDelegate().log(Level.FINE, "Models loaded from backend: #" + lstMod.size());
		} catch (Exception e) {
			getDelegate().log(Level.SEVERE, "Models could not be loaded from backend", e);
		}
		int iM = (lstMod == null ? 0 : lstMod.size());
		for (int i = 0; i < iM; i++) {
			// Each add goes into the observable list, so the listener logs every loaded model and
			// fires added events for it.
			add(lstMod.get(i));
		}
		lstMod = null;
	}

	/**
	 * Load from backend. This method is called to load data from backend
	 * @return List of data models
	 * @throws IOException I/O problems
	 */
	protected abstract List<T> loadFromBackend() throws IOException;
	
	/**
	 * Saves to backend, implementation can define its behavior
	 * @param mod Data model to save
	 * @param strUserVCID Executing user
	 * @return Saved data model
	 * @throws SQLException for database issues
	 * @throws TransformerException Xml transformation problem
	 * @throws IOException I/O problems
	 */
	protected abstract T saveToBackend(T mod, String strUserVCID) throws SQLException, TransformerException, IOException;
	
	/**
	 * Removes from backend, implementation can define its behavior
	 * @param mod Data model to remove
	 * @param strUserVCID Executing user
	 * @throws SQLException for database issues
	 * @throws TransformerException Xml transformation problem
	 * @throws IOException I/O problems
	 */
	protected abstract void removeFromBackend(T mod, String strUserVCID) throws SQLException, TransformerException, IOException;

	/**
	 * Change a data
	 * @param mod Data to change
	 * @param strUserVCID User
	 * @return Changed model
	 * @throws SQLException for database issues
	 * @throws TransformerException Xml transformation problem
	 * @throws IOException I/O problems
	 */
	public T change (T mod, String strUserVCID) 
			throws SQLException, TransformerException, IOException {
		boolean fFound = false;
		T modSaved = null;
		// The backend save and the list update are done under one lock, so no other list operation
		// can run between them.
		synchronized (dataModels()) {	
			modSaved = saveToBackend(mod, strUserVCID);
			int iM = dataModels().size();
			for (int i = 0; i < iM; i++) {
				// Matching is done on the VCID returned by the backend rather than on the VCID
				// that was passed in.
				if (dataModels().get(i).getVCID().equals(modSaved.getVCID())) {
					// The existing instance is kept and its XML is replaced, so references that
					// other parts hold stay current; only a change event is fired.
					modSaved = updateDataInternally(
							dataModels().get(i), modSaved);
					fFound = true;
					break;
				}
			}
			if (!fFound) {
				// When no model matches, the saved model is added and the list listener fires an
				// add event.
				modSaved = add(modSaved);
			}
		}
		return modSaved;
	}
	
	/**
	 * Copies the xml of a new model into an existing model and fires a change
	 * @param modSource Existing model
	 * @param modNew New model
	 * @return The updated existing model
	 */
	protected T updateDataInternally (T modSource, T modNew) {
		try {
			// If serialization fails the error is only printed, and the change event below still
			// fires with the old XML.
			modSource.setXML(modNew.toXML());
		} catch (IOException e) {
			e.printStackTrace();
		}
		getDelegate().log(Level.INFO,
				LogUtil.wrapCollapsible("Updates " + modSource.getName(),
				modSource.toHTMLString()));
		fireDataChanged(modSource);
		return modSource;
	}
	
	/**
	 * Add data
	 * @param data Data model to add
	 * @return Added data model
	 */
	private T add (T data) {
		synchronized (dataModels()) {
			dataModels().add(data);
		}
		return data;
	}
	
	/**
	 * A set of models has been added. Process added models and log the added models
	 * @param lstData Added models
	 */
	protected void itemsAdded(List<? extends T> lstData) {
		for (T mod : lstData) {
			getDelegate().log(Level.INFO,
					LogUtil.wrapCollapsible("Add " + mod.getName(),
					mod.toHTMLString()));
			fireDataAdded(mod);
		}
	}

	/**
	 * Removes data from the collection and log the event
	 * 
	 * @param strVCID
	 *            VCID of model to remove
	 * @param strUserVCID
	 *            User performing the removal
	 * @return The model that is removed
	 */
	public T removeDataWithVCID(String strVCID, String strUserVCID) {
		T modRemoved = null;
		synchronized (dataModels()) {
			// The loop returns right after removing, so the list is never iterated after being
			// modified.
			for (T modTmp : dataModels()) {
				try {
					if (modTmp.getVCID().equals(strVCID)) {
						modRemoved = remove(modTmp, strUserVCID);
					}
				} catch (SQLException | TransformerException | IOException e) {
					// A backend failure is logged and the loop goes on, so a later model with the
					// same VCID can still be tried.
					getDelegate().log(Level.SEVERE, "Removal of data with VCID ", strVCID, " failed", e);
				}
				if (modRemoved != null) {
					return modRemoved;
				}
			}
		}
		getDelegate().log(Level.WARNING, "Removal of data with VCID ", strVCID, " failed. No model found!");
		return null;
	}

	/**
	 * Removes data
	 * @param mod Data to remove
	 * @param strUserVCID User executing remove
	 * @return The model that is removed
	 * @throws SQLException for database issues
	 * @throws TransformerException Xml transformation problem
	 * @throws IOException I/O problems
	 */
	public T remove (T mod, String strUserVCID) throws SQLException, TransformerException, IOException {
		synchronized (dataModels()) {
			// The backend removal runs first; if it throws, the model stays in the list.
			removeFromBackend(mod, strUserVCID);
			dataModels().remove(mod);
		}
		return mod;
	}

	/**
	 * A set of models has been removed
	 * @param lstData List with removed models
	 */
	protected void itemsRemoved(List<? extends T> lstData) {
		for (T mod : lstData) {
			getDelegate().log(Level.INFO, LogUtil.wrapCollapsible("Removes " + mod.getName(), mod.toHTMLString()));
			fireDataRemoved(mod);
		}
	}

	/**
	 * Removes all model loggers. Before the manager is shut down this method should be called
	 */
	public void shutdown() {
		// Every cached logger is unregistered before the map is cleared, so the managed loggers
		// are not left registered after shutdown.
		for (String strID : getModelLoggers().keySet()) {
			LogUtil.removeLogger(strID);
		}
		getModelLoggers().clear();
	}
}
