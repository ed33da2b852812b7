/*
 * Editable row that ties one DatabaseFunctionParameterModel to a grid of controls: a value type
 * combo, a placement combo and placement text, a date format field and an input value field. Each
 * control reports its changes to the shared invalidation listener and writes the new value into
 * the current model. Setting a new model copies its fields into the controls. The value type combo
 * shows the date format field only for DATE and hides the input field for NULL, putting them back
 * at grid rows recorded when the grid was built. The controls and their listeners are created
 * lazily by their getters.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.common.DatabaseFunctionParameterModel;
import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseParameterValueType;
import se.obmevo.fx.control.MacroTextField;

public class DatabaseFunctionParameterRow extends AChangePane implements IRowItem
{
    /**
     * Starts with a fresh default model, so getModel is non-null until a null model is set.
     */
    private ObjectProperty<DatabaseFunctionParameterModel> mpropModel;
    private IntegerProperty mpropIndex;
    /**
     * Holds this row itself as the node to display.
     */
    private ObjectProperty<Node> mpropDisplay;

    /**
     * Grid rows of the date format and input fields, set to 1 and 2 while the grid is built; the
     * value type listener uses them to re-add a removed field at its own row.
     */
    private int ROW_INDEX_DATE_FORMAT = 0;
    private int ROW_INDEX_INPUT = 0;

    private GridPane mpnlTypeContainer;

    private DatabaseParameterValueTypeComboBox mcmbValue;
    private DatabaseParameterPlacementComboBox mcmbPlacement;
    private CustomTextField mtfPlacement;
    private CustomTextField mtfDateFormat;
    private MacroTextField mtfInputValue;
 


    /**
     * Calling getPaneTypeContainer here creates every control and wires its listeners, so they all
     * exist before any model is set.
     */
    public DatabaseFunctionParameterRow()
    {
        HBox h = new HBox();
        h.setSpacing(8);
        h.getStyleClass().addAll("database-parameter-row", "function");
        h.getChildren().addAll(getPaneTypeContainer());

        getChildren().add(h);
    }



    /**
     * The default model is the property's initial value and fires no listener, so only this set
     * copies a model's fields into the controls.
     */
    public DatabaseFunctionParameterRow(DatabaseFunctionParameterModel mod)
    {
        this();

        modelProperty().set(mod);
    }



    /**
     * The control listeners write these defaults back into the current model too, so clearing
     * resets the model to VARCHAR, INDEX and empty texts.
     */
    @Override
    protected void clearImpl()
    {
        getComboValue().setValue(DatabaseParameterValueType.VARCHAR);
        getComboPlacement().setValue(DatabaseParameterPlacementType.INDEX);
        getTextFieldPlacement().clear();
        getTextFieldDateFormat().clear();
        getTextFieldInputValue().clear();
    }



    @Override
    public ObjectProperty<Node> displayProperty()
    {
        if (mpropDisplay == null)
        {
            mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this);
        }

        return mpropDisplay;
    }



    /**
     * Adds two listeners: first the shared invalidation listener, then one that copies the new
     * placement into the model.
     */
    private DatabaseParameterPlacementComboBox getComboPlacement()
    {
        if (mcmbPlacement == null)
        {
            mcmbPlacement = new DatabaseParameterPlacementComboBox();

            //
            // Register on change
            //
            mcmbPlacement.valueProperty().addListener(getInvalidationListener());

            // With a null model the change only updates the control.
            mcmbPlacement.valueProperty().addListener((ChangeListener<DatabaseParameterPlacementType>) (observable, oldValue, newValue) ->
                                                      {
                                                          if (getModel() != null)
                                                          {
                                                              getModel().setPlacementType(newValue);
                                                          }
                                                      });
        }

        return mcmbPlacement;
    }



    /**
     * Besides updating the model, this combo's listener decides which of the optional fields are
     * shown in the grid.
     */
    private DatabaseParameterValueTypeComboBox getComboValue()
    {
        if (mcmbValue == null)
        {
            mcmbValue = new DatabaseParameterValueTypeComboBox();

            //
            // Register on change
            //
            mcmbValue.valueProperty().addListener(getInvalidationListener());

            mcmbValue.valueProperty().addListener(
                                                  (ChangeListener<DatabaseParameterValueType>) (observable, oldValue, newValue) ->
                                                  {
                                                      if (getModel() != null)
                                                      {
                                                          getModel().setValueType(newValue);
                                                      }

                                                      // The parent check avoids adding the field twice,
                                                      // which JavaFX rejects as a duplicate child.
                                                      // Example: VARCHAR to DATE adds the date field back
                                                      // at row 1.
                                                      if (DatabaseParameterValueType.DATE.equals(newValue))
                                                      {
                                                          if (getTextFieldDateFormat().getParent() == null)
                                                          {
                                                              getPaneTypeContainer().add(getTextFieldDateFormat(), 0, ROW_INDEX_DATE_FORMAT, 2, 1);
                                                          }
                                                      }
                                                      else
                                                      {
                                                          // Removing a field that is not in the grid changes
                                                          // nothing.
                                                          getPaneTypeContainer().getChildren().remove(getTextFieldDateFormat());
                                                      }

                                                      // NULL carries no value, so the input field is
                                                      // removed; its text and the model's value stay as
                                                      // they were. Example: DATE to NULL removes both
                                                      // optional fields and leaves only row 0.
                                                      if (DatabaseParameterValueType.NULL.equals(newValue))
                                                      {
                                                          getPaneTypeContainer().getChildren().remove(getTextFieldInputValue());
                                                      }
                                                      else
                                                      {
                                                          if (getTextFieldInputValue().getParent() == null)
                                                          {
                                                              getPaneTypeContainer().add(getTextFieldInputValue(), 0, ROW_INDEX_INPUT, 3, 1);
                                                          }
                                                      }
                                                  });
        }

        return mcmbValue;
    }



    @Override
    public int getIndex()
    {
        return indexProperty().get();
    }



    /**
     * Null only after setModel(null); the control listeners check for that.
     */
    public DatabaseFunctionParameterModel getModel()
    {
        return modelProperty().get();
    }



    /**
     * Layout: row 0 has the value combo, the placement combo with an 8 pixel left margin, and the
     * placement text; row 1 has the date format field across 2 columns; row 2 has the input field
     * across 3 columns.
     */
    private GridPane getPaneTypeContainer()
    {
        if (mpnlTypeContainer == null)
        {
            mpnlTypeContainer = new GridPane();
            mpnlTypeContainer.setHgap(8);
            mpnlTypeContainer.setVgap(8);
            mpnlTypeContainer.getStyleClass().add("type-container");
            HBox.setHgrow(mpnlTypeContainer, Priority.ALWAYS);

            int iRow = 0;
            mpnlTypeContainer.add(getComboValue(), 0, iRow, 1, 1);
            mpnlTypeContainer.add(getComboPlacement(), 1, iRow, 1, 1);
            GridPane.setMargin(getComboPlacement(), new Insets(0, 0, 0, 8));
            // The post-increment moves iRow from 0 to 1 after the first row is placed, and again
            // to 2 below.
            mpnlTypeContainer.add(getTextFieldPlacement(), 2, iRow++, 1, 1);

            ROW_INDEX_DATE_FORMAT = iRow;
            mpnlTypeContainer.add(getTextFieldDateFormat(), 0, iRow++, 2, 1);

            ROW_INDEX_INPUT = iRow;
            mpnlTypeContainer.add(getTextFieldInputValue(), 0, iRow++, 3, 1);                     
        }

        return mpnlTypeContainer;
    }



    /**
     * Date format field with a localized label inside on its left; it is in the grid from the
     * start until the value type changes away from DATE.
     */
    private CustomTextField getTextFieldDateFormat()
    {
        if (mtfDateFormat == null)
        {
            mtfDateFormat = new CustomTextField();

            Label lblDateFormat = new Label(TextUtil.get("dateFormat"));
            lblDateFormat.getStyleClass().add("label-unit");

            mtfDateFormat.setLeft(lblDateFormat);

            //
            // Register on change
            //
            mtfDateFormat.textProperty().addListener(getInvalidationListener());

            mtfDateFormat.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                                                     {
                                                         if (getModel() != null)
                                                         {
                                                             getModel().setDateFormat(newValue);
                                                         }
                                                     });
        }

        return mtfDateFormat;
    }



    /**
     * The full macro list is offered in the input field, which grows to fill the grid width.
     */
    private MacroTextField getTextFieldInputValue()
    {
        if (mtfInputValue == null)
        {
            mtfInputValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
            GridPane.setFillWidth(mtfInputValue, true);
            GridPane.setHgrow(mtfInputValue, Priority.ALWAYS);
            mtfInputValue.setPromptText(TextUtil.get("prompt-databaseParameterInputValue"));

            //
            // Register on change
            //
            mtfInputValue.textProperty().addListener(getInvalidationListener());

            mtfInputValue.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                                                     {
                                                         if (getModel() != null)
                                                         {
                                                             getModel().setValue(newValue);
                                                         }

                                                     });
        }

        return mtfInputValue;
    }



    /**
     * Free text for the placement value; its meaning depends on the chosen placement type.
     */
    private CustomTextField getTextFieldPlacement()
    {
        if (mtfPlacement == null)
        {
            mtfPlacement = new CustomTextField();
            mtfPlacement.setPromptText(TextUtil.get("prompt-databasePlacementValue"));

            //
            // Register on change
            //
            mtfPlacement.textProperty().addListener(getInvalidationListener());

            mtfPlacement.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                                                    {
                                                        if (getModel() != null)
                                                        {
                                                            getModel().setPlacementValue(newValue);
                                                        }

                                                    });
        }

        return mtfPlacement;
    }



    /**
     * Index set by the owning list; the list pane uses it in the transfer name.
     */
    @Override
    public IntegerProperty indexProperty()
    {
        if (mpropIndex == null)
        {
            mpropIndex = new SimpleIntegerProperty(this, "index");
        }

        return mpropIndex;
    }



    /**
     * When a new model is set, its fields are copied into the controls; each change fires the
     * control listeners, which write the same values back into that model and update which
     * optional fields are shown. A null model leaves the controls as they are.
     */
    private ObjectProperty<DatabaseFunctionParameterModel> modelProperty()
    {
        if (mpropModel == null)
        {
            mpropModel = new SimpleObjectProperty<DatabaseFunctionParameterModel>(this, "model", new DatabaseFunctionParameterModel());

            mpropModel.addListener(
                                   (ChangeListener<DatabaseFunctionParameterModel>) (observable, oldValue, newValue) ->
                                   {
                                       if (newValue != null)
                                       {
                                           DatabaseFunctionParameterModel model = newValue;

                                           getComboValue().setValue(model.getValueType());
                                           getComboPlacement().setValue(model.getPlacementType());
                                           getTextFieldPlacement().setText(model.getPlacementValue());
                                           getTextFieldDateFormat().setText(model.getDateFormat());
                                           getTextFieldInputValue().setText(model.getValue());
                                       }
                                   });
        }

        return mpropModel;
    }



    @Override
    public void setIndex(int iIndex)
    {
        indexProperty().set(iIndex);
    }



    /**
     * Unbinding first is needed because JavaFX throws when set is called on a bound property.
     */
    public void setModel(DatabaseFunctionParameterModel mod)
    {
        modelProperty().unbind();
        modelProperty().set(mod);
    }

}
