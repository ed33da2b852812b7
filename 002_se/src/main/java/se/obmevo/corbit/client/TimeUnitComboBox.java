/*
 * Combo box listing four restriction time units, from seconds to days, each rendered through a
 * localized text key, with DAY selected at start. The constructor installs the cell factory,
 * reuses it for the button cell, then fills the items in ascending order.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import javafx.scene.control.ListCell;

import se.obmevo.RestrictionTimeUnit;

public class TimeUnitComboBox extends BComboBox<RestrictionTimeUnit>
{
	public TimeUnitComboBox()
	{
		setCellFactory(view -> {
			return new ListCell<RestrictionTimeUnit>() {

				@Override
				protected void updateItem(RestrictionTimeUnit item, boolean empty) {
					super.updateItem(item, empty);

					// Null or empty cells clear only the graphic; their text is left as it was.
					if (item == null || empty) {
						setGraphic(null);
					} else {
						switch (item) {
							case SECOND:
								setText(TextUtil.get("timeUnitSecond"));
								break;
							case MINUTE:
								setText(TextUtil.get("timeUnitMinute"));
								break;
							case HOUR:
								setText(TextUtil.get("timeUnitHour"));
								break;
							case DAY:
								setText(TextUtil.get("timeUnitDay"));
								break;
							// Any unit outside the four listed cases keeps its previous text.
							default:
								break;
						}
					}
				}
			};
		});

		// Calling the factory with a null view gives the button cell the same localized rendering
		// as the list rows.
		setButtonCell(getCellFactory().call(null));

		getItems().add(RestrictionTimeUnit.SECOND);
		getItems().add(RestrictionTimeUnit.MINUTE);
		getItems().add(RestrictionTimeUnit.HOUR);
		getItems().add(RestrictionTimeUnit.DAY);

		setValue(RestrictionTimeUnit.DAY);
	}
}
