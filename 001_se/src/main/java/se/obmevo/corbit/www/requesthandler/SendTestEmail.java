/*
 * Handles a request that sends a test email: the SMTP settings arrive as XML and the recipient
 * address as a second request parameter, both are loaded into an SMTP model, and the test message
 * is sent. The reply carries an OK code, or an unknown-error code when one of the caught security
 * or mail exceptions occurs; other exceptions propagate.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.www.CorbitServlet;

public class SendTestEmail extends AFTRequest {
	
	public void executeImpl() throws IOException, TransformerException {
		// Nothing is appended here, so both replies carry an empty body.
		StringBuffer strResponse = new StringBuffer();
		// Missing parameters default to the empty string.
		String strSMTPXML = getParameter("smtp", ""); 
		String strEmail = getParameter("e", "");
		SMTPModel mod = null;
		HttpErrorNotification error = null; 
		try {
			mod = new SMTPModel();
			mod.setXML(StringUtil.getXMLRootElement(strSMTPXML));
			mod.sendTestEmail(strEmail, this.getRequester().getLogger());
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException  | CertificateException | MessagingException e) {
			log(Level.SEVERE, "Error when sending test emil", e);
			error = CorbitServlet.createResponseUnknownError(this.getRequester().getLocale(), e);
		}
		// Error stays null only when the send finished without a caught exception.
		if (error == null) {
			this.getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
		} else {
			this.getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), strResponse.toString(), error);
		}
		strResponse = null; strSMTPXML = null; strEmail = null; mod = null; error = null;
	}
}
