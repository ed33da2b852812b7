package se.obmevo.core;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.ALModel;
import se.obmevo.UIDData;

/**
 * Base class to hold system data. Inheriting classes may override {@link SystemData#createLogInfoCompact()} and
 * {@link SystemData#createLogInfoFull()} to generate their own compact and complete log strings.
 *
 */

public abstract class SystemData extends ALModel implements Comparable<Object>, Serializable {
    static final long serialVersionUID = 3332221L;

    /**
     * EventListenerList that should be used instead of the standard one from {@link ALModel}
     */
    protected transient EventListenerList mlstListener2;

    public static final String PROP_NAME = "name";
    public static final String PROP_WARNING_LIST = "warningList";
    public static final String PROP_ERROR_LIST = "errorList";

    private SimpleDateFormat msdfDate;
    private SimpleDateFormat msdfTime;

    private Map<String, Boolean> mmapPropXML;
    private int miSystemID;

    private String mstrLogInfo;
    private String mstrLogInfoCompact;

    /**
     * Transient lists come back null after deserialisation; the getters recreate them empty.
     */
    private transient List<String> mlstWarning;
    private transient List<String> mlstError;

    /**
     * Creates instance of {@code SystemData} with ID set to -1.
     */

    public SystemData() {
        this(-1);
    }

    /**
     * Creates instance of {@code SystemData} with the specified ID of the system data.
     *
     * @param iID the ID of the system data.
     */

    public SystemData(int iID) {
        super();
        setSystemID(iID);
    }

    /**
     * Adds a listener on {@link SystemData}
     *
     * @param listener the SystemDataListener to add.
     */

    public void addSystemDataListener(SystemDataListener listener) {
        getListeners().add(SystemDataListener.class, listener);
    }

    /**
     * Returns true if all entries in the two {@code SystemData} are equal and that all property are in the other
     * {@code SystemData}.
     *
     * @param data1      first {@code SystemData}
     * @param data2      second {@code SystemData}
     * @param fCheckValue if {@code true} a check is made if each value is the same in first and second {@code SystemData},
     *                   otherwise only the keys are checked.
     * @return true if the {@code SystemData} contain the same entries
     */

    private static final boolean checkProperties(SystemData data1, SystemData data2, boolean fCheckValue) {
        // Either side being null makes the result false rather than treating two nulls as equal.
        boolean fSame = (data1 != null) && (data2 != null);
        Map<String, Object> hs1 = null;
        Iterator<String> enm = null;
        Map<String, Object> hs2 = null;
        List<String> vChecked = new ArrayList<String>();
        String strKey = null;
        Object objValue = null;

        // Make sure no null exists
        if (fSame) {

            hs1 = data1.getProperties();
            hs2 = data2.getProperties();

            enm = (hs1 == null) ? null : hs1.keySet().iterator();
            while (fSame && (enm != null) && (enm.hasNext())) {
                strKey = enm.next();
                objValue = hs1.get(strKey);
                vChecked.add(strKey);
                // A key present in data2 with a null value counts as absent only through
                // containsKey; when values are checked, a null value in data1 is dereferenced by
                // equals, so both maps must hold non-null values for a value comparison.
                fSame = hs2.containsKey(strKey) && (!fCheckValue || objValue.equals(hs2.get(strKey)));
            }

            // Second pass only visits keys missing from the first map's key set, so each shared
            // key is compared once; together the passes require both key sets to be identical.
            enm = (hs2 == null) ? null : hs2.keySet().iterator();
            while (fSame && (enm != null) && (enm.hasNext())) {
                strKey = enm.next();
                if (!vChecked.contains(strKey)) {
                    objValue = hs2.get(strKey);
                    // The symmetric check matters only for keys in hs2 alone; since the first pass
                    // already covered every key of hs1, any key reaching here makes the result
                    // false unless hs1 also has it.
                    fSame = hs1.containsKey(strKey) && (!fCheckValue || objValue.equals(hs1.get(strKey)));
                }
            }
        }

        hs1 = null;
        enm = null;
        hs2 = null;
        vChecked = null;
        strKey = null;
        objValue = null;

        return fSame;
    }

