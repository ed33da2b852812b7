/*
 * Names where a derivative is taken from, the original or the preview, each with the lowercase
 * string that parse compares against.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioAssetDerivativeSource
{
   ORIGINAL( "original" ), PREVIEW( "preview" );

   private String mstrValue;

   public static PortfolioAssetDerivativeSource parse( String strValue )
   {
      for ( PortfolioAssetDerivativeSource cs : PortfolioAssetDerivativeSource.values() )
      {
         if ( cs.getValue().equals( strValue ) )
         {
            return cs;
         }
      }

      // Any other string, including null or differently cased text such as "Original", gives
      // ORIGINAL.
      return ORIGINAL;
   }

   PortfolioAssetDerivativeSource( String strValue )
   {
      mstrValue = strValue;
   }

   public String getValue()
   {
      return mstrValue;
   }
}
