/*
 * A combo box offering the IPTC edit options replace, append and precede in that order, each
 * listed by its human name under a localized label and prompt.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.IPTCEditOption;

public class IPTCEditOptionComboBox extends BComboBox<IPTCEditOption> {
   public IPTCEditOptionComboBox() {
      super();
      getItems().add(IPTCEditOption.REPLACE);
      getItems().add(IPTCEditOption.APPEND);
      getItems().add(IPTCEditOption.PRECEDE);
      cellLeftProperty().set(TextUtil.get("IPTCEditOption")); //$NON-NLS-1$
      setPromptText(TextUtil.get("prompt-IPTCEditOption")); //$NON-NLS-1$

   }

   @Override
   protected void updateItemImpl(BListCell<IPTCEditOption> cell, IPTCEditOption item, boolean empty) {
      super.updateItemImpl(cell, item, empty);
      // Empty cells keep whatever the base implementation set.
      if (!empty) {
         cell.setText(CorbitClientUtil.getHumanName(item));
      }
   }

}
