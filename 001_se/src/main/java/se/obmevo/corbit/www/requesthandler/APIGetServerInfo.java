/*
 * Builds a ServerInfo XML document and sends it with status OK. The document always holds a User
 * element with the login result and a Server element with fixed version attributes and the current
 * time. Broadcast and Statistics elements are added only once the server has finished starting up.
 * They are first collected in local variables and then appended to the root in a fixed order.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

/**
 * Returns server information
 */
public class APIGetServerInfo extends AFTRequest {

    @Override
    public void executeImpl() throws IOException, TransformerException {
        Document doc = StringUtil.getEmptyDocument("ServerInfo");
        Element elRoot = doc.getDocumentElement();
        Element elUser = null;
        Element elServer = null;
        Element elBroadcast = null;
        Element elStatistics = null;
        Element elTimeTmp = null;

        // elUser
        elUser = doc.createElement("User");
        // Only the login result is reported, as the string "true" or "false".
        boolean fUserOk = getRequester().isUserOk();
        elUser.setAttribute("loginSuccess", fUserOk ? "true" : "false");

        // elServer
        elServer = doc.createElement("Server");
        elServer.setAttribute("APIVersion", "1");
        elServer.setAttribute("serverVersionName", "7.0");
        elServer.setAttribute("serverMajorVersion", "7");
        elServer.setAttribute("clientVersion", "7.0");
        elServer.setAttribute("clientMajorVersion", "7");
        elServer.setAttribute("manualVersion", "7.0");
        // The time is given in milliseconds since the epoch, as returned by
        // System.currentTimeMillis.
        elServer.setAttribute("currentTime", System.currentTimeMillis() + "");

        // Starting up
        if (CorbitServerUtil.getServer().isStartingUp()) {
            elServer.setAttribute("startingUp", "true");
        } else {
            // elBroadcast
            elBroadcast = doc.createElement("Broadcast");
            // The TCP port is given as an attribute, while the broadcast host becomes the
            // element's text.
            elBroadcast.setAttribute("portTCP", CorbitServer.getBroadcastServer().getPortTcp() + "");
            elBroadcast.appendChild(doc.createTextNode(CorbitServer.getBroadcastServer().getHost()));

            // elStatistics
            elStatistics = doc.createElement("Statistics");
            elTimeTmp = doc.createElement("StartTime");
            // The format attribute carries the same pattern used to render value, so a client can
            // parse it back; dots rather than colons separate the time fields.
            elTimeTmp.setAttribute("format", "yyyy-MM-dd HH.mm.ss");
            elTimeTmp.setAttribute("value", LUtil.getTime(CorbitServerUtil.getServer().getServerStartTime(), "yyyy-MM-dd HH.mm.ss"));

            elStatistics.appendChild(elTimeTmp);
        }

        // The append order fixes the child order in the output: User, Server, Broadcast,
        // Statistics.
        if (elUser != null) {
            elRoot.appendChild(elUser);
        }
        if (elServer != null) {
            elRoot.appendChild(elServer);
        }
        if (elBroadcast != null) {
            elRoot.appendChild(elBroadcast);
        }
        if (elStatistics != null) {
            elRoot.appendChild(elStatistics);
        }

        // Response
        getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), StringUtil.formatXML(elRoot));

        // Memory
        doc = null;
        elRoot = null;
        elUser = null;
        elServer = null;
        elBroadcast = null;
        elStatistics = null;
        elTimeTmp = null;
    }

}
