/*
 * Holds one duplication rule in the older layout: an action type and two handling rules, one for
 * the existing file and one for the new file. getXML nests the XML of each rule under
 * ExistingHandling and NewHandling. setXML reads the first child of each back through
 * CargoActionDuplicationHandlingModel.parse. CargoActionDestinationModel.setXML calls parse to
 * turn this layout into its duplication types.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class CargoActionDuplicationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String	TAG_NAME	= "CargoActionDuplicationSetup";

	private String															mstrActionType;
	private CargoActionDuplicationHandlingModel	mmodExistingHandling;
	private CargoActionDuplicationHandlingModel	mmodNewHandling;
	
	/**
	 * Can return null when no action type was set, unlike the handling model's getter.
	 */
	public String getActionType() {
		return(mstrActionType);
	}
	
	public CargoActionDuplicationHandlingModel getExistingHandling() {
		return(mmodExistingHandling);
	}
	
	public CargoActionDuplicationHandlingModel getNewHandling() {
		return(mmodNewHandling);
	}

	public String getXML() {

		StringBuffer	xml	= new StringBuffer();

		xml.append("<").append(TAG_NAME).append(" >");
		xml.append("<actionType>").append(getActionType()).append("</actionType>");

		xml.append("<ExistingHandling>");
		if(getExistingHandling() != null) {
			xml.append(getExistingHandling().getXML());
		}
		xml.append("</ExistingHandling>");

		xml.append("<NewHandling>");
		if(getNewHandling() != null) {
			xml.append(getNewHandling().getXML());
		}
		xml.append("</NewHandling>");

		xml.append("</").append(TAG_NAME).append(">");

		return(xml.toString());
	}
	
	/**
	 * Prints the stack trace and returns null when the element is null, has another name, or the
	 * action type lookup throws. CargoActionDestinationModel treats that null as no rule.
	 */
	public static CargoActionDuplicationModel parse(Element elRoot) {

		CargoActionDuplicationModel	mod	= new CargoActionDuplicationModel();
		try {mod.setXML(elRoot);} catch(Exception e) {e.printStackTrace();mod=null;}
		return(mod);
	}

	public void setActionType(String strType) {
		mstrActionType	= strType;
	}

	public void setExistingHandling(CargoActionDuplicationHandlingModel mod) {
		mmodExistingHandling = mod;
	}

	public void setNewHandling(CargoActionDuplicationHandlingModel mod) {
		mmodNewHandling = mod;
	}

	public void setXML(Element elRoot) throws IOException, XPathExpressionException, IllegalArgumentException {

		if(elRoot != null && TAG_NAME.equals(elRoot.getLocalName())) {

			setActionType((String) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/actionType", null, XPathConstants.STRING));
			// A missing child element still gives a non-null, empty handling model, because that
			// parse never returns null. Only an exception from the XPath lookup skips the setter
			// and keeps the previous value.
			try {setExistingHandling(CargoActionDuplicationHandlingModel.parse((Element) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/ExistingHandling/*[1]", null, XPathConstants.NODE)));} catch(Exception e) {e.printStackTrace();}
			try {setNewHandling(CargoActionDuplicationHandlingModel.parse((Element) LUtil.getXPathResult(elRoot,"/"+TAG_NAME+"/NewHandling/*[1]", null, XPathConstants.NODE)));} catch(Exception e) {e.printStackTrace();}

		}
		else {
			throw(new IOException("Not a valid XML for "+getClass().getName()));
		}
	}

}
