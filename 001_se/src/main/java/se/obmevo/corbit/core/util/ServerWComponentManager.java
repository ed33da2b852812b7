/*
 * Keeps the server's registry of workflow component prototypes ("classes") and of the live
 * component models built from them, and keeps the two in step with the database. `init` registers
 * each prototype, and each registration loads every stored instance of that prototype's class IDs
 * from the database into the model list. Later saves, updates and removals pass through
 * `updateComponent`, `removeComponent` and the internal helpers. Listeners hear about prototype
 * and model changes through an `EventListenerList`. Observable source, filter and action counters
 * follow the model list through a change listener. Lookups and mutations of the model list lock on
 * the list object itself.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.pelbera.util.OSUtil;
import com.pelbera.util.StringUtil;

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

import org.w3c.dom.Element;

import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentLogUtil;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWComponentUtil;
import se.obmevo.corbit.common.IWorkflowSourceModel;
import se.obmevo.corbit.common.SimpleStationComponentModel;
import se.obmevo.corbit.common.WComponentManagerListener;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.stationcomponent.action.ServerActionAdPoint;
import se.obmevo.corbit.stationcomponent.action.ServerActionAppleScript;
import se.obmevo.corbit.stationcomponent.action.ServerActionBackup;
import se.obmevo.corbit.stationcomponent.action.ServerActionBucket;
import se.obmevo.corbit.stationcomponent.action.ServerActionCLI;
import se.obmevo.corbit.stationcomponent.action.ServerActionCallasPDFToolbox;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoAddFileToJob;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoAttachFileToFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoCreateJob;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoForceUpdate;
import se.obmevo.corbit.stationcomponent.action.ServerActionCargoUpdateFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionCharConverter;
import se.obmevo.corbit.stationcomponent.action.ServerActionClaro;
import se.obmevo.corbit.stationcomponent.action.ServerActionCopy;
import se.obmevo.corbit.stationcomponent.action.ServerActionDatabase;
import se.obmevo.corbit.stationcomponent.action.ServerActionDelete;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmail;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmailCopy;
import se.obmevo.corbit.stationcomponent.action.ServerActionEmailMove;
import se.obmevo.corbit.stationcomponent.action.ServerActionFTP;
import se.obmevo.corbit.stationcomponent.action.ServerActionFacebook;
import se.obmevo.corbit.stationcomponent.action.ServerActionFeedbackUpload;
import se.obmevo.corbit.stationcomponent.action.ServerActionForEach;
import se.obmevo.corbit.stationcomponent.action.ServerActionForEachAsset;
import se.obmevo.corbit.stationcomponent.action.ServerActionIPTC;
import se.obmevo.corbit.stationcomponent.action.ServerActionImageMagick;
import se.obmevo.corbit.stationcomponent.action.ServerActionMove;
import se.obmevo.corbit.stationcomponent.action.ServerActionPDFMerge;
import se.obmevo.corbit.stationcomponent.action.ServerActionPDFSplit;
import se.obmevo.corbit.stationcomponent.action.ServerActionPortfolio;
import se.obmevo.corbit.stationcomponent.action.ServerActionQXP;
import se.obmevo.corbit.stationcomponent.action.ServerActionREST;
import se.obmevo.corbit.stationcomponent.action.ServerActionRightsChanger;
import se.obmevo.corbit.stationcomponent.action.ServerActionSoftColor;
import se.obmevo.corbit.stationcomponent.action.ServerActionStopStation;
import se.obmevo.corbit.stationcomponent.action.ServerActionStorage;
import se.obmevo.corbit.stationcomponent.action.ServerActionTextFile;
import se.obmevo.corbit.stationcomponent.action.ServerActionUnzip;
import se.obmevo.corbit.stationcomponent.action.ServerActionWait;
import se.obmevo.corbit.stationcomponent.action.ServerActionXMP;
import se.obmevo.corbit.stationcomponent.action.ServerActionZip;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterEmail;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterFile;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterFolder;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterMisc;
import se.obmevo.corbit.stationcomponent.filter.ServerFilterTimer;
import se.obmevo.corbit.stationcomponent.source.ServerSourceEmail;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFTP;
import se.obmevo.corbit.stationcomponent.source.ServerSourceFolder;
import se.obmevo.corbit.stationcomponent.source.ServerSourceMultiFolder;
import se.obmevo.corbit.stationcomponent.source.ServerSourcePortfolioCatalog;
import se.obmevo.corbit.stationcomponent.source.ServerSourceTimer;

public class ServerWComponentManager implements IWComponentUtil {
    /**
     * Lazily creates the action counter starting at 0. Only the change listener installed in
     * `getModels` moves it, so it counts the ACTION models currently in the list.
     */
    public IntegerProperty actionCountProperty() {
        if (this.mpropActionCount == null) { this.mpropActionCount = new SimpleIntegerProperty(this, "action count", 0); }
        return this.mpropActionCount;
    }

    /**
     * Listeners are stored under the `WComponentManagerListener` class key, which is the key every
     * fire method filters on.
     */
    public void addWComponentManagerListener(WComponentManagerListener listener) {
        this.getListenerList().add(WComponentManagerListener.class, listener);
    }

    /**
     * Builds a typed model from a component XML element in two passes. A generic
     * `SimpleStationComponentModel` first parses the XML only to learn its class ID. That ID then
     * picks and instantiates the matching prototype class, and the XML is applied again to the new
     * typed instance. Returns null and logs a warning if no registered prototype accepts the class
     * ID.
     */
    public AWComponentModel createWComponent(Element elXML) throws InstantiationException, IllegalAccessException {
        AWComponentModel mod = null;
        
        mod = new SimpleStationComponentModel();
        mod.setXML(elXML);
        mod = this.createWComponent(mod.getClassID());
        if (mod == null) {
            try {
                // The unknown XML is formatted and HTML-escaped because the delegate log is
                // rendered as HTML. If formatting fails with `TransformerException`, the warning
                // is skipped and null is still returned.
                this.getDelegate().log(Level.WARNING, new StringBuilder().append("Could not create model from <br /><b>")
                .append(StringUtil.htmlEscape(StringUtil.formatXML(elXML))).append("</b>").toString());
            } catch (TransformerException e) { }
        }
        else { mod.setXML(elXML); }
        return mod;
    }

    /**
     * Scans the prototypes in registration order and uses the first one whose
     * `canCreateFromClassID` accepts the ID. The result therefore depends on `init` order when two
     * prototypes claim the same ID. Returns null when none match.
     */
    public AWComponentModel createWComponent(String strClassID) throws InstantiationException, IllegalAccessException {
        AWComponentModel mod = null;
        
        // Locks the prototype list so a registration running in parallel cannot change it
        // mid-scan; the lock is the list object itself.
        synchronized (this.getClasses()) {
            for (IWComponentModel cls : this.getClasses()) {
                if (cls.canCreateFromClassID(strClassID)) {
                    // Instantiates the prototype's runtime class reflectively. Each prototype
                    // class therefore needs an accessible no-argument constructor, otherwise
                    // `InstantiationException` or `IllegalAccessException` reaches the caller.
                    mod = (AWComponentModel) cls.getClass().newInstance();
                    break;
                }
            }
        }
        return mod;
    }

    /**
     * Lazily created filter counter starting at 0, driven only by FILTER models entering or
     * leaving the model list.
     */
    public IntegerProperty filterCountProperty() {
        if (this.mpropFilterCount == null) { this.mpropFilterCount = new SimpleIntegerProperty(this, "filter count", 0); }
        return this.mpropFilterCount;
    }

    /**
     * Tells listeners that a prototype with this class ID has been registered.
     */
    protected void fireClassAdded(String strClassID) {
        Object[] rglistener = null;
        
        // `EventListenerList` returns a flat array of pairs (key class at even index, listener at
        // the next index). Stepping by 2 and checking the key selects only
        // `WComponentManagerListener` entries. For example, two listeners give length 4 and visits
        // at i = 0 and 2.
        rglistener = this.getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WComponentManagerListener.class) { ((WComponentManagerListener) rglistener[i + 1]).workflowComponentClassAdded(strClassID); }
        }
        rglistener = null;
    }

    /**
     * Same pair-walking dispatch as `fireClassAdded`, for prototype removal.
     */
    protected void fireClassRemoved(String strClassID) {
        Object[] rglistener = null;
        
        rglistener = this.getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WComponentManagerListener.class) { ((WComponentManagerListener) rglistener[i + 1]).workflowComponentClassRemoved(strClassID); }
        }
        rglistener = null;
    }

    /**
     * Sent by `updateComponentInternally` after a model with a new VCID has been appended to the
     * model list.
     */
    protected void fireComponentAdded(IWComponentModel mod) {
        Object[] rglistener = null;
        
        rglistener = this.getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WComponentManagerListener.class) { ((WComponentManagerListener) rglistener[i + 1]).workflowComponentAdded(mod); }
        }
        rglistener = null;
    }

    /**
     * Sent with the existing in-list instance, not the incoming one, once its XML has been
     * overwritten.
     */
    protected void fireComponentChanged(IWComponentModel mod) {
        Object[] rglistener = null;
        
        rglistener = this.getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WComponentManagerListener.class) { ((WComponentManagerListener) rglistener[i + 1]).workflowComponentChanged(mod); }
        }
        rglistener = null;
    }

    /**
     * Sent after the model has left the list, so the counters have already been decremented when
     * listeners run.
     */
    protected void fireComponentRemoved(IWComponentModel mod) {
        Object[] rglistener = null;
        
        rglistener = this.getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WComponentManagerListener.class) { ((WComponentManagerListener) rglistener[i + 1]).workflowComponentRemoved(mod); }
        }
        rglistener = null;
    }

    /**
     * Lazily created list of registered prototypes. They are used only to answer class-ID queries
     * and to serve as templates for reflective instantiation.
     */
    public ObservableList<IWComponentModel> getClasses() {
        if (this.mlstClass == null) { this.mlstClass = FXCollections.observableArrayList(); }
        return this.mlstClass;
    }

    /**
     * Lazily creates the live model list and attaches the listener that keeps the three category
     * counters equal to the number of models of each category in the list.
     */
    public ObservableList<IWComponentModel> getModels() {
        if (this.mlstComponent == null) {
            this.mlstComponent = FXCollections.observableArrayList();
            this.mlstComponent.addListener(new ListChangeListener<IWComponentModel>() {
                public void onChanged(Change<? extends IWComponentModel> change) {
                    // A single change may hold several segments; each is processed so batch
                    // operations adjust the counters correctly.
                    while (change.next()) {
                        // Removals are counted before additions within each segment. A replacement
                        // of a SOURCE by a FILTER at one index therefore yields source -1 and
                        // filter +1. Categories other than the three listed leave all counters
                        // unchanged.
                        for (Iterator removedIterator = change.getRemoved().iterator(); removedIterator.hasNext();) {
                            IWComponentModel mod = (IWComponentModel) removedIterator.next();
                            switch (mod.getCategory()) {
                                case SOURCE:
                                    ServerWComponentManager.this.sourceCountProperty().set(ServerWComponentManager.this.sourceCountProperty().get() - 1);
                                    break;
                                case FILTER:
                                    ServerWComponentManager.this.filterCountProperty().set(ServerWComponentManager.this.filterCountProperty().get() - 1);
                                    break;
                                case ACTION:
                                    ServerWComponentManager.this.actionCountProperty().set(ServerWComponentManager.this.actionCountProperty().get() - 1);
                                    break;
                            }
                        }
                        for (Iterator addedIterator = change.getAddedSubList().iterator(); addedIterator.hasNext();) {
                            IWComponentModel mod = (IWComponentModel) addedIterator.next();
                            switch (mod.getCategory()) {
                                case SOURCE:
                                    ServerWComponentManager.this.sourceCountProperty().set(ServerWComponentManager.this.sourceCountProperty().get() + 1);
                                    break;
                                case FILTER:
                                    ServerWComponentManager.this.filterCountProperty().set(ServerWComponentManager.this.filterCountProperty().get() + 1);
                                    break;
                                case ACTION:
                                    ServerWComponentManager.this.actionCountProperty().set(ServerWComponentManager.this.actionCountProperty().get() + 1);
                                    break;
                            }
                        }
                    }
                    // After all segments, one HTML table with the current totals is logged per
                    // change notification. For example, after adding a first SOURCE it shows
                    // Source 1, Filter 0, Action 0.
                    StringBuffer html = new StringBuffer();
                    
                    html.append("<table border=1 cellpadding=4 cellspacing=0>");
                    html.append("<tr><td valign=top style=\"background: #d496d3;\">Source</td>").append("<td valign=top>").append(ServerWComponentManager.this.sourceCountProperty().get()).append("</td></tr>");
                    html.append("<tr><td valign=top style=\"background: #d496d3;\">Filter</td>").append("<td valign=top>").append(ServerWComponentManager.this.filterCountProperty().get()).append("</td></tr>");
                    html.append("<tr><td valign=top style=\"background: #d496d3;\">Action</td>").append("<td valign=top>").append(ServerWComponentManager.this.actionCountProperty().get()).append("</td></tr>");
                    html.append("</table>");
                    ServerWComponentManager.this.getDelegate().log(Level.INFO,
                    new StringBuilder().append("Number of components ").append(html.toString()).toString());
                    html = null;
                }
            });
        }
        return this.mlstComponent;
    }

    /**
     * Resolves the delegate through its property each time, so replacing the property value
     * redirects all later logging.
     */
    public ServerManagerDelegate getDelegate() { return this.serverManagerDelegateProperty().get(); }

    /**
     * Lazy fallback; the field is also initialised at declaration, so this only acts if the field
     * was cleared or skipped by deserialisation.
     */
    protected EventListenerList getListenerList() {
        if (this.mlistenerList == null) { this.mlistenerList = new EventListenerList(); }
        return this.mlistenerList;
    }

    /**
     * Map from ID to log utility. Its only use here is being cleaned up and emptied in `shutdown`.
     */
    private Map<String, IWComponentLogUtil> getLogUtils() {
        if (this.mmapLogUtil == null) { this.mmapLogUtil = new HashMap<>(); }
        return this.mmapLogUtil;
    }

    /**
     * Linear search by VCID under the model-list lock. Returns the first match, or null when no
     * model has that VCID.
     */
    public IWComponentModel getModelWithVCID(String strVCID) {
        synchronized (this.getModels()) {
            Iterator iterator = this.getModels().iterator();
            
            while (iterator.hasNext()) {
                IWComponentModel mod = (IWComponentModel) iterator.next();
                if (mod.getVCID().equals(strVCID)) { return mod; }
            }
        }
        return null;
    }

    /**
     * Registers every prototype: sources first, then filters, then actions. Each call also loads
     * that class's stored instances from the database, so models appear grouped in this order.
     * Some actions are registered only on the matching operating system, and their stored
     * instances are then never loaded on other systems.
     */
    public void init() {
        // Goes through the static `registerClass`, which routes to the manager returned by
        // `CorbitServer.getWComponentManager()`. Registration therefore lands on this instance
        // only if it is that manager.
        this.registerClass(new ServerSourceEmail());
        this.registerClass(new ServerSourceFolder());
        this.registerClass(new ServerSourceFTP());
        this.registerClass(new ServerSourceMultiFolder());
        this.registerClass(new ServerSourcePortfolioCatalog());
        this.registerClass(new ServerSourceTimer());
        
        this.registerClass(new ServerFilterEmail());
        this.registerClass(new ServerFilterFile());
        this.registerClass(new ServerFilterFolder());
        this.registerClass(new ServerFilterMisc());
        this.registerClass(new ServerFilterTimer());
        
        this.registerClass(new ServerActionAdPoint());
        if (OSUtil.isMacOSX()) { this.registerClass(new ServerActionAppleScript()); }
        this.registerClass(new ServerActionBackup());
        this.registerClass(new ServerActionBucket());
        this.registerClass(new ServerActionCallasPDFToolbox());
        this.registerClass(new ServerActionCargoAddFileToJob());
        this.registerClass(new ServerActionCargoAttachFileToFile());
        this.registerClass(new ServerActionCargoCreateJob());
        this.registerClass(new ServerActionCargoForceUpdate());
        this.registerClass(new ServerActionCargoUpdateFile());
        this.registerClass(new ServerActionCharConverter());
        this.registerClass(new ServerActionClaro());
        this.registerClass(new ServerActionCLI());
        this.registerClass(new ServerActionCopy());
        this.registerClass(new ServerActionDatabase());
        this.registerClass(new ServerActionDelete());
        this.registerClass(new ServerActionEmail());
        this.registerClass(new ServerActionEmailCopy());
        this.registerClass(new ServerActionEmailMove());
        this.registerClass(new ServerActionFacebook());
        this.registerClass(new ServerActionFeedbackUpload());
        this.registerClass(new ServerActionForEach());
        this.registerClass(new ServerActionForEachAsset());
        this.registerClass(new ServerActionFTP());
        this.registerClass(new ServerActionImageMagick());
        this.registerClass(new ServerActionIPTC());
        this.registerClass(new ServerActionMove());
        this.registerClass(new ServerActionPDFMerge());
        this.registerClass(new ServerActionPDFSplit());
        this.registerClass(new ServerActionPortfolio());
        this.registerClass(new ServerActionQXP());
        this.registerClass(new ServerActionREST());
        if (OSUtil.isMacOSX()) { this.registerClass(new ServerActionRightsChanger()); }
        if (OSUtil.isWindows()) { this.registerClass(new ServerActionSoftColor()); }
        this.registerClass(new ServerActionStopStation());
        this.registerClass(new ServerActionStorage());
        this.registerClass(new ServerActionTextFile());
        this.registerClass(new ServerActionUnzip());
        this.registerClass(new ServerActionWait());
        this.registerClass(new ServerActionXMP());
        this.registerClass(new ServerActionZip());
    }

    /**
     * Fetches from the database all stored components whose class ID is one of the prototype's
     * supported IDs, then feeds each through `updateComponent` as user "init" without saving back.
     * Each one is added to, or merged into, the model list.
     */
    protected void loadFromDatabase(IWComponentModel cls) {
        List<IWComponentModel> lstMod = null;
        
        this.getDelegate().log(Level.FINE, "Loading all instances of classes [",
        StringUtil.join(cls.getSupportedClassIDs(), ", "), "] from database");
        try {
            // If this query throws, the failure is logged and `lstMod` stays null, which the count
            // below turns into zero iterations.
            lstMod = CorbitServer.getDBServer().getHandlerWComponent().getComponents(null, null, cls.getSupportedClassIDs(), true);
            this.getDelegate().log(Level.FINE, "Components of class [",
            StringUtil.join(cls.getSupportedClassIDs(), ", "), new StringBuilder().append("]  loaded from database: #").append(lstMod.size())
            .toString());
        } catch (Exception e) {
            this.getDelegate().log(Level.SEVERE, "Components of class [",
            StringUtil.join(cls.getSupportedClassIDs(), ", "), "]  could not be loaded from database", e);
        }
        int modelCount = lstMod == null ? 0 : lstMod.size();
        for (int i = 0; i < modelCount; i++) {
            try {
                // `fSaveToBackend` is false because the model has just come from the database;
                // merging happens by VCID. A component that fails is logged with its HTML form,
                // and the loop continues with the next.
                this.updateComponent(lstMod.get(i), "init", false, this.getDelegate().getLogger(), this.getDelegate().getLoggerID());
            } catch (SQLException | TransformerException | IOException e) {
                this.getDelegate().log(Level.SEVERE, new StringBuilder().append("Could not initiate workflow component model: ")
                .append(lstMod.get(i).toHTMLString()).toString(), e);
            }
        }
        lstMod = null;
    }

    /**
     * Static entry point used by `init`; see the routing note there.
     */
    public static void registerClass(IWComponentModel cls) { CorbitServer.getWComponentManager().registerClassImpl(cls); }

    /**
     * Adds the prototype, notifies listeners, then loads its stored instances. Listeners thus hear
     * of the class before any of its models are added.
     */
    public void registerClassImpl(IWComponentModel cls) {
        this.getClasses().add(cls);
        this.fireClassAdded(cls.getClassID());
        this.loadFromDatabase(cls);
    }

    /**
     * Deletes in the database first, and removes from memory only when the database handler
     * reports success. Otherwise returns null and the in-memory model stays in place.
     */
    public IWComponentModel removeComponent(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException {
        return CorbitServer.getDBServer().getHandlerWComponent().deleteComponent(strVCID, strUserVCID) ? this.removeComponentInternally(strVCID) : null;
    }

    /**
     * Removes the first model with this VCID and returns it, or logs a warning and returns null
     * when none exists.
     */
    protected IWComponentModel removeComponentInternally(String strVCID) {
        synchronized (this.getModels()) {
            Iterator iterator = this.getModels().iterator();
            
            while (iterator.hasNext()) {
                IWComponentModel modTmp = (IWComponentModel) iterator.next();
                if (modTmp.getVCID().equals(strVCID)) {
                    this.getDelegate().log(Level.INFO, "Removes component ", modTmp);
                    // The list is changed while it is being iterated, which is tolerated only
                    // because the method returns straight away. Continuing the loop after this
                    // removal would use an iterator over a modified list.
                    this.getModels().remove(modTmp);
                    this.fireComponentRemoved(modTmp);
                    return modTmp;
                }
            }
        }
        this.getDelegate().log(Level.WARNING, "Removal of component with VCID ", strVCID, " failed. No component found!");
        return null;
    }

    public void removeWComponentManagerListener(WComponentManagerListener listener) {
        this.getListenerList().remove(WComponentManagerListener.class, listener);
    }

    /**
     * Lazily creates the delegate property with a default delegate tagged "workflow-component", so
     * logging works even if no delegate was ever set. The raw cast bridges the untyped constructor
     * call to the typed field.
     */
    public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
        if (this.mpropServerManagerDelegate == null) { this.mpropServerManagerDelegate = (ObjectProperty) new SimpleObjectProperty(this,
            "server manager delegate", new ServerManagerDelegate("workflow-component")); }
        return this.mpropServerManagerDelegate;
    }

    /**
     * Calls `cleanup` on each stored log utility and then empties the map, so a second call finds
     * nothing to clean.
     */
    public void shutdown() {
        for (String strID : this.getLogUtils().keySet()) {
            this.getLogUtils().get(strID).cleanup();
        }
        this.getLogUtils().clear();
    }

    /**
     * Lazily created source counter starting at 0, driven only by SOURCE models entering or
     * leaving the model list.
     */
    public IntegerProperty sourceCountProperty() {
        if (this.mpropSourceCount == null) { this.mpropSourceCount = new SimpleIntegerProperty(this, "source count", 0); }
        return this.mpropSourceCount;
    }

    /**
     * Validates the model, optionally persists it, then merges the result into memory. When
     * saving, the object returned by the database handler, not the argument, is merged and
     * returned.
     */
    public IWComponentModel updateComponent(IWComponentModel mod, String strUserVCID, boolean fSaveToBackend, Logger logger, String strLogID)
    throws SQLException, TransformerException, IOException {
        IWComponentModel modSaved = mod;
        
        // Model properties are checked before any database write or in-memory change, so both
        // paths see the same checked model.
        modSaved.checkModelProperties();
        if (fSaveToBackend) { modSaved = CorbitServer.getDBServer().getHandlerWComponent().saveComponent(modSaved, strUserVCID, logger, strLogID); }
        this.updateComponentInternally(modSaved);
        return modSaved;
    }

    /**
     * Merges by VCID. An existing entry keeps its identity and receives the new model's XML, so
     * code holding that instance sees the update. A model with an unknown VCID is appended.
     * Sources are then restarted if active.
     */
    protected void updateComponentInternally(IWComponentModel mod) {
        synchronized (this.getModels()) {
            boolean fExists = false;
            
            // Each match is handled once; the `break` below stops at the first model with the same
            // VCID.
            for (IWComponentModel modTmp : this.getModels()) {
                if (modTmp.getVCID().equals(mod.getVCID())) {
                    fExists = true;
                    try {
                        // Copies state by serialising the incoming model and loading that XML into
                        // the existing one. If serialisation fails with `IOException`, the
                        // existing model keeps its old state, the failure is logged, and the
                        // change is still announced below.
                        modTmp.setXML(mod.toXML());
                        this.getDelegate().log(Level.INFO,
                        LogUtil.wrapCollapsible(
                        new StringBuilder().append("Updates [").append(modTmp.getCategory().getCategory()).append("] <b>").append(mod.getName())
                        .append("</b>").toString(), modTmp.toHTMLString()));
                    } catch (IOException e) {
                        this.getDelegate().log(Level.SEVERE,
                        LogUtil.wrapCollapsible(
                        new StringBuilder().append("Could not update [").append(mod.getCategory().getCategory()).append("] <b>").append(mod.getName())
                        .append("</b>").toString(), mod.toHTMLString()), e);
                    }
                    this.fireComponentChanged(modTmp);
                    break;
                }
            }
            if (!fExists) {
                this.getDelegate().log(Level.INFO, LogUtil.wrapCollapsible(
                new StringBuilder().append("Adds [").append(mod.getCategory().getCategory()).append("] <b>").append(mod.getName()).append("</b>")
                .toString(), mod.toHTMLString()));
                // Appending triggers the counter listener from `getModels` before
                // `fireComponentAdded` notifies the registered listeners.
                this.getModels().add(mod);
                this.fireComponentAdded(mod);
            }
            // Runs for both new and updated SOURCE models. It assumes every SOURCE model also
            // implements `IWorkflowSourceModel`, because of the cast. The passed-in model is
            // checked and restarted, not the in-list instance it may have been merged into.
            if (mod.getCategory() == WorkflowComponentCategoryType.SOURCE) {
                if (CorbitServer.getSourceUtil().isActive((IWorkflowSourceModel) mod)) {
                    this.getDelegate().log(Level.FINER, "Source will restart in all workflows");
                    // The null first argument is what makes the restart apply to the source in all
                    // workflows, as the preceding log line states.
                    CorbitServer.getSourceUtil().restartSource(null, (IWorkflowSourceModel) mod);
                }
                else { this.getDelegate().log(Level.FINER, "Source is not active, no restart needed"); }
            }
            return;
        }
    }

    /**
     * Created at declaration and excluded from serialisation; the getter recreates it when it is
     * null.
     */
    protected transient EventListenerList mlistenerList = new EventListenerList();
    /**
     * Holds the delegate used for all logging here; see `serverManagerDelegateProperty` for its
     * default.
     */
    private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate;
    /**
     * Live component models; also the lock object for every lookup and mutation of that list in
     * this class.
     */
    private ObservableList<IWComponentModel> mlstComponent;
    private IntegerProperty mpropSourceCount;
    private IntegerProperty mpropFilterCount;
    private IntegerProperty mpropActionCount;
    /**
     * Registered prototypes, in registration order; also the lock used by the class-ID lookup.
     */
    private ObservableList<IWComponentModel> mlstClass;
    private Map<String, IWComponentLogUtil> mmapLogUtil;
}
