/*
 * Extends the JempBox XMP metadata so that each schema is paired with the namespace URI it was
 * declared under. Both constructors call init2 after the parent constructor, which registers the
 * schema classes listed in XMPUtil.XMP_NS_URI_SCHEMA_CLASS in the inherited nsMappings.
 * getSchemasWithNS scans every rdf:Description element and builds one schema per namespace
 * declaration, and getSchemasByNamespaceURI filters that list by URI.
 */
package se.obmevo.xmp;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jempbox.xmp.XMPMetadata;
import org.jempbox.xmp.XMPSchema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LXMPMetadata extends XMPMetadata {

	public LXMPMetadata() throws IOException {
		super();
		init2();
	}

	public LXMPMetadata(Document document) throws IOException {
		super( document );
		init2();
	}

	/**
	 * Get all metadata schemas that are associated with the document.
	 * 
	 * @return A list of all metadata schemas.
	 * @throws IOException
	 *             If there is an error accessing the schema.
	 */
	public List<Hashtable<String, XMPSchema>> getSchemasWithNS() throws IOException
	{
		NodeList schemaList = xmpDocument.getElementsByTagName("rdf:Description");
		List<Hashtable<String, XMPSchema>> retval =
				new ArrayList<Hashtable<String,XMPSchema>>(schemaList.getLength());
		
		Hashtable<String,XMPSchema> hsNSSchema = null;
		Class<?> clsSchema = null;
		Element elSchema = null;
		NamedNodeMap mapAttributes = null;
		Node nodeAttribute = null;
		String strName = null;
		String strValue = null;
		Constructor<?> ctor = null;
		for( int i=0; i<schemaList.getLength(); i++ )
		{
			elSchema = (Element)schemaList.item( i );
			mapAttributes = elSchema.getAttributes();
			// Each xmlns: attribute yields its own single-entry table, so a description declaring
			// two namespaces gives two entries, both built on the same element.
			for( int j=0; j<mapAttributes.getLength(); j++ )
			{
				nodeAttribute = mapAttributes.item( j );
				strName = nodeAttribute.getNodeName();				
				strValue = nodeAttribute.getNodeValue();
				// get the class that we should use with this namespace
				if( strName.startsWith( "xmlns:" ))
				{
					// A URI with no registered class falls back to the plain XMPSchema class.
					if( nsMappings.containsKey( strValue ))
					{
						clsSchema = nsMappings.get( strValue );						
					}
					else
					{
						clsSchema = XMPSchema.class;
					}
					try
					{
						// Every mapped class needs an (Element, String) constructor; the prefix
						// passed is the attribute name after "xmlns:", so xmlns:dc gives dc.
						ctor = clsSchema.getConstructor( new Class[]{Element.class,String.class} );
						hsNSSchema = new Hashtable<String, XMPSchema>();
						hsNSSchema.put( strValue , (XMPSchema)ctor.newInstance( new Object[]{elSchema,strName.substring(6)} ) );					
						retval.add( hsNSSchema );
					}
					catch( NoSuchMethodException nsme )
					{
						// this shouldn't happen because every class that is
						// in this map must have a constructor with this signature
						throw new IOException( "Error: Class "+clsSchema.getName()+
								" must have a constructor with the signature of "+
								clsSchema.getName()+"( org.w3c.dom.Element, java.lang.String )" );
					}
					catch( Exception e )
					{
						// Any other construction failure aborts the whole scan as an IOException
						// carrying only the message.
						e.printStackTrace();
						throw new IOException( e.getMessage() );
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
		strValue = null;
		ctor = null;
		
		return retval;
	}

	
	@Override
	public List<XMPSchema> getSchemasByNamespaceURI( String namespaceURI ) throws IOException
	{
		// Rebuilds every schema on each call, then keeps those keyed by this URI; no match gives
		// an empty list.
		List<Hashtable<String, XMPSchema>> l = getSchemasWithNS();
	    List<XMPSchema> result = new LinkedList<XMPSchema>();

	    Hashtable<String, XMPSchema> hsSchema = null;
	    for (Iterator<Hashtable<String, XMPSchema>> i = l.iterator(); i.hasNext();) {
	      hsSchema = i.next();
	      if ( hsSchema.containsKey( namespaceURI ) ) {
	        result.add( hsSchema.get( namespaceURI ) );
	      }
	    }
	    l = null;
	    hsSchema = null;
		return result;
	}
	
	protected void init2()
	{
		// A class name that cannot be loaded is logged and its URI left unregistered here.
		for( String strNS : XMPUtil.XMP_NS_URI_SCHEMA_CLASS.keySet() )
		{
			try {
				nsMappings.put( strNS, Class.forName( XMPUtil.XMP_NS_URI_SCHEMA_CLASS.get( strNS ) ) );
			} catch( ClassNotFoundException e ) {
				e.printStackTrace();
			}			
		}
	}
}
