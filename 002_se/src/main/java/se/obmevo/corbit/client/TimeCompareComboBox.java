/*
 * Combo box with two time-comparison choices, LESS_THAN and MORE_THAN, shown by localized text and
 * starting on MORE_THAN. One cell factory renders both the list and the button.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import javafx.scene.control.ListCell;

import se.obmevo.TimeCompare;

public class TimeCompareComboBox extends BComboBox<TimeCompare>
{
	public TimeCompareComboBox()
	{
		setCellFactory(view -> {
			return new ListCell<TimeCompare>() {

				@Override
				protected void updateItem(TimeCompare item, boolean empty) {
					super.updateItem(item, empty);

					// An empty cell clears only its graphic, so any earlier text stays.
					if (item == null || empty) {
						setGraphic(null);
					} else {
						switch (item) {
							case LESS_THAN:
								setText(TextUtil.get("timeCompareLessThan"));
								break;
							case MORE_THAN:
								setText(TextUtil.get("timeCompareMoreThan"));
								break;
							default:
								break;
						}
					}
				}
			};
		});

		// The button cell is built from the list's factory with a null view, so the selection
		// shows the same text.
		setButtonCell(getCellFactory().call(null));

		getItems().add(TimeCompare.LESS_THAN);
		getItems().add(TimeCompare.MORE_THAN);

		setValue(TimeCompare.MORE_THAN);
	}
}
