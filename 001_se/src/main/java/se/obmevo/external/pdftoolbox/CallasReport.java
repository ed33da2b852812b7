/*
 * Holds the settings of one report request: a type taken from the REPORT_TYPE constants, a
 * trigger, overview and low-resolution flags, a template path and two location strings. The
 * constructor sets up a comment-type report whose location is the XML of a CallasResultFile, so
 * getReportLocation returns a resultFileOutput element that CallasResultFile.formatFromXML can
 * parse back. REPORT_DEFAULT_EXTENSION pairs each type with its default file extension.
 */
package se.obmevo.external.pdftoolbox;

import java.util.HashMap;
import java.util.Map;

import se.obmevo.core.LUtil;

public class CallasReport {
    
    /**
     * The HTML and TEXT types carry an XSLT= prefix followed by a transform name; the other types
     * are bare keywords.
     */
    public final static String REPORT_TYPE_HTML        = "XSLT=compacthtml";
    public final static String REPORT_TYPE_INVENTORY   = "INVENTORY";
    public final static String REPORT_TYPE_COMMENT     = "COMMENT";
    public final static String REPORT_TYPE_LAYER       = "LAYER";
    public final static String REPORT_TYPE_MASK        = "MASK";
    public final static String REPORT_TYPE_TEXT        = "XSLT=compacttext";
    public final static String REPORT_TYPE_XML         = "XML";
    public final static String REPORT_TYPE_TEMPLATE    = "TEMPLATE";
    public final static String REPORT_TYPE_COMPARE     = "COMPARE";
    public final static String REPORT_TYPE_SUMMARY     = "SUMMARY";
    
    /**
     * Keyed by the REPORT_TYPE values, all ten of which the static block below fills in, so get
     * returns null for any other type string. The map is static, public and mutable, so a change
     * made through it is seen by every caller.
     */
    public static Map<String, String> REPORT_DEFAULT_EXTENSION = new HashMap<String, String>();
    static {
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_HTML, "html");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_INVENTORY, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_COMMENT, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_LAYER, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_MASK, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_TEXT, "txt");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_XML, "xml");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_TEMPLATE, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_COMPARE, "pdf");
        REPORT_DEFAULT_EXTENSION.put(REPORT_TYPE_SUMMARY, "pdf");
    }
    
    protected String mstrTrigger;
    protected String mstrType;
    protected boolean mfIncludeOverview;
    protected boolean mfLowresPDF;
    protected String mstrTemplatePath;
    protected String mstrLocationXML;
    protected String mstrLocationTemp;
    
    /**
     * Starts as a comment report named "%F%_log.pdf" with an empty ID and file tag. The attachment
     * name is "pdfToolbox " plus the lowercased text LUtil returns for "report". The location
     * field stores the toXML string, not the object.
     */
    public CallasReport() {
        setType(REPORT_TYPE_COMMENT);
        CallasResultFile fileres = new CallasResultFile("");
        fileres.setFileName("%F%_log.pdf");
        fileres.setFileTag("");
        fileres.setResultFileAttachmentNameToResult("pdfToolbox " + LUtil.getString("report").toLowerCase());
        setReportLocation(fileres.toXML());
    }
    
    public String getReportLocation() {
        return mstrLocationXML;
    }
    
    public String getReportTempLocation() {
        return mstrLocationTemp;
    }
    
    /**
     * Returns an empty string for a null path, so callers and toString never get null here.
     */
    public String getTemplatePath() {
        return mstrTemplatePath == null ? "" : mstrTemplatePath;
    }
    
    public String getTrigger() {
        return mstrTrigger;
    }
    
    public String getType() {
        return mstrType;
    }
    
    public boolean isIncludingOverview() {
        return mfIncludeOverview;
    }
    
    public boolean isLowresPDF() {
        return mfLowresPDF;
    }
    
    public void setIncludeOverview(boolean include) {
        mfIncludeOverview = include;
    }
    
    public void setLowresPDF(boolean lowres) {
        mfLowresPDF = lowres;
    }
    
    public void setReportLocation(String location) {
        mstrLocationXML = location;
    }
    
    public void setReportTempLocation(String location) {
        mstrLocationTemp = location;
    }
    
    public void setTemplatePath(String path) {
        mstrTemplatePath = path;
    }
    
    public void setTrigger(String trigger) {
        mstrTrigger = trigger;
    }
    
    public void setType(String type) {
        mstrType = type;
    }
    
    public String toString() {
        return "Report[type=" + mstrType + ", trigger=" + mstrTrigger + ", tempLocation=" + mstrLocationTemp + ", location=" + mstrLocationXML + ", overview=" + mfIncludeOverview + ", lowres=" + mfLowresPDF + ", template path=" + getTemplatePath() + "]";
    }
}
