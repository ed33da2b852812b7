/*
 * Holds the conversion settings for fetching an asset derivative on top of the base asset fields,
 * each kept as a string property under a public key. Enum getters read the stored string with a
 * default and pass it to that enum's parse, and the matching setters store the enum's value
 * string, writing the same default when given null. Resize sizes and resolution stay raw strings.
 */
package se.obmevo.corbit.common.portfolio;

import se.obmevo.Endian;

public class PortfolioTaskGetAssetDerivativeModel 
extends PortfolioTaskAssetGeneralModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Public so code outside the model can read or write the same properties by name.
	 */
	public static final String P_COLORSPACE = "colorspace";
	public static final String P_COMPRESSION_TYPE = "compressionType";
	public static final String P_COMPRESSION_QUALITY = "compressionQuality";
	public static final String P_ENDIAN = "endian";
	public static final String P_FILE_FORMAT = "fileFormat";
	public static final String P_RESIZE_WIDTH = "resizeWidth";
	public static final String P_RESIZE_HEIGHT = "resizeHeight";
	public static final String P_RESOLUTION = "resolution";
	public static final String P_SOURCE = "source";

	public PortfolioAssetDerivativeColorspace getColorspace() {
		return PortfolioAssetDerivativeColorspace.parse( getModelProperty( P_COLORSPACE, PortfolioAssetDerivativeColorspace.RGB.getValue() ) );
	}
	
	public PortfolioAssetDerivativeCompressionType getCompressionType() {
		return PortfolioAssetDerivativeCompressionType.parse( getModelProperty( P_COMPRESSION_TYPE, PortfolioAssetDerivativeCompressionType.NONE.getValue() ) );
	}
	
	public int getCompressionQuality() {
		// A stored value that is not an integer, such as "high", falls back to 80 just like an
		// unset one; no range is enforced here.
		try { return Integer.parseInt( getModelProperty( P_COMPRESSION_QUALITY, "80" ) ); } catch( Exception e ) {}
		return 80;
	}
	
	public Endian getEndian() {
		return Endian.parse( getModelProperty( P_ENDIAN, Endian.BIG.getValue() ) );
	}
	
	public PortfolioAssetDerivativeFileFormat getFileFormat() {
		return PortfolioAssetDerivativeFileFormat.parse( getModelProperty( P_FILE_FORMAT, PortfolioAssetDerivativeFileFormat.JPEG.getValue() ) );
	}
	
	public String getResizeHeight() {
		// Empty means no height was set; the string is passed on unparsed.
		return getModelProperty( P_RESIZE_HEIGHT, "" );
	}
	
	public String getResizeWidth() {
		return getModelProperty( P_RESIZE_WIDTH, "" );
	}
	
	public String getResolution() {
		// Defaults to "72" when unset.
		return getModelProperty( P_RESOLUTION, "72" );
	}
	
	public PortfolioAssetDerivativeSource getSource() {
		return PortfolioAssetDerivativeSource.parse( getModelProperty( P_SOURCE, PortfolioAssetDerivativeSource.ORIGINAL.getValue() ) );
	}
	
	public void setColorspace( PortfolioAssetDerivativeColorspace colorspace ) {
		// Null stores RGB's value, so reading back after setColorspace(null) gives RGB, matching
		// the getter's default.
		setModelProperty( P_COLORSPACE, colorspace == null ? PortfolioAssetDerivativeColorspace.RGB.getValue() : colorspace.getValue() );
	}
	
	public void setCompressionQuality( int quality ) {
		// Any int is stored as its decimal string, e.g. 95 becomes "95".
		setModelProperty( P_COMPRESSION_QUALITY, "" + quality );
	}
	
	public void setCompressionType( PortfolioAssetDerivativeCompressionType compressionType ) {
		setModelProperty( P_COMPRESSION_TYPE, compressionType == null ? PortfolioAssetDerivativeCompressionType.NONE.getValue() : compressionType.getValue() );
	}
	
	public void setEndian( Endian endian ) {
		setModelProperty( P_ENDIAN, endian == null ? Endian.BIG.getValue() : endian.getValue() );
	}
	
	public void setFileFormat( PortfolioAssetDerivativeFileFormat fileFormat ) {
		setModelProperty( P_FILE_FORMAT, fileFormat == null ? PortfolioAssetDerivativeFileFormat.JPEG.getValue() : fileFormat.getValue() );
	}
	
	public void setResizeHeight( String strValue ) {
		setModelProperty( P_RESIZE_HEIGHT, strValue );
	}
	
	public void setResizeWidth( String strValue ) {
		setModelProperty( P_RESIZE_WIDTH, strValue );
	}
	
	public void setResolution( String strValue ) {
		setModelProperty( P_RESOLUTION, strValue );
	}
	
	public void setSource( PortfolioAssetDerivativeSource source ) {
		setModelProperty( P_SOURCE, source == null ? PortfolioAssetDerivativeSource.ORIGINAL.getValue() : source.getValue() );
	}
}
