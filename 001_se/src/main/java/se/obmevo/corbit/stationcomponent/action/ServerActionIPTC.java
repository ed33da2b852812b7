/*
 * Writes IPTC metadata edits into an image file and passes the item on when saving succeeds. Each
 * configured edit's value is first expanded as macro text against the handler and item, and the
 * rebuilt edits then go to the server's custom IPTC manager in a single call.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IPTCInsertModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionIPTCModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionIPTC extends ActionIPTCModel implements ServerAction
{
	private static final long serialVersionUID = 1L;

	@Override
	protected List<ConnectorItemPair> handleItem(
			final HandlingModel handler,
			final FTFile fileSource,
			final IFileItem fileDestination,
			final IItemWrapper item)
	{
		List<ConnectorItemPair> lstResult = new ArrayList<>();
		IFileItem fileResult = null;
		
		handler.log(Level.FINER, "IPTC for <b>" + fileSource + "</b> &rarr; <b>" + fileDestination + "</b>");

		List<IPTCInsertModel> lstEdit = new ArrayList<>();
		String strValue = null;
		// A null source yields an empty result, so the item is not passed on.
		if (fileSource != null)
		{
			for (IPTCInsertModel edit : getEdits())
			{
				strValue = edit.getValue();
				try
				{
					// If parsing throws, strValue keeps the raw configured text, and the edit is
					// written with that text unchanged.
					strValue = CorbitMacroUtil.parseMacroText(
							strValue,
							null,
							handler,
							item);
					handler.log(Level.FINER, "Edit field " + edit.getIPTCField() + " (" + edit.getEditOption() + "): " + StringUtil.htmlEscape(strValue));
				}
				catch(ParseException e)
				{
					handler.log(
							Level.SEVERE,
							"Could not parse macro value <b>" + StringUtil.htmlEscape(strValue) + "</b>",
							e);
				}

				// Recreate the edit with the parsed value; the edit option stays unchanged.
				lstEdit.add(new IPTCInsertModel(edit.getIPTCField(), strValue, edit.getEditOption()));
			}

			
			boolean fSuccess = false;

			// Without a destination, the edits are written back into the source file itself.
			if (fileDestination != null)
			{
				fileResult = fileDestination;
			}
			else
			{
				fileResult = fileSource;
			}

			try
			{
				// An IOException leaves fSuccess false; only a true return from saveIPTC passes
				// the item on.
				fSuccess = CorbitServer.getCustomIPTCManager().saveIPTC(
						fileSource,
						fileResult,
						lstEdit,
						getEncoding(),
						true,
						handler);
			}
			catch (IOException e)
			{
				handler.log(Level.SEVERE, "Could not save IPTC", e);
			}

			
			if (fSuccess)
			{
				lstResult.add(new ConnectorItemPair(
						"passon",
						item));
			}
		}
		
		lstEdit = null;
		strValue = null;
		return lstResult;
	}


}
