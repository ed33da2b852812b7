package se.obmevo.core.email;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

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
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * Represents email information, nor an email nor containing an email, intended to to store as much information as possible
 */
public class LEmailData implements Serializable, IItemWrapper
{
	/** Serial UID */
	static final long	serialVersionUID	= 445545254L;

	/**
	 * Add an attachment to attachments
	 * 
	 * @param fileSaved The saved attachment
	 * @param strLog Logging
	 */
	private void addAttachment(File fileSaved, StringBuffer strLog)
	{
		// Log
		if (strLog != null)
			strLog.append("Adds attachment information, file: <b>").append(fileSaved.getPath()).append("</b>, length: <b>")
					.append(fileSaved.length()).append(" bytes</b>");
		// Add property
		getAttachments().add(new LEmailAttachment(getObjectID(), fileSaved.getPath(), fileSaved.getName(), fileSaved.length()));
	}

	/**
	 * Add a body part/section
	 * 
	 * @param strPart The body data
	 * @param strEnc The encoding
	 * @param strLog Logging
	 */
	private void addBodyPart(String strPart, String strEnc, StringBuffer strLog)
	{
		String strData = null;
		// Body keys are trimmed, lowercased content types. Example: " Text/Plain; charset=UTF-8;"
		// becomes "text/plain; charset=utf-8" once the trailing semicolon is cut below. getBody
		// lookups must therefore be lowercase.
		String strRealEnc = strEnc.trim().toLowerCase();

		// Log it
		if (strLog != null)
			strLog.append("Adds body part ").append(strEnc).append(", ").append(strPart == null ? 0 : strPart.length()).append(" characters");

		// Cleanup encoding (if bad)
		if (strRealEnc.endsWith(";"))
			strRealEnc = strRealEnc.substring(0, strRealEnc.length() - 1);

		// Append data to what is already stored under the cleaned up encoding
		strData = mhsBody.get(strRealEnc);
		// Sections with the same cleaned content type are concatenated in arrival order, not
		// replaced.
		strData = strData == null ? "" : strData;
		strData += strPart;

		// Save it into the hash map
		mhsBody.put(strRealEnc, strData);

		// complete
		strData = null;
		strRealEnc = null;
	}

