/*
 * Edits one filter term as a row with two inputs: a field text field, whose arrow opens a menu of
 * field names taken from the parent list's definitions, and a value text field, whose left pane
 * opens an operator menu. The term model sits in an asset-term property. Setting it pushes the
 * field name, value and operator into the controls while silent mode is on. fireChange copies both
 * texts back into the model before notifying. Choosing an operator writes straight to the model.
 * The field menu is built once and cached on the text field until the parent's definitions change.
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
import javafx.beans.value.ChangeListener;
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

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.portfolio.PortfolioAssetTermModel;
import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;
import se.obmevo.corbit.common.portfolio.PortfolioQueryOperator;
import se.obmevo.fx.control.MacroTextField;

/**
 * Represents a single asset term row, consisting of a field name (field is an attribute of an asset), an operator 
 * and a value.
 */
public class PortfolioAssetTermRow extends AChangePane implements IRowItem {

	private IntegerProperty mpropIndex;
	private PortfolioAssetTermRowList mparent;
	private HBox mpnlContent;
	private CustomTextField mtfField;
	private Label mlblOperator;
	private MacroTextField mtfValue;
	private ObjectProperty<Node> mpropDisplay;
	private ObjectProperty<PortfolioAssetTermModel> mpropAssetTerm;
	private SortedList<PortfolioFieldDefModel> mlstField;
	
	/**
	 * Constructor for this class. 
	 * 
	 * @param parent The row list this row belongs to.
	 */
	public PortfolioAssetTermRow(PortfolioAssetTermRowList parent) {
		super();
		mparent = parent;
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("filter-restriction-row");
		getChildren().add(getPaneContent());
		
		// Dropping the cached menu on any change to the definitions makes the next showFields
		// rebuild it from the current list.
		getParentList().fieldDefinitions().addListener(new ListChangeListener<PortfolioFieldDefModel>() {
			
			@Override
			public void onChanged(Change<? extends PortfolioFieldDefModel> c) {
				getTextFieldField().setContextMenu(null);
			}
		});
	}
	
	private ObjectProperty<PortfolioAssetTermModel> assetTermProperty() {
		if (mpropAssetTerm == null) {
			// The initial value is a fresh empty model. JavaFX does not fire change listeners for
			// an initial value, so the controls keep their defaults until setAssetTerm is called.
			mpropAssetTerm = new SimpleObjectProperty<>(this, "asset term", new PortfolioAssetTermModel());
			mpropAssetTerm.addListener((ChangeListener<PortfolioAssetTermModel>) (observable, oldValue, newValue) -> {
				PortfolioAssetTermModel newTerm = newValue;
				// The programmatic text changes are wrapped in silent mode because they would
				// otherwise reach the invalidation listeners attached to both text fields.
				setSilent(true);
				getTextFieldField().setText(newTerm == null ? "" : newTerm.getFieldName());
				getTextFieldValue().setText(newTerm == null ? "" : newTerm.getTermValue());
				getLabelOperator().setText(newTerm == null || newTerm.getOperator() == null ? TextUtil.get("selectOperator") : CorbitClientUtil.getHumanName(newTerm.getOperator()));
				setSilent(false);
			});
		}
		return mpropAssetTerm;
	}

	@Override
	protected void clearImpl() {
		getTextFieldField().clear();
		getTextFieldValue().clear();
		// Clearing sets the operator label to empty text, not the select-operator prompt, and
		// leaves the model untouched.
		getLabelOperator().setText("");
	}

	private ContextMenu createFieldContextMenu() {
		ContextMenu menu = new ContextMenu();
		MenuItem item = null;
		
		// Without a selected catalog there are no fields to list; just show an item notifying the
		// state to the user.
		if (getParentList().catalogIDProperty().get() == null) {
			item = new MenuItem(TextUtil.get("noSpecificCatalogSelected"));
			item.setDisable(true);
			item.setOnAction(a -> {});
			menu.getItems().add(item);
		}
		else {
			// With a catalog set but no definitions yet, the menu shows a disabled loading item.
			// Once definitions arrive, the listener in the constructor drops this cached menu.
			if (!getFieldList().isEmpty()) {
				for (PortfolioFieldDefModel fd : getFieldList()) {
					item = new MenuItem(fd.getName());
					// Picking a field only sets the text. The model takes the name on the next
					// fireChange.
					item.setOnAction(a -> getTextFieldField().setText(fd.getName()));
					menu.getItems().add(item);
				}
			}
			else {
				item = new MenuItem(TextUtil.get("loading") + "\u2026");
				item.setDisable(true);
				item.setOnAction(a -> {});
				menu.getItems().add(item);
			}
		}
		return menu;
	}

	@Override
	public ObjectProperty<Node> displayProperty() {
		if (mpropDisplay == null) {
			// The row itself is its display node.
			mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		}
		return mpropDisplay;
	}

	@Override
	public void fireChange() {
		// The model receives the typed texts only here, so getAssetTerm reflects edits after a
		// change fires. This requires a non-null term.
		assetTermProperty().get().setTermValue(getTextFieldValue().getText());
		assetTermProperty().get().setFieldName(getTextFieldField().getText());
		super.fireChange();
	}

	/**
	 * Returns the asset term model that this display node represents. 
	 * 
	 * @return The asset term model that this display node represents. 
	 */
	public PortfolioAssetTermModel getAssetTerm() {
		return assetTermProperty().get();
	}

