package com.pelbera.app.prime;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data model to use for all prime handlers that needs to use hotfolders, output, error, timeout and input information
 */
public abstract class APrimeHotfolderHandlerModel extends APrimeHandlerModel {

	private static final long serialVersionUID = 1L;

	/** Property for the input folder */
	private StringProperty mpropInputFolder;

	/**
	 * Obtain the input folder
	 */
	public String getInputFolder() {
		return inputFolderProperty().get(); 
	}
	
	
	/**
	 * Override this function to add more sub classes of information
	 * 
	 * @param str
	 */
	protected void htmlStringCreated(StringBuffer str) {
		super.htmlStringCreated(str);
		str.append("<tr><th>Input Folder</th><td>").append(getInputFolder()).append("</td></tr>");
	}
	
	/**
	 * Input folder that files are located.
	 */
	public StringProperty inputFolderProperty() {
		if(mpropInputFolder == null)
			mpropInputFolder = new SimpleStringProperty(this, "Input folder");
		return mpropInputFolder;
	}
	
	/**
	 * Set the input folder
	 */
	public APrimeHotfolderHandlerModel setInputFolder(String str) {
		inputFolderProperty().set(str);
		return this;
	}

	/**
	 * Override the setXML to add support for input folder
	 */
	@Override
	public void setXML(Element el) {
		super.setXML(el);

		// With a null element the input folder becomes "", not null.
		try {setInputFolder(el == null ? "" : (String)StringUtil.getXPathResult(el, "./inputFolder", null, XPathConstants.STRING));} catch (XPathExpressionException | IllegalArgumentException err) {err.printStackTrace();}
		
	}


	/**
	 * Override this to add support for input folder
	 */
	public Element toXML() throws IOException {
		Element elRoot = super.toXML();
		Document doc = elRoot.getOwnerDocument();
		Element elTmp = null;

		elTmp = doc.createElement("inputFolder");
		// A null folder is written as empty text, so reading back gives "" rather than null.
		elTmp.appendChild(doc.createTextNode(getInputFolder() == null ? "" : getInputFolder()));
		elRoot.appendChild(elTmp);
		
		elTmp = null;
		
		return elRoot;
	}

}
