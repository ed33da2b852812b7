/*
 * Starts or stops the workflow with the VCID given in dataVCID and replies with that workflow's
 * XML. Only the exact string "true" in stateRun means run. Any other value, including the default
 * "---" when the parameter is missing, means stop.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;

public class APISetWorkflowRunningState extends AFTRequest
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer 				strResponse 	= new StringBuffer();
		String						strVCID			= getParameter("dataVCID", "");
		String						strStateRun		= getParameter("stateRun", "---");
		// The comparison is case-sensitive, so "TRUE" or "True" stops the workflow.
		boolean						fRun			= "true".equals(strStateRun);
		ServerWorkflowModel 		data			= null;

		
		data = CorbitServer.getWorkflowManager().getWorkflowWithVCID(strVCID);
		// The lookup happens first, so an unknown VCID is only logged and setStationRunning is
		// never called.
		if (data != null)
		{
			log(Level.FINER, "Sets workflow state: <b>", ((fRun) ? "run" : "stop"), "</b>, for workflow ", data);
			// data is replaced by the model that setStationRunning returns, and that result is
			// what gets serialized.
			data = CorbitServer.getWorkflowManager().setStationRunning(strVCID, fRun, (fRun) ? 0 : 0);
			strResponse.append(StringUtil.formatXML(data.toXML()));
		}
		else
			log(Level.WARNING, "Could not find any workflow with VCID <b>", strVCID, "</b>");
				
		// OK is sent even when no workflow matched, in which case the body is empty.
		getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
		
		strResponse	= null;
		strVCID		= null;
		strStateRun	= null;
	}

}
