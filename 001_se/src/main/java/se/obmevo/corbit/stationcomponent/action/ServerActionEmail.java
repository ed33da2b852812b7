/*
 * Sends an email for each handled item through the SMTP account chosen by the model's SMTP id,
 * with the subject, body and recipient lists macro-expanded for that item. handleItem first builds
 * the attachments with getAttachmentFiles and splits them into parallel file and rename arrays for
 * CorbitServerUtil.sendEmail. getAttachmentFiles combines the configured attachment paths with
 * either the current source file or, when the handler holds an email, the handler's local
 * attachments. The item is passed on only when the send completes; any failure is logged and
 * yields an empty result.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.mail.MessagingException;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.EmailAttachmentModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionEmailModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

public class ServerActionEmail extends ActionEmailModel implements ServerAction {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<ConnectorItemPair> handleItem(HandlingModel handler,
			FTFile fileSource, IFileItem fileDestination, IItemWrapper item) {
		// Stays empty, so the item goes nowhere, when the SMTP id resolves to no account or when
		// any step below throws.
		List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
		AttachmentRename[] rgAttachment = null;
		IFileItem[] rgfileAttachment = null;
		String[] rgstrAttRename = null;

		String strServer = null;
		int iPort = 25;
		boolean fSSL = false;
		boolean fTLS = false;

		SMTPModel smtp = null;
		String strUser = null;
		String strPassword = null;
		String strFromName = null;
		String strFromEmail = null;
		String strSubject = null;
		String strMessage = null;
		Collection<String> lstTo = null;
		Collection<String> lstCC = null;
		Collection<String> lstBCC = null;

		try {
			rgAttachment = getAttachmentFiles(handler, fileSource, item);
			// The two arrays are index-aligned: entry i of the rename array belongs to entry i of
			// the file array, and a missing rename arrives as an empty string.
			rgfileAttachment = new IFileItem[rgAttachment.length];
			rgstrAttRename = new String[rgAttachment.length];
			for (int i = 0, iM = rgAttachment.length; i < iM; i++) {
				rgfileAttachment[i] = rgAttachment[i].getFile();
				rgstrAttRename[i] = rgAttachment[i].getRename();
			}
			//
			// Send email
			//
			smtp = CorbitServer.getSMTPManager().getSMTPWithVCID(getSMTPVCID());
			// With no matching SMTP account nothing is sent and nothing is logged.
			if (null != smtp) {
				strServer = smtp.getHost();
				iPort = smtp.getPort();
				fSSL = smtp.getSSL();
				fTLS = smtp.getTLS();
				strUser = smtp.getUser();
				strPassword = new String(smtp.getPassword());
				strFromName = smtp.getSenderName();
				strFromEmail = smtp.getSenderEmail();
				strSubject = CorbitMacroUtil.parseMacroText(getEmailSubject(),
						null, handler, item);
				strMessage = CorbitMacroUtil.parseMacroText(getEmailBody(),
						null, handler, item);
				// Each recipient field is macro-expanded and then split on commas and semicolons,
				// so "a@x; b@y,c@z" gives three addresses.
				lstTo = LUtil.separateList(CorbitMacroUtil.parseMacroText(
						getSendTo(), null, handler, item), new String[] { ",",
						";" }, true, true);
				lstCC = LUtil.separateList(CorbitMacroUtil.parseMacroText(
						getSendCC(), null, handler, item), new String[] { ",",
						";" }, true, true);
				lstBCC = LUtil.separateList(CorbitMacroUtil.parseMacroText(
						getSendBCC(), null, handler, item), new String[] { ",",
						";" }, true, true);

				// Only the connection settings, sender and subject are logged; the password and
				// body are not.
				log(Level.FINE,
						LUtil.logWrapCollapsible("Sending email.",
								"<table class=\"table table-sm\"><tbody><tr><th>Server</th><td>"
										+ strServer + "</td></tr>"
										+ "<tr><th>Port</th><td>" + iPort
										+ "</td></tr>"
										+ "<tr><th>SSL</th><td>" + fSSL
										+ "</td></tr>"
										+ "<tr><th>TLS</th><td>" + fTLS
										+ "</td></tr>"
										+ "<tr><th>User</th><td>" + strUser
										+ "</td></tr>"
										+ "<tr><th>From</th><td>"
										+ strFromName + ", " + strFromEmail
										+ "</td></tr>"
										+ "<tr><th>Subject</th><td>"
										+ LUtil.string2safeXMLLog(strSubject)));

				// The body goes out as HTML when it contains "<html" in any letter case, so
				// "<HTML><body>..." qualifies; any other body is sent as plain text.
				CorbitServerUtil.sendEmail(strServer, iPort, fSSL, fTLS,
						strUser, strPassword, strFromName, strFromEmail,
						strSubject, strMessage, lstTo, lstCC, lstBCC,
						rgfileAttachment, rgstrAttRename, strMessage
								.toLowerCase().indexOf("<html") >= 0, null);
				lstResult.add(new ConnectorItemPair("passon", item));
			}
		} catch (Exception e) {
			// Any exception ends up here, so the method returns the empty list instead of
			// throwing.
			log(Level.SEVERE, "Error sending email", e);
		} finally {
			rgAttachment = null;
			rgfileAttachment = null;
			rgstrAttRename = null;

			smtp = null;
			strServer = null;
			strUser = null;
			strPassword = null;
			strFromName = null;
			strFromEmail = null;
			strSubject = null;
			strMessage = null;
			lstTo = null;
			lstCC = null;
			lstBCC = null;
		}
		return lstResult;
	}

	// ### internal methods ###################################################

	private AttachmentRename[] getAttachmentFiles(HandlingModel handler,
			FTFile fileSource, IItemWrapper item) throws IOException,
			MessagingException, InterruptedException {
		// Returns the configured attachments first, then the current-file entries. A configured
		// path whose macro expansion names no existing file is dropped without a log entry. One
		// that throws is logged and skipped, so a bad attachment does not stop the others.
		IFileItem fileTmp = null;
		List<AttachmentRename> vAtt = new ArrayList<AttachmentRename>();
		List<File> vFileTmp = null;
		AttachmentRename[] rgRes = null;

		for (EmailAttachmentModel att : getAttachments()) {
			try {
				fileTmp = new FileItem(CorbitMacroUtil.parseMacroText(
						att.getPath(), null, handler, item));
				if (null != fileTmp && fileTmp.fileExists()) {
					vAtt.add(new AttachmentRename(fileTmp, CorbitMacroUtil
							.parseMacroText(att.getRename(), null, handler,
									item)));
				}
			} catch (Exception e) {
				log(Level.WARNING, "Could not add attachment "
						+ LUtil.string2safeXMLLog(att.getPath()), e);
			}
		}
		// When the current file is to be attached, a source file takes priority; only without one
		// are the handler's email attachments used, each with an empty rename.
		if (getAttachCurrentFile()) {
			if (null != fileSource) {
				if (fileSource.fileExists()) {
					try {
						vAtt.add(new AttachmentRename(fileSource,
								CorbitMacroUtil.parseMacroText(
										getCurrentFileNameChange(), null,
										handler, item)));
					} catch (Exception e) {
						log(Level.WARNING,
								"Could not add source file with rename "
										+ LUtil.string2safeXMLLog(
												getCurrentFileNameChange()), e);
						// If the rename macro fails, the source file is still attached, with an
						// empty rename.
						vAtt.add(new AttachmentRename(fileSource, ""));
					}
				}
			} else if (null != handler && null != handler.getEmail()) {
				vFileTmp = handler.getLocalAttachments();
				for (int i = 0, iM = null == vFileTmp ? 0 : vFileTmp.size(); i < iM; i++) {
					vAtt.add(new AttachmentRename(new FileItem(vFileTmp.get(i)),
							""));
				}
			}
		}
		rgRes = new AttachmentRename[vAtt.size()];
		for (int i = 0, iM = vAtt.size(); i < iM; i++) {
			rgRes[i] = vAtt.get(i);
		}
		fileTmp = null;
		vAtt = null;
		vFileTmp = null;
		return rgRes;
	}

	/**
	 * Pairs an attachment file with the name it should carry in the mail; getRename maps a null
	 * rename to an empty string.
	 */
	private static class AttachmentRename {

		private IFileItem mfile;
		private String mstrRename;

		public AttachmentRename(IFileItem file, String strRename) {
			mfile = file;
			mstrRename = strRename;
		}

		public IFileItem getFile() {
			return mfile;
		}

		public String getRename() {
			return null == mstrRename ? "" : mstrRename;
		}
	}
}
