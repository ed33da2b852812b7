/*
 * A ListView of SchedulePartRow items whose row factory makes a new SchedulePartRow on each call.
 * Its cell factory builds a cell that calls init() on each non-null item it shows, binds the cell
 * to this list, and gives it its own row from the current row factory.
 */
package se.obmevo.corbit.client.schedule;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.DynamicRowListCell;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Dynamic list view with schedule part rows
 */
public class SchedulePartDynamicRowList extends DynamicRowList<SchedulePartRow> {
	// ---------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------
	public SchedulePartDynamicRowList() {
		super((list) -> {
			return new SchedulePartRow();
		});
		setCellFactory((view) -> {
			final DynamicRowListCell<SchedulePartRow> cell = new DynamicRowListCell<SchedulePartRow>() {
				@Override
				protected void updateItem(SchedulePartRow item, boolean empty) {
					super.updateItem(item, empty);
					if (item != null) {
						item.init();
					}
				}
			};

			initRowCell(cell);
			cell.updateListView(SchedulePartDynamicRowList.this);
			// The raw Callback cast calls whatever factory rowFactoryProperty holds when the cell
			// is made, passing this list.
			cell.setItem((SchedulePartRow) ((Callback) rowFactoryProperty().get())
				.call(SchedulePartDynamicRowList.this));
			return cell;
		});
	}
}
