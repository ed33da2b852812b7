package com.pelbera;

import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base class all models extend from. This model is using jfx
 * properties but is also encodable and decodable from/to XML. This abstract
 * class also adds some convenience methods
 * @see IPropertyModel
 * 
 */
public abstract class APropertyModel implements IPropertyModel, IComparablePropertySetupModel<APropertyModel>{

	/**
	 * Default Serial number 
	 */
	private static final long serialVersionUID = 1L;
	
	/** Change listeners of the model */
	private transient PropertyChangeSupport mChangeSupport;
	/** Property of the time data is updated latest */
	private transient LongProperty mpropLatestChange;
	
	/** Name of the parameter model element in xml */
	public static final String XML_ROOT_ELEMENT_NAME 	= "propertyModel";
	/**
	 * Prefixes select how a key is stored and loaded: "parameter-" and "tag-" are declared but not
	 * read here, "array-" keys yield String lists when registered, "pw-" values are kept encoded,
	 * "xml-" values are XML fragments and "xmllist-" holds the XML form of a sub list.
	 */
	public static final String PREFIX_PARAMETER			= "parameter-";
	public static final String PREFIX_ARRAY				= "array-";
	public static final String PREFIX_TAG				= "tag-";
	public static final String PREFIX_PASSWORD			= "pw-";
	public static final String PREFIX_XML				= "xml-";
	public static final String PREFIX_LIST_XML			= "xmllist-";
	/**
	 * Dotted prefixes are still read: loadXML and checkModelProperties rewrite a leading "pw." to
	 * "pw-", "xml." to "xml-" and "xml.list." to "xmllist-", so "pw.secret" becomes "pw-secret".
	 */
	public static final String OLD_PREFIX_PASSWORD		= "pw.";
	public static final String OLD_PREFIX_XML			= "xml.";
	/**
	 * "xml.list." also starts with "xml.", so in loadXML the "xml." rewrite runs first and turns
	 * "xml.list.a" into "xml-list.a"; the "xml.list." rewrite then no longer matches.
	 */
	public static final String OLD_PREFIX_LIST_XML		= "xml.list.";
	
	public static final String P_NAME			= "name";
	public static final String P_DESCRIPTION	= "description";
	public static final String P_UID			= "uid";
	
	/** Property Keys */
	private transient ObservableList<String> mlstRegisteredProperties;
	/** Collection of edited properties and values */
	private transient Map<String, Object> mmapEdited;
	/** Map holding the model-properties */
	private transient ObservableMap<String, StringProperty> mmapProperty;
	/** Map of sublist properties */
	private transient Map<String, ObservableList<?>> mmapSubList;
	
	/**
	 * Map of change listeners to the sub lists for updating the XML when they
	 * are loaded lazy
	 */
	private transient Map<String, ListChangeListener<? super Object>> mmapSubListListener;
	/** Model description */
	private transient String mstrDesc;
	/** HTML model description */
	private transient String mstrHTMLDesc;
	/** List of properties that are currently temporary xml properties */
	private transient List<String> lstXMLProperty;
	
	/** Flag if XML data is set for lazy loading */
	private boolean mfDataSet;
	/** Load status of the instance */
	private boolean mfLoaded;
	
	/** Holding the XML for later */
	private Element mtmpXML;
	/** List holding property keys that already have been loaded */
	private List<String> mlstLoadedProperty;
	
	/**
	 * Create an empty model
	 */
	public APropertyModel() {
		super();
	}

