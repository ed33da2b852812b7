/*
 * Installs a new license from the license parameter, re-checks the license and replies with a
 * ServerInfo document. The document holds the license type, holder and demo end time as read after
 * the check. A failure in the update is logged and turned into an error notification. The check
 * and the reply still run, so a failed update reports the license values then in effect, with
 * UNKNOWN_ERROR.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServerThread;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.corbit.www.CorbitServlet;
import se.obmevo.core.LUtil;
import se.obmevo.license.LLicenseUtil;

public class APIUpdateLicense extends AFTRequest
{
	
	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		Document 	doc 			= null;
		String		strLicense		= getParameter("license", "");
		Element 	elRoot 			= null;
		Element 	elServer 		= null;
		HttpErrorNotification	error	= null;
		
		doc = StringUtil.getEmptyDocument("ServerInfo");
		elRoot = doc.getDocumentElement();
		
		log(Level.FINER, "Updates license");
		
		try {
			// Any Throwable, errors included, is caught so that the re-check and the reply below
			// always run.
			LLicenseUtil.updateLicense(CorbitServerUtil.LICENSE_FILE_1, strLicense, "", "mysse");
		} catch (Throwable e) {
			log(Level.WARNING, "License could not be updated", e);
			// Recording the notification here is what switches the final reply to UNKNOWN_ERROR;
			// the body is built the same way in both cases.
			error = CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
		}
		
		// Called whether or not the update succeeded, and before the license values are read
		// below.
		CorbitServerThread.checkLicense(false);
		
		elServer = doc.createElement("Server");
		// The defaults match the login reply: type "1" and an empty holder and end time when a
		// value is absent; a non-String stored value fails the cast.
		elServer.setAttribute("license-type", (LUtil.get("App.license.type") == null) ? "1" : (String)LUtil.get("App.license.type"));
		elServer.setAttribute("license-holder", (LUtil.get("App.license.licensee") == null) ? "" : (String)LUtil.get("App.license.licensee"));
		elServer.setAttribute("license-demoEndTime", (LUtil.get("App.license.expireDate") == null) ? "" : (String)LUtil.get("App.license.expireDate"));
		
		if (elServer != null)
			elRoot.appendChild(elServer);
		
		// Sends the response
		if (error == null)
			getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), StringUtil.formatXML(elRoot));
		else
			getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), StringUtil.formatXML(elRoot), error);
	}

}
