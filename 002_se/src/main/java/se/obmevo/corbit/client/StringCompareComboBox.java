/*
 * Combo box offering three string-comparison modes, each shown with its localized label, and
 * starting on EQUALS. The drop-down list and the button area are both built from the same cell
 * factory.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.scene.control.ListCell;

import se.obmevo.StringCompare;

public class StringCompareComboBox extends BComboBox<StringCompare>
{
	public StringCompareComboBox()
	{
		setCellFactory(view -> {
			return new ListCell<StringCompare>() {

				@Override
				protected void updateItem(StringCompare item, boolean empty) {
					super.updateItem(item, empty);

					// The text is set in a later FX pulse, not inside updateItem, so a cell can
					// briefly show stale or empty text.
					Platform.runLater(() -> {

						// Clears only the graphic; the text set for an earlier item is not reset
						// here.
						if (item == null || empty) {
							setGraphic(null);
						} else {
							switch (item) {
								case EQUALS:
									setText(TextUtil.get("stringCompareEquals"));
									break;
								case CONTAINS:
									setText(TextUtil.get("stringCompareContains"));
									break;
								case HAS_VALUE:
									setText(TextUtil.get("stringCompareHasValue"));
									break;
								// RANGE has a label, but it is never added to the items below, so
								// it appears only if a caller sets it.
								case RANGE:
									setText(TextUtil.get("stringCompareRange"));
									break;
								default:
									break;
							}
						}
					});
				}
			};
		});

		// The button cell comes from the same factory, called with a null list view, so the
		// selected value shows the same localized text.
		setButtonCell(getCellFactory().call(null));

		getItems().add(StringCompare.EQUALS);
		getItems().add(StringCompare.CONTAINS);
		getItems().add(StringCompare.HAS_VALUE);

		setValue(StringCompare.EQUALS);
	}
}
