package com.pelbera.email;

import com.pelbera.LogCache;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.FileUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MultipartDataSource;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;

import org.apache.commons.mail.util.MimeMessageParser;
import org.apache.commons.mail.util.MimeMessageUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

/**
 * *************************************************************************
 * EmailMessage
 * <hr>
 * Model class for emails
 * <p>
 * This email message is parsed the first time it is accessed. If the email
 * content is broken, parsing errors are logged.
 * <p>
 * Keep in mind, that this email class is more complex, so it should not be used
 * for all the emails of a folder at the same time. Loading and parsing emails
 * takes time.
 * <p>
 * USAGE: call <code>cleanup()</code> if you do not need the
 * <code>EmailMessage</code> object any more. This deletes the temporary
 * download folder and releases the attachments and body parts of the message.
 * <p>
 * The class implements <code>Serializable</code>. The raw email message and
 * the logger are not serialized.
 * <p>
 * *************************************************************************
 */
public class EmailMessage implements Serializable {
    
    // -------------------------------------------------------------------------
    // Public properties.
    // -------------------------------------------------------------------------

    // Serializable version id.
    static final long serialVersionUID = 1L;

    // Raw email message. This should not be saved during serialization.
    private transient Message mmsg;

    // Main logger for the attachments.
    private transient Logger mloggerMain;

    // -------------------------------------------------------------------------
    // Constructor - initialize the message.
    // -------------------------------------------------------------------------

    /**
     * *********************************************************************
     * EmailMessage
     * 
     * <p><p>This constructor initializes the class from a raw message. This 
     * email message object is able to parse, get body text, 
     * get all the attachment files, and so on.
     *
     * @param msg email object from folder, probably
     **********************************************************************
     */
    public EmailMessage(Message msg) {
        mmsg = msg;

    }

    // -------------------------------------------------------------------------
    // Helpers.
    // -------------------------------------------------------------------------
    /**
     * *********************************************************************
     * addAttachment
     *
     * Adds new
     * <code>EmailAttachment</code> instance to
     * <code>getAttachments()</code>'s list.
     *
     * @param file temporary local attachment file
     *********************************************************************
     */
    private void addAttachment(File file) {

        // The size is read from the file on disk, so the caller must close the output stream
        // first. Otherwise buffered bytes would not be counted.
        getAttachments().add(new EmailAttachment( 
                getMessageID(), 
                file.getPath(), 
                file.getName(), 
                file.length()));

    // -- END --
    }

    /**
     * *********************************************************************
     * addBodyPart
     *
     * If more than one body parts are to be set for one content type, the
     * content types are concatenated together.
     *
     * @param strText text message of a body content
     * @param strEnc type of content
     *********************************************************************
     */
    private void addBodyPart(String strText, String strEnc) {

        // Content types are normalised before use as map keys. For example, " Text/HTML; " becomes
        // "text/html". Parameters such as "; charset=utf-8" in the middle are kept, which is why
        // getBody(String) also matches by prefix.
        String strRealEnc = strEnc.trim().toLowerCase();
        if (strRealEnc.endsWith(";")) {
            strRealEnc = strRealEnc.substring(0, strRealEnc.length() - 1);
        }
        String str = getBodyText().get(strRealEnc);

        if (str == null) {
            str = "";
        }
        // A second part of the same type is appended to the first with no separator. For example,
        // "Hello " followed by "world" is stored as "Hello world".
        getBodyText().put(strRealEnc, str + strText);

        str = null;
        strRealEnc = null;
    // -- END --
    }

    /**
     * *********************************************************************
     * cleanup
     *
     * Deletes the temporary download folder and releases the attachments and
     * body parts.
     * <p>
     * Note: call this method after each message when you are done with the
     * email.
     *********************************************************************
     */
    public void cleanup() {

        // Delete temp folder and attachments.
        if (mfileDownloadFolder != null) {

            log(Level.FINER, LogUtil.wrapPararaph("Deleting temporary email download folder <b>"
                    + htmlText(mfileDownloadFolder.getPath()) + "</b>",
                    LogUtil.CSS_CLASS.DELETE));
            // Everything written for this message lives under this folder, so deleting it removes
            // every saved attachment file. EmailAttachment entries built earlier keep paths that
            // no longer exist.
            FileUtil.delete(mfileDownloadFolder);
            mfileDownloadFolder = null;

        }

        // Clean list of attached files.
        if (mlstAttachment != null) {
            mlstAttachment.clear();
            mlstAttachment = null;

        }

        // Clean the body object.
        mmapBodyText = null;

    // -- END --
    }

    /**
     * *********************************************************************
     * closeLogger
     *
     * Removes the main logger.
     *********************************************************************
     */
    public void closeLogger() {

        // Close logger.
        if (getLogger() != null) {
            // Only the named logger is removed; mloggerMain keeps its reference, so later log
            // calls still go to it.
            LogUtil.removeLogger(getLogger().getName());

        }

    // -- END --
    }

    /**
     * *********************************************************************
     * delete
     *
     * Sets the "DELETED" flag of the message and expunges the folder.
     *********************************************************************
     */
    public void delete() throws MessagingException {

        // Open folder.
        EmailUtil.openFolder(getFolder());
        // The folder is opened before the flag is set, because flags need an open folder. The
        // finally block closes it even if expunge fails.
        try {
            // Mark as deleted.
            getMessage().setFlag(Flags.Flag.DELETED, true);
            // Expunge folder, commit changes.
            getFolder().expunge();

        } finally {
            // Close folder.
            EmailUtil.closeFolder(getFolder());
        // -- END --
        }

    // -- END --
    }

    /**
     * *********************************************************************
     * ensureLoaded
     *
     * This function ensures that the object is loaded. The message is not
     * loaded again while the loading is in progress. That is because during
     * the loading sub functions may ask to load the object again.
     * <p>
     * Note: this helper function should be called whenever any of the basic
     * properties are used.
     *********************************************************************
     */
    private void ensureLoaded() {

        // Java monitors are reentrant, so a nested call from the loading thread gets past this
        // lock. The mfLoading check below is what stops the recursive load.
        synchronized (mfLoaded) {

            // Not loaded until now and not started loading?
            if (!mfLoaded && !mfLoading) {

                // The load writes into this buffer, and the buffer is logged as one collapsible
                // block in the finally clause, even if loading fails halfway.
                StringBuffer strLogger = new StringBuffer();
                try {
                    // Load message.
                    loadMessage(strLogger);

                } catch (Exception e) {
                    // A failed load is logged and the object is still marked loaded below. Later
                    // getters return whatever fields were filled before the failure and do not
                    // retry.
                    log(Level.SEVERE, "Could not load email message", e);

                } finally {
                    // Print collapsible log.
                    log(Level.FINER, LogUtil.wrapCollapsible("Email loaded", strLogger.toString()));

                }

                // Release objects.
                strLogger = null;

                // Ok, loaded.
                mfLoaded = Boolean.TRUE;

            }
        }

    // -- END --
    }

