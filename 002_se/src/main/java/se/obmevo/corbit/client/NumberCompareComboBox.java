/*
 * Combo box of NumberCompare values shown with localized labels. The caller's list decides which
 * values are offered and in what order, and no value is preselected.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import se.obmevo.NumberCompare;

public class NumberCompareComboBox extends BComboBox<NumberCompare> {

	//==================================================
	// Constructors.
	//--------------------------------------------------
	public NumberCompareComboBox(List<NumberCompare> lstItem)
	{
		super();

		// Each cell maps its enum value to a localized text key. The default branch sets no text,
		// and an empty cell only has its graphic cleared.
		setCellFactory((ListView<NumberCompare> listView) -> new ListCell<NumberCompare>()
		{
			@Override
			protected void updateItem(NumberCompare item, boolean empty)
			{
				super.updateItem(item, empty);

				if (item != null && !empty)
				{
					switch (item)
					{
						case NONE:
						{
							setText(TextUtil.get("numberCompareDoNotCheck"));
							break;
						}

						case EQUALS:
						{
							setText(TextUtil.get("numberCompareEquals"));
							break;
						}

						case NOT_EQUALS:
						{
							setText(TextUtil.get("numberCompareNotEquals"));
							break;
						}

						case LESS_THAN:
						{
							setText(TextUtil.get("numberCompareLessThan"));
							break;
						}

						case MORE_THAN:
						{
							setText(TextUtil.get("numberCompareMoreThan"));
							break;
						}

						default:
						{
							break;
						}
					}
				}
				else
				{
					this.setGraphic(null);
				}
			}
		});

		// The button cell comes from the same factory, so the selected value shows the same label
		// as in the drop-down. The factory ignores its ListView argument, which is why null is
		// passed.
		this.setButtonCell(this.getCellFactory().call(null));

		getItems().addAll(lstItem);
	}
}
