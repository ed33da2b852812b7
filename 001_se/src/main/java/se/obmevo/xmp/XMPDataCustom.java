/*
 * Describes one extra XMP tag: its namespace, a display name for that namespace, a cardinality
 * code, and the tag's prefix, name and display name. getXML writes these as attributes of a single
 * xmpData element, and parse reads such an element back into a new instance, so both must keep the
 * same attribute names. Getters turn null fields into empty strings, so getXML and toString never
 * emit "null".
 */
package se.obmevo.xmp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Definición de un tag adicional como parte del XMP
 */
public class XMPDataCustom {
    
    /**
     * Codes kept in miCardinality and written as the cardinality attribute; setCardinality and
     * parse accept any int, not only these three.
     */
    public final static int CARDINALITY_MANDATORY         = 0;
    public final static int CARDINALITY_ONE_OPTIONAL      = 1;
    public final static int CARDINALITY_MULTIPLE_OPTIONAL = 2;
    
    /**
     * Each field may hold null; only the getters substitute an empty string.
     */
    protected String mstrNS;
    protected String mstrNSHuman;
    protected int miCardinality;
    protected String mstrTagPrefix;
    protected String mstrTagName;
    protected String mstrTagHuman;
    
    /**
     * Values are stored through the setters, so a subclass that overrides a setter also changes
     * what construction stores.
     */
    public XMPDataCustom( String strNS, String strNSHuman, int iCardinality,
    String strTagPrefix, String strTagName, String strTagHuman ){
        setNamespace(strNS);
        setNamespaceHuman(strNSHuman);
        setCardinality(iCardinality);
        setTagPrefix(strTagPrefix);
        setTagName(strTagName);
        setTagNameHuman(strTagHuman);
        
    }
    
    public int getCardinality(){
        return this.miCardinality;
    }
    
    /**
     * Acepta cualquier valor
     * 
     * @param strValue valor a comprobar
     * @return Siempre true
     */
    public boolean isValueOk( String strValue ){
        return true;
    }
    
    /**
     * A null field reads as an empty string here and in the other text getters.
     */
    public String getNamespace(){
        return mstrNS == null ? "" : mstrNS;
    }
    public String getNamespaceHuman(){
        return mstrNSHuman == null ? "" : mstrNSHuman;
    }
    
    public String getTagName(){
        return mstrTagName == null ? "" : mstrTagName;
    }
    public String getTagPrefix(){
        return mstrTagPrefix == null ? "" : mstrTagPrefix;
    }
    public String getTagNameHuman(){
        return mstrTagHuman == null ? "" : mstrTagHuman;
    }
    
    /**
     * Produces the form that parse reads back. Attribute values are XML escaped.
     */
    public String getXML(){
        // A namespace a&b is written as ns="a&amp;b"; cardinality is written as the bare int, for
        // example cardinality="2", and needs no escaping.
        return "<xmpData " +
        "ns=\"" + escapeAttr(getNamespace()) + "\" " +
        "nsHuman=\"" + escapeAttr(getNamespaceHuman()) + "\" " +
        "cardinality=\"" + getCardinality() + "\"  " +
        "tagPrefix=\"" + escapeAttr(getTagPrefix()) + "\" " +
        "tagName=\"" + escapeAttr(getTagName()) + "\"  " +
        "tagNameHuman=\"" + escapeAttr(getTagNameHuman()) + "\" " +
        "/>"
        ;
    }
    
    private static String escapeAttr( String strValue ){
        // The & replacement must come first, or the & of an inserted &lt; would become &amp;lt;;
        // apostrophes are left as is because getXML always uses double quotes.
        return strValue.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Si pilla los atributos correctamente construye un objeto del tipo descrito, si no devuelve null
     * 
     * @param strXML documento XML a leer
     * @return El objeto construido
     */
    public final static XMPDataCustom parse( String strXML ){
        // Any failure, such as text that is not XML or a missing or non-numeric cardinality, makes
        // parse return null instead of throwing.
        XMPDataCustom data = null;
        Document doc = null;
        Element elRoot = null;
        String strNS = null;
        String strNSHuman = null;
        String strCardinality = null;
        String strTagPrefix = null;
        String strTagName = null;
        String strTagHuman = null;
        
        try{
            doc = LUtil.getXMLDocument(strXML, false);
            // Only the root element's attributes are read, whatever its tag name, so the name
            // xmpData itself is never checked.
            elRoot = doc.getDocumentElement();
            
            strNS = LUtil.getNodeAttribute(elRoot, "ns");
            strNSHuman = LUtil.getNodeAttribute(elRoot, "nsHuman");
            strCardinality = LUtil.getNodeAttribute(elRoot, "cardinality");
            strTagPrefix = LUtil.getNodeAttribute(elRoot, "tagPrefix");
            strTagName = LUtil.getNodeAttribute(elRoot, "tagName");
            strTagHuman = LUtil.getNodeAttribute(elRoot, "tagNameHuman");
            
            // Integer.parseInt throws for a missing or non-numeric cardinality, which the catch
            // turns into null; an out-of-range code such as "7" still builds an object.
            data = new XMPDataCustom( strNS, strNSHuman, Integer.parseInt(strCardinality),
                strTagPrefix, strTagName, strTagHuman );
            
        }catch(Exception e){
            
            data = null;
        }
        
        doc = null;
        elRoot = null;
        strNS = null;
        strNSHuman = null;
        strCardinality = null;
        strTagPrefix = null;
        strTagName = null;
        strTagHuman = null;
        
        return data;
    }
    
    public void setCardinality(int iCardinality){
        this.miCardinality = iCardinality;
    }
    
    public void setNamespace( String strNS ){
        this.mstrNS = strNS;
    }
    public void setNamespaceHuman( String strNSHuman ){
        mstrNSHuman = strNSHuman;
    }
    
    public void setTagName( String strTagName ){
        mstrTagName = strTagName;
    }
    public void setTagNameHuman( String strTagHuman ){
        this.mstrTagHuman = strTagHuman;
    }
    public void setTagPrefix( final String strTagPrefix ){
        this.mstrTagPrefix = strTagPrefix;
    }
    
    @Override
    public String toString(){
        // A namespace display name Photos and a tag display name Author give "[Photos] Author".
        return "[" + getNamespaceHuman() + "] " + getTagNameHuman();
    }
    
}
