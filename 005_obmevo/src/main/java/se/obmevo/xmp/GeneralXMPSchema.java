/*
 * Lets an XMP schema be built for any given prefix and namespace URI.
 */
package se.obmevo.xmp;

import org.jempbox.xmp.XMPMetadata;
import org.jempbox.xmp.XMPSchema;

public class GeneralXMPSchema extends XMPSchema {

	public GeneralXMPSchema(XMPMetadata parent, String strPrefix, String strNamespaceURI) {
		super(parent, strPrefix, strNamespaceURI);
	}

}
