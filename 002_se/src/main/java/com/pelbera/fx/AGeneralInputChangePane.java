/*
 * A form of labelled inputs laid out in a two-column grid. Inputs live in an observable list.
 * Adding or removing inputs, or changing an input's fixed value, rebuilds the grid. Inputs that
 * hold a fixed value are left out of the layout. Text fields made here report typing through the
 * inherited invalidation listener, so edits fire change events unless the pane is silent.
 */
package com.pelbera.fx;

import com.pelbera.KeyValuePair;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.textfield.CustomTextField;

public class AGeneralInputChangePane extends AChangePane {

	private GridPane mpnlContent;
	private ObservableList<LabeledInputNode> mlstInput;
	private InvalidationListener mlistenerUpdateContent;

	public AGeneralInputChangePane() {
		super();

		// Building the grid runs updateContent, which creates the input list lazily if needed.
		// This happens before any subclass field is set.
		getChildren().add(getGridContent());
	}

	@Override
	protected void clearImpl() {
		for (LabeledInputNode node : getInput()) {
			node.clear();
		}
	}

	protected CustomTextField createTextField(String strPrompt) {
		CustomTextField tf = new CustomTextField();
		// The prompt doubles as the tooltip. The invalidation listener turns typing into
		// fireChange calls.
		tf.setPrefColumnCount(45);
		tf.setPromptText(strPrompt);
		tf.setTooltip(new Tooltip(tf.getPromptText()));
		tf.textProperty().addListener(getInvalidationListener());
		return tf;
	}

	protected LabeledInputNode createTextFieldInput(String strID, String strLabel,
			String strPrompt) {
		// The lambdas clear the field, read its text and set it. The setter expects a KeyValuePair
		// whose key is the text field and whose value is the new text.
		return new LabeledInputNode(strID, strLabel, createTextField(strPrompt),
				(node) -> {
					((CustomTextField) node).setText("");
					return null;
				}, (node) -> {
					return ((CustomTextField) node).getText();
				}, (param) -> {
					KeyValuePair pair = (KeyValuePair) param;
					// The listener is off around the set, so a programmatic value fires no change
					// event.
					getInvalidationListener().setEnabled(false);
					((CustomTextField) pair.getKey()).setText((String) pair.getValue());
					getInvalidationListener().setEnabled(true);
					return null;
				});
	}

	protected GridPane getGridContent() {
		if (mpnlContent == null) {
			mpnlContent = new GridPane();
			mpnlContent.setHgap(8);
			mpnlContent.setVgap(8);
			mpnlContent.getStyleClass().add("content");

			updateContent();

		}
		return mpnlContent;
	}

	public ObservableList<LabeledInputNode> getInput() {
		if (mlstInput == null) {
			mlstInput = FXCollections.observableArrayList();
			mlstInput
					.addListener(new ListChangeListener<LabeledInputNode>() {

						@Override
						public void onChanged(
								javafx.collections.ListChangeListener.Change<? extends LabeledInputNode> c) {
							// Moves the fixed-value watcher to added inputs and off removed ones,
							// then rebuilds the grid once per change batch.
							while (c.next()) {
								for (LabeledInputNode child : c.getAddedSubList()) {
									child.fixValueProperty().addListener(
											getListenerUpdateContent());
								}
								for (LabeledInputNode child : c.getRemoved()) {
									child.fixValueProperty().removeListener(
											getListenerUpdateContent());
								}
							}
							updateContent();
						}
					});

		}
		return mlstInput;
	}

	public LabeledInputNode getInputField(String strID) {
		for (LabeledInputNode data : getInput()) {
			// Returns the first input with a matching ID, or null if none matches.
			if (data.getID().equals(strID)) {
				return data;
			}
		}
		return null;
	}

	private InvalidationListener getListenerUpdateContent() {
		if (mlistenerUpdateContent == null) {
			mlistenerUpdateContent = new InvalidationListener() {

				@Override
				public void invalidated(Observable observable) {
					updateContent();
				}
			};
		}
		return mlistenerUpdateContent;
	}

	/** Lays out only the inputs without a fixed value, one per row. */
	protected void updateContent() {
		getGridContent().getChildren().clear();
		// The row advances only for shown inputs, so the grid has no gaps. For example, inputs A,
		// fixed B and C land on rows 0 and 1. An input without a label leaves column 0 empty.
		int iRow = 0;
		for (LabeledInputNode node : getInput()) {
			if (node.getFixValue() == null) {
				if (node.getLabel() != null) {
					getGridContent().add(node.getLabel(), 0, iRow, 1, 1);
				}
				getGridContent().add(node.getInputNode(), 1, iRow++, 1, 1);
			}
		}

	}
}
