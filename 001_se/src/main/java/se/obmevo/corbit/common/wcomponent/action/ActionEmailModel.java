package se.obmevo.corbit.common.wcomponent.action;

import javafx.collections.ObservableList;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.EmailAttachmentModel;

/**
 * E-mail action model: the SMTP setup to send through, the receivers, subject and body (macro
 * texts) and the attachments (the current file, renamed, and a list of other files).
 */
public class ActionEmailModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;
	public static final String P_SMTP_VCID = "smtpVCID";
	public static final String P_SEND_TO = "sendTo";
	public static final String P_SEND_CC = "sendCC";
	public static final String P_SEND_BCC = "sendBCC";
	public static final String P_EMAIL_SUBJECT = "emailSubject";
	public static final String P_EMAIL_BODY = "emailBody";
	public static final String P_ATTACH_CURRENT_FILE = "attachCurrentFile";
	public static final String P_CURRENT_FILE_NAME_CHANGE = "currentFileNameChange";
	public static final String P_ATTACHMENT_LIST = "attachmentList";

	@Override
	protected Object createListItem(String strKey, String strIdentifier) {
		if (P_ATTACHMENT_LIST.equals(strKey))
			return new EmailAttachmentModel();
		return super.createListItem(strKey, strIdentifier);
	}

	public boolean getAttachCurrentFile() {
		return "true".equals(getModelProperty(P_ATTACH_CURRENT_FILE, "true"));
	}

	@SuppressWarnings("unchecked")
	public ObservableList<EmailAttachmentModel> getAttachments() {
		return (ObservableList<EmailAttachmentModel>) getList(P_ATTACHMENT_LIST);
	}

	@Override
	public String getClassID() {
		return "system.action.email";
	}

	/**
	 * @return The name (macro text) the current file is attached as, empty to keep its name
	 */
	public String getCurrentFileNameChange() {
		return getModelProperty(P_CURRENT_FILE_NAME_CHANGE, "");
	}

	public String getEmailBody() {
		return getModelProperty(P_EMAIL_BODY, "");
	}

	public String getEmailSubject() {
		return getModelProperty(P_EMAIL_SUBJECT, "");
	}

	@Override
	protected String getListItemIdentifier(String strKey, Object item) {
		if (P_ATTACHMENT_LIST.equals(strKey))
			return "";
		return super.getListItemIdentifier(strKey, item);
	}

	@Override
	protected Class<?> getPropertyListClass(String strKey) {
		if (P_ATTACHMENT_LIST.equals(strKey))
			return EmailAttachmentModel.class;
		return super.getPropertyListClass(strKey);
	}

	public String getSendBCC() {
		return getModelProperty(P_SEND_BCC, "");
	}

	public String getSendCC() {
		return getModelProperty(P_SEND_CC, "");
	}

	public String getSendTo() {
		return getModelProperty(P_SEND_TO, "");
	}

	public String getSMTPVCID() {
		return getModelProperty(P_SMTP_VCID, "");
	}

	public void setAttachCurrentFile(boolean fAttach) {
		setModelProperty(P_ATTACH_CURRENT_FILE, fAttach ? "true" : "false");
	}

	public void setCurrentFileNameChange(String strName) {
		setModelProperty(P_CURRENT_FILE_NAME_CHANGE, strName);
	}

	public void setEmailBody(String strBody) {
		setModelProperty(P_EMAIL_BODY, strBody);
	}

	public void setEmailSubject(String strSubject) {
		setModelProperty(P_EMAIL_SUBJECT, strSubject);
	}

	public void setSendBCC(String strTo) {
		setModelProperty(P_SEND_BCC, strTo);
	}

	public void setSendCC(String strTo) {
		setModelProperty(P_SEND_CC, strTo);
	}

	public void setSendTo(String strTo) {
		setModelProperty(P_SEND_TO, strTo);
	}

	public void setSMTPVCID(String strVCID) {
		setModelProperty(P_SMTP_VCID, strVCID);
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
