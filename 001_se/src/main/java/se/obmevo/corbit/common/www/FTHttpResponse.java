/*
 * Wraps the XML text of an HTTP response and parses it lazily: the first call to any accessor
 * except getResponseXML and toString runs parseResult. That stores the ResponseBody element and
 * text and turns each notificationList/notification element into a typed notification. The other
 * accessors then filter that one notification list by type code or by subclass. Checked parse
 * failures are printed and swallowed, so the accessors then see an empty list and a null body
 * instead.
 */
package se.obmevo.corbit.common.www;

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

import se.obmevo.core.LUtil;
import se.obmevo.www.LHttpErrorNotification;
import se.obmevo.www.LHttpInformationNotification;
import se.obmevo.www.LHttpNotification;
import se.obmevo.www.LHttpWarningNotification;

public class FTHttpResponse {

	/**
	 * Parsing is deferred; the constructor only keeps the raw text.
	 */
	public FTHttpResponse(String strResponseXML) {
		mstrResponseXML = strResponseXML;
		mfParsed = false;
	}
	
	
	public List<LHttpNotification> getErrors() {
		
		List<LHttpNotification> lstData = new ArrayList<LHttpNotification>();
		// Selects by numeric type code rather than by subclass, unlike hasError.
		if(!mfParsed) parseResultSilently();
		for(LHttpNotification not:mrgNotification) {
			// type 2 = error
			if(not.getType()==LHttpNotification.TYPE_ERROR) lstData.add(not);
		}
		
		return lstData;
	}
	
	public Element getResponseBodyElement() {
		if(!mfParsed) parseResultSilently();
		return melBody;
	}
	
	public String getResponseBodyText() {
		if(!mfParsed) parseResultSilently();
		return mstrResponseBody;
	}
	
	public String getResponseBodyXML() throws TransformerException {
		if(!mfParsed) parseResultSilently();
		String strResult = LUtil.formatXML(melBody);
		
		// Strips the outer ResponseBody tags: formatted "<ResponseBody><a>1</a></ResponseBody>"
		// becomes "<a>1</a>" by cutting after the first ">" that follows the tag name and before
		// the last "<"; if no "<" remains the result is empty.
		if(strResult!=null && strResult.indexOf("ResponseBody")>0) {
			strResult = strResult.substring(strResult.indexOf(">", strResult.indexOf("ResponseBody"))+1);
			strResult = strResult.lastIndexOf("<")<0 ? "" : strResult.substring(0, strResult.lastIndexOf("<")).trim();
		}
				
		
		return strResult;
	}
	
	public List<LHttpNotification> getResponseNotifications() {
		if(!mfParsed) parseResultSilently();
		// Returns the internal list itself, not a copy, so changes made by the caller show in
		// every later accessor.
		return mrgNotification;
	}
	
	public List<LHttpNotification> getResponseWarningsAndErrors() {
		final List<LHttpNotification> rgResult = new ArrayList<LHttpNotification>();

		if(!mfParsed) parseResultSilently();
		
		final int iM = mrgNotification.size();
		for(int i=0; i<iM; i++) {
			if(mrgNotification.get(i) instanceof LHttpErrorNotification ||
				mrgNotification.get(i) instanceof LHttpWarningNotification) {
				rgResult.add(mrgNotification.get(i));
			}
		}
		
		return rgResult;
	}
	
	public String getResponseXML() {
		return mstrResponseXML;
	}
	
	public boolean hasError() {
		boolean fError=false;
		
		if(!mfParsed) parseResultSilently();
		
		final int iM = mrgNotification.size();
		for(int i=0; i<iM && !fError; i++) {
			if(mrgNotification.get(i) instanceof LHttpErrorNotification) {
				fError=true; break;
			}
		}
		return fError;
	}
	
	public boolean hasWarning() {
		boolean fWarning=false;
		
		if(!mfParsed) parseResultSilently();
		
		final int iM = mrgNotification.size();
		for(int i=0; i<iM && !fWarning; i++) {
			if(mrgNotification.get(i) instanceof LHttpWarningNotification) {
				fWarning=true; break;
			}
		}
		return fWarning;
	}

	public boolean hasWarningOrError() {
		return hasWarning() || hasError();
	}
	
	
	
	
	/*
	 * Private methods --------------------------------------------------------
	 */
	
