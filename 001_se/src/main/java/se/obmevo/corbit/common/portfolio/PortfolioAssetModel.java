/*
 * Wraps one asset: its field values sit in the inherited property store under keys built from each
 * field definition's type number and name, and a list of definition IDs ties the asset to cached
 * definitions. parseFromJSON fills both from a JSON attributes object, fieldDefinitions lazily
 * turns the IDs into a name-keyed map, and getValueForField uses that map to find a stored value
 * by field name. The item methods take name, size and modification time from the Filename, File
 * Size and Last Modified fields. toSmallXML writes the values out as attributes, child elements or
 * element lists.
 */
package se.obmevo.corbit.common.portfolio;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import javax.xml.xpath.XPathExpressionException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.core.LUtil;

public class PortfolioAssetModel extends APortfolioModel implements IItemWrapper
{
    private static final long      serialVersionUID          = 1L;
    /**
     * Shared across all instances and created lazily; SimpleDateFormat keeps state while parsing,
     * so callers synchronize on the class while using it.
     */
    private static transient SimpleDateFormat msdf;

    /**
     * Key prefixes for stored field values: multi-valued fields live as lists under
     * arrayAttribute-, single values as properties under attribute-, each followed by the type
     * number and the field name.
     */
    private static final String PREFIX_ARRAY_ATTRIBUTE = "arrayAttribute-";
    private static final String PREFIX_ATTRIBUTE       = "attribute-";

    private static final String P_FIELD_DEFINITION_ID_LIST = "fieldDefinitionIDList";

    /**
     * Name-to-definition cache built by fieldDefinitions and dropped by modelPropertySet; being
     * transient, it is null again after deserialization and is rebuilt on the next call.
     */
    private transient ObservableMap<String, PortfolioFieldDefModel> mmapFieldDef;

    /**
     * The ID list and every multi-valued attribute list hold plain strings, so new items for those
     * keys start as empty strings; any other key is left to the parent.
     */
    @Override
    protected Object createListItem( String strKey, String strIdentifier )
    {
        if ( P_FIELD_DEFINITION_ID_LIST.equals( strKey ) )
        {
            return new String();
        }
        else if ( strKey.startsWith( PREFIX_ARRAY_ATTRIBUTE ) )
        {
            return new String();
        }
        else
        {
            return super.createListItem( strKey, strIdentifier );
        }
    }

    /**
     * Lowercases the name and turns spaces and slashes into hyphens, then collapses runs: "File
     * Size / Type" becomes "file-size---type" and then "file-size-type". Other characters are
     * kept, so the result can still be a name the DOM rejects.
     */
    private String createXMLTag( String strKey )
    {
        String strTag = strKey.toLowerCase();

        strTag = strTag.replaceAll( " ", "-" );
        strTag = strTag.replaceAll( "/", "-" );
        strTag = strTag.replaceAll( "---", "-" );
        strTag = strTag.replaceAll( "--", "-" );

        return strTag;
    }

    /**
     * Equality rests on the ID alone, so two assets with the same ID but different field values
     * compare equal.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( o == null )
        {
            return false;
        }

        if ( !( o instanceof PortfolioAssetModel ) )
        {
            return false;
        }

        if ( ( (PortfolioAssetModel) o ).getID().equals( getID() ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Builds the map on first use by resolving each stored ID through the shared definition cache
     * and keying the result by field name; IDs the cache does not return are skipped, and when two
     * definitions share a name the later one wins.
     */
    public ObservableMap<String, PortfolioFieldDefModel> fieldDefinitions()
    {
        if ( mmapFieldDef == null )
        {
            mmapFieldDef = FXCollections.observableMap( new HashMap<>() );

            PortfolioFieldDefModel fd = null;

            for ( String strID : fieldDefinitionIDs() )
            {
                fd = PortfolioUtil.getCachedFieldDefinition( strID );

                if ( fd != null )
                {
                    mmapFieldDef.put( fd.getName(), fd );
                }
            }

            // With nothing resolved the cache stays null and the method returns null, so callers
            // must check for it, and the lookup is tried again on each later call.
            if ( mmapFieldDef.isEmpty() )
            {
                mmapFieldDef = null;
            }
        }

        return mmapFieldDef;
    }

