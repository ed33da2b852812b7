/*
 * Asset fetch task model that, while properties are checked, moves a value stored under the
 * "xml-list." asset term key to the "xmllist-" key.
 */
package se.obmevo.corbit.common.portfolio;

public class PortfolioTaskGetAssetModel 
extends PortfolioTaskAssetGeneralModel {
	
	private static final long serialVersionUID = 1L;
	
	@Override
    protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		String strOld = null;
		
        strOld = getModelProperty( "xml-list." + P_ASSET_TERM_LIST, "" );
        if ( strOld.length() > 0 ) {
            // A value already under the new key is kept; the old key is removed either way.
            if ( getModelProperty( "xmllist-" + P_ASSET_TERM_LIST, "" ).isEmpty() )
                setModelProperty( "xmllist-" + P_ASSET_TERM_LIST, strOld );
            removeModelProperty( "xml-list." + P_ASSET_TERM_LIST );
        }
        strOld = null;
    }
}
