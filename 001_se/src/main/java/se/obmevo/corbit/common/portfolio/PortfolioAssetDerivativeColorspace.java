/*
 * Lists the colorspaces a derivative can use, each paired with the exact string that parse
 * compares against.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioAssetDerivativeColorspace
{
   CMYK( "CMYK" ), GRAY( "Grayscale" ), RGB( "RGB" );

   private String mstrValue;

   public static PortfolioAssetDerivativeColorspace parse( String strValue )
   {
      for ( PortfolioAssetDerivativeColorspace cs : PortfolioAssetDerivativeColorspace.values() )
      {
         if ( cs.getValue().equals( strValue ) )
         {
            return cs;
         }
      }

      // Any string that matches no value, null included, falls back to RGB; matching is
      // case-sensitive, so "grayscale" also gives RGB.
      return RGB;
   }

   PortfolioAssetDerivativeColorspace( String strValue )
   {
      mstrValue = strValue;
   }

   public String getValue()
   {
      return mstrValue;
   }
}
