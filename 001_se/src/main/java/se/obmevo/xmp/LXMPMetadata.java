/*
 * Extends JempBox XMPMetadata so that schemas are read per namespace declaration: each xmlns:
 * attribute on any rdf:Description element yields one schema object. That object is built by
 * reflection from the class mapped to that namespace URI, or from plain XMPSchema otherwise. Both
 * constructors call init2 after the superclass constructor, filling the inherited nsMappings from
 * XMPUtil.XMP_NS_URI_SCHEMA_CLASS so that lookups see those classes. getSchemasByNamespaceURI is
 * overridden to filter the list that getSchemasWithNS builds.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.XMPSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lee los objetos de tipo XMPSchema de un documento DOM
 *
 */
public class LXMPMetadata extends XMPMetadata{
    
    /**
     * Builds an empty metadata set through the superclass, then registers the extra
     * namespace-to-class mappings.
     */
    public LXMPMetadata() throws IOException {
        super();
        
        init2();
    }

    /**
     * Wraps an existing DOM document, then adds the extra mappings so that its schemas resolve to
     * the mapped classes.
     */
    public LXMPMetadata( Document doc ) throws IOException {
        super(doc);
        init2();
    }

    /**
     * Returns one single-entry table per xmlns: declaration, in document order, mapping the
     * declared URI to a schema built on the declaring element. An element with two declarations
     * yields two entries sharing that element; one with none yields nothing. A missing (Element,
     * String) constructor or any build failure aborts the whole call with IOException.
     */
    public List<Hashtable<String, XMPSchema>> getSchemasWithNS() throws IOException{
        NodeList schemaList = this.xmpDocument.getElementsByTagName( "rdf:Description" );
        // The element count is only the initial capacity; the list grows when an element declares
        // several namespaces.
        List<Hashtable<String, XMPSchema>> retval = new ArrayList<Hashtable<String, XMPSchema>>( schemaList.getLength() );
        
        Hashtable<String, XMPSchema> hsNSSchema = null;
        Class<?> clsSchema = null;
        Element elSchema = null;
        NamedNodeMap mapAttributes = null;
        Node nodeAttribute = null;
        String strName = null;
        String strValue = null;// Namespace
        Constructor<?> ctor = null;
        
        for(int i=0;i<schemaList.getLength();i++){
            elSchema = (Element)schemaList.item(i);
            
            mapAttributes = elSchema.getAttributes();
            for( int j=0; j< mapAttributes.getLength();j++){
                nodeAttribute = mapAttributes.item(j);
                
                strName = nodeAttribute.getNodeName();
                strValue = nodeAttribute.getNodeValue();
                
                // Only namespace declarations count; other attributes, such as rdf:about, are
                // skipped.
                if( strName.startsWith("xmlns:") ){
                    // The lookup key is the namespace URI from the attribute value, not the
                    // prefix, so the same URI under any prefix gets the same class.
                    if( this.nsMappings.containsKey(strValue) ){
                        clsSchema = nsMappings.get(strValue);
                    }else{
                        clsSchema = XMPSchema.class;
                    }
                    
                    try{
                        ctor = clsSchema.getConstructor( Element.class, String.class );
                        hsNSSchema = new Hashtable<String, XMPSchema>();
                        // substring(6) drops the six characters of "xmlns:", so xmlns:dc passes
                        // the prefix "dc" to the constructor.
                        hsNSSchema.put(strValue, (XMPSchema)ctor.newInstance(elSchema, strName.substring(6)) );
                        
                        retval.add(hsNSSchema);
                    }catch(NoSuchMethodException ex){
                        throw new IOException( "Error: Class " + clsSchema.getName() +
                        " must have a constructor with the signature of " +
                        clsSchema.getName() + "( org.w3c.dom.Element, java.lang.String )" );
                    }catch(Exception ex ){
                        // Any other reflective failure, such as the constructor itself throwing,
                        // is printed and rethrown as IOException carrying only its message.
                        ex.printStackTrace();
                        throw new IOException(ex.getMessage());
                    }
                    
                }
                
                
            }
            
            
            
        }
        
        schemaList = null;
        hsNSSchema = null;
        clsSchema = null;
        elSchema = null;
        mapAttributes = null;
        nodeAttribute = null;
        strName = null;
        strValue = null;// Namespace
        ctor = null;
        
        
        return retval;
    }
    
    /**
     * Rebuilds the full list on every call and keeps, in document order, the schemas whose table
     * key equals the URI, so each call returns new schema objects. An unknown URI gives an empty
     * list; a null URI makes Hashtable.containsKey throw NullPointerException.
     */
    @Override
    public List<XMPSchema> getSchemasByNamespaceURI(String namespaceURI)
    throws IOException{
        List<Hashtable<String, XMPSchema>> l = this.getSchemasWithNS();
        
        List<XMPSchema> result = new LinkedList<XMPSchema>();
        Hashtable<String, XMPSchema> hsSchema = null;
        
        Iterator<Hashtable<String, XMPSchema>> i = l.iterator();
        while( i.hasNext() ) {
            hsSchema = i.next();
            if( hsSchema.containsKey(namespaceURI) ){
                result.add(hsSchema.get(namespaceURI));
            }
        }
        
        
        l = null;
        hsSchema = null;
        
        return result;
    }
    
    /**
     * Turns each class name in XMPUtil.XMP_NS_URI_SCHEMA_CLASS into a Class stored under its
     * namespace URI; a name that cannot be loaded is printed and skipped, so that namespace falls
     * back to plain XMPSchema.
     */
    protected void init2(){
        for( String strNS : XMPUtil.XMP_NS_URI_SCHEMA_CLASS.keySet() ){
            try{
                this.nsMappings.put(strNS, Class.forName( XMPUtil.XMP_NS_URI_SCHEMA_CLASS.get(strNS) ));
            }catch(ClassNotFoundException e){
                e.printStackTrace();
            }
        }
    }
    
    
}
