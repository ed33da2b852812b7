package se.obmevo.corbit.client;

import com.pelbera.util.CommonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.LogRecord;

import javafx.scene.control.ListCell;

/**
 * Cell of the debug list: the record's time, level and message, followed by the stack trace of
 * its exception, if any.
 */
public class DebugListCell extends ListCell<LogRecord>
{
	public DebugListCell()
	{
		getStyleClass().add("debug-list-cell");
	}

	@Override
	protected void updateItem(LogRecord item, boolean empty)
	{
		super.updateItem(item, empty);

		if (empty || item == null)
		{
			setText(null);
			return;
		}
		StringBuilder str = new StringBuilder(CommonUtil.getTime(item.getMillis(), "HH:mm:ss   "));
		str.append(item.getLevel().getName()).append("   ").append(item.getMessage());
		if (item.getThrown() != null)
		{
			StringWriter writer = new StringWriter();
			item.getThrown().printStackTrace(new PrintWriter(writer));
			str.append("\n").append(writer);
		}
		setText(str.toString());
	}
}
