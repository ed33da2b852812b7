/*
 * Keeps a workflow map's components, links and layout XML in a versioned model, and keeps each
 * local component in step with the model of the same class ID held by a pluggable component
 * utility. Adding a component to the items list triggers a sync that copies the utility's model
 * into it. If no match exists yet, the component is parked in an unsynced list. Setting the
 * utility moves the manager listener from the old utility to the new one and retries every parked
 * component. Change events from the utility re-sync matching local items, and removal events drop
 * them from the list.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;
import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class WorkflowMapModel extends AVersionModel {
    private static final long serialVersionUID = 1L;
    public static final String P_WCMP_LIST = "workflowComponentList";
    public static final String P_WCMP_LINK_LIST = "workflowComponentLinkList";
    public static final String P_WORKFLOW_LAYOUT_XML = "xml-workflowLayoutXML";
    //----------------------------------------------------------------------
    private transient ObjectProperty<IWComponentUtil> mpropWComponentUtil;
    /**
     * Created once by its getter, so the exact instance added to one utility can later be removed
     * from it.
     */
    private transient WComponentManagerListener mlistenerWComponentManager;
    /**
     * The items list listener that sends additions to wcAdded and removals to wcRemoved.
     */
    private transient ListChangeListener<IWComponentModel> mlistenerWC;
    /**
     * Components whose utility model could not be found. synchronizeModel fills and drains it, and
     * a utility change retries it. Like the other transient fields, it is rebuilt lazily after
     * deserialization.
     */
    private transient List<IWComponentModel> mlstUnsynced;

    /**
     * creates an instance
     */
    public WorkflowMapModel() {
        // Items already in the list when the listener is attached fire no change, so they are
        // synced by hand. At that point no utility is set, so getServerModel returns null and each
        // of them lands in the unsynced list.
        getWorkflowItems().addListener(getListenerWC());
        if(!getWorkflowItems().isEmpty())
            wcAdded(getWorkflowItems());
    }// WorkflowMapModel

    @Override protected void checkModelPropertiesImpl() {
        String strOld = null;

        super.checkModelPropertiesImpl();
        // move values stored under legacy keys to their current keys
        strOld = getModelProperty("xml-list.workflowComponentList", "");
        // The legacy value is copied only when the current key is empty, so an existing current
        // value wins. The legacy key is removed in either case.
        if(strOld.length() > 0) {
            if(getModelProperty("xmllist-workflowComponentList", "").isEmpty())
                setModelProperty("xmllist-workflowComponentList", strOld);
            removeModelProperty("xml-list.workflowComponentList");
        }// if 

        strOld = getModelProperty("xml-list.workflowComponentLinkList", "");
        if(strOld.length() > 0) {
            if(getModelProperty("xmllist-workflowComponentLinkList", "").isEmpty())
                setModelProperty("xmllist-workflowComponentLinkList", strOld);
            removeModelProperty("xml-list.workflowComponentLinkList");
        }// if 

        strOld = getModelProperty("workflowLayoutXML", "");
        if(strOld != null && strOld.length() > 0) {
            if(getModelProperty(P_WORKFLOW_LAYOUT_XML, "").isEmpty())
                setModelProperty(P_WORKFLOW_LAYOUT_XML, strOld);
            removeModelProperty("workflowLayoutXML");
        }// if 

        strOld = null;
    }// checkModelPropertiesImpl

    /**
     * Rebuilds a list item from its key and stored identifier. For components, the identifier is
     * the class ID from getListItemIdentifier. Without a utility, or when instantiation fails,
     * creation falls back to the base class.
     */
    @Override protected Object createListItem(String strKey, String strIdentifier) {
        if (P_WCMP_LINK_LIST.equals(strKey))
            return new WorkflowMapLinkModel();
        else if (P_WCMP_LIST.equals(strKey) && getWorkflowComponentUtil() != null) {
            try {
                return getWorkflowComponentUtil().createWComponent(strIdentifier);
            } catch (InstantiationException | IllegalAccessException e) {
                LUtil.log(Level.SEVERE, "Could not create workflow component of identifier " +  strIdentifier, e);
            }// try 
        }// else 
        return super.createListItem(strKey, strIdentifier);
    }// createListItem

    private ListChangeListener<? super IWComponentModel> getListenerWC() {
        if(mlistenerWC == null) {
            mlistenerWC = new ListChangeListener<IWComponentModel>() {
                @Override public void onChanged(ListChangeListener.Change<? extends IWComponentModel> c) {
                    // A change can hold several sub-changes. Each is walked, so a replace runs
                    // both the added and the removed handler.
                    while(c.next()) {
                        if(!c.getAddedSubList().isEmpty())
                            wcAdded(c.getAddedSubList());
                        if(!c.getRemoved().isEmpty())
                            wcRemoved(c.getRemoved());
                    }// while
                }//onChanged
            };// create list change listener
        }// mlistenerWC
        return mlistenerWC;
    }// getListenerWC

    private WComponentManagerListener getListenerWComponentManager() {
        if(mlistenerWComponentManager == null) {
            mlistenerWComponentManager = new WComponentManagerListener() {
                @Override public void workflowComponentClassAdded(String strClassID) {
                    // do nothing
                }// workflowComponentClassAdded

                @Override public void workflowComponentClassRemoved(String strClassID) {
                    // do nothing
                }// workflowComponentClassRemoved

                @Override public void workflowComponentAdded(IWComponentModel mod) {
                    // do nothing
                }// workflowComponentAdded

                // Every local item with the changed component's VCID is re-synced, since several
                // items may share one class. Silent mode is on only around this loop.
                @Override public void workflowComponentChanged(IWComponentModel mod) {
                    setSilent(true);
                    for(IWComponentModel modLocal : getWorkflowItems()) {
                        if(modLocal.getVCID().equals(mod.getVCID()))
                            synchronizeModel(modLocal, mod);
                    }// for
                    setSilent(false);
                }// workflowComponentChanged

                @Override public void workflowComponentRemoved(IWComponentModel mod) {
                    // Matches are collected first and removed in one call rather than while
                    // iterating the same list. The removal fires the list listener, which logs it
                    // through wcRemoved.
                    List<IWComponentModel> lstRemove = new ArrayList<>();
                    for(IWComponentModel wc : getWorkflowItems()) {
                        if(wc.getVCID().equals(mod.getVCID()))
                            lstRemove.add(wc);
                    }// for
                    getWorkflowItems().removeAll(lstRemove);
                }// workflowComponentRemoved
            };// mlistenerWComponentManager
        }// if 
        return mlistenerWComponentManager;
    }// getListenerWComponentManager

    /**
     * The class ID stored here is what createListItem later passes to the utility to recreate the
     * component.
     */
    @Override protected String getListItemIdentifier(String strKey, Object item) {
        if(P_WCMP_LIST.equals(strKey))
            return ((IWComponentModel) item).getClassID();
        else
            return super.getListItemIdentifier(strKey, item);
    }// getListItemIdentifier

    private List<IWComponentModel> getListUnsync() {
        if(mlstUnsynced == null)
            mlstUnsynced = new ArrayList<>();
        return mlstUnsynced;
    }// getListUnsync

    @Override protected Class<?> getPropertyListClass(String strKey) {
        if (P_WCMP_LINK_LIST.equals(strKey))
            return WorkflowMapLinkModel.class;
        else if (P_WCMP_LIST.equals(strKey))
            return IWComponentModel.class;
        else
            return super.getPropertyListClass(strKey);
    }// getPropertyListClass

    /**
     * Returns null both when no utility is set and when the utility has no model with this VCID.
     * synchronizeModel treats either case as unsynced.
     */
    protected IWComponentModel getServerModel(IWComponentModel mod) {
        IWComponentModel modServer = getWorkflowComponentUtil() == null ? null : getWorkflowComponentUtil().getModelWithVCID(mod.getVCID());
        if(modServer == null)
            return null;
        else
            return modServer;
    }// getServerModel

    private IWComponentUtil getWorkflowComponentUtil() {
        return workflowComponentUtilProperty().get();
    }// getWorkflowComponentUtil

    /**
     * @return workflow item list
     */
    public ObservableList<IWComponentModel> getWorkflowItems() {
        return (ObservableList<IWComponentModel>) getList(P_WCMP_LIST);
    }// getWorkflowItems

    /**
     * @param strVIID
     * @return {@link IWComponentModel} with VIID or null
     */
    public IWComponentModel getWorkflowItemWithVIID(String strVIID) {
        // A null VIID matches nothing. Otherwise the first item with an equal VIID is returned.
        if(strVIID == null)
            return null;
        else {
            for(IWComponentModel mod : getWorkflowItems()) {
                if(strVIID.equals(mod.getVIID()))
                    return mod;
            }// for
            return null;
        }// else
    }// getWorkflowItemWithVIID

    public String getWorkflowMapLayoutXML() {
        return getModelProperty(P_WORKFLOW_LAYOUT_XML, "");
    }// getWorkflowMapLayoutXML

    public ObservableList<WorkflowMapLinkModel> getWorkflowLinks() {
        return (ObservableList<WorkflowMapLinkModel>) getList(P_WCMP_LINK_LIST);
    }// getWorkflowLinks

    /**
     * Checks if dataset has a workflow component of class identifier.
     *
     * @param strVCID Class Identifier to search for in data.
     * @return boolean 'true' if dataset contains component of class identifier.
     */
    public boolean hasComponentWithVCID(String strVCID) {
        // Locks the list object itself, which only orders this scan against other code
        // synchronizing on the same list.
        synchronized (getWorkflowItems()) {
            for (IWComponentModel item : getWorkflowItems()) {
                if (item.getVCID().equals(strVCID))
                    return true;
            }// for
        }// synchronized
        return false;
    }// hasComponentWithVCID

    @Override protected void modelPropertySet(String strKey, String strValue) {
        super.modelPropertySet(strKey, strValue);
    }// modelPropertySet

    /**
     * Sets workflow map layout xml into model
     *
     * @param strLayoutXML String of layout xml
     */
    public void setWorkflowLayoutXML(String strLayoutXML) {
        setModelProperty(P_WORKFLOW_LAYOUT_XML, strLayoutXML);
    }// setWorkflowLayoutXML

    /**
     * @param el Element containing layout
     */
    public void setWorkflowLayoutXML(Element el) {
        try {
            setModelProperty(P_WORKFLOW_LAYOUT_XML, el);
        } catch (TransformerException e) {
            e.printStackTrace();
        }// try 
    }// setWorkflowLayoutXML

    /**
     * Removing the item first makes fUnsynced report whether this call resolves a parked
     * component; that flag only picks the log message. A null server model parks the item again.
     */
    private void synchronizeModel(IWComponentModel modLocal, IWComponentModel modServer) {
        String strVIID = null;
        boolean fUnsynced = false;

        fUnsynced = getListUnsync().remove(modLocal);
        if(modServer != null) {
            // The local VIID is saved before setXML because copying the server XML may overwrite
            // it. It is restored afterwards even when the copy failed, so the item keeps its own
            // instance ID.
            strVIID = modLocal.getVIID();
            try {
                // copy all values from server model to local model
                modLocal.setXML(modServer.toXML());
                if(fUnsynced)
                    log(Level.FINER, LogUtil.wrapCollapsible("Synchronized component <i>[" + modLocal.getCategory() + "]</i>: " + modLocal.getName(), modLocal.toHTMLString()));
                else
                    log(Level.FINER, LogUtil.wrapCollapsible("Updated local component <i>[" + modLocal.getCategory() + "]</i>: " + modLocal.getName(), modLocal.toHTMLString()));
            } catch (IOException e) {
                log(Level.WARNING, "Could not synchronize workflow component " + modLocal.getName(), e);
            }// try 
            modLocal.setVIID(strVIID);
        }// if 
        else {
            log(Level.WARNING, "Workflow component is not yet synced: " + "<i>[" + modLocal.getCategory() + "]</i> " + modLocal.getName());
            // The entry was removed at the top of this method, so re-parking does not add a second
            // copy.
            getListUnsync().add(modLocal);
        }// else 
        strVIID = null;
    }// synchronizeModel

    /**
     * Each component is looked up by its own VCID. Without a utility, every one of them is parked.
     */
    protected final void wcAdded(List<? extends IWComponentModel> lstData) {
        for(IWComponentModel wc : lstData)
            synchronizeModel(wc, getServerModel(wc));
    }// wcAdded

    protected void wcRemoved(List<? extends IWComponentModel> lstData) {
        for(IWComponentModel wc : lstData)
            log(Level.FINER, LogUtil.wrapCollapsible("Removes component " + wc.getCategory() + ": " + wc.getName(), wc.toHTMLString()));
    }// wcRemoved

    /**
     * @return workflow component util property
     */
    public ObjectProperty<IWComponentUtil> workflowComponentUtilProperty() {
        if(mpropWComponentUtil == null) {
            mpropWComponentUtil = new SimpleObjectProperty<>(this, "workflow component util");
            // Runs only when the value actually changes, so setting the same utility again neither
            // re-registers the listener nor retries.
            mpropWComponentUtil.addListener((observable, oldValue, newValue)->{
                IWComponentUtil oldV = oldValue;
                IWComponentUtil newV = newValue;
                if(oldV != null)
                    oldV.removeWComponentManagerListener(getListenerWComponentManager());
                if(newV != null)
                    newV.addWComponentManagerListener(getListenerWComponentManager());

                // loop around all unsynced elements and sync them
                List<IWComponentModel> lstSync = new ArrayList<>();
                lstSync.addAll(getListUnsync());
                for(IWComponentModel mod : lstSync)
                    synchronizeModel(mod, getServerModel(mod));
                lstSync = null;
            });
        }// if 
        return mpropWComponentUtil;
    }// workflowComponentUtilProperty

}// WorkflowMapModel
