/*
 * A combo box of derivative compression types with NONE placed first. NONE is shown as localized
 * "none" and the other types by their value string.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeCompressionType;

public class PortfolioAssetCompressionTypeComboBox extends BComboBox<PortfolioAssetDerivativeCompressionType>
{

  /* ************************************************************
   * 
   * Construction
   * 
   *************************************************************/
  public PortfolioAssetCompressionTypeComboBox()
  {
    getItems().addAll( PortfolioAssetDerivativeCompressionType.values() );
    // Removing NONE and reinserting it at index 0 puts it first whatever its place in the enum
    // order.
    getItems().remove( PortfolioAssetDerivativeCompressionType.NONE );
    getItems().add( 0, PortfolioAssetDerivativeCompressionType.NONE );
  }

  /**
   * Selects the first item whose value equals the given string; if none matches, the current
   * selection is left unchanged.
   */
  public void setColorspace( String strCS )
  {
    for ( PortfolioAssetDerivativeCompressionType item : getItems() )
    {
      if ( item.getValue()
               .equals( strCS ) )
      {
        this.setValue( item );
        break;
      }
    }
  }

  /* ************************************************************
   * 
   * Overridden methods
   * 
   *************************************************************/
  @Override
  protected void updateItemImpl( BListCell<PortfolioAssetDerivativeCompressionType> cell,
                                 PortfolioAssetDerivativeCompressionType item,
                                 boolean empty )
  {
    super.updateItemImpl( cell, item, empty );

    if ( item != null && !empty )
    {
      switch ( item )
      {
        case NONE:
        cell.setText( TextUtil.get( "none" ) );
        break;
        default:
        cell.setText( item.getValue() );
        break;
      }
    }
    else
    {
      // Empty cells lose any graphic they showed before being reused.
      cell.setGraphic( null );
    }
  }

}
