/*
 * Creates components by class ID as the abstract base type, finds one by VCID, and adds or removes
 * WComponentManagerListener instances.
 */
package se.obmevo.corbit.common;

public interface IWComponentUtil {
    public abstract void addWComponentManagerListener(WComponentManagerListener l);
    
    public abstract AWComponentModel createWComponent(String strClassID) throws InstantiationException, IllegalAccessException;
    
    public IWComponentModel getModelWithVCID(String strVCID);
    
    public abstract void removeWComponentManagerListener(WComponentManagerListener l);
}
