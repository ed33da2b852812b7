/*
 * Holds one handling rule of the older duplication layout: an action type plus a folder and a file
 * name to move a file to. getXML writes it as a CargoActionDuplicationHandlingSetup element, and
 * setXML/parse read it back. CargoActionDuplicationModel holds one of these rules for the existing
 * file and one for the new file.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class CargoActionDuplicationHandlingModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String	TAG_NAME	= "CargoActionDuplicationHandlingSetup";

	private String				mstrActionType;
	private String				mstrMoveToFolder;
	private String				mstrMoveToFileName;
	
	/**
	 * All three getters return "" instead of null. Callers can therefore compare or append without
	 * null checks, and getXML writes empty elements for unset fields.
	 */
	public String getActionType() {
		return(mstrActionType == null ? "" : mstrActionType);
	}

	public String getMoveToFileName() {
		return(mstrMoveToFileName == null ? "" : mstrMoveToFileName);
	}

	public String getMoveToFolder() {
		return(mstrMoveToFolder == null ? "" : mstrMoveToFolder);
	}

	public String getXML() {

		StringBuffer	xml	= new StringBuffer();

		xml.append("<").append(TAG_NAME).append(" >");

		xml.append("<actionType>").append(getActionType()).append("</actionType>");
		xml.append("<moveToFolder><![CDATA[").append(getMoveToFolder()).append("]]></moveToFolder>");
		xml.append("<moveToFileName><![CDATA[").append(getMoveToFileName()).append("]]></moveToFileName>");

		xml.append("</").append(TAG_NAME).append(">");

		return(xml.toString());
	}
	
	/**
	 * Never returns null, unlike CargoActionDuplicationModel.parse. A null or wrongly named
	 * element has its stack trace printed and yields an empty model whose getters all return "".
	 */
	public static CargoActionDuplicationHandlingModel parse(Element elRoot) {

		CargoActionDuplicationHandlingModel	mod	= new CargoActionDuplicationHandlingModel();
		try {mod.setXML(elRoot);} catch(Exception e) {e.printStackTrace();}
		return(mod);
	}

	public void setActionType(String strType) {
		mstrActionType	= strType;
	}

	public void setMoveToFileName(String strName) {
		mstrMoveToFileName	= strName;
	}

	public void setMoveToFolder(String strName) {
		mstrMoveToFolder	= strName;
	}

	/**
	 * Throws IOException when the element is null or not named
	 * CargoActionDuplicationHandlingSetup. A missing child element reads as an empty string,
	 * because the XPath result is converted to a string.
	 */
	public void setXML(Element elRoot) throws IOException, XPathExpressionException, IllegalArgumentException {

		if(elRoot != null && TAG_NAME.equals(elRoot.getLocalName())) {

			setActionType((String) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/actionType", null, XPathConstants.STRING));
			setMoveToFolder((String) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/moveToFolder", null, XPathConstants.STRING));
			setMoveToFileName((String) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/moveToFileName", null, XPathConstants.STRING));

		}
		else {
			throw(new IOException("Not a valid XML for " + getClass().getName()));
		}
	}

}
