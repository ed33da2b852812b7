/*
 * Common contract for workflow components, combining database identity, TransferContainer and
 * versioned-model behaviour with serializability. Components carry a class ID, category,
 * description, child components, one input connector UID and a list of output UIDs.
 * checkConfiguration turns a map of object parameters into configuration notes. createCopy narrows
 * the inherited return type, and both it and createVersion may fail with reflective-instantiation
 * or I/O exceptions.
 */
package se.obmevo.corbit.common;

import com.pelbera.IVersionModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IWComponentModel extends IFTDatabaseModel, TransferContainer, IVersionModel, Serializable {
    public abstract boolean canCreateFromClassID(String strClassID);
    
    public List<IStationComponentConfigurationNote> checkConfiguration(Map<String, String> mapObjectParameters);
    
    @Override public IWComponentModel createCopy() throws InstantiationException, IllegalAccessException, IOException;
    public abstract IWComponentModel createVersion() throws InstantiationException, IllegalAccessException, IOException;
    
    public WorkflowComponentCategoryType getCategory();
    
    public List<IWComponentModel> getChildComponents();

    public String getClassID();
    
    public String getClientTypeName();
    
    public abstract String getConnectorInputUID();
    
    public abstract List<String> getConnectorOutputUIDs();
    
    public abstract String getDescription();
    
    public abstract List<String> getExternalToolsNeeded();
    
    /**
     * Get log utility
     * @return log utility
     */
    public abstract IWComponentLogUtil getLogUtil();
    
    public abstract List<String> getSupportedClassIDs();
    
    public abstract void setDescription(String strDesc);
    
    public abstract void setLogUtil(IWComponentLogUtil logUtil);
    
    public abstract String toHTMLString();
}
