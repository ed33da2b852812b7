/*
 * Asset task model for updates, adding a list of asset change actions and an embed-original flag
 * to the base fields. Its overrides make the change list's items PortfolioAssetChangeActionModel
 * and leave other list keys, asset terms included, to the base model.
 */
package se.obmevo.corbit.common.portfolio;

import javafx.collections.ObservableList;

public class PortfolioTaskUpdateAssetModel
extends PortfolioTaskAssetGeneralModel {

	private static final long serialVersionUID = 1L;

	private static final String P_ASSET_CHANGE_LIST = "assetChangeList";
	private static final String P_EMBED_ORIGINAL = "embedOriginal";
	
	@SuppressWarnings("unchecked")
	public ObservableList<PortfolioAssetChangeActionModel> assetChanges() {
		return ( ObservableList<PortfolioAssetChangeActionModel> )getList( P_ASSET_CHANGE_LIST );
	}

	@Override
	protected Object createListItem( String strKey, String strIdentifier ) {
		if ( P_ASSET_CHANGE_LIST.equals( strKey ) )
			return new PortfolioAssetChangeActionModel();
		return super.createListItem( strKey, strIdentifier );
	}
	
	@Override
	protected Class<?> getPropertyListClass( String strKey ) {
		if ( P_ASSET_CHANGE_LIST.equals( strKey ) )
			return PortfolioAssetChangeActionModel.class;
		return super.getPropertyListClass( strKey );
	}
	
	public boolean isEmbedOriginal() {
		// Only the exact string "true" counts as set; anything else, including "TRUE", reads as
		// false.
		return "true".equals( getModelProperty( P_EMBED_ORIGINAL, "false" ) );
	}
	
	public void setEmbedOriginal( boolean embedOriginal ) {
		setModelProperty( P_EMBED_ORIGINAL, embedOriginal ? "true" : "false" );
	}
	
}