    /**
     * Removes cached information regarding this object.
     *
     */

    public void clearLogInfo() {
        mstrLogInfo = null;
        mstrLogInfoCompact = null;
    }

    /**
     * Compares this object with the specified object. It compares the {@code toString} method of the objects,
     * which by default is the data name.
     *
     * @param obj object to be compared.
     * @return a negative integer, zero, or a positive integer as this object
     *       is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(Object obj) {
        // Ordering follows toString, which defaults to the data name, so items with equal names
        // compare as 0 even when their IDs differ.
        return toString().compareTo(obj.toString());
    }

    /**
     * Makes a new copy of this {@code SystemData}.
     *
     * @return the new instance.
     * @throws InstantiationException if the object can't be initiated.
     * @throws IllegalAccessException if it can't be called.
     */

    public SystemData copy() throws InstantiationException, IllegalAccessException {
        return copy(-1);
    }

    /**
     * Makes a new copy of this {@code SystemData} with the specified ID.
     *
     * @param iSystemID the new {@code SystemData} ID.
     * @return the new instance.
     * @throws InstantiationException if the object can't be initiated.
     * @throws IllegalAccessException if it can't be called.
     */

    public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException {
        // The copy is made with the no-argument constructor of the runtime class, so every
        // subclass used with copy must have an accessible one.
        @SuppressWarnings("unchecked")
        SystemData dataCopy = ((Class<SystemData>) getClass()).newInstance();
        dataCopy.setSystemID(iSystemID);
        // The properties and xml flags of this object are copied into the new instance; the error
        // and warning lists are not carried over.
        dataCopy.setDataProperties(this.getProperties(), getDataPropertiesXML());
        return dataCopy;
    }

    /**
     * Creates a compact log string. It is normally only the class name, the system data name and ID.
     *
     * @return compact log string
     */

    protected String createLogInfoCompact() {
        StringBuffer str = new StringBuffer();
        str.append(getClass().getName()).append(": ").append(getDataName()).append(", ID ").append(getSystemID());
        return str.toString();
    }

    /**
     * Creates the full log string. It is normally the class name, the system data name, the ID and all properties.
     *
     * @return full log string
     */

    protected String createLogInfoFull() {
        StringBuffer str = new StringBuffer();
        Map<String, Object> hs = getProperties();
        Iterator<String> enm = (hs == null) ? null : hs.keySet().iterator();
        String strKey = null;
        Object objValue = null;
        String strTitle = null;
        String strShownValue = null;
        
        str.append("<table class=\"table table-sm table-striped\">")
        	.append("<tr><td colspan=2><b>").append(getClass().getName()).append(": ").append(getDataName()).append(", ID ").append(getSystemID()).append("</b></td></tr>");
        
        while ((enm != null) && (enm.hasNext())) {
            strKey = enm.next();
            objValue = hs.get(strKey);
            // Map values are rendered as a nested html table, other non-null values through
            // toString, and null as an empty cell.
            strTitle = (objValue == null) ? "" : (objValue instanceof Map) ? LUtil.mapToHTMLTable((Map<?, ?>) objValue) : objValue.toString();
            strShownValue = strTitle;

            // Long string values are cut to 499 characters plus an ellipsis for display, e.g. a
            // 600-character value becomes 500 characters shown; the title attribute still carries
            // the full text.
            if ((objValue != null) && (objValue instanceof String) && (strShownValue.length() > 500)) {
                strShownValue = strShownValue.substring(0, 499) + "\u2026";
            }

            // Xml values are escaped so their markup shows as text in the table; the password mask
            // only applies to non-xml string values or non-string values, as the else branch
            // shows.
            if ((objValue != null) && (objValue instanceof String) && (isDataPropertyXML(strKey))) {
            	strShownValue = LUtil.string2safeXMLLog(strShownValue);
            }
            else if (isDataPropertyPassword(strKey)) strShownValue = strTitle = "*** [Password not shown]";
            else if (objValue instanceof String) strShownValue = LUtil.string2safeXMLParameter(strShownValue);
            
            str.append("<tr><td>").append(LUtil.string2safeXMLParameter(strKey)).append("</td><td title=\"").append(LUtil.string2safeXMLParameter(strTitle)).append("\">").append(strShownValue).append("</td></tr>");
        }
        
        str.append("</table>");

        hs = null;
        enm = null;
        strKey = null;
        objValue = null;
        strTitle = null;
        strShownValue = null;
        return str.toString();
    }

