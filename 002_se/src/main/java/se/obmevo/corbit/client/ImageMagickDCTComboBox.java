/*
 * A combo box for choosing an ImageMagick DCT method, listing all enum values with NONE first and
 * showing each by a localized name.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.ImageMagickDCT;

public class ImageMagickDCTComboBox extends BComboBox<ImageMagickDCT> {
   public ImageMagickDCTComboBox() {
      super();

      cellLeftProperty().set(TextUtil.get("dct")); //$NON-NLS-1$
      setPromptText(TextUtil.get("prompt-selectDct")); //$NON-NLS-1$

      // NONE is removed and put back at index 0 so it heads the list, whatever its place among the
      // enum values.
      getItems().addAll(ImageMagickDCT.values());
      getItems().remove(ImageMagickDCT.NONE);
      getItems().add(0, ImageMagickDCT.NONE);
   }

   public void setDCT(String str) {
      // The first item whose value string equals the argument is selected; with no match the
      // selection stays.
      for (ImageMagickDCT item : getItems()) {
         if (item.getValue().equals(str)) {
            setValue(item);
            break;
         }
      }
   }

   @Override
   protected void updateItemImpl(BListCell<ImageMagickDCT> cell, ImageMagickDCT item, boolean empty) {
      super.updateItemImpl(cell, item, empty);

      if (item == null || empty) {
         cell.setGraphic(null);
      } else {
         switch (item) {
            case FAST:
               cell.setText(TextUtil.get("dctFast")); //$NON-NLS-1$
               break;

            case FLOAT:
               cell.setText(TextUtil.get("dctFloat")); //$NON-NLS-1$
               break;

            case INT:
               cell.setText(TextUtil.get("dctInt")); //$NON-NLS-1$
               break;

            case NONE:
               cell.setText(TextUtil.get("none")); //$NON-NLS-1$
               break;

            // Other values keep the text the base implementation gave the cell.
            default:
               break;
         }
      }
   }
}
