/*
 * Saves the setup of the external tool named by the toolID parameter from the XML in dataXML, and
 * replies with that tool's setup XML wrapped in savedModel. The whole save happens in one call to
 * the external tool manager, which signals failure by returning null. No exception is caught here.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.external.IExternalTool;

public class APISaveIntegrationToolSetup extends AFTRequest
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer			strResponse 	= new StringBuffer();
		String					strToolID		= getParameter("toolID", "");
		String					strDataXML		= getParameter("dataXML", "");
		IExternalTool			tool			= null;
		HttpErrorNotification	error			= null;
		
		// Both parameters default to empty strings, so a missing toolID or dataXML still reaches
		// saveTool.
		tool = CorbitServer.getExternalToolManager().saveTool(strToolID, strDataXML);
		
		
		// A null tool selects the UNKNOWN_ERROR reply, which is sent with an empty body and with
		// no notification object.
		if (tool != null)
		{
			log(Level.FINER, "Saved ", tool);
			strResponse.append("<savedModel>");
			// The reply echoes getSetupXML from the returned tool, not the submitted dataXML.
			strResponse.append(StringUtil.formatXML(tool.getSetupXML()));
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
		tool		= null;
		error		= null;
	}
}
