/*
 * Saves a customized XMP model from the XML in the dataXML parameter through the XMP manager's
 * change method. It replies with the model wrapped in savedModel, or with UNKNOWN_ERROR and a
 * notification when the database call fails. The requester's VCID is recorded as the changer, with
 * "unknown" used when no user is attached to the request.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.www.CorbitServlet;

public class APISaveCustomizedXMP extends AFTRequest
{
	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		StringBuffer			strResponse 	= new StringBuffer();
		String					strDataXML		= getParameter("dataXML", "");
		XMPModel				mod				= null;
		HttpErrorNotification	error			= null;
		
		try {
			mod = new XMPModel();
			// The model must be filled before change is called, since change receives this object
			// as it stands.
			mod.setXML(StringUtil.getXMLRootElement(strDataXML));
			
			CorbitServer.getCustomXMPManager().change(mod, ((getRequester().getUser() == null) ? "unknown" : getRequester().getUser().getVCID()));
		} catch (SQLException e) {
			// A null mod routes to the error reply; exceptions other than SQLException are not
			// caught here and propagate.
			mod		= null;
			log(Level.SEVERE, "Error when saving customized XMP", e);
			error	= CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
		}
		
		if (mod != null)
		{
			log(Level.FINER, "Saved ", mod);
			strResponse.append("<savedModel>");
			// The saved model is serialized and formatted again, so the client sees the stored
			// state, not its own input.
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
