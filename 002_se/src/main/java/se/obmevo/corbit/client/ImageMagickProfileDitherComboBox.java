/*
 * A combo box for choosing an ImageMagick profile dither setting, listing NONE first and then the
 * remaining enum values. Those values are shown by their raw value string, while NONE gets a
 * localized word.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.ImageMagickProfileDither;

public class ImageMagickProfileDitherComboBox extends BComboBox<ImageMagickProfileDither> {
   public ImageMagickProfileDitherComboBox() {
      super();
      getItems().addAll(ImageMagickProfileDither.values());
      getItems().remove(ImageMagickProfileDither.NONE);
      getItems().add(0, ImageMagickProfileDither.NONE);
   }

   public void setDither(String str) {
      // Selects the first item whose value string equals the argument and leaves the selection
      // unchanged when none does.
      for (ImageMagickProfileDither item : getItems()) {
         if (item.getValue().equals(str)) {
            setValue(item);
            break;
         }
      }
   }

   @Override
   protected void updateItemImpl(BListCell<ImageMagickProfileDither> cell, ImageMagickProfileDither item, boolean empty) {
      super.updateItemImpl(cell, item, empty);

      if (item == null || empty) {
         cell.setGraphic(null);
      } else {
         switch (item) {
            case NONE:
               cell.setText(TextUtil.get("none")); //$NON-NLS-1$
               break;

            default:
               cell.setText(item.getValue());
               break;
         }
      }
   }
}