	private static final LHttpNotification parseNotification(Element elNotification) throws NumberFormatException, XPathExpressionException, IllegalArgumentException {
		LHttpNotification notification = null;
		NodeList lstProperty = null;
		Element elTmp = null;

		int iType = -1;
		String strTitle = null;
		String strMessage = null;
		
		
		// A missing or non-numeric type attribute makes parseInt throw NumberFormatException;
		// parseResult catches it and drops just that notification.
		iType = Integer.parseInt((String)LUtil.getXPathResult(elNotification, "@type", null, XPathConstants.STRING));
		strTitle = (String)LUtil.getXPathResult(elNotification, "title", null, XPathConstants.STRING);
		strMessage = (String)LUtil.getXPathResult(elNotification, "message", null, XPathConstants.STRING);
		
		
		
		// Known type codes get their own subclass, which the instanceof checks in hasError,
		// hasWarning and getResponseWarningsAndErrors rely on; any other code keeps the base class
		// with the raw code.
		switch(iType) {
			case LHttpNotification.TYPE_WARNING:
				notification = new LHttpWarningNotification(strTitle, strMessage);
				break;
			case LHttpNotification.TYPE_ERROR:
				notification = new LHttpErrorNotification(strTitle, strMessage);
				break;
			case LHttpNotification.TYPE_INFO:
				notification = new LHttpInformationNotification(strTitle, strMessage);
				break;
			default:
				notification = new LHttpNotification(iType, strTitle, strMessage);
				break;
		}
		
		
		// Each propertyList/property child adds its propertyKey and propertyValue text as one
		// property on the notification.
		lstProperty = (NodeList)LUtil.getXPathResult(elNotification, "propertyList/property", null, XPathConstants.NODESET);
		final int iM = lstProperty.getLength();
		for(int i=0; i<iM; i++) {
			elTmp = (Element)lstProperty.item(i);
			notification.setProperty(
					(String)LUtil.getXPathResult(elTmp, "propertyKey", null, XPathConstants.STRING),
					(String)LUtil.getXPathResult(elTmp, "propertyValue", null, XPathConstants.STRING)
					);
		}
		
		
		lstProperty = null;
		elTmp = null;
		strTitle = null;
		strMessage = null;
				
		return notification;
	}
	
	
	private void parseResult() throws IOException, XPathExpressionException, IllegalArgumentException {
		Document doc = LUtil.getXMLDocument(mstrResponseXML);
		Element elRoot = doc==null ? null : doc.getDocumentElement();
		Node nodeTmp = null;
		NodeList lstTmp = null;
		LHttpNotification notificationTmp = null;
		
		// The flag is set only after the document has been read, so an IOException from
		// getXMLDocument leaves it false and the next accessor call tries to parse again.
		mfParsed=true;
		
		nodeTmp = (Node)LUtil.getXPathResult(elRoot, "ResponseHeader", null, XPathConstants.NODE);
		
		
		nodeTmp = (Node)LUtil.getXPathResult(elRoot, "ResponseBody", null, XPathConstants.NODE);
		melBody = (Element)nodeTmp;
		// The body is kept both as the element and as its string value.
		mstrResponseBody = (String)LUtil.getXPathResult(elRoot, "ResponseBody", null, XPathConstants.STRING);
			
		
		
		lstTmp = (NodeList)LUtil.getXPathResult(elRoot, "notificationList/notification", null, XPathConstants.NODESET);
		
		final int iM = lstTmp==null ? 0 : lstTmp.getLength();
		// Each notification is parsed on its own, so one malformed entry is skipped without losing
		// the others.
		for(int i=0; i<iM; i++) {
			try {
				notificationTmp = parseNotification((Element)lstTmp.item(i));
				mrgNotification.add(notificationTmp);
			}
			catch(Exception ex) {}
		}
		
		
		doc = null;
		elRoot = null;
		nodeTmp = null;
		lstTmp = null;
		notificationTmp = null;
	}
	
	/**
	 * Prints and discards the checked parse exceptions so the public accessors need not declare
	 * them.
	 */
	private void parseResultSilently() {
		try {
			parseResult();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return mstrResponseXML;
	}

	
	
	/*
	 * Local attributes -------------------------------------------------------
	 */
	private final String mstrResponseXML;
	/**
	 * Filled only by parseResult; stays empty when parsing fails.
	 */
	private final List<LHttpNotification> mrgNotification = new ArrayList<LHttpNotification>();
	private Element melBody;
	private String mstrResponseBody;
	/**
	 * True once parseResult has got past reading the document; every lazy accessor checks it
	 * first.
	 */
	private boolean mfParsed;

}
