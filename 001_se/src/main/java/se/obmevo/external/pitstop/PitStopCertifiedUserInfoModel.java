package se.obmevo.external.pitstop;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

// 
//  This model class is intended to collect all the information needed for
//  certification support.
public class PitStopCertifiedUserInfoModel
{
    /**
     * Root element name of the user info XML; it is also the element the enclosing job models find
     * as the first child of their userInfo element.
     */
    public static final String TAG_NAME = "PitStopCertifiedUserInfoSetup";
    
    private String mstrName;
    private String mstrCompany;
    private String mstrStreet;
    private String mstrCity;
    private String mstrState;
    private String mstrCountry;
    private String mstrPostalCode;
    private String mstrPhone;
    private String mstrFax;
    private String mstrEmail;
    private String mstrMessage;
    
    
    /**
     * Gets the value of City
     * 
     * @return  The value of City
     */
    public String getCity()
    {
        return mstrCity;
    }
    

    /**
     * Gets the value of Company
     * 
     * @return  The value of Company
     */
    public String getCompany()
    {
        return mstrCompany;
    }
    

    /**
     * Gets the value of Country
     * 
     * @return  The value of Country
     */
    public String getCountry()
    {
        return mstrCountry;
    }
    

    /**
     * Gets the value of E-Mail
     * 
     * @return  The value of E-Mail
     */
    public String getEmail()
    {
        return mstrEmail;
    }
    

    /**
     * Gets the value of Fax
     * 
     * @return  The value of Fax
     */
    public String getFax()
    {
        return mstrFax;
    }
    

    /**
     * Gets the value of Message
     * 
     * @return  The value of Message
     */
    public String getMessage()
    {
        return mstrMessage;
    }
    

    /**
     * Gets the value of Name
     * 
     * @return  The value of Name
     */
    public String getName()
    {
        return mstrName;
    }
    

    /**
     * Gets the value of Phone
     * 
     * @return  The value of Phone
     */
    public String getPhone()
    {
        return mstrPhone;
    }
    

    /**
     * Gets the value of Postal Code
     * 
     * @return  The value of Postal Code
     */
    public String getPostalCode()
    {
        return mstrPostalCode;
    }
    

    /**
     * Gets the value of State
     * 
     * @return  The value of State
     */
    public String getState()
    {
        return mstrState;
    }
    

    /**
     * Gets the value of Street
     * 
     * @return  The value of Street
     */
    public String getStreet()
    {
        return mstrStreet;
    }
    
    
    /**
     * Gets the entire certification user info in a XML string format
     * 
     * @return  The XML string
     */
    public String getXML()
    {
        StringBuffer sb = new StringBuffer();

        // Fields are written inside CDATA so markup characters need no escaping. A field that was
        // never set is null and is written as an empty string, which setXML then reads back as
        // an empty string.
        sb.append("<").append(PitStopCertifiedUserInfoModel.TAG_NAME).append(">");
            sb.append("<city><![CDATA[").append(textOf(getCity())).append("]]></city>");
            sb.append("<company><![CDATA[").append(textOf(getCompany())).append("]]></company>");
            sb.append("<country><![CDATA[").append(textOf(getCountry())).append("]]></country>");
            sb.append("<email><![CDATA[").append(textOf(getEmail())).append("]]></email>");
            sb.append("<fax><![CDATA[").append(textOf(getFax())).append("]]></fax>");
            sb.append("<message><![CDATA[").append(textOf(getMessage())).append("]]></message>");
            sb.append("<name><![CDATA[").append(textOf(getName())).append("]]></name>");
            sb.append("<phone><![CDATA[").append(textOf(getPhone())).append("]]></phone>");
            sb.append("<postalcode><![CDATA[").append(textOf(getPostalCode())).append("]]></postalcode>");
            sb.append("<state><![CDATA[").append(textOf(getState())).append("]]></state>");
            sb.append("<street><![CDATA[").append(textOf(getStreet())).append("]]></street>");
        sb.append("</").append(PitStopCertifiedUserInfoModel.TAG_NAME).append(">");

        return sb.toString();
    }
    
    
    private static String textOf(String value)
    {
        return value == null ? "" : value;
    }
    

