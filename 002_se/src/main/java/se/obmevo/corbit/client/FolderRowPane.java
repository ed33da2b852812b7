/*
 * A dynamic row list of editable folder paths, whose row factory creates each new row with an
 * empty path. Each row is a browse text field that also acts as a row item. It serves as its own
 * display node, tracks its index, and stamps its latest change time whenever its text changes.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BrowseTextField;
import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

public class FolderRowPane extends DynamicRowList<FolderRowPane.FolderRow> {
   public FolderRowPane() {
      super((e) -> {
         return new FolderRow(""); //$NON-NLS-1$
      });
   }

   public static class FolderRow extends BrowseTextField implements IRowItem {

      private LongProperty mpropLatestChange;

      private IntegerProperty mpropIndex;

      private ObjectProperty<Node> mpropDisplay;

      public FolderRow(String strPath) {
         super(TextUtil.get("selectFolder")); //$NON-NLS-1$
         // A null path leaves the field with its default text.
         if (strPath != null) {
            setText(strPath);
         }

         // Bind the prompt text to indicate the index
         promptTextProperty().bind(Bindings.createStringBinding(() -> TextUtil.get("sourceFolderPrompt") + " " + (getIndex() + 1), indexProperty())); //$NON-NLS-1$ //$NON-NLS-2$

         textProperty().addListener((InvalidationListener) observable -> updateLatestChange());
      }

      @Override
      public ObjectProperty<Node> displayProperty() {
         if (mpropDisplay == null) {
            mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this); //$NON-NLS-1$
         }
         return mpropDisplay;
      }

      @Override
      public int getIndex() {
         return indexProperty().get();
      }

      @Override
      public IntegerProperty indexProperty() {
         if (mpropIndex == null) {
            mpropIndex = new SimpleIntegerProperty(this, "index"); //$NON-NLS-1$
         }
         return mpropIndex;
      }

      @Override
      public LongProperty latestChangeTimeProperty() {
         if (mpropLatestChange == null) {
            // Starts at the creation time, so a row that was never edited still has a change time.
            mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis()); //$NON-NLS-1$
         }
         return mpropLatestChange;
      }

      @Override
      public void setIndex(int iIndex) {
         indexProperty().set(iIndex);

      }

      @Override
      public String toString() {
         return getText();
      }

      private void updateLatestChange() {
         latestChangeTimeProperty().set(System.currentTimeMillis());
         latestChangeTimeProperty().get();
      }

   }

}