	/**
	 * Nullify, free stuff
	 * 
	 * @param logger Optional for logging
	 */
	public void close(LogListener logger)
	{
		// Delete download folder (if any)
		if (mfileDownloadFolder != null)
		{
			if (logger != null && logger.isLogging(Level.FINER))
				logger.log(Level.FINER, LUtil.getLogMessage("Deleting temporary email download folder <b>" + mfileDownloadFolder.getPath() + "</b>", 101));
			// The delete removes every saved attachment file under this folder. Entries in the
			// attachment list still hold those paths afterwards.
			LUtil.delete(mfileDownloadFolder, logger);
			mfileDownloadFolder = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o)
	{
		// Check for null
		if (o != null && o instanceof LEmailData && ((LEmailData) o).getObjectID().equals(this.getObjectID()))
			return true;
		// Equality rests on the object ID alone, whatever the other fields hold.
		return false;
	}

	/**
	 * Parse XML into object
	 * 
	 * @param elRoot The root element
	 */
	@Override
	public void fromXML(Element elRoot)
	{
		String strObjectID = null;
		try
		{
			// The object-id attribute is applied only when non-empty. Every element is optional: a
			// missing one or a failing read leaves that field unchanged.
			strObjectID = (String) LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
		}
		catch (XPathExpressionException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		if (strObjectID != null && !strObjectID.isEmpty())
			setObjectID(strObjectID);

		// Id
		try
		{
			// The <id> element becomes the weak ID, which getObjectID uses when no message is
			// attached and no object ID is cached.
			setWeakID(LUtil.getNodeValue(elRoot.getElementsByTagName("id").item(0)));
		}
		catch (Exception e)
		{
		}

		// Subject
		try
		{
			setSubject(LUtil.getNodeValue(elRoot.getElementsByTagName("subject").item(0)));
		}
		catch (Exception e)
		{
		}

		// From address
		try
		{
			setFromAddress(LUtil.getNodeValue(elRoot.getElementsByTagName("fromAddress").item(0)));
		}
		catch (Exception e)
		{
		}

		// From personal
		try
		{
			setFromPersonal(LUtil.getNodeValue(elRoot.getElementsByTagName("fromPersonal").item(0)));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * @return the number of attachments
	 */
	public int getAttachmentCount()
	{
		return getAttachments().size();
	}

	/**
	 * @return all attachments saved
	 */
	public List<LEmailAttachment> getAttachments()
	{
		// Created lazily
		if (mvAttachment2 == null)
			mvAttachment2 = new ArrayList<>();

		return mvAttachment2;
	}

	/**
	 * @return the body, looking for text/plain then html then other content
	 */
	public String getBody()
	{
		// Find the text/plain body section
		String strRes = getBody("text/plain");
		Iterator<String> enm = null;

		// No text/plain data piece found so find first HTML piece
		if (strRes == null || strRes.length() < 1)
		{
			strRes = getBody("text/html");

			// No HTML data, so select first part of data hash map
			if (strRes == null || strRes.length() < 1)
			{
				// HashMap iteration order is unspecified, so with several remaining sections the
				// one chosen here is arbitrary.
				enm = mhsBody.keySet().iterator();
				if (enm != null && enm.hasNext())
					strRes = getBody(enm.next());
			}
		}

		return strRes;
	}

	/**
	 * @param strEnc The content type
	 * @return the current body content for a given data type/content like text/plain, text/html etc
	 */
	public String getBody(String strEnc)
	{
		// Prepare
		String strResult = null;
		Iterator<String> enm = null;
		String strTmp = null;

		// Is there any body at all?
		if (mhsBody != null)
		{
			// An exact key is tried first, then the first key starting with strEnc, so
			// "text/plain" matches "text/plain; charset=utf-8". Matching is case-sensitive against
			// lowercase keys. Null is returned when nothing matches.
			if (mhsBody.containsKey(strEnc))
				// Perfect hit
				strResult = mhsBody.get(strEnc);
			else
			{
				// Search for a close enough hit
				enm = mhsBody.keySet().iterator();
				while (enm != null && enm.hasNext() && strResult == null)
				{
					strTmp = enm.next();
					if (strTmp.startsWith(strEnc))
						// Close enough hit
						strResult = mhsBody.get(strTmp);
				}
			}
		}

		// Complete
		enm = null;
		strTmp = null;
		return strResult;
	}

	/**
	 * @return The email ID
	 * @param msgEmail The email message to get email ID info from (as a one-liner safe string)
	 * @throws MessagingException In case of failure
	 */
	public final static String getEmailID(Message msgEmail) throws MessagingException
	{
		// Construction buffer
		StringBuffer strResult = new StringBuffer();

		// Get email message ID
		try
		{
			// Only a MimeMessage supplies a message ID. Any failure leaves the buffer empty, which
			// forces the composed ID below.
			if (msgEmail != null && msgEmail instanceof MimeMessage)
				strResult.append(LUtil.stringStrip(((MimeMessage) msgEmail).getMessageID()));
		}
		catch (Exception e)
		{
		}

		// No usable message ID, create own one
		if (strResult.length() < 10)
		{
			// If there already is something
			if (strResult.length() > 0)
				strResult.append("-");

			// Sent/received date, sender
			try
			{
				// This block runs only when the stripped message ID is shorter than 10 characters.
				// It appends sent time, a dash, received time and sender. For a null message the
				// result is "----": one dash each for sent, separator, received and sender. A
				// getter that throws appends nothing for its slot.
				strResult.append(msgEmail != null && msgEmail.getSentDate() != null ? msgEmail.getSentDate().getTime() : "-");
			}
			catch (MessagingException e)
			{
			}
			strResult.append("-");
			try
			{
				strResult.append(msgEmail != null && msgEmail.getReceivedDate() != null ? msgEmail.getReceivedDate().getTime() : "-");
			}
			catch (MessagingException e)
			{
			}
			try
			{
				strResult.append(msgEmail != null && msgEmail.getFrom() != null && msgEmail.getFrom().length >= 1 ? LUtil.stringStrip(msgEmail.getFrom()[0].toString())
						: "-");
			}
			catch (MessagingException e)
			{
			}
		}

		// Complete
		return strResult.toString();
	}

	/**
	 * @return the email folder instance, if available
	 */
	public Folder getFolder()
	{
		return mmsg == null ? null : mmsg.getFolder();
	}

	/**
	 * @return The sender from a Message object
	 * @param msg The email
	 */
	private static InternetAddress getFrom(Message msg)
	{
		String[] rgstrValue = null;
		String strValue = null;
		String strTmp = null;
		InternetAddress address = null;

		try
		{
			// Used when getFrom() could not give an InternetAddress. Only the first raw From
			// header is examined.
			rgstrValue = msg.getHeader("From");
		}
		catch (Exception e)
		{
		}
		strValue = rgstrValue != null && rgstrValue.length >= 1 ? rgstrValue[0] : "";

		// Strip from address
		int iIndex = strValue.indexOf("<");
		if (iIndex != -1)
		{
			strTmp = strValue.substring(iIndex + 1).trim();
			iIndex = strTmp.indexOf(">");
			strTmp = strTmp.substring(0, iIndex == -1 ? strTmp.length() : iIndex).trim();

			// Got it, set it if possible
			try
			{
				address = new InternetAddress(strTmp);
			}
			catch (Exception e)
			{
				// On a parse failure the address stays null, so the personal name below is skipped
				// and null is returned.
				System.err.println("Could not parse email 'from' address (" + strTmp + "): " + e.getMessage());
				e.printStackTrace();
			}
		}

		// Get personal name
		iIndex = strValue.indexOf("<");
		// Only one leading and one trailing quote are removed from the text before '<'.
		if (address != null && iIndex != -1)
		{
			strTmp = strValue.substring(0, iIndex).trim();

			// Remove starting/ending quotes
			if (strTmp.startsWith("\""))
				strTmp = strTmp.substring(1);
			if (strTmp.endsWith("\""))
				strTmp = strTmp.substring(0, strTmp.length() - 1);

			// Got it, set it if possible
			try
			{
				address.setPersonal(strTmp);
			}
			catch (Exception e)
			{
				System.err.println("Could not parse email 'from' personal name (" + strTmp + "): " + e.getMessage());
				e.printStackTrace();
			}
		}

		// Complete
		rgstrValue = null;
		strValue = null;
		strTmp = null;
		return address;
	}

	/**
	 * @return the from address
	 */
	public String getFromAddress()
	{
		return mstrFromAddress;
	}

	/**
	 * @return the from personal name
	 */
	public String getFromPersonal()
	{
		return mstrFromPersonal;
	}

	/**
	 * @return Last modified is not defined
	 */
	@Override
	public long getLastModified()
	{
		return 0;
	}

	/**
	 * @return Length is not defined
	 */
	@Override
	public long getLength()
	{
		return 0;
	}

	/**
	 * Get a local temp file to save email info in (email info might come from different parts and must therefore be specified in temp files)
	 * 
	 * @param strFileName The original file name
	 * @return The temp file
	 * @throws IOException In case of failure
	 */
	private File getLocalTempFile(String strFileName) throws IOException
	{
		File fileTmp = null;

		// A null or empty name throws IOException, so every caller must supply a name.
		if (strFileName != null && strFileName.length() >= 1)
		{
			// Get temp folder, need to do this file operation in order to find temp folder
			if (mfileDownloadFolder == null)
			{
				try
				{
					// The temp file only serves to locate the system temp folder and is deleted
					// right after.
					fileTmp = LUtil.createTempFile("LSE-email", ".tmp");
				}
				catch (Exception e)
				{
				}

				// Error, unavailable
				if (fileTmp == null)
					throw new IOException("Temp file can not be created");

				// Temp file itself is not needed
				fileTmp.delete();

				// Take parent folder
				fileTmp = fileTmp.getParentFile();

				// Add own download folder
				mfileDownloadFolder = new File(fileTmp, "L-" + LUtil.string2safeFileName(getObjectID()));
				// The folder name comes from the object ID at first use. The folder is reused for
				// every later attachment of this object until close or setMessage drops it.
				mfileDownloadFolder.deleteOnExit();
				mfileDownloadFolder.mkdirs();
			}

			// Create folder for email attachment/data
			fileTmp = new File(mfileDownloadFolder, "L-" + UUID.randomUUID().toString());
			// Each attachment gets its own random subfolder, so two attachments with the same file
			// name do not overwrite each other.
			fileTmp.mkdirs();

			// Create temp file in that folder with original file name
			fileTmp = new File(fileTmp, LUtil.string2safeFileName(strFileName, false));
		}
		else
			throw new IOException("File name is empty");

		// Complete
		return fileTmp;
	}

	/**
	 * @return the email message, if available
	 */
	public Message getMessage()
	{
		// mmsg is transient, so a deserialized copy returns null here and counts as a weak
		// reference.
		return mmsg;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return getObjectID();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getObjectID()
	{
		// The result is cached once non-null: the weak ID when no message is attached, otherwise
		// the message ID. setMessage clears the cache and setObjectID overrides it. A null result
		// is not cached and is recomputed on the next call.
		if (mstrObjectID == null)
			mstrObjectID = isWeakReference() ? mstrIDWeak : mstrID;
		return mstrObjectID;
	}

	/**
	 * @return the flag value of the email at the time it was set (as it is when the original Message object is virtually deleted)
	 */
	public boolean getOriginalFlagSeen()
	{
		// This is a snapshot taken in setMessage and is not refreshed if the server flag changes
		// later.
		return mfFlagSeen;
	}

	/**
	 * @return the received date
	 */
	public Date getReceivedDate()
	{
		return mdateReceived;
	}

	/**
	 * @return The received date from a Message object
	 * @param msg The email
	 */
	private static Date getReceivedDate(Message msg)
	{
		// Header format
		String[] rgstrFormat = { "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z" };
		int i = 0;
		SimpleDateFormat df = null;
		String[] rgstrValue = null;
		String strTmp = null;
		Date date = null;
		int iIndex = 0;
		Calendar cal = null;

		// Read headers
		try
		{
			rgstrValue = msg.getHeader("Received");
		}
		catch (Exception e)
		{
		}
		// Only the first Received header is used. A missing header yields an empty string, which
		// fails both formats and ends in the current time.
		strTmp = rgstrValue != null && rgstrValue.length >= 1 ? rgstrValue[0] : "";

		// Cut out date from beginning
		iIndex = strTmp.indexOf(";");
		if (iIndex != -1)
		{
			// The date follows the first ';'. Anything up to the first ',' (the weekday) is then
			// dropped. Without a comma indexOf returns -1 and substring(0) keeps the whole text.
			strTmp = strTmp.substring(iIndex + 1).trim();
			iIndex = strTmp.indexOf(",");
			strTmp = strTmp.substring(iIndex + 1).trim();
		}

		// Match date format
		while (i < rgstrFormat.length)
		{
			// The numeric zone pattern is tried before the zone name pattern. Locale.ENGLISH lets
			// English month names parse whatever the JVM default locale is.
			df = new SimpleDateFormat(rgstrFormat[i], Locale.ENGLISH);
			// Try parsing
			try
			{
				date = df.parse(strTmp);
				break;
			}
			catch (Exception e)
			{
				date = null;
			}

			i++;
		}

		// Cannot parse received date, assume it was received just now
		if (date == null)
		{
			// An unparseable header falls back to now, so this method never returns null.
			cal = Calendar.getInstance();
			date = cal.getTime();
		}

		// Complete
		rgstrFormat = null;
		df = null;
		rgstrValue = null;
		strTmp = null;
		cal = null;
		return date;
	}

	/**
	 * @return the date this email was sent
	 */
	public Date getSentDate()
	{
		return mdateSent;
	}

	/**
	 * @return Simple info
	 */
	public String getShortInfo()
	{
		StringBuffer str = new StringBuffer();
		str.append(getFromAddress());
		str.append(", ");
		str.append(getSubject());
		return str.toString();
	}

	/**
	 * @return the email store, if available
	 */
	public Store getStore()
	{
		// Null when no message or no folder is attached.
		return mmsg == null || mmsg.getFolder() == null ? null : mmsg.getFolder().getStore();
	}

	/**
	 * @return the subject line
	 */
	public String getSubject()
	{
		return mstrSubject;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWeakReference()
	{
		// No associated JavaMail object
		if (getMessage() == null)
			return true;
		return false;
	}

	/**
	 * Parse the body of the message
	 * 
	 * @param bpSource The source body part
	 * @param dh The data handler
	 * @param strLog Logging
	 * @throws IOException In case of failure
	 */
	private void parseBody(BodyPart bpSource, DataHandler dh, StringBuffer strLog) throws IOException
	{
		// Recursive walk: multipart sources and multipart content are split part by part. Leaf
		// parts become body sections or saved attachments. A null data handler adds nothing.
		DataSource ds = dh == null ? null : dh.getDataSource();
		BodyPart bp = null;
		Object objContent = null;
		String strFileName = null;
		Part partTmp = null;

		// Log
		if (strLog != null)
		{
			strLog.append("<ul>");
			strLog.append("<div>Checks body part: ").append(bpSource == null ? "NULL" : bpSource.getClass()).append(" with data handler: ")
					.append(dh == null ? "NULL" : dh.getClass()).append(" and data source: ").append(ds == null ? "NULL" : ds.getClass()).append("</div>");
		}

		// Data source exists
		if (ds != null)
		{
			// Multipart
			if (ds instanceof MultipartDataSource)
			{
				if (strLog != null)
					strLog.append("<div>Multipart data source has ").append(((MultipartDataSource) ds).getCount()).append(" parts<ol>");

				// Each part logs into its own buffer, which is appended to the parent log after
				// parsing.
				int iM = ((MultipartDataSource) ds).getCount();
				for (int i = 0; i < iM; i++)
				{
					if (strLog != null)
						strLog.append("<li>");

					// Get body part
					try
					{
						bp = ((MultipartDataSource) ds).getBodyPart(i);
					}
					catch (MessagingException e)
					{
					}

					// Parse body
					try
					{
						StringBuffer strLog2 = new StringBuffer();
						if (bp != null)
							parseBody(bp, bp.getDataHandler(), strLog2);
						strLog.append(strLog2.toString());
						strLog2 = null;
					}
					catch (MessagingException e)
					{
						if (strLog != null)
							strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not check body part", e));
					}

					if (strLog != null)
						strLog.append("</li>");
				}
				if (strLog != null)
					strLog.append("</ol></div>");
			}

			// Read from file attachment source
			else if (ds instanceof FileDataSource)
			{
				try
				{
					if (strLog != null)
						strLog.append("<div>File data source found</div>");
					StringBuffer strLog2 = new StringBuffer();

					// Get attachment name
					strFileName = MimeUtility.decodeText(((FileDataSource) ds).getFile().getName());

					// Save attachment file locally and register it internally
					saveAttachment(strFileName, ((FileDataSource) ds).getInputStream(), strLog2);
					if (strLog != null)
						strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));

					// Recycle
					strLog2 = null;
				}
				catch (UnsupportedEncodingException e)
				{
					if (strLog != null)
						strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment info", e));
				}
			}

			// Read from part attachment source
			else if (ds instanceof MimePartDataSource)
			{
				// There are two possible content of this string:
				// a file name (to add as attachment) or some simple string/form (to add as body data)
				// First try get content and see what happens

				// Log
				if (strLog != null)
					strLog.append("<div>Mime part data source found</div>");

				// Might just be simple content as attachment filename
				try
				{
					objContent = dh.getContent();
				}
				catch (Exception e)
				{
					// Log
					if (strLog != null)
						strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get content from mime part data source", e));
					objContent = null;
				}

				// Might find file name from data source part message headers
				try
				{
					// Any failure reading the part's file name leaves strFileName null. That null
					// decides below whether String content becomes body or attachment.
					partTmp = ((MimePartDataSource) ds).getMessageContext().getPart();
					strFileName = MimeUtility.decodeText(partTmp.getFileName());
				}
				catch (Exception e)
				{
					partTmp = null;
					strFileName = null;
				}

				// Check text content
				if (strLog != null)
					strLog.append("<div>Data source content: " + (objContent == null ? "NULL" : objContent.getClass()) + "</div>");

				// No content, ignore
				if (objContent != null)
				{
					// This is a multipart
					if (objContent instanceof MimeMultipart)
					{
						int iC;
						try
						{
							// A failing count is treated as zero parts, so the multipart is
							// skipped.
							iC = ((MimeMultipart) objContent).getCount();
						}
						catch (Exception e)
						{
							if (strLog != null)
								strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get count of multipart content", e));
							iC = 0;
						}
						if (strLog != null)
							strLog.append("<div>Multipart has ").append(iC).append(" parts.. parsing individually</div><ol>");

						StringBuffer strLog2 = new StringBuffer();
						int iM = iC;
						for (int i = 0; i < iM; i++)
						{
							// Get individual part
							try
							{
								bp = ((MimeMultipart) objContent).getBodyPart(i);
							}
							catch (MessagingException e)
							{
								if (strLog != null)
									strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get individual part's body", e));
							}

							strLog.append("<li>");

							// Parse individual part
							strLog2.setLength(0);
							try
							{
								if (bp != null)
									parseBody(bp, bp.getDataHandler(), strLog2);
							}
							catch (MessagingException e)
							{
								if (strLog != null)
									strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not parse individual part's body", e));
							}

							// Log
							strLog.append("</li>");
						}

						// Complete
						strLog2 = null;
						if (strLog != null)
							strLog.append("</ol>");
					}

					// Just some text, could be attachment
					else if (objContent instanceof String)
					{
						StringBuffer strLog2 = new StringBuffer();
						if (strLog != null)
							strLog.append("<div>String content</div>");

						// This is a filename, save as attachment
						if (strFileName != null)
						{
							// Save as string and register internally
							saveAttachment(strFileName, objContent.toString(), strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));
						}
						// This is body data
						else
						{
							// Add body part
							addBodyPart(objContent.toString(), ds.getContentType(), strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Adds body part", strLog2.toString()));
						}

						// Complete
						strLog2 = null;
					}

					// Read from stream/reader
					else if (objContent instanceof InputStream)
					{
						// Try get file name if none was found
						if (strFileName == null)
						{
							// Name fallback is the data source name, then the current milliseconds
							// plus the content subtype. At time 1000 with "application/pdf" this
							// gives "1000.pdf". No content type gives just "1000".
							strFileName = ds.getName();
							if (strFileName == null)
							{
								int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
								strFileName = System.currentTimeMillis() + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));
							}
							if (strLog != null)
								strLog.append("<div>No file name found, calculated file name: <b>").append(strFileName).append("</b></div>");
						}

						// Add attachment data source
						try
						{
							StringBuffer strLog2 = new StringBuffer();
							// The content stream is not closed by saveAttachment.
							saveAttachment(strFileName, (InputStream) objContent, strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));
							strLog2 = null;
						}
						catch (Exception e1)
						{
							if (strLog != null)
								strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>" + strFileName + "</b> in normal way", e1));
						}
					}

					// Unknown, write out content according to content type
					else if (ds instanceof MimePartDataSource)
					{
						// Log
						if (strLog != null)
							strLog.append("<div>Mime part data source<br />Part: ").append(partTmp).append("<br />Data handler: ").append(dh)
									.append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ")
									.append(ds.getContentType()).append("<br />File name: ").append(strFileName).append("<br />Content class: ")
									.append(objContent == null ? "?" : objContent.getClass().toString()).append("</div>");

						// Try get file name if none was found
						if (strFileName == null)
						{
							strFileName = ds.getName();
							if (strFileName == null)
							{
								int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
								strFileName = System.currentTimeMillis() + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));
							}
							if (strLog != null)
								strLog.append("<div>No file name found, calculated file name: <b>").append(strFileName).append("</b></div>");
						}

						// Add input stream
						try
						{
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, ((MimePartDataSource) ds).getInputStream(), strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));
							strLog2 = null;
						}
						catch (Exception e1)
						{
							if (strLog != null)
								strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>" + strFileName + "</b> in normal way", e1));
						}
					}

					// Is Image
					else if (objContent instanceof BufferedImage)
					{
						// Debug log
						if (strLog != null)
							strLog.append("<div>Buffered Image<br />Part: ").append(partTmp).append("<br />Data handler: ").append(dh)
									.append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ")
									.append(ds.getContentType()).append("<br />File name: ").append(strFileName).append("<br />Content class: ")
									.append(objContent == null ? "?" : objContent.getClass().toString()).append("</div>");

						// Try get file name if none was found
						if (strFileName == null)
						{
							strFileName = ds.getName();
							if (strFileName == null)
							{
								int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
								strFileName = System.currentTimeMillis() + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));
							}
							if (strLog != null)
								strLog.append("<div>No file name found, calculated file name: <b>").append(strFileName).append("</b></div>");
						}

