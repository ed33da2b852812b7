/*
 * Fills a combo box with every Colorspace constant, selects an entry by its string value and
 * labels each cell. GRAY, NONE and TRANSPARENT get localized text; the rest show their raw value.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.Colorspace;

public class ColorspaceComboBox extends BComboBox<Colorspace>
{
   
   public ColorspaceComboBox()
   {
      getItems().addAll(Colorspace.values());
      // Removing NONE and putting it back at index 0 places it first, whatever its declared
      // position. The other constants keep enum order.
      getItems().remove(Colorspace.NONE);
      getItems().add(0, Colorspace.NONE);
   }
   
   /**
    * Selects the first item whose getValue equals strCS. If nothing matches, the current selection
    * is left as it was.
    */
   public void setColorspace(String strCS)
   {
      for (Colorspace item : getItems())
      {
         if (item.getValue().equals(strCS))
         {
            setValue(item);
            break;
         }
      }
   }
   
 
   @Override
   protected void updateItemImpl(BListCell<Colorspace> cell, Colorspace item, boolean empty)
   {
      super.updateItemImpl(cell, item, empty);
      
      if ((item != null) && (!empty))
      {
         switch (item)
         {
            case GRAY:
               cell.setText(TextUtil.get("colorspaceGray"));
               break;
            case NONE:
               cell.setText(TextUtil.get("noChange"));
               break;
            case TRANSPARENT:
               cell.setText(TextUtil.get("transparent"));
               break;
            default:
               cell.setText(item.getValue());
               break;
         }
      }
      else
      {
         
         // ---------------------------------------------------------------------------------------------
         cell.setGraphic(null);
      }
   }
   
}
