package se.obmevo.external.pitstop;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

// 
//  This model class is intended to collect all the information that the
//  'MakeCertified' job type within PitStop certification needs.
public class PitStopCertifiedMakeCertifiedModel
{
    /**
     * Root element name written by getXML and required by setXML; an XML whose root has another
     * local name is rejected with an IOException.
     */
    public static final String TAG_NAME = "PitStopCertifiedMakeCertifiedSetup";
    
    // the flag that indicates if the certification profile should be kept
    private boolean mfKeepProfile;
    
    // the flag used to indicate that the system should collect full information
    private boolean mfPerformFullSave;
    
    // a session comment
    private String mstrSessionComment;

    // the information about the user
    private PitStopCertifiedUserInfoModel mmodUser;
    

    /**
     * The base constructor
     */
    public PitStopCertifiedMakeCertifiedModel()
    {
        // always perform full save unless set differently
        setPerformFullSave(true);
    }
    

    /**
     * Gets the flag that indicate if the certification profile should be kept
     * 
     * @return  The flag that indicate if the certification profile should be kept
     */
    public boolean getKeepCertificationProfile()
    {
        return mfKeepProfile;
    }
    

    /**
     * Gets the flag used to indicate that the system should collect full information
     * 
     * @return  The flag used to indicate that the system should collect full information
     */
    public boolean getPerformFullSave()
    {
        return mfPerformFullSave;
    }
    

    /**
     * Gets a session comment
     * 
     * @return  A session comment
     */
    public String getSessionComment()
    {
        // Never returns null, so getXML writes an empty CDATA section rather than the text "null".
        return mstrSessionComment == null ? "" : mstrSessionComment;
    }
    

    /**
     * Gets the user info
     * 
     * @return  The user info
     */
    public PitStopCertifiedUserInfoModel getUserInfo()
    {
        return mmodUser;
    }
    

    /**
     * Gets the session parameters in a XML string format
     * 
     * @return  The XML string
     */
    public String getXML()
    {
        StringBuffer sb = new StringBuffer();

        // Attribute values are always the literal strings "true" or "false", which is what setXML
        // compares against when reading them back.
        sb.append("<").append(PitStopCertifiedMakeCertifiedModel.TAG_NAME).append(
          " keepProfile=\"").append(getKeepCertificationProfile() ? "true" : "false").append("\" ").append(
          " performFullSave=\"").append(getPerformFullSave() ? "true" : "false").append("\" ").append(" >");
        
        // The comment goes inside CDATA so markup characters need no escaping; a comment
        // containing "]]>" would end the section early and break the document.
        sb.append("<sessionComment><![CDATA[");
        sb.append(getSessionComment());
        sb.append("]]></sessionComment>");

        sb.append("<userInfo>");
        // An empty userInfo element is still written when no user is set, so the reader always
        // finds the element, only without a child.
        if (getUserInfo() != null)
        {
            sb.append(getUserInfo().getXML());
        }
        sb.append("</userInfo>");
        
        sb.append("</").append(PitStopCertifiedMakeCertifiedModel.TAG_NAME).append(">");

        return sb.toString();
    }
    

    /**
     * Sets the session parameters in a XML string format
     * 
     * @param   strXML  The XML string
     * 
     * @throws  IOException                 Thrown if the xml input is not a string representing an XML
     *                                      corresponding to this class
     * @throws  XPathExpressionException    Thrown if there was a problem setting the information from the XML
     * @throws  IllegalArgumentException    Thrown if illegal xml representation was provided
     */
    public void setXML(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
    {
        Document doc = null; 
        Element elRoot = null;
        PitStopCertifiedUserInfoModel modUser = null;
        
        // Null or empty input is rejected before parsing, so no field is changed in that case.
        if ((strXML == null) || (strXML.length() <= 0))
            throw new IOException("Not a valid XML for " + getClass().getName());
        
        doc = (LUtil.getXMLDocument(strXML.trim()));
        elRoot = doc == null ? null : doc.getDocumentElement();
        if (elRoot == null || (!TAG_NAME.equals(elRoot.getLocalName())))
            throw new IOException("Not a valid XML for " + getClass().getName());

        // Unlike performFullSave, only the exact string "true" turns this flag on, so a missing or
        // misspelled attribute leaves the profile not kept.
        setKeepCertificationProfile(elRoot == null ? false : "true".equals(LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/@keepProfile", null, XPathConstants.STRING)));
        // Only an explicit "false" turns off full save, so a missing attribute keeps the
        // constructor default of true.
        setPerformFullSave(elRoot == null ? true : !"false".equals(LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/@performFullSave", null, XPathConstants.STRING)));
        setSessionComment(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/sessionComment", null, XPathConstants.STRING));
    
        // get information about the user
        modUser = new PitStopCertifiedUserInfoModel();
        // Any failure while reading the user info is swallowed so the rest of the setup still
        // loads; the user model is set regardless.
        try
        {
            // Only the first child element of userInfo is handed on; when it is absent the user
            // model falls back to empty fields.
            modUser.setXML(elRoot == null ? null : LUtil.formatXML((Node)LUtil.getXPathResult(elRoot,
              "/" + TAG_NAME + "/userInfo/*[1]", null, XPathConstants.NODE)));
        }
        catch (Exception eThrow) { /* just make sure the user info does not cause any problems ...*/ }
        setUserInfo(modUser);
        
        doc = null;
        elRoot = null;
    }
    

    /**
     * Sets the flag that indicate if the certification profile should be kept
     * 
     * @param   fKeep   The flag that indicate if the certification profile should be kept
     */
    public void setKeepCertificationProfile(boolean fKeep)
    {
        mfKeepProfile = fKeep;
    }
    

    /**
     * Sets the flag used to indicate that the system should collect full information
     * 
     * @param   fFullSave   The flag used to indicate that the system should collect full information
     */
    public void setPerformFullSave(boolean fFullSave)
    {
        mfPerformFullSave = fFullSave;
    }
    

    /**
     * Sets a session comment
     * 
     * @param   strComment  A session comment
     */
    public void setSessionComment(String strComment)
    {
        mstrSessionComment = strComment;
    }
    

    /**
     * Sets the user info
     * 
     * @param   modUser  The user info
     */
    public void setUserInfo(PitStopCertifiedUserInfoModel modUser)
    {
        mmodUser = modUser;
    }
    
}
