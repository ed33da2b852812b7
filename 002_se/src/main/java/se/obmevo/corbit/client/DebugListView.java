/*
 * Provides a list control for LogRecord entries. Items cannot be deleted, each cell is a
 * DebugListCell, and the create, duplicate and pane-setup hooks return null, so the list only
 * shows records that other code adds to its items.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.ABListViewControl;
import com.pelbera.fx.ListItemViewer;

import java.util.logging.LogRecord;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class DebugListView extends ABListViewControl<LogRecord>
{
	@Override
	protected boolean canDelete(LogRecord item)
	{

		return false;
	}

	@Override
	protected Callback<ListView<LogRecord>, ListCell<LogRecord>> createCellFactory()
	{
		// The factory builds a fresh DebugListCell for every cell the ListView asks for.
		return new Callback<ListView<LogRecord>, ListCell<LogRecord>>()
		{
			@Override
			public ListCell<LogRecord> call(ListView<LogRecord> p)
			{
				return new DebugListCell();
			}
		};
	}
	@Override
	protected LogRecord createNewItem()
	{
		return null;
	}
	@Override
	protected ListItemViewer<LogRecord> createPaneSetup()
	{
		return null;
	}
	@Override
	protected LogRecord duplicateItem(LogRecord item)
	{
		return null;
	}
}