    /**
     * Compare if object is the same as this object. Objects of the same class are equal if their system IDs
     * are the same; if the ID is -1 the comparison of the super class is used.
     *
     * @return true if the objects are equal, false otherwise.
     */

    @Override
    public boolean equals(Object obj) {
        int iID = getSystemID();
        boolean fEqual = false;

        // Classes are compared by their toString, so a subclass instance is never equal to a base
        // class instance even with the same ID.
        if ((obj != null) && (obj.getClass().toString().equals(getClass().toString()))) {
            fEqual = (iID == ((SystemData) obj).getSystemID());

            // ID -1 marks an instance without a real ID; two such instances fall back to the
            // superclass equality instead of all being equal.
            if (fEqual && (iID == -1)) {
                fEqual = super.equals(obj);
            }
        }
        return fEqual;
    }

    /**
     * Formats a date the same way it is formatted in this class with its current date format.
     *
     * @param date the date to format.
     * @return formatted date.
     */

    protected String formatDate(Date date) {
        return getFormatDate().format(date);
    }

    /**
     * Returns the name of this {@code SystemData}.
     *
     * @return the name.
     */

    public String getDataName() {
        String strName = getDataProperty(PROP_NAME);
        return (strName == null) ? "" : strName;
    }

    /**
     * Returns a {@link Map} showing which property that should be handled as xml. The
     * key is the property key and the value a {@code Boolean}. If it is {@link Boolean#TRUE} the
     * property is handled as xml.
     *
     * @return the map, created if it doesn't exist.
     */

    public Map<String, Boolean> getDataPropertiesXML() {
        if (mmapPropXML == null) {
            mmapPropXML = new HashMap<String, Boolean>();
        }
        return mmapPropXML;
    }

    /**
     * Returns the data property to the specified key, returns {@code null} if it isn't a {@link String}
     * or it doesn't exist.
     *
     * @param strKey the key to the property.
     * @return value or {@code null} if not exist.
     */

    public String getDataProperty(String strKey) {
        Object obj = getProperties().get(strKey);
        // Only String values are returned; other stored types read as null.
        return ((obj != null) && (obj instanceof String)) ? (String) obj : null;
    }

    /**
     * Gets current list of errors.
     *
     * @return error list.
     */

    public List<String> getErrorList() {
        if (mlstError == null) {
            mlstError = new ArrayList<String>();
        }
        return mlstError;
    }

    /**
     * Gets date format, the same one is used when both parsing and generating strings. The default format is
     * {@code yyyy-MM-dd}.
     *
     * @return the format.
     */

    public SimpleDateFormat getFormatDate() {
        if (msdfDate == null) {
            msdfDate = new SimpleDateFormat("yyyy-MM-dd");
        }
        return msdfDate;
    }

    /**
     * Gets time format, the same one is used when both parsing and generating strings. The default format is
     * {@code yyyy-MM-dd HH:mm:ss}.
     *
     * @return the format.
     */

