/*
 * Saves a workflow sent as XML in the dataXML parameter. The model instance comes from the
 * workflow manager's createWorkflow rather than from a constructor. It is filled from the XML and
 * then handed to updateWorkflow together with the acting user's VCID, or "unknown" when there is
 * no user. It replies with the model wrapped in savedModel, or with UNKNOWN_ERROR and a
 * notification when the database update throws SQLException.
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
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.www.CorbitServlet;

public class APISaveWorkflow extends AFTRequest
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer			strResponse 	= new StringBuffer();
		String					strDataXML		= getParameter("dataXML", "");
		IWorkflowModel			mod				= null;
		HttpErrorNotification	error			= null;
		
		try {
			// The instance is taken from the manager, and the cast below depends on what type it
			// returns.
			mod = CorbitServer.getWorkflowManager().createWorkflow();
			mod.setXML(StringUtil.getXMLRootElement(strDataXML));
			
			// The cast assumes createWorkflow returned a ServerWorkflowModel; any other
			// IWorkflowModel would throw ClassCastException here, and that exception is not
			// caught.
			CorbitServer.getWorkflowManager().updateWorkflow((ServerWorkflowModel)mod, ((getRequester().getUser() == null) ? "unknown" : getRequester().getUser().getVCID()), true);
		} catch (SQLException e) {
			// Only SQLException reaches this branch; nulling mod selects the error reply below.
			mod		= null;
			log(Level.SEVERE, "Error when saving station", e);
			error	= CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
		}
		
		if (mod != null)
		{
			// The FINER log wraps the model's HTML form in a collapsible block instead of logging
			// the object directly.
			log(Level.FINER, LogUtil.wrapCollapsible("Saved", mod.toHTMLString()));
			strResponse.append("<savedModel>");
			strResponse.append(StringUtil.formatXML(mod.toXML()));
			strResponse.append("</savedModel>");
			
			getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
		}
		else
		{
			log(Level.WARNING, "Could not save station");
			getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), strResponse.toString(), error);
		}
		
		strResponse	= null;
		strDataXML	= null;
		mod			= null;
		error		= null;
	}
}
