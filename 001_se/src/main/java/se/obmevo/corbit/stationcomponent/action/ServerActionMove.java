/*
 * Moves a source file to a destination and, when the move succeeds, reports the source as removed
 * to the handler and passes the item on through "passon".
 */
package se.obmevo.corbit.stationcomponent.action;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionMoveModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.core.LUtil;
import se.obmevo.util.LFileUtil;

public class ServerActionMove extends ActionMoveModel implements ServerAction
{
	private static final long serialVersionUID = 1L;

	@Override
	protected List<ConnectorItemPair> handleItem(
			final HandlingModel handler,
			FTFile fileSource,
			IFileItem fileDestination,
			final IItemWrapper item)
	{
		List<ConnectorItemPair> lstResult = new ArrayList<>();

		// Starts true; cleared when the move fails or the destination is null.
		boolean fMove = true;

		handler.log(Level.FINER, "Moves <b>" + fileSource + "</b> &rarr; <b>" + fileDestination + "</b>");

		// An exception from either the move or the following log line counts as a failed move and
		// is logged with the source file's name.
		if (fileSource != null && fileDestination != null)
		{
			try
			{
				// The boolean returned by the move decides whether the item continues; the result
				// file is logged even when the move returned false.
				fMove = LFileUtil.move(fileSource, fileDestination, false, handler.getLogger());
				handler.log(Level.FINE, "Result file: " + LUtil.getFileLogInfo(fileDestination));
			}
			catch (Exception e)
			{
				handler.log(
						Level.SEVERE,
						"Error moving file <b>" + fileSource.getName() + "</b>",
						e);
				fMove = false;
			}

		}
		else if (fileDestination == null)
		{
			// A null destination means nothing moved, so the source is not reported removed and
			// the item is not passed on.
			fMove = false;
			handler.log(Level.WARNING, "File destination was null (possible reason: destination file exists and no overwrite is set) for source file " + (fileSource == null ? "null" : fileSource.getPath()) + ",  data: " + getModelProperties());
		}

		if (fMove)
		{
			// The source is reported removed only when fMove is still set, together with the
			// passon pair.
			handler.reportRemoved(fileSource);

			lstResult.add(new ConnectorItemPair(
					"passon",
					item));
		}

		fileSource = null;
		
		fileDestination = null;
		
		return lstResult;
	}


}
