package se.obmevo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * <b>ALModel</b> is an all-purpose model for Java applications.
 */
public abstract class ALModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so listeners are never serialised; after deserialisation the field is null and
	 * getChangeSupport recreates an empty support lazily.
	 */
	private transient PropertyChangeSupport mChangeSupport; 
	
	/** 
	 * Different than {@link #mmapTempProperty}, the key-value pairs of this map footprint 
	 * on xml output.
	 */
	private Map<String, Object> mmapProperty;
	
	/** Properties that don't make any footprint on the xml output. Good for any temporary data. */
	private transient Map<String, Object> mmapTempProperty;
	
	/**
	 * Transient cache of getLogString, rebuilt on demand after deserialisation.
	 */
	private transient String mstrLog;
	
	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is 
	 * registered for all properties.
	 * @param listener The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener){
	  // Null listeners are ignored here rather than handed to PropertyChangeSupport.
	  if (listener == null) return;
	  getChangeSupport().addPropertyChangeListener(listener);
	}
	
	/**
	 * Adds a PropertyChangeListener for a specific property. The listener will 
	 * be invoked only when a call on firePropertyChange names that specific 
	 * property. 
	 * @param strPropertyName The name of the property to listen on
	 * @param listener  The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener){
	  if (listener == null) return;
	  getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
  }
  
  /**
   * Notifies all listeners that are registered to respond to every change in this model, 
   * as well as those listening for a change of the property specified in the 
   * argument.
   * 
   * @param strPropertyName The name of the changed property
   * @param objOld The old value of the property
   * @param objNew The new value of the property. 
   */
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew) {
	  // getChangeSupport never returns null, so the check always passes; firing with no listeners
	  // has no effect.
	  if (getChangeSupport() != null) getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
  }
  
	/**
	 * Convert an xml-formatted string into an {@code ALModel} object.
	 * @param strXML An XML-formatted string.
	 * @return An {@code ALModel} object, or {@code null} if the conversion failed.
	 */
	public static ALModel fromXML(String strXML) throws IOException, 
			InstantiationException, IllegalAccessException , ClassNotFoundException, 
			XPathExpressionException, IllegalArgumentException {
		try {
	    // Any failure during parsing or reflection is printed and turned into a null result, so
	    // callers must check for null even though the throws clause lists exceptions.
	    return fromXMLElement(LUtil.getXMLDocument(strXML).getDocumentElement());
    }
    catch (InstantiationException | IllegalAccessException
        | ClassNotFoundException | XPathExpressionException
        | IllegalArgumentException | IOException e) {
    	e.printStackTrace();
    	return null;
    } 
	}
	
	/**
	 * Convert the xml element {@code elRoot} to a corresponding {@code ALModel} object.
	 * @param elRoot xml element that correspond to the new {@code ALModel} object.
	 * @return A new {@code ALModel} object.
	 * @throws ClassNotFoundException Will be thrown when the class of the model or of a 
	 * 				sub-model object could not be found. 
	 */
	public static ALModel fromXMLElement(Element elRoot) throws 
			InstantiationException, IllegalAccessException , ClassNotFoundException, 
			XPathExpressionException, IllegalArgumentException{
		String strClass = elRoot.getAttribute("className");
		String strKey = null; 
		String strType = null; 
		NodeList lst = null;
    // Loading with initialize=false defers static initialisers until newInstance; asSubclass
    // throws ClassCastException if the named class is not an ALModel, which is not caught by
    // fromXML. The class needs an accessible no-argument constructor.
    Class<? extends ALModel> cls = Class.forName(strClass, false, 
    		ALModel.class.getClassLoader()).asSubclass(ALModel.class);
    ALModel mod = cls.newInstance();
    // Only direct "p" children are read, so nested sub-model properties are not merged into this
    // model. Entries whose type is neither "string" nor "model" are skipped.
    lst = (NodeList)LUtil.getXPathResult(elRoot, "./p", null, XPathConstants.NODESET);
    int iM = lst == null ? 0 : lst.getLength();
    for (int i = 0; i < iM; i++){
     strKey = ((Element)lst.item(i)).getAttribute("k");
     strType = ((Element)lst.item(i)).getAttribute("type");
     if ("string".equals(strType)) mod.getProperties().put(
    		 strKey, ((Element)lst.item(i)).getTextContent());
     // the sub-model is the first child element of its property element
     else if ("model".equals(strType)) mod.getProperties().put(strKey, 
    		 fromXMLElement((Element)LUtil.getXPathResult((Element)lst.item(i), "./*[1]", 
                     null, XPathConstants.NODE)));
    	}
    strClass = null;
    strKey = null;
    strType = null;
    lst = null;
    return mod;
	}
	
	private PropertyChangeSupport getChangeSupport(){
	  if (mChangeSupport == null) mChangeSupport = new PropertyChangeSupport(this);
	  return mChangeSupport;
  }
	  
	/**
   * Get a string log of this model, its properties and its type.
   */
	protected String getLogString(){
	  // The log is built once and cached; every mutator of the persistent map has to reset mstrLog
	  // to null, otherwise toString returns stale text. Changes made directly through
	  // getProperties() bypass this reset.
	  if (mstrLog == null) {
	    mstrLog = "Model of class " + getClass().getName();
	    for (String strKey : getProperties().keySet()) mstrLog += 
	        "\n\t" + strKey + ":\t" + getProperties().get(strKey);
	    mstrLog += "\n --- end of model of class " + getClass().getName();
	  }
		return mstrLog;
  }
 
	/**
   * Get the property map of this model.
   */
	public Map<String, Object> getProperties(){
	  if (mmapProperty == null) mmapProperty = new HashMap<String, Object>(); 
	  return mmapProperty;
	}
	
	/** 
	 * Get the value of a property. If no such property exists, the temporary property 
	 * with the same key is returned; if neither exists, the default object will be returned. 
	 */
	@SuppressWarnings("unchecked")
  public <E> E getProperty(String strKey, E objDefault) {
	  // Persistent properties win over temporary ones with the same key; the cast is unchecked, so
	  // a wrong E only fails at the caller's use site with a ClassCastException.
	  return hasProperty(strKey) ? (E)getProperties().get(strKey) : 
      hasTempProperty(strKey) ? (E)getTempProperties().get(strKey) :	objDefault;
  }
	
	/**
	 * Get all PropertyChangeListeners added to this model. 
	 */
	protected PropertyChangeListener[] getPropertyChangeListeners(){
		// Returns an empty array without creating the support object, unlike the named-property
		// overload below, which creates it.
		if (mChangeSupport == null) return new PropertyChangeListener[0];
		return mChangeSupport.getPropertyChangeListeners();
	}
	
	/**
	 * <p>
	 Get all PropertyChangeListeners added to this model associated with the named property name. 
	 *</p> 
	 * @param strPropertyName
	 */
	protected PropertyChangeListener[] getPropertyChangeListeners(String strPropertyName){
		return getChangeSupport().getPropertyChangeListeners(strPropertyName);
	}
	
	/**
	 * Extract all properties of String type from this model. The returned property map 
	 * is independent of the model, i.e. changes in the former does not affect the latter, 
	 * and vice versa.
	 * @return New map instance containing the {@code String} properties. 
	 */
	public Map<String, String> getStringProperties() {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> iter =  getProperties().keySet().iterator();
		String strKey = null; Object objValue = null;
    while (iter.hasNext()){
      // Values are read through getProperty, but keys come only from the persistent map, so
      // temporary properties are never included.
      strKey = iter.next(); objValue = getProperty(strKey, null);
      if (objValue != null && objValue instanceof String)
      	map.put(strKey, (String)objValue);
    }	
    iter = null; strKey = null; objValue = null;
		return map;
  }

	/**
   * Get the temporary property map of this model.
   */
	public Map<String, Object> getTempProperties(){
	  if (mmapTempProperty == null) mmapTempProperty = new HashMap<String, Object>(); 
	  return mmapTempProperty;
	}

	/**
	 * Get a temporary property.
	 */
	@SuppressWarnings("unchecked")
	public <E> E getTempProperty(String strKey, E objDefault) {
  	return hasTempProperty(strKey) ? (E)getTempProperties().get(strKey) : objDefault;
  }
	
	/**
	 * Returns <b>true</b> if this model has a property with name {@code strKey} stored 
	 * in {@code mmapProperty}, {@code false} otherwise.
	 */
  public boolean hasProperty(String strKey) {
    return getProperties().containsKey(strKey);
  }

  /**
	 * Returns <b>true</b> if this model has a temporary property with name {@code strKey}, 
	 * {@code false} otherwise.
	 */
  public boolean hasTempProperty(String strKey) {
	  return getTempProperties().containsKey(strKey);
  }
  
  /**
   * Remove a PropertyChangeListener from the listener list. This removes a PropertyChangeListener that was 
   * registered for all properties.
   * @param listener The PropertyChangeListener to be removed
   */
	public void removePropertyChangeListener(PropertyChangeListener listener){
	  if (listener == null) return;
	  getChangeSupport().removePropertyChangeListener(listener);
	}
	
	/**
   * Remove a PropertyChangeListener for a specific property.
   * @param strPropertyName The name of the property that was listened on
   * @param listener The PropertyChangeListener to be removed
   */
	public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener){
	  if (listener == null) return;
	  getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
  }

  /**
   * Set many properties at once. Any key-value pairs in {@code mapProp} will overwrite its 
   * existing counterpart.
   * @param mapProp
   */
	public void setProperties(Map<String, Object> mapProp) {
    // Writes straight into the persistent map without firing change events; the log cache is reset
    // afterwards.
    LUtil.copyMap(mapProp, getProperties(), true);
    mstrLog = null;
  }

	/**
	 * Set a property of this model. Notice that this method will fire a property change 
	 * event. Setting a property to {@code null} removes it.
	 * @param strKey
	 * @param objValue
	 * @return Whether or not the value of this property did change.  
	 */
	public boolean setProperty(String strKey, Object objValue) {
		return setProperty(strKey, objValue, false);
  }

	/**
	 * Set a property and force a PropertyChangeEvent if the forced flag is on.
	 */
	public boolean setProperty(String strKey, Object objValue, boolean fForceChange) {
		Object objOld = getProperties().get(strKey);
		// A change counts when the value goes from absent to present or when equals() reports a
		// difference; a null to null call, or setting an equal value, returns false without
		// firing. Note that objOld is read from the persistent map only, so a temporary value
		// with the same key is not taken as the old value.
		if (fForceChange || (objOld == null && objValue != null) || (objOld != null && !objOld.equals(objValue))){ 
		  // The cached log text reflects the property map, so it is cleared before the map
		  // changes; setTempProperty leaves it alone because temporary values are not part of the
		  // log.
		  mstrLog = null;
    	if (objValue == null) getProperties().remove(strKey); else 
    		getProperties().put(strKey, objValue);
  		// When forced, the old value passed is "" for a null new value and null otherwise, so old
  		// and new always differ and PropertyChangeSupport does not suppress the event; without
  		// forcing it would drop an event whose old and new values are equal and non-null.
  		firePropertyChange(strKey, fForceChange ? objValue == null ? "" : null : objOld, objValue);
  		objOld = null;
  		return true;
		}
		else return false;
  }
	
	/**
	 * Set a temporary property of this model. Notice that this method will 
	 * fire a property change event.
	 * @param strKey
	 * @param objValue
	 */
	public void setTempProperty(String strKey, Object objValue) {
		// Unlike setProperty this always fires, but PropertyChangeSupport still suppresses the
		// event when old and new are equal and non-null. A temporary key shadowed by a persistent
		// one reports the persistent value as old.
		Object objOld = getTempProperty(strKey, null);
		if (objValue == null) getTempProperties().remove(strKey); else 
			getTempProperties().put(strKey, objValue);
		firePropertyChange(strKey, objOld, objValue);
		objOld = null;
  }

	/**
	 * Get a string log of this model.
	 */
	@Override
  public String toString() {
	  return getLogString();
	}
	
	/**
	 * Write model properties as an XML-formatted {@code String} object.
	 */
  public String toXML() throws TransformerException, IOException {
    return LUtil.formatXML(toXMLElement());
  }
  
  /**
   * Write all properties of this model to a newly created xml element. 
   * The new element will have the form:
   * <p>{@code <model className="[the class name]">
   * <p>    <p k="[key name]" type="[string]">[value]</p>
   * <p>    ...
   * <p></model>}
   * 
   * @return A new xml element containing all properties of this model 
   * and its belonging sub-models.
   */
  public Element toXMLElement() throws IOException {
    Document doc = LUtil.getEmptyDocument("model");
    Element elRoot = doc.getDocumentElement(), elProp = null;
    Object objValue = null;
    elRoot.setAttribute("className", this.getClass().getName());
    // Only String and ALModel values are written; other types and null values are silently
    // dropped, so they do not survive a round trip through fromXML.
    for (String strKey : getProperties().keySet()){
      objValue = getProperties().get(strKey);
      if (objValue != null) {
        elProp = doc.createElement("p");
        elProp.setAttribute("k", strKey);
        if (objValue instanceof String){
          elProp.setAttribute("type", "string");
          elProp.appendChild(doc.createTextNode(objValue.toString()));
          elRoot.appendChild(elProp);
        } 
        else if (objValue instanceof ALModel){
          elProp.setAttribute("type", "model");
          // The sub-model element belongs to its own document and must be adopted before
          // appending, otherwise appendChild throws a WRONG_DOCUMENT_ERR DOMException. A model
          // that contains itself recurses without end.
          elProp.appendChild(doc.adoptNode(((ALModel)objValue).toXMLElement()));
          elRoot.appendChild(elProp);
        }
      }
    }
    doc = null; elProp = null; objValue = null;
    return elRoot;
  }
}
