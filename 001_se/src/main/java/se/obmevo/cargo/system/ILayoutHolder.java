package se.obmevo.cargo.system;

/**
 * Holds layout XML by label and notifies registered listeners about layout updates.
 */
public interface ILayoutHolder
{   
    /**
     * XML data bindables can add a listener for layout updates here
     * 
     * @param listener
     */
    public void addXMLLayoutListener(LayoutXMLListener listener);
    
    /**
     * Get layout data
     * 
     * @param strLabel
     * @return layout XML
     */
    public String getCurrentLayoutXML(String strLabel);
    
    /**
     * Removes listener
     * 
     * @param listener
     */
    public void removeXMLLayoutListener(LayoutXMLListener listener);
    
    /**
     * Updates layout
     * @param strLabel
     * @param strData
     */
    public void setLayoutXML(String strLabel, String strData);
    
    /**
     * Updates temporary layout
     * @param strLabel
     * @param strData
     */
    public void setTemporaryLayoutXML(String strLabel, String strData);
    
}
