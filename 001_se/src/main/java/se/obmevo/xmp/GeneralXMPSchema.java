package se.obmevo.xmp;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.XMPSchema;

/**
 * Esquema XMP genérico con prefijo y namespace arbitrarios
 */
public class GeneralXMPSchema extends XMPSchema {
    
    /**
     * Lets a schema be built for any prefix and namespace without a dedicated subclass.
     */
    public GeneralXMPSchema( XMPMetadata parent, String strPrefix, String strNamespaceURI ) {
        super(parent, strPrefix, strNamespaceURI);
    }

}
