/*
 * Saves a workflow component sent as XML in the dataXML parameter. The component manager builds
 * the component model directly from the parsed root element and then stores it with
 * updateComponent. That call also receives the acting user's VCID, or "unknown", along with the
 * requester's logger and logger ID. The reply is the saved model wrapped in savedModel. If the
 * creation or the save fails with one of the caught exceptions, the reply is UNKNOWN_ERROR with a
 * notification.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.www.CorbitServlet;

public class APISaveWorkflowComponent extends AFTRequest 
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer			strResponse 	= new StringBuffer();
		String					strDataXML		= getParameter("dataXML", "");
		IWComponentModel		mod				= null;
		HttpErrorNotification	error			= null;
		
		try {
		
			// The input is logged before parsing, so it appears in the log even when creation
			// fails; xmlEscape keeps its tags from being read as markup in the log text.
			log(Level.FINER, LogUtil.wrapCollapsible("Data XML", StringUtil.xmlEscape(strDataXML)));
			// Which model class is built is left to the manager, which works from the root element
			// alone.
			mod = CorbitServer.getWComponentManager().createWComponent(StringUtil.getXMLRootElement(strDataXML));
			
			log(Level.FINER, LogUtil.wrapCollapsible("Created workflow component model", mod.toHTMLString()));
			// The requester's logger and logger ID are passed on with the update, alongside the
			// changer VCID and a true flag.
			CorbitServer.getWComponentManager().updateComponent(mod, ((getRequester().getUser() == null) ? "unknown" : getRequester().getUser().getVCID()), true, getRequester().getLogger(), getRequester().getLoggerID());
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			// InstantiationException and IllegalAccessException are caught together with
			// SQLException, so a failed creation takes the same error path as a failed save.
			mod		= null;
			log(Level.SEVERE, "Error when saving component", e);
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
