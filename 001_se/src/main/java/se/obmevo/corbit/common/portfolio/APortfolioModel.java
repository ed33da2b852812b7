/*
 * Base for the portfolio models: it registers one ID property with the inherited property store
 * and reads and writes it through getID and setID.
 */
package se.obmevo.corbit.common.portfolio;

import com.pelbera.APropertyModel;

public class APortfolioModel extends APropertyModel
{
    private static final long   serialVersionUID = 1L;

    private static final String P_ID             = "parameter-id";

    public APortfolioModel()
    {
        registeredProperties().addAll( new String[] { P_ID } );
    }

    public String getID()
    {
        return getModelProperty( P_ID, "" );
    }

    public void setID( String strID )
    {
        setModelProperty( P_ID, strID );
    }
}
