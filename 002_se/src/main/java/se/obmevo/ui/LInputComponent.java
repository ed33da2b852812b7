package se.obmevo.ui;

import javax.swing.event.ChangeListener;

public interface LInputComponent {

	/**
	 * Adds a listener that listens for state changes
	 *
	 * @param listener
	 */
	void addChangeListener(ChangeListener listener);
	
	/**
	 * Clears the components input and returns it to its default state
	 */
	void clear();

    /**
     * Returns the component's input as an XML string.
     * <br>Note that if you are using an automatic storage
     * the base classe will typically try to pick a textual 
     * representation of the object and call setInputXML()
     * with this value. In order to avoid ambiguity the 
     * getInputXML() should typically return an xml structure
     * that can be set by calling setInputXML().
     * 
     * @return The XML representation of the input
     */
    String getInputXML();
    
	/**
	 * Removes a listener listening for state changes
	 *
	 * @param listener
	 */
	void removeChangeListener(ChangeListener listener);
    
    /**
     * Converts the string into the corresponding
     * component value.
     * 
     * @param strXML The XML representation that must correspond to the type of object
     */
    void setInputXML(String strXML);

}
