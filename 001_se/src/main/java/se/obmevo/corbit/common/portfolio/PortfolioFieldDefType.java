/*
 * Maps field types to the integer codes stored in a definition's type property, and parses the
 * decimal text back to a constant.
 */
package se.obmevo.corbit.common.portfolio;

public enum PortfolioFieldDefType
{
   BOOLEAN(7),
   DATETME(3),
   DECIMAL(2),
   GEOJSON(8),
   GEOPOINT(9),
   NUMBER(1),
   PICTURE(6),
   STRING(0),
   TEXTBLOCK(5),
   UNKNOWN(99),
   URL(4);

   /**
    * Compares against the decimal text of each code, so "4" gives URL while "04", " 4" or null
    * give UNKNOWN.
    */
   public static PortfolioFieldDefType parse( String strValue )
   {
      for ( PortfolioFieldDefType fdt : values() )
      {
         if ( new StringBuilder().append( fdt.getValue() ).toString().equals( strValue ) )
         {
            return fdt;
         }
      }

      return UNKNOWN;
   }

   private int miType;

   PortfolioFieldDefType( int iID )
   {
      miType = iID;
   }

   public int getValue()
   {
      return miType;
   }

   @Override
   public String toString()
   {
       return new StringBuilder().append( getValue() ).toString();
   }
}
