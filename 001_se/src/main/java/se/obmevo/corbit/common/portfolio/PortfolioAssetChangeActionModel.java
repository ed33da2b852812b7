/*
 * Describes one change to an asset field as four string properties: the field name, the action,
 * the existing value and the new value.
 */
package se.obmevo.corbit.common.portfolio;

public class PortfolioAssetChangeActionModel extends APortfolioModel
{
    private static final long serialVersionUID     = 1L;

    private static final String P_ACTION          = "action";
    private static final String P_EXISTING_VALUES = "existingValues";
    private static final String P_FIELD_NAME      = "fieldName";
    private static final String P_NEW_VALUES      = "newValues";

    public PortfolioFieldValueChangeAction getAction()
    {
        // The action is kept as the text from its getValue and is parsed back into the enum on
        // every read.
        return PortfolioFieldValueChangeAction.parse( getModelProperty( P_ACTION, "" ) );
    }

    public String getExistingValue()
    {
        return getModelProperty( P_EXISTING_VALUES, "" );
    }

    public String getFieldName()
    {
        return getModelProperty( P_FIELD_NAME, "" );
    }

    public String getNewValue()
    {
        return getModelProperty( P_NEW_VALUES, "" );
    }

    public void setAction( PortfolioFieldValueChangeAction op )
    {
        // op must not be null, since its value is read before anything is stored.
        setModelProperty( P_ACTION, op.getValue() );
    }

    public void setExistingValue( String strValue )
    {
        setModelProperty( P_EXISTING_VALUES, strValue );
    }

    public void setFieldName( String strName )
    {
        setModelProperty( P_FIELD_NAME, strName );
    }

    public void setNewValue( String strValue )
    {
        setModelProperty( P_NEW_VALUES, strValue );
    }
}
