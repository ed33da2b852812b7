/*
 * Stores which preingest adapter a hotfolder handler uses and that adapter's setup as raw XML
 * text. Both are text model properties of APrimeHotfolderHandlerModel that read back as empty
 * strings when unset.
 */
package com.pelbera.app.prime;

public class SIPPreingestConfiguration extends APrimeHotfolderHandlerModel {
	private final String P_ADAPTER_ID = "adapterID";
    private final String P_ADAPTER_SETUP_XML = "xml-adapterSetup";
    
	private static final long serialVersionUID = 1L;

	public String getAdapterID() {
    	return this.getModelProperty(P_ADAPTER_ID, "");
    }

    public String getAdapterSetupXML() {
    	return this.getModelProperty(P_ADAPTER_SETUP_XML, "");
    }

    public void setAdapterID(String adapterID){
    	this.setModelProperty(P_ADAPTER_ID, adapterID, false);
    }
    public void setAdapterSetupXML(String adapterSetupXML) {
    	this.setModelProperty(P_ADAPTER_SETUP_XML, adapterSetupXML, false);
    }
}
