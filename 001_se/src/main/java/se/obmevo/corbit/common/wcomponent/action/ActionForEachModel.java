package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWComponentUtil;
import se.obmevo.corbit.common.WorkflowMapModel;

/**
 * The Action for-each list is a component that iterates over a list delimiter separated values, and
 * also uses a bucket resource key to store the iterated value.
 *
 */
public abstract class ActionForEachModel extends AWorkflowActionModel {

    private static final long serialVersionUID = 0x1L;

    // /////////////////////////////////////////////////////////////////////////
    // Private properties
    // /////////////////////////////////////////////////////////////////////////
    private transient ChangeListener<Number> mlistenerMapChange;

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////
    public static final String P_VALUE = "value";
    public static final String P_DELIMITER = "delimiter";
    public static final String P_BUCKET = "bucket";
    public static final String P_WORKFLOW_MAP_XML = "xml-workflowMap";

    // /////////////////////////////////////////////////////////////////////////
    // JavaFX Properties
    // /////////////////////////////////////////////////////////////////////////
    private transient ObjectProperty<WorkflowMapModel> mpropWorkflowMap;
    private transient ObjectProperty<IWComponentUtil> mpropWComponentUtil;

    // /////////////////////////////////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Will handle the child components in this group.
     *
     * @return a list.
     * @see se.obmevo.corbit.common.AWorkflowComponentContainer#getChildComponents()
     */
    @Override
    public List<IWComponentModel> getChildComponents()
    {
        // The returned list is a fresh copy, so callers may change it without touching the sub
        // map's own item list.
        List<IWComponentModel> lst = new ArrayList<IWComponentModel>();

        lst.addAll(getWorkflowMap().getWorkflowItems());

        return lst;
    }

    /**
     * Return the class id.
     *
     * @return the class id.
     * @see se.obmevo.corbit.common.IWComponentModel#getClassID()
     */
    @Override
    public String getClassID()
    {
        // Class id that identifies this list-based for-each action, distinct from the asset
        // variant.
        return "system.action.forEach";
    }

    // /////////////////////////////////////////////////////////////////////////
    // Getters
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Delimiter config property.
     *
     * @return a string instance.
     */
    public String getDelimiter()
    {
        // Empty string when no delimiter is set.
        return getModelProperty(P_DELIMITER, "");
    }

    /**
     * The value from the input.
     *
     * @return a String instance.
     */
    public String getInputValue()
    {
        // Empty string when no input value is set; this is the text the delimiter splits.
        return getModelProperty(P_VALUE, "");
    }

    /**
     * Bucket config property.
     *
     * @return a string instance.
     */
    public String getIteratorBucket()
    {
        // Empty string when no bucket key is set; the bucket is where each iterated value is
        // stored.
        return getModelProperty(P_BUCKET, "");
    }

