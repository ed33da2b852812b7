/*
 * Lists the file formats a derivative can take, pairing the string that parse matches with a
 * lowercase file extension.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioAssetDerivativeFileFormat
{
   /**
    * The match string and the extension can differ: MR_SID matches "SID", and JPEG matches "JPEG"
    * but has the extension "jpg".
    */
   BMP( "BMP", "bmp" ), DNG( "DNG", "dng" ), EPS( "EPS", "eps" ), GIF( "GIF", "gif" ), JPEG( "JPEG", "jpg" ), MR_SID( "SID", "sid" ), PNG( "PNG", "png" ), PSD( "PSD", "psd" ), TGA( "TGA", "tga" ), TIFF( "TIFF", "tiff" );

   private String mstrValue;

   public static PortfolioAssetDerivativeFileFormat parse( String strValue )
   {
      for ( PortfolioAssetDerivativeFileFormat cs : PortfolioAssetDerivativeFileFormat.values() )
      {
         if ( cs.getValue().equals( strValue ) )
         {
            return cs;
         }
      }

      // Input that matches no value, or null, gives JPEG.
      return JPEG;
   }

   private String mstrFileExtension;

   PortfolioAssetDerivativeFileFormat( String strValue, String strFileExtension )
   {
      mstrValue         = strValue;
      mstrFileExtension = strFileExtension;
   }

   public String getFileExtension()
   {
      return mstrFileExtension;
   }

   public String getValue()
   {
      return mstrValue;
   }
}
