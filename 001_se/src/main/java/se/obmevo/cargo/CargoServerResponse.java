package se.obmevo.cargo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * Wraps one raw server reply and parses it lazily on first access; every getter that reads parsed
 * state checks mfParsed first, so the XML is parsed at most once per instance.
 */
public class CargoServerResponse {
	
	/**
	 * Construct a CargoServerResponse object.
	 * 
	 * @param strResponseXML
	 *             the server's response in xml format.
	 * 
	 */
	public CargoServerResponse(String strResponseXML) {
		// The XML is only stored here; parsing is deferred until a getter needs parsed data.
		mstrResponseXML = strResponseXML;
		mfParsed = false;
	}
	
	/**
	 * Format the server response errors to html body text.
	 * 
	 * @return
	 *              the error text as html body text.
	 */
	public String formatResponseErrors() {
		StringBuffer str = new StringBuffer();
		
		// Only notifications of type ResponseError are included; warnings and info entries are
		// left out of the html.
		for(CargoNotification not : getResponseErrors()  ) {
			str.append("<h4>").append(not.getTitle()).append("</h4>");
			str.append(not.getMessage());
		}
		
		return str.toString();
	}

    public Element getResponseBodyElement() {
        if(!mfParsed) {
            parseResultSilently();
        }
        
        return melBody;
    }
	
	public String getResponseBodyText() {
		if(!mfParsed) {
			parseResultSilently();
		}
		
		return mstrResponseBody;
	}
	
	/**
	 * Returns a new list on each call, so changes to it do not affect the stored notifications.
	 */
	public ArrayList<CargoNotification> getResponseErrors() {
		ArrayList<CargoNotification> rgResult = new ArrayList<CargoNotification>();
		
		if(!mfParsed) {
			parseResultSilently();
		}
		
		for(int i = 0, iM = mrgNotification.size(); i < iM; i++) {
			if(mrgNotification.get(i) instanceof ResponseError) {
				rgResult.add(mrgNotification.get(i));
			}
		}
		
		return rgResult;
	}
	
	/**
	 * Unlike the filtered getters, this returns the internal list itself, so callers that modify
	 * it change this response's notifications.
	 */
	public List<CargoNotification> getResponseNotifications() {

		if(!mfParsed) {
			parseResultSilently();
		}
		
		return mrgNotification;
	}
	
	public int getResponseResult() {
		if(!mfParsed) {
			parseResultSilently();
		}
		
		return miResponseResult;
	}
	
	/**
	 * Keeps notifications that are ResponseError or ResponseWarning; info and fallback
	 * notifications are skipped.
	 */
	public ArrayList<CargoNotification> getResponseWarningsAndErrors() {
		ArrayList<CargoNotification> rgResult = new ArrayList<CargoNotification>();
		
		if(!mfParsed) {
			parseResultSilently();
		}
		
		for(int i = 0, iM = mrgNotification.size(); i < iM; i++) {
			if(mrgNotification.get(i) instanceof ResponseError || mrgNotification.get(i) instanceof ResponseWarning) {
				rgResult.add(mrgNotification.get(i));
			}
		}
		
		return rgResult;
	}
	
	public String getResponseXML() {
		return mstrResponseXML;
	}
	
	public long getServerTimestamp() {
		return mlServerTime;
	}
	
	private long getTimeCreated() {
		return mlTimeCreated;
	}
	
	/**
	 * When creating a response object the local time is reported. This
	 * method reports the difference between the response object and the
	 * server time.
	 * 
	 * Note: a remainder of the difference modulo 3600 that is below 20
	 * is dropped from the result.
	 * 
	 * @return
	 *              the difference between the server time and the client time
	 */
	public long getTimeDifference() {
		if(!mfParsed) {
			parseResultSilently();
		}
		// Positive when the local clock was ahead of the server timestamp at the moment this
		// object was created.
		long lDiff = getTimeCreated() - getServerTimestamp();
		// Example: a difference of 3610 leaves 10, which is below 20, so 3600 is returned; 3630
		// leaves 30 and is returned unchanged. A negative difference gives a negative remainder,
		// which is always below 20 and is subtracted as well.
		long iMillisFromHour = lDiff % 3600l; 
		if(iMillisFromHour < 20l) { 
			lDiff -= iMillisFromHour;
		}
		return lDiff;
	}
	
	public boolean hasError() {
		if(!mfParsed) {
			parseResultSilently();
		}
		
		return mfError;
	}
	
	public boolean hasWarningOrError() {
		if(!mfParsed) {
			parseResultSilently();
		}
		
		if(mfWarning || mfError) {
			return true;
		}
		else {
			return false;
		}
	}
	
    /**
     * True only when an error notification carries the property notificationKeyID with the value
     * maxSearchCount.
     */
    public boolean hasMacSearchCountError() {
        if(!mfParsed) {
            parseResultSilently();
        }
        
        for(CargoNotification errotMsg : getResponseErrors()) {
            if("maxSearchCount".equals(errotMsg.getProperty("notificationKeyID"))) {
                return true;
            }
        }
        
        return false;
    }
	
