package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.io.IOException;

import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.FilterRestrictionModel;

/**
 * Filter restriction setup pane which is used by {@link FilterRestrictionRow}
 *
 */
public abstract class FilterRestrictionSetup extends AChangePane {

   private GridPane mpnlContent;

   private BToggleSwitch mtoggleInvert;

   /**
    * initUI runs in the constructor, before any subclass fields are set, so an override must not
    * depend on them.
    */
   public FilterRestrictionSetup() {
      super();
      setMaxWidth(Double.MAX_VALUE);
      getStyleClass().add("restriction-setup");
      initUI();
   }

   /**
    * Get the human name of the restriction setup. This is
    * shown in the restriction type selector
    *
    * @return The name
    */
   public abstract String getHumanName();

   /**
    * Get the ID of this restriction. This ID will
    * be used internally and should not be localised
    *
    * @return The ID
    */
   public abstract String getRestrictionID();

   /**
    * Get the filter restriction model
    *
    * @return The model
    */
   public FilterRestrictionModel getRestrictionModel() {
      FilterRestrictionModel mod = new FilterRestrictionModel();

      // Set default properties
      mod.setRestrictionID(getRestrictionID());
      if (mtoggleInvert != null) {
         mod.setInvert(getToggleInvert().isSelected());
      }

      try {
         saveRestrictionModel(mod);
      } catch (IOException e) {
         System.err.println("Could not save restriction model: " + e.getMessage()); //$NON-NLS-1$
         e.printStackTrace();
      }
      return mod;
   }

   protected GridPane getPaneContent() {
      if (mpnlContent == null) {
         mpnlContent = new GridPane();
         mpnlContent.setMaxWidth(Double.MAX_VALUE);
         mpnlContent.getStyleClass().add("content");
         GridPane.setFillWidth(mpnlContent, true);
         GridPane.setHalignment(mpnlContent, HPos.LEFT);
      }
      return mpnlContent;
   }

   /**
    * Get the invert toggle switch. Create the toggle switch if it does
    * not exist
    *
    * @return The toggle switch
    */
   protected BToggleSwitch getToggleInvert() {
      if (mtoggleInvert == null) {
         mtoggleInvert = new BToggleSwitch();
         mtoggleInvert.getStyleClass().add("invert");
         mtoggleInvert.setText(TextUtil.get("invert")); //$NON-NLS-1$
         // Changes to the switch go to the pane's invalidation listener, so an inverted state
         // counts as an edit.
         mtoggleInvert.selectedProperty().addListener(getInvalidationListener());
         GridPane.setFillWidth(mtoggleInvert, false);
         GridPane.setHalignment(mtoggleInvert, HPos.RIGHT);
      }
      return mtoggleInvert;
   }

   /**
    * Initialise the UI
    */
   protected void initUI() {
      getChildren().add(getPaneContent());
   }

   /**
    * Save the restriction model
    *
    * @param mod The model
    * @throws IOException If the model could not be saved
    */
   public abstract void saveRestrictionModel(FilterRestrictionModel mod) throws IOException;

   public final void setRestrictionModel(FilterRestrictionModel mod) {

      // Set default properties
      if (mtoggleInvert != null) {
         getToggleInvert().setSelected(mod.isInvert());
      }

      try {
         setRestrictionModelImpl(mod);
      } catch (XPathExpressionException | IllegalArgumentException | IOException e) {
         System.err.println("Could not set restriction model: " + e.getMessage()); //$NON-NLS-1$
         e.printStackTrace();
      }
   }

   /**
    * Set the restriction model
    *
    * @param mod The model to set
    * @throws XPathExpressionException
    * @throws IllegalArgumentException
    * @throws IOException
    */
   protected abstract void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException, IOException;
}
