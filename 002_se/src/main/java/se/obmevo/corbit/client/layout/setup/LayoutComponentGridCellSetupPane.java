/*
 * Lets the user pick a grid cell's alignment from toggle buttons that share one ToggleGroup. The
 * buttons sit in a lazily built map holding one button per CellAlignment value, and nine of them
 * are placed in a 3×3 grid. A click writes the button's alignment to the model through its action
 * handler. layoutComponentChanged() selects the button that matches the model's current alignment.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.layout.CellAlignment;
import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.layout.component.LayoutGridCell;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentGridCellSetupPane extends ALayoutComponentSetupPane<LayoutGridCellModel> {

	private GridPane mpnlAlignment;
	private ToggleGroup mgrpAlignment;
	private Map<CellAlignment, ToggleButton> mmapAlignButton;

	/**
	 * For a non-null comp, the super constructor has already run layoutComponentChanged(), which
	 * built the buttons through the lazy getters. Here the grid holding those buttons is added to
	 * the default VBox content.
	 */
	public LayoutComponentGridCellSetupPane(LayoutGridCell comp) {
		super(comp);

		getPaneContent().getChildren().add(getPaneAlignment());
	}

	private ToggleButton createAlignmentButton(CellAlignment alignment) {
		ToggleButton btn = new ToggleButton();
		btn.setText(alignment.getText());
		btn.setToggleGroup(getToggleGroupAlignment());
		btn.setPrefSize(24, 24);
		// onAction fires on user clicks but not on setSelected, so the refresh in
		// layoutComponentChanged() does not write back to the model.
		btn.setOnAction(evt -> {
			getLayoutModel().setCellAlignment(alignment);
		});

		/* If the toggle is already selected, consume the event to prevent deselecting it. */
		btn.addEventFilter(MouseEvent.MOUSE_RELEASED, evt -> {
			if (btn.equals(getToggleGroupAlignment().getSelectedToggle()))
				evt.consume();
		});

		return btn;
	}

	private Map<CellAlignment, ToggleButton> getAlignButtons() {
		if (mmapAlignButton == null) {
			mmapAlignButton = new HashMap<>();
			for (CellAlignment align : CellAlignment.values()) {
				mmapAlignButton.put(align, createAlignmentButton(align));
			}
		}
		return mmapAlignButton;
	}

	@Override
	public String getLayoutID() {
		return LayoutComponentType.GRID_CELL.getID();
	}

	@Override
	public LayoutGridCell getLayoutComponent() {
		return (LayoutGridCell) super.getLayoutComponent();
	}

	/**
	 * GridPane.add takes the column first, then the row. Columns 0 to 2 run left to right and rows
	 * 0 to 2 top to bottom, so BOTTOM_RIGHT lands at column 2, row 2.
	 */
	private GridPane getPaneAlignment() {
		if (mpnlAlignment == null) {
			mpnlAlignment = new GridPane();
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.TOP_LEFT), 0, 0);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.TOP_CENTER), 1, 0);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.TOP_RIGHT), 2, 0);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.CENTER_LEFT), 0, 1);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.CENTER), 1, 1);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.CENTER_RIGHT), 2, 1);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.BOTTOM_LEFT), 0, 2);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.BOTTOM_CENTER), 1, 2);
			mpnlAlignment.add(getAlignButtons().get(CellAlignment.BOTTOM_RIGHT), 2, 2);
		}
		return mpnlAlignment;
	}

	private ToggleGroup getToggleGroupAlignment() {
		if (mgrpAlignment == null) {
			mgrpAlignment = new ToggleGroup();
		}
		return mgrpAlignment;
	}

	@Override
	protected void layoutComponentChanged() {
		super.layoutComponentChanged();
		// Selecting a button in the group deselects whichever button was selected before, so the
		// grid always shows the model's alignment after a refresh.
		getAlignButtons().get(getLayoutModel().getCellAlignment()).setSelected(true);
	}
}
