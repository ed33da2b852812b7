/*
 * Keeps the server's in-memory list of workflow models, keyed by VCID, in step with the database
 * workflow handler, and reports adds, changes and removals to registered WorkflowManagerListener
 * objects. init and updateWorkflow send models through updateWorkflowInternally. That method
 * either copies a model's XML into the entry with the same VCID or appends it to the list.
 * Appending runs the list's change listener, which sets the workflow inactive and may schedule
 * auto-activation on a background thread through setStationRunning. Lookups and edits synchronize
 * on the list object itself. The listener list, delegate property and workflow list are each
 * created lazily on first access.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.StationRunningState;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;

public class ServerWorkflowManager {

    /**
     * Created on first use by getListenerList; transient, so Java serialization skips it.
     */
    private transient EventListenerList                 mlistenerList;
    private ObjectProperty<ServerManagerDelegate>       mpropServerManagerDelegate;
    /**
     * Also serves as the monitor for every synchronized block in this class.
     */
    private ObservableList<ServerWorkflowModel>         mlstStation;

    public void addStationManagerListener(WorkflowManagerListener listener) {
        getListenerList().add(WorkflowManagerListener.class, listener);
    }

    public IWorkflowModel createWorkflow() {
        return new ServerWorkflowModel();
    }

    /**
     * Logs an HTML ordered list with one item per workflow component, inside a collapsible entry,
     * before the model is started.
     */
    public void doStartWorkflow(ServerWorkflowModel mod) {
        StringBuffer strLog = new StringBuffer();
        strLog.append("<ol>");
        for (IWComponentModel cm : mod.getWorkflowMap().getWorkflowItems()) {
            strLog.append("<li>").append(cm.toHTMLString());
        }
        strLog.append("</ol>");

        getDelegate().log(Level.INFO, LogUtil.wrapCollapsible("Starts workflow <b>" + mod.getName() + "</b>", strLog.toString(), null, "btn-success"));
        strLog = null;
        mod.doStart();
    }

    public void doStopWorkflow(ServerWorkflowModel mod) {
        getDelegate().log(Level.INFO, LogUtil.wrapCollapsible("Stops workflow <b>" + mod.getName() + "</b>", mod.toHTMLString(), null, "btn-warning"));
        mod.doStop();
    }

    /**
     * EventListenerList stores alternating class and listener entries, so the loop steps by two:
     * index i holds the class and i + 1 the listener. For example, two listeners give an array of
     * length 4, and i takes the values 0 and 2.
     */
    protected void fireWorkflowAdded(ServerWorkflowModel mod) {
        Object[] rglistener = getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WorkflowManagerListener.class) {
                ((WorkflowManagerListener) rglistener[i + 1])
                        .workflowAdded(mod);
            }
        }
        rglistener = null;
    }

    /**
     * Same pair walk as fireWorkflowAdded, calling workflowChanged on each listener.
     */
    protected void fireWorkflowChanged(ServerWorkflowModel mod) {
        Object[] rglistener = getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WorkflowManagerListener.class) {
                ((WorkflowManagerListener) rglistener[i + 1]).workflowChanged(mod);
            }
        }
        rglistener = null;
    }

    /**
     * Same pair walk as fireWorkflowAdded, calling workflowRemoved on each listener.
     */
    protected void fireWorkflowRemoved(ServerWorkflowModel mod) {
        Object[] rglistener = getListenerList().getListenerList();
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == WorkflowManagerListener.class) {
                ((WorkflowManagerListener) rglistener[i + 1]).workflowRemoved(mod);
            }
        }
        rglistener = null;
    }

    public ServerManagerDelegate getDelegate() {
        return serverManagerDelegateProperty().get();
    }

    protected EventListenerList getListenerList() {
        if (mlistenerList == null) {
            mlistenerList = new EventListenerList();
        }

        return mlistenerList;
    }

    /**
     * The change listener is attached once, when the list is first created. After that, each add
     * or remove on the list calls workflowsAdded or workflowsRemoved synchronously, before the add
     * or remove call returns.
     */
    public ObservableList<ServerWorkflowModel> getWorkflows() {
        if (mlstStation == null) {
            mlstStation = FXCollections.observableArrayList();
            mlstStation.addListener(new ListChangeListener<ServerWorkflowModel>() {

                @Override
                public void onChanged(Change<? extends ServerWorkflowModel> c) {
                    // One change can hold several sub-changes, and next() must be called before
                    // each one is read.
                    while (c.next()) {
                        if (!c.getAddedSubList().isEmpty()) {
                            workflowsAdded(c.getAddedSubList());
                        }

                        if (!c.getRemoved().isEmpty()) {
                            workflowsRemoved(c.getRemoved());
                        }
                    }
                }
            });
        }
        return mlstStation;
    }

    /**
     * Linear search that returns the first model whose VCID matches, or null. The monitor is
     * reentrant, so calling this from setStationRunning, which already holds the same lock, does
     * not block.
     */
    public ServerWorkflowModel getWorkflowWithVCID(String strVCID) {
        ServerWorkflowModel mod = null;
        synchronized (getWorkflows()) {

            for (ServerWorkflowModel modTmp : getWorkflows()) {
                if (modTmp.getVCID().equals(strVCID)) {
                    mod = modTmp;
                    break;
                }
            }
        }
        return mod;
    }

    /**
     * Every loaded model has its processing count reset to 0 and is merged without being saved
     * back to the database. A failure on one model is logged and the loop moves on. An IOException
     * while loading ends the whole load.
     */
    public void init() {
        try {
            getDelegate().log(Level.FINER, "Initiates workflows from database");
            for (IWorkflowModel mod : CorbitServer.getDBServer().getHandlerWorkflow().getWorkflows(null, null, true)) {
                mod.setProcessingCount(0);
                try {
                    updateWorkflow((ServerWorkflowModel) mod, "init", false);
                } catch (SQLException | TransformerException e) {
                    getDelegate().log(Level.SEVERE, "Could not initiate workflow model: " + mod.toHTMLString(), e);
                }
            }
        } catch (IOException e) {
            getDelegate().log(Level.SEVERE, "Could not load workflow from backend", e);
        }
    }

    /**
     * The in-memory list changes only when the database delete returns true; otherwise null is
     * returned and the list is left as it was.
     */
    public ServerWorkflowModel removeWorkflow(String strVCID, String strUserVCID) throws SQLException, TransformerException,
            IOException {
        if (CorbitServer.getDBServer().getHandlerWorkflow().deleteWorkflow(strVCID, strUserVCID)) {
            return removeWorkflowInternally(strVCID);
        }
        return null;
    }

    protected ServerWorkflowModel removeWorkflowInternally(String strVCID) {
        ServerWorkflowModel mod = null;
        // The workflow is deactivated before it leaves the list, so a removed workflow does not
        // stay active.
        setStationRunning(strVCID, false, 0);
        synchronized (getWorkflows()) {
            for (ServerWorkflowModel modTmp : getWorkflows()) {
                if (modTmp.getVCID().equals(strVCID)) {
                    // The loop breaks right after this remove, so the iterator is never used after
                    // the list has changed. The remove also triggers workflowsRemoved, which logs
                    // before listeners are notified.
                    getWorkflows().remove(modTmp);
                    mod = modTmp;
                    fireWorkflowRemoved(mod);
                    break;
                }
            }
        }

        // A null result means no workflow had that VCID; the caller gets null as well.
        if (mod == null) {
            getDelegate().log(Level.WARNING, "Removal of workflow with VCID ", strVCID, " failed. No workflow found!");
        }
        return mod;
    }

    public void removeStationManagerListener(WorkflowManagerListener listener) {
        getListenerList().remove(WorkflowManagerListener.class, listener);
    }

    /**
     * On first access the property holds a delegate built with the name "workflow".
     */
    public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty() {
        if (mpropServerManagerDelegate == null) {
            mpropServerManagerDelegate = new SimpleObjectProperty<>(this, "server manager delegate", new ServerManagerDelegate("workflow"));
        }

        return mpropServerManagerDelegate;
    }

    /**
     * Passing true activates the workflow with lDelay. Passing false deactivates it with a delay
     * of 0 and ignores lDelay. An unknown VCID changes nothing and returns null.
     */
    public ServerWorkflowModel setStationRunning(String strVCID, boolean fRun, long lDelay) {
        ServerWorkflowModel mod = null;
        synchronized (getWorkflows()) {
            mod = getWorkflowWithVCID(strVCID);
            if (mod != null) {
                if (fRun) {
                    getDelegate().log(
                            Level.INFO,
                            LogUtil.wrapCollapsible("Activates workflow " + mod.getName(), mod.toHTMLString(), null, "btn-outline-success"));
                    mod.setActive(true, lDelay);
                } else {
                    getDelegate()
                            .log(Level.INFO, LogUtil.wrapCollapsible("Deactivates workflow", mod.toHTMLString(), null, "btn-outline-warning"));
                    mod.setActive(false, 0);
                }
            }
        }
        return mod;
    }

    /**
     * Properties are checked before any save. When fSaveToBackend is true, the model returned by
     * the database handler replaces the argument, both for the in-memory merge and as the return
     * value.
     */
    public ServerWorkflowModel updateWorkflow(ServerWorkflowModel mod, String strUserVCID, boolean fSaveToBackend) throws SQLException,
            TransformerException, IOException {
        ServerWorkflowModel modSaved = mod;

        mod.checkModelProperties();

        if (fSaveToBackend) {
            modSaved = CorbitServer.getDBServer().getHandlerWorkflow().saveWorkflow(mod, strUserVCID);
        }
        updateWorkflowInternally(modSaved);

        return modSaved;
    }

    /**
     * An existing entry keeps its object identity: only its XML is replaced. After that, its
     * running state is reconciled with its active flag: a STOPPING or STOPPED state on an active
     * workflow stops it, and a RUNNING state on an inactive workflow starts it.
     */
    protected void updateWorkflowInternally(ServerWorkflowModel mod) {
        mod.setServerInitiated();
        synchronized (getWorkflows()) {
            boolean fExists = false;
            for (ServerWorkflowModel modTmp : getWorkflows()) {
                if (modTmp.getVCID().equals(mod.getVCID())) {
                    fExists = true;
                    try {
                        getDelegate().log(Level.INFO, LogUtil.wrapCollapsible("Updates workflow <b>" + mod.getName() + "</b>", mod.toHTMLString()));
                        // The passed model is never stored when the VCID already exists. An
                        // IOException is only printed, and listeners are still told of the change.
                        modTmp.setXML(mod.toXML());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fireWorkflowChanged(modTmp);

                    // if sent stopped workflow - stop running workflow
                    if ((modTmp.getRunningState() == StationRunningState.STOPPING || modTmp.getRunningState() == StationRunningState.STOPPED)
                            && modTmp.isActive()) {
                        doStopWorkflow(modTmp);
                    }
                    // if sent started workflow - start stopped workflow
                    if (modTmp.getRunningState() == StationRunningState.RUNNING && !modTmp.isActive()) {
                        doStartWorkflow(modTmp);
                    }

                    break;
                }
            }

            if (!fExists) {
                // This add runs workflowsAdded first (setting the model inactive and possibly
                // scheduling activation), and fireWorkflowAdded runs only after it.
                getWorkflows().add(mod);
                fireWorkflowAdded(mod);
            }
        }
    }

    /**
     * Additional initiations when the workflow gets added
     */
    private void workflowsAdded(List<? extends ServerWorkflowModel> lstData) {
        StringBuffer strLog = new StringBuffer();
        Map<String, Long> mapStart = new HashMap<String, Long>();
        for (ServerWorkflowModel workflow : lstData) {
            strLog.setLength(0);
            // Always set workflow to not active
            workflow.setActive(false, 0);
            if (workflow.isAutoActivate()) {
                // A temporary delay above 100000 cancels auto-activation. A delay above 10000 is
                // used as given; anything else becomes 3000 ms. For example, 50000 stays 50000,
                // 5000 becomes 3000, and 200000 schedules nothing. In either case the temporary
                // delay is then reset to 0.
                if (workflow.getTempStartupDelay() > 100000) {
                    strLog.append("<div>The workflow was set to auto activate but the temporary delay was set to stop this activation</div>");
                } else {
                    long lDelay = workflow.getTempStartupDelay() > 10000 ? workflow.getTempStartupDelay() : 3000;
                    strLog.append("<div>The workflow was set to auto activate, activation delay is set to ").append(lDelay)
                            .append(" ms</div>");

                    // Keyed by VCID, so if two models in one batch share a VCID, only the later
                    // delay is kept.
                    mapStart.put(workflow.getVCID(), Long.valueOf(lDelay));
                }
                workflow.setTempStartupDelay(0);
            } else {
                strLog.append("<div>The workflow was not set to auto activate</div>");
            }
            getDelegate().log(
                    Level.INFO,
                    LogUtil.wrapCollapsible("Adds workflow <b>" + workflow.getName() + "</b>", workflow.toHTMLString() + strLog.toString(),
                            null, "btn-outline-primary"));
        }

        // Add the autostart
        new Thread(new Runnable() {

            @Override
            public void run() {
                // short pause before activating
                try {Thread.sleep(200);} catch (Exception e) {}
                // Runs on a new thread, started even when the map is empty, after a 200 ms pause;
                // an interrupt during the pause is ignored. Activation goes through
                // CorbitServer.getWorkflowManager(), not through this instance, and each
                // workflow's delay is passed on to setActive.
                for (String strKey : mapStart.keySet()) {
                    CorbitServer.getWorkflowManager().setStationRunning(strKey, true, mapStart.get(strKey).longValue());
                }
            }
        }).start();
    }

    /**
     * Logs the removal of workflows
     */
    private void workflowsRemoved(List<? extends ServerWorkflowModel> lstData) {
        for (ServerWorkflowModel workflow : lstData) {
            getDelegate().log(Level.INFO,
                    LogUtil.wrapCollapsible("Removes workfow <b>" + workflow.getName() + "</b>", workflow.toHTMLString(), null, "btn-outline-warning"));
        }
    }
}
