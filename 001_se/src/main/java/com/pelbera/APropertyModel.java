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
import java.util.Iterator;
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

import se.obmevo.core.LUtil;

public abstract class APropertyModel
implements IPropertyModel, IComparablePropertySetupModel<APropertyModel> {
	
	private static final long serialVersionUID = 1L;
	private int miSilent = 0, miLogSilent = 0, miInternallySilent = 0;
	private transient PropertyChangeSupport mChangeSupport;
	private transient LongProperty mpropLatestChange;
	public static final String XML_ROOT_ELEMENT_NAME = "propertyModel";
	public static final String PREFIX_PARAMETER = "parameter-";
	public static final String PREFIX_ARRAY = "array-";
	public static final String PREFIX_TAG = "tag-";
	public static final String PREFIX_PASSWORD = "pw-";
	public static final String PREFIX_XML = "xml-";
	public static final String PREFIX_LIST_XML = "xmllist-";
	// keys with old prefix
	public static final String OLD_PREFIX_PASSWORD = "pw.";
	public static final String OLD_PREFIX_XML = "xml.";
	public static final String OLD_PREFIX_LIST_XML = "xml.list.";
	public static final String P_NAME = "name";
	public static final String P_DESCRIPTION = "description";
	public static final String P_UID = "uid";
	private transient ObservableList<String> mlstRegisteredProperties;
	private transient ObservableList<NotificationData> mlstNotification;
	private transient Map<String, Object> mmapEdited;
	private transient ObservableMap<String, StringProperty> mmapProperty;
	private transient Map<String, ObservableList<?>> mmapSubList;
	private transient Map<String, ListChangeListener<? super Object>> mmapSubListListener;
	private transient String mstrDesc, mstrHTMLDesc;
	// keys of list properties whose values are saved as XML
	private transient List<String> lstXMLProperty;
	private StringBuffer mstrTempLog;
	private boolean mfDataSet, mfLoaded;
	private Element mtmpXML;
	// contains keys that are already loaded, i.e. added to the model properties
	private List<String> mlstLoadedProperty;

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) return;
		getChangeSupport().addPropertyChangeListener(listener);
	}
	
	@Override
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) return;
		getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
	}
	
	@Override
	public final void checkModelProperties() {
		String strNewKey = null;
		for (String strKey: new ArrayList<>(getModelProperties().keySet())) {
			strNewKey = null;
			// ensure that no property keys are dot properties (deprecated situation)
			if (strKey.startsWith(OLD_PREFIX_XML)) {
				strNewKey = PREFIX_XML+strKey.substring(OLD_PREFIX_XML.length());
			}
			if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
				strNewKey = PREFIX_PASSWORD+strKey.substring(OLD_PREFIX_PASSWORD.length());
			}
			if (strKey.startsWith(OLD_PREFIX_LIST_XML)) {
				strNewKey = PREFIX_LIST_XML+strKey.substring(OLD_PREFIX_LIST_XML.length());
			}
			if (strNewKey != null) {
				// Uses the decoded getter, and setModelProperty encodes again for password keys,
				// so the stored secret stays encoded under the new key. The old key goes first, as
				// its removal clears a list that the new key then fills again.
				String strValue = getModelProperty(strKey, null);
				removeModelProperty(strKey);
				setModelProperty(strNewKey, strValue);
			}
		}
		try {
			checkModelPropertiesImpl();
		} catch (Throwable e) {
			LUtil.log(Level.SEVERE, "Could not check model properties", e);
		}
		for (String strKey: getModelProperties().keySet()) {
			// Any key still holding a dot is only reported, with a table of every property; keys
			// are not changed here.
			if (strKey.indexOf(".")!=-1) {
				String[][] lstRow = new String[getModelProperties().size()][2];
				int iIndex =0;
				for (String strMod: getModelProperties().keySet()) {
					lstRow[iIndex++] = new String[]{strMod, createPropertyLog(strMod)};
				}
				LUtil.log(Level.WARNING, 
						LogUtil.wrapCollapsible("Found dot property <b>"+strKey+"</b> in "+getClass().getName()+" ("+getName()+")",
								LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
			}
		}
	}
	
	protected void checkModelPropertiesImpl() {
	}
	
	@Override
	public int compare(String strCompareUID, IComparableSetupModel<?> mod) {
		if (mod instanceof APropertyModel) {
			return getModelProperty(strCompareUID, "").compareTo(((APropertyModel) mod).getModelProperty(strCompareUID, ""));
		}
		return 0;
	}
	
	@Override
	public APropertyModel createEditableCopy() {
		APropertyModel mod = null;
		try {
			// Copy built by round-tripping through XML; needs a public no-argument constructor,
			// and on failure returns null.
			mod = getClass().newInstance();
			mod.setXML(toXML());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
		}
		return mod;
	}
	
	/**
	 * Create list item for provided key and identifier.
	 * @param strKey key for property that holds the list that is being edited
	 * @param strIdentifier identifier for element to create
	 * @return a null value or a new object representing the list item
	 */
	protected Object createListItem(String strKey, String strIdentifier) {
		if (strKey.startsWith(PREFIX_ARRAY) && registeredProperties().contains(strKey)) {
			return "";
		}
		return null;
	}
	
	private String createPropertyLog(String strPropertyKey) {
		StringBuffer str = new StringBuffer();
		if (isPassword(strPropertyKey)) {
			str.append("[PASSWORD]");
		} else
		if (getPropertyLists().containsKey(strPropertyKey)) {
			@SuppressWarnings("unchecked")
			ObservableList<Object> lst = (ObservableList<Object>) getPropertyLists().get(strPropertyKey);
			str.append("<ul><li>");
			str.append(StringUtil.join(lst, "</li><li>"));
			str.append("</li></ul>");
			lst = null;
		} else {
			str.append(getModelProperty(strPropertyKey, ""));
		}
		// Long values are cut to 500 characters plus "..." to keep log tables small.
		if (str.length() > 500) {
			str.setLength(500);
			str.append("...");
		}
		return str.toString();
	}
	
	/**
	 * Make sure that the provided key is without list prefix.
	 * @param strKey key value which can be with or without list prefix
	 * @return key without list prefix
	 */
	protected String ensureKeyWithoutListPrefix(String strKey) {
		if (strKey.startsWith(PREFIX_LIST_XML)) return strKey.substring(PREFIX_LIST_XML.length());
		if (strKey.startsWith(OLD_PREFIX_LIST_XML)) return strKey.substring(OLD_PREFIX_LIST_XML.length());
		return strKey;
	}
	
	/**
	 * Method called when XML representation of the pojo is saved.
	 * @param elRoot element that is about to be returned
	 */
	protected void elementIsSaved(Element elRoot) {
		// empty method
	}
	
	/**
	 * Lazy loading: setXML-style data kept in mtmpXML is parsed in full only on first bulk access.
	 * mfDataSet is never set in this class, so the lazy path stays off unless a subclass sets it.
	 */
	private void ensureLoaded() {
		if (mfDataSet && !isLoaded()) {
			loadXML(mtmpXML, null);
		}
	}

	/**
	 * Makes sure that provide key is loaded from XML.
	 * @param strKey key to ensure is loaded
	 */
	protected void ensureLoaded(String strKey) {
		// Loads just one key; it is remembered in the loaded list so later reads do not search the
		// XML again.
		if (mfDataSet && !isLoaded(strKey)) {
			loadXML(mtmpXML, strKey);
			getLoadedProperty().add(strKey);
		}
	}
	
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew) {
		// Edited values are recorded even while silent, so mergeEdited still sees batch changes.
		getEditedValues().put(strPropertyName, objNew);
		if (!isSilent() && getChangeSupport()!=null) {
			getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
		}
	}

	private PropertyChangeSupport getChangeSupport() {
		if (mChangeSupport == null) {
 			mChangeSupport = new PropertyChangeSupport(this);
		}
		return mChangeSupport;
	}
	
	/**
	 * Get description for POJO.
	 * @return POJO description
	 */
	public String getDescription() {
		return getModelProperty(P_DESCRIPTION, "");
	}

	@Override
	public Map<String, Object> getEditedValues() {
		if (mmapEdited == null) mmapEdited = new HashMap<>();
		return mmapEdited;
	}
	
	/**
	 * Get the list that holds values for provided key.
	 * @param strKey key for list to get
	 * @return list of values that matches provided key
	 */
	public final ObservableList<?> getList(String strKey) {
		ObservableList<?> lst = getPropertyLists().get(strKey);
		// First access creates the list, lets subclasses hook in, and attaches the listener that
		// mirrors changes back into a property.
		if (lst == null) {
			lst = FXCollections.observableArrayList();
			getPropertyLists().put(strKey, lst);
			listAdded(strKey, lst);
			getPropertyListListeners().put(strKey, new ListChangeListener<Object>() {
				@Override
				public void onChanged(Change<? extends Object> c) {
					// Counter is raised so that modelPropertySet, reached through
					// setModelProperty, does not parse this XML back into the same list and loop.
					// It is lowered only on the normal path; it must stay balanced with the raise.
					setInternallySilent(true);
					try {
						// Mirrors every list change into a property named with the xmllist-
						// prefix, e.g. list "hosts" is stored under "xmllist-hosts".
						setModelProperty(PREFIX_LIST_XML+strKey, getListXML(strKey));
					} catch (IOException | TransformerException e) {
						e.printStackTrace();
					}
					setInternallySilent(false);
				}
			});
			((ObservableList<Object>) lst).addListener(getPropertyListListeners().get(strKey));
		}
		return lst;
	}
	
	/**
	 * Get identifier for list item.
	 * @param strKey list key
	 * @param item item in list
	 * @return a string unique identifier for the item in the list
	 */
	protected String getListItemIdentifier(String strKey, Object item) {
		return "";
	}
	
	/**
	 * Get XML representation of list.
	 * @param strKey key for list
	 * @return String representing the lists XML content
	 */
	protected String getListXML(String strKey) throws IOException, TransformerException {
		Document doc = StringUtil.getEmptyDocument(strKey);
		Element elRoot = doc.getDocumentElement(), elItem = null;
		// Registers the key so toXML nests this list's XML as elements instead of escaped text.
		if (!getTemporaryXMLProperties().contains(strKey)) {
			getTemporaryXMLProperties().add(strKey);
		}
		// Locks the list so other threads that synchronize on it cannot change it
		// mid-serialization.
		synchronized(getList(strKey)) {
			for (Object mod: getList(strKey)) {
				elItem = doc.createElement("item");
				elItem.setAttribute("identifier", getListItemIdentifier(strKey, mod));
				elRoot.appendChild(elItem);
				if (mod instanceof String) {
					elItem.appendChild(doc.createTextNode((String) mod));
				} else
				if (mod instanceof IPropertyModel) {
					elItem.appendChild(doc.adoptNode(((IPropertyModel) mod).toXML()));
				}
			}
		}
		return StringUtil.formatXML(elRoot);
	}
	
	@Override
	public ObservableMap<String, StringProperty> getModelProperties() {
		if (mmapProperty == null) {
			mmapProperty = FXCollections.observableHashMap();
		}
		return mmapProperty;
	}

	private List<String> getLoadedProperty() {
		if (mlstLoadedProperty == null) {
			mlstLoadedProperty = new ArrayList<>();
		}
		return mlstLoadedProperty;
	}
	
	@Override
	public String getModelProperty(String strKey, String strDefault) {
		return getModelProperty(strKey, strDefault, true);
	}
	
	public String getModelProperty(String strKey, String strDefault, boolean fLoad) {
		synchronized (getModelProperties()) {
			if (fLoad) ensureLoaded(strKey);
			return getModelProperties().containsKey(strKey) ? 
						(isPassword(strKey) ? 
								StringUtil.decodePassword(getModelProperties().get(strKey).get()) 
								: 
								getModelProperties().get(strKey).get()) 
					: strDefault;
		}
	}
	
	@Override
	public StringProperty getModelRealProperty(String strKey) {
		return getModelRealProperty(strKey, true);
	}
	
	public StringProperty getModelRealProperty(String strKey, boolean fLoad) {
		synchronized (getModelProperties()) {
			if (fLoad) ensureLoaded(strKey);
			if (!getModelProperties().containsKey(strKey)) {
				getModelProperties().put(strKey, new SimpleStringProperty(this, strKey, ""));
			}
			return getModelProperties().get(strKey);
		}
	}
	
	public Map<String, String> getModelStringProperties() {
		Map<String, String> map = new HashMap<>();
		synchronized (getModelProperties()) {
			ensureLoaded();
			for (String strKey: getModelProperties().keySet()) {
				map.put(strKey, getModelProperty(strKey, null));
			}
			return map;
		}
	}
	
	/**
	 * Get name of POJO.
	 * @return POJO name
	 */
	@Override
	public String getName() {
		return getModelProperty(P_NAME, "");
	}
	
	protected Class<?> getPropertyListClass(String strKey) {
		if (strKey.startsWith(PREFIX_ARRAY) && registeredProperties().contains(strKey)) {
			return String.class;
		}
		return null;
	}
	
	private Map<String, ListChangeListener<? super Object>> getPropertyListListeners() {
		if (mmapSubListListener == null) {
			mmapSubListListener = new HashMap<>();
		}
		return mmapSubListListener;
	}
	
	private final Map<String, ObservableList<?>> getPropertyLists() {
		if (mmapSubList == null) {
			mmapSubList = new HashMap<>();
		}
		return mmapSubList;
	}
	
	/**
	 * Get value for saving to XML. If null is returned then key and value will be discarded from saving to XML.
	 * @param strKey Key for the property to fetch
	 * @return the value of the property with provided key
	 */
	protected String getSaveValueToXML(String strKey) {
		return getModelProperty(strKey, null);
	}
	
	public StringBuffer getTempLog() {
		return mstrTempLog;
	}
	
	/**
	 * Get list of temporary XML properties, i.e. keys of list properties whose values are saved as XML.
	 * @return List of temporary XML property keys
	 */
	protected List<String> getTemporaryXMLProperties() {
		if (lstXMLProperty == null) {
			lstXMLProperty = new ArrayList<>();
		}
		return lstXMLProperty;
	}
	
	@Override
	public String getUID() {
		// A missing or empty uid is created once and stored, so later calls return the same value.
		String strUID = getModelProperty(P_UID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setUID(strUID);
		}
		return strUID;
	}

	protected void htmlStringCreated(StringBuffer str) {
		// do nothing
	}
	
	/**
	 * Test if this model is internally silent.
	 * @return true if internally silent
	 */
	protected boolean isInternallySilent() {
		if (miInternallySilent > 0) return true;
		return false;
	}
	
	private boolean isLoaded() {
		return mfLoaded;
	}
	
	private boolean isLoaded(String strKey) {
		if (!isLoaded() && !getLoadedProperty().contains(strKey)) return false;
		return true;
	}
	
	/**
	 * Test if logging for this property model is silenced.
	 * @return Test result
	 */
	protected boolean isLogSilent() {
		if (miLogSilent > 0) return true;
		return false;
	}
	
	/**
	 * Test if property value should be encrypted.
	 * @param strKey Property key
	 * @return boolean holding test result
	 */
	protected boolean isPassword(String strKey) {
		if (strKey.startsWith(OLD_PREFIX_PASSWORD) || strKey.startsWith(PREFIX_PASSWORD)) return true;
		return false;
	}
	
	/**
	 * Test if this model is silent.
	 * @return true if silent
	 */
	protected boolean isSilent() {
		if (miSilent > 0) return true;
		return false;
	}
	
	/**
	 * Test if the property key matches and XML content property.
	 * @param strKey property key
	 * @return true if property content is XML
	 */
	protected boolean isXML(String strKey) {
		if (strKey.startsWith(OLD_PREFIX_XML) || strKey.startsWith(PREFIX_XML)) return true;
		return false;
	}
	
	/**
	 * Get latest change timestamp property.
	 * @return latest change time property.
	 */
	@Override
	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		}
		return mpropLatestChange;
	}
	
	protected void listAdded(String strKey, ObservableList<?> lst) {
		
	}
	
	private final void loadXML(Element el, String strKeyLoad) {
		List<Element> lstEl = new ArrayList<>();
		String strKey = null, strEnc = null, strValue = null;
		Element elTmp = null, elValue = null;
		Node childNode = null;
		boolean fOddKey = false;
		if (strKeyLoad == null || strKeyLoad.length() <= 0) {
			lstEl.clear();
			childNode = (el == null ? null : el.getFirstChild());
			if (childNode != null) {
				do {
					if (childNode.getNodeType()==Node.ELEMENT_NODE && "modelProp".equals(((Element) childNode).getTagName())) {
						lstEl.add((Element) childNode);
					}
					childNode = childNode.getNextSibling();
				} while (childNode != null);
			}
			int iM = lstEl == null ? 0 : lstEl.size();
			for (int i = 0; i < iM; i++) {
				try {
					elValue = lstEl.get(i);
					// "d" marks keys written as child elements because the key text is not a valid
					// attribute value; in that case the value and its enc flag sit on the nested
					// value element.
					fOddKey = "true".equals(elValue.getAttribute("d"));
					if (fOddKey) {
						strKey = (String) StringUtil.getXPathResult(elValue, "./key", null, XPathConstants.STRING);
						strEnc = elValue.getAttribute("enc");
						elValue = (Element) StringUtil.getXPathResult(elValue, "./value", null, XPathConstants.NODE);
					} else {
						strKey = elValue.getAttribute("key");
						strEnc = elValue.getAttribute("enc");
					}
					// replace old key with new key
					if (strKey.startsWith(OLD_PREFIX_XML)) {
						strKey = PREFIX_XML+strKey.substring(OLD_PREFIX_XML.length()); 
					}
					if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
						strKey = PREFIX_PASSWORD+strKey.substring(OLD_PREFIX_PASSWORD.length()); 
					}
					if (strKey.startsWith(OLD_PREFIX_XML)) {
						strKey = PREFIX_XML+strKey.substring(OLD_PREFIX_XML.length()); 
					}
					if (shouldLoadFromXML(strKey)) {
						// XML-valued keys keep only the first child element, formatted as a
						// string; text nodes are skipped, and no element child leaves the key
						// unset.
						if (strKey.startsWith(PREFIX_XML)) {
							strValue = "";
							childNode = elValue.getFirstChild();
							do {
								if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
									try {
										strValue = StringUtil.formatXML(childNode);
										setModelProperty(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
									} catch (Throwable e) {
										LUtil.log(Level.SEVERE, "Could not set model property element", e);
									}
									break;
								}
								childNode = (childNode == null ? null : childNode.getNextSibling());
							} while (childNode != null);
						} else {
							strValue = elValue.getTextContent();
							setModelProperty(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
						}
					}
				} catch (IllegalArgumentException | XPathExpressionException e) {
					e.printStackTrace();
					LogUtil.log(Level.SEVERE, "Could not load XML", e);
				}
			}
			// Runs the same migration and subclass check as setXML, then marks the whole model
			// loaded so per-key loads stop.
			checkModelProperties();
			setLoaded(true);
		} else {
			try {
				// Key is inserted into the XPath text as is, so a key holding a single quote
				// breaks the expression and lands in the catch below.
				elTmp = (Element) StringUtil.getXPathResult(el, "./modelProp[./@key='"+strKeyLoad+"']", null, XPathConstants.NODE);
				fOddKey = false;
				if (elTmp == null) {
					fOddKey = true;
					// Fallback for keys stored as child key/value elements, used when toXML found
					// the key not safe as an attribute.
					elTmp = (Element) StringUtil.getXPathResult(el, "./modelProp[./key.text()='"+strKeyLoad+"']/value", null, XPathConstants.NODE);
				}
				strKey = strKeyLoad;
				if (strKey.startsWith(OLD_PREFIX_XML)) {
					strKey = PREFIX_XML+strKey.substring(OLD_PREFIX_XML.length()); 
				}
				if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
					strKey = PREFIX_PASSWORD+strKey.substring(OLD_PREFIX_PASSWORD.length()); 
				}
				if (strKey.startsWith(OLD_PREFIX_XML)) {
					strKey = PREFIX_XML+strKey.substring(OLD_PREFIX_XML.length()); 
				}
				if (elTmp != null) {
					strEnc = elTmp.getAttribute("enc");
					if (strKey.startsWith(PREFIX_XML)) {
						strValue = "";
						childNode = elTmp.getFirstChild();
						do {
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								try {
									strValue = StringUtil.formatXML(childNode);
									setModelProperty(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
								} catch (Throwable e) {
									LUtil.log(Level.SEVERE, "Could not set model property element", e);
								}
								break;
							}
							childNode = childNode.getNextSibling();
						} while (childNode != null);
					} else {
						strValue = elTmp.getTextContent();
						setModelProperty(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
					}
				} else {
					// An absent key is recorded as an empty string, so later reads return ""
					// instead of the caller's default.
					strValue = "";
					setModelProperty(strKey, strValue);
				}
			} catch (XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
				LogUtil.log(Level.SEVERE, "Could not load XML", e);
			}
		}
		mstrHTMLDesc = null;
		lstEl = null;
		strKey = null;
		strValue = null;
	}
	
	@Override
	public void log(Level level, Object... rgMessage) {
		if (isLogSilent()) return;
		LogUtil.log(level, rgMessage);
	}
	
	@Override
	public void logProperties() {
		String[][] lstRow = new String[getModelProperties().size()][2];
		int iIndex =0;
		for (String strMod: getModelProperties().keySet()) {
			lstRow[iIndex++] = new String[]{strMod, createPropertyLog(strMod)};
		}
		log(Level.FINER, LogUtil.wrapCollapsible("Model properties", LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
		lstRow = null;
	}
	
	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {
		if (mod==null || !(mod instanceof APropertyModel)) return;
		for (String strKey: mod.getEditedValues().keySet()) {
			// Copies edited keys from the other model, falling back to this model's current value,
			// or "" when absent.
			setModelProperty(strKey, ((APropertyModel)mod).getModelProperty(strKey, getModelProperty(strKey, "")));
		}
	}
	
	/**
	 * Called after model property with provided key has been removed from this property model.
	 * @param strKey key of the removed property
	 */
	protected void modelPropertyRemoved(String strKey) {
		// Removing a list-backing property clears the matching list.
		if (getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null) {
			// we got an array change due to property removal
			setListXML(ensureKeyWithoutListPrefix(strKey), null);
		}
	}
	
	/**
	 * Called after model property has been set in this property model.
	 * @param strKey Key for property that was set
	 * @param strValue Value from last set operation
	 */
	protected void modelPropertySet(String strKey, String strValue) {
		// Skipped while internally silent, since the change then came from the list itself.
		if (getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null && !isInternallySilent()) {
			// we got an array change due to property set
			setListXML(ensureKeyWithoutListPrefix(strKey), strValue);
		}
		if (!isSilent()) {
			updateLatestChange();
		}
	}
	
	/**
	 * Rebuilds state only through setXML, so every transient field starts null and is created
	 * lazily on first use; nothing else from the stream is read.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setXML(StringUtil.getXMLRootElement(in.readUTF()));
	}
	
	public ObservableList<String> registeredProperties() {
		if (mlstRegisteredProperties == null) {
			mlstRegisteredProperties = FXCollections.observableArrayList();
		}
		return mlstRegisteredProperties;
	}
	
	@Override
	public void removeModelProperty(String strKey) {
		StringProperty strOld;
		synchronized (getModelProperties()) {
			strOld = getModelProperties().remove(strKey);
			if (strOld != null) {
				modelPropertyRemoved(strKey);
				firePropertyChange(strKey, strOld.get(), null);
			}
		}
		strOld = null;
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) return;
		getChangeSupport().removePropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) return;
		getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
	}
	
	@Override
	public void resetEditedValues() {
		getEditedValues().clear();
	}
	
	/**
	 * Set description for POJO.
	 * @param strDescription POJO description
	 */
	public void setDescription(String strDescription) {
		setModelProperty(P_DESCRIPTION, strDescription);
	}
	
	/**
	 * Set the silent state of the model, i.e. no events (internal method).
	 * @param fSilent true to silence the model
	 */
	protected void setInternallySilent(boolean fSilent) {
		// Counter, not flag: every true must be paired with a false, or the model stays silent.
		miInternallySilent += fSilent ? 1 : -1;
	}

	private final void setListXML(String strKey, String strValue) {
		String strOld = null;
		try {
			strOld = getListXML(strKey);
		} catch (IOException | TransformerException e1) {
			e1.printStackTrace();
		}
		// Equal XML means the list already matches, so nothing is rebuilt. A null value always
		// clears the list.
		if (strValue != null && strValue.equals(strOld)) return;
		try {
			setListXMLElement(strKey, strValue == null ? null : StringUtil.getXMLRootElement(strValue));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The list listener is detached while the list is rebuilt from XML so the clear and adds below
	 * do not write the property back; finally always reattaches it, even if parsing fails.
	 */
	private final void setListXMLElement(String strKey, Element elRoot) {
		((ObservableList<Object>) getList(strKey)).removeListener(getPropertyListListeners().get(strKey));
		try {
			NodeList lstMod = elRoot == null ? null : (NodeList) StringUtil.getXPathResult(elRoot, "./item", null, XPathConstants.NODESET);
			Object mod = null;
			getList(strKey).clear();
			int iM = lstMod == null ? 0 : lstMod.getLength();
			for (int i = 0; i < iM; i++) {
				// Only items for which createListItem returns non-null are kept; the base class
				// yields String items only for registered keys with the array- prefix, so any
				// other key loads as an empty list.
				mod = createListItem(strKey, (String) StringUtil.getXPathResult((Element) lstMod.item(i), "./@identifier", null, XPathConstants.STRING));
				if (mod != null) {
					if (mod instanceof String) {
						mod = StringUtil.getXPathResult((Element) lstMod.item(i), ".", null, XPathConstants.STRING);
					} else
					if (mod instanceof IPropertyModel) {
						((IPropertyModel) mod).setXML((Element) StringUtil.getXPathResult((Element) lstMod.item(i), "./*[1]", null, XPathConstants.NODE));
					}
					((List<Object>) getList(strKey)).add(mod);
				}
			}
			elRoot = null;
			lstMod = null;
			mod = null;
		} catch (Throwable e) {
			LUtil.log(Level.SEVERE, "Could not set list XML element", e);
		} finally {
			((ObservableList<Object>) getList(strKey)).addListener(getPropertyListListeners().get(strKey));
		}
	}

	private void setLoaded(boolean fLoaded) {
		mfLoaded = fLoaded;
	}
	
	/**
	 * Set the silent state of the model's logging, i.e. no internal logging.
	 * @param fSilent true to silence the model's logging
	 */
	public void setLogSilent(boolean fSilent) {
		miLogSilent += fSilent ? 1 : -1;
	}

	@Override
	public void setModelProperties(Map<String, String> mapData, boolean fClearOld) {
		Iterator<String> enm = null;
		String strKey = null;
		// Silence is counted, so nested setSilent calls stay silent until every true is matched;
		// one change event is noted after the batch instead of per key.
		setSilent(true);
		synchronized (getModelProperties()) {
			if (fClearOld) {
				// Keys are copied because removal changes the map while it is walked.
				List<String> lstTmp = new ArrayList<>();
				lstTmp.addAll(getModelProperties().keySet());
				for (String strTmp: lstTmp) {
					removeModelProperty(strTmp);
				}
				lstTmp = null;
			}
			enm = mapData == null ? null : mapData.keySet().iterator();
			while (enm != null && enm.hasNext()) {
				strKey = enm.next();
				setModelProperty(strKey, mapData.get(strKey));
			}
		}
		setSilent(false);
		updateLatestChange();
		enm = null;
		strKey = null;
	}
	
	@Override
	public void setModelProperty(String strKey, String strValue) {
		setModelProperty(strKey, strValue, true);
	}
	
	@Override
	public void setModelProperty(String strKey, Element elValue) throws TransformerException {
		setModelProperty(strKey, elValue == null ? null : StringUtil.formatXML(elValue), true);
	}

	protected void setModelProperty(String strKey, String strValue, boolean fEncodePasswords) {
		String strOld;
		mstrDesc = null;
		mstrHTMLDesc = null;
		synchronized (getModelProperties()) {
			// Reads with fLoad false so a set never triggers a lazy load of the same key from the
			// pending XML, which would otherwise overwrite or fire on the value being replaced.
			strOld = getModelProperty(strKey, null, false);
			// Returns without change when the value is equal, or when both old and new are null.
			// The only cases that continue are setting a differing non-null value or removing an
			// existing one.
			if ((strOld != null || strValue==null) && (strOld == null || strOld.equals(strValue)) ) {
				return;
			}
			if (strValue==null) {
				removeModelProperty(strKey);
			} else {
				// Stored form of password keys is encoded; getModelProperty decodes on read, so
				// callers always see plain text. Passing fEncodePasswords false stores the value
				// as given.
				getModelRealProperty(strKey, false).set(fEncodePasswords && isPassword(strKey) ? StringUtil.encodePassword(strValue) : strValue);
				// List-backing keys are synced into their ObservableList here before listeners
				// hear about the change.
				modelPropertySet(strKey, strValue);
				firePropertyChange(strKey, strOld, strValue);
			}
		}
		strOld = null;
	}

	/**
	 * Set name of POJO.
	 * @param strName POJO name
	 */
	@Override
	public void setName(String strName) {
		setModelProperty(P_NAME, strName);
	}
	
	@Override
	public void setSilent(boolean fSilent) {
		miSilent += fSilent ? 1 : -1;
	}
	
	@Override
	public void setTempLog(StringBuffer strLog) {
		mstrTempLog = strLog;
	}
	
	public void setUID(String strUID) {
		setModelProperty(P_UID, strUID);
	}

	@Override
	public void setXML(Element elXML) {
		// Silenced for the whole load; finally lowers the counter even on failure, so it stays
		// balanced.
		setSilent(true);
		try {
			if (elXML != null) loadXML(elXML, null);
			checkModelProperties();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			setSilent(false);
		}
	}
	
	/**
	 * Test if key:value pair shold be loaded from XML.
	 * @param strKey key to test
	 * @return true if value should be loaded
	 */
	protected boolean shouldLoadFromXML(String strKey) {
		return true;
	}

	public String toFullString() {
		StringBuffer str = new StringBuffer("Class: ").append(getClass().getName());
		if (isLoaded()) {
			for (String strKey: getModelProperties().keySet()) {
				str.append("\n\t").append(strKey).append("\t\t\t").append(getModelProperty(strKey, ""));
			}
		} else {
			str.append("\n\t- Data is not yet loaded -");
		}
		return str.toString();
	}
	
	@Override
	public String toHTMLString() {
		// Cached HTML is cleared on every set and load, so it reflects the last change.
		if (mstrHTMLDesc == null) {
			StringBuffer str = new StringBuffer();
			str.append("<h5>").append(getName()).append(" [").append(getClass().getName()).append("]</h5>");

			str.append("<table class=\"table table-sm table-striped\">");
			str.append("<tbody>");
			for (String strKey: getModelProperties().keySet()) {
				str.append("<tr><th>").append(StringUtil.htmlEscape(strKey)).append("</th>");
				str.append("<td>")
					.append(
						strKey.startsWith(PREFIX_PASSWORD) ? 
								"*** HIDDEN ***" 
								: 
								StringUtil.htmlEscape(getModelProperty(strKey, "")))
					.append("</td></tr>");
			}
			
			htmlStringCreated(str);
			
			str.append("</tbody>");
			str.append("</table>");
			
			mstrHTMLDesc = str.toString();
			str = null;
		}
		return mstrHTMLDesc;
	}
	
	@Override
	public String toString() {
		if (mstrDesc==null) {
			StringBuffer str = new StringBuffer();
			str.append(getName());
			mstrDesc = str.toString();
			str = null;
		}
		return mstrDesc;
	}
	
	@Override
	public Element toXML() throws IOException {
		Document doc = StringUtil.getEmptyDocument(XML_ROOT_ELEMENT_NAME);
		Element elRoot = doc.getDocumentElement(), elClass, elClassItem, elParam, elParamKey, elParamValue;
		String strValue = null;
		boolean fOddKey = false;
		elRoot.setAttribute("class", getClass().getName());
		
		elClass = doc.createElement("classTree");
		for (Class<?> cls: CommonUtil.getAllClasses(getClass())) {
			elClassItem = doc.createElement("classItem");
			elClassItem.setAttribute("class", cls.getName());
			elClass.appendChild(elClassItem);
		}
		elRoot.appendChild(elClass);
		
		synchronized (getModelProperties()) {
			for (String strKey: getModelProperties().keySet()) {
				// A null save value leaves the key out of the XML entirely; subclasses can
				// override to hide keys.
				strValue = getSaveValueToXML(strKey);
				if (strValue == null) continue;
				elParam = doc.createElement("modelProp");
				// Keys not safe as an attribute go into a child key element with the value in a
				// sibling value element and d="true", matching what loadXML expects.
				fOddKey = !StringUtil.isXMLAttributeSafe(strKey);
				elParam.setAttribute("d", fOddKey ? "true" : "false");
				if (fOddKey) {
					elParamKey = doc.createElement("key");
					elParamKey.appendChild(doc.createTextNode(strKey));
					elParam.appendChild(elParamKey);
					elParamValue = doc.createElement("value");
					elParam.appendChild(elParamValue);
				} else {
					elParam.setAttribute("key", strKey);
					elParamValue = elParam;
				}
				if (isPassword(strKey)) {
					elParam.setAttribute("enc", "true");
					if (fOddKey) elParamValue.setAttribute("enc", "true");
				}
				if (isPassword(strKey)) {
					elParamValue.appendChild(doc.createTextNode(StringUtil.encodePassword(strValue)));
				} else 
				if (isXML(strKey) || getTemporaryXMLProperties().contains(strKey)) {
					if (strValue.length() > 0) {
						try {
							elParamValue.appendChild(doc.adoptNode(StringUtil.getXMLRootElement(strValue)));
						} catch (Exception e) {
							System.err.println("Can not get XML element for key '"+strKey+"' and value: "+strValue);
						}
					}
				} else {
					elParamValue.appendChild(doc.createTextNode(strValue));
				}
				elRoot.appendChild(elParam);
			}
		}
		elementIsSaved(elRoot);
		return elRoot;
	}
	
	/**
	 * The notifications of this model; the client's for-each actions gather their children's here.
	 */
	@Override
	public ObservableList<NotificationData> notifications() {
		if (mlstNotification == null) {
			mlstNotification = FXCollections.observableArrayList();
		}
		return mlstNotification;
	}

	protected void updateLatestChange() {
		long lNew = System.currentTimeMillis();
		// As in 004's copy: a second change in the same millisecond adds one, so the property
		// still changes and its listeners (a workflow's map XML) hear it.
		latestChangeTimeProperty().set(lNew == latestChangeTimeProperty().get() ? lNew + 1 : lNew);
		latestChangeTimeProperty().get();
	}

	/**
	 * Serialized form is the formatted XML of toXML written as one UTF string, so writeUTF limits
	 * it to 65535 encoded bytes; a larger model makes writeUTF throw. A TransformerException is
	 * printed and nothing is written, so readObject then fails to read.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeUTF(StringUtil.formatXML(toXML()));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
}