    public SimpleDateFormat getFormatTime() {
        if (msdfTime == null) {
            msdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return msdfTime;
    }

    /**
     * Gets the {@link EventListenerList} used by this class, created on first use. This method is protected
     * so it can be used by inheriting classes.
     *
     * @return the listener list.
     */

    protected EventListenerList getListeners() {
        if (mlstListener2 == null) {
            mlstListener2 = new EventListenerList();
        }
        return mlstListener2;
    }

    /**
     * Returns ID of the {@code SystemData}.
     *
     * @return the ID.
     */

    public int getSystemID() {
        return miSystemID;
    }

    /**
     * Parses the time property and returns it. If null or an empty string is parsed -1 is returned.
     *
     * @param strTime the time as a string.
     * @return the parsed time.
     */

    public long getTime(String strTime) {
        // Null or empty text maps to -1; any other non-numeric text throws NumberFormatException.
        return ((strTime == null) || (strTime.length() < 1)) ? -1 : Long.parseLong(strTime);
    }

    /**
     * Gets a tool tip text that shows name with ID info, errors and warnings. Empty lists are not included. Uses
     * {@link SystemData#getToolTipTextExtra()} to obtain information to be added after name to the text.
     *
     * @param strErrorHeader header shown above errors.
     * @param strWarningHeader header shown above warnings.
     * @return the string.
     */

    public String getToolTipText(String strErrorHeader, String strWarningHeader) {
        StringBuffer str = new StringBuffer();
        List<String> lstTmp = null;
        int iM;
        // At most five entries are listed per section; a sixth or later entry is summarised by one
        // "..." item.
        int iMaxItems = 5;

        str.append("<html><body>").append("<h4>").append(getDataName()).append("</h4>");
        str.append("<font color=#3ca2cf>[ID ").append(getSystemID());
        // The UID is shown only for instances that also implement UIDData.
        if (this instanceof UIDData) {
            str.append(", UID: ").append(((UIDData) this).getUID());
        }
        str.append("]</font>");

        str.append(getToolTipTextExtra());

        lstTmp = getErrorList();
        if (lstTmp.size() > 0) {
            str.append("<p><b>").append(strErrorHeader).append("</b><ul>");
            iM = Math.min(iMaxItems, lstTmp.size());
            for (int i = 0; i < iM; i++) {
                str.append("<li>").append(lstTmp.get(i)).append("</li>");
            }
            if (lstTmp.size() > iMaxItems) str.append("<li>...</li>");
            str.append("</ul></p>");
        }

        lstTmp = getWarningList();
        if (lstTmp.size() > 0) {
            str.append("<p><b>").append(strWarningHeader).append("</b><ul>");
            iM = Math.min(iMaxItems, lstTmp.size());
            for (int i = 0; i < iM; i++) {
                str.append("<li>").append(lstTmp.get(i)).append("</li>");
            }
            if (lstTmp.size() > iMaxItems) str.append("<li>...</li>");
            str.append("</ul></p>");
        }

        str.append("</body></html>");

        lstTmp = null;

        return str.toString();
    }

    /**
     * Gets info for tooltip after {@code SystemData} name. Its value will be added after name in html format.
     *
     * @return the info to add, by default it just returns an empty string.
     */

    protected String getToolTipTextExtra() {
        return "";
    }

    /**
     * Gets current list of warnings.
     *
     * @return warning list.
     */

    public List<String> getWarningList() {
        if (mlstWarning == null) {
            mlstWarning = new ArrayList<String>();
        }
        return mlstWarning;
    }

    /**
     * Gets this {@code SystemData} as XML.
     *
     * @return the data in XML format, empty string will be returned in case of any exception.
     */

    public final String getXMLData() {
        try {
            // Errors are printed and swallowed, so an empty string means the xml could not be
            // built.
            return getXMLDataIgnore(null);
        } catch (DOMException | IOException | TransformerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gets the {@code SystemData} as xml except for the entries to ignore.
     *
     * @param lstIgnoreProperty list of property entries to be ignored.
     * @return the xml string.
     * @throws IOException        in case of IO problem.
     * @throws DOMException       in case of DOM problem.
     * @throws TransformerException  in case of parsing problem.
     */

    public final String getXMLDataIgnore(List<String> lstIgnoreProperty) throws DOMException, IOException, TransformerException {
        Document doc = LUtil.getEmptyDocument("systemData");
        Document docTmp = null;
        Element elRoot = doc.getDocumentElement();
        Element elPropertyList = null;
        Element elKeyValue = null;
        Element elKey = null;
        Element elValue = null;
        String strValueTmp = null;

        elRoot.setAttribute("id", "" + getSystemID());
        elRoot.setAttribute("class", getClass().getName());

        elPropertyList = doc.createElement("systemDataProperties");
        elRoot.appendChild(elPropertyList);

        for (String strKey : getProperties().keySet()) {
            // Ignored keys are skipped entirely, so a parse of this output will not set them.
            if ((lstIgnoreProperty != null) && (lstIgnoreProperty.contains(strKey))) continue;
            // Non-string values read as null here and are written as an empty CDATA section, so
            // they do not keep their content through xml.
            strValueTmp = getDataProperty(strKey);
            boolean fXML = isDataPropertyXML(strKey);
            elKeyValue = doc.createElement("keyValuePair");
            elPropertyList.appendChild(elKeyValue);

            elKey = doc.createElement("key");
            elKey.appendChild(doc.createCDATASection(strKey));
            elKeyValue.appendChild(elKey);

            elValue = doc.createElement("value");

            if (fXML) {
                elValue.setAttribute("type", "xml");
                // An xml value is embedded as a real element tree, adopted from its own parsed
                // document; if parsing yields no root, the value element stays empty.
                docTmp = (strValueTmp == null) ? null : LUtil.getXMLDocument(strValueTmp);
                if ((docTmp != null) && (docTmp.getDocumentElement() != null)) {
                    elValue.appendChild(doc.adoptNode(docTmp.getDocumentElement()));
                }
            } else {
                elValue.appendChild(doc.createCDATASection(strValueTmp));
            }

            elKeyValue.appendChild(elValue);
        }
        doc = null;
        docTmp = null;
        elPropertyList = null;
        elKeyValue = null;
        elKey = null;
        elValue = null;
        strValueTmp = null;

        return LUtil.formatXML(elRoot);
    }

    /**
     * Returns if the specified property key is a password. Password values that aren't xml are
     * not shown in the full log string. This implementation returns always {@code false}. Override it if some properties
     * are to be treated as passwords.
     *
     * @param strKey the key of the property.
     * @return {@code true} if the property key is a password, otherwise {@code false}.
     */

    public boolean isDataPropertyPassword(String strKey) {
        return false;
    }

    /**
     * Returns if the specified property key is to be treated as xml. By default it checks {@link #getDataPropertiesXML()}.
     *
     * @param strKey the key of the property.
     * @return {@code true} if the property key is of xml type, otherwise {@code false}.
     */

    public boolean isDataPropertyXML(String strKey) {
        if (getDataPropertiesXML().containsKey(strKey)) {
            // A stored Boolean.FALSE and an absent key both mean non-xml; a null value stored for
            // the key would fail on unboxing.
            if (getDataPropertiesXML().get(strKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if all entries in the two {@code SystemData} are equal and that all property are in the other
     * {@code SystemData}.
     *
     * @param data the other {@code SystemData}
     * @return true if the {@code SystemData} contain the same entries
     */

    public final boolean isPropertiesEqual(SystemData data) {
        return checkProperties(data, this, true);
    }

    /**
     * Returns true if all keys in the two {@code SystemData} are equal in this and the other {@code SystemData}.
     *
     * @param data the other {@code SystemData}
     * @return true if the {@code SystemData} contain the same entries
     */

    public final boolean isPropertyKeysEqual(SystemData data) {
        return checkProperties(data, this, false);
    }

    /**
     * Parses the {@code SystemData} from xml input.
     *
     * @param strXML the xml.
     * @return the {@code SystemData} parsed or {@code null} if the parameter referred to a null or an empty string.
     * @throws IOException                   if there is a problem with the string that was tried to parse.
     * @throws XPathExpressionException     if internal xpath expressions cause error.
     * @throws IllegalArgumentException      if the string cannot be parsed as an xml document.
     * @throws ClassNotFoundException        if the name of the class cannot be mapped to a class.
     * @throws InstantiationException        if no instance of the parsed class was able to be created.
     * @throws IllegalAccessException        if there was an illegal access.
     * @throws TransformerException  if there was a problem with the transformation.
     */

    public static final SystemData parse(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, TransformerException {
        Document doc = null;
        Element elRoot = null;
        SystemData data = null;

        if ((strXML != null) && (strXML.length() > 0)) {
            doc = LUtil.getXMLDocument(strXML);
            elRoot = (doc == null) ? null : doc.getDocumentElement();

            data = SystemData.parse(elRoot);
        }

        doc = null;
        elRoot = null;

        return data;

    }

    /**
     * Parses the {@code SystemData} from the specified element. The class is taken from the {@code class}
     * attribute and the ID from the {@code id} attribute.
     *
     * @param el    node.
     * @return the {@code SystemData} parsed.
     * @throws XPathExpressionException      if xpath expressions cause error.
     * @throws IllegalArgumentException      if the string cannot be parsed as an xml document.
     * @throws ClassNotFoundException        if the name of the class cannot be mapped to a class.
     * @throws InstantiationException        if no instance of the parsed class was able to be created.
     * @throws IllegalAccessException        if there was an illegal access.
     * @throws TransformerException if there was a problem with the transformation.
     */

    public static final SystemData parse(Element el) throws XPathExpressionException, IllegalArgumentException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, TransformerException {
        String strClass = null;
        Class<?> cls = null;
        SystemData data = null;

        strClass = (String) LUtil.getXPathResult(el, "./@" + "class", null, XPathConstants.STRING);
        // The class is loaded without initialisation through this class's loader and must be a
        // SystemData subclass, otherwise asSubclass throws ClassCastException.
        cls = Class.forName(strClass, false, SystemData.class.getClassLoader());
        data = cls.asSubclass(SystemData.class).newInstance();
        // A missing or non-numeric id attribute makes parseInt throw NumberFormatException.
        data.setSystemID(Integer.parseInt((String)LUtil.getXPathResult(el, "./@" + "id", null, XPathConstants.STRING)));
        data.setXMLData(el);

        strClass = null;
        cls = null;

        return data;
    }

    /**
     * Parses a date with the same format that is used in this {@code SystemData}.
     *
     * @param strDate the date to parse.
     * @return the date or null if the date can't be parsed.
     * @see ParseException
     */

    protected Date parseDate(String strDate) {
        try {
            // A null argument is not caught here; only ParseException is turned into a null
            // result.
            return getFormatDate().parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a long as time. If greater than 0 the created {@code Date} is returned,
     * otherwise {@code null}.
     *
     * @param lTime the time to parse.
     * @return the Date or null if the time is not positive.
     */

    protected Date parseTime(long lTime) {
        // Zero and negative times are treated as unset, which matches the -1 returned by getTime
        // for missing values.
        return (lTime <= 0) ? null : new Date(lTime);
    }

    /**
     * Removes a property.
     *
     * @param strKey the key of property to remove.
     */

    public void removeProperty(String strKey) {
        // The xml flag is removed together with the value, so a later property with the same key
        // starts as non-xml unless set otherwise.
        getDataPropertiesXML().remove(strKey);
        setProperty(strKey, null);
    }

    /**
     * Removes a listener on {@link SystemData}.
     *
     * @param listener the listener to remove.
     */

    public void removeSystemDataListener(SystemDataListener listener) {
        getListeners().remove(SystemDataListener.class, listener);
    }

    /**
     * Sets the name of this {@code SystemData}.
     *
     * @param strName the new name.
     */

    public void setDataName(String strName) {
        setDataProperty(PROP_NAME, strName, false);
    }

    /**
     * Sets the property of this {@code SystemData}. The strings in the {@link Map} are registered
     * as string properties. If the entries aren't of string type they are ignored.
     * It also considers if properties are handled as xml or not.
     *
     * @param hsTmp new {@link Map} of properties.
     */

    public void setDataProperties(Map<String, ?> hsTmp) {
        Iterator<String> enm = (hsTmp == null) ? null : hsTmp.keySet().iterator();
        Map<String, Boolean> hsXML = new HashMap<String, Boolean>();
        String strKey = null;
        Map<String, Object> mapValue = new HashMap<String, Object>();

        while ((enm != null) && (enm.hasNext())) {
            strKey = enm.next();
            // Only non-null String values are kept; each key keeps its xml flag as currently
            // registered on this object.
            if ((hsTmp.get(strKey) != null) && (hsTmp.get(strKey) instanceof String)) {
                mapValue.put(strKey, hsTmp.get(strKey));
                hsXML.put(strKey, isDataPropertyXML(strKey));
            }
        }

        setDataProperties(mapValue, hsXML);

        enm = null;
        hsXML = null;
        strKey = null;
    }

    /**
     * Sets the property of this {@code SystemData}.
     *
     * @param hsTmp new {@link Map} of properties.
     * @param hsXML new {@link Map} of xml properties.
     */

    public void setDataProperties(Map<String, Object> hsTmp, Map<String, Boolean> hsXML) {
        // Incoming entries are copied into the existing maps, so properties absent from the
        // argument remain set.
        LUtil.copyMap(hsTmp, getProperties(), true, true);
        LUtil.copyMap(hsXML, getDataPropertiesXML(), true);
    }

    /**
     * Sets a property of this {@code SystemData}. Fires property change.
     *
     * @param strKey the key of the property.
     * @param strValue new value, if {@code null} or "null" is assigned the property is removed instead
     * @param fXML True if the property should be handled as xml, otherwise false.
     */

    public void setDataProperty(String strKey, String strValue, boolean fXML) {
        String strRealValue = null;
        String strOld = null;

        // Clear the cached log strings first so toLogString rebuilds them from the new value.
        clearLogInfo();

        // The literal text "null" is treated the same as a null reference, so such a value can
        // never be stored as a property.
        if ((strValue == null) || ("null".equals(strValue))) {
            removeProperty(strKey);
        } else {
            // Only the trimmed value is stored and reported in the change event; the old value is
            // read before the put so listeners see the real previous value.
            strRealValue = LUtil.trimIllegalCharacters(strValue);

            strOld = getDataProperty(strKey);

            getProperties().put(strKey, strRealValue);
            getDataPropertiesXML().put(strKey, fXML);
            firePropertyChange(strKey, strOld, strRealValue);
        }

        strRealValue = null;
        strOld = null;
    }

    /**
     * Sets list of errors. If the list is not empty then the list should be taken into
     * consideration until calling this method again.
     *
     * @param lst new list of errors, it is included up the to next call to this method, null or empty list
     *            clears the internal list.
     */

    public void setErrorList(List<String> lst) {
        // Nothing happens and no event fires when both the current and the new list are empty;
        // otherwise the content is replaced and one change event is sent.
        if ((getErrorList().size() > 0) || ((lst != null) && (lst.size() > 0))) {
            getErrorList().clear();
            if ((lst != null) && (lst.size() > 0)) {
                getErrorList().addAll(lst);
            }
            // The old value is passed as null, so listeners always receive the event even when the
            // list content is unchanged.
            firePropertyChange(PROP_ERROR_LIST, null, getErrorList());
        }
    }

    /**
     * Sets the ID of this {@code SystemData}.
     *
     * @param i new value.
     */

    public void setSystemID(int i) {
        // Returns early when unchanged; no property change is fired for the ID either way.
        if (getSystemID() == i) return;
        miSystemID = i;
    }

    /**
     * Sets list of warnings. If the list is not empty then the list should be taken into
     * consideration until calling this method again.
     *
     * @param lst new list of warnings, it is included up the to next call to this method, null or empty list
     *            clears the internal list.
     */

    public void setWarningList(List<String> lst) {
        // Same rule as setErrorList: an empty-to-empty update fires no event.
        if ((getWarningList().size() > 0) || ((lst != null) && (lst.size() > 0))) {
            getWarningList().clear();
            if ((lst != null) && (lst.size() > 0)) {
                getWarningList().addAll(lst);
            }
            firePropertyChange(PROP_WARNING_LIST, null, getWarningList());
        }
    }

    /**
     * Sets data of this {@code SystemData}. Nothing is done if the parameter is null or an empty string.
     *
     * @param strXML the xml.
     * @throws IOException                   if there is a problem with the string that was tried to parse.
     * @throws XPathExpressionException     if internal xpath expressions cause error.
     * @throws IllegalArgumentException      if the string cannot be parsed as an xml document.
     * @throws TransformerException if there was a problem with the transformation.
     */

    public void setXMLData(String strXML) throws IOException, XPathExpressionException,
            IllegalArgumentException, TransformerException {
        Document doc = null;
        Element elRoot = null;

        if ((strXML != null) && (strXML.length() > 0)) {
            doc = LUtil.getXMLDocument(strXML);
            elRoot = (doc == null) ? null : doc.getDocumentElement();

            setXMLData(elRoot);
        }

        doc = null;
        elRoot = null;
    }

    /**
     * Sets the {@code SystemData} properties from the key/value pairs below the specified element.
     * Nothing is done if the element is {@code null}.
     *
     * @param elRoot root node.
     * @throws XPathExpressionException      if xpath expressions cause error.
     * @throws IllegalArgumentException      if the string cannot be parsed as an xml document.
     * @throws TransformerException if there was a problem with the transformation.
     */

    public void setXMLData(Element elRoot) throws XPathExpressionException, IllegalArgumentException, TransformerException {
        Element elProp = null;
        NodeList lstPair = null;
        String strKey = null;
        String strValue = null;
        String strType = null;

        if (elRoot != null) {
            elProp = (Element)LUtil.getXPathResult(elRoot, "systemDataProperties", null, XPathConstants.NODE);
            lstPair = (NodeList)LUtil.getXPathResult(elProp, "keyValuePair", null, XPathConstants.NODESET);

            int iM = (lstPair == null) ? 0 : lstPair.getLength();

            for (int i = 0; i < iM; i++) {
                strKey = (String)LUtil.getXPathResult((Element) lstPair.item(i), "key", null, XPathConstants.STRING);
                strType = (String)LUtil.getXPathResult((Element) lstPair.item(i), "value/" + "@type", null, XPathConstants.STRING);
                // For xml values the first child element is formatted back to text; otherwise the
                // text content of the value element is taken, as the writer produced CDATA.
                strValue = "xml".equals(strType) ? LUtil.formatXML((Element)LUtil.getXPathResult((Element) lstPair.item(i), "value/" + "*[1]", null, XPathConstants.NODE)) : (String)LUtil.getXPathResult((Element) lstPair.item(i), "value", null, XPathConstants.STRING);

                // Each pair goes through willSetProperty, so subclasses can intercept single
                // properties during xml loading.
                willSetProperty(strKey, strValue, "xml".equals(strType));
            }
        }

        elProp = null;
        lstPair = null;
        strKey = null;
        strValue = null;
        strType = null;
    }

    /**
     * Sets the property of this {@code SystemData}.
     *
     * @param strKey the key of property.
     * @param strValue the value to set for this key.
     * @param fXML {@code true} if the value should be treated as xml, otherwise {@code false}.
     */

    protected void willSetProperty(String strKey, String strValue, boolean fXML) {
        setDataProperty(strKey, strValue, fXML);
    }

    /**
     * Returns the string used to dump {@code SystemData}.
     *
     * @param fComplete if the information should be complete or not.
     * @return string used to dump {@code SystemData}.
     */

    public final String toLogString(boolean fComplete) {
        // The cached strings are dropped by clearLogInfo, which setDataProperty calls on every
        // change, so a stale log only appears if properties are changed through getProperties
        // directly.
        if ((mstrLogInfo == null) && (fComplete)) {
            mstrLogInfo = createLogInfoFull();
        }
        if ((mstrLogInfoCompact == null) && (!fComplete)) {
            mstrLogInfoCompact = createLogInfoCompact();
        }
        // Each cache is filled only for the flavour requested, so the other one may still be null;
        // the ternary picks the cache that was just ensured.
        return (fComplete) ? mstrLogInfo.toString() : mstrLogInfoCompact.toString();
    }

    /**
     * Returns the name of this {@code SystemData}.
     *
     * @return the name.
     */

    @Override
    public String toString() {
        String str = getDataName();
        return (str == null) ? "" : str;
    }
}
