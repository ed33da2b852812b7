/*
 * Describes one asset field: its system name, type number, flags such as multi-valued, searchable
 * and sortable, and its value lists, all kept as registered properties. PortfolioAssetModel relies
 * on getName, getType and isMultiValued to build the keys that field values are stored under and
 * to choose between list and single-value handling. Instances are read from JSON and written to
 * XML through PortfolioPropertyUtil under the element name fieldDefinition.
 */
package se.obmevo.corbit.common.portfolio;

import java.io.IOException;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class PortfolioFieldDefModel extends APortfolioModel
{
    private static final long   serialVersionUID        = 1L;

    private static final String P_DEFAULT_VALUES        = "array-defaultValues";
    private static final String P_HAS_PREDEFINED_VALUES = "parameter-hasPredefinedValues";
    private static final String P_IS_EMBEDDABLE         = "parameter-isEmbeddable";
    private static final String P_IS_HIERARCHICAL       = "parameter-isHierarchical";
    private static final String P_IS_MULTIVALUED        = "parameter-isMultivalued";
    private static final String P_IS_SEARCHABLE         = "parameter-isSearchable";
    private static final String P_IS_SORTABLE           = "parameter-isSortable";
    private static final String P_IS_SYSTEM             = "parameter-isSystem";
    private static final String P_MAX_LENGTH            = "parameter-maxLength";
    private static final String P_NESTED_PREDEFINED_VALUES  = "array-nestedPredefinedValues";
    private static final String P_PRECISION                 = "tag-precision";
    private static final String P_PREDEFINED_VALUES         = "array-predefinedValues";
    private static final String P_SYSTEM_NAME               = "tag-systemName";
    private static final String P_TYPE                      = "parameter-type";

    public PortfolioFieldDefModel()
    {
        registeredProperties().addAll( new String[] { P_DEFAULT_VALUES, P_HAS_PREDEFINED_VALUES, P_IS_EMBEDDABLE,
                P_IS_HIERARCHICAL, P_IS_MULTIVALUED, P_IS_SEARCHABLE, P_IS_SORTABLE, P_IS_SYSTEM, P_MAX_LENGTH,
                P_NESTED_PREDEFINED_VALUES, P_PRECISION, P_PREDEFINED_VALUES, P_SYSTEM_NAME, P_TYPE } );
    }

    /**
     * The name is the systemName tag, which assets use both as the key of their definition map and
     * as the JSON attribute name.
     */
    @Override
    public String getName()
    {
        return getModelProperty( P_SYSTEM_NAME, "" );
    }

    /**
     * Only the exact lowercase text "true" counts; "TRUE", "1" or an unset value give false.
     */
    public boolean isMultiValued()
    {
        return "true".equals( getModelProperty( P_IS_MULTIVALUED, "false" ) );
    }

    /**
     * An unset type defaults to UNKNOWN's number, 99, which parses back to UNKNOWN; a stored "0"
     * gives STRING.
     */
    public PortfolioFieldDefType getType()
    {
        return PortfolioFieldDefType.parse( getModelProperty( P_TYPE,
                new StringBuilder().append( PortfolioFieldDefType.UNKNOWN.getValue() ).toString() ) );
    }

    public static PortfolioFieldDefModel parseFromJSON( JSONObject json )
    {
        return (PortfolioFieldDefModel) PortfolioPropertyUtil.parseFromJSON( new PortfolioFieldDefModel(), json );
    }

    public Element toSmallXML() throws IOException
    {
        return PortfolioPropertyUtil.toSmallXML( this, "fieldDefinition" );
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