	/**
	 * The type attribute may be a word or a digit: warning or 1, error or 2, info or 3; any other
	 * value, including an empty one, becomes a plain CargoNotification that keeps the raw type.
	 */
	private static final CargoNotification parseNotification(Element elNotification) throws 
		NumberFormatException, XPathExpressionException, IllegalArgumentException {
		
		CargoNotification notification = null;
		NodeList lstProperty = null;
		Element elTmp = null;
		String strType = null;
		String strTitle = null;
		String strMessage = null;
		
		strType = (String)LUtil.getXPathResult(elNotification, "@type", null, XPathConstants.STRING);
        strTitle = (String)LUtil.getXPathResult(elNotification, "title", null, XPathConstants.STRING);
        strMessage =  (String)LUtil.getXPathResult(elNotification, "message", null, XPathConstants.STRING);
		
		if("warning".equals(strType) || strType.equals("1")) {
			notification = new ResponseWarning(strTitle, strMessage);
		}
		else if("error".equals(strType) || strType.equals("2")) {
		    notification = new ResponseError(strTitle, strMessage);
		}
		else if("info".equals(strType) || strType.equals("3")) {
			notification = new ResponseInformation(strTitle, strMessage);
		}
		else {
			//Fallback
			notification = new CargoNotification(strType, strTitle, strMessage);
		}
		
		// Get notification properties
		lstProperty = (NodeList)LUtil.getXPathResult(elNotification, "propertyList/property", null, XPathConstants.NODESET);
		for(int i = 0, iM = lstProperty.getLength(); i < iM; i++) {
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
	    Document doc = null;
		Element elRoot = null;
		Node nodeTmp = null;
		NodeList lstTmp = null;
		CargoNotification notificationTmp = null;
		
		// Set before parsing so a failed parse is not retried on the next getter call; after a
		// failure the getters keep returning the partial state.
		mfParsed = true;
		mfWarning = false;
		mfError = false;
		
		try {
		    doc = LUtil.getXMLDocument(mstrResponseXML);
		    elRoot = doc.getDocumentElement();
		    
            // - Get server response header
		    nodeTmp = (Node)LUtil.getXPathResult(elRoot, "cargoResponseHeader", null, XPathConstants.NODE);
			// A missing or non-numeric result attribute throws here and is caught by the outer
			// handler, which sets the result code to -1.
			miResponseResult = Integer.parseInt((String)LUtil.getXPathResult((Element)nodeTmp, "./@result", null, XPathConstants.STRING));
			try {
	            // A missing or bad sts attribute falls back to the local time, which makes
	            // getTimeDifference close to zero instead of failing the parse.
	            mlServerTime = Long.parseLong((String)LUtil.getXPathResult((Element)nodeTmp, "./@sts", null, XPathConstants.STRING));
	        }
			catch(Exception e) {
                // It's not critical so proceed uninterrupted.
			    mlServerTime = System.currentTimeMillis();
            }
			
	        // - Get server response body
            nodeTmp = (Node)LUtil.getXPathResult(elRoot, "cargoResponseBody", null, XPathConstants.NODE);
            melBody = (Element)nodeTmp;
            // Holds the concatenated text of the body element, whereas melBody keeps the element
            // itself.
            mstrResponseBody = (String)LUtil.getXPathResult(elRoot, "cargoResponseBody", null, XPathConstants.STRING);		    
			
            // - Get server response notifications
            lstTmp = (NodeList)LUtil.getXPathResult(elRoot, "notificationList/notification", null, XPathConstants.NODESET);
			for(int i = 0, iM = lstTmp == null ? 0 : lstTmp.getLength(); i < iM; i++) {
				// A notification that fails to parse is skipped, so the remaining notifications
				// are still read.
				try {
					notificationTmp = parseNotification((Element)lstTmp.item(i));
	    			mrgNotification.add(notificationTmp);
	    			if(notificationTmp instanceof ResponseWarning) {
	    				mfWarning = true;
	    			}
	    			if(notificationTmp instanceof ResponseError) {
	    				mfError = true;
	    			}
				}
				catch(Exception e) {
					// Due to error trap and continue
				}
			}
		}
        catch(Exception e) {
           // Any failure before or during body parsing leaves the result code at -1; notifications
           // read before the failure stay in the list.
           miResponseResult = -1;
        }
		
		doc = null;
		elRoot = null;
		nodeTmp = null;
		lstTmp = null;
		notificationTmp = null;
	}
	
	private void parseResultSilently() {
		try {
			parseResult();
		} 
		catch(XPathExpressionException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return mstrResponseXML;
	}
	
	// -------------------------------------------------------------------------
	// Private instance properties
	// -------------------------------------------------------------------------
	
	// Array of notifications
	private List<CargoNotification> mrgNotification = new ArrayList<CargoNotification>();
	// Server response body: XML object 
	private Element melBody;
	// Flag indicating if result is parsed
	private boolean mfParsed;
	// Flag indicating if result contains warning
	private boolean mfWarning;
	// Flag indicating if result contains error
	private boolean mfError;
	// Int value indicating the response result code
	private int miResponseResult;
	// The full server response xml as a string
	private String mstrResponseXML;
	// The response body text from the server
	private String mstrResponseBody;
	// The time when this object is created.
	private long mlTimeCreated;
	// The response header's timestamp
	private long mlServerTime;

	{
        // Runs on construction, so the creation time marks when the reply was wrapped, not when it
        // was parsed.
        mlTimeCreated =  System.currentTimeMillis();
	}
}