	private SortedList<PortfolioFieldDefModel> getFieldList() {
		if (mlstField == null) {
			// The sorted view stays live over the parent's definitions. It orders by name with
			// case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
			mlstField = new SortedList<>(getParentList().fieldDefinitions(), new Comparator<PortfolioFieldDefModel>() {
			 @Override
				public int compare(PortfolioFieldDefModel o1, PortfolioFieldDefModel o2) {
					return o1.getName().compareTo(o2.getName());
				}} );
		}
		return mlstField;
	}

	@Override
	public int getIndex() {
		return indexProperty().get();
	}

	private Label getLabelOperator() {
		if (mlblOperator == null) {
			mlblOperator = new Label(TextUtil.get("selectOperator"));
			mlblOperator.getStyleClass().add("label-unit");
		}
		return mlblOperator;
	}

	private HBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new HBox();
			mpnlContent.setSpacing(2d);
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setAlignment(Pos.TOP_LEFT);
			mpnlContent.getStyleClass().add("content");
			mpnlContent.getChildren().add(getTextFieldField());
			mpnlContent.getChildren().add(getTextFieldValue());
			// Only the value field grows with extra width; the field text field keeps its
			// preferred width.
			HBox.setHgrow(getTextFieldValue(), Priority.ALWAYS);
		}
		return mpnlContent;
	}

	private PortfolioAssetTermRowList getParentList() {
		return mparent;
	}

	private CustomTextField getTextFieldField() {
		if (mtfField == null) {
			mtfField = new CustomTextField();
			
		    Label lblField = new Label(TextUtil.get("field"));
		    lblField.getStyleClass().add("label-unit");
		    mtfField.setLeft(lblField);
		    
		    Region arrowR = new Region();
			arrowR.setFocusTraversable(false);
			arrowR.getStyleClass().setAll("arrow");
			arrowR.setId("arrow");
			arrowR.setMaxWidth(Double.NEGATIVE_INFINITY);
			arrowR.setMaxHeight(Double.NEGATIVE_INFINITY);
			arrowR.setMouseTransparent(true);
			
			StackPane arrowRButton = new StackPane();
			arrowRButton.setFocusTraversable(false);
			arrowRButton.setId("arrow-button");
			arrowRButton.getStyleClass().setAll("arrow-button");
			arrowRButton.getChildren().add(arrowR);
			
			StackPane arrowRPane = new StackPane();
			arrowRPane.getStyleClass().add("text-box");
			arrowRPane.getChildren().add(arrowRButton);
			// The field menu opens on mouse press in the arrow pane.
			arrowRPane.setOnMousePressed(a -> showFields());
			
			mtfField.setRight(arrowRPane);
			// Typing in either field notifies through the inherited invalidation listener.
			mtfField.textProperty().addListener(getInvalidationListener());
		}
		return mtfField;
	}

	private MacroTextField getTextFieldValue() {
		if (mtfValue == null) {
		    mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());

		    Region arrowL = new Region();
			arrowL.setFocusTraversable(false);
			arrowL.getStyleClass().setAll("arrow");
			arrowL.setId("arrow");
			arrowL.setMaxWidth(Double.NEGATIVE_INFINITY);
			arrowL.setMaxHeight(Double.NEGATIVE_INFINITY);
			arrowL.setMouseTransparent(true);
			
			StackPane arrowLButton = new StackPane();
			arrowLButton.setFocusTraversable(false);
			arrowLButton.setId("arrow-button");
			arrowLButton.getStyleClass().setAll("arrow-button");
			arrowLButton.getChildren().add(arrowL);

			HBox arrowLPane = new HBox();
			arrowLPane.setAlignment(Pos.CENTER_LEFT);
			arrowLPane.getStyleClass().add("text-box");
			// The operator label sits inside the pressable pane, so pressing the label also opens
			// the operator menu.
			arrowLPane.getChildren().add(getLabelOperator());
			arrowLPane.getChildren().add(arrowLButton);
			arrowLPane.setOnMousePressed(a -> showOperators());
			
			mtfValue.setLeft(arrowLPane);
			mtfValue.textProperty().addListener(getInvalidationListener());
		}
		return mtfValue;
	}

	@Override
	public IntegerProperty indexProperty() {
		if (mpropIndex == null) {
			mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return mpropIndex;
	}
	
	public void setAssetTerm(PortfolioAssetTermModel term) {
		assetTermProperty().set(term);
	}
	
	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}

	private void showFields() {
		// The field menu is reused as long as the definitions listener has not reset it.
		if (getTextFieldField().getContextMenu() == null) {
			getTextFieldField().setContextMenu(createFieldContextMenu());
		}
		getTextFieldField().getContextMenu().show(getTextFieldField(), Side.BOTTOM, 0d, 0d);
	}

	private void showOperators() {
		// Unlike the field menu, the operator menu is rebuilt on every open and replaces the value
		// field's context menu.
		ContextMenu menu = new ContextMenu();
		MenuItem item = null;
		for (PortfolioQueryOperator op : PortfolioQueryOperator.values()) {
			// AND and OR are left out of the choices.
			if (op != PortfolioQueryOperator.AND && op != PortfolioQueryOperator.OR) {
				item = new MenuItem(CorbitClientUtil.getHumanName(op));
				item.setOnAction(a -> {
					// The operator goes into the model at once and the label updates.
					// updateLatestChange is called instead of fireChange, so the text fields are
					// not copied here.
					assetTermProperty().get().setOperator(op);
					getLabelOperator().setText(op == null ? TextUtil.get("value") : CorbitClientUtil.getHumanName(op));
					updateLatestChange();
				});
				menu.getItems().add(item);
			}
		}
		getTextFieldValue().setContextMenu(menu);
		getTextFieldValue().getContextMenu().show(getTextFieldValue(), Side.BOTTOM, 0d, 0d);
	}

}
