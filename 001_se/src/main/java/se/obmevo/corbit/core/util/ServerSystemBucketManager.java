/*
 * Keeps an in-memory list of system buckets in step with the database handler and notifies
 * registered listeners of each added, changed or removed bucket. loadFromDatabase and
 * updateComponent pass every model through updateSystemBucketInternally, which merges by VCID.
 * removeComponent deletes in the database first and only then drops the list entry. A listener on
 * the observable list keeps the count property in step with list changes, and per-bucket loggers
 * are cached by VIID until shutdown clears them.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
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

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.util.ISystemBucketManager;
import se.obmevo.corbit.core.CorbitServer;

public class ServerSystemBucketManager implements ISystemBucketManager {

	/**
	 * The listeners registered with this manager.
	 */
	protected transient EventListenerList mlistenerList = new EventListenerList();

	public void addSystemBucketManagerListener(SystemBucketManagerListener listener) {
		getListenerList().add(SystemBucketManagerListener.class, listener);
	}

	public IntegerProperty countProperty() {
		if (mpropCount == null)
			mpropCount = new SimpleIntegerProperty(this, "count", 0);
		return mpropCount;
	}
	
	protected void fireSystemBucketAdded(final BucketModel mod) {
		// Guaranteed to return a non-null array
		Object[] rglistener = getListenerList().getListenerList();
		// Process the listeners, notifying
		// those that are interested in this event.
		for (int i = 0; i < rglistener.length - 1; i+=2) {
			// EventListenerList stores flat pairs of listener class followed by listener, so the
			// loop steps by two and casts the second entry when the class matches.
			if (rglistener[i] == SystemBucketManagerListener.class)
				((SystemBucketManagerListener)rglistener[i+1]).systemBucketAdded(mod);
		}
		rglistener = null;
	}

	protected void fireSystemBucketChanged(final BucketModel mod) {
		// Guaranteed to return a non-null array
		Object[] rglistener = getListenerList().getListenerList();
		// Process the listeners, notifying
		// those that are interested in this event.
		for (int i = 0; i < rglistener.length - 1; i+=2) {
			// Same pair walk as the added event, calling systemBucketChanged.
			if (rglistener[i] == SystemBucketManagerListener.class)
				((SystemBucketManagerListener)rglistener[i+1]).systemBucketChanged(mod);
		}
		rglistener = null;
	}

	protected void fireSystemBucketRemoved(final BucketModel mod) {
		// Guaranteed to return a non-null array
		Object[] rglistener = getListenerList().getListenerList();
		// Process the listeners, notifying
		// those that are interested in this event.
		for (int i = 0; i < rglistener.length - 1; i+=2) {
			// Same pair walk, calling systemBucketRemoved.
			if (rglistener[i] == SystemBucketManagerListener.class)
				((SystemBucketManagerListener)rglistener[i+1]).systemBucketRemoved(mod);
		}
		rglistener = null;
	}

	public ServerManagerDelegate getDelegate() {
		return serverManagerDelegateProperty().get();
	}

	protected EventListenerList getListenerList() {
		// Transient fields are null after Java deserialization, and the field initializer does not
		// run then, so the list is recreated on demand.
		if (mlistenerList == null)
			mlistenerList = new EventListenerList();
		return mlistenerList;
	}

	public Logger getLogger(final BucketModel mod) {
		Logger logger = getLoggers().get(mod.getVIID());
		if (logger == null) {
			// One logger per VIID is created on first use and then reused. Its name combines
			// bucket name and version, for example "alpha" at version 3 gives "system bucket/alpha
			// #3".
			logger = LogUtil.addLogger(mod.getVIID(), new StringBuilder().append("system bucket/").append(mod.getName()).append(" #").append(mod.getVersion()).toString(), "_core");
			getLoggers().put(mod.getVIID(), logger);
		}
		return logger;
	}

	private Map<String, Logger> getLoggers() {
		if (mmapLogger == null)
			mmapLogger = new HashMap<String, Logger>();
		return mmapLogger;
	}

	@Override
	public BucketModel getSystemBucketWithKey(final String strKey) {
		synchronized (systemBuckets()) {
			// The first bucket with a matching key wins; null is returned when none matches.
			for (BucketModel mod : systemBuckets()) {
				if (mod.getKey().equals(strKey))
					return mod;
			}
		}
		return null;
	}

	public BucketModel getSystemBucketWithVCID(final String strVCID) {
		synchronized (systemBuckets()) {
			for (BucketModel mod : systemBuckets()) {
				if (mod.getVCID().equals(strVCID))
					return mod;
			}
		}
		return null;
	}

	public void init() {
		loadFromDatabase();
	}

	protected void loadFromDatabase() {
		List<BucketModel> lstMod = null;
		
		getDelegate().log(Level.FINE, "Loading all system bucket from database");

		try {
			lstMod = CorbitServer.getDBServer().getHandlerSystemBucket().getItems(null, null, true);
			getDelegate().log(Level.FINE, new StringBuilder().append("System buckets loaded from database: #").append(Integer.valueOf(lstMod.size())).toString());
		} catch (Exception e) {
			getDelegate().log(Level.SEVERE, "Systembuckets could not be loaded from database", e);
		}
		// After a load failure lstMod stays null, so no buckets are added.
		int iM = (lstMod == null) ? 0:lstMod.size();
		for (int i=0;i<iM;i++) {
			// Each loaded model is merged by VCID, so calling init again updates existing entries
			// instead of duplicating them.
			updateSystemBucketInternally(lstMod.get(i));
		}
		lstMod = null;
	}

	public void log(final BucketModel mod, final Level level, final Object... rgMessage) {
		LogUtil.log(getLogger(mod), level, rgMessage);
	}

	public BucketModel removeComponent(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException {
		// The list changes only when the database handler reports a deletion. Otherwise null is
		// returned and no listener is notified.
		if (CorbitServer.getDBServer().getHandlerSystemBucket().deleteItem(strVCID, strUserVCID)) {
			return removeSystemBucketInternally(strVCID);
		}
		return null;
	}

	protected BucketModel removeSystemBucketInternally(final String strVCID) {
		synchronized(systemBuckets()) {
			for (BucketModel modTmp : systemBuckets()) {
				if (modTmp.getVCID().equals(strVCID)) {
					getDelegate().log(Level.INFO, "Removes system bucket ", modTmp.toHTMLString());
					// The return right after the removal means the for-each iterator is never
					// advanced after the list has changed.
					systemBuckets().remove(modTmp);
					fireSystemBucketRemoved(modTmp);
					return modTmp;
				}
			}
		}
		// Reached only when no bucket matched the VCID.
		getDelegate().log(Level.WARNING, "Removal of system bucket with VCID ", strVCID, " failed. No component found!");
		return null;
	}

	public void removeSystemBucketManagerListener(SystemBucketManagerListener listener) {
		getListenerList().remove(SystemBucketManagerListener.class, listener);
	}

	public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
		if (mpropServerManagerDelegate == null)
			mpropServerManagerDelegate = new SimpleObjectProperty<ServerManagerDelegate>(this, "server manager delegate", new ServerManagerDelegate("system-bucket"));
		return mpropServerManagerDelegate;
	}

	public void shutdown() {
		// Each cached logger is removed from LogUtil and the cache is emptied, so a later
		// getLogger registers a fresh one.
		for (String strID : getLoggers().keySet()) {
			LogUtil.removeLogger(strID);
		}
		getLoggers().clear();
	}

	public ObservableList<BucketModel> systemBuckets() {
		if (mlstSystemBucket == null) {
			mlstSystemBucket = FXCollections.observableArrayList();
			mlstSystemBucket.addListener(new ListChangeListener<BucketModel>() {
				@Override
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends BucketModel> c) {
					while (c.next()) {
						// Each change step subtracts the removed elements and adds the added ones.
						// Replacing one element is net zero, and adding two to a list of three
						// gives five. Because the count starts at 0 with an empty list, it follows
						// the list size as long as nothing else sets it.
						countProperty().set(countProperty().get() - c.getRemoved().size());
						countProperty().set(countProperty().get() + c.getAddedSubList().size());
					}
					getDelegate().log(Level.INFO, new StringBuilder().append("Number of system bucket: ").append(Integer.valueOf(countProperty().get())).toString());
				}
			});
		}
		return mlstSystemBucket;
	}

	public BucketModel updateComponent(BucketModel mod, String strUserVCID) throws SQLException, TransformerException, IOException {
		BucketModel modSaved = null;
		// The model returned by the handler, not the argument, is what gets merged into the list.
		modSaved = CorbitServer.getDBServer().getHandlerSystemBucket().saveItem(mod, strUserVCID);
		updateSystemBucketInternally(modSaved);
		return modSaved;
	}

	protected void updateSystemBucketInternally(final BucketModel mod) {
		synchronized (systemBuckets()) {
			boolean fExists = false;
			for (BucketModel modTmp : systemBuckets()) {
				if (modTmp.getVCID().equals(mod.getVCID())) {
					fExists = true;
					try {
						getDelegate().log(Level.INFO, LogUtil.wrapCollapsible(new StringBuilder().append("Updates system bucket <b>").append(StringUtil.htmlEscape(mod.getName())).append("</b>").toString(), mod.toHTMLString()));
						// An existing entry keeps its identity and takes the new content through
						// setXML, so code holding that element sees the update. Listeners receive
						// the passed model, not the stored one.
						modTmp.setXML(mod.toXML());
					} catch (IOException e) {
						// If copying fails, the error is only printed and the change event is
						// still fired.
						e.printStackTrace();
					}
					fireSystemBucketChanged(mod);
					break;
				}
			}
			if (!fExists) {
				getDelegate().log(Level.INFO, LogUtil.wrapCollapsible(new StringBuilder().append("Adds system bucket <b>").append(StringUtil.htmlEscape(mod.getName())).append("</b>").toString(), mod.toHTMLString()));
				// Adding triggers the count listener first; the added event follows.
				systemBuckets().add(mod);
				fireSystemBucketAdded(mod);
			}
		}
	}

	private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate;
	private ObservableList<BucketModel> mlstSystemBucket;
	private IntegerProperty mpropCount;
	private Map<String, Logger> mmapLogger;
}