    /**
     * *********************************************************************
     * equals
     *
     * Simply based on the message ID.
     *********************************************************************
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Is of the valid type?
        if (!(obj instanceof EmailMessage)) {
            return false;
        }

        // Equality depends only on the message ID. Two objects with the same ID are equal even if
        // their loaded content differs, and all messages without a raw message share the empty ID.
        if (((EmailMessage) obj).getMessageID().equals(getMessageID())) {
            return true;
        }

        return false;
    // -- END --
    }

    /**
     * *********************************************************************
     * getAttachmentCount
     *
     * @return count of attachments
     *********************************************************************
     */
    public int getAttachmentCount() {

        // Simply size of the list.
        return getAttachments().size();

    // -- END --
    }

    /**
     * *********************************************************************
     * getAttachments
     *
     * @return list of attachments, once loaded
     *********************************************************************
     */
    public List<EmailAttachment> getAttachments() {
        // The list is created before ensureLoaded so that attachments added during loading go into
        // it. A reentrant call then returns this list without loading again.
        if (mlstAttachment == null) {
            mlstAttachment = new ArrayList<EmailAttachment>();

            // Loads message, not load function for files only.
            ensureLoaded();

        }
        return mlstAttachment;

    // -- END --
    }

    /**
     * *********************************************************************
     * getAttachmentTotalSize
     *
     * @return Returns total size of attachments
     *********************************************************************
     */
    public long getAttachmentTotalSize() {

        long lSize = 0L;

        for (EmailAttachment att : getAttachments()) {
            lSize += att.getSize();
        }

        return lSize;

    // -- END --
    }

    /**
     * *********************************************************************
     * getBody
     *
     * This method returns one of the body parts, text, or html.
     *
     * @return body content of the message
     *********************************************************************
     */
    public String getBody() {

        // Ensure that the message is loaded from mail.
        ensureLoaded();

        // The fallback order is plain text, then HTML, then any other stored type. An empty string
        // counts as missing at each step.
        String strRes = getBody("text/plain"); // Simple text?
        Iterator<String> enm = null;

        // Does it contain simple text?
        if (strRes == null || strRes.length() < 1) {
            strRes = getBody("text/html"); // Html?
            // Contains html?
            if (strRes == null || strRes.length() < 1) {
                // Any other stuff?
                enm = getBodyText().keySet().iterator();
                if (enm != null && enm.hasNext()) {
                    // HashMap iteration order is unspecified, so when several other types exist,
                    // which one is returned is not fixed.
                    strRes = getBody(enm.next());

                }
            }
        }

        // Return content, if any.
        return strRes;

    // -- END --
    }

    /**
     * *********************************************************************
     * getBody
     *
     * Returns body parts of the given content type.
     *
     * @param strEnc body part encoding, such as "text/plain", "text/html"
     * @return body parts, if any, or <code>null</code> as it is missing
     *********************************************************************
     */
    public String getBody(String strEnc) {

        // Ensure loaded before usage.
        ensureLoaded();

        String strResult = null;
        Iterator<String> enm = null;
        String strTmp = null;

        //
        // Exact match?
        if (getBodyText().containsKey(strEnc)) {
            // A key holds only concatenated strings, so an exact hit returns all parts of that
            // type together.
            strResult = getBodyText().get(strEnc);

            //
            // Range process.
        } else {

            // Start enumerator.
            enm = getBodyText().keySet().iterator();
            // Stored keys are lowercased in addBodyPart, but the argument is not. A mixed-case
            // argument therefore never matches. The first key found that starts with the argument
            // wins, for example "text/plain; charset=utf-8" for "text/plain".
            while (enm != null
                    && enm.hasNext()
                    && strResult == null) {

                // Retrieve next key.
                strTmp = enm.next();

                // Contains the same?
                if (strTmp.startsWith(strEnc)) {
                    strResult = getBodyText().get(strTmp);

                }
            }
        }

        // Release objects.
        enm = null;
        strTmp = null;

        // Return value.
        return strResult;

    // -- END --
    }

    /**
     *********************************************************************
     * getBodyText
     *
     * This is the basic body parts field. This is accessible private, because
     * of the lazy creation.
     *
     * @return body parts
     *********************************************************************
     */
    private java.util.Map<String, String> getBodyText() {

        // Delayed initialization.
        if (mmapBodyText == null) {
            mmapBodyText = new HashMap<String, String>();

        }
        return mmapBodyText;

    // -- END --
    }

    /**
     *********************************************************************
     * getFolder
     *
     * @return folder in which the message is located
     *********************************************************************
     */
    public Folder getFolder() {
        // Returns null if no message available.
        return getMessage() == null ? null : getMessage().getFolder();

    // -- END --
    }

    /**
     *********************************************************************
     * getFromAddress
     *
     * @return sender's email address
     *********************************************************************
     */
    public String getFromAddress() {

        // Ensure the email is loaded before returning any of the values.
        ensureLoaded();

        return mstrFromAddress;

    // -- END --
    }

    /**
     *********************************************************************
     * getFromPersonal
     *
     * @return sender's name, if any
     *********************************************************************
     */
    public String getFromPersonal() {

        // Ensure loaded.
        ensureLoaded();

        return mstrFromPersonal;

    // -- END --
    }

    /**
     *********************************************************************
     * getLocalTempFile
     *
     * Finds temporary local file name for the given data source.
     *
     * @param strFileName email file name in the data source
     * @return local temp file
     *********************************************************************
     */
    private File getLocalTempFile(String strFileName) throws IOException {
        File fileTmp = null;

        // A null or empty name is rejected here. The callers' finally blocks then delete and log,
        // because their error flag is still set.
        if (strFileName == null || strFileName.length() < 1) {
            throw new IOException("File name is empty");

        }

        // Compute temp save file name.
        fileTmp = new File(getTempDownloadFolder(), 
                StringUtil.fileNameEscape(strFileName, false));

        // A name already in use goes to a numbered sub folder, so earlier files are kept.
        for (int i = 1; fileTmp.exists() || !fileTmp.getParentFile().isDirectory(); i++) {
            File folderSub = new File(getTempDownloadFolder(), "B-part" + i);
            if (!folderSub.mkdirs() && !folderSub.exists()) break;
            fileTmp = new File(folderSub, StringUtil.fileNameEscape(strFileName, false));
        }

        return fileTmp;

    // -- END --
    }

    /**
     *********************************************************************
     * getLogCache
     *
     * This is a helper function to use cached logger if the object
     * <code>getLogger()</code> is <code>null</code>.
     *********************************************************************
     */
    private java.util.List<LogCache> getLogCache() {

        // Lazy initialization.
        if (mlstLog == null) {
            mlstLog = new ArrayList<LogCache>();

        }
        return mlstLog;

    // -- END --
    }

    /**
     * *********************************************************************
     * getLogger
     *
     * @return main logger
     *********************************************************************
     */
    public Logger getLogger() {
        return mloggerMain;

    // -- END --
    }

