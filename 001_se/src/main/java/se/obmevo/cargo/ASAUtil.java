/*
 * Writes trees of actions and action sets to a nested asa XML form and reads them back. getXML
 * emits one asa element per node: an action element holding the ID for an action, or an actionset
 * element plus a childrenList whose child elements each hold a recursively written asa element.
 * parseXML dispatches on the type attribute and looks the node up by ID through
 * CargoUtil.getDataWithID. For action sets it rebuilds the children by parsing each child's first
 * element the same way. parseList applies parseXML to every element under a root.
 */
package se.obmevo.cargo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.cargo.system.AASAModel;
import se.obmevo.cargo.system.CargoAction;
import se.obmevo.cargo.system.CargoActionSet;
import se.obmevo.core.LUtil;

public class ASAUtil {

	/**
	 * The two tree-type strings are both written to and compared against the asa type attribute,
	 * so XML already written depends on their exact values.
	 */
	public static final String
	// TreeItem-types
			TYPE_ACTIONSET = "actionSet", TYPE_ACTION = "action",

			// +------------------+
			// | Action types |
			// +------------------+
			ACTION_CHANGE_FILE_META = "editFileProperties",
			ACTION_CHANGE_JOB_META = "editJobProperties",
			ACTION_CHANGE_FILE_STATUS = "changeFileStatus",
			ACTION_CHANGE_JOB_STATUS = "changeJobStatus",
			ACTION_COPY_FILE = "copyFile",
			ACTION_MOVE_FILE = "moveFile",
			ACTION_COPY_FILE_TO_DROPBOX = "copyDropbox",
			ACTION_MOVE_FILE_TO_DROPBOX = "moveDropbox",
			ACTION_SEND_EMAIL = "sendEmail",
			ACTION_DATABASE = "databaseCall",

			// File handling
			ACTION_TEXT_FILE = "textFile",
			ACTION_TEXT_FILE_JOB = "textFileJob",
			ACTION_UNZIP_FILE = "unzipFile",
			ACTION_ZIP_FILES = "zipFiles",

			// Job functions
			ACTION_CREATE_JOB = "createJob",
			ACTION_SEARCH_JOB = "jobSearch",
			ACTION_SAVE_JOB = "saveJob",
			ACTION_DELETE_JOB = "deleteJob",
			ACTION_DELETE_FILE_FROM_JOB = "deleteFileFromJob",

			// Callas
			ACTION_CALLAS_PDFTOOLBOX = "Callas-pdfToolbox",
			ACTION_PITSTOP = "CIP-PitStop",
			ACTION_ADPOINT = "AdPointCall",
			ACTION_ADRESA = "AdresaCall",
			ACTION_SUITETALK = "SuiteTalkCall",

			// Website
			ACTION_PUBLISH_WEB_CONTENT = "webcontentPublish",
			ACTION_UNPUBLISH_WEB_CONTENT = "webcontentUnpublish";

	public static String getXML(AASAModel data) {
		StringBuffer strXML = new StringBuffer();
		strXML.append("<asa type=\"").append(data.getTreeType()).append("\">");

		// Only these two types write content; any other type gives an empty asa element. A null
		// type is appended as text first and then makes the switch throw NullPointerException.
		switch (data.getTreeType()) {
		case TYPE_ACTION:
			strXML.append("\n\t<action").append(" id=\"")
					.append(data.getSystemID()).append("\">");
			strXML.append("\n\t</action>");
			break;
		// An action set with ID 5 holding one action with ID 7 gives <actionset id="5" />, then a
		// childrenList with one child wrapping an asa of type action that contains <action
		// id="7">.
		case TYPE_ACTIONSET:
			strXML.append("\n\t<actionset id=\"").append(data.getSystemID())
					.append("\" />").append("\n\t<childrenList>");
			final int iM = data.getChildCount();

			for (int i = 0; i < iM; i++) {
				strXML.append("\n\t\t<child>");
				strXML.append(getXML((AASAModel) data.getChildAt(i)));
				strXML.append("\n\t\t</child>");
			}
			strXML.append("\n\t</childrenList>");
			break;
		}
		strXML.append("\n</asa>");

		return strXML.toString();
	}

	public static CargoAction parseNodeAction(Element elData)
			throws XPathExpressionException,
			IllegalArgumentException,
			TransformerException {
		CargoAction mod = null;

		mod = (CargoAction) CargoUtil.getDataWithID(
				"Cargo.action",
				Integer.parseInt((String) LUtil.getXPathResult(
						elData,
						"./action/@id",
						null,
						XPathConstants.STRING)));
		return mod;
	}

	public static CargoActionSet parseNodeActionSet(Element elData)
			throws XPathExpressionException,
			IllegalArgumentException, TransformerException {
		CargoActionSet mod = null;
		mod = (CargoActionSet) CargoUtil.getDataWithID(
				"Cargo.actionSet",
				Integer.parseInt((String) LUtil.getXPathResult(
						elData,
						"./actionset/@id",
						null,
						XPathConstants.STRING)));
		NodeList lstChildren = null;
		AASAModel modChild = null;
		lstChildren = (NodeList) LUtil.getXPathResult(
				elData,
				"./childrenList/child",
				null,
				XPathConstants.NODESET);
		final int iM = lstChildren == null ? 0 : lstChildren.getLength();
		for (int i = 0; i < iM; i++) {
			modChild = parseXML((Element) LUtil.getXPathResult(
					(Element) lstChildren.item(i),
					"./*[1]",
					null,
					XPathConstants.NODE));
			if (modChild != null) {
				mod.getChildren().add(modChild);
			}
		}
		lstChildren = null;
		modChild = null;
		return mod;
	}

	public static AASAModel parseXML(Element elData)
			throws XPathExpressionException,
			IllegalArgumentException,
			TransformerException {
		String strType = (String) LUtil.getXPathResult(
				elData,
				"./@type",
				null,
				XPathConstants.STRING);
		// A missing type attribute reads as "", which matches no case, so null is returned.
		switch (strType) {
		case TYPE_ACTION:
			return (AASAModel) parseNodeAction(elData);
		case TYPE_ACTIONSET:
			return (AASAModel) parseNodeActionSet(elData);
		}
		return null;
	}

	public static List<AASAModel> parseList(Element elRoot) {
		NodeList lstItems = null;
		List<AASAModel> lstData = new ArrayList<AASAModel>();
		AASAModel dataTmp = null;
		try {
			lstItems =
					(elRoot == null ? null
							: (NodeList) LUtil.getXPathResult(
									elRoot,
									"./*",
									null,
									XPathConstants.NODESET));
		} catch (XPathExpressionException | IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		final int iM = lstItems == null ? 0 : lstItems.getLength();
		for (int i = 0; i < iM; i++) {
			try {
				// Unlike action set children, a null result for an unknown type is added to the
				// list. An item that throws, including a NumberFormatException from a bad id, is
				// printed and left out.
				dataTmp = parseXML((Element) lstItems.item(i));
				lstData.add(dataTmp);
			} catch (XPathExpressionException
					| IllegalArgumentException
					| TransformerException e) {
				e.printStackTrace();
			}
		}
		lstItems = null;
		return lstData;
	}

}
