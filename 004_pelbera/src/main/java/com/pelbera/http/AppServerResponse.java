/*
 * Wraps one XML reply from the application server and parses it lazily, on the first call to any
 * getter except getResponseXML and toString. parseResult reads the document, then fills the body
 * element and text, the numeric result, the session ID and the notifications. Errors are
 * swallowed, so fields read before a failure keep their values and the rest keep their defaults.
 * mfParsed is set once the document is read: a failure during extraction is not retried, but a
 * failure while reading the document leaves it false, so the next getter tries again.
 */
package com.pelbera.http;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>AppServerResponse represents a HTTP response from the application server. In case of XML response, the resonse will be parsed.</p>
 */
public class AppServerResponse {
	private final String mstrResponseXML;
	private final List<HttpNotification> mrgNotification=new ArrayList<HttpNotification>();
	private String mstrResponseBody;
	/**
	 * Integer.MIN_VALUE stays here when the result attribute was never parsed.
	 */
	private int miResponseCode=Integer.MIN_VALUE;
	private Element melBody;
	private String mstrSID;
	private boolean mfParsed;
	
	public AppServerResponse(String strResponseXML) {
		mstrResponseXML=strResponseXML;
		mfParsed=false;
	}
	
	/**
	 * <p>Returns the &lt;ServerResponseBody&gt; element.</p>
	 * 
	 * @return Element
	 */
	public Element getResponseBodyElement() {
		if (mfParsed==false) {
			parseResultSilently();
		}
		return melBody;
	}
	/**
	 * <p>Returns content of the &lt;ServerResponseBody&gt; element.</p>
	 * 
	 * @return String
	 */
	public String getResponseBodyText() {
		if (mfParsed==false) {
			parseResultSilently();
		}
		return mstrResponseBody;
	}
	/**
	 * <p>Returns content of the &lt;ServerResponseBody&gt; element in pretty format.</p>
	 * 
	 * @return String
	 */
	public String getResponseBodyXML()
	throws TransformerException {
		String strResult;
		
		if (mfParsed==false) {
			parseResultSilently();
		}
		// Strips the outer body tags from the formatted text. For example, with
		// "<ServerResponseBody><a>1</a></ServerResponseBody>", the index is 1, so the cut after
		// the next '>' leaves "<a>1</a></ServerResponseBody>". Cutting before the last '<' then
		// gives "<a>1</a>". If no '<' is left, Math.max turns -1 into 0 and the result is an empty
		// string.
		strResult=StringUtil.formatXML(melBody);
		if (strResult!=null&&strResult.indexOf("ServerResponseBody")>0) {
			strResult=strResult.substring(strResult.indexOf(">", strResult.indexOf("ServerResponseBody"))+1);
			strResult=strResult.substring(0, Math.max(0, strResult.lastIndexOf("<"))).trim();
		}
		return strResult;
	}
	/**
	 * <p>Returns a list of HttpNotification in the response. This method will return empty list in case none notifications.</p>
	 * 
	 * @return List<HttpNotification>
	 */
	public List<HttpNotification> getResponseNotifications() {
		if (mfParsed==false) {
			parseResultSilently();
		}
		// Returns the stored list itself, so a caller's changes alter what later calls see.
		return mrgNotification;
	}
	/**
	 * <p>Returns the HTTP response code in XML {@code result}. This method returns {@code Integer.MIN_VALUE} in case the response could not be parsed.</p>
	 * 
	 * @return int
	 */
	public int getResponseResult() {
		if (mfParsed==false) {
			parseResultSilently();
		}
		return miResponseCode;
	}
	/**
	 * <p>Returns the warning and error notification list.</p>
	 * 
	 * @return List<HttpNotification>
	 */
	public List<HttpNotification> getResponseWarningsAndErrors() {
		List<HttpNotification> rgResult;
		
		rgResult=new ArrayList<HttpNotification>();
		if (mfParsed==false) {
			parseResultSilently();
		}
		
		// Keeps only error and warning notifications in their stored order. Info entries and other
		// type codes are left out.
		int iM=mrgNotification.size();
		for (int i=0;i<iM;i++) {
			if (mrgNotification.get(i).getType()==HttpNotification.TYPE_ERROR||mrgNotification.get(i).getType()==HttpNotification.TYPE_WARNING) {
				rgResult.add(mrgNotification.get(i));
			}
		}
		
		return rgResult;
	}
	/**
	 * <p>Returns response in XML format</p>
	 * 
	 * @return String
	 */
	public String getResponseXML() {
		return mstrResponseXML;
	}
    
    /**
     * <p>Returns response session identifer.</p>
     * 
     * @return String
     */
	public String getSID() {
	    if (mfParsed==false) {
	        parseResultSilently();
	    }
	    return mstrSID;
	}
	
