/*
 * A dynamic row list of filter restriction rows that builds each row through the factory given to
 * the constructor. It supplies the transfer details its base class asks for: a label made of the
 * localized word for restriction plus the restriction's name, the prefix "filter-restriction.",
 * and the row itself as the drag source.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.util.Callback;

public class FilterRestrictionRowList extends ATransferableDynamicRowList<FilterRestrictionRow> {

   private Callback<DynamicRowList<FilterRestrictionRow>, FilterRestrictionRow> mcontentFactory;

   public FilterRestrictionRowList(ACorbitTransferableSetupPane<?> pnlSetup, Callback<DynamicRowList<FilterRestrictionRow>, FilterRestrictionRow> contentFactory) {
      super(pnlSetup);
      mcontentFactory = contentFactory;
   }

   @Override
   protected FilterRestrictionRow createRow(DynamicRowList<FilterRestrictionRow> view) {
      return mcontentFactory.call(view);
   }

   @Override
   protected String getTransferName(TransferableInputNode input) {
      return TextUtil.get("restriction") + " " + ((FilterRestrictionRow) input.getInputNode().getNode()).getRestriction().getName(); //$NON-NLS-1$ //$NON-NLS-2$
   }

   @Override
   protected String getTransferRowPrefix() {
      return "filter-restriction."; //$NON-NLS-1$
   }

   @Override
   protected Node getTransferSourceNode(FilterRestrictionRow row) {
      return row;
   }

}