    /**
     * Sets the value of City
     * 
     * @param   value   The value of City
     */
    public void setCity(String value)
    {
        mstrCity = value;
    }
    

    /**
     * Sets the value of Company
     * 
     * @param   value   The value of Company
     */
    public void setCompany(String value)
    {
        mstrCompany = value;
    }
    

    /**
     * Sets the value of Country
     * 
     * @param   value   The value of Country
     */
    public void setCountry(String value)
    {
        mstrCountry = value;
    }
    

    /**
     * Sets the value of E-Mail
     * 
     * @param   value   The value of E-Mail
     */
    public void setEmail(String value)
    {
        mstrEmail = value;
    }
    

    /**
     * Sets the value of Fax
     * 
     * @param   value   The value of Fax
     */
    public void setFax(String value)
    {
        mstrFax = value;
    }
    

    /**
     * Sets the value of Message
     * 
     * @param   value   The value of Message
     */
    public void setMessage(String value)
    {
        mstrMessage = value;
    }
    

    /**
     * Sets the value of Name
     * 
     * @param   value   The value of Name
     */
    public void setName(String value)
    {
        mstrName = value;
    }
    

    /**
     * Sets the value of Phone
     * 
     * @param   value   The value of Phone
     */
    public void setPhone(String value)
    {
        mstrPhone = value;
    }
    

    /**
     * Sets the value of Postal Code
     * 
     * @param   value   The value of Postal Code
     */
    public void setPostalCode(String value)
    {
        mstrPostalCode = value;
    }
    

    /**
     * Sets the value of State
     * 
     * @param   value   The value of State
     */
    public void setState(String value)
    {
        mstrState = value;
    }
    

    /**
     * Sets the value of Street
     * 
     * @param   value   The value of Street
     */
    public void setStreet(String value)
    {
        mstrStreet = value;
    }
    
    
    /**
     * Sets the user information with values received from an XML string representation
     * of all the certification user info setup
     * 
     * @param   strXML  The XML string repsectively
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
        
        // Unlike the job models, null or empty input is not an error here: the parse is skipped,
        // elRoot stays null and every field below is reset to an empty string.
        if ((strXML != null) && (strXML.length() > 0))
        {
            doc = (LUtil.getXMLDocument(strXML.trim()));
            elRoot = doc == null ? null : doc.getDocumentElement();
            // Input that does parse but has another root element is still rejected, before any
            // field is changed.
            if (elRoot == null || (!TAG_NAME.equals(elRoot.getLocalName())))
                throw new IOException("Not a valid XML for " + getClass().getName());
        }

        // Each field reads the text of its element; a missing element gives an empty string, so no
        // field is left null after this method runs.
        setCity(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/city", null, XPathConstants.STRING));
        setCompany(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/company", null, XPathConstants.STRING));
        setCountry(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/country", null, XPathConstants.STRING));
        setEmail(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/email", null, XPathConstants.STRING));
        setFax(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/fax", null, XPathConstants.STRING));
        setMessage(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/message", null, XPathConstants.STRING));
        setName(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/name", null, XPathConstants.STRING));
        setPhone(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/phone", null, XPathConstants.STRING));
        setPostalCode(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/postalcode", null, XPathConstants.STRING));
        setState(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/state", null, XPathConstants.STRING));
        setStreet(elRoot == null ? "" : (String)LUtil.getXPathResult(elRoot,
          "/" + TAG_NAME + "/street", null, XPathConstants.STRING));
        
        doc = null;
        elRoot = null;
    }
    
    
    /**
     * Short description is just the name; it is null if no name was ever set.
     */
    public String toInfoString()
    {
        return getName();
    }

}
