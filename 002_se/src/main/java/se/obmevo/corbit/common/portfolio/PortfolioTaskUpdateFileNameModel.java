package se.obmevo.corbit.common.portfolio;

/**
 * The asset task that gives the asset a new file name (a macro text).
 */
public class PortfolioTaskUpdateFileNameModel 
extends PortfolioTaskAssetGeneralModel {

	private static final long serialVersionUID = 1L;

	public static final String P_FILE_NAME = "fileName";

	public String getFileName() {
		return getModelProperty( P_FILE_NAME, "" );
	}

	public void setFileName( String strFileName ) {
		setModelProperty( P_FILE_NAME, strFileName );
	}
}
