/*
 * Holds the ingest check settings of a hotfolder handler. Seven on/off switches and a minimum
 * image resolution are stored as text model properties inherited from APrimeHotfolderHandlerModel.
 * Two nested PDF/A setups are held in JavaFX object properties that are created on first access.
 * setXML lets the superclass read the element first, then rebuilds each nested setup from the
 * first child of pdfaConvert and pdfaValidate. toXML appends those two wrappers to the element the
 * superclass produced. A switch reads as enabled unless its stored text is exactly "false", so a
 * missing key counts as enabled.
 */
package com.pelbera.app.prime;

import com.pelbera.util.StringUtil;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SIPIngestConfiguration extends APrimeHotfolderHandlerModel {
	private final String P_MIN_IMAGE_RESOLUTION = "imageResolutionMin";
	
	/**
	 * Keys of the boolean switches, each written by the setters below as the text "true" or
	 * "false".
	 */
	private final String P_CHECK_CHECKSUM = "check.checksum";
	private final String P_CHECK_CONTENT = "check.content";
    private final String P_CHECK_IMAGE_RESOLUTION = "check.imageResolution";
    private final String P_CHECK_PDFA_CONVERT = "check.pdfa.convert";
    private final String P_CHECK_PDFA_VALIDATE = "check.pdfa.validate";
    private final String P_CHECK_XML_VALIDATION = "check.xmlValidation";
    private final String P_NORMALIZE = "check.normalize";	
	
	private static final long serialVersionUID = 1L;

    /**
     * A missing key yields the default "-1", and any text that is not an int, such as "300dpi",
     * also returns -1, so callers get -1 whenever no usable minimum is stored.
     */
    public int getMinImageResolution(){
		try {
			return Integer.parseInt(this.getModelProperty(P_MIN_IMAGE_RESOLUTION, "-1"));
		} catch (Exception ex){
			return -1;
		}
    }
    public PDFAConvertConfiguration getPDFAConvert() {
    	return pdfaConvertProperty().get();
    }
    public PDFAValidateConfiguration getPDFAValidate() {
    	return pdfaValidateProperty().get();
    }
    /**
     * Only the exact text "false" disables the check; an absent key returns the default "true",
     * and values like "FALSE" or "no" also count as enabled. The same rule holds for every is...
     * method below.
     */
    public boolean isCheckingChecksum(){
    	return !"false".equals(this.getModelProperty(P_CHECK_CHECKSUM, "true"));
    }
    public boolean isCheckingContent(){
    	return !"false".equals(this.getModelProperty(P_CHECK_CONTENT, "true"));
    }
    public boolean isCheckingImageResolution(){
    	return !"false".equals(this.getModelProperty(P_CHECK_IMAGE_RESOLUTION, "true"));
    }
    public boolean isCheckingPDFAConvert(){
    	return !"false".equals(this.getModelProperty(P_CHECK_PDFA_CONVERT, "true"));
    }
    public boolean isCheckingPDFAValidate(){
    	return !"false".equals(this.getModelProperty(P_CHECK_PDFA_VALIDATE, "true"));
    }
    public boolean isCheckingXMLValidation(){
    	return !"false".equals(this.getModelProperty(P_CHECK_XML_VALIDATION, "true"));
    }
    public boolean isNormalize(){
    	return !"false".equals(this.getModelProperty(P_NORMALIZE, "true"));
    }
    /**
     * The property is created on first call with a new default configuration, so getPDFAConvert
     * returns that default until another setup is set.
     */
    public ObjectProperty<PDFAConvertConfiguration> pdfaConvertProperty(){
    	if (mpropPDFAConvert == null)
    		mpropPDFAConvert = new SimpleObjectProperty<>(this, "PDF/A convert setup", new PDFAConvertConfiguration());
    	
    	return mpropPDFAConvert;
    }
    public ObjectProperty<PDFAValidateConfiguration> pdfaValidateProperty(){
    	if (mpropPDFAValidate == null)
    		mpropPDFAValidate = new SimpleObjectProperty<>(this, "PDF/A validate setup", new PDFAValidateConfiguration());
    	
    	return mpropPDFAValidate;
    }
    public void setCheckChecksum(boolean fCheck){
    	this.setModelProperty(P_CHECK_CHECKSUM, fCheck ? "true" : "false", false);
    }
    public void setCheckContent(boolean fCheck){
    	this.setModelProperty(P_CHECK_CONTENT, fCheck ? "true" : "false", false);
    }
    public void setCheckImageResolution(boolean fCheck){
    	this.setModelProperty(P_CHECK_IMAGE_RESOLUTION, fCheck ? "true" : "false", false);
    }
    public void setCheckPDFAConvert(boolean fCheck){
    	this.setModelProperty(P_CHECK_PDFA_CONVERT, fCheck ? "true" : "false", false);
    }
    public void setCheckPDFAValidate(boolean fCheck){
    	this.setModelProperty(P_CHECK_PDFA_VALIDATE, fCheck ? "true" : "false", false);
    }
    public void setCheckXMLValidation(boolean fCheck){
    	this.setModelProperty(P_CHECK_XML_VALIDATION, fCheck ? "true" : "false", false);
    }
    public void setMinImageResolution(int iResolution){
    	this.setModelProperty(P_MIN_IMAGE_RESOLUTION, String.valueOf(iResolution), false);
    }
    public void setNormalize(boolean fCheck){
    	this.setModelProperty(P_NORMALIZE, fCheck ? "true" : "false", false);
    }
    /**
     * JavaFX refuses set() on a bound property with a runtime exception, so any binding is removed
     * first; the given configuration then replaces whatever the binding supplied.
     */
    public void setPDFAConvert(PDFAConvertConfiguration data){
    	if (this.pdfaConvertProperty().isBound())
    		this.pdfaConvertProperty().unbind();
    	
    	this.pdfaConvertProperty().set(data);
    }
    public void setPDFAValidate(PDFAValidateConfiguration data){
    	if (this.pdfaValidateProperty().isBound())
    		this.pdfaValidateProperty().unbind();
    	
    	this.pdfaValidateProperty().set(data);
    }
    @Override
	public void setXML(Element el) {
    	// The superclass reads the element first so the inherited model state is loaded before the
    	// nested setups are rebuilt.
    	super.setXML(el);
    	
    	PDFAConvertConfiguration cfgPDFAConvert = null;
        PDFAValidateConfiguration cfgPDFAValidate = null;
    	
    	cfgPDFAConvert = new PDFAConvertConfiguration();
        // The XPath takes the first element child of pdfaConvert, whatever its name. XPath errors
        // and IllegalArgumentException are printed and swallowed, and the next line installs the
        // configuration object either way.
        try {cfgPDFAConvert.setXML((Element) StringUtil.getXPathResult(el, "./pdfaConvert/*[1]", null, XPathConstants.NODE));} catch (XPathExpressionException | IllegalArgumentException e) {e.printStackTrace();}
        this.setPDFAConvert(cfgPDFAConvert);
        cfgPDFAValidate = new PDFAValidateConfiguration();
        try {cfgPDFAValidate.setXML((Element) StringUtil.getXPathResult(el, "./pdfaValidate/*[1]", null, XPathConstants.NODE));} catch (XPathExpressionException | IllegalArgumentException e) {e.printStackTrace();}
        this.setPDFAValidate(cfgPDFAValidate);
        
        cfgPDFAConvert = null;
        cfgPDFAValidate = null;
    }
	@Override
	public Element toXML() throws IOException {
    	// The superclass element is extended in place, and its owner document creates the wrapper
    	// elements.
    	Element elRoot = super.toXML();
    	Document doc = elRoot.getOwnerDocument();
    	Element elTmp = null;
        Element elSetup = null;
        
        elTmp = doc.createElement("pdfaConvert");
        elSetup = this.getPDFAConvert().toXML();
        // Each nested toXML returns an element that may belong to another document; adoptNode
        // moves it into this one, because DOM appendChild rejects a node owned by a different
        // document.
        doc.adoptNode(elSetup);
        elTmp.appendChild(elSetup);
        elRoot.appendChild(elTmp);
        elTmp = doc.createElement("pdfaValidate");
        elSetup = this.getPDFAValidate().toXML();
        doc.adoptNode(elSetup);
        elTmp.appendChild(elSetup);
        elRoot.appendChild(elTmp);
        
        doc = null;
        elTmp = null;
        elSetup = null;
        
    	return elRoot;
    }
    
    /**
     * Backing fields for the nested setups, null until the matching property method first runs.
     */
    private ObjectProperty<PDFAConvertConfiguration> mpropPDFAConvert;
    private ObjectProperty<PDFAValidateConfiguration> mpropPDFAValidate;
}