    /**
     *********************************************************************
     * getMessage
     *
     * @return raw email message as it is
     *********************************************************************
     */
    public Message getMessage() {
        return mmsg;

    // -- END --
    }

    /**
     *********************************************************************
     * getMessageID
     *
     * @return email message id
     *********************************************************************
     */
    public String getMessageID() {
        // The ID is computed once and cached. A missing raw message yields an empty ID, which
        // still takes part in equals and in the name of the temp folder.
        if (mstrID == null) {
            // If message is null, return empty ID.
            mstrID = getMessage() == null ? "" : EmailUtil.getMessageID(getMessage());

        // -- END --
        }
        return mstrID;

    // -- END --
    }

    /**
     *********************************************************************
     * getReceivedDate
     *
     * @return message received date
     *********************************************************************
     */
    public Date getReceivedDate() {

        // Ensure loaded at very beginning.
        ensureLoaded();

        // Return received date.
        return mdateReceived;

    // -- END --
    }

    /**
     *********************************************************************
     * getSentDate
     *
     * @return message sent date
     *********************************************************************
     */
    public Date getSentDate() {

        // Ensure loaded at very beginning.
        ensureLoaded();

        // Return sent date.
        return mdateSent;

    // -- END --
    }

    /**
     *********************************************************************
     * getShortInfo
     *
     * @return short info about the email
     *********************************************************************
     */
    public String getShortInfo() {

        StringBuffer str = new StringBuffer();
        // The sent date is formatted with dots in the time part, for example "2020-01-31 14.05.09
        // ".
        str.append(CommonUtil.getTime(getSentDate(), "yyyy-MM-dd HH.mm.ss "));
        str.append(getFromAddress());
        str.append("; ");
        str.append(getSubject());

        return str.toString();

    // -- END --
    }

    /**
     *********************************************************************
     * getStore
     *
     * @return holding store of the message
     *********************************************************************
     */
    public Store getStore() {
        return getFolder() == null ? null : getFolder().getStore();

    // -- END --
    }

    /**
     *********************************************************************
     * getSubject
     *
     * @return message subject
     *********************************************************************
     */
    public String getSubject() {

        // Ensure loaded.
        ensureLoaded();

        return mstrSubject;

    // -- END --
    }

    /**
     *********************************************************************
     * getTempDownloadFolder
     *
     * Creates a local temp download folder for this email in the temp folder.
     * The folder should be deleted as soon as possible.
     *********************************************************************
     */
    private File getTempDownloadFolder() throws IOException {

        if (mfileDownloadFolder == null) {

            // Get temp file.
            File fileTmp = null;
            try {
                // This temporary file exists only to find the system temp directory. It is deleted
                // right after, and its parent folder is used.
                fileTmp = FileUtil.createTempFile("B-email", ".tmp");

            } catch (Exception e) {
                // not important exception
            }

            // temporary file can not be created
            if (fileTmp == null) {
                // A failure to create the probe file is turned into an IOException, so every
                // attachment save fails through the normal error path.
                throw new IOException("Temp file can not be created");

            }

            // Delete file and get parent.
            fileTmp.delete();
            fileTmp = fileTmp.getParentFile();

            // Create folder in this temp folder.
            mfileDownloadFolder = new File(fileTmp, 
                    "B-email" + StringUtil.fileNameEscape(getMessageID()));
            // File.deleteOnExit removes a directory only if it is empty at exit, so cleanup is
            // still needed to remove the saved files.
            mfileDownloadFolder.deleteOnExit();
            mfileDownloadFolder.mkdirs();

            // Release objects.
            fileTmp = null;

        }

        return mfileDownloadFolder;

    // -- END --
    }

    /**
     * hasAttachment
     *
     * Helper function to tests whether an attachment file name already exists
     * in the file names attachment file list.
     *
     * @param strName base name of the attachment file
     * @return <code>true</code> if such an attachment file is already
     * available
     *********************************************************************
     */
    public boolean hasAttachment(String strName) {

        for (EmailAttachment att : getAttachments()) {
            if (att.getAttachmentName().equals(strName)) {
                return true;

            }
        }

        // No attachment equals this name.
        return false;

    // -- END --
    }

    /**
     * *********************************************************************
     * htmlText
     *
     * Escapes a value for the HTML log.
     *
     * @param obj value to log
     * @return escaped text, or <code>null</code> if the value is missing
     *********************************************************************
     */
    private static String htmlText(Object obj) {
        return obj == null ? null : StringUtil.htmlEscape(obj.toString());
    }

    /**
     * *********************************************************************
     * isDeleted
     *
     * Tests whether the current message is marked as deleted, or not.
     *
     * @return <code>true</code> if the email message is deleted
     *********************************************************************
     */
    public boolean isDeleted() throws MessagingException {

        // This reads the server flag directly without loading. It needs a raw message, so it is
        // not usable after deserialisation, where the message field is transient.
        return getMessage().isSet(Flags.Flag.DELETED);

    // -- END --
    }

    /**
     * *********************************************************************
     * isRecent
     *
     * Tests whether the message is marked as recent, or not.
     *
     * @return <code>true</code> if the email message is recent
     *********************************************************************
     */
    public boolean isRecent() throws MessagingException {

        return getMessage().isSet(Flags.Flag.RECENT);

    }

    /**
     * *********************************************************************
     * isSeen
     *
     * Tests whether the message is marked as seen, or not.
     *
     * @return <code>true</code> if the email message is seen
     *********************************************************************
     */
    public boolean isSeen() throws MessagingException {

        return getMessage().isSet(Flags.Flag.SEEN);

    // -- END --
    }

