/*
 * Moves the registered properties of an APropertyModel to and from JSON and a small DOM element,
 * with the prefix of each property name picking the form: "parameter-" for a single value kept as
 * an attribute, "tag-" for a single value kept as a child element, and "array-" for a list of
 * strings. The part after the prefix is the JSON key, attribute or element name, and for arrays
 * also the key passed to getList.
 */
package se.obmevo.corbit.common.portfolio;

import com.pelbera.APropertyModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PortfolioPropertyUtil {

	@SuppressWarnings("unchecked")
	public static APropertyModel parseFromJSON( APropertyModel mod, JSONObject json ) {
		for ( String str : mod.registeredProperties() ) {
			try {
				// Any failure for one property, such as a missing JSON key or a value that is not
				// an array, is caught here, so that property stays unchanged and the loop goes on.
				if ( str.startsWith( "parameter-" ) )
					mod.setModelProperty( str, "" + json.get( str.substring( "parameter-".length() ) ) );
				
				if ( str.startsWith( "tag-" ) )
					mod.setModelProperty( str, "" + json.get( str.substring( "tag-".length() ) ) );
				
				if ( str.startsWith( "array-" ) ) {
					JSONArray jsonArray = json.getJSONArray( str.substring( "array-".length() ) );
					int count = jsonArray.length();
					for ( int i = 0; i < count; i++ )
						( ( List<String> )mod.getList( str.substring( "array-".length() ) ) ).add( "" + jsonArray.get( i ) );
				}				
			}
			catch ( Exception e ) {}
		}
		return mod;
	}

	@SuppressWarnings("unchecked")
	public static Element toSmallXML( APropertyModel mod, String strRootName ) throws IOException {
		Document doc = StringUtil.getEmptyDocument( strRootName );
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;
		Element elArray = null;
		String strTmp = null;
		
		for ( String str : mod.registeredProperties() ) {

			if ( str.startsWith( "parameter-" ) ) {
				strTmp = mod.getModelProperty( str, null );
				if ( strTmp != null ) elRoot.setAttribute( str.substring( "parameter-".length() ), strTmp );
			}
			
			if ( str.startsWith( "tag-" ) ) {
				strTmp = mod.getModelProperty( str, null );
				if ( strTmp != null ) { 
					elTmp = doc.createElement( str.substring( "tag-".length() ) );
					elTmp.appendChild( doc.createTextNode( strTmp ) ); 
					elRoot.appendChild( elTmp ); 
				}
			}
			
			if ( str.startsWith( "array-" ) ) {
				// For "array-size" holding a and b this gives a size-list element with two size
				// children; the wrapper is added even when the list is empty.
				elArray = doc.createElement( str.substring( "array-".length() ) + "-list" );
				elRoot.appendChild( elArray );
				for ( String strItem : ( Iterable<String> )mod.getList( str.substring( "array-".length() ) ) ) {
					elTmp = doc.createElement( str.substring( "array-".length() ) );
					elTmp.appendChild( doc.createTextNode( strItem ) ); 
					elArray.appendChild( elTmp ); 
				}
			}

		}
		
		return elRoot;
	}
}
