/*
 * Collects the server's whole configuration into one SystemSetup XML document and sends it with
 * status OK. Statistics come first and are skipped if they fail. Then comes one list element per
 * managed area: workflow component classes, workflows, workflow components, SMTP settings, users,
 * system buckets, customized IPTC, custom and default XMP, integration tools and an empty plugin
 * list. Most lists carry a count attribute taken from a separate size call before the items are
 * appended. Item XML built by the models is moved into this document with adoptNode before it is
 * appended.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.util.ServerXMPManager;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.external.IExternalTool;

/**
 * Returns complete system setup
 */
public class APIGetSystemSetup extends AFTRequest {

    @Override
    public void executeImpl() throws IOException, TransformerException {
        // XMLDocument
        Document doc = StringUtil.getEmptyDocument("SystemSetup");
        Element elRoot = doc.getDocumentElement();
        Element elTmp = null;

        // Statistics
        try {
            // Both dates are taken at almost the same instant, so the statistics call receives a
            // start and an end that are practically equal.
            Date dateStart = new Date(), dateEnd = new Date();
            // adoptNode is needed because the statistics element belongs to another DOM document,
            // and appending a foreign node directly raises a DOMException.
            elRoot.appendChild(doc.adoptNode(CorbitServerUtil.getStatistics(dateStart, dateEnd, getRequester())));
        } catch (DOMException | IOException | SQLException e) {
            // A failure only drops the statistics element; the rest of the setup is still built
            // and sent.
            log(Level.SEVERE, "Error getting statistics", e);
        }

        // workflowComponentClassList
        elTmp = doc.createElement("workflowComponentClassList");
        Element elWCC = null;
        for (IWComponentModel wc : CorbitServer.getWComponentManager().getClasses()) {
            elWCC = doc.createElement("workflowComponentClass");
            // Each class is written as its class ID in the text of a workflowComponentClass
            // element.
            elWCC.appendChild(doc.createTextNode(wc.getClassID()));
            elTmp.appendChild(elWCC);
        }
        elWCC = null;
        elRoot.appendChild(elTmp);

        // workflowListData
        elTmp = doc.createElement("workflowListData");
        // The count comes from one getWorkflows call and the loop uses another, so a change in
        // between can make them differ.
        elTmp.setAttribute("workflowCount", CorbitServer.getWorkflowManager().getWorkflows().size() + "");
        Element elW = null;
        for (Iterator iterator = CorbitServer.getWorkflowManager().getWorkflows().iterator(); iterator.hasNext();) {
            IWorkflowModel workflow = (IWorkflowModel) iterator.next();
            elW = doc.createElement("workflowData");
            // Unlike the other lists, each workflow's XML is wrapped in its own workflowData
            // element.
            elW.appendChild(doc.adoptNode(workflow.toXML()));
            elTmp.appendChild(elW);
        }
        elW = null;
        elRoot.appendChild(elTmp);

        // wComponentListData
        elTmp = doc.createElement("wComponentListData");
        // The three counts are read from the manager's count properties, not by counting the
        // models appended below.
        elTmp.setAttribute("sourceCount", CorbitServer.getWComponentManager().sourceCountProperty().get() + "");
        elTmp.setAttribute("filterCount", CorbitServer.getWComponentManager().filterCountProperty().get() + "");
        elTmp.setAttribute("actionCount", CorbitServer.getWComponentManager().actionCountProperty().get() + "");
        for (IWComponentModel cmp : CorbitServer.getWComponentManager().getModels()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // smtpListData
        elTmp = doc.createElement("smtpListData");
        elTmp.setAttribute("smtpCount", CorbitServer.getSMTPManager().getSMTP().size() + "");
        for (SMTPModel cmp : CorbitServer.getSMTPManager().getSMTP()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // userListData
        elTmp = doc.createElement("userListData");
        elTmp.setAttribute("dataCount", CorbitServer.getUserManager().getData().size() + "");
        for (CorbitUserModel cmp : CorbitServer.getUserManager().getData()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // systemBucketListData
        elTmp = doc.createElement("systemBucketListData");
        elTmp.setAttribute("systemBucketCount", CorbitServer.getSystemBucketManager().systemBuckets().size() + "");
        for (BucketModel cmp : CorbitServer.getSystemBucketManager().systemBuckets()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // customizedIPTCListData
        elTmp = doc.createElement("customizedIPTCListData");
        elTmp.setAttribute("dataCount", CorbitServer.getCustomIPTCManager().getCustomizedIPTC().size() + "");
        for (IPTCModel cmp : CorbitServer.getCustomIPTCManager().getCustomizedIPTC()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // customXMPListData
        elTmp = doc.createElement("customXMPListData");
        elTmp.setAttribute("dataCount", CorbitServer.getCustomXMPManager().dataModels().size() + "");
        for (XMPModel cmp : CorbitServer.getCustomXMPManager().dataModels()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // defaultXMPListData
        elTmp = doc.createElement("defaultXMPListData");
        // Assumes the XMP manager is a ServerXMPManager; any other implementation would cause a
        // ClassCastException here.
        elTmp.setAttribute("dataCount", ((ServerXMPManager) FTUtil.getXMPManager()).xmpDefault().size() + "");
        for (XMPModel cmp : ((ServerXMPManager) FTUtil.getXMPManager()).xmpDefault()) {
            elTmp.appendChild(doc.adoptNode(cmp.toXML()));
        }
        elRoot.appendChild(elTmp);

        // integrationToolList
        elTmp = doc.createElement("integrationToolList");
        // This list has no count attribute, and each tool contributes its getSetupXML output
        // rather than a toXML result.
        for (IExternalTool cmp : CorbitServer.getExternalToolManager().getAllExternalTools()) {
            elTmp.appendChild(doc.adoptNode(cmp.getSetupXML()));
        }
        elRoot.appendChild(elTmp);

        // pluginListData (always empty)
        elTmp = doc.createElement("pluginListData");
        elRoot.appendChild(elTmp);

        // Response
        getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), StringUtil.formatXML(elRoot));

        // Memory
        doc = null;
        elRoot = null;
        elTmp = null;
    }

}