    public ObservableList<String> fieldDefinitionIDs()
    {
        return (ObservableList<String>) getList( P_FIELD_DEFINITION_ID_LIST );
    }

    private static SimpleDateFormat getDateFormat()
    {
        if ( msdf == null )
        {
            // The pattern treats 'Z' as a literal, so the parser is set to read the time as UTC.
            msdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
            msdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        }

        return msdf;
    }

    @Override
    public void fromXML( Element el ) throws XPathExpressionException, IllegalArgumentException
    {
        setXML( el );
    }

    /**
     * Gives an empty string instead of null when no definitions resolved or no field is named
     * Filename.
     */
    public String getFileName()
    {
        String strFileName = (String) getValueForField( "Filename" );
        return strFileName == null ? "" : strFileName;
    }

    /**
     * Parses the Last Modified field as a UTC time and returns milliseconds since the epoch. A
     * missing field, blank text or text in another pattern makes the parse throw; the error is
     * logged and the result is 0.
     */
    @Override
    public long getLastModified()
    {
        long lMod = 0;

        try
        {
            String strMod = (String) getValueForField( "Last Modified" );

            synchronized ( PortfolioAssetModel.class )
            {
                lMod = getDateFormat().parse( strMod ).getTime();
            }
        }
        catch ( Exception e )
        {
            // The field is read again only to put its raw text into the warning.
            LUtil.log( Level.WARNING, new StringBuilder( "Could not parse modification time for asset (" ).append( getValueForField( "Last Modified" ) )
                     .append( ")" ).toString(), e );
        }

        return lMod;
    }

    /**
     * Reads File Size as a decimal count: "2048" gives 2048, while a missing, blank or non-numeric
     * value such as "2 KB" gives 0 with nothing logged.
     */
    @Override
    public long getLength()
    {
        long lSize = 0;

        try
        {
            lSize = Long.parseLong( (String) getValueForField( "File Size" ) );
        }
        catch ( Exception e )
        {
        }

        return lSize;
    }

    /**
     * A single-valued STRING field named Title gives "attribute-0-Title", and the same field
     * marked multi-valued gives "arrayAttribute-0-Title"; since the type number and flag shape the
     * key, changing either on a definition points it at a different key.
     */
    private String getModelKey( PortfolioFieldDefModel fieldDef )
    {
        if ( fieldDef.isMultiValued() )
        {
            return new StringBuilder().append( PREFIX_ARRAY_ATTRIBUTE ).append( fieldDef.getType().getValue() )
                     .append( "-" ).append( fieldDef.getName() ).toString();
        }
        else
        {
            return new StringBuilder().append( PREFIX_ATTRIBUTE ).append( fieldDef.getType().getValue() ).append( "-" )
                     .append( fieldDef.getName() ).toString();
        }
    }

    @Override
    public String getName()
    {
        return getFileName();
    }

    @Override
    public String getObjectID()
    {
        return getID();
    }

    /**
     * Must agree with createListItem: the ID list and the multi-valued attribute lists declare
     * String elements.
     */
    @Override
    protected Class<?> getPropertyListClass( String strKey )
    {
        if ( P_FIELD_DEFINITION_ID_LIST.equals( strKey ) )
        {
            return String.class;
        }
        else if ( strKey.startsWith( PREFIX_ARRAY_ATTRIBUTE ) )
        {
            return String.class;
        }
        else
        {
            return super.getPropertyListClass( strKey );
        }
    }

