/*
 * A combo box of IPTC fields taken from the custom IPTC manager, each shown by its human name,
 * with helpers to read and select an entry by its field number.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.IPTCModel;

public class IPTCComboBox extends BComboBox<IPTCModel> {
   public IPTCComboBox() {
      super();
      getStyleClass().add("iptc"); //$NON-NLS-1$
      cellLeftProperty().set(TextUtil.get("IPTC")); //$NON-NLS-1$
      setPromptText(TextUtil.get("prompt-IPTC")); //$NON-NLS-1$
      setItems(CorbitClientUtil.getCustomIPTCManager().allIPTC());
   }

   public String getHumanValue() {
      return CorbitClientUtil.getHumanName(getValue());
   }

   public int getSelectedField() {
      // No selection yields -1.
      return getValue() == null ? -1 : getValue().getField();
   }

   public void setField(int iField) {
      // The first item with the given field is selected; when none matches, the current value
      // stays.
      for (IPTCModel iptc : getItems()) {
         if (iptc.getField() == iField) {
            setValue(iptc);
            break;
         }
      }
   }

   @Override
   protected void updateItemImpl(BListCell<IPTCModel> cell, IPTCModel item, boolean empty) {
      super.updateItemImpl(cell, item, empty);
      if (!empty) {
         cell.setText(CorbitClientUtil.getHumanName(item));
      }
   }

}