    /**
     * *********************************************************************
     * loadMessage
     *
     * This is the main loader function. Errors while parsing the content are
     * logged.
     *
     * @param strLogger log string
     *********************************************************************
     */
    private void loadMessage(StringBuffer strLogger) {

        InternetAddress address = null;

        // Mark loading process.
        mfLoading = true;
        // mfLoading is set before anything else so that nested getters called during loading, such
        // as getAttachments from addAttachment, return at once instead of starting another load.
        // The cleanup call after this line drops any earlier attachments and body parts, so a
        // reload does not append to old results.
        strLogger.append("<p>").append(CommonUtil.getTime("yyyy-MM-dd HH:mm:ss")).append(" Starts loading message</p>");

        // Release objects.
        cleanup();

        // Retrieve date.
        try {
            // Any failure leaves the date null and falls through to the header-based lookup below.
            mdateReceived = getMessage() == null ? null : getMessage().getReceivedDate();

        } catch (Exception e) {
            // null
        }

        // Try the other way, using the header if possible.
        if (mdateReceived == null) {
            mdateReceived = getMessage() == null ? null : EmailUtil.getReceivedDate(getMessage());

        }

        // Log.
        strLogger.append("<ul>");
        strLogger.append("<li>").append("Received date: ").append(mdateReceived == null ? "-missing-" : CommonUtil.getTime(mdateReceived, "yyyy-MM-dd HH.mm.ss")).append("</li>");

        try {
            mdateSent = getMessage() == null ? null : getMessage().getSentDate();

        } catch (Exception e) {
            // null
        }

        // Log.
        strLogger.append("<li>").append("Sent date: ").append(mdateSent == null ? "-missing-" : CommonUtil.getTime(mdateSent, "yyyy-MM-dd HH.mm.ss")).append("</li>");

        try {
            mstrSubject = getMessage() == null ? null : getMessage().getSubject();

        } catch (Exception e) {
            // null
        }

        // Log.
        strLogger.append("<li>").append("Subject: ").append(htmlText(mstrSubject)).append("</li>");

        // Possible "From" fail. If fails again, null from field, instead of throwing exception.
        try {
            // getFrom may return null or an empty array, or an address that is not an
            // InternetAddress. Any of these throws here and leads to the string-based fallback in
            // the catch.
            mstrFromAddress = getMessage() == null ? null : ((InternetAddress) getMessage().getFrom()[0]).getAddress();
            mstrFromPersonal = getMessage() == null ? null : ((InternetAddress) getMessage().getFrom()[0]).getPersonal();

        } catch (Exception ignored) {

            // Try to parse from strings.
            address = EmailUtil.getFrom(getMessage());
            mstrFromAddress = address == null ? null : address.getAddress();
            mstrFromPersonal = address == null ? null : address.getPersonal();

        }

        // If still fail, try reply-to.
        if (mstrFromAddress == null) {
            try {
                // Reply-To is used only when no sender address was found at all. The personal name
                // is then replaced too, so the two values always come from the same header.
                mstrFromAddress = getMessage() == null ? null : ((InternetAddress) getMessage().getReplyTo()[0]).getAddress();
                mstrFromPersonal = getMessage() == null ? null : ((InternetAddress) getMessage().getReplyTo()[0]).getPersonal();

            } catch (Exception ignored) {
            // ...it's all.....
            }
        }

        // Log.
        strLogger.append("<li>").append("From: ");
        // htmlText returns null for missing values, so a missing name or address appears as the
        // text "null" in the log.
        strLogger.append(htmlText(mstrFromPersonal)).append(" [").append(htmlText(mstrFromAddress)).append("]").append("</li>");

        // Parse body.
        try {
            // The top-level call has no enclosing body part, so null is passed. The data handler
            // decides which branch of parseBody runs.
            parseBody(null, getMessage() == null ? null : getMessage().getDataHandler(), strLogger);

        } catch (Exception e) {
            // Parse errors are logged rather than thrown, so header fields already read stay valid
            // even when the body cannot be parsed.
            log(Level.SEVERE, "Could not parse email content", e);
        }

        // Log.
        strLogger.append("</ul><p>");

        strLogger.append(CommonUtil.getTime("yyyy-MM-dd HH:mm:ss")).append(" Message loaded</p>");
        // Mark loaded.
        mfLoading = false;

        // Release objects.
        address = null;

    // -- END --
    }

    /**
     * *********************************************************************
     * loadMessageBodyAndAttachments
     *
     * Uses apache util to load the body and the attachments of the message.
     * <p>
     * If the plain content itself contains mime headers, the content is
     * parsed a second time as a new mime message.
     */
    private void loadMessageBodyAndAttachments(MimeMessage msg, StringBuffer strLogger) throws Exception {

        strLogger.append("<p>Loads body and attachments with mime util.</p>");

        // Parse.
        MimeMessageParser parser = new MimeMessageParser(msg);
        // This method runs MimeMessageParser, which is separate from the parseBody path used by
        // loadMessage.
        parser.parse();

        strLogger.append("<p>Has ").append(parser.getAttachmentList().size()).append(" attachments.</p>");
        // Save all attachments.
        for (DataSource att : parser.getAttachmentList()) {

            strLogger.append("<p>Saves attachment <strong>").append(htmlText(att.getName())).append("</strong><div>");
            // Attachments are saved raw, with no base64 step, because the parser already gives
            // decoded streams.
            saveAttachment(att.getName(), att.getInputStream(), false, strLogger);
            strLogger.append("</div></p>");

        }

        if (parser.hasPlainContent()) {
            // If the plain text holds mime content, it is parsed again in an attempt to find
            // file names and attachments.
            if (parser.getPlainContent().indexOf("Content-Type:") != -1) {
                strLogger.append("<p>Odd content of the message detected. Parses a second time....</p>");
                try {
                    // Recursive recall with saved content.
                    MimeMessage msgNew = MimeMessageUtils.createMimeMessage(null, parser.getPlainContent());
                    loadMessageBodyAndAttachments(msgNew, strLogger);

                } catch (Exception e) {
                    // A failed second parse is only logged. The plain text is then stored neither
                    // as a body nor as attachments.
                    log(Level.SEVERE, "Error trying to handle special mime message", e);

                }
            } else {
                // Save content as body part.
                strLogger.append(LogUtil.wrapCollapsible("Plain body content - " + parser.getPlainContent().length() + " bytes.", StringUtil.htmlEscape(parser.getPlainContent())));
                // Plain text is added only when it holds no embedded MIME headers, because such
                // content has been handed to the recursive parse above.
                addBodyPart(parser.getPlainContent(), "text/plain");

            }
        }

        // Html content as well.
        if (parser.hasHtmlContent()) {
            strLogger.append(LogUtil.wrapCollapsible("HTML body content - " + parser.getHtmlContent().length() + " bytes.", StringUtil.htmlEscape(parser.getHtmlContent())));
            addBodyPart(parser.getHtmlContent(), "text/html");

        }

    //-- END --
    }

    /**
     *********************************************************************
     * log
     *
     * This is the private logger, which gets the logger and prints to it.
     *
     * @param level indicates a logging level
     * @param rgMessage message parts
     *********************************************************************
     */
    public void log(Level level, Object... rgMessage) {

        if (mloggerMain != null) {
            LogUtil.log(mloggerMain, level, rgMessage);
        } else {
            // Messages are buffered until a logger is set. setLogger with the flush flag replays
            // them in their original order.
            getLogCache().add(new LogCache(level, rgMessage));

        }

        return;

    // -- END --
    }

    /**
     * *********************************************************************
     * moveToFolder
     *
     * Moves the message to a new location.
     *
     * @param strFolder new logical location of message
     * @exception MessagingException error moving message
     *********************************************************************
     */
    public void moveToFolder(String strFolder) throws MessagingException {

        // Open current folder.
        EmailUtil.openFolder(getFolder());
        try {
            // Find new folder to move to.
            Folder folderNew = getFolder().getStore().getFolder(strFolder);
            // Force to create.
            if (folderNew.exists() == false) {
                // HOLDS_FOLDERS and HOLDS_MESSAGES are separate bits, so adding them equals OR-ing
                // them, and the new folder can hold both.
                folderNew.create(Folder.HOLDS_FOLDERS + Folder.HOLDS_MESSAGES);

            }

            // Copy from current to new location.
            getFolder().copyMessages(new Message[]{getMessage()}, folderNew);
            // Mark deleted in current location.
            getMessage().setFlag(Flags.Flag.DELETED, true);
            // Expunge to commit.
            getFolder().expunge();

            folderNew = null;

        } finally {
            // Close current folder.
            EmailUtil.closeFolder(getFolder());

        // -- END --
        }
    }

