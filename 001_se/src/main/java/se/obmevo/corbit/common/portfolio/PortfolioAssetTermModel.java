/*
 * Holds one search term: a field name, an operator and a value, all stored as string properties,
 * with the operator kept as its value text.
 */
package se.obmevo.corbit.common.portfolio;

public class PortfolioAssetTermModel extends APortfolioModel
{
    private static final long   serialVersionUID = 1L;

    private static final String P_FIELD_NAME     = "fieldName";
    private static final String P_TERM_VALUE     = "termValue";
    private static final String P_OPERATOR       = "operator";

    public String getFieldName()
    {
        return getModelProperty( P_FIELD_NAME, "" );
    }

    public PortfolioQueryOperator getOperator()
    {
        // The operator is parsed back from its stored text through PortfolioQueryOperator.parse on
        // every read.
        return PortfolioQueryOperator.parse( getModelProperty( P_OPERATOR, "" ) );
    }

    public String getTermValue()
    {
        return getModelProperty( P_TERM_VALUE, "" );
    }

    public void setFieldName( String strName )
    {
        setModelProperty( P_FIELD_NAME, strName );
    }

    public void setOperator( PortfolioQueryOperator op )
    {
        // op must not be null, since its value is read before anything is stored.
        setModelProperty( P_OPERATOR, op.getValue() );
    }

    public void setTermValue( String strValue )
    {
        setModelProperty( P_TERM_VALUE, strValue );
    }
}