						// Add input stream
						ByteArrayOutputStream os = null;
						InputStream is = null;
						String strType = null;
						try
						{
							os = new ByteArrayOutputStream();
							strType = ds.getContentType();
							strType = strType.indexOf("/") == -1 ? strType : strType.substring(strType.indexOf("/") + 1);
							ImageIO.write((BufferedImage) objContent, strType, os);
							// Create input stream
							is = new ByteArrayInputStream(os.toByteArray());

							// Save it
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, is, strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));
							strLog2 = null;
						}
						catch (Exception e1)
						{
							if (strLog != null)
								strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>" + strFileName + "</b> in normal way", e1));
						}

						// Complete
						try
						{
							is.close();
						}
						catch (Exception e)
						{
						}
						try
						{
							os.close();
						}
						catch (Exception e)
						{
						}
						strType = null;
						is = null;
						os = null;
					}

					// Unknown content, catch error
					else
					{
						// Debug log
						if (strLog != null)
							strLog.append("<div>Unrecognized content<br />Part: ").append(partTmp).append("<br />Data handler: ").append(dh)
									.append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ")
									.append(ds.getContentType()).append("<br />File name: ").append(strFileName).append("<br />Content class: ")
									.append(objContent == null ? "?" : objContent.getClass().toString()).append("</div>");

						// Try get file name if none was found
						if (strFileName == null)
						{
							strFileName = ds.getName();
							if (strFileName == null)
							{
								int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
								strFileName = System.currentTimeMillis() + (iContentTypeSeparatorIndex == -1 ? "" : "." + ds.getContentType().substring(iContentTypeSeparatorIndex + 1));
							}
							if (strLog != null)
								strLog.append("<div>No file name found, calculated file name: <b>").append(strFileName).append("</b></div>");
						}

						// Add input stream
						ByteArrayOutputStream os = null;
						InputStream is = null;
						try
						{
							os = new ByteArrayOutputStream();
							partTmp.writeTo(os);
							// Create input stream
							is = new ByteArrayInputStream(os.toByteArray());

							// Save it
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, is, strLog2);
							if (strLog != null)
								strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>" + strFileName + "</b>", strLog2.toString()));
							strLog2 = null;
						}
						catch (Exception e1)
						{
							if (strLog != null)
								strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>" + strFileName + "</b> in normal way", e1));
						}

						// Complete
						try
						{
							is.close();
						}
						catch (Exception e)
						{
						}
						try
						{
							os.close();
						}
						catch (Exception e)
						{
						}
						is = null;
						os = null;
					}
				}
			}
		}

		// Complete
		ds = null;
		bp = null;
		objContent = null;
		strFileName = null;
	}

	/**
	 * Save the attachment data to a file
	 * 
	 * @param strFileName The name of the written file
	 * @param strContent The content data
	 * @param strLog Logging
	 */
	private void saveAttachment(String strFileName, String strContent, StringBuffer strLog)
	{
		File fileSave = null;
		FileOutputStream fos = null;
		// The flag stays true until the file is written and registered, so the finally block
		// deletes a partial file on any failure. This overload logs errors instead of throwing.
		boolean fError = true;

		try
		{
			// Write to local file
			fileSave = getLocalTempFile(strFileName);

			// Open file
			if (strLog != null)
				strLog.append("<div>Writes attachment to local file: ").append(fileSave == null ? "NULL" : fileSave.getPath()).append("</div>");
			// getBytes below uses the platform default charset, so the bytes for non-ASCII text
			// depend on the JVM default.
			fos = new FileOutputStream(fileSave);

			// Write data
			fos.write(strContent.getBytes());

			// Close file
			fos.close();

			// Add attachment
			addAttachment(fileSave, strLog);

			// OK
			fError = false;
		}
		catch (Exception e)
		{
			// Log
			if (strLog != null)
				strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not download attachment", e));
		}
		finally
		{
			// Cleanup
			if (fError)
			{
				LUtil.delete(fileSave, null);
				if (strLog != null)
					strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Error when downloading attachment", null));
			}
		}

		// Complete
		fileSave = null;
		fos = null;
	}

	/**
	 * Save the attachment data to a file
	 * 
	 * @param strFileName The name of the written file
	 * @param input The input
	 * @param strLog Logging
	 * @throws IOException In case of failure
	 */
	private void saveAttachment(String strFileName, InputStream input, StringBuffer strLog) throws IOException
	{
		File fileSave = null;
		FileOutputStream fos = null;
		// The copy uses 16 KiB chunks (16 * 1024 = 16384 bytes), so the attachment is never held
		// whole in memory. The caller owns input and closes it.
		byte[] buf = new byte[16 * 1024];
		int bytesRead;
		// Unlike the String overload, exceptions propagate to the caller after the finally block
		// has deleted the partial file.
		boolean fError = true;

		try
		{
			// Write to local file
			fileSave = getLocalTempFile(strFileName);

			// Open file
			if (strLog != null)
				strLog.append("<div>Writes attachment to local file: ").append(fileSave == null ? "NULL" : fileSave.getPath()).append("</div>");
			fos = new FileOutputStream(fileSave);

			// Write data
			while ((bytesRead = input.read(buf)) != -1)
				fos.write(buf, 0, bytesRead);

			// Close file
			fos.close();

			// Add attachment
			addAttachment(fileSave, strLog);

			// OK
			fError = false;
		}
		finally
		{
			// Cleanup
			if (fError)
			{
				LUtil.delete(fileSave, null);
				if (strLog != null)
					strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Error when downloading attachment", null));
			}
		}

		// Complete
		fileSave = null;
		fos = null;
		buf = null;
	}

	/**
	 * Set the from address
	 * 
	 * @param str The address
	 */
	private void setFromAddress(String str)
	{
		mstrFromAddress = str;
	}

	/**
	 * Set the from personal name
	 * 
	 * @param str The sender name
	 */
	private void setFromPersonal(String str)
	{
		mstrFromPersonal = str;
	}

	/**
	 * @param msg The email message that this object represents, including or excluding the content/data depending on the fParseContent parameter
	 * @param fParseContent Include parsing of email content (attachments and body)
	 * @param strLog Logging
	 */
	public void setMessage(Message msg, boolean fParseContent, StringBuffer strLog)
	{
		InternetAddress address = null;

		// strLog is dereferenced unconditionally throughout this method, so unlike the other
		// methods it must not be null.
		strLog.append("<ul>");

		// Set message
		mmsg = msg;

		// Set ID (so it is initially set to use)
		mstrObjectID = null;
		// mstrObjectID was cleared just above, so the next getObjectID call caches this message's
		// ID instead of keeping the previous message's one. A null message gives an empty ID.
		try
		{
			mstrID = mmsg == null ? "" : getEmailID(mmsg);
		}
		catch (MessagingException e1)
		{
			mstrID = "";
		}

		// Clear other values to prepare for new ones
		mhsBody = new HashMap<String, String>();
		// Body map and attachment list both belong to the previous message. They are reset before
		// the download folder holding that message's saved files is deleted below.
		getAttachments().clear();

		// Delete download folder (if any)
		if (mfileDownloadFolder != null)
		{
			strLog.append("<li>Deletes temporary email download folder <b>").append(mfileDownloadFolder.getPath()).append("</b></li>");
			LUtil.delete(mfileDownloadFolder, null);
			// With the field null, the next getLocalTempFile call builds a fresh folder named from
			// the new object ID.
			mfileDownloadFolder = null;
		}

		// Read message flags
		if (msg != null)
		{
			// Log flags
			try
			{
				// Each flag is read in its own try, so one failing read does not skip the rest. A
				// failed read keeps the value left from an earlier message.
				this.mfFlagSeen = msg.isSet(Flags.Flag.SEEN);
				strLog.append("<li>").append(mfFlagSeen ? "<span class=\"success\">SEEN</span>" : "<span class=\"warning\">Not seen</span>").append("</li>");
			}
			catch (Exception e)
			{
			}

			try
			{
				this.mfFlagRecent = msg.isSet(Flags.Flag.RECENT);
				strLog.append("<li>").append(mfFlagRecent ? "<span class=\"success\">RECENT</span>" : "<span class=\"warning\">Not recent</span>").append("</li>");
			}
			catch (Exception e)
			{
			}

			try
			{
				this.mfFlagDeleted = msg.isSet(Flags.Flag.DELETED);
				strLog.append("<li>").append(mfFlagDeleted ? "<span class=\"success\">DELETED</span>" : "<span class=\"warning\">Not deleted</span>").append("</li>");
			}
			catch (Exception e)
			{
			}

			try
			{
				this.mfFlagFlagged = msg.isSet(Flags.Flag.FLAGGED);
				strLog.append("<li>").append(mfFlagFlagged ? "<span class=\"success\">FLAGGED</span>" : "<span class=\"warning\">Not flagged</span>").append("</li>");
			}
			catch (Exception e)
			{
			}
		}

		// Get receiving date
		try
		{
			setReceivedDate(msg == null ? null : msg.getReceivedDate());
		}
		catch (Exception e)
		{
		}
		// Fallback chain: the message's own received date, then the parsed Received header, then
		// the current time. With a non-null message the received date is therefore never null.
		if (getReceivedDate() == null)
			setReceivedDate(msg == null ? null : getReceivedDate(msg));
		strLog.append("<li>").append("Received date: ").append(LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HH.mm.ss")).append("</li>");

		// Get sent date
		try
		{
			setSentDate(msg == null ? null : msg.getSentDate());
		}
		catch (Exception e)
		{
		}
		strLog.append("<li>").append("Send date: ").append(LUtil.getTime(getSentDate(), "yyyy-MM-dd HH.mm.ss")).append("</li>");

		// Get subject
		try
		{
			setSubject(msg == null ? null : msg.getSubject());
		}
		catch (Exception e)
		{
		}
		strLog.append("<li>").append("Subject: ").append(htmlEncode(getSubject())).append("</li>");

		// Get sender
		try
		{
			// Get 'from' address and name
			setFromAddress(msg == null ? null : ((InternetAddress) msg.getFrom()[0]).getAddress());
			// Any failure here, such as a null or empty From array or a first entry that is not an
			// InternetAddress, falls through to parsing the raw From header by hand.
			setFromPersonal(msg == null ? null : ((InternetAddress) msg.getFrom()[0]).getPersonal());
		}
		catch (Exception e1)
		{
			// Try get sender yourself
			address = getFrom(msg);

			// Wrap up result
			setFromAddress(address == null ? null : address.getAddress());
			setFromPersonal(address == null ? null : address.getPersonal());
		}

		// Try get reply-to
		if (getFromAddress() == null)
		{
			// Reply-To is used only when no from address was found. It then replaces the personal
			// name as well, possibly with null.
			try
			{
				// Get 'reply-to' address and name
				setFromAddress(msg == null ? null : ((InternetAddress) msg.getReplyTo()[0]).getAddress());
				setFromPersonal(msg == null ? null : ((InternetAddress) msg.getReplyTo()[0]).getPersonal());
			}
			catch (Exception e)
			{
			}
		}

		// Log from
		strLog.append("<li>").append("From: ").append(htmlEncode(getFromPersonal() + " [" + getFromAddress() + "]")).append("</li>");

		// Parse the email content
		if (fParseContent)
		{
			// Create buffer for logging
			StringBuffer strLogC = new StringBuffer();

			// Read message source
			try
			{
				// The top-level call has no source part. The message's own data handler starts the
				// recursion.
				parseBody(null, msg == null ? null : msg.getDataHandler(), strLogC);
				// The content log is wrapped as one collapsible entry so its nested lists stay
				// inside this item.
				strLog.append("<li>").append(LUtil.logWrapCollapsible("Parses content (body and attachments)", strLogC.toString())).append("</li>");
			}
			catch (Exception e)
			{
				strLog.append("<li>").append(LUtil.logWrapDiv(Level.SEVERE, "Could not parse email", e)).append("</li>");
			}
			strLog.append("</div></li>");
		}
		else
			strLog.append("<li>No content parsing</li>");
		strLog.append("</ul>");

		// Complete
		address = null;
		strLog = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setObjectID(String str)
	{
		mstrObjectID = str;
	}

	/**
	 * Set the received date
	 * 
	 * @param date The date
	 */
	private void setReceivedDate(Date date)
	{
		mdateReceived = date;
	}

	/**
	 * Set the sent date
	 * 
	 * @param date The date
	 */
	private void setSentDate(Date date)
	{
		mdateSent = date;
	}

	/**
	 * Set the subject line
	 * 
	 * @param str The subject
	 */
	private void setSubject(String str)
	{
		mstrSubject = str;
	}

	/**
	 * Set the weak ID (the fallback ID value)
	 * 
	 * @param strID The ID
	 * @see #setMessage(Message, boolean, StringBuffer)
	 */
	public void setWeakID(String strID)
	{
		mstrIDWeak = strID;
	}

	/**
	 * @return an HTML description of this email
	 */
	public String toHTMLString()
	{
		StringBuffer str = new StringBuffer();
		// Begin table
		str.append("<table class=\"table table-sm table-striped\"><tbody>");
		// Send date
		str.append("<tr><th>Sent</th><td>").append(getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss")).append("</td></tr>");
		// Received date
		str.append("<tr><th>Received</th><td>").append(getReceivedDate() == null ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss")).append("</td></tr>");
		// Subject
		str.append("<tr><th>Subject</th><td>").append(htmlEncode(getSubject())).append("</td></tr>");
		// Sender
		str.append("<tr><th>Sender</th><td>").append(htmlEncode(getFromPersonal())).append(" [").append(htmlEncode(getFromAddress())).append("]").append("</td></tr>");
		// ID
		str.append("<tr><th>ID</th><td>").append(htmlEncode(getObjectID())).append("</td></tr>");
		// Message in memory
		str.append("<tr><th>Has message in cache</th><td>").append(getMessage() != null).append("</td></tr>");
		// DELETED
		str.append("<tr><th>DELETED</th><td>").append(mfFlagDeleted).append("</td></tr>");
		// FLAGGED
		str.append("<tr><th>FLAGGED</th><td>").append(mfFlagFlagged).append("</td></tr>");
		// RECENT
		str.append("<tr><th>RECENT</th><td>").append(mfFlagRecent).append("</td></tr>");
		// SEEN
		str.append("<tr><th>SEEN</th><td>").append(mfFlagSeen).append("</td></tr>");
		// End table
		str.append("</tbody></table>");

		// Add attachments data
		str.append("<div><strong>");
		str.append("Attachments #").append(getAttachmentCount()).append("</strong>");
		if (getAttachmentCount() > 0)
		{
			str.append("<table class=\"table table-sm table-striped\"><thead><tr><th>#</th><th>File Name</th></td></tr></thead><tbody>");
			// At most 10 rows are listed, with a "..." row for the rest. For 12 attachments the
			// header shows #12 and 10 rows follow.
			int iAM = Math.min(10, getAttachmentCount());
			for (int iA = 0; iA < iAM; iA++)
			{
				str.append("<tr>");
				str.append("<td>").append(iA + 1).append("</td>");
				str.append("<td>").append(htmlEncode(getAttachments().get(iA).getAttachmentName())).append("</td>");
				str.append("</tr>");
			}
			if (getAttachmentCount() > 10)
				str.append("<tr><td colspan=\"2\">...</td></tr>");
			str.append("</tbody></table>");
		}
		str.append("</div>");
		// Complete
		return str.toString();
	}

	/**
	 * Encode plain text for inclusion in HTML
	 * 
	 * @param str The text
	 * @return The HTML encoded text
	 */
	private static String htmlEncode(String str)
	{
		// A null input becomes the text "null". Each character is replaced once, so '&' from an
		// earlier replacement is never escaped again. Example: a<b & "c" gives a&lt;b &amp;
		// &quot;c&quot;.
		String strValue = String.valueOf(str);
		StringBuilder sb = new StringBuilder(strValue.length());
		for (int i = 0; i < strValue.length(); i++)
		{
			char c = strValue.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Email Storage[ID=" + getObjectID() + ", has message: " + (getMessage() != null) + ", DELETED=" + mfFlagDeleted + ", FLAGGED=" + mfFlagFlagged + ", RECENT=" + mfFlagRecent + ", SEEN=" + mfFlagSeen + ", subject=" + getSubject() + ", sender address=" + getFromAddress() + ", sender name=" + getFromPersonal() + ", sent=" + (getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss")) + ", received=" + (getReceivedDate() == null ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss")) + "]";
	}

	/**
	 * Export items into XML
	 * 
	 * @return The XML element
	 * @throws IOException In case of failure
	 */
	@Override
	public Element toXML() throws IOException
	{
		Document doc = LUtil.getEmptyDocument("lemailData");
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;

		// Set object ID
		elRoot.setAttribute("object-id", getObjectID());

		// Id
		elTmp = doc.createElement("id");
		// The object ID is written both as attribute and as <id>. fromXML reads them back as
		// object ID and weak ID.
		elTmp.appendChild(doc.createTextNode(getObjectID()));
		elRoot.appendChild(elTmp);

		// Subject
		elTmp = doc.createElement("subject");
		elTmp.appendChild(doc.createTextNode(getSubject()));
		elRoot.appendChild(elTmp);

		// From address
		elTmp = doc.createElement("fromAddress");
		elTmp.appendChild(doc.createTextNode(getFromAddress()));
		elRoot.appendChild(elTmp);

		// From personal
		elTmp = doc.createElement("fromPersonal");
		elTmp.appendChild(doc.createTextNode(getFromPersonal()));
		elRoot.appendChild(elTmp);

		return elRoot;
	}

	/**
	 * The body
	 * key=The data encoding
	 * val=The data
	 */
	private Map<String, String> mhsBody = new HashMap<String, String>();

	/**
	 * Flags
	 */
	private boolean mfFlagDeleted, mfFlagFlagged, mfFlagRecent, mfFlagSeen;

	/**
	 * The received email
	 */
	private transient Message mmsg;

	/**
	 * The weak email ID, used when no message is attached
	 */
	private transient String mstrIDWeak;

	/**
	 * The stored email ID
	 */
	private String mstrID;

	/**
	 * The object ID
	 */
	private String mstrObjectID;

	/**
	 * The received date
	 */
	private Date mdateReceived;

	/**
	 * The sent date
	 */
	private Date mdateSent;

	/**
	 * The subject line
	 */
	private String mstrSubject;

	/**
	 * The from address
	 */
	private String mstrFromAddress;

	/**
	 * The from personal name
	 */
	private String mstrFromPersonal;

	/** The temp file store for downloaded items from an email */
	private File mfileDownloadFolder;

	/** The attachments list */
	private List<LEmailAttachment> mvAttachment2;

}