	/**
	 * <p>Returns whether the response contains a warning or error.</p>
	 * 
	 *@return boolean
	 */
	public boolean hasWarningOrError() {
		boolean fWarningOrError;
		
		fWarningOrError=false;
		if (mfParsed==false) {
			parseResultSilently();
		}
		
		int iM=mrgNotification.size();
		// Stops at the first error or warning. The loop condition and the break both end the scan.
		for (int i=0;i<iM&&fWarningOrError==false;i++) {
			if (mrgNotification.get(i).getType()==HttpNotification.TYPE_ERROR||mrgNotification.get(i).getType()==HttpNotification.TYPE_WARNING) {
				fWarningOrError=true;
				break;
			}
		}
		
		return fWarningOrError;

	}
	private static final HttpNotification parseNotification(Element elNotification)
	throws NumberFormatException, XPathExpressionException, IllegalArgumentException {
		HttpNotification notification;
		NodeList lstProperty;
		Element elTmp;
		int iType;
		String strTitle;
		String strMessage;
		
		notification=null;
		lstProperty=null;
		elTmp=null;
		
		iType=-1;
		strTitle=null;
		strMessage=null;
		
		iType=Integer.parseInt((String)StringUtil.getXPathResult(elNotification, "@type", null, XPathConstants.STRING));
		strTitle=(String)StringUtil.getXPathResult(elNotification, "title", null, XPathConstants.STRING);
		strMessage=(String)StringUtil.getXPathResult(elNotification, "message", null, XPathConstants.STRING);

		switch (iType) {
		case HttpNotification.TYPE_INFO:
			notification=new HttpInformationNotification(strTitle, strMessage);
			break;
		case HttpNotification.TYPE_WARNING:
			notification=new HttpWarningNotification(strTitle, strMessage);
			break;
		case HttpNotification.TYPE_ERROR:
			notification=new HttpErrorNotification(strTitle, strMessage);
			break;
		default:
			notification=new HttpNotification(iType, strTitle, strMessage);
		}

		// Copies each property's key and value. A repeated key keeps the last value, and a null
		// value removes the key instead.
		lstProperty=(NodeList)StringUtil.getXPathResult(elNotification, "propertyList/property", null, XPathConstants.NODESET);
		int iM=lstProperty.getLength();
		for (int i=0;i<iM;i++) {
			elTmp=(Element)lstProperty.item(i);
			notification.setProperty(
				(String)StringUtil.getXPathResult(elTmp, "propertyKey", null, XPathConstants.STRING),
				(String)StringUtil.getXPathResult(elTmp, "propertyValue", null, XPathConstants.STRING)
			);
		}
		
		lstProperty=null;
		elTmp=null;

		strTitle=null;
		strMessage=null;

		return notification;
	}
	private void parseResult()
	throws IOException, XPathExpressionException, IllegalArgumentException {
		Document doc;
		Element elRoot;
		Node nodeTmp;
		NodeList lstTmp;
		HttpNotification notificationTmp;
		
		doc=StringUtil.getXMLDocument(mstrResponseXML);
		elRoot=doc==null?null:doc.getDocumentElement();
		nodeTmp=null;
		lstTmp=null;
		notificationTmp=null;

		// Set before any extraction, so an exception below still counts as parsed and is not
		// retried.
		mfParsed=true;
		// header
		nodeTmp=(Node)StringUtil.getXPathResult(elRoot, "ServerResponseHeader", null, XPathConstants.NODE);
		
		// body
		nodeTmp=(Node)StringUtil.getXPathResult(elRoot, "ServerResponseBody", null, XPathConstants.NODE);
		melBody=(Element)nodeTmp;
		// The string form is the XPath string value of the body, which is all of its text content
		// concatenated without tags.
		mstrResponseBody=(String)StringUtil.getXPathResult(elRoot, "ServerResponseBody", null, XPathConstants.STRING);

		// response code
		miResponseCode=Integer.parseInt((String)StringUtil.getXPathResult(elRoot, "ServerResponseHeader/@result", null, XPathConstants.STRING));

        //Session identifier
        mstrSID=(String)StringUtil.getXPathResult(elRoot, "ServerResponseHeader/@sid", null, XPathConstants.STRING);
        
		// notifications
		lstTmp=(NodeList)StringUtil.getXPathResult(elRoot, "notificationList/notification", null, XPathConstants.NODESET);
		// A null node list counts as zero notifications.
		int iM=lstTmp==null?0:lstTmp.getLength();
		for (int i=0;i<iM;i++) {
			// Each notification is parsed on its own, so a bad one is dropped and the rest are
			// still read.
			try {
				notificationTmp=parseNotification((Element)lstTmp.item(i));
				mrgNotification.add(notificationTmp);
			} catch (Exception exc) {}
		}
		
		doc=null;
		elRoot=null;
		nodeTmp=null;
		lstTmp=null;
		notificationTmp=null;
	}
	/**
	 * Every exception is swallowed. Callers can see a failure only through defaults such as
	 * Integer.MIN_VALUE, null fields or an empty notification list.
	 */
	private void parseResultSilently() {
        try {
		    parseResult();
        } catch (Exception exc) {}
	}
    
    /**
    * <p>Returns the XML response.</p>
    * 
    * @return String
    */
	@Override
	public String toString() {
		return mstrResponseXML;
	}
}
