/*
 * A JavaFX row that edits one portfolio field change action, made of a field name text field with
 * a drop-down of field names, an action combo, and two macro text fields for a value and a new
 * value. The row holds a PortfolioAssetChangeActionModel in a property. Setting that model fills
 * the controls silently, and choosing an action in the combo writes it to the model and enables or
 * disables the value fields. On fireChange the text is copied back into the model according to the
 * action. Field names come from the parent list's shared field definitions, sorted by name, and
 * the drop-down is rebuilt after they change.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import java.util.Comparator;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.portfolio.PortfolioAssetChangeActionModel;
import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;
import se.obmevo.corbit.common.portfolio.PortfolioFieldValueChangeAction;
import se.obmevo.fx.control.MacroTextField;

public class PortfolioAssetChangeRow extends AChangePane implements IRowItem
{

  /**
   * Row position, created on first use and read and written through the IRowItem getIndex and
   * setIndex methods.
   */
  private IntegerProperty mpropIndex;

  /**
   * Owning list, which supplies the field definitions and the catalog ID that the field drop-down
   * depends on.
   */
  private PortfolioAssetChangeRowList mparent;
  private HBox mpnlContent;
  private PortfolioFieldValueChangeActionCombo mcmbFieldValueChangeAction;
  private CustomTextField mtfField;
  private MacroTextField mtfValue;
  private MacroTextField mtfNewValue;

  private ObjectProperty<Node> mpropDisplay;
  /**
   * Model edited by this row; the property starts with a fresh empty model, so get() returns a
   * model before setAssetTerm is ever called.
   */
  private ObjectProperty<PortfolioAssetChangeActionModel> mpropAssetChange;
  /**
   * Selected action, kept in step with the combo; it decides which text fields are enabled and
   * which ones updateChangeValues copies into the model.
   */
  private ObjectProperty<PortfolioFieldValueChangeAction> mpropChangeAction;

  /**
   * Name-sorted view over the parent's field definitions, created once and then following that
   * list.
   */
  private SortedList<PortfolioFieldDefModel> mlstField;

  public PortfolioAssetChangeRow( PortfolioAssetChangeRowList parent )
  {
    mparent = parent;

    this.setMaxWidth( Double.MAX_VALUE );

    this.getStyleClass()
        .add( "filter-restriction-row" );

    // Building the content creates the field, combo and value controls here, so they already exist
    // when the listener below and the property listeners use them.
    this.getChildren()
        .add( getPaneContent() );

    // Dropping the menu on any change to the definitions makes the next showFields build a fresh
    // one from the current list.
    getParentList()
        .fieldDefinitions()
        .addListener( new ListChangeListener<PortfolioFieldDefModel>()
        {
          @Override
          public void onChanged( Change<? extends PortfolioFieldDefModel> c )
          {
            getTextFieldField().setContextMenu( null );
          }
        } );
  }

  private ObjectProperty<PortfolioAssetChangeActionModel> assetChangeProperty()
  {
    if ( mpropAssetChange == null )
    {
      mpropAssetChange =
          new SimpleObjectProperty<PortfolioAssetChangeActionModel>( this, "asset change", new PortfolioAssetChangeActionModel() );

      // The listener runs only when a different model object is set, because the property fires on
      // change only.
      mpropAssetChange.addListener( ( observable, oldValue, newValue ) ->
      {
        // Setting values from the model via the text fields will cause the change model to change. To prevent 
        // excessive events and corruption, we set the control to be silent from this and any listener be
        // invoked.
        setSilent( true );

        getTextFieldField().setText( newValue == null ? "" : newValue.getFieldName() );
        // Setting the action first runs its listener, which selects the combo and sets the enabled
        // state; the combo listener then writes the same action back onto the new model.
        changeActionProperty().set( newValue == null ? null : newValue.getAction() );

        // Before we set the field values below, we set the action to get disabling right
        switch ( newValue == null || newValue.getAction() == null ? PortfolioFieldValueChangeAction.ADD : newValue.getAction() )
        {
          // ADD and APPEND show the model's new value in the Value field and leave the With field
          // empty.
          case ADD:
          getTextFieldValue().setText( newValue == null ? "" : newValue.getNewValue() );
          getTextFieldNewValue().setText( "" );
          break;
          case APPEND:
          getTextFieldValue().setText( newValue == null ? "" : newValue.getNewValue() );
          getTextFieldNewValue().setText( "" );
          break;
          // DELETE shows the value to remove, which the model keeps as its existing value.
          case DELETE:
          getTextFieldValue().setText( newValue == null ? "" : newValue.getExistingValue() );
          getTextFieldNewValue().setText( "" );
          break;
          // The all-values actions name no specific existing value, so the Value field is blanked.
          case DELETE_ALL_VALUES:
          getTextFieldValue().setText( "" );
          getTextFieldNewValue().setText( "" );
          break;
          case REPLACE:
          getTextFieldValue().setText( newValue == null ? "" : newValue.getExistingValue() );
          getTextFieldNewValue().setText( newValue == null ? "" : newValue.getNewValue() );
          break;
          case REPLACE_ALL_VALUES:
          getTextFieldValue().setText( "" );
          getTextFieldNewValue().setText( newValue == null ? "" : newValue.getNewValue() );
          break;
        }

        // Done with updates. Back to normal.
        setSilent( false );
      } );
    }
    return mpropAssetChange;
  }

  private ObjectProperty<PortfolioFieldValueChangeAction> changeActionProperty()
  {
    if ( mpropChangeAction == null )
    {
      mpropChangeAction = new SimpleObjectProperty<PortfolioFieldValueChangeAction>( this, "change action" );

      // Setting the combo from here re-enters the combo listener, which sets this property to the
      // same value; that causes no second event, so the loop stops.
      mpropChangeAction.addListener( ( observable, oldValue, newValue ) ->
      {
        getComboFieldValueChangeAction().setValue( newValue );

        // A null action is treated as DELETE_ALL_VALUES, which disables both value fields, as
        // happens after clearImpl clears the combo.
        switch ( newValue == null ? PortfolioFieldValueChangeAction.DELETE_ALL_VALUES : newValue )
        {
          case ADD:
          getTextFieldValue().setDisable( false );
          getTextFieldNewValue().setDisable( true );
          break;
          case APPEND:
          getTextFieldValue().setDisable( false );
          getTextFieldNewValue().setDisable( true );
          break;
          case DELETE:
          getTextFieldValue().setDisable( false );
          getTextFieldNewValue().setDisable( true );
          break;
          case DELETE_ALL_VALUES:
          getTextFieldValue().setDisable( true );
          getTextFieldValue().getLeft()
                             .setDisable( false );
          getTextFieldNewValue().setDisable( true );
          break;
          case REPLACE:
          getTextFieldValue().setDisable( false );
          getTextFieldNewValue().setDisable( false );
          break;
          case REPLACE_ALL_VALUES:
          getTextFieldValue().setDisable( true );
          getTextFieldValue().getLeft()
                             .setDisable( false );
          getTextFieldNewValue().setDisable( false );
          break;
        }
      } );
    }
    return mpropChangeAction;
  }

  /**
   * Clearing the combo selection sets the action to null through the combo listener. The model
   * keeps its old values until fireChange copies the cleared fields back.
   */
  @Override
  protected void clearImpl()
  {
    getTextFieldField().clear();
    getComboFieldValueChangeAction().getSelectionModel()
                                    .clearSelection();
    getTextFieldValue().clear();
    getTextFieldNewValue().clear();
  }

  /**
   * Builds the field menu for one of three states: no catalog selected gives a single disabled
   * hint item; an empty definition list is taken as still loading and gives a disabled loading
   * item; otherwise there is one item per field in name order.
   */
  private ContextMenu createFieldContextMenu()
  {
    ContextMenu menu = new ContextMenu();
    MenuItem item = null;

    System.out.println( "Parent catalog ID: " + getParentList().catalogIDProperty()
                                                              .get() );

    if ( getParentList().catalogIDProperty()
                        .get() == null )
    {
      item = new MenuItem( TextUtil.get( "noSpecificCatalogSelected" ) );
      item.setDisable( true );
      item.setOnAction( evt ->
      {
      } );

      menu.getItems()
          .add( item );
    }
    else
    {
      if ( !getFieldList().isEmpty() )
      {
        for ( final PortfolioFieldDefModel fd : getFieldList() )
        {
          item = new MenuItem( fd.getName() );
          // Each item captures its own fd, so choosing it puts that field's name into the field
          // text field.
          item.setOnAction( evt -> getTextFieldField().setText( fd.getName() ) );

          menu.getItems()
              .add( item );
        }
      }
      else
      {
        item = new MenuItem( TextUtil.get( "loading" ) + "…" );
        item.setDisable( true );
        item.setOnAction( evt ->
        {
        } );

        menu.getItems()
            .add( item );
      }
    }

    return menu;
  }

  @Override
  public ObjectProperty<Node> displayProperty()
  {
    if ( mpropDisplay == null )
    {
      // The row itself is the node the list displays.
      mpropDisplay = new SimpleObjectProperty<Node>( this, "display", this );
    }
    return mpropDisplay;
  }

  /**
   * The model is brought up to date from the controls before the base class's fireChange runs.
   */
  @Override
  public void fireChange()
  {
    // Update the value model to reflect the current text field states
    updateChangeValues();

    assetChangeProperty().get()
                         .setFieldName( getTextFieldField().getText() );
    super.fireChange();
  }

  /**
   * Returns the same model object the row writes into, not a copy.
   */
  public PortfolioAssetChangeActionModel getChange()
  {
    return assetChangeProperty().get();
  }

  private SortedList<PortfolioFieldDefModel> getFieldList()
  {
    if ( mlstField == null )
    {
      mlstField = new SortedList<PortfolioFieldDefModel>( getParentList().fieldDefinitions(),
                                                          new Comparator<PortfolioFieldDefModel>()
                                                          {
                                                            @Override
                                                            public int compare( PortfolioFieldDefModel o1, PortfolioFieldDefModel o2 )
                                                            {
                                                              // Plain String.compareTo, so the order is
                                                              // case-sensitive; for example "Zeta" sorts before
                                                              // "alpha".
                                                              return o1.getName()
                                                                       .compareTo( o2.getName() );
                                                            }
                                                          } );
    }
    return mlstField;
  }

  @Override
  public int getIndex()
  {
    return indexProperty().get();
  }

  private PortfolioFieldValueChangeActionCombo getComboFieldValueChangeAction()
  {
    if ( mcmbFieldValueChangeAction == null )
    {
      mcmbFieldValueChangeAction = new PortfolioFieldValueChangeActionCombo();
      // Keeps the action property and the model's action in step with the user's choice.
      mcmbFieldValueChangeAction.valueProperty()
                                .addListener( ( observable, oldValue, newValue ) ->
                                {
                                  changeActionProperty().set( newValue );
                                  assetChangeProperty().get()
                                                       .setAction( newValue );
                                } );
      // Separately reports the selection change through the base class's invalidation listener,
      // the same one the text fields use.
      mcmbFieldValueChangeAction.valueProperty()
                                .addListener( ( observable, oldValue, newValue ) -> getInvalidationListener().invalidated( observable ) );
    }
    return mcmbFieldValueChangeAction;
  }

  private HBox getPaneContent()
  {
    if ( mpnlContent == null )
    {
      mpnlContent = new HBox();
      mpnlContent.setSpacing( 2 );
      mpnlContent.getStyleClass()
                 .add( "content" );
      mpnlContent.setAlignment( Pos.TOP_LEFT );

      // Stacks the Value field above the With field and lets this column take the spare width of
      // the row.
      VBox vb = new VBox();
      vb.setMaxWidth( Double.MAX_VALUE );
      vb.setAlignment( Pos.CENTER_LEFT );
      vb.getChildren()
        .add( getTextFieldValue() );
      vb.getChildren()
        .add( getTextFieldNewValue() );
      HBox.setHgrow( vb, Priority.ALWAYS );

      mpnlContent.getChildren()
                 .add( getTextFieldField() );
      mpnlContent.getChildren()
                 .add( getComboFieldValueChangeAction() );
      mpnlContent.getChildren()
                 .add( vb );
    }
    return mpnlContent;
  }

  private PortfolioAssetChangeRowList getParentList()
  {
    return mparent;
  }

  /**
   * The field name can be typed freely or picked from the drop-down opened by the arrow on the
   * right.
   */
  private CustomTextField getTextFieldField()
  {
    if ( mtfField == null )
    {
      mtfField = new CustomTextField();
      Label lblField = new Label( TextUtil.get( "field" ) );
      lblField.getStyleClass()
              .add( "label-unit" );

      mtfField.setLeft( lblField );

      //
      // Right
      //

      Region arrowR = new Region();
      arrowR.setFocusTraversable( false );
      arrowR.getStyleClass()
            .setAll( "arrow" );
      arrowR.setId( "arrow" );
      arrowR.setMaxWidth( Double.NEGATIVE_INFINITY );
      arrowR.setMaxHeight( Double.NEGATIVE_INFINITY );
      // The arrow ignores the mouse, so a press goes to the enclosing panes, whose handler opens
      // the field menu.
      arrowR.setMouseTransparent( true );

      StackPane arrowRButton = new StackPane();
      arrowRButton.setFocusTraversable( false );
      arrowRButton.setId( "arrow-button" );
      arrowRButton.getStyleClass()
                  .setAll( "arrow-button" );
      arrowRButton.getChildren()
                  .add( arrowR );

      StackPane arrowRPane = new StackPane();
      arrowRPane.getStyleClass()
                .add( "text-box" );
      arrowRPane.getChildren()
                .add( arrowRButton );
      arrowRPane.setOnMousePressed( evt -> showFields() );
      mtfField.setRight( arrowRPane );

      mtfField.textProperty()
              .addListener( getInvalidationListener() );
    }
    return mtfField;
  }

  private MacroTextField getTextFieldNewValue()
  {
    if ( mtfNewValue == null )
    {
      // The With field, holding the replacement value; like the Value field, it offers the full
      // macro list.
      mtfNewValue = new MacroTextField( CorbitClientUtil.getMacroListFull() );
      Label lblWith = new Label( TextUtil.get( "with" ) );
      lblWith.getStyleClass()
             .add( "label-unit" );

      mtfNewValue.setLeft( lblWith );
      mtfNewValue.textProperty()
                 .addListener( getInvalidationListener() );
    }
    return mtfNewValue;
  }

  private MacroTextField getTextFieldValue()
  {
    if ( mtfValue == null )
    {
      mtfValue = new MacroTextField( CorbitClientUtil.getMacroListFull() );
      mtfValue.getStyleClass()
              .add( "change-action-value" );
      Label lblValue = new Label( TextUtil.get( "value" ) );
      lblValue.getStyleClass()
              .add( "label-unit" );
      mtfValue.setLeft( lblValue );
      mtfValue.textProperty()
              .addListener( getInvalidationListener() );
    }
    return mtfValue;
  }

  @Override
  public IntegerProperty indexProperty()
  {
    if ( mpropIndex == null )
    {
      mpropIndex = new SimpleIntegerProperty( this, "index" );
    }
    return mpropIndex;
  }

  /**
   * Setting a different model refills all controls silently; setting the same object again does
   * nothing because the property does not fire.
   */
  public void setAssetTerm( PortfolioAssetChangeActionModel term )
  {
    assetChangeProperty().set( term );
  }

  @Override
  public void setIndex( int iIndex )
  {
    indexProperty().set( iIndex );
  }

  private void showFields()
  {
    // The context menu is created lazily and reset by the field definitions listener,
    // so it is only rebuilt when the field definitions have changed.
    if ( getTextFieldField().getContextMenu() == null )
    {
      getTextFieldField().setContextMenu( createFieldContextMenu() );
    }

    // The menu opens just below the field text field.
    getTextFieldField().getContextMenu()
                       .show( getTextFieldField(), Side.BOTTOM, 0, 0 );
  }

  /**
   * Inverse of the fill done in the model listener. Fields the action does not use are written as
   * empty strings, so text left in a disabled field is not kept. A null action is treated as
   * DELETE_ALL_VALUES and clears both values. For REPLACE with Value "old" and With "new",
   * existing becomes "old" and new becomes "new".
   */
  private void updateChangeValues()
  {
    switch ( ( changeActionProperty().get() == null ? PortfolioFieldValueChangeAction.DELETE_ALL_VALUES : changeActionProperty().get() ) )
    {
      case ADD:
      assetChangeProperty().get()
                           .setNewValue( getTextFieldValue().getText() );
      assetChangeProperty().get()
                           .setExistingValue( "" );
      break;
      case APPEND:
      assetChangeProperty().get()
                           .setNewValue( getTextFieldValue().getText() );
      assetChangeProperty().get()
                           .setExistingValue( "" );
      break;
      case DELETE:
      assetChangeProperty().get()
                           .setNewValue( "" );
      assetChangeProperty().get()
                           .setExistingValue( getTextFieldValue().getText() );
      break;
      case DELETE_ALL_VALUES:
      assetChangeProperty().get()
                           .setNewValue( "" );
      assetChangeProperty().get()
                           .setExistingValue( "" );
      break;
      case REPLACE:
      assetChangeProperty().get()
                           .setExistingValue( getTextFieldValue().getText() );
      assetChangeProperty().get()
                           .setNewValue( getTextFieldNewValue().getText() );
      break;
      case REPLACE_ALL_VALUES:
      assetChangeProperty().get()
                           .setExistingValue( "" );
      assetChangeProperty().get()
                           .setNewValue( getTextFieldNewValue().getText() );
      break;
    }
  }

}