    /**
     * *********************************************************************
     * parseAttachmentsOnly
     *
     * Parses a simple string attachments, with no regards to body and with
     * using of
     * <code>MimeStreamParser</code>
     *
     * @param strContent attachment fragment
     * @param strLogger log string
     *********************************************************************
     */
    private void parseAttachmentsOnly(String strContent, StringBuffer strLogger) throws MimeException, IOException {

        strLogger.append("<p>Parses attachments only (extra)</p>");
        // The handler writes to the same log buffer, so its output is nested in the surrounding
        // load log.
        ContentHandler handler = new AttachmentHandler(strLogger);
        MimeStreamParser parser = new MimeStreamParser();
        parser.setContentHandler(handler);

        // Parse.
        parser.parse(new ByteArrayInputStream(strContent.getBytes()));

    // -- END --
    }

    /**
     * *********************************************************************
     * parseBody
     *
     * Parsing the body part of data source. This can be called with a file
     * data source or multipart data source, or mime part data source. Any of the
     * values may be <code>null</code>.
     *
     * @param dh mail data handler object
     * @param strLogger logger object
     *********************************************************************
     */
    private void parseBody(BodyPart bpSource, DataHandler dh, StringBuffer strLogger)
            throws IOException, MessagingException {

        // A null data handler gives a null source, and then only the empty log table is written.
        DataSource ds = dh == null ? null : dh.getDataSource();
        BodyPart bp = null;
        Object objContent = null;
        String strFileName = null;
        Part partTmp = null;


        // Log.
        strLogger.append("Loads body part");


        // Generate table.
        strLogger.append("<dl class=\"dl-horizontal\">");
        // Only class names and escaped names are logged, to keep the HTML log readable.
        strLogger.append("<dt>Body Part</dt><dd>").append(bpSource == null ? "" : bpSource.getClass()).append("</dd>");
        strLogger.append("<dt>Data Handler</dt><dd>").append(dh == null ? "" : dh.getClass()).append("</dd>");
        strLogger.append("<dt>Data Source</dt><dd>").append(ds == null ? "" : ds.getClass()).append(ds == null ? "" : ", " + htmlText(ds.getName())).append("</dd>");
        strLogger.append("<dt>Content Type</dt><dd>").append(ds == null ? "" : htmlText(ds.getContentType())).append("</dd>");


        if (ds != null) {

            //
            // Parsed already. Multipart case.
            if (ds instanceof MultipartDataSource) {
                strLogger.append("<dt>Multipart</dt><dd>");
                strLogger.append("Part count # ").append(((MultipartDataSource) ds).getCount());
                strLogger.append("<div>");
                parseBodyMultipart((MultipartDataSource) ds, strLogger);
                strLogger.append("</div></dd>");

                //
                // Parsed already. Simple file.
            } else if (ds instanceof FileDataSource) {
                strLogger.append("<dt>File Data</dt><dd>");
                try {
                    // File names may be MIME-encoded words, so they are decoded before the file is
                    // named.
                    strFileName = MimeUtility.decodeText(((FileDataSource) ds).getFile().getName());
                    strLogger.append("Saves attachment <strong>").append(StringUtil.htmlEscape(strFileName)).append("</strong><div>");
                    // Content from a file source is already decoded, so the base64 flag is false.
                    saveAttachment(strFileName, ((FileDataSource) ds).getInputStream(), false, strLogger);

                } catch (UnsupportedEncodingException ex) {
                    // Only decoding errors are caught here. An IOException from the save leaves
                    // parseBody and is caught further up by the caller.
                    log(Level.SEVERE, "Could not add attachment info", ex);

                }
                strLogger.append("</div></dd>");

                //
                // Mime Part Data Source.
            } else if (ds instanceof MimePartDataSource) {
                strLogger.append("<dt>Mime Part</dt><dd><div>");
                parseBodyMimePart(dh, (MimePartDataSource) ds, strLogger);
                strLogger.append("</div></dd>");


            }
        }

        // Log.
        strLogger.append("</dl>");

        // Clear objects.
        ds = null;
        bp = null;
        objContent = null;
        strFileName = null;
        partTmp = null;


    }

