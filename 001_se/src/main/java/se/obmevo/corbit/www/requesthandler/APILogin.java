/*
 * Answers a login request with a ServerInfo XML document that describes the requesting user, the
 * server's version, clock and license, and, once start-up has finished, the broadcast endpoint and
 * the server start time. Each element is built detached and appended to the root only at the end,
 * so their order in the reply is fixed there. The response code is OK only for an accepted user on
 * a running server, but the same kind of body is sent in every case.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.CorbitUserRole;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

public class APILogin extends AFTRequest	
{

	@Override
	public void executeImpl()
		throws IOException, TransformerException
	{
		Document 	doc 			= StringUtil.getEmptyDocument("ServerInfo");
		Element 	elRoot 			= doc.getDocumentElement();
		Element 	elUser 			= null;
		Element 	elUserData 		= null;
		Element 	elServer 		= null;
		Element 	elBroadcast 	= null;
		Element 	elStatistics 	= null;
		Element 	elTimeTmp 		= null;
		
		// The User element is always created, so a failed login still carries
		// loginSuccess="false".
		elUser =  doc.createElement("User");
		
		// XML data
		if (getRequester().getUser() != null)
		{
			elUserData = doc.createElement("data");
			// The node from toXML cannot belong to doc, which was created just above, so adoptNode
			// moves it into doc; appending a node owned by another document would throw a DOM
			// WRONG_DOCUMENT_ERR.
			elUserData.appendChild(doc.adoptNode(getRequester().getUser().toXML()));
			elUser.appendChild(elUserData);
		}
		// fUserOk and the start-up state together pick the response code: a valid user during
		// start-up gets UNKNOWN_ERROR with startingUp="true" in the body, and a rejected user on a
		// running server gets UNKNOWN_ERROR with loginSuccess="false".
		boolean	fUserOk = getRequester().isUserOk();
		
		// Only the READ role adds the attribute; other roles leave it out rather than setting it
		// to false.
		if (getRequester().getUser() != null && getRequester().getUser().getRole() == CorbitUserRole.READ)
		{
			elUser.setAttribute("readonly", "true");
		}
		
		elUser.setAttribute("loginSuccess", fUserOk ? "true" : "false");
		
		
		// Information about the server (API version, time on the server, etc):
		elServer = doc.createElement("Server");
		elServer.setAttribute("APIVersion", "1");
		elServer.setAttribute("serverVersionName", "7.0");
		elServer.setAttribute("serverMajorVersion", "7");
		elServer.setAttribute("clientVersion", "7.0");
		elServer.setAttribute("clientMajorVersion", "7");
		elServer.setAttribute("manualVersion", "7.0");
		
		// Sent as raw milliseconds since the epoch, not as formatted text.
		elServer.setAttribute("currentTime", String.valueOf(System.currentTimeMillis()));
		
		// Missing license entries fall back to type "1" and to an empty holder and end time; a
		// stored value that is not a String fails the cast with ClassCastException.
		elServer.setAttribute("license-type", (LUtil.get("App.license.type") == null) ? "1" : (String)LUtil.get("App.license.type"));
		elServer.setAttribute("license-holder", (LUtil.get("App.license.licensee") == null) ? "" : (String)LUtil.get("App.license.licensee"));
		elServer.setAttribute("license-demoEndTime", (LUtil.get("App.license.expireDate") == null) ? "" : (String)LUtil.get("App.license.expireDate"));
		
		// During start-up only startingUp is added; Broadcast and Statistics stay null and are
		// skipped when the root is filled.
		if (CorbitServerUtil.getServer().isStartingUp())
		{
			elServer.setAttribute("startingUp", "true");
		}
		else
		{
			// Information about the broadcasting service
			elBroadcast = doc.createElement("Broadcast");
			elBroadcast.setAttribute("portTCP", String.valueOf(CorbitServer.getBroadcastServer().getPortTcp()));
			elBroadcast.appendChild(doc.createTextNode(CorbitServer.getBroadcastServer().getHost()));
			
			// Time the server process was started
			elStatistics = doc.createElement("Statistics");
			elTimeTmp = doc.createElement("StartTime");
			// This pattern must match the one passed to LUtil.getTime below, because the attribute
			// tells the reader how value is formatted.
			elTimeTmp.setAttribute("format", "yyyy-MM-dd HH.mm.ss");
			elTimeTmp.setAttribute("value", LUtil.getTime(CorbitServerUtil.getServer().getServerStartTime(), "yyyy-MM-dd HH.mm.ss"));
			elStatistics.appendChild(elTimeTmp);
		}
		
		// Appending in this order sets the child order: User, Server, then Broadcast and
		// Statistics when present.
		if (elUser != null)
			elRoot.appendChild(elUser);
		if (elServer != null)
			elRoot.appendChild(elServer);
		if (elBroadcast != null)
			elRoot.appendChild(elBroadcast);
		if (elStatistics != null)
			elRoot.appendChild(elStatistics);
			
		// Sends the response
		getRequester().responseAppXML((fUserOk && !CorbitServerUtil.getServer().isStartingUp()) ? FileTrainResponseCode.OK.getCode() : FileTrainResponseCode.UNKNOWN_ERROR.getCode(), StringUtil.formatXML(elRoot));
		
		doc			= null;
		elRoot		= null;
		elUser		= null;
		elServer	= null;
		elBroadcast	= null;
		elStatistics= null;
		elTimeTmp	= null;
	}
}
