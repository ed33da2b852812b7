/*
 * Saves a system bucket model sent as XML in the dataXML parameter through the system bucket
 * manager's updateComponent. It replies with the saved model wrapped in savedModel, or with
 * UNKNOWN_ERROR and an error notification when the database update throws. The requester's VCID,
 * or "unknown" when there is no user, is passed along as the changer.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.www.CorbitServlet;

public class APISaveSystemBucket extends AFTRequest
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer			strResponse 	= new StringBuffer();
		String					strDataXML		= getParameter("dataXML", "");
		BucketModel				mod				= null;
		HttpErrorNotification	error			= null;
		
		try {
			mod = new BucketModel();
			// The empty-string default for dataXML means a request without the parameter still
			// goes through parsing here.
			mod.setXML(StringUtil.getXMLRootElement(strDataXML));
			
			// A user-less request records "unknown" as the changer rather than failing.
			CorbitServer.getSystemBucketManager().updateComponent(mod, ((getRequester().getUser() == null) ? "unknown" : getRequester().getUser().getVCID()));
		} catch (SQLException e) {
			// Nulling mod makes the branch below send the empty buffer with the notification built
			// from the SQLException.
			mod		= null;
			log(Level.SEVERE, "Error when saving system bucket", e);
			error	= CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
		}
		
		if (mod != null)
		{
			log(Level.FINER, "Saved ", mod);
			strResponse.append("<savedModel>");
			strResponse.append(StringUtil.formatXML(mod.toXML()));
			strResponse.append("</savedModel>");
			
			getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
		}
		else
		{
			log(Level.WARNING, "Could not save component");
			getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), strResponse.toString(), error);
		}
		
		strResponse	= null;
		strDataXML	= null;
		mod			= null;
		error		= null;
	}
}