    /**
     * Returns null when no definitions resolved or none is named strFieldName.
     */
    public Object getValueForField( String strFieldName )
    {
        Map<String, PortfolioFieldDefModel> mapFD = fieldDefinitions();

        if ( mapFD != null )
        {
            return getValueForField( mapFD.get( strFieldName ) );
        }
        else
        {
            return null;
        }
    }

    /**
     * Gives the attribute list for multi-valued fields and the stored string with an empty default
     * otherwise, so callers cast according to isMultiValued.
     */
    public Object getValueForField( PortfolioFieldDefModel fd )
    {
        if ( fd == null )
        {
            return null;
        }

        if ( fd.isMultiValued() )
        {
            return getList( getModelKey( fd ) );
        }
        else
        {
            return getModelProperty( getModelKey( fd ), "" );
        }
    }

    @Override
    public boolean isWeakReference()
    {
        return false;
    }

    /**
     * Setting the ID-list key drops the cached map, so the next fieldDefinitions call rebuilds it
     * from the new IDs.
     */
    @Override
    protected void modelPropertySet( String strKey, String strValue )
    {
        if ( strKey.equals( P_FIELD_DEFINITION_ID_LIST ) )
        {
            mmapFieldDef = null;
        }
        super.modelPropertySet( strKey, strValue );
    }

    /**
     * Base properties come from PortfolioPropertyUtil; then the ID of every supplied definition is
     * recorded, even when its name is absent from attributes, and only names that are present get
     * values. json must contain an attributes object, or getJSONObject throws.
     */
    public static PortfolioAssetModel parseFromJSON( JSONObject json, List<PortfolioFieldDefModel> lstFieldDef )
    {
        PortfolioAssetModel data = (PortfolioAssetModel) PortfolioPropertyUtil.parseFromJSON( new PortfolioAssetModel(),
                json );

        // scan/parse fields
        data.fieldDefinitionIDs().clear();

        JSONObject jsonAttributes = json.getJSONObject( "attributes" );

        for ( PortfolioFieldDefModel fd : lstFieldDef )
        {
            data.fieldDefinitionIDs().add( fd.getID() );

            if ( jsonAttributes.has( fd.getName() ) )
            {
                data.parseFromJSON( fd, jsonAttributes );
            }
        }

        return data;
    }

