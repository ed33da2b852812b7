/*
 * Task model for fetching an original asset; it adds nothing to its base.
 */
package se.obmevo.corbit.common.portfolio;

public class PortfolioTaskGetAssetOriginalModel 
extends PortfolioTaskAssetGeneralModel {

	private static final long serialVersionUID = 1L;
	
}
