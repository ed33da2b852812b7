/*
 * Wraps one mail message as a storable item that holds its sender, subject, dates, flags, body
 * text and saved attachments. setMessage copies headers and flags into fields and, when content
 * checking is requested, walks the MIME tree through parseBody. parseBody stores text parts in a
 * map keyed by content type and writes other parts as files under a per-object temporary folder,
 * recording each file as an attachment. The object ID comes from header data while a message is
 * held, and from the weak ID restored by fromXML when none is; it is cached until setMessage or
 * setObjectID resets it. close or the next setMessage deletes the download folder, so attachment
 * files must be read before either.
 */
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
 * Serializable, but the message and the weak ID are transient. A deserialized instance therefore
 * holds no message, reports itself as a weak reference, and keeps only the cached object ID and
 * the plain fields.
 */
public class LEmailData implements Serializable, IItemWrapper
{
   static final long serialVersionUID = 445545254;

   public LEmailData()
   {
   }

   /**
    * Records a file that has already been written as an attachment entry tied to this object's ID,
    * with its path, bare name and byte length. The length is read from disk at this moment, and
    * the callers invoke this only after closing their output stream, so the length is final.
    */
   private void addAttachment(File fileAttachment, LogListener logListener)
   {
      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Adds attachment information, file: <b>").append(fileAttachment.getPath()).append(
               "</b>, length: <b>").append(fileAttachment.length()).append(" bytes</b>").toString(), 101));
      getAttachments().add(new LEmailAttachment(getObjectID(), fileAttachment.getPath(), fileAttachment.getName(), fileAttachment.length()));
   }

   /**
    * Appends rather than replaces, so several parts with the same content type, such as two
    * plain-text sections, end up concatenated under one key in parsing order.
    */
   private void addBodyPart(String strBodyPart, String strContentType, LogListener logListener)
   {
      String strBody = mhsBody.get(strContentType);
      // The stored key is trimmed, lower-cased and stripped of one trailing semicolon, e.g. '
      // Text/Plain;' becomes 'text/plain'. Parameters inside the string, such as a charset after a
      // semicolon, stay in the key, which is why getBody also matches by prefix.
      String strRealContentType = strContentType.trim().toLowerCase();

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Adds body part ").append(strContentType).append(", ").append(
               (strBodyPart == null) ? 0 : strBodyPart.length()).append(" characters").toString(), 101));

      if (strRealContentType.endsWith(";"))
      {
         strRealContentType = strRealContentType.substring(0, (strRealContentType.length() - 1));
      }
      // An absent entry starts from the empty string so the StringBuilder below is never built
      // from null.
      if (strBody == null)
         strBody = "";
      mhsBody.put(strRealContentType, new StringBuilder(strBody).append(strBodyPart).toString());
      strBody = null;
      strRealContentType = null;
   }

   /**
    * Deletes the temporary folder holding saved attachment files and forgets it, so a later save
    * creates a fresh folder. Attachment entries keep their paths, which point into the folder
    * handed to LUtil.delete. A second call does nothing because the field is then null.
    */
   public void close(LogListener logListener)
   {
      if (mfileDownloadFolder != null)
      {
         if (logListener != null && logListener.isLogging(Level.FINER))
            logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Deleting temporary email download folder <b>").append(
                  mfileDownloadFolder.getPath()).append("</b>").toString(), 101));
         LUtil.delete(mfileDownloadFolder, logListener);
         mfileDownloadFolder = null;
      }
   }

   @Override
   public boolean equals(Object objCompare)
   {
      // Equality rests only on the object ID, so a wrapper restored from XML and one holding a
      // live message compare equal when their IDs match.
      if ((objCompare != null) && (objCompare instanceof LEmailData) && ((LEmailData) objCompare).getObjectID().equals(getObjectID()))
      {
         return true;
      }
      return false;
   }

   @Override
   public void fromXML(Element elemData)
   {
      String strID = null;

      try
      {
         // Reads the object-id attribute that toXML writes. A failing expression leaves strID
         // null, and an empty value is ignored as well, so in both cases the current ID stays as
         // it was.
         strID = (String) LUtil.getXPathResult(elemData, "./@object-id", null, XPathConstants.STRING);
      }
      catch (XPathExpressionException | IllegalArgumentException e1)
      {
      }
      if (strID != null && !strID.isEmpty())
         setObjectID(strID);

      // The id element, written by toXML from getObjectID, becomes the weak ID that getObjectID
      // falls back to when no message is held. Each field is read in its own try block, so a
      // missing or unreadable element skips only that field.
      try
      {
         setWeakID(LUtil.getNodeValue(elemData.getElementsByTagName("id").item(0)));
      }
      catch (Exception e)
      {
      }

      try
      {
         setSubject(LUtil.getNodeValue(elemData.getElementsByTagName("subject").item(0)));
      }
      catch (Exception e)
      {
      }

      try
      {
         setFromAddress(LUtil.getNodeValue(elemData.getElementsByTagName("fromAddress").item(0)));
      }
      catch (Exception e)
      {
      }

      try
      {
         setFromPersonal(LUtil.getNodeValue(elemData.getElementsByTagName("fromPersonal").item(0)));
      }
      catch (Exception e)
      {
      }
   }

   /**
    * @return count of the attachments in email.
    */
   public int getAttachmentCount()
   {
      return getAttachments().size();
   }

   /**
    * Returns the live list rather than a copy, so callers and setMessage share it.
    */
   public List<LEmailAttachment> getAttachments()
   {
      // Created lazily so the list also exists when no setMessage has run yet.
      if (mvAttachment2 == null)
         mvAttachment2 = new ArrayList<LEmailAttachment>();
      return mvAttachment2;
   }

   /**
    * Prefers plain text, then HTML, then whatever entry the map yields first, treating an empty
    * string as missing at each step. Each lookup goes through getBody(String), so 'text/plain'
    * also finds keys carrying parameters such as a charset. Returns null when the map is empty.
    */
   public String getBody()
   {
      String strContent = getBody("text/plain");
      Iterator<String> enm = null;

      if (strContent == null || strContent.length() < 1)
      {
         strContent = getBody("text/html");
         if (strContent == null || strContent.length() < 1)
         {
            // HashMap iteration order is unspecified, so when only unusual types are present,
            // which one is returned is not fixed.
            enm = mhsBody.keySet().iterator();
            if (enm != null && enm.hasNext())
               strContent = getBody(enm.next());
         }
      }
      return strContent;
   }

   /**
    * @param strMimeType mime type for requested body part.
    * @return body part.
    */
   public String getBody(String strMimeType)
   {
      // An exact key match wins. Otherwise the first key that starts with the requested type is
      // used, e.g. a request for 'text' returns the plain or the HTML part, whichever the map
      // iterates first. Returns null when nothing matches.
      String strRes = null;
      Iterator<String> enm = null;
      String strEntry = null;

      if (mhsBody != null)
      {
         if (mhsBody.containsKey(strMimeType))
         {
            strRes = mhsBody.get(strMimeType);
         }
         else
         {
            enm = mhsBody.keySet().iterator();
            while (enm != null && enm.hasNext() && strRes == null)
            {
               strEntry = enm.next();
               if (strEntry.startsWith(strMimeType))
                  strRes = mhsBody.get(strEntry);
            }
         }
      }
      enm = null;
      strEntry = null;
      return strRes;
   }

   /**
    * @param msgMimeMessage message.
    * @return A unique identifier for a message based on the message headers.
    * @throws MessagingException problems accessing the message mime.
    */
   public final static String getEmailID(Message msgMimeMessage) throws MessagingException
   {
      // Starts from the Message-ID header, taken through LUtil.stringStrip. Any failure in reading
      // it is swallowed, leaving the buffer empty.
      StringBuffer sb = new StringBuffer();

      //	Try to get message id
      try
      {
         if (msgMimeMessage != null && (msgMimeMessage instanceof MimeMessage))
            sb.append(LUtil.stringStrip(((MimeMessage) msgMimeMessage).getMessageID()));
      }
      catch (Exception e)
      {
      }

      // A result shorter than 10 characters is extended with sent time, received time and first
      // sender. Example: with an empty Message-ID, a sent time of 1000 ms, no received date and
      // sender text S, the buffer becomes '1000', then '1000-', then '1000--', and finally
      // '1000--' followed by S as returned by stringStrip. No separator is added between the
      // received part and the sender. With a 5-character ID 'abcde', the same message gives
      // 'abcde-1000--' followed by S.
      if (sb.length() < 10)
      {
         if (sb.length() > 0)
            sb.append("-");

         //	Send date
         try
         {
            sb.append((msgMimeMessage == null || msgMimeMessage.getSentDate() == null) ? "-" : msgMimeMessage.getSentDate().getTime());
         }
         catch (MessagingException me)
         {
         }

         //	Receive date
         sb.append("-");
         try
         {
            sb.append((msgMimeMessage == null || msgMimeMessage.getReceivedDate() == null) ? "-" : msgMimeMessage.getReceivedDate().getTime());
         }
         catch (MessagingException me)
         {
         }

         //	Sending address
         try
         {
            sb.append((msgMimeMessage == null || msgMimeMessage.getFrom() == null || msgMimeMessage.getFrom().length < 1) ? "-" : LUtil.stringStrip(msgMimeMessage.getFrom()[0].toString()));
         }
         catch (MessagingException me)
         {
         }
      }
      return sb.toString();
   }

   /**
    * Null when no message is held.
    */
   public Folder getFolder()
   {
      return mmsg == null ? null : mmsg.getFolder();
   }

   /**
    * Fallback parser for the raw From header, used when the message's address list can't be read
    * or cast. Only the first From value is examined, and only a form containing '<' yields a
    * result. The text between '<' and the next '>' becomes the address; the text before '<', with
    * one leading and one trailing quote removed, becomes the personal name. Example: '"Name"
    * <addr>' gives address 'addr' and personal 'Name'. A header without '<' returns null.
    */
   private static InternetAddress getFrom(Message msgMime)
   {
      String strValue[] = null;
      String strFrom = null;
      String strTrim = null;
      InternetAddress iaTmp = null;

      try
      {
         strValue = msgMime.getHeader("From");
      }
      catch (Exception e)
      {
      }
      strFrom = (strValue != null && strValue.length >= 1) ? strValue[0] : "";
      int iTmp = strFrom.indexOf("<");

      if (iTmp != -1)
      {
         strTrim = strFrom.substring(iTmp + 1).trim();

         // If no ">" follows the "<", the rest of the header is used as the address.
         iTmp = strTrim.indexOf(">");
         strTrim = ((iTmp == -1) ? strTrim : strTrim.substring(0, iTmp)).trim();
         try
         {
            iaTmp = new InternetAddress(strTrim);
         }
         catch (Exception e)
         {
            // This static method receives no log listener, so parse failures go to standard error
            // and leave the result null.
            System.err.println(new StringBuilder("Could not parse email 'from' address (").append(strTrim).append("): ").append(e.getMessage()).toString());
            e.printStackTrace();
         }
      }
      // Re-reads the position of '<' because iTmp was reused for '>' above. The personal name is
      // set only when an address was parsed.
      iTmp = strFrom.indexOf("<");
      if (iaTmp != null && iTmp != -1)
      {
         strTrim = strFrom.substring(0, iTmp).trim();
         if (strTrim.startsWith("\""))
            strTrim = strTrim.substring(1);
         if (strTrim.endsWith("\""))
            strTrim = strTrim.substring(0, strTrim.length() - 1);
         try
         {
            iaTmp.setPersonal(strTrim);
         }
         catch (Exception e)
         {
            System.err.println(new StringBuilder("Could not parse email 'from' personal name (").append(strTrim).append("): ").append(e.getMessage()).toString());
            e.printStackTrace();
         }
      }
      strValue = null;
      strFrom = null;
      strTrim = null;
      return iaTmp;
   }

   public String getFromAddress()
   {
      return mstrFromAddress;
   }

   public String getFromPersonal()
   {
      return mstrFromPersonal;
   }

   /**
    * Returns 0: this wrapper tracks no modification time.
    */
   @Override
   public long getLastModified()
   {
      return 0;
   }

   /**
    * Returns 0: no size is tracked for the message.
    */
   @Override
   public long getLength()
   {
      return 0;
   }

   /**
    * Returns a path for a new attachment file without creating the file itself; the caller opens
    * it for writing. The first call on an object derives the system temp location from a throwaway
    * temp file and makes a folder named 'L-' plus the safe form of the object ID. Later calls
    * reuse that folder until close or setMessage clears it.
    */
   private File getLocalTempFile(String strFileName, LogListener logListener) throws IOException
   {
      File fileTmp = null;

      // Null or empty names are rejected before any folder is made, and the IOException reaches
      // the save method's cleanup and logging.
      if (strFileName == null || strFileName.length() < 1)
         throw new IOException("File name is empty");

      if (mfileDownloadFolder == null)
      {
         try
         {
            fileTmp = LUtil.createTempFile("LSE-email", ".tmp");
         }
         catch (Exception e)
         {
         }
         if (fileTmp == null)
            throw new IOException("Temp file can not be created");
         // The probe file is deleted at once; only its parent directory is wanted.
         fileTmp.delete();
         fileTmp = fileTmp.getParentFile();

         mfileDownloadFolder = new File(fileTmp, new StringBuilder("L-").append(LUtil.string2safeFileName(getObjectID())).toString());
         // Registered for removal at JVM exit; java.io.File deletes a directory this way only if
         // it is empty by then.
         mfileDownloadFolder.deleteOnExit();

         mfileDownloadFolder.mkdirs();
      }

      // Each file gets its own randomly named subfolder. Two attachments with the same name, e.g.
      // two parts both called image.png, therefore don't overwrite each other and still keep their
      // original file name.
      fileTmp = new File(mfileDownloadFolder, new StringBuilder("L-").append(UUID.randomUUID().toString()).toString());
      fileTmp.mkdirs();
      fileTmp = new File(fileTmp, LUtil.string2safeFileName(strFileName, false));

      return fileTmp;
   }

   public Message getMessage()
   {
      return mmsg;
   }

   /**
    * Same as getObjectID.
    */
   @Override
   public String getName()
   {
      return getObjectID();
   }

   /**
    * Computed once and cached: the header-derived mstrID while a message is held, otherwise the
    * weak ID from XML. setMessage clears the cache, and setObjectID writes it directly, so an ID
    * set from XML wins over both sources until the next setMessage.
    */
   @Override
   public String getObjectID()
   {
      if (mstrObjectID == null)
         mstrObjectID = isWeakReference() ? mstrIDWeak : mstrID;
      return mstrObjectID;
   }

   /**
    * @return true if the message had the SEEN flag when it was set.
    */
   public boolean getOriginalFlagSeen()
   {
      return mfFlagSeen;
   }

   public Date getReceivedDate()
   {
      return mdateReceived;
   }

   /**
    * Parses the first Received header when the message itself reports no received date. The text
    * after the first ';' is taken as the timestamp, and the part up to the first ',' (a weekday
    * name) is then dropped. If there is no comma, indexOf gives -1 and substring(0) keeps the text
    * whole.
    */
   private static Date getReceivedDate(Message msgMime)
   {
      String strDateFormats[] = { "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z" };
      SimpleDateFormat df = null;
      String strValue[] = null;
      String strDate = null;
      Date dReceived = null;
      int iTmp = -1;

      try
      {
         strValue = msgMime.getHeader("Received");
      }
      catch (Exception e)
      {
      }
      strDate = (strValue != null && strValue.length >= 1) ? strValue[0] : "";
      iTmp = strDate.indexOf(";");
      if (iTmp != -1)
      {
         strDate = strDate.substring(iTmp + 1).trim();
         iTmp = strDate.indexOf(",");
         strDate = strDate.substring(iTmp + 1).trim();
      }

      // Tries a numeric zone such as +0200 first, then a zone name such as GMT. The English locale
      // is fixed so month abbreviations like Jun parse whatever the default locale is. The first
      // pattern that parses ends the loop.
      for (int iCount = 0; iCount < strDateFormats.length; iCount++)
      {
         df = new SimpleDateFormat(strDateFormats[iCount], Locale.ENGLISH);
         try
         {
            dReceived = df.parse(strDate);
            break;
         }
         catch (Exception e)
         {
            dReceived = null;
         }
      }

      // When the header is missing or fits neither pattern, the current time is used, so this
      // method never returns null.
      if (dReceived == null)
         dReceived = Calendar.getInstance().getTime();
      strDateFormats = null;
      df = null;
      strValue = null;
      strDate = null;
      return dReceived;
   }

   public Date getSentDate()
   {
      return mdateSent;
   }

   /**
    * Sender address and subject joined by a comma; null fields appear as the text 'null'.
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
    * Null when no message is held or the message belongs to no folder.
    */
   public Store getStore()
   {
      return (mmsg == null || mmsg.getFolder() == null) ? null : mmsg.getFolder().getStore();
   }

   public String getSubject()
   {
      return mstrSubject;
   }

   /**
    * A wrapper counts as weak whenever no Message is held. This covers a new instance, one given
    * setMessage(null), and a deserialized one, since the message field is transient.
    */
   @Override
   public boolean isWeakReference()
   {
      return (getMessage() == null);
   }

   /**
    * Walks one MIME node recursively and chooses the handling by data source type. Multipart
    * sources recurse into each body part, and file sources are saved as attachments. MIME part
    * sources are handled by the type of their decoded content: text without a file name goes to
    * the body map, and other content is written to a file through saveAttachment. A null handler
    * adds nothing. setMessage starts the walk with a null body part and the message's own handler.
    */
   private void parseBody(BodyPart bp, DataHandler dh, LogListener logListener) throws IOException
   {
      DataSource ds = (dh == null) ? null : dh.getDataSource();
      BodyPart bpInternal = null;
      Object objTmp = null;
      String strFileName = null;
      Part partTmp = null;

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER,
               LUtil.getLogMessage(new StringBuilder("Checking body part: ").append((bp == null) ? "NULL" : bp.getClass()).append(
                     " with data handler: ").append((dh == null) ? "NULL" : dh.getClass()).append(" and data source: ").append(
                  (ds == null) ? "NULL" : ds.getClass()).toString(), 101));

      if (ds != null)
      {
         if (ds instanceof MultipartDataSource)
         {
            // Message consists of several parts (e.g. attachment)
            if (logListener != null && logListener.isLogging(Level.FINER))
               logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Multipart data source has ").append(
                     ((MultipartDataSource) ds).getCount()).append(" parts").toString(), 101));

            //	Check all parts of message
            for (int iMMPPart = 0, iMMPPartCount = ((MultipartDataSource) ds).getCount(); iMMPPart < iMMPPartCount; iMMPPart++)
            {
               // Errors fetching a part are swallowed. Errors while parsing a part are logged, and
               // the loop continues with the next index.
               try
               {
                  bpInternal = ((MultipartDataSource) ds).getBodyPart(iMMPPart);
               }
               catch (MessagingException me)
               {
               }
               try
               {
                  if (logListener != null && logListener.isLogging(Level.FINER))
                     logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Checking part ").append(iMMPPart + 1).toString(),
                           101));

                  if (bpInternal != null)
                     parseBody(bpInternal, bpInternal.getDataHandler(), logListener);
               }
               catch (MessagingException me)
               {
                  if (logListener != null && logListener.isLogging(Level.SEVERE))
                     logListener.log(Level.SEVERE, "Could not check body part", me);
               }
            }
         }
         else if (ds instanceof FileDataSource)
         {
            // Assume attachment
            try
            {
               if (logListener != null && logListener.isLogging(Level.FINER))
                  logListener.log(Level.FINER, LUtil.getLogMessage("File data source found", 101));
               // The name is MIME-decoded, so an encoded-word file name is stored in readable
               // form.
               strFileName = MimeUtility.decodeText(((FileDataSource) ds).getFile().getName());
               // IOException from the stream save is not caught here and leaves this recursion
               // level.
               saveAttachment(strFileName, ((FileDataSource) ds).getInputStream(), logListener);
            }
            catch (UnsupportedEncodingException usee)
            {
               if (logListener != null && logListener.isLogging(Level.SEVERE))
                  logListener.log(Level.SEVERE, "Could not add attachment info", usee);
            }
         }
         else if (ds instanceof MimePartDataSource)
         {
            //	Try to get contents
            try
            {
               // getContent decodes the part. A multipart body yields a MimeMultipart, text yields
               // a String, and many binary types yield an InputStream; that result selects the
               // branch below.
               objTmp = dh.getContent();
            }
            catch (Exception e)
            {
               if (logListener != null && logListener.isLogging(Level.SEVERE))
                  logListener.log(Level.SEVERE, "Could not get content from data handler", e);
               objTmp = null;
            }

            //	Part file name for contents handling
            try
            {
               // Any failure here, including a part without a usable file name, leaves both values
               // null. A null file name is what separates body text from text attachments below.
               partTmp = ((MimePartDataSource) ds).getMessageContext().getPart();
               strFileName = MimeUtility.decodeText(partTmp.getFileName());
            }
            catch (Exception e)
            {
               partTmp = null;
               strFileName = null;
            }

            //	Handle content by its type
            if (logListener != null && logListener.isLogging(Level.FINER))
               logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Data source content: ").append(
                     (objTmp == null) ? "NULL" : objTmp.getClass()).toString(), 101));
            if (objTmp != null)
            {
               if (objTmp instanceof MimeMultipart)
               {
                  // Try to get the parts
                  MimeMultipart mmpTmp = (MimeMultipart) objTmp;
                  // A count that can't be read is treated as zero, so this part contributes
                  // nothing.
                  int iMPCount = 0;

                  // get number of parts
                  try
                  {
                     iMPCount = mmpTmp.getCount();
                  }
                  catch (Exception e)
                  {
                     if (logListener != null && logListener.isLogging(Level.SEVERE))
                        logListener.log(Level.SEVERE, "Could not get count of multipart content", e);
                     iMPCount = 0;
                  }
                  if (logListener != null && logListener.isLogging(Level.FINER))
                     logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Multipart has ").append(iMPCount).append(" parts.. parsing individually").toString(),
                           101));

                  // go through all
                  for (int iMPPart = 0, iMPPartCount = iMPCount; iMPPart < iMPPartCount; iMPPart++)
                  {
                     // get next part
                     try
                     {
                        // Each nested part is parsed by the same method, so multiparts inside
                        // multiparts are followed to any depth.
                        bpInternal = mmpTmp.getBodyPart(iMPPart);
                     }
                     catch (MessagingException me)
                     {
                        if (logListener != null && logListener.isLogging(Level.SEVERE))
                           logListener.log(Level.SEVERE, "Could not get individual part's body", me);
                     }

                     // handle part
                     try
                     {
                        if (bpInternal != null)
                           parseBody(bpInternal, bpInternal.getDataHandler(), logListener);
                     }
                     catch (MessagingException me)
                     {
                        if (logListener != null && logListener.isLogging(Level.SEVERE))
                           logListener.log(Level.SEVERE, "Could not parse individual part's body", me);
                     }
                  }
               }
               else if (objTmp instanceof String)
               {
                  // A text part with a file name, e.g. an attached .txt, is written to disk. One
                  // without a name becomes body text under its content type.
                  if (strFileName != null)
                  {
                     // This is an attachment.. save to file
                     saveAttachment(strFileName, objTmp.toString(), logListener);
                  }
                  else
                  {
                     // add to body structure
                     addBodyPart(objTmp.toString(), ds.getContentType(), logListener);
                  }
               }
               else if (objTmp instanceof InputStream)
               {
                  // Extract info
                  if (strFileName == null)
                  {
                     // Name fallback: the data source name if there is one. Otherwise the current
                     // time in milliseconds plus the content subtype as extension, e.g.
                     // 'application/pdf' gives '<millis>.pdf'; with no content type, just the
                     // millis.
                     strFileName = ds.getName();
                     if (strFileName == null)
                     {
                        int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
                        strFileName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(iContentTypeSeparatorIndex == -1 ? ""
                              : new StringBuilder(".").append(ds.getContentType().substring(iContentTypeSeparatorIndex + 1)).toString()).toString();
                     }
                     if (logListener != null && logListener.isLogging(Level.FINER))
                        logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("No file name found, calculated file name: <b>").append(strFileName).append("</b>").toString(),
                              101));
                  }

                  // Extract file
                  try
                  {
                     // Save errors are logged here instead of propagating, so the remaining parts
                     // are still parsed.
                     saveAttachment(strFileName, (InputStream) objTmp, logListener);
                  }
                  catch (Exception e)
                  {
                     if (logListener != null && logListener.isLogging(Level.SEVERE))
                        logListener.log(Level.SEVERE, new StringBuilder("Could not add attachment <b>").append(strFileName).append("</b> in normal way").toString(), e);
                  }
               }
               else
               {

                  // Saves the part's raw input stream from the data source under the found or
                  // derived name, using the same name fallback as the stream branch above.
                  if (ds instanceof MimePartDataSource)
                  {
                     if (logListener != null && logListener.isLogging(Level.FINE))
                        logListener.log(Level.FINE, LUtil.getLogMessage(new StringBuilder("--- Data Source ---").append("<br />Part: ").append(partTmp).append("<br />Data handler: ").append(
                              dh).append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ").append(ds.getContentType()).append("<br />File name: ").append(
                                    strFileName).append("<br />Content class: ").append((objTmp == null) ? "?" : objTmp.getClass()).append("<br />").toString(), 101));

                     // Extract info
                     if (strFileName == null)
                     {
                        strFileName = ds.getName();
                        if (strFileName == null)
                        {
                           int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
                           strFileName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(iContentTypeSeparatorIndex == -1 ? ""
                                 : new StringBuilder(".").append(ds.getContentType().substring(iContentTypeSeparatorIndex + 1)).toString()).toString();
                        }
                        if (logListener != null && logListener.isLogging(Level.FINER))
                           logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("No file name found, calculated file name: <b>").append(strFileName).append("</b>").toString(),
                                 101));
                     }

                     // Extract file
                     try
                     {
                        saveAttachment(strFileName, ((MimePartDataSource) ds).getInputStream(), logListener);
                     }
                     catch (Exception e)
                     {
                        if (logListener != null && logListener.isLogging(Level.SEVERE))
                           logListener.log(Level.SEVERE, new StringBuilder("Could not add attachment <b>").append(strFileName).append("</b> in normal way").toString(), e);
                     }
                  }
                  else if (objTmp instanceof BufferedImage)
                  {
                     logListener.log(Level.FINE, LUtil.getLogMessage(new StringBuilder("--- Content was BufferedImage ---").append("<br />Part: ").append(partTmp).append("<br />Data handler: ").append(
                           dh).append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ").append(ds.getContentType()).append("<br />File name: ").append(
                                 strFileName).append("<br />Content class: ").append((objTmp == null) ? "?" : objTmp.getClass()).append("<br />").toString(), 101));

                     // Extract info
                     if (strFileName == null)
                     {
                        strFileName = ds.getName();
                        if (strFileName == null)
                        {
                           int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
                           strFileName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(iContentTypeSeparatorIndex == -1 ? ""
                                 : new StringBuilder(".").append(ds.getContentType().substring(iContentTypeSeparatorIndex + 1)).toString()).toString();
                        }
                        if (logListener != null && logListener.isLogging(Level.FINER))
                           logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("No file name found, calculated file name: <b>").append(strFileName).append("</b>").toString(),
                                 101));
                     }

                     // Extract file
                     try
                     {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        String strType = null;

                        strType = ds.getContentType();
                        strType = strType.indexOf("/") == -1 ? strType : strType.substring(strType.indexOf("/") + 1);
                        ImageIO.write((BufferedImage) objTmp, strType, baos);
                        InputStream is = new ByteArrayInputStream(baos.toByteArray());
                        saveAttachment(strFileName, is, logListener);

                        try
                        {
                           is.close();
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                           baos.close();
                        }
                        catch (Exception e)
                        {
                        }
                        strType = null;
                        is = null;
                        baos = null;
                     }
                     catch (Exception e)
                     {
                        if (logListener != null && logListener.isLogging(Level.SEVERE))
                           logListener.log(Level.SEVERE, new StringBuilder("Could not add attachment <b>").append(strFileName).append("</b> in normal way").toString(), e);
                     }
                  }
                  else
                  {
                     if (logListener != null && logListener.isLogging(Level.WARNING))
                        logListener.log(Level.WARNING, LUtil.getLogMessage(new StringBuilder("--- The email data had unrecognizable content ---").append("<br />Part: ").append(partTmp).append(
                              "<br />Data handler: ").append(dh).append("<br />Data source: ").append(ds).append(", ").append(ds.getName()).append("<br />Content type: ").append(
                                    ds.getContentType()).append("<br />File name: ").append(strFileName).append("<br />Content class: ").append((objTmp == null) ? "?" : objTmp.getClass()).append(
                                          "<br />Content: ").append((objTmp == null) ? "?" : objTmp.toString()).append("<br />").toString(), 101));

                     // Extract info
                     if (strFileName == null)
                     {
                        strFileName = ds.getName();
                        if (strFileName == null)
                        {
                           int iContentTypeSeparatorIndex = ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/");
                           strFileName = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(iContentTypeSeparatorIndex == -1 ? ""
                                 : new StringBuilder(".").append(ds.getContentType().substring(iContentTypeSeparatorIndex + 1)).toString()).toString();
                        }
                        if (logListener != null && logListener.isLogging(Level.FINER))
                           logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("No file name found, calculated file name: <b>").append(strFileName).append("</b>").toString(),
                                 101));
                     }

                     // Extract file
                     try
                     {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        partTmp.writeTo(baos);
                        InputStream is = new ByteArrayInputStream(baos.toByteArray());
                        saveAttachment(strFileName, is, logListener);

                        try
                        {
                           is.close();
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                           baos.close();
                        }
                        catch (Exception e)
                        {
                        }
                        is = null;
                        baos = null;
                     }
                     catch (Exception e)
                     {
                        if (logListener != null && logListener.isLogging(Level.SEVERE))
                           logListener.log(Level.SEVERE, new StringBuilder("Could not add attachment <b>").append(strFileName).append("</b> in normal way").toString(), e);
                     }
                  }
               }
            }
         }
      }
      ds = null;
      bpInternal = null;
      objTmp = null;
      strFileName = null;
   }

   /**
    * Writes text content to a new temp file using the platform default charset, then records it as
    * an attachment. Failures are logged and not thrown, so the caller's parsing continues.
    */
   private void saveAttachment(String strFileName, String strFileData, LogListener logListener)
   {
      File fileSave = null;
      FileOutputStream fos = null;
      // Stays true unless every step, addAttachment included, completes. The finally block
      // therefore deletes the file and logs only on failure.
      boolean fError = true;

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Saves attachment ").append(strFileName).toString(), 101));

      try
      {
         fileSave = getLocalTempFile(strFileName, logListener);
         if (logListener != null && logListener.isLogging(Level.FINER))
            logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Saves attachment to local file: ").append((fileSave == null) ? "NULL" : fileSave.getPath()).toString(),
                  101));
         fos = new FileOutputStream(fileSave);
         fos.write(strFileData.getBytes());
         fos.close();
         addAttachment(fileSave, logListener);
         fError = false;
      }
      catch (Exception e)
      {
         if (logListener != null && logListener.isLogging(Level.SEVERE))
            logListener.log(Level.SEVERE, "Could not download attachment", e);
      }
      finally
      {
         if (fError)
         {
            // fileSave may still be null here when getLocalTempFile itself failed.
            LUtil.delete(fileSave, logListener);
            if (logListener != null && logListener.isLogging(Level.SEVERE))
               logListener.log(Level.SEVERE, "Could not download attachment");
         }
      }
      fileSave = null;
      fos = null;
   }

   /**
    * Copies the stream in 16 KB chunks into a new temp file and records it. Unlike the text
    * variant, this does not catch: an IOException propagates after the finally block has deleted
    * the partial file and logged. The input stream is left open for its owner.
    */
   private void saveAttachment(String strFileName, InputStream isFileData, LogListener logListener) throws IOException
   {
      File fileSave = null;
      FileOutputStream fos = null;
      byte buf[] = new byte[16384];
      int iRead = 0;
      boolean fError = true;

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Saves attachment ").append(strFileName).toString(), 101));

      try
      {
         fileSave = getLocalTempFile(strFileName, logListener);
         if (logListener != null && logListener.isLogging(Level.FINER))
            logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Saves attachment to local file: ").append((fileSave == null) ? "NULL" : fileSave.getPath()).toString(),
                  101));
         fos = new FileOutputStream(fileSave);
         while ((iRead = isFileData.read(buf)) != -1)
         {
            fos.write(buf, 0, iRead);
         }
         fos.close();
         addAttachment(fileSave, logListener);
         fError = false;
      }
      finally
      {
         if (fError)
         {
            LUtil.delete(fileSave, logListener);
            if (logListener != null && logListener.isLogging(Level.SEVERE))
               logListener.log(Level.SEVERE, "Could not download attachment");
         }
      }
      fileSave = null;
      fos = null;
      buf = null;
   }

   /**
    * Private; only setMessage and fromXML set the sender fields.
    */
   private void setFromAddress(String strAddress)
   {
      mstrFromAddress = strAddress;
   }

   private void setFromPersonal(String strPersonal)
   {
      mstrFromPersonal = strPersonal;
   }

   /**
    * @param msgMime
    * @param fCheckContent true if content of the email is to be checked
    */
   public void setMessage(Message msgMime, boolean fCheckContent, LogListener logListener)
   {
      InternetAddress iaFrom = null;

      //	set value if message parameters
      mmsg = msgMime;
      // Clearing the cache here discards any ID earlier set through setObjectID, so getObjectID
      // recomputes it from the new source.
      mstrObjectID = null; // set to null to force new creation
      try
      {
         // If building the header ID fails, the ID is the empty string rather than null, so
         // getObjectID then returns '' for this message.
         mstrID = mmsg == null ? "" : getEmailID(mmsg);
      }
      catch (MessagingException e1)
      {
         mstrID = "";
      }
      mhsBody = new HashMap<String, String>();
      getAttachments().clear();

      if (mfileDownloadFolder != null)
      {
         if (logListener != null && logListener.isLogging(Level.FINER))
            logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Deleting temporary email download folder <b>").append(mfileDownloadFolder.getPath()).append("</b>").toString(),
                  101));
         LUtil.delete(mfileDownloadFolder, logListener);
         mfileDownloadFolder = null;
      }
      if (msgMime != null)
      {
         try
         {
            // Flag snapshot at this moment; later changes on the message are not reflected in
            // these fields. Each flag is read on its own, so one failure doesn't stop the others.
            mfFlagSeen = msgMime.isSet(Flags.Flag.SEEN);
         }
         catch (Exception e)
         {
         }
         try
         {
            mfFlagRecent = msgMime.isSet(Flags.Flag.RECENT);
         }
         catch (Exception e)
         {
         }
         try
         {
            mfFlagDeleted = msgMime.isSet(Flags.Flag.DELETED);
         }
         catch (Exception e)
         {
         }
         try
         {
            mfFlagFlagged = msgMime.isSet(Flags.Flag.FLAGGED);
         }
         catch (Exception e)
         {
         }
      }

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(
               Level.FINER,
               LUtil.getLogMessage(new StringBuilder("Current email flags: ").append("seen=").append(mfFlagSeen).append(", recent=").append(mfFlagRecent).append(", deleted=").append(mfFlagDeleted).append(
                     ", flagged=").append(mfFlagFlagged).toString(), 101));

      //	Set received date
      try
      {
         setReceivedDate((msgMime == null) ? null : msgMime.getReceivedDate());
      }
      catch (Exception e)
      {
      }
      // Falls back to parsing the Received header, which in turn falls back to the current time,
      // so a non-null message always ends up with a received date.
      if (getReceivedDate() == null)
         setReceivedDate((msgMime == null) ? null : getReceivedDate(msgMime));

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Received date: ").append(LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HH.mm.ss")).toString(), 101));

      //	Set sent date
      try
      {
         setSentDate((msgMime == null) ? null : msgMime.getSentDate());
      }
      catch (Exception e)
      {
      }

      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Send date: ").append(LUtil.getTime(getSentDate(), "yyyy-MM-dd HH.mm.ss")).toString(), 101));

      //	Set subject
      try
      {
         setSubject((msgMime == null) ? null : msgMime.getSubject());
      }
      catch (Exception e)
      {
      }
      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER, LUtil.getLogMessage(new StringBuilder("Subject: ").append(getSubject()).toString(), 101));

      //	Set from info
      try
      {
         // The first From entry is cast to InternetAddress. A null or empty array, or an entry of
         // another type, throws and sends control to the raw-header parser below.
         setFromAddress((msgMime == null) ? null : ((InternetAddress) msgMime.getFrom()[0]).getAddress());
         setFromPersonal((msgMime == null) ? null : ((InternetAddress) msgMime.getFrom()[0]).getPersonal());
      }
      catch (Exception e)
      {
         iaFrom = getFrom(msgMime);
         setFromAddress((iaFrom == null) ? null : iaFrom.getAddress());
         setFromPersonal((iaFrom == null) ? null : iaFrom.getPersonal());
      }

      // If there is still no address, the first Reply-To entry is used, with any error ignored.
      if (getFromAddress() == null)
      {
         try
         {
            setFromAddress((msgMime == null) ? null : ((InternetAddress) msgMime.getReplyTo()[0]).getAddress());
            setFromPersonal((msgMime == null) ? null : ((InternetAddress) msgMime.getReplyTo()[0]).getPersonal());
         }
         catch (Exception e)
         {
         }
      }
      if (logListener != null && logListener.isLogging(Level.FINER))
         logListener.log(Level.FINER,
               LUtil.getLogMessage(new StringBuilder("From: ").append(getFromPersonal()).append(" [").append(getFromAddress()).append("]").toString(), 101));

      //	Get email body
      if (fCheckContent)
      {
         try
         {
            // Errors escaping the walk, such as an IOException from saving a stream, are logged
            // and end parsing, keeping whatever body text and attachments were collected so far.
            parseBody(null, (msgMime == null) ? null : msgMime.getDataHandler(), logListener);
         }
         catch (Exception e)
         {
            if (logListener != null && logListener.isLogging(Level.SEVERE))
               logListener.log(Level.SEVERE, "Could not parse email", e);
         }
      }
      iaFrom = null;
   }

   /**
    * Writes the cached ID directly; the next setMessage discards it.
    */
   @Override
   public void setObjectID(String strID)
   {
      mstrObjectID = strID;
   }

   private void setReceivedDate(Date dateReceived)
   {
      mdateReceived = dateReceived;
   }

   private void setSentDate(Date dateSent)
   {
      mdateSent = dateSent;
   }

   private void setSubject(String strSubject)
   {
      mstrSubject = strSubject;
   }

   /**
    * Takes effect only while the cached ID is still null, because getObjectID stores its first
    * result.
    */
   public void setWeakID(String strID)
   {
      mstrIDWeak = strID;
   }

   /**
    * Renders the fields as a two-column table. Text fields pass through escapeHtml so characters
    * like '<' in a subject show as text. Booleans and formatted dates are appended directly, and a
    * missing date shows as '-'.
    */
   public String toHTMLString()
   {
      return new StringBuilder("Email Storage").append("<table class=\"table table-sm\"><tbody>").append("<tr><th>ID</th><td>").append(escapeHtml(getObjectID())).append("</td></tr>").append(
            "<tr><th>Has message in cache</th><td>").append(getMessage() != null).append("</td></tr>").append("<tr><th>DELETED</th><td>").append(mfFlagDeleted).append("</td></tr>").append(
                  "<tr><th>FLAGGED</th><td>").append(mfFlagFlagged).append("</td></tr>").append("<tr><th>RECENT</th><td>").append(mfFlagRecent).append("</td></tr>").append(
                        "<tr><th>SEEN</th><td>").append(mfFlagSeen).append("</td></tr>").append("<tr><th>Subject</th><td>").append(escapeHtml(getSubject())).append("</td></tr>").append(
                              "<tr><th>Sender</th><td>").append(escapeHtml(getFromPersonal())).append("[").append(escapeHtml(getFromAddress())).append("]").append("</td></tr>").append("<tr><th>Sent</th><td>").append(
                                    getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss")).append("</td></tr>").append(
                                          "<tr><th>Received</th><td>").append(getReceivedDate() == null ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss")).append(
                                                "</td></tr>").append("</tbody></table>").toString();
   }

   /**
    * Null input becomes the text 'null' through String.valueOf. Example: 'a<b & "c"' becomes
    * 'a&lt;b &amp; &quot;c&quot;'; every other character is copied unchanged.
    */
   private static String escapeHtml(String strText)
   {
      String str = String.valueOf(strText);
      StringBuilder sb = new StringBuilder(str.length());

      for (int i = 0; i < str.length(); i++)
      {
         char c = str.charAt(i);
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
    * The same fields as toHTMLString, as plain unescaped text, for logs and debugging.
    */
   @Override
   public String toString()
   {
      return new StringBuilder("Email Storage[ID=").append(getObjectID()).append(", has message: ").append(getMessage() != null).append(", DELETED=").append(
            mfFlagDeleted).append(", FLAGGED=").append(mfFlagFlagged).append(", RECENT=").append(mfFlagRecent).append(", SEEN=").append(mfFlagSeen).append(", subject=").append(
                  getSubject()).append(", sender address=").append(getFromAddress()).append(", sender name=").append(getFromPersonal()).append(", sent=").append(
                        getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss")).append(", received=").append(
                              (getReceivedDate() == null) ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss")).append("]").toString();
   }

   /**
    * Builds a fresh document whose root carries the object ID twice, as the object-id attribute
    * and as the id element, plus subject and sender. fromXML reads these same names back. Dates,
    * flags, body and attachments are not written, so a restored object holds only these values.
    */
   @Override
   public Element toXML() throws IOException
   {
      Document doc = LUtil.getEmptyDocument("lemailData");
      Element elemEmail = doc.getDocumentElement();
      Element tmp = null;

      // add email object attributes
      elemEmail.setAttribute("object-id", getObjectID());

      // add id
      tmp = doc.createElement("id");
      tmp.appendChild(doc.createTextNode(getObjectID()));
      elemEmail.appendChild(tmp);

      // add subject
      tmp = doc.createElement("subject");
      tmp.appendChild(doc.createTextNode(getSubject()));
      elemEmail.appendChild(tmp);

      // add fromAddress
      tmp = doc.createElement("fromAddress");
      tmp.appendChild(doc.createTextNode(getFromAddress()));
      elemEmail.appendChild(tmp);

      // add fromPersonal
      tmp = doc.createElement("fromPersonal");
      tmp.appendChild(doc.createTextNode(getFromPersonal()));
      elemEmail.appendChild(tmp);

      return elemEmail;
   }

   /**
    * Keyed by the normalised content type built in addBodyPart; replaced with a new map on each
    * setMessage.
    */
   private Map<String, String> mhsBody = new HashMap<String, String>(); // mime type <-> body
   /**
    * Set from the message, from its Received header, or from the current time as a last resort.
    */
   private Date mdateReceived; // email date
   private Date mdateSent;
   /**
    * Identifier read from XML, used as object ID when there is no message in
    * cache.
    */
   private transient String mstrIDWeak;
   /**
    * Per-object folder for saved attachment files; null until the first save and reset by close
    * and setMessage.
    */
   private File mfileDownloadFolder;
   /**
    * Flag values captured in setMessage; unlike the message, they survive serialization.
    */
   private boolean mfFlagDeleted;
   private boolean mfFlagFlagged;
   private boolean mfFlagRecent;
   private boolean mfFlagSeen;
   /**
    * Transient, so it is null after deserialization and the object then relies on the weak ID.
    */
   private transient Message mmsg;
   /**
    * Identifier built from the message headers, used as object ID when a
    * message is available.
    */
   private String mstrID;
   /**
    * Created lazily by getAttachments; setMessage empties it but keeps the same list.
    */
   private List<LEmailAttachment> mvAttachment2;

   /**
    * Cached object ID, recalculated when set to null.
    */
   private String mstrObjectID;
   private String mstrFromAddress;
   private String mstrFromPersonal;
   private String mstrSubject;
}