    /**
     * Each of the eleven field types takes the same text reader, so no type is parsed in a special
     * way.
     */
    private void parseFromJSON( PortfolioFieldDefModel fieldDef, JSONObject json )
    {
        switch ( fieldDef.getType() )
        {
            case BOOLEAN:
            case DATETME:
            case DECIMAL:
            case GEOJSON:
            case GEOPOINT:
            case NUMBER:
            case PICTURE:
            case STRING:
            case TEXTBLOCK:
            case UNKNOWN:
            case URL:
            {
                parseFromJSON( fieldDef, json, "" );
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * The attribute is always read as a JSON array. Multi-valued fields append the text of each
     * element to the attribute list; single-valued fields keep only the first element. A plain
     * value instead of an array, or an empty array for a single value, throws and leaves the field
     * unset with nothing logged.
     */
    private void parseFromJSON( PortfolioFieldDefModel fieldDef, JSONObject json, String strNN )
    {
        if ( fieldDef.isMultiValued() )
        {
            try
            {
                JSONArray jsonArray = json.getJSONArray( fieldDef.getName() );

                int iM = jsonArray.length();

                for ( int i = 0; i < iM; i++ )
                {
                    ( (List) getList( getModelKey( fieldDef ) ) ).add( new StringBuilder().append( jsonArray.get( i ) ).toString() );
                }

                jsonArray = null;
            }
            catch ( Exception e )
            {
            }
        }
        else
        {
            String strValue = null;

            try
            {
                JSONArray jsonArray = json.getJSONArray( fieldDef.getName() );

                // Numbers, booleans and nested objects are stored as their text form.
                strValue = new StringBuilder().append( jsonArray.get( 0 ) ).toString();

                // Names ending in "path", in any case, get colons turned into slashes, so
                // "Volume:Folder:a.jpg" becomes "Volume/Folder/a.jpg".
                if ( fieldDef.getName().toLowerCase().endsWith( "path" ) )
                {
                    strValue = strValue.replaceAll( ":", "/" );
                }

                setModelProperty( getModelKey( fieldDef ), strValue );

                jsonArray = null;
            }
            catch ( Exception e )
            {
            }

            strValue = null;
        }
    }

    @Override
    public void setObjectID( String strID )
    {
        setID( strID );
    }

    /**
     * Starts from the base element named asset and adds each resolved field in the map's
     * unspecified order; a DOMException for one field is logged and the other fields are still
     * written. With no definitions only the base element is returned.
     */
    public Element toSmallXML() throws IOException
    {
        Element elRoot  = PortfolioPropertyUtil.toSmallXML( this, "asset" );
        Map<String, PortfolioFieldDefModel> mapFD = fieldDefinitions();

        if ( mapFD != null )
        {
            for ( PortfolioFieldDefModel fieldDef : mapFD.values() )
            {
                try
                {
                    toSmallXML( fieldDef, elRoot );
                }
                catch ( DOMException e )
                {
                    LUtil.log( Level.SEVERE, new StringBuilder( "Could not create xml tag for <b>" )
                            .append( StringUtil.htmlEscape( fieldDef.getName() ) ).append( "</b>" ).toString(), e );
                }
            }

            return elRoot;
        }
        else
        {
            return elRoot;
        }
    }

    /**
     * A multi-valued field becomes an element named after the tag plus "-list", with one child per
     * value, so Keywords with two values gives keywords-list holding two keywords elements. A
     * single value is skipped when null, written as an attribute for the scalar types listed
     * first, and as a text child element for the rest.
     */
    private void toSmallXML( PortfolioFieldDefModel fieldDef, Element elRoot ) throws IOException
    {
        String        strKeyXML = createXMLTag( fieldDef.getName() );
        String        strValue  = null;
        Element    elTmp     = null;
        Element    elArray   = null;

        if ( fieldDef.isMultiValued() )
        {
            List<String> lst = (List<String>) getList( getModelKey( fieldDef ) );

            elArray = elRoot.getOwnerDocument().createElement( new StringBuilder( strKeyXML ).append("-list").toString() );
            elRoot.appendChild( elArray );

            for ( String strItem : lst )
            {
                elTmp = elRoot.getOwnerDocument().createElement( strKeyXML );
                elTmp.appendChild(elRoot.getOwnerDocument().createTextNode( strItem ) );

                elArray.appendChild( elTmp );
            }

            lst   = null;
            elArray = null;
        }
        else
        {
            strValue = getModelProperty( getModelKey( fieldDef ), null );

            if ( strValue != null )
            {
                switch ( fieldDef.getType() )
                {
                    case BOOLEAN:
                    case DATETME:
                    case DECIMAL:
                    case NUMBER:
                    case UNKNOWN:
                    case URL:
                    {
                        elRoot.setAttribute( strKeyXML, strValue );
                        break;
                    }

                    case GEOJSON:
                    case GEOPOINT:
                    case PICTURE:
                    case STRING:
                    case TEXTBLOCK:
                    {
                        try
                        {
                            elTmp = elRoot.getOwnerDocument().createElement( strKeyXML );
                            elTmp.appendChild( elRoot.getOwnerDocument().createTextNode( strValue ) );

                            elRoot.appendChild( elTmp );
                        }
                        catch ( Exception e )
                        {
                            LUtil.log( Level.SEVERE, new StringBuilder( "Could not create xml tag for <b>" )
                                    .append( StringUtil.htmlEscape( strKeyXML ) ).append( "</b>" ).toString(), e );
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }

        strKeyXML = null;
        strValue  = null;
        elTmp   = null;
    }

    @Override
    public String toString()
    {
        return new StringBuilder( "Asset:" ).append( getID() ).toString();
    }
}
