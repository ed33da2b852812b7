/*
 * Defines an Apache XMPBox schema that holds five simple proper-name text properties under one
 * namespace and preferred prefix. Each property has three accessors: one returns the stored field,
 * one unwraps it to a string, and one builds a new field and adds it. The setters build each field
 * through the metadata's type mapping, using this schema's namespace and prefix. The property
 * annotations on the name constants give each property's type and cardinality.
 */
package se.obmevo.xmp.schema;

import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.XMPSchema;
import org.apache.xmpbox.type.Cardinality;
import org.apache.xmpbox.type.ProperNameType;
import org.apache.xmpbox.type.PropertyType;
import org.apache.xmpbox.type.StructuredType;
import org.apache.xmpbox.type.Types;

/**
 * Schema para campos adicionales del Clarokit
 */
@StructuredType(namespace = "http://www.elpical.com/claro/synt1.0/", preferedPrefix = "claro")
public class ElpicalClaroSchema extends XMPSchema
{

    /**
     * Channel to be used for classification
     */
    @PropertyType(type = Types.ProperName, card = Cardinality.Simple)
    public final static String CHANNEL = "Channel";

    /**
     * Who inspected the image
     */
    @PropertyType(type = Types.ProperName, card = Cardinality.Simple)
    public final static String INSPECTED_BY = "InspectedBy";

    /**
     * File location inside zip after inspection completed
     */
    @PropertyType(type = Types.ProperName, card = Cardinality.Simple)
    public final static String INSPECTED_FILE = "InspectedFile";

    /**
     * The path inside the ZIP
     */
    @PropertyType(type = Types.ProperName, card = Cardinality.Simple)
    public final static String SUB_FOLDER = "SubFolder";

    /**
     * ClaroKit version that inspected the image
     */
    @PropertyType(type = Types.ProperName, card = Cardinality.Simple)
    public final static String VERSION = "Version";

    public ElpicalClaroSchema(XMPMetadata metadata)
    {
        super(metadata);
    }

    /**
     * Setters read the prefix back through getPrefix(), so fields built afterwards are written
     * under the prefix passed here.
     */
    public ElpicalClaroSchema(XMPMetadata metadata, String prefix)
    {
        super(metadata, prefix);
    }

    /**
     * Returns the stored field itself, or null when it is unset. The cast throws
     * ClassCastException if a field of another type was stored under this name.
     */
    public ProperNameType getChannelProperty()
    {
        return (ProperNameType) getProperty(CHANNEL);
    }

    /**
     * An unset channel yields null here rather than failing on getStringValue().
     */
    public String getChannel()
    {
        ProperNameType text = (ProperNameType) getProperty(CHANNEL);
        return text == null ? null : text.getStringValue();
    }

    public void setChannel(String value)
    {
        // Builds the field from the metadata's type mapping so it carries this schema's namespace
        // and prefix, then adds it to the schema.
        this.addProperty(getMetadata().getTypeMapping().createProperName(getNamespace(), getPrefix(), CHANNEL, value));
    }

    public ProperNameType getInspectedByProperty()
    {
        return (ProperNameType) getProperty(INSPECTED_BY);
    }

    /**
     * Follows the same null-tolerant unwrapping as getChannel.
     */
    public String getInspectedBy()
    {
        ProperNameType text = (ProperNameType) getProperty(INSPECTED_BY);
        return text == null ? null : text.getStringValue();
    }

    public void setInspectedBy(String value)
    {
        this.addProperty(getMetadata().getTypeMapping().createProperName(getNamespace(), getPrefix(), INSPECTED_BY, value));
    }

    public ProperNameType getInspectedFileProperty()
    {
        return (ProperNameType) getProperty(INSPECTED_FILE);
    }

    public String getInspectedFile()
    {
        ProperNameType text = (ProperNameType) getProperty(INSPECTED_FILE);
        return text == null ? null : text.getStringValue();
    }

    public void setInspectedFile(String value)
    {
        // Same construction as setChannel; only the property name passed to createProperName
        // differs.
        this.addProperty(getMetadata().getTypeMapping().createProperName(getNamespace(), getPrefix(), INSPECTED_FILE, value));
    }

    public ProperNameType getSubFolderProperty()
    {
        return (ProperNameType) getProperty(SUB_FOLDER);
    }

    public String getSubFolder()
    {
        ProperNameType text = (ProperNameType) getProperty(SUB_FOLDER);
        return text == null ? null : text.getStringValue();
    }

    public void setSubFolder(String value)
    {
        this.addProperty(getMetadata().getTypeMapping().createProperName(getNamespace(), getPrefix(), SUB_FOLDER, value));
    }

    public ProperNameType getVersionProperty()
    {
        return (ProperNameType) getProperty(VERSION);
    }

    /**
     * Returns null when no version field is stored.
     */
    public String getVersion()
    {
        ProperNameType text = (ProperNameType) getProperty(VERSION);
        return text == null ? null : text.getStringValue();
    }

    public void setVersion(String value)
    {
        this.addProperty(getMetadata().getTypeMapping().createProperName(getNamespace(), getPrefix(), VERSION, value));
    }
}