	/**
	 * Add a change listener
	 * @see PropertyChangeListener
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null){
			return;
		}
		getChangeSupport().addPropertyChangeListener(listener);
	}

	/**
	 * Add a change listener for one property
	 * @see PropertyChangeListener
	 */
	@Override
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if(listener == null){
			return;
		}
		getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
	}

	/**
	 * Create a list item or return null if nothing should be added for this 
	 * identifier
	 * @param strKey list to add to
	 * @param strIdentifier identifier of the list item
	 * @return object representing the identifier
	 */
	protected Object createListItem(String strKey, String strIdentifier) {
		// Only registered "array-" keys get String items; the empty string is a type marker that
		// setListXMLElement replaces with the item text.
		if(strKey.startsWith(PREFIX_ARRAY) && registeredProperties().contains(strKey)){
			return "";
		} else {
			return null;
		}
	}
	
	/**
	 * Create the time log string/html representation of the property
	 * @param strPropertyKey 	property key to add to the log
	 * @return 					String log
	 */
	private String createPropertyLog(String strPropertyKey){
		StringBuffer	str = new StringBuffer();
		ObservableList<?> lst = null;
			
		// Passwords never reach the log, not even in decoded form.
		if(isPassword(strPropertyKey)){
			str.append("[PASSWORD]");
		} else if(getPropertyLists().containsKey(strPropertyKey)){
			lst = getPropertyLists().get(strPropertyKey);
			str.append("<ul><li>")
				.append(StringUtil.join(lst, "</li><li>"))
				.append("</li></ul>");
			lst = null;
		} else {
			str.append(getModelProperty(strPropertyKey, ""));
		}
		
		// Capped at 500 characters plus "...", so a 600-character value logs as 503 characters.
		if(str.length() > 500){
			str.setLength(500);
			str.append("...");
		}
		
		return str.toString();
	}

	/**
	 * Return the given key assured to be without prefix
	 * @param strKey key to ensure from prefix
	 * @return key without prefix
	 */
	protected String ensureKeyWithoutListPrefix(String strKey){
		// The longer old prefix is checked on its own branch, and only one prefix is stripped;
		// "xmllist-xmllist-a" becomes "xmllist-a".
		if(strKey.startsWith(PREFIX_LIST_XML)){
			return strKey.substring(PREFIX_LIST_XML.length());
		} else if(strKey.startsWith(OLD_PREFIX_LIST_XML)){
			return strKey.substring(OLD_PREFIX_LIST_XML.length());
		} else {
			return strKey;
		}
	}
	
	/**
	 * Called after XML element has been saved and is going to be returned
	 * @param elRoot the root element
	 */
	protected void elementIsSaved(Element elRoot){
		
	}
	
	/**
	 * Ensure that the model is loaded from the stored XML
	 */
	private void ensureLoaded(){
		// Nothing loads unless XML data was stored for lazy loading; when it was, a full loadXML
		// also sets mfLoaded, so this runs only once.
		if(mfDataSet && !isLoaded()){
			loadXML(mtmpXML, null);
		}
	}
	
	/**
	 * Ensure that the given key is loaded from the stored XML
	 * @param strKey key to test for
	 */
	protected void ensureLoaded(String strKey){
		// The key is marked loaded even when the XML has no entry for it, so a missing key is
		// searched only once and then stays at the empty value loadXML stored.
		if(mfDataSet && !isLoaded(strKey)){
			loadXML(mtmpXML, strKey);
			
			getLoadedProperty().add(strKey);
		}
	}
	
	/**
	 * Properly handle firing of change
	 * @param strPropertyName 	name of the property changed
	 * @param objOld 			old value
	 * @param objNew 			new value
	 */
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew){
		// Fires nothing while the silence counter is above zero; events suppressed that way are
		// not replayed.
		if(!isSilent() && getChangeSupport() != null){
			getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
		}
	}
	
	/**
	 * Do a force update of the internally stored data context
	 */
	public void forceUpdate(){
		updateLatestChange();
	}
	
	/**
	 * Return the change support object used for adding/removing listeners
	 * @return 	PropertyChangeSupport intance
	 */
	private PropertyChangeSupport getChangeSupport(){
		if(mChangeSupport == null){
			mChangeSupport = new PropertyChangeSupport(this);
		}
		return mChangeSupport;
	}
	
	/**
	 * Get the description or empty string if none
	 * @return the description if any or empty string
	 */
	public String getDescription(){
		// Reads the same key as P_DESCRIPTION.
		return getModelProperty("description", "");
	}
	
	/**
	 * Collection of edited values to make it possible to use editing 
	 * functionality. <code>null</code> values represent removed values.
	 * @return the edited values collection
	 */
	@Override
	public Map<String, Object> getEditedValues() {
		if(mmapEdited == null){
			mmapEdited = new HashMap<String, Object>();
		}
		return mmapEdited;
	}

	/**
	 * Return the requested list according to given key
	 * @param strKey key of the wanted list
	 * @return list instance
	 */
	public final ObservableList<?> getList(final String strKey){
		// Creates the list on first access, so this never returns null and every key asked for
		// gets a list, a listener and a listAdded call.
		ObservableList<?>	lst	= getPropertyLists().get(strKey);
	
		if(lst == null){
			//Add the list
			lst = FXCollections.observableArrayList();
			getPropertyLists().put(strKey, lst);
			listAdded(strKey, lst);
			
			//Add change listener
			getPropertyListListeners().put(strKey, new ListChangeListener<Object>() {
				@Override
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends Object> c) {
					setInternallySilent(true);
					try {
						// If this throws anything other than the two caught types, the internal
						// silence counter is never decremented and stays raised.
						setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey), false);
					} catch (IOException | TransformerException e) {
						e.printStackTrace();
					}
					setInternallySilent(false);
				}
			});
			// The listener stays in the map so setListXMLElement can detach and reattach the same
			// instance while rebuilding the list.
			lst.addListener(getPropertyListListeners().get(strKey));
		}
		
		return lst;
	}
	
	/**
	 * Return the identifier of the given list item
	 * @param strKey	key of the list
	 * @param item		item of the list
	 * @return			string identifier of the item
	 */
	protected String getListItemIdentifier(String strKey, Object item){
		// Subclasses supply identifiers; this default writes an empty identifier attribute on
		// every item.
		return "";
	}
	
	/**
	 * Return the xml of the selected list
	 * @param strKey key of the list in question
	 * @return xml of the list
	 * @throws IOException 
	 */
	protected String getListXML(String strKey) throws IOException, TransformerException{
		Document		doc 	= StringUtil.getEmptyDocument(strKey);
		Element			elRoot	= doc.getDocumentElement();
		Element			elItem	= null;
		
		// Marks the key so toXML writes its value as an XML element instead of escaped text.
		if(!getTemporaryXMLProperties().contains(strKey)){
			getTemporaryXMLProperties().add(strKey);
		}
		
		// Locks on the list instance, which getList returns again inside the block; other code
		// that locks the same list is kept out during serialisation.
		synchronized (getList(strKey)) {
			for(Object mod : getList(strKey)){
				//Add item
				elItem	= doc.createElement("item");
				elItem.setAttribute("identifier", getListItemIdentifier(strKey, mod));
				elRoot.appendChild(elItem);
				
				// Items that are neither String nor IPropertyModel produce an empty <item> element
				// with only the identifier.
				if(mod instanceof String)elItem.appendChild(doc.createTextNode((String)mod));
				else if(mod instanceof IPropertyModel)	
					elItem.appendChild(doc.adoptNode(((IPropertyModel)mod).toXML()));
			}
		}
		
		return StringUtil.formatXML(elRoot);
	}
	
	@Override
	public ObservableMap<String, StringProperty> getModelProperties() {
		if(mmapProperty == null){
			mmapProperty = FXCollections.observableHashMap();
		}
		return mmapProperty;
	}
	
	/**
	 * Return the property keys that already have been loaded
	 * @return	List of already loaded property keys
	 */
	private List<String> getLoadedProperty(){
		if(mlstLoadedProperty == null){
			mlstLoadedProperty = new ArrayList<String>();
		}
		return mlstLoadedProperty;
	}
	
	@Override
	public String getModelProperty(String strKey, String strDefault) {
		return getModelProperty(strKey, strDefault, true);
	}
	
	/**
	 * Get a model property or the given default if not set.
	 * @param strKey 		key to seek for
	 * @param strDefault 	default value
	 * @param fLoad			<code>true</code> if the property should be ensured
	 * 						loaded
	 * @return 	the property value of the specific key or return given default
	 * 			if not set
	 */
	public String getModelProperty(String strKey, String strDefault, boolean fLoad) {
		// Loading and reading share the map lock, so the lazy load and the read happen as one
		// step.
		synchronized (getModelProperties()) {
			if(fLoad)ensureLoaded(strKey);
			// Password values are stored encoded and come back decoded from this method; a key
			// that is absent returns the default, and null if the default is null.
			return 	getModelProperties().containsKey(strKey) ? 
						isPassword(strKey) ? 
								StringUtil.decodePassword(
										getModelProperties().get(strKey).get()
								): 
								getModelProperties().get(strKey).get() 
					: strDefault;
		}
	}
	
	@Override
	public StringProperty getModelRealProperty(String strKey) {
		return getModelRealProperty(strKey, true);
	}
	
	/**
	 * Get the actual property instance of the specified key
	 * @param strKey 	key to look for
	 * @param fLoad		<code>true</code> if the value should be ensured loaded
	 * @return 			Real property instance
	 */
	public StringProperty getModelRealProperty(String strKey, boolean fLoad) {
		synchronized (getModelProperties()) {
			if(fLoad)ensureLoaded(strKey);
			// Creates an empty property for an unknown key, so from then on containsKey reports
			// the key even though no value was set.
			if(!getModelProperties().containsKey(strKey))getModelProperties().put(strKey, new SimpleStringProperty(this, strKey, ""));
			return getModelProperties().get(strKey);
		}
	}
	
	/**
	 * Get model properties as HashMap<String,String>
	 * @return 		Map of all model properties in string format
	 */
	public Map<String,String> getModelStringProperties(){
		Map<String,String> map		= new HashMap<String, String>();
		synchronized (getModelProperties()) {
			// A full load comes first so the copy has every key and not only the keys loaded
			// lazily so far.
			ensureLoaded();
			for(String strKey : getModelProperties().keySet()){
				// Passwords in the copy are decoded.
				map.put(strKey, getModelProperty(strKey, null));
			}
			return map;
		}
	}
	
	@Override
	public String getName() {
		return getModelProperty(P_NAME, "");
	}
	
	/**
	 * Return the property list class for the provided key
	 * @param strKey	key of the property list
	 * @return	class type of the list element objects
	 */
	protected Class<?> getPropertyListClass(String strKey){
		// Must agree with createListItem; a non-null class here is what makes modelPropertySet and
		// modelPropertyRemoved treat the key as a list.
		if(strKey.startsWith(PREFIX_ARRAY) && registeredProperties().contains(strKey)){
			return String.class;
		} else {
			return null;
		}
	}
	
	/**
	 * Return the map of property list change listeners
	 * @return	Map of property list change listeners
	 */
	private Map<String, ListChangeListener<? super Object>> getPropertyListListeners(){
		if(mmapSubListListener == null){
			mmapSubListListener = new HashMap<>();
		}
		return mmapSubListListener;
	}
	
	/**
	 * Return the list of sublists instances for the model
	 * @return	Map with keys to sublists of the model
	 */
	private final Map<String, ObservableList<?>> getPropertyLists(){
		if(mmapSubList == null){
			mmapSubList = new HashMap<>();
		}
		return mmapSubList;
	}
	
	/**
	 * Return the value of the property specified by key to save to the xml
	 * formatted file.
	 * @param strKey Key
	 * @return the value
	 */
	protected String getSaveValueToXML(String strKey){
		// Subclasses can return null to leave a key out of toXML, which skips null values.
		return getModelProperty(strKey, null);
	}
	
	/**
	 * Get the temporary log of the model
	 * @return the log
	 */
	public StringBuffer getTempLog() {
		return mstrTempLog;
	}
	
	/**
	 * Return the list of properties in the form of XML that are currently 
	 * temporary XML properties. Meaning they are not yet converted to 
	 * property lists if such exists. Instead of being lists they will be
	 * loaded as XML property.
	 * @return	List of temporary XML properties
	 */
	protected List<String> getTemporaryXMLProperties(){
		if(lstXMLProperty == null){
			lstXMLProperty = new ArrayList<>();
		}
		return lstXMLProperty;
	}
	
	@Override
	public String getUID() {
		// The first read on a model without a UID creates and stores a random UUID, so a getter
		// can change the model and fire events.
		String	strUID = getModelProperty(P_UID, "");
		if(strUID.isEmpty()){
			strUID = UUID.randomUUID().toString();
			setUID(strUID);
		}
		return strUID;
	}
	
	/**
	 * Called after the html string has been created
	 * @param str	string representation that has been created so far
	 */
	protected void htmlStringCreated(final StringBuffer str){
		
	}
	
	/**
	 * Check if the fInternal silence (no notifications and latest change)
	 * field is set
	 * @return <code>true</code> if set silent internally
	 */
	protected boolean isInternallySilent(){
		// A counter rather than a flag: calls nest, and the model stays silent until every true
		// call is matched by a false call.
		if(miInternallySilent > 0){
			return true;
		}
		return false;
	}

	/**
	 * Check if the model is loaded
	 * @return load status
	 */
	private boolean isLoaded() {
		return mfLoaded;
	}

	/**
	 * Check if the given property is loaded
	 * @param strKey property to check if loaded
	 * @return load status of the property
	 */
	private boolean isLoaded(String strKey) {
		// Once the whole model is loaded, every key counts as loaded except keys held back from
		// the XML, which count only after their own load.
		if((isLoaded() && shouldLoadFromXML(strKey)) || getLoadedProperty().contains(strKey)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the log is silent
	 * @return Log silence status
	 */
	protected boolean isLogSilent(){
		if(miLogSilent > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the given key is a password key
	 * @param strKey 	key of the model property
	 * @return		<code>true</code> if the property is a password
	 */
	protected boolean isPassword(String strKey){
		// Both prefixes count here, but toHTMLString hides only the "pw-" form.
		if(strKey.startsWith(OLD_PREFIX_PASSWORD) || strKey.startsWith(PREFIX_PASSWORD)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the model is currently set silent
	 * @return the silence status of the model
	 */
	protected boolean isSilent(){
		if(miSilent > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the given key is a XML key
	 * @param strKey 	key of the model property
	 * @return		<code>true</code> if this is a XML property
	 */
	protected boolean isXML(String strKey){
		if(strKey.startsWith(OLD_PREFIX_XML) || strKey.startsWith(PREFIX_XML)){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public LongProperty latestChangeTimeProperty() {
		if(mpropLatestChange == null){
			// Starts at the creation time of the property, not at the last edit.
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		}
		return mpropLatestChange;
	}

	/**
	 * Called when list is being added and prior to load values from xml to the
	 * added list
	 * @param strKey	key of the list
	 * @param lst		list instance
	 */
	protected void listAdded(String strKey, ObservableList<?> lst){
		
	}
	
	/**
	 * Loads the model from a XML Element object
	 * @param el a xml element with the root-name of {@link #XML_ROOT_ELEMENT_NAME}
	 * @param strKeyLoad Optional key to load from the XML
	 */
	private final void loadXML(final Element el, String strKeyLoad){
		List<Element> lstEl = new ArrayList<Element>();
		String strKey 	= null;
		// enc="true" marks a value that is stored encoded and is decoded on load.
		String strEnc 	= null;
		String strValue = null;
		Element elTmp	= null;
		Element elValue	= null;
		Node childNode	= null;
		boolean fOddKey = false;
		Map<String,String> mapData	= new HashMap<String, String>();
		
		// A non-empty key loads only that key and leaves the model marked as not fully loaded; a
		// null or empty key loads everything.
		if(strKeyLoad != null && strKeyLoad.length() > 0){
			try {
				//Get Node for the provided key
				elTmp 	= (Element)StringUtil.getXPathResult(	el, 
																"./modelProp[./@key='"+strKeyLoad+"']", 
																null, 
																XPathConstants.NODE);
				fOddKey	= false;
				if(elTmp == null){
					//Check if this is a XML with keys that are new elements
					fOddKey	= true;
					// Fallback for keys stored as child elements (d="true"), which are used when a
					// key is not allowed as an attribute.
					elTmp 	= (Element)StringUtil.getXPathResult(	el, 
																	"./modelProp[./key.text()='"+strKeyLoad+"']/value", 
																	null, 
																	XPathConstants.NODE);
				}
				
				strKey = strKeyLoad;
				
				//Get actual key from old key if old key
				if(strKey.startsWith(OLD_PREFIX_XML))strKey		= PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
				if(strKey.startsWith(OLD_PREFIX_PASSWORD))strKey= PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
				if(strKey.startsWith(OLD_PREFIX_LIST_XML))strKey= PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
				
				if(elTmp != null){
					strEnc		= elTmp.getAttribute("enc");
				
					if(strKey.startsWith(PREFIX_XML)){
						strValue = "";
						// Assumes the "xml-" entry has at least one child node; an empty element
						// gives a null childNode and a NullPointerException, which the catch below
						// does not cover.
						childNode = elTmp.getFirstChild();
						do{
							if(childNode.getNodeType() == Node.ELEMENT_NODE){
								try {
									strValue		 	= StringUtil.formatXML(childNode);
									// Only the first child element is kept as the value.
									mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
								} catch (Throwable e) {
									LogUtil.log(Level.SEVERE, "Could not set model property element", e);
								}
								break;
							}
							childNode = childNode.getNextSibling();
						}while(childNode != null);
					} else {
						strValue	= elTmp.getTextContent();
						mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
					} 
				} else {
					// A key missing from the XML is stored as an empty string so later reads do
					// not search again.
					strValue = "";
					mapData.put(strKey, strValue);
				}
			} catch (XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
				LogUtil.log(Level.SEVERE, "Could not load XML", e);
			}
			
			String[] rgstrK 	= mapData.keySet().toArray(new String[0]);
			for(int i = 0, iM = rgstrK.length;i < iM;i++){
				// Values are collected first and set afterwards, so a failing entry does not stop
				// the others from being applied.
				setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true); 
			}
			rgstrK		= null;
			updateLatestChange();
		} else {
			lstEl.clear();
			// A null element loads nothing but still marks the model loaded below.
			childNode = el == null ? null : el.getFirstChild();
			if(childNode != null){
				do{
					// Only direct <modelProp> children are read; the <classTree> element written
					// by toXML is skipped.
					if(childNode.getNodeType() == Node.ELEMENT_NODE && "modelProp".equals(((Element)childNode).getTagName())){
						lstEl.add((Element)childNode);
					}
					childNode = childNode.getNextSibling();
				}while(childNode != null);
			}
			for(int i = 0, iM = lstEl == null ? 0 : lstEl.size();i < iM;i++){
				try {
					elValue 	= lstEl.get(i);
					
					//Check if this is a XML with keys that are new elements
					if("true".equals(elValue.getAttribute("d"))){
						fOddKey	= true;
						strKey 	= (String)StringUtil.getXPathResult(elValue, "./key", null, XPathConstants.STRING);
						strEnc	= elValue.getAttribute("enc");
						elValue 	= (Element)StringUtil.getXPathResult(elValue, "./value", null, XPathConstants.NODE);
					} else {
						fOddKey	= false;
						strKey 		= elValue.getAttribute("key");
						strEnc 		= elValue.getAttribute("enc");
					}
				
					//Get actual key from old key if old key
					if(strKey.startsWith(OLD_PREFIX_XML))strKey		= PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
					if(strKey.startsWith(OLD_PREFIX_PASSWORD))strKey= PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
					if(strKey.startsWith(OLD_PREFIX_LIST_XML))strKey= PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
					
					// Keys a subclass holds back stay in the XML and load later through
					// ensureLoaded(key).
					if(shouldLoadFromXML(strKey)){
						if(strKey.startsWith(PREFIX_XML)){
							strValue = "";
							childNode = elValue.getFirstChild();
							do{
								// Unlike the single-key branch, an empty value element is allowed
								// here and simply gives no value.
								if(childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE){
									try {
										strValue		 	= StringUtil.formatXML(childNode);
										mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
									} catch (Throwable e) {
										LogUtil.log(Level.SEVERE, "Could not set model property element", e);
									}
									break;
								}
								childNode = childNode != null ? childNode.getNextSibling() : null;
							}while(childNode != null);
						} else {
							strValue	= elValue.getTextContent();
							mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
						} 
					}
				} catch (IllegalArgumentException | XPathExpressionException e) {
					e.printStackTrace();
					LogUtil.log(Level.SEVERE, "Could not load XML", e);
				}
			}
			
			String[] rgstrK 	= mapData.keySet().toArray(new String[0]);
			for(int i = 0, iM = rgstrK.length;i < iM;i++){
				// fMoreUpdates is true, so the timestamp is set once after the loop instead of
				// once per key.
				setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true); 
			}
			rgstrK		= null;
			updateLatestChange();
			
			// Old prefixes are converted before the model is marked loaded, and no lazy load for a
			// key follows afterwards.
			checkModelProperties();
			setLoaded(true);
		}
		
		mstrHTMLDesc = null;
		lstEl		= null;
		strKey 		= null;
		strValue	= null;
	}
	
	@Override
	public void log(Level level, Object... rgMessage) {
		if(isLogSilent()){
			return;
		}
		LogUtil.log(level, rgMessage);
	}
	
	@Override
	public void logProperties() {
		// Rows are sized from the map before iterating, so the map must not change while the rows
		// are filled.
		String[][] lstRow = new String[getModelProperties().size()][2];
		int iIndex = 0;
		for(String strMod : getModelProperties().keySet()){
			lstRow[iIndex++] = new String[]{strMod, createPropertyLog(strMod)};
		}
		log(Level.FINER, LogUtil.wrapCollapsible("Model properties", LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
		lstRow	= null;
	}

	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {
		// Only APropertyModel sources are merged; any other type is ignored.
		if(mod == null || !(mod instanceof APropertyModel)){
			return;
		}
		Map<String, String> mapData = new HashMap<String, String>();
		for(String strKey : mod.getEditedValues().keySet()){
			// Keys removed in the source read as absent, so they fall back to this model's current
			// value and are not removed here.
			mapData.put(strKey, ((APropertyModel)mod).getModelProperty(strKey, getModelProperty(strKey, "")));
		}
		
		// Applied silently without clearing; the notification update still runs if anything
		// changed.
		setModelProperties(mapData, false, true);
	}
	
	/**
	 * Called when model property is removed
	 * @param strKey	key of the removed property
	 */
	protected void modelPropertyRemoved(String strKey){
		// Removing the XML form of a list also empties the list.
		if(getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null){
			setListXML(ensureKeyWithoutListPrefix(strKey), null);
		}
	}
	
	/**
	 * Called when model property value is added
	 * @param strKey	key of the added or edited model property
	 * @param strValue	value of the added or edited model property
	 * @param fMoreUpdates if more model properties are right after set
	 */
	protected void modelPropertySet(String strKey, final String strValue, final boolean fMoreUpdates){
		// Skipped during internal silence so a list's own listener does not trigger a rebuild of
		// that list.
		if(getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null && !isInternallySilent()){
			setListXML(ensureKeyWithoutListPrefix(strKey), strValue);
		}
		
		if(!isInternallySilent() && !fMoreUpdates){
			updateLatestChange();
		}
	}
	
	/**
	 * Return the notification list.
	 * @see NotificationData
	 * @return the list with notifications
	 */
	@Override
	public ObservableList<NotificationData> notifications() {
		if(mlstNotification == null){
			mlstNotification = FXCollections.observableArrayList();
			mlstNotification.addListener(new ListChangeListener<NotificationData>() {
				@Override
				public void onChanged(Change<? extends NotificationData> c) {
					// One change can hold several ranges; each range's additions and removals are
					// handed on separately.
					while(c.next()){
						if(!c.getAddedSubList().isEmpty())notificationsAdded(c.getAddedSubList());
						if(!c.getRemoved().isEmpty())notificationsRemoved(c.getRemoved());
					}
				}
			});
		}
		return mlstNotification;
	}
	
	/**
	 * Called when notifications are added
	 * @param lstData Added notification data
	 */
	protected final void notificationsAdded(List<? extends NotificationData> lstData) {
		
	}
	
	/**
	 * Called when notifications are removed
	 * @param lstData Removed notification data
	 */
	protected final void notificationsRemoved(List<? extends NotificationData> lstData) {
		
	}
	
	/**
	 * Do the actual read from object input stream
	 * @param in input to read from
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// Transient fields are not restored; the model is rebuilt from its XML, and this relies on
		// the default values of the silence counters.
		setXML(StringUtil.getXMLRootElement(in.readUTF()));
	}

	/**
	 * Return the registered properties to make it possible to check which kind
	 * of direct local properties that can be set
	 * @return	Observable list with registered property keys
	 */
	public ObservableList<String> registeredProperties(){
		if(mlstRegisteredProperties == null){
			mlstRegisteredProperties = FXCollections.observableArrayList();
		}
		return mlstRegisteredProperties;
	}
	
	@Override
	public void removeModelProperty(String strKey) {
		StringProperty			strOld = null;
		synchronized (getModelProperties()) {
			strOld = getModelProperties().remove(strKey);
			// The key is recorded as removed even if it was not set.
			getEditedValues().put(strKey, null);
			if(strOld != null){
				// Events and the removal hook fire only when a value existed.
				firePropertyChange(strKey, strOld.get(), null);
				modelPropertyRemoved(strKey);
			}
		}
		strOld = null;
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null){
			return;
		}
		getChangeSupport().removePropertyChangeListener(listener);		
	}

	@Override
	public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if(listener == null){
			return;
		}
		getChangeSupport().removePropertyChangeListener(strPropertyName, listener);		
	}
	
	@Override
	public void resetEditedValues() {
		getEditedValues().clear();
	}
	
	/**
	 * Set model description
	 * @param strDescription description
	 */
	public void setDescription(String strDescription) {
		setModelProperty(P_DESCRIPTION, strDescription, false);
	}
	
	/**
	 * Set the internal silence flag
	 * @param fSilent <code>true</code> if model is set to internally silent
	 */
	protected void setInternallySilent(boolean fSilent){
		// Every true call needs a matching false call, or the model stays silent.
		miInternallySilent = miInternallySilent + (fSilent ? 1 : -1);
	}
	
	/**
	 * Set the list with the given key to the value in string XML format. The 
	 * next time the property is gotten the list XML will update accordingly.
	 * @param strKey 		key of the list
	 * @param strValue		value in XML format or <code>null</code>
	 */
	private final void setListXML(String strKey, String strValue){
		String strOld = null;
		try {
			// Rebuilding the XML of the current list puts the key on the temporary XML list as a
			// side effect.
			strOld = getListXML(strKey);
		} catch (IOException | TransformerException e1) {
			e1.printStackTrace();
		}
		
		// Setting the XML the list already has is skipped; null always goes on and clears the
		// list.
		if(strValue != null && strValue.equals(strOld)){
			return;
		}
		
		try {
			setListXMLElement(strKey, strValue == null ? null : StringUtil.getXMLRootElement(strValue));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Do the actual set of the list xml
	 * @param strKey 	key of the list to set
	 * @param elRoot	root element
	 */
	private final void setListXMLElement(String strKey, Element elRoot){
		// The listener is detached so that clearing and refilling the list does not write the
		// partial XML back into the property.
		getList(strKey).removeListener(getPropertyListListeners().get(strKey));
		try{
			NodeList 		lstMod 	= elRoot == null ? null : (NodeList)StringUtil.getXPathResult(elRoot, "./item", null, XPathConstants.NODESET);
			Object 			mod 	= null;
			
			getList(strKey).clear();
			for(int i = 0, iM = lstMod == null ? 0 : lstMod.getLength();i < iM;i++){
				// Items whose identifier createListItem turns down are dropped, which can lose
				// data when the XML is read back.
				mod	= createListItem(strKey, (String)StringUtil.getXPathResult((Element)lstMod.item(i), "./@identifier", null, XPathConstants.STRING));
				if(mod != null){
					// The String marker is replaced by the element's full text content.
					if(mod instanceof String) mod 
						= StringUtil.getXPathResult((Element)lstMod.item(i), ".", null, XPathConstants.STRING);
					else if(mod instanceof IPropertyModel) ((IPropertyModel)mod).setXML((Element)StringUtil.getXPathResult((Element)lstMod.item(i), "./*[1]", null, XPathConstants.NODE));
					
					((List)getList(strKey)).add(mod);
				}
			}
			elRoot 	= null;
			lstMod 	= null;
			mod 	= null;
		}catch (Throwable e) {
			LogUtil.log(Level.SEVERE, "Could not set list XML element", e);
		} finally {
			// Reattached in finally so that a failed parse does not leave the list unobserved.
			getList(strKey).addListener(getPropertyListListeners().get(strKey));
		}
	}
	
	/**
	 * Set the fLoad status of the model
	 * 
	 * @param fLoaded status
	 */
	private void setLoaded(boolean fLoaded) {
		mfLoaded = fLoaded;
	}
	
	/**
	 * Set the log silence status
	 * @param fSilent <code>true</code> to set silent
	 */
	public void setLogSilent(boolean fSilent){
		miLogSilent = miLogSilent + (fSilent ? 1 : -1);
	}

	/**
	 * Set all model properties in one run with optional temporary silence
	 * @param mapData 	Map with properties
	 * @param fClearOld <code>true</code> if old properties should be cleared
	 * @param fSilent	<code>true</code> if model should be temporary set to silent
	 */
	@Override
	public void setModelProperties(Map<String,String> mapData, boolean fClearOld, boolean fSilent){
		boolean fChanged 	= false;
		boolean fChangedTmp	= false;
		
		// This silence is undone only at the end of the method; an exception in between leaves the
		// counter raised.
		if(fSilent)setSilent(true);
		
		synchronized (getModelProperties()) {
			if(fClearOld){
				List<String> lstTmp	= new ArrayList<>();
				lstTmp.addAll(getModelProperties().keySet());
				for(String strTmp : lstTmp){
					// With fClearOld set, a null mapData removes every key, and the call to keySet
					// below then throws a NullPointerException.
					if(mapData == null || !mapData.containsKey(strTmp)){
						removeModelProperty(strTmp);
						fChanged	= true;
					}
				}
				lstTmp	= null;
			}
			
			String[] rgstrK 	= mapData.keySet().toArray(new String[0]);
			for(int i = 0, iM = rgstrK.length;i < iM;i++){
				// Uses the public setter, so password values given in plain text are stored
				// encoded.
				fChangedTmp = setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true); 
				fChanged	= fChanged || fChangedTmp;
			}
			rgstrK		= null;
			updateLatestChange();
		}
		
		if(fSilent)setSilent(false);
		
		// Changes made while silent raise no events, so notifications are updated here instead.
		if(fChanged){
			//Told to be silent for set but changed anyways
			//Force notification update
			updateNotifications();
		}
	}

	@Override
	public boolean setModelProperty(String strKey, String strValue, boolean fMoreUpdates) {
		return setModelPropertyImpl(strKey, strValue, true, fMoreUpdates);
	}

	@Override
	public boolean setModelProperty(String strKey, Element elValue, boolean fMoreUpdates) throws TransformerException {
		return setModelPropertyImpl(strKey, elValue == null ? null : StringUtil.formatXML(elValue), true, fMoreUpdates);
	}
	
	/**
	 * Set a edited param.
	 * @param strKey 				Key of the param
	 * @param strValue 				Value of the param
	 * @param fEncodePasswords 		<code>true</code> if the password should be
	 * 								encoded to the internal property map
	 * @param fMoreUpdates 			<code>true</code> if more properties should
	 * 								be set after the current and latest 
	 * 								change time should be skipped
	 * @return <code>true</code> if something has been edited
	 */
	protected boolean setModelPropertyImpl(String strKey, String strValue, boolean fEncodePasswords, boolean fMoreUpdates) {
		String 			strOld = null;
		boolean			fChanged	= false;
		
		// Cached strings are cleared before every set, even one that changes nothing.
		mstrDesc = null;
		mstrHTMLDesc = null;
		
		synchronized (getModelProperties()) {
			// The old value is read without loading it from the XML. For a key not yet loaded the
			// value counts as new, and a later lazy load would overwrite it.
			strOld = getModelProperty(strKey, null, false);
			if((strOld == null && strValue != null) || (strOld != null && !strOld.equals(strValue))){
				// Setting null removes the key, and the removal records its own edit and event.
				if(strValue == null){
					removeModelProperty(strKey);
					fChanged = true;
				} else {
					getEditedValues().put(strKey, strValue);
					getModelRealProperty(strKey, false).set(fEncodePasswords && isPassword(strKey) ? StringUtil.encodePassword(strValue) : strValue);
					
					// A first set of a key stores the value and runs the hook but fires no event
					// and returns false.
					if(strOld != null){
						fChanged = true;
						firePropertyChange(strKey, strOld, strValue);
					}
					
					modelPropertySet(strKey, strValue, fMoreUpdates);
				}
			}
		}
		
		strOld = null;
		
		return fChanged;
	}
	
	@Override
	public void setName(String strName) {
		setModelProperty(P_NAME, strName, false);
	}

	/**
	 * Set the silence status
	 * @param fSilent <code>true</code> to set silent
	 */
	@Override
	public void setSilent(boolean fSilent){
		miSilent = miSilent + (fSilent ? 1 : -1);
	}

	/**
	 * Set the temporary log of the model
	 * @param strLog the log to set
	 */
	@Override
	public void setTempLog(StringBuffer strLog) {
		mstrTempLog	= strLog;
	}
	
	/**
	 * Set the UID of the model. Normally this is done at creation.
	 * @param strUID the UID to set
	 */
	public void setUID(String strUID){
		setModelProperty(P_UID, strUID, false);
	}
	
	@Override
	public void setXML(Element elXML) {
		// Silent while loading, so loading raises no events; the finally block restores the count
		// even when loading fails.
		setSilent(true);
		try{
			if(elXML != null){
				mtmpXML = elXML;
				mfDataSet = true;
				loadXML(elXML, null);
			}
			// Runs even when the element is null, so checks and notification updates still happen.
			xmlIsSet();
		} catch (Exception e) {
			e.printStackTrace();
 		} finally {
 			setSilent(false);
		}
	}
	
	/**
	 * Register keys that should not be loaded, like huge base 64 binary
	 * properties that should only be loaded on request using
	 * {@link #getModelProperty(String, String)}
	 * @param strKey key to check for loading from XML
	 * @return <code>true</code> if it should be loaded
	 */
	protected boolean shouldLoadFromXML(String strKey) {
		return true;
	}
	
	/**
	 * Return a full string of all model data
	 * @return String representation of all data in the model
	 */
	public String toFullString(){
		StringBuffer	str	= new StringBuffer("Class: ").append(getClass().getName());
		
		// Before a full load only the header is printed, even if some keys were loaded lazily.
		if(isLoaded()){
			for(String strKey : getModelProperties().keySet()){
				str.append("\n\t").append(strKey).append("\t\t\t").append(getModelProperty(strKey, ""));
			}
		} else {
			str.append("\n\t- Data is not yet loaded -");
		}
		
		return str.toString();
	}
	
	@Override
	public String toHTMLString(){
		if(mstrHTMLDesc == null){
			StringBuffer str = new StringBuffer();

			str.append("<h5>").append(getName()).append(" [").append(getClass().getName()).append("]").append("</h5>");
			
			str.append("<table class=\"table table-sm table-striped\">");
			str.append("<tbody>");
			for(String strKey : getModelProperties().keySet()){
				str.append("<tr>");
				
				str.append("<th>").append(StringUtil.htmlEscape(strKey)).append("</th>");
				// Only "pw-" keys are hidden; old "pw." keys are decoded and shown.
				str.append("<td>").append(
						strKey.startsWith(PREFIX_PASSWORD) ? "*** HIDDEN ***" : StringUtil.htmlEscape(getModelProperty(strKey, ""))
				).append("</td>");
				
				str.append("</tr>");
			}
			htmlStringCreated(str);
			str.append("</tbody>");
			str.append("</table>");
			// Cached until the next set or load; adding to a sub list does not clear it.
			mstrHTMLDesc = str.toString();
			str = null;
		}
		
		return mstrHTMLDesc;
	}
	
	@Override
	public String toString() {
		if(mstrDesc == null){
			StringBuffer str = new StringBuffer();
			
			str.append(getName());
			
			mstrDesc = str.toString();
			str = null;
			
		}
		return mstrDesc;
	}

	/**
	 * Return a XML formatted Element instance with {@link #XML_ROOT_ELEMENT_NAME}
	 * root
	 * @throws IOException 
	 */
	@Override
	public Element toXML() throws IOException{
		Document		doc 			= StringUtil.getEmptyDocument(XML_ROOT_ELEMENT_NAME);
		Element			elRoot			= doc.getDocumentElement();
		Element 		elClass			= null;
		Element			elClassItem		= null;
		Element			elParam			= null;
		Element			elParamKey		= null;
		Element			elParamValue	= null;
		
		String			strValue		= null;
		boolean			fOddKey			= false;
		
		elRoot.setAttribute("class", getClass().getName());
		
		elClass	= doc.createElement("classTree");
		// The class tree is written with the data but is not read by loadXML.
		for(Class<?> cls : CommonUtil.getAllClasses(getClass())){
			elClassItem	= doc.createElement("classItem");
			elClassItem.setAttribute("class", cls.getName());
			elClass.appendChild(elClassItem);
		}
		elRoot.appendChild(elClass);
		synchronized (getModelProperties()) {
			for(String strKey : getModelProperties().keySet()){
				strValue = getSaveValueToXML(strKey);
				if(strValue != null){
					elParam = doc.createElement("modelProp");
					// Keys that are not allowed as attributes go into <key>/<value> child elements
					// and set d="true".
					fOddKey	= !StringUtil.isXMLAttributeSafe(strKey);
					elParam.setAttribute("d", (fOddKey ? "true" : "false"));
					
					if(fOddKey){
						elParamKey	= doc.createElement("key");
						elParamKey.appendChild(doc.createTextNode(strKey));
						elParam.appendChild(elParamKey);
						
						elParamValue = doc.createElement("value");
						elParam.appendChild(elParamValue);
					} else {
						elParam.setAttribute("key", strKey);
						elParamValue = elParam;
					}
					
					if(isPassword(strKey)){
						// The attribute is put on the <modelProp> and also on <value> for
						// child-element keys, because loadXML reads enc from the element that
						// carries the value.
						elParam.setAttribute("enc", "true");
						if(fOddKey){
							elParamValue.setAttribute("enc", "true");
						}
					}
					
					if(isPassword(strKey)){
						// getSaveValueToXML returns the decoded value by default, so it is encoded
						// again for writing.
						elParamValue.appendChild(doc.createTextNode(StringUtil.encodePassword(strValue)));
					} else if(!isXML(strKey) && !getTemporaryXMLProperties().contains(strKey)){
						elParamValue.appendChild(doc.createTextNode(strValue));
					} else {
						// XML values that are empty or cannot be parsed are written as an empty
						// element.
						if(strValue.length() > 0)
							try {
								elParamValue.appendChild(doc.adoptNode(StringUtil.getXMLRootElement(strValue)));
							} catch (Exception e) {
								System.err.println("Can not get XML element for key '"+strKey+"' and value: " + strValue);
							}
					}
					elRoot.appendChild(elParam);
				}
			}
		}
		
		elementIsSaved(elRoot);
		
		return elRoot;
	}
	
	/**
	 * Update the latest change time property, making sure the new value
	 * differs from the current one
	 */
	protected void updateLatestChange(){
		long lNew	= System.currentTimeMillis();
		// If the clock has not moved since the last update, one millisecond is added so the
		// property still changes and listeners fire; two updates at 1000 give 1000 and then 1001.
		latestChangeTimeProperty().set(lNew == latestChangeTimeProperty().get() ? lNew+1 : lNew);
		latestChangeTimeProperty().get();
	}
	
	/**
	 * Update the notifications list with active notifications
	 */
	protected void updateNotifications(){
		
	}
	
	/**
	 * Do the actual write to object output stream
	 * @param out output to write to
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		try {
			// If formatting fails, nothing is written and readObject will later fail on the
			// missing string.
			out.writeUTF(StringUtil.formatXML(toXML()));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when the xml is set on the model. Testing of model params is
	 * done at this point too
	 */
	protected void xmlIsSet() {
		checkModelProperties();
		updateNotifications();
	}
	
	@Override
	public final void checkModelProperties() {
		String strNewKey = null;
		
		//Iterate a copy as keys are replaced while converting
		for(String strKey : new ArrayList<>(getModelProperties().keySet())){
			strNewKey	= null;
			
			if(strKey.startsWith(OLD_PREFIX_XML)){
				strNewKey = PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
			}
			if(strKey.startsWith(OLD_PREFIX_PASSWORD)){
				strNewKey = PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
			}
			if(strKey.startsWith(OLD_PREFIX_LIST_XML)){
				strNewKey = PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
			}
			
			if(strNewKey != null){
				// The value is read decoded and set again, so it is stored encoded under the new
				// key. The old key goes first, as its removal clears a list that the new key then
				// fills again.
				String strValue = getModelProperty(strKey, null);
				removeModelProperty(strKey);
				setModelProperty(strNewKey, strValue, false);
			}
		}
		
		try {
			// A failing subclass check is only logged, so loading never stops here.
			checkModelPropertiesImpl();
		} catch (Throwable e) {
			//Make certain that the check of model properties never fails
			LogUtil.log(Level.SEVERE, "Could not check model properties", e);
		}
		
		//Warn about properties that still contain dots
		for(String strKey : getModelProperties().keySet()){
			// Logs the full property table once for each key that contains a dot.
			if(strKey.indexOf(".") != -1){
				String[][] lstRow = new String[getModelProperties().size()][2];
				int iIndex = 0;
				for(String strMod : getModelProperties().keySet()){
					lstRow[iIndex++] = new String[]{strMod, createPropertyLog(strMod)};
				}
				LogUtil.log(Level.WARNING, LogUtil.wrapCollapsible("Found dot property <b>"+strKey+"</b> in " + 
						getClass().getName() + " (" + getName() + ")", LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
			}
		}
	}
	
	/**
	 * Implement for doing checks of the model properties when they have been
	 * set which always means when the model data is set as the properties are
	 * set on start
	 */
	protected void checkModelPropertiesImpl() {
		
	}

	@Override
	public int compare(String strCompareUID, IComparableSetupModel<?> mod) {
		if(mod instanceof APropertyModel){
			// Missing values compare as empty strings; a model of another type always compares as
			// equal.
			return getModelProperty(strCompareUID, "").compareTo(((APropertyModel)mod).getModelProperty(strCompareUID, ""));
		}
		return 0;
	}

	@Override
	public APropertyModel createCopy() throws InstantiationException, IllegalAccessException, IOException{
		APropertyModel mod		= null;
		
		// Needs an accessible no-argument constructor in the subclass.
		mod = getClass().newInstance();
		mod.setXML(toXML());
		// The copy gets a new UUID so it is not taken for the original.
		mod.setUID(UUID.randomUUID().toString());

		return mod;
	}

	@Override
	public APropertyModel createEditableCopy() {
		APropertyModel mod		= null;
		
		try {
			mod = getClass().newInstance();
			mod.setXML(toXML());
			mod.setUID(UUID.randomUUID().toString());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
		}
		
		// Returns null if instantiation fails.
		return mod;
	}
	
	/** Silence counter */
	private int miSilent							= 0;
	/** Log silence counter */
	private int miLogSilent							= 0;
	/** Flag to declare internal silence meaning not notify or update latest change */
	private int miInternallySilent					= 0;
	/** Temporary log of the model */
	private StringBuffer mstrTempLog;
	/** A list of notifications */
	private transient ObservableList<NotificationData> mlstNotification;
}