    /**
     * Will return a change listener for when the workflow map changes.
     *
     * @return a ChangeListener instance
     */
    private ChangeListener<Number> getListenerMapChange()
    {
        // The listener is created once and reused, so removeListener elsewhere finds the same
        // instance that was added.
        if (mlistenerMapChange == null) {
            mlistenerMapChange = new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue,
                        Number newValue)
                {
                    // Any change stamp on the sub map writes its whole XML back into the model
                    // property, keeping the stored XML in step with the map.
                    try {
                        setModelProperty(
                                ActionForEachModel.P_WORKFLOW_MAP_XML,
                                getWorkflowMap().toXML()
                                );
                    } catch (TransformerException | IOException e) {
                        // A failed serialization leaves the previous XML in the property; the
                        // error is only printed.
                        e.printStackTrace();
                    }
                }

            };
        }
        return mlistenerMapChange;
    }

    /**
     * Return the sub workflow map.
     *
     * @return a WorkflowMapModel instance.
     */
    public WorkflowMapModel getWorkflowMap()
    {
        return workflowMapProperty().get();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Overridden methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * When the model property is set.
     *
     * @param strKey the property key
     * @param strValue the property value
     * @see se.obmevo.corbit.common.AWorkflowComponentModel#modelPropertySet(String,String)
     */
    @Override
    protected void modelPropertySet(String strKey, String strValue)
    {
        super.modelPropertySet(strKey, strValue);

        // The listener is detached while the XML is loaded, so setXML's own change stamps do not
        // write the property back while it is being set.
        if (P_WORKFLOW_MAP_XML.equals(strKey)) {
            // Remove previous change listener before adding a new...
            getWorkflowMap().latestChangeTimeProperty().removeListener(
                    getListenerMapChange());

            try {
                // On an IOException the map keeps whatever state setXML left, and the listener is
                // still re-attached below.
                getWorkflowMap().setXML(StringUtil.getXMLRootElement(strValue));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Add back the change listener...
            getWorkflowMap().latestChangeTimeProperty().addListener(
                    getListenerMapChange());
        }

    }

    // /////////////////////////////////////////////////////////////////////////
    // Setters
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Delimiter config property.
     *
     * @param strDelimiter a string.
     */
    public void setDelimiter(String strDelimiter)
    {
        setModelProperty(P_DELIMITER, strDelimiter);
    }

    /**
     * The value from the input.
     *
     * @param strValue a String instance.
     */
    public void setInputValue(String strValue)
    {
        setModelProperty(P_VALUE, strValue);
    }

    /**
     * Bucket config property.
     *
     * @param strIteratorBucket a string
     */
    public void setIteratorBucket(String strIteratorBucket)
    {
        setModelProperty(P_BUCKET, strIteratorBucket);
    }

    /**
     * Set the sub workflow map.
     *
     * @param map a WorkflowMapModel instance.
     */
    public void setWorkflowMap(WorkflowMapModel map)
    {
        // Writes through the property, so modelPropertySet reloads the current sub map from the
        // XML; the given map object itself is not installed.
        try {
            setModelProperty(
                    P_WORKFLOW_MAP_XML,
                    map.toXML());
        } catch (TransformerException | IOException e) {
        }
    }

    /**
     * The action for-each list does not remove the original item.
     *
     * @return false always.
     * @see se.obmevo.corbit.common.AWorkflowComponentModel#willRemoveOriginalItem()
     */
    @Override
    public boolean willRemoveOriginalItem()
    {
        // The for-each list action never removes the original item.
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    // JavaFX property access
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Workflow component util.
     *
     * @return propWorkflowComponentUtil ObjectProperty&lt;IWComponentUtil&gt;
     */
    public ObjectProperty<IWComponentUtil> workflowComponentUtilProperty()
    {
        // Created lazily; the sub map's util property binds to it, so the util set here flows into
        // every installed sub map.
        if (mpropWComponentUtil == null) {
            mpropWComponentUtil = new SimpleObjectProperty<IWComponentUtil>(
                    this,
                    "workflow component util");
        }

        return mpropWComponentUtil;
    }

    /**
     * Workflow map.
     *
     * @return an ObjectProperty&lt;WorkflowMapModel&gt;
     */
    public ObjectProperty<WorkflowMapModel> workflowMapProperty()
    {

        // Lazy setup starts with an empty WorkflowMapModel, bound to the util and watched by the
        // change listener.
        if (mpropWorkflowMap == null) {
            mpropWorkflowMap = new SimpleObjectProperty<WorkflowMapModel>(
                    this,
                    "workflow map",
                    new WorkflowMapModel());

            mpropWorkflowMap.get().workflowComponentUtilProperty().bind(
                    workflowComponentUtilProperty());

            // Add change listener
            mpropWorkflowMap.get().latestChangeTimeProperty().addListener(
                    getListenerMapChange());

            // Swapping the map object moves the listener and binding from the old map to the new
            // one, so only the current map writes back.
            mpropWorkflowMap.addListener((observable, oldValue, newValue)->{

                if (oldValue != null) {
                    oldValue.latestChangeTimeProperty().removeListener(getListenerMapChange());
                    oldValue.workflowComponentUtilProperty().unbind();
                }
                if (newValue != null) {
                    newValue.latestChangeTimeProperty().addListener(getListenerMapChange());
                    // Unbinding first clears any earlier binding the new map had before it is
                    // bound to this component's util.
                    newValue.workflowComponentUtilProperty().unbind();
                    newValue.workflowComponentUtilProperty().bind(
                            workflowComponentUtilProperty());
                }

                // A null map stores a null XML property; otherwise the new map's XML replaces the
                // stored value.
                try {
                    setModelProperty(
                            P_WORKFLOW_MAP_XML,
                            newValue == null ?
                                    null
                                    :
                                    newValue.toXML());
                } catch (TransformerException | IOException e) {
                    e.printStackTrace();
                }

            });
        }

        return mpropWorkflowMap;
    }

}
