/*
 * Lists the compression types a derivative can use, each paired with the exact string that parse
 * compares against.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioAssetDerivativeCompressionType
{
   JPEG( "JPEG" ), LZW( "LZW" ), NONE( "None" ), ZIP( "Zip" );

   private String mstrValue;

   public static PortfolioAssetDerivativeCompressionType parse( String strValue )
   {
      for ( PortfolioAssetDerivativeCompressionType cs : PortfolioAssetDerivativeCompressionType.values() )
      {
         if ( cs.getValue().equals( strValue ) )
         {
            return cs;
         }
      }

      // Unknown or null input gives NONE; the compare is case-sensitive, so "zip" gives NONE
      // rather than ZIP.
      return NONE;
   }

   PortfolioAssetDerivativeCompressionType( String strValue )
   {
      mstrValue = strValue;
   }

   public String getValue()
   {
      return mstrValue;
   }
}
