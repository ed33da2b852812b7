/*
 * Base model shared by the portfolio asset tasks, keeping the asset, catalog and gallery IDs as
 * string properties plus a list of asset terms. The two overrides let the model create and type
 * the items of the asset term list as PortfolioAssetTermModel, while other list keys go to the
 * superclass.
 */
package se.obmevo.corbit.common.portfolio;

import com.pelbera.AVersionModel;

import javafx.collections.ObservableList;

public class PortfolioTaskAssetGeneralModel 
extends AVersionModel {

	private static final long serialVersionUID = 1L;

	private static final String P_ASSET_ID = "assetID";
	/**
	 * Protected so subclasses can build derived property keys from it, as the asset fetch model
	 * does when moving a stored value to a new key.
	 */
	protected static final String P_ASSET_TERM_LIST = "assetTermList";
	private static final String P_CATALOG_ID = "catalogID";
	private static final String P_GALLERY_ID = "galleryID";

	@SuppressWarnings("unchecked")
	public ObservableList<PortfolioAssetTermModel> assetTerms() {
		return ( ObservableList<PortfolioAssetTermModel> )getList( P_ASSET_TERM_LIST );
	}
	
	@Override
	protected Object createListItem( String strKey, String strIdentifier ) {
		if ( P_ASSET_TERM_LIST.equals( strKey ) )
			return new PortfolioAssetTermModel();
		return super.createListItem( strKey, strIdentifier );
	}
	
	public String getAssetID() {
		// An unset ID reads as the empty string.
		return getModelProperty( P_ASSET_ID, "" );
	}
	
	public String getCatalogID() {
		return getModelProperty( P_CATALOG_ID, "" );
	}
	
	public String getGalleryID() {
		return getModelProperty( P_GALLERY_ID, "" );
	}

	@Override
	protected Class<?> getPropertyListClass( String strKey ) {
		if ( P_ASSET_TERM_LIST.equals( strKey ) )
			return PortfolioAssetTermModel.class;
		return super.getPropertyListClass( strKey );
	}
	
	public void setAssetID( String strValue ) {
		setModelProperty( P_ASSET_ID, strValue );
	}
	
	public void setCatalogID( String strValue ) {
		setModelProperty( P_CATALOG_ID, strValue );
	}
	
	public void setGalleryID( String strValue ) {
		setModelProperty( P_GALLERY_ID, strValue );
	}
}