    /**
     *********************************************************************
     * parseBodyMimePart
     *
     * Parses mime part source. This is not the traditional part source of the
     * data handler or data source.
     *
     * @param dh data handler
     * @param ds data source
     * @param strLogger logger string buffer
     */
    private void parseBodyMimePart(DataHandler dh, MimePartDataSource ds, StringBuffer strLogger)
            throws IOException, MessagingException {

        BodyPart bp = null;
        Object objContent = null;
        String strFileName = null;
        Part partTmp = null;


        try {
            // A failing getContent is logged and treated as no content, which skips every branch
            // below.
            objContent = dh.getContent();

        } catch (Exception e) {
            // I/O error.
            log(Level.SEVERE, "Could not get content from data handler", e);
            objContent = null;
        }


        try {
            // If this part is a mime part source, here the part is retrieved as well. If there is a part,
            // in this case it may have file name disposition.
            partTmp = ds.getMessageContext().getPart();
            strFileName = MimeUtility.decodeText(partTmp.getFileName());


        } catch (Exception e) {
            partTmp = null;
            strFileName = null;
        }

        // Generate table.
        strLogger.append("<dl class=\"dl-horizontal\">");
        strLogger.append("<dt>Part</dt><dd>").append(partTmp).append("</dd>");
        strLogger.append("<dt>Mime Type</dt><dd>").append(htmlText(dh.getContentType())).append("</dd>");
        strLogger.append("<dt>Content Class</dt><dd>").append(objContent == null ? "" : objContent.getClass()).append("</dd>");

        // Nothing to parse without content.
        if (objContent != null) {

            //
            // Mime multi part.
            if (objContent instanceof MimeMultipart) {
                strLogger.append("<dt>Multipart</dt><dd>Part count # ").append(((MimeMultipart) objContent).getCount()).append("<div>");
                parseBodyMimePartMultipart((MimeMultipart) objContent, strLogger);
                strLogger.append("</div></dd>");

                //
                // Simple string.
            } else if (objContent instanceof String) {

                // Content with file name is saved as attachment.
                if (strFileName != null) {
                    strLogger.append("<dt>String</dt><dd>File name: ").append(htmlText(strFileName)).append("</dd>");
                    strLogger.append("<dt>Saves as Attachent</dt><dd><div>");
                    // The String overload catches its own errors, so one failed text attachment
                    // does not stop the other parts.
                    saveAttachment(strFileName, (String) objContent, strLogger);
                    strLogger.append("</div></dd>");

                    // Has unparsed mime content hidden inside.
                } else if (objContent.toString().indexOf("Content-Type: multipart/") != -1) {
                    strLogger.append("<dt>Unparsed content</dt><dd><div>");
                    try {
                        // Parse data by mime message again.
                        MimeMessage mime = MimeMessageUtils.createMimeMessage(null, ((String) objContent).trim());
                        // To parse this mime message, we create a new mime part data source
                        // and new data handler
                        MimePartDataSource mprds = new MimePartDataSource(mime);
                        DataHandler dtt = new DataHandler(mprds);
                        // Parse the body object.
                        parseBody(null, dtt, strLogger);

                        // Attachments hidden in plain text subparts are searched separately.
                        strLogger.append("</div><div>");
                        // The second pass with MimeStreamParser catches attachments that the first
                        // pass left inside plain-text subparts. Repeated names are skipped there
                        // by hasAttachment.
                        parseAttachmentsOnly(((String) objContent).trim(), strLogger);

                    } catch (Exception e) {
                        log(Level.SEVERE, "Could not re-parse content", e);
                    }
                    strLogger.append("</div></dd>");

                } else {
                    strLogger.append("<dt>Body part</dt><dd>Encoding: ").append(htmlText(ds.getContentType())).append("</dd>");
                    // The raw content type, for example "text/plain; charset=utf-8", is passed on.
                    // addBodyPart then normalises case and a trailing semicolon.
                    this.addBodyPart(objContent.toString(), ds.getContentType());
                }

                //
                // Input stream.
            } else if (objContent instanceof InputStream) {
                strLogger.append("<dt>Stream</dt><dd>Original file name: ").append(htmlText(strFileName)).append("</dd>");
                if (strFileName == null) {
                    // The name is taken first from the Content-Disposition, then from the data
                    // source, and then generated.
                    strFileName = ds.getName();
                    strLogger.append("<dt></dt><dd>File name from data source: ").append(htmlText(strFileName)).append("</dd>");

                    if (strFileName == null) {

                        // A generated name is the current time in milliseconds plus the subtype as
                        // the extension. For example, "image/png" gives "<millis>.png", and a type
                        // without a slash gives no extension.
                        int iContentTypeSeparatorIndex = (ds.getContentType() == null) ? -1 : ds.getContentType().lastIndexOf("/");

                        // Generate name from the current time in milliseconds.
                        strFileName = System.currentTimeMillis()
                                + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));

                        strLogger.append("<dt></dt><dd>Computed file name: ").append(htmlText(strFileName)).append("</dd>");


                    }
                }
                strLogger.append("<dt>Saves Stream</dt><dd><div>");
                try {
                    // A stream failure is logged with the file name, and processing goes on with
                    // the next part.
                    saveAttachment(strFileName, (InputStream) objContent, false, strLogger);

                } catch (Exception e) {
                    log(Level.SEVERE, "Could not add attachment <b>", htmlText(strFileName), "</b> in normal way", e);
                }
                strLogger.append("</div></dd>");

                //
                // Content is saved from the stream of the mime part data source.
            } else if (ds instanceof MimePartDataSource) {

                strLogger.append("<dt>Mime Part Data Source</dt><dd>Original file name: ").append(htmlText(strFileName)).append("</dd>");
                if (strFileName == null) {
                    strFileName = ds.getName();
                    strLogger.append("<dt></dt><dd>File name from data source: ").append(htmlText(strFileName)).append("</dd>");

                    if (strFileName == null) {

                        // The same naming rule applies as for streams: disposition name, then
                        // source name, then millis plus subtype.
                        int iContentTypeSeparatorIndex = (ds.getContentType() == null) ? -1 : ds.getContentType().lastIndexOf("/");

                        // Generate name from the current time in milliseconds.
                        strFileName = System.currentTimeMillis()
                                + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));

                        strLogger.append("<dt></dt><dd>Computed file name: ").append(htmlText(strFileName)).append("</dd>");

                    }
                }
                strLogger.append("<dt>Saves Stream</dt><dd><div>");
                try {
                    // This branch reads the raw stream of the data source when the content object
                    // is neither a multipart, a string nor a stream.
                    saveAttachment(strFileName, ds.getInputStream(), false, strLogger);

                } catch (Exception e) {
                    log(Level.SEVERE, "Could not add attachment <b>", htmlText(strFileName), "</b> in normal way", e);
                }
                strLogger.append("</div></dd>");

                //
                // Try to save it as buffered image.
            } else if (objContent instanceof java.awt.image.BufferedImage) {

                strLogger.append("<dt>Buffered Image</dt><dd>Original file name: ").append(htmlText(strFileName)).append("</dd>");
                if (strFileName == null) {
                    strFileName = ds.getName();
                    strLogger.append("<dt></dt><dd>File name from data source: ").append(htmlText(strFileName)).append("</dd>");

                    if (strFileName == null) {

                        int iContentTypeSeparatorIndex = (ds.getContentType() == null) ? -1 : ds.getContentType().lastIndexOf("/");

                        // Generate name from the current time in milliseconds.
                        strFileName = System.currentTimeMillis()
                                + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));

                        strLogger.append("<dt></dt><dd>Computed file name: ").append(htmlText(strFileName)).append("</dd>");

                    }
                }
                try {
                    java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
                    String strType = ds.getContentType();
                    // Clear type.
                    strType = (strType.indexOf("/") == -1 ? strType : strType.substring(strType.indexOf("/") + 1));
                    // The image is encoded again into memory before it is saved, so the saved
                    // bytes are an encoding of the decoded image, not the original attachment
                    // bytes.
                    ImageIO.write((BufferedImage) objContent, strType, os);

                    java.io.InputStream is = new java.io.ByteArrayInputStream(os.toByteArray());
                    strLogger.append("<dt>Saves Stream</dt><dd><div>");
                    saveAttachment(strFileName, is, false, strLogger);
                    strLogger.append("</div></dd>");

                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }

                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }


                    strType = null;
                    // Release references.
                    is = null;
                    os = null;

                } catch (Exception e) {
                    log(Level.SEVERE, "Could not add attachment <b>", htmlText(strFileName), "</b> in normal way", e);
                }

                //
                // Any other content is written from the part itself.
            } else {
                strLogger.append("<dt class=\"danger\">Unrecognized Content</dt><dd>Original file name: ").append(htmlText(strFileName)).append("</dd>");
                if (strFileName == null) {
                    strFileName = ds.getName();
                    strLogger.append("<dt></dt><dd>File name from data source: ").append(htmlText(strFileName)).append("</dd>");

                    if (strFileName == null) {

                        // This is the same naming rule as in the branches above.
                        int iContentTypeSeparatorIndex = (ds.getContentType() == null) ? -1 : ds.getContentType().lastIndexOf("/");

                        // Generate name from the current time in milliseconds.
                        strFileName = System.currentTimeMillis()
                                + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));

                        strLogger.append("<dt></dt><dd>Computed file name: ").append(htmlText(strFileName)).append("</dd>");


                    }
                }

                try {
                    java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
                    // Write to the stream.
                    partTmp.writeTo(os);


                    java.io.InputStream is = new java.io.ByteArrayInputStream(os.toByteArray());
                    strLogger.append("<dt>Saves Stream</dt><dd><div>");
                    saveAttachment(strFileName, is, false, strLogger);
                    strLogger.append("</div></dd>");

                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }

                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }

                    // Release references.
                    is = null;
                    os = null;

                } catch (Exception e) {
                    log(Level.SEVERE, "Could not add attachment <b>", htmlText(strFileName), "</b> in normal way", e);
                }
            }
        }


        // Log.
        strLogger.append("</dl>");


        // Clear objects.
        bp = null;
        objContent = null;
        strFileName = null;
    // -- END --
    }

    /**
     *********************************************************************
     * parseBodyMimePartMultipart
     *
     * A mime part content may be multipart of body parts.
     *
     * @param objContent mime part data source
     * @param strLogger log string
     *********************************************************************
     */
    private void parseBodyMimePartMultipart(MimeMultipart objContent, StringBuffer strLogger) throws IOException, MessagingException {

        BodyPart bp = null;

        // Loop parts count.
        int iM = objContent.getCount();
        // Each part is logged under a number starting at 1, so the log numbering matches the order
        // of the parts.
        for (int i = 0; i < iM; i++) {

            try {
                // A part that cannot be read is logged and skipped, and the loop goes on with the
                // next index.
                bp = objContent.getBodyPart(i);

            } catch (MessagingException e1) {
                // fail
                log(Level.SEVERE, "Could not get mime multipart body", e1);
            }

            // Log part #.
            strLogger.append("<u>Part ").append(i + 1).append("</u><div>");

            try {
                if (bp != null) {
                    // Each part goes through parseBody again, so nested multiparts are handled by
                    // recursion.
                    parseBody(bp, bp.getDataHandler(), strLogger);

                }

            } catch (MessagingException e) {
                log(Level.SEVERE, "Could not parse mime multipart body", e);
                // fail
            }
            strLogger.append("</div>");


        }

        bp = null;
    // -- END --
    }

    /**
     *********************************************************************
     * parseBodyMultipart
     *
     * In case of multi part source, call this method to parse all of the
     * parts.
     *
     * @param ds multi part source
     * @param strLogger log string buffer
     *********************************************************************
     */
    private void parseBodyMultipart(MultipartDataSource ds, StringBuffer strLogger) throws IOException {

        BodyPart bp = null;

        // Loop parts count.
        int iM = ds.getCount();
        for (int i = 0; i < iM; i++) {

            try {
                // Here a failed read is not logged; only the part header is written to the log.
                bp = ds.getBodyPart(i);

            } catch (MessagingException e1) {
                // fail
            }

            // Log part #.
            strLogger.append("<p><u>Part ").append((i + 1)).append("</u></p><div>");

            try {
                if (bp != null) {
                    parseBody(bp, bp.getDataHandler(), strLogger);

                }

            } catch (MessagingException e) {
                log(Level.SEVERE, "Could not check body part", e);
                // fail
            }
            strLogger.append("</div>");

        }

        bp = null;
    // -- END --
    }

    /**
     * *********************************************************************
     * saveAttachment
     *
     * Saves attached file from "unencoded" String to local temp file.
     *
     * @param strFileName email file name in the data source
     * @param strContent file content as string
     * @param strLogger log string buffer
     *********************************************************************
     */
    private void saveAttachment(String strFileName, String strContent, StringBuffer strLogger) {

        File fileSave = null;
        FileOutputStream fos = null;
        boolean fError = true;

        try {
            fileSave = getLocalTempFile(strFileName);

            //
            // Save.
            if (fileSave != null) {

                strLogger.append("Saves attachment to local file <em>").append(htmlText(fileSave.getPath())).append("</em>");

                // Ok.
                fos = new FileOutputStream(fileSave);
                // Save to file.
                fos.write(strContent.getBytes());
                // Close file.
                fos.close();
                // Everything is fine. Add attachment and mark it.
                addAttachment(fileSave);
                // The flag is cleared only after a complete write and registration. Any earlier
                // exit leaves it set, and the finally block deletes the partial file.
                fError = false;

            } else {
                strLogger.append("<em>No local temporary file could be created to save attachment</em>");
            }

        } catch (Exception e) {
            log(Level.SEVERE, "Could not download attachment", e);

        } finally {
            // Do we have to clean?
            if (fError) {
                // Things went wrong. Delete the local file.
                FileUtil.delete(fileSave);
                // Log external error.
                log(Level.SEVERE, "Could not download attachment");

            }
        }

        // Clear objects.
        fileSave = null;
        fos = null;

    // -- END --
    }

    /**
     *********************************************************************
     * saveAttachment
     *
     * Saves attached file from given
     * <code>InputStream</code> to local temp
     * file.
     *
     * @param strFileName email file name in the data source
     * @param input input data source to read
     * @param fBase64 base64 encoding required
     * @param strLogger log string buffer
     * @exception IOException file save errors
     *********************************************************************
     */
    private void saveAttachment(String strFileName, InputStream input, boolean fBase64, StringBuffer strLogger) throws IOException {

        File fileSave = null;
        FileOutputStream fos = null;
        // The copy buffer is 16384 bytes, and each read writes only the bytesRead it returned.
        byte buf[] = new byte[16384];
        int bytesRead;
        boolean fError = true;

        try {
            // Compute temp save file name.
            fileSave = getLocalTempFile(strFileName);

            //
            // Save.
            if (fileSave != null) {

                strLogger.append("Saves attachment to local file <em>").append(htmlText(fileSave.getPath())).append("</em>");

                // Ok.
                fos = new FileOutputStream(fileSave);

                // Checks encoding. Base64 content is decoded when requested.
                if (!fBase64) {
                    // Read from input stream.
                    while ((bytesRead = input.read(buf)) != -1) {
                        fos.write(buf, 0, bytesRead);

                    }
                } else {
                    // Decode base64 from attachment.
                    Base64.getMimeDecoder().wrap(input).transferTo(fos);

                }

                // Close file.
                fos.close();
                // Everything is fine. Add attachment and mark it.
                addAttachment(fileSave);
                // This method throws instead of catching. The finally block still removes a
                // partial file before the exception reaches the caller.
                fError = false;

            } else {
                strLogger.append("<em>No local temporary file could be created to save attachment</em>");
            }

        } finally {
            // Do we have to clean?
            if (fError) {
                // Things went wrong. Delete the local file.
                FileUtil.delete(fileSave);
                // Log external error.
                log(Level.SEVERE, "Could not download attachment");

            }
        }

        // Clear objects to save memory.
        fileSave = null;
        fos = null;
        buf = null;

    // -- END --
    }

    /**
     * *********************************************************************
     * setLogger
     *
     * Helper function to handle logging. If a proper logger is not passed, the
     * logging should be cached.
     * <p>
     * If a new logger is passed with flush flag, the cached logging is
     * immediately put to log.
     *
     * @param logger main logger
     * @param fUseCachedLogging flush cached logs
     *********************************************************************
     */
    public void setLogger(java.util.logging.Logger logger, boolean fUseCachedLogging) {

        // Save logger reference.
        mloggerMain = logger;

        // Flush and clean.
        if (fUseCachedLogging) {

            // Print all messages to logger.
            for (LogCache cache : getLogCache()) {
                // The logger is assigned before this loop, so the replay goes straight to it
                // instead of back into the cache being iterated.
                log(cache.getLevel(), cache.getMessage());

            }
        }

        // Release cached logging.
        getLogCache().clear();

    // -- END --
    }

    /**
     * *********************************************************************
     * toString
     *
     * String value for this email message.
     *
     * @return descriptor string of the email, log default 
     *********************************************************************
     */
    @Override
    public String toString() {

        String str = null;
        
        try {
        
            // The getters used here trigger a full load, including saving attachments to disk, so
            // even a log line can start the parse.
            str = "Email Message"
                    + "[ID=" + getMessageID()
                    + ", DELETED=" + isDeleted()
                    + ", SEEN=" + isSeen()
                    + ", subject=" + getSubject()
                    + ", sender address=" + getFromAddress()
                    + ", sender name=" + getFromPersonal()
                    + ", sent=" + (getSentDate() == null ? "-" : CommonUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss"))
                    + ", received=" + (getReceivedDate() == null ? "-" : CommonUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss"))
                    + "]";
            
        } catch (MessagingException e) {
            // Report basic values if failed.
            str = "Email message [unable to parse - " + getMessageID() + "]";

        }
        
        return str;
        
    }

    // -------------------------------------------------------------------------
    // Attachment handler class.
    // -------------------------------------------------------------------------
    public class AttachmentHandler implements ContentHandler {
        private StringBuffer mstrLogger;
        /**
         * Transfer encoding, disposition and file name describe the part being parsed. They are
         * overwritten by each header field and reset only at startMessage.
         */
        private String mstrTransferEncoding;	// Global field for current transfer encoding status.
        private String mstrDisposition;			// Current disposition.
        private String mstrFileName;			// Current file name.


        // Constructor - initialize the logger.
        public AttachmentHandler(StringBuffer strLogger) {
            mstrLogger = strLogger;

        // -- END --
        }

        private StringBuffer getLogger() {
            // A null buffer from the constructor is replaced, so log calls never fail. That output
            // is then not part of the caller's log.
            if (mstrLogger == null) {
                mstrLogger = new StringBuffer();

            }
            return mstrLogger;
        }

        @Override
        public void startMessage() throws MimeException {
            log("startMessage()");

            // New message found, reset part info.
            mstrTransferEncoding = null;
            mstrDisposition = null;
            mstrFileName = null;

        // -- END --
        }

        @Override
        public void endMessage() throws MimeException {
            log("endMessage()");

        // -- END --
        }

        @Override
        public void startBodyPart() throws MimeException {
            log("startBodyPart()");

        // -- END --
        }

        @Override
        public void endBodyPart() throws MimeException {
            log("endBodyPart()");

        // -- END --
        }

        @Override
        public void startHeader() throws MimeException {
            log("startHeader()");

        // -- END --
        }

        @Override
        public void field(Field rawField) throws MimeException {
            log("field(" + rawField.getName() + ")");

            // Transfer encoding info.
            if (rawField.getName().equals("Content-Transfer-Encoding")) {
                mstrTransferEncoding = rawField.getBody();
                EmailMessage.this.log(Level.FINE, "Sets transfer encoding: " + htmlText(mstrTransferEncoding));

                // Disposition info.
            } else if (rawField.getName().equals("Content-Disposition")) {
                mstrDisposition = rawField.getBody();
                EmailMessage.this.log(Level.FINE, "Sets disposition: " + htmlText(mstrDisposition));

            }

            // Set file name.
            if (rawField.getBody().indexOf("filename=\"") != -1) {
                mstrFileName = rawField.getBody();
                // 10 is the length of filename=" including the quote. For example, attachment;
                // filename="a.pdf" gives a.pdf, cut at the next quote.
                mstrFileName = mstrFileName.substring(mstrFileName.indexOf("filename=\"") + 10);
                mstrFileName = mstrFileName.substring(0, mstrFileName.indexOf("\""));

                // Log.
                EmailMessage.this.log(Level.FINE, "Sets file name: " + htmlText(mstrFileName));
            }

        // -- END --
        }

        @Override
        public void endHeader() throws MimeException {
            log("endHeader()");

        // -- END --
        }

        @Override
        public void preamble(InputStream is) throws MimeException, IOException {
            log("preamble()");

        // -- END --
        }

        @Override
        public void epilogue(InputStream is) throws MimeException, IOException {
            log("epilogue(...)");

            // Parse the whole file, may have other parts.
            parseAttachmentsOnly(StringUtil.read(is).trim(), getLogger());

        // -- END --
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            log("startMultipart(" + bd.getMimeType() + ")");

        // -- END --
        }

        @Override
        public void endMultipart() throws MimeException {
            log("endMultipart()");

        // -- END --
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
            log("body(" + bd.getMimeType() + ", media: " + bd.getMediaType() + ")");

            //
            // Handle specific parts only.
            if (mstrDisposition != null
                    && mstrDisposition.toLowerCase().startsWith("attachment")) {

                // Handle. Decoding and IO errors go up to MimeStreamParser and end the extra parse.
                if (mstrFileName != null
                        && hasAttachment(mstrFileName) == false) {
                    // Names already saved are skipped, so the same attachment found by both
                    // parse passes is stored only once. The transfer encoding decides whether
                    // the stream is decoded from base64.
                    saveAttachment(mstrFileName, is, "base64".equalsIgnoreCase(mstrTransferEncoding), getLogger());

                }
            }

        // -- END --
        }

        @Override
        public void raw(InputStream is) throws MimeException, IOException {
            log("raw()");

        }

        /**
         ****************************************************************************************
         * log
         *
         * Log given string to log buffer.
         *
         * @param str message to log
         ****************************************************************************************
         */
        public void log(String str) {
            getLogger().append("<p>### ").append(htmlText(str)).append("</p>");

        // -- END --
        }
    }

    // -------------------------------------------------------------------------
    // Private fields.
    // -------------------------------------------------------------------------
    // Loading status info.
    private Boolean mfLoaded = false;
    /**
     * This flag guards against reentrant loads. It is true only while loadMessage is running.
     */
    private boolean mfLoading;
    //
    // Message properties.
    private String mstrID;
    /**
     * Loaded fields are filled only by loadMessage and stay null when the header is missing or
     * unreadable.
     */
    private java.util.Date mdateReceived;
    private java.util.Date mdateSent;
    private String mstrSubject;
    private String mstrFromAddress;
    private String mstrFromPersonal;
    // Attachment list. Items in this list are
    // objects of EmailAttachment type.
    private java.util.List<EmailAttachment> mlstAttachment;
    // Body object, container of message contents.
    private java.util.Map<String, String> mmapBodyText;
    // Helper local file download folder.
    private File mfileDownloadFolder;
    // Cached logging values.
    private java.util.List<LogCache> mlstLog;
}
