package se.obmevo.corbit.core.util;

import com.pelbera.util.LogUtil;
import com.imagero.reader.IOParameterBlock;
import com.imagero.reader.ImageProcOptions;
import com.imagero.reader.iptc.IPTC;
import com.imagero.reader.iptc.IPTCEntry;
import com.imagero.reader.iptc.IPTCEntryCollection;
import com.imagero.reader.iptc.IPTC_Record;
import com.imagero.reader.iptc.IptcEntryMetaI;
import com.imagero.reader.jpeg.JpegFile;
import com.imagero.reader.tiff.TiffFile;
import com.imagero.reader.tiff.TiffUtils;
import com.imagero.reader.tools.IOUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.FileItem;
import se.obmevo.IFileItem;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IPTCEditOption;
import se.obmevo.corbit.common.IPTCInsertModel;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.core.LUtil;
import se.obmevo.util.LFileUtil;

/**
 * Handles the customized IPTC.
 */
public class ServerCustomIPTCManager
{

  /** The event listener list. */
  protected transient EventListenerList mlistenerList = new EventListenerList();

  /** The delegate. */
  private ObjectProperty<ServerManagerDelegate> mpropServerManagerDelegate;

  /** The customized iptc. */
  private ObservableList<IPTCModel> mlstCustomizedIPTC;

  /** The count. */
  private IntegerProperty mpropCount;

  /** The loggers. */
  private Map<String, Logger> mmapLogger;

  /**
   * Instantiates a new customized IPTC manager.
   */
  public ServerCustomIPTCManager()
  {
  }

  /**
   * Adds the customized iptc manager listener.
   *
   * @param listener the listener
   */
  public void addCustomizedIPTCManagerListener(CustomIPTCManagerListener listener)
  {
    // Listeners are stored under the CustomIPTCManagerListener class key, so only listeners
    // registered here receive the fire methods' callbacks.
    getListenerList().add(CustomIPTCManagerListener.class, listener);
  }

  // -------------------------------------------------------------------------
  /*
   * Close (close) operation
   */
  // -------------------------------------------------------------------------
  public static void close(IOParameterBlock iopb, ImageProcOptions options)
  {
    // Each resource is closed in its own try so that a failure closing one never stops the others
    // from being closed; every exception is swallowed, so this method never throws.
    try
    {
      // The input stream of the image file is closed before the image file itself, which is closed
      // before the reader; the parameter block is always closed last.
      if(options != null && options.getImageFile() != null && options.getImageFile().getInput() != null)
      {
        options.getImageFile().getInput().close();
      }
    }
    catch (@SuppressWarnings("unused") Exception e) // NOPMD
    {
    }

    try
    {
      if(options != null && options.getImageFile() != null)
      {
        options.getImageFile().close();
      }
    }
    catch (@SuppressWarnings("unused") Exception e) // NOPMD
    {
    }

    try
    {
      if(options != null && options.getImageReader() != null)
      {
        options.getImageReader().close();
      }
    }
    catch (@SuppressWarnings("unused") Exception e) // NOPMD
    {
    }

    try
    {
      // This step runs even when options is null, which is how saveIPTC calls it, so only the
      // parameter block is closed there.
      IOUtils.closeStream(iopb);
    }
    catch (@SuppressWarnings("unused") Exception e) // NOPMD
    {
    }
  }

  /**
   * Count property.
   *
   * @return the integer property
   */
  public IntegerProperty countProperty()
  {
    // Created lazily and starting at 0; it is kept in step with the customized IPTC list by the
    // listener in getCustomizedIPTC, and is not meant to be set directly.
    if(mpropCount == null)
    {
      mpropCount = new SimpleIntegerProperty(this, "count", 0);
    }

    return mpropCount;
  }

  /**
   * Fire customized iptc added.
   *
   * @param mod the mod
   */
  protected void fireCustomizedIPTCAdded(IPTCModel mod)
  {
    // EventListenerList stores pairs of class key and listener in one flat array, so the loop
    // steps by two and reads the listener at i + 1; a list of one listener has length 2 and runs
    // once.
    Object[] rglistener = getListenerList().getListenerList();

    for (int i = 0; i < rglistener.length - 1; i += 2) // NOPMD
    {// All 'listeners'...
      if(rglistener[i] == CustomIPTCManagerListener.class)
      {
        ((CustomIPTCManagerListener) rglistener[i + 1]).customizedIPTCAdded(mod);
      }
    }

    rglistener = null;
  }

  /**
   * Fire customized iptc changed.
   *
   * @param mod the mod
   */
  protected void fireCustomizedIPTCChanged(IPTCModel mod)
  {
    Object[] rglistener = getListenerList().getListenerList();

    for (int i = 0; i < rglistener.length - 1; i += 2) // NOPMD
    {// All 'listeners'...
      if(rglistener[i] == CustomIPTCManagerListener.class)
      {
        ((CustomIPTCManagerListener) rglistener[i + 1]).customizedIPTCChanged(mod);
      }
    }

    rglistener = null;
  }

  /**
   * Fire customized iptc removed.
   *
   * @param mod the mod
   */
  protected void fireCustomizedIPTCRemoved(IPTCModel mod)
  {
    Object[] rglistener = getListenerList().getListenerList();

    for (int i = 0; i < rglistener.length - 1; i += 2) // NOPMD
    {// All 'listeners'...
      if(rglistener[i] == CustomIPTCManagerListener.class)
      {
        ((CustomIPTCManagerListener) rglistener[i + 1]).customizedIPTCRemoved(mod);
      }
    }

    rglistener = null;
  }

  /**
   * Returns the customized iptc.
   *
   * @return the customized iptc
   */
  public ObservableList<IPTCModel> getCustomizedIPTC()
  {
    if(mlstCustomizedIPTC == null)
    {
      // The list and its count listener are created on first access, so every path that reads or
      // changes the list goes through this getter instead of the field.
      mlstCustomizedIPTC = FXCollections.observableArrayList();

      mlstCustomizedIPTC.addListener(new ListChangeListener<IPTCModel>()
      {
        @Override
        public void onChanged(ListChangeListener.Change<? extends IPTCModel> c)
        {
          // A single change can hold several sub-changes; removals are subtracted before additions
          // are counted, so a replace of one element leaves the count unchanged, for example 3 - 1
          // + 1 = 3.
          while (c.next())
          {
            countProperty().set(countProperty().get() - c.getRemoved().size());
            countProperty().set(countProperty().get() + c.getAddedSubList().size());
          }

          // Logged once per change notification, after all sub-changes have been applied to the
          // count.
          getDelegate().log(Level.INFO, "Number of customized IPTC: " + countProperty().get());
        }
      });
    }

    return mlstCustomizedIPTC;
  }

  /**
   * Returns the customized iptc with field.
   *
   * @param iField the i field
   * @return the customized iptc with field
   */
  public IPTCModel getCustomizedIPTCWithField(int iField)
  {
    // All lookups and changes synchronize on the list instance itself so that iteration does not
    // overlap an add or remove from the internal update methods.
    synchronized (getCustomizedIPTC())
    {
      for (IPTCModel mod : getCustomizedIPTC())
      {
        // Returns the first model with the field; if several models share a field number, only the
        // earliest one in the list is found.
        if(mod.getField() == iField)
        {
          return mod;
        }
      }
    }

    return null;
  }

  /**
   * Returns the customized iptc with id.
   *
   * @param strVCID the str vcid
   * @return the customized iptc with id
   */
  public IPTCModel getCustomizedIPTCWithVCID(String strVCID)
  {
    synchronized (getCustomizedIPTC())
    {
      for (IPTCModel mod : getCustomizedIPTC())
      {
        // Calls equals on the stored VCID, so each model in the list must have a non-null VCID; a
        // null argument just finds no match.
        if(mod.getVCID().equals(strVCID))
        {
          return mod;
        }
      }
    }

    return null;
  }

  /**
   * Returns the delegate.
   *
   * @return the delegate
   */
  public ServerManagerDelegate getDelegate()
  {
    return serverManagerDelegateProperty().get();
  }

  /**
   * Returns the listener list.
   *
   * @return the listener list
   */
  protected EventListenerList getListenerList()
  {
    if(mlistenerList == null)
    {
      mlistenerList = new EventListenerList();
    }

    return mlistenerList;
  }

  /**
   * Returns the logger.
   *
   * @param mod the mod
   * @return the logger
   */
  public Logger getLogger(IPTCModel mod)
  {
    // One logger is kept per VIID and created on first use; its name joins the model name and
    // version, so a model with a new version under the same VIID keeps its first logger.
    Logger logger = getLoggers().get(mod.getVIID());

    if(logger == null)
    {
      logger = LogUtil.addLogger(mod.getVIID(), "custom-iptc/" + mod.getName() + " #" + mod.getVersion(), "_core");
      getLoggers().put(mod.getVIID(), logger);
    }

    return logger;
  }

  /**
   * Returns the loggers.
   *
   * @return the loggers
   */
  private Map<String, Logger> getLoggers()
  {
    if(mmapLogger == null)
    {
      mmapLogger = new HashMap<String, Logger>();
    }

    return mmapLogger;
  }

  /**
   * Inits and prepares this class.
   */
  public void init()
  {
    loadFromDatabase();
  }

  /**
   * Load from database.
   */
  protected void loadFromDatabase()
  {
    List<IPTCModel> lstMod = null;

    getDelegate().log(Level.FINE, "Loads all customized IPTC from database");

    try
    {
      // A failure here is logged and leaves lstMod null, so the manager starts with an empty list
      // instead of failing init.
      lstMod = CorbitServer.getDBServer().getHandlerCustomizedIPTC().getItems(null, null, true);
      getDelegate().log(Level.FINE, "Customized IPTC loaded from database: #" + lstMod.size());
    }
    catch (Exception e)
    {
      getDelegate().log(Level.SEVERE, "Customized IPTC could not be loaded from database", e);
    }

    // The null check makes the loop a no-op when loading failed.
    for (int i = 0, iM = (lstMod == null ? 0 : lstMod.size()); i < iM; i++)
    {
      updateCustomizedIPTCInternally(lstMod.get(i));
    }

    lstMod = null;
  }

  /**
   * Logs the given message with the given Log level.
   *
   * @param mod the mod
   * @param level the new log
   * @param rgMessage the messages
   */
  public void log(IPTCModel mod, Level level, Object... rgMessage)
  {
    LogUtil.log(getLogger(mod), level, rgMessage);
  }

  /**
   * Removes the given component.
   *
   * @param strVCID the str vcid
   * @param strUserVCID the str user vcid
   * @return the removed customized IPTC, or null if nothing was removed
   * @throws SQLException
   * @throws TransformerException
   * @throws IOException
   */
  public IPTCModel removeComponent(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException
  {
    // The in-memory list is touched only after the database delete reports success, so a failed
    // delete leaves both stores unchanged.
    if(CorbitServer.getDBServer().getHandlerCustomizedIPTC().deleteItem(strVCID, strUserVCID))
    {
      return removeCustomizedIPTCInternally(strVCID);
    }
    else
    {
      return null;
    }
  }

  /**
   * Removes the given customized iptc.
   *
   * @param strVCID the str vcid
   * @return the removed customized IPTC, or null if none was found
   */
  protected IPTCModel removeCustomizedIPTCInternally(String strVCID)
  {
    synchronized (getCustomizedIPTC())
    {
      for (IPTCModel modTmp : getCustomizedIPTC())
      {
        if(modTmp.getVCID().equals(strVCID))
        {
          getDelegate().log(Level.INFO, "Removes Customized IPTC ", modTmp.toHTMLString());
          // Returning right after the removal ends the for-each loop, so removing from the list
          // during iteration does not fail with a concurrent modification error.
          getCustomizedIPTC().remove(modTmp);
          // Listeners are notified while the list lock is still held.
          fireCustomizedIPTCRemoved(modTmp);
          return modTmp;
        }
      }
    }

    getDelegate().log(Level.WARNING, "Removal of customized IPTC with VCID ", strVCID, " failed. No component found!");
    return null;
  }

  /**
   * Removes the customized iptc manager listener.
   *
   * @param listener the listener
   */
  public void removeCustomizedIPTCManagerListener(CustomIPTCManagerListener listener)
  {
    getListenerList().remove(CustomIPTCManagerListener.class, listener);
  }

  /**
   * Saves the IPTC to the Image.
   *
   * @param fileSource Source file.
   * @param fileDestination Destination file.
   * @param lstEdit List of Edited meta data.
   * @param strEncoding Encoding
   * @param fIncludeOld If old are to be retained.
   * @param handler Handling model used for logging, may be null.
   * @return True if successfully saved.
   * @throws IOException
   */
  public boolean saveIPTC(IFileItem fileSource, IFileItem fileDestination, List<IPTCInsertModel> lstEdit, String strEncoding,
      boolean fIncludeOld, HandlingModel handler)
      throws IOException
  {
    boolean fSuccess = false;
    IOParameterBlock iopb = null;
    IOParameterBlock iopb2 = null;
    ImageProcOptions options = null;
    IPTCEntryCollection collection = null;
    IPTCEntry[][] rgrgentry = null;
    IptcEntryMetaI iptcEntryMeta = null;
    IPTCModel custom = null;
    String strTmp = null;
    String strTmp2 = null;
    IFileItem fileDestTmp = null;
    IFileItem fileDestXMPTmp = null;
    boolean fHasZero = false;
    List<IPTCEntry> vmetaTmp = null;
    // The random prefix of up to four digits, for example "4821-photo.jpg", lowers the chance of
    // two concurrent saves of the same file name sharing a temp file.
    String strTmpName = (int) (Math.random() * 10000) + "-" + fileSource.getFileName();
    String[] rgstrTmp = null;
    IPTC iptc = new IPTC();
    TiffUtils tiff = new TiffUtils();

    if(handler != null)
    {
      handler.log(Level.FINER, "IPTC for <b>"
          + fileSource
          + "</b> &rarr; <b>"
          + fileDestination
          + "</b>");
    }

    // Creates a temporary copy of the source file
    try
    {
      // A failure creating or copying the temp file is only logged; fileDestTmp may then be null
      // and the next block fails on it, but the finally block still runs.
      fileDestTmp = new FileItem(LUtil.createTempFile("C-IPTC-", strTmpName));

      if(handler != null)
      {
        handler.log(Level.FINE, "Copying source to temp file <b>" + fileDestTmp + "</b>");
      }

      LFileUtil.copy(fileSource, fileDestTmp, false, false, null);
    }
    catch (IOException e)
    {
      if(handler != null)
      {
        handler.log(Level.SEVERE, "Could not create temp file", e);
      }
    }

    try
    {
      // The source file is read and the changed IPTC is written to the temp copy, so the source
      // file itself is never modified.
      iopb = new IOParameterBlock(fileSource.getLocalFile());
      iopb.setDestination(fileDestTmp.getLocalFile());
      options = new ImageProcOptions(iopb);
      collection = iptc.getIPTC(options);

      // A file without IPTC yields an empty collection, so the new entries are still written.
      if(collection == null)
      {
        collection = new IPTCEntryCollection();
      }

      // Gets all its entries, these should be kept and the appended IPTC should be
      // added to this collection
      rgrgentry = collection.getEntries(IPTC_Record.APPLICATION);

      if(handler != null)
      {
        handler.log(Level.FINER, "Current IPTC entry count: ", rgrgentry == null ? "none" : rgrgentry.length + "");
      }

      // Loops through all current entries, keeps or removes the old values
      for (int i = 0, iM = (rgrgentry == null ? 0 : rgrgentry.length); i < iM; i++)
      {
        for (int iEntry = 0; iEntry < rgrgentry[i].length; iEntry++)
        {
          iptcEntryMeta = rgrgentry[i][iEntry].getEntryMeta();

          //
          // TODO APPEND ?! What if the iptcEntryMeta at hand is not in the new list?
          // The old data should probably be removed or the part to be kept switchable.
          // Possibly the keep or remove case would be better to determine separately to allow
          // new entries for fields that existed previously, during the handling of the new
          // entries.
          //

          int iField = iptcEntryMeta.getDataset();

          // fHasZero records whether dataset 0 occurs among the old or new entries.
          if(iField == 0)
          {
            fHasZero = true;
          }

          if(fIncludeOld)
          {
            // Checks if iptcEntryMeta is to be overwritten
            boolean fAdd = true;

            // An existing field is dropped up front only when an edit replaces it; with APPEND or
            // PRECEDE the old entry is kept here and merged later.
            for (IPTCInsertModel edit : lstEdit)
            {
              if(edit.getIPTCField() == iField
                  && edit.getEditOption() == IPTCEditOption.REPLACE)
              {
                // iptcEntryMeta will be overwritten; not to be added again!
                fAdd = false;
                break;
              }
            }

            if(!fAdd)
            {
              // iptcEntryMeta will be replaced; removes the old entry

              if(handler != null)
              {
                handler.log(Level.FINER,
                    "Removes old value (due to replace): ",
                    iField,
                    ": '",
                    LUtil.string2safeXMLLog(new String(rgrgentry[i][iEntry].getData(), strEncoding)),
                    "'");
              }

              // rgrgentry is a snapshot taken before the removal, so the later loops still see
              // entries removed here and still match their dataset numbers.
              collection.removeEntry(rgrgentry[i][iEntry]);
            }
            else
            {
              strTmp2 = new String(rgrgentry[i][iEntry].getData(), strEncoding);

              if(handler != null)
              {
                handler.log(Level.FINER,
                    "Keeps old value: ",
                    iField,
                    " [name: ", rgrgentry[i][iEntry].getEntryMeta().getName(),
                    ", repeat count: ", rgrgentry[i][iEntry].getEntryMeta().getRepeatCount(),
                    ", max size: ", rgrgentry[i][iEntry].getEntryMeta().getMaxSize(),
                    ", repeatable: ", rgrgentry[i][iEntry].getEntryMeta().isRepeatable(),
                    "]: '",
                    LUtil.string2safeXMLLog(strTmp2.substring(0, Math.min(50, strTmp2.length()))),
                    "'");
              }
            }
          }
          else
          {
            // Old values shall be discarded

            if(handler != null)
            {
              handler.log(Level.FINER,
                  "Removes old value (due to not include old): ",
                  iField,
                  ": '",
                  LUtil.string2safeXMLLog(new String(rgrgentry[i][iEntry].getData(), strEncoding)),
                  "'");
            }

            collection.removeEntry(rgrgentry[i][iEntry]);
          }
        }
      }

      if(handler != null)
      {
        handler.log(Level.FINER, "Adds new entries: #", lstEdit == null ? "0" : lstEdit.size() + "");
      }

      // Loops through all the added entries
      for (IPTCInsertModel edit : lstEdit)
      {
        int iField = edit.getIPTCField();

        if(edit.getIPTCField() == 0)
        {
          fHasZero = true;
        }

        strTmp = edit.getValue();

        // FIXME Might Zero [0] cause trouble?

        // Overwrites the entry in the collection if it already exists
        custom = getCustomizedIPTCWithField(iField);
        // A stored customized definition decides repeatability through its repeat count, where
        // more than 1 means repeatable; otherwise the standard entry metadata for the application
        // record is used.
        boolean fRepeatable = custom != null ? custom.getRepeatCount() > 1 : IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField).isRepeatable();
        boolean fAdd = true;

        // FIXME Shall this be iptcEntryMeta.Dataset or record.Number?!?
        for (int i = 0, iM = (rgrgentry == null ? 0 : rgrgentry.length); fAdd && i < iM; i++)
        {
          for (int iEntry = 0; iEntry < rgrgentry[i].length; iEntry++)
          {
            iptcEntryMeta = rgrgentry[i][iEntry].getEntryMeta();

            if(iField == iptcEntryMeta.getDataset())
            {
              if(fRepeatable)
              {
                // A repeatable value is split on commas into separate entries, for example "a,b"
                // becomes the two entries "a" and "b".
                rgstrTmp = strTmp.split(",");

                switch (edit.getEditOption())
                {
                  case REPLACE:
                  {
                    for (int j = 0, jM = (rgstrTmp == null ? 0 : rgstrTmp.length); j < jM; j++)
                    {
                      if(handler != null)
                      {
                        handler.log(Level.FINER,
                            "Inserts new value: ",
                            iField,
                            ": '",
                            LUtil.string2safeXMLLog(rgstrTmp[j]),
                            "'");
                      }

                      collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), rgstrTmp[j].getBytes(strEncoding));
                    }

                    break;
                  }
                  case APPEND:
                  {
                    for (int j = 0, jM = (rgstrTmp == null ? 0 : rgstrTmp.length); j < jM; j++)
                    {
                      if(handler != null)
                      {
                        handler.log(Level.FINER,
                            "Appends repetetive value: ",
                            iField,
                            ": '",
                            LUtil.string2safeXMLLog(new String(rgstrTmp[j].getBytes(strEncoding))),
                            "'");
                      }

                      collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), rgstrTmp[j].getBytes(strEncoding));
                    }

                    break;
                  }
                  case PRECEDE:
                  {
                    // Collects old entries
                    vmetaTmp = new ArrayList<IPTCEntry>();

                    // For PRECEDE, every old entry of this field is taken out and added back after
                    // the new values, so the new values come first in the collection.
                    for (int j = 0, jM = (rgrgentry == null ? 0 : rgrgentry.length); j < jM; j++)
                    {
                      for (int jEntry = 0; jEntry < rgrgentry[j].length; jEntry++)
                      {
                        if(fIncludeOld && iField == rgrgentry[j][jEntry].getEntryMeta().getDataset())
                        {
                          vmetaTmp.add(rgrgentry[j][jEntry]);
                          collection.removeEntry(rgrgentry[j][jEntry]);
                        }
                      }
                    }

                    // Adds the new values
                    for (int j = 0, jM = (rgstrTmp == null ? 0 : rgstrTmp.length); j < jM; j++)
                    {
                      if(handler != null)
                      {
                        handler.log(Level.FINER,
                            "Precedes repetetive value: ",
                            iField,
                            ": '",
                            LUtil.string2safeXMLLog(rgstrTmp[j]),
                            "'");
                      }

                      collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), rgstrTmp[j].getBytes(strEncoding));
                    }

                    // Adds the old entries
                    for (int j = 0, jM = vmetaTmp.size(); j < jM; j++)
                    {
                      if(handler != null)
                      {
                        handler.log(Level.FINER,
                            "Adding repetetive value: ",
                            iField,
                            ": '",
                            LUtil.string2safeXMLLog(new String(vmetaTmp.get(j).getData(), strEncoding)),
                            "'");
                      }

                      // The old entries are re-added from their raw bytes, so they are not
                      // re-encoded with strEncoding.
                      collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), vmetaTmp.get(j).getData());
                    }

                    break;
                  }
                  default:
                    break;
                }
              }
              else
              {
                strTmp2 = fIncludeOld ? new String(rgrgentry[i][iEntry].getData(), strEncoding) : "";

                // Appends or precedes new values with old if possible
                switch (edit.getEditOption())
                {
                  case APPEND:
                    // For a non-repeatable field the old and new values are joined by one space
                    // into a single entry, for example "old" with APPEND of "new" gives "old new";
                    // an empty old value adds no space.
                    strTmp = strTmp2 + (strTmp2.length() > 0 ? " " : "") + strTmp;
                    break;
                  case PRECEDE:
                    strTmp += (strTmp2.length() > 0 ? " " : "") + strTmp2;
                    break;
                  default:
                    break;
                }

                // Removes the old value in order to only have one (the new) value
                collection.removeEntry(rgrgentry[i][iEntry]);

                if(handler != null)
                {
                  handler.log(Level.FINER,
                      "Inserts new value: ",
                      iField,
                      ": '",
                      LUtil.string2safeXMLLog(strTmp),
                      "'");
                }

                // Adds the new entry to the collection
                collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), strTmp.getBytes(strEncoding));
              }

              // Set for every handled edit, so the edit is not also added as a fresh value below.
              fAdd = false;
              break;
            }
          }
        }

        // Reached when no old entry has the field; with fIncludeOld false the loop above still
        // finds the field in the snapshot and writes the new value without the old one. An
        // unsplit value is added even for a repeatable field.
        if(fAdd)
        {
          if(handler != null)
          {
            handler.log(Level.FINER,
                "Adds new value: ",
                iField,
                ": '",
                LUtil.string2safeXMLLog(strTmp),
                "'");
          }

          // Adds the new entry to the collection
          collection.addEntry(IPTC.getEntryMeta(IPTC_Record.APPLICATION, iField), strTmp.getBytes(strEncoding));
        }
      } // END lstEdit adding

      // Inserts the collection into the temp file
      if(options.getImageFile() instanceof TiffFile)
      {
        tiff.insertIPTC(collection, (TiffFile) options.getImageFile(), 0, iopb);
      }
      else if(options.getImageFile() instanceof JpegFile)
      {
        iptc.insertIPTC(collection, iopb);
      }

      fileDestXMPTmp = fileDestTmp;

      // An existing destination is deleted before the copy so that the copy never merges with or
      // fails on an old file.
      if(fileDestination != null && fileDestination.fileExists())
      {
        if(handler != null)
        {
          handler.log(Level.FINER, "Deletes destination file since it already exists: " + fileDestination);
        }

        fileDestination.deleteFile();
      }

      // Moves temp file to destination
      if(handler != null)
      {
        handler.log(Level.FINE, "Moves temp file ", fileDestXMPTmp, " to destination: ", fileDestination);
      }

      LFileUtil.copy(fileDestXMPTmp, fileDestination, false, false, null);
      // Success is set only after the copy, so any exception before this point leaves the result
      // false or propagates out.
      fSuccess = true;

      if(handler != null)
      {
        handler.log(Level.FINE, "IPTC saved");
      }
    }
    finally
    {
      try
      {
        // Only the parameter block is closed, because options is passed as null.
        close(iopb, null);
      }
      catch (@SuppressWarnings("unused") Exception e) // NOPMD
      {
      }

      try
      {
        close(iopb2, null);
      }
      catch (@SuppressWarnings("unused") Exception e) // NOPMD
      {
      }

      // The temp file is deleted on every path, both after success and after a failure.
      if(fileDestTmp != null)
      {
        fileDestTmp.deleteFile();
      }

      if(fileDestXMPTmp != null)
      {
        fileDestXMPTmp.deleteFile();
      }
    }

    iopb = null;
    iopb2 = null;
    options = null;
    collection = null;
    rgrgentry = null;
    iptcEntryMeta = null;
    custom = null;
    strTmp = null;
    strTmp2 = null;
    fileDestTmp = null;
    fileDestXMPTmp = null;
    vmetaTmp = null;
    rgstrTmp = null;
    iptc = null;
    tiff = null;
    return fSuccess;
  }

  /**
   * Server manager delegate property.
   *
   * @return the object property
   */
  public ObjectProperty<ServerManagerDelegate> serverManagerDelegateProperty()
  {
    if(mpropServerManagerDelegate == null)
    {
      // A default delegate is created on first access, so getDelegate never returns null unless a
      // null delegate is set on the property.
      mpropServerManagerDelegate = new SimpleObjectProperty<ServerManagerDelegate>(this, "server manager delegate", new ServerManagerDelegate("custom-iptc"));
    }

    return mpropServerManagerDelegate;
  }

  /**
   * Shuts down this manager and removes all its loggers.
   */
  public void shutdown()
  {
    // Every logger created by getLogger is removed from LogUtil before the map is cleared, so a
    // later getLogger creates a fresh one.
    for (String strID : getLoggers().keySet())
    {
      LogUtil.removeLogger(strID);
    }

    getLoggers().clear();
  }

  /**
   * Updates the given component.
   *
   * @param mod the mod
   * @param strUserVCID the str user vcid
   * @return the IPTC model
   * @throws SQLException
   * @throws TransformerException
   * @throws IOException
   */
  public IPTCModel updateComponent(final IPTCModel mod, final String strUserVCID) throws SQLException, TransformerException, IOException
  {
    IPTCModel modSaved = null;

    // The model stored in memory is the one returned by the database save, not the argument, so
    // values set by the save are what the list holds.
    modSaved = CorbitServer.getDBServer().getHandlerCustomizedIPTC().saveItem(mod, strUserVCID);
    updateCustomizedIPTCInternally(modSaved);
    return modSaved;
  }

  /**
   * Updates the given customized IPTC.
   *
   * @param mod the mod
   */
  @SuppressWarnings("boxing")
  protected void updateCustomizedIPTCInternally(IPTCModel mod)
  {
    synchronized (getCustomizedIPTC())
    {
      boolean fExists = false;

      for (IPTCModel modTmp : getCustomizedIPTC())
      {
        if(!modTmp.getVCID().equals(mod.getVCID()))
        {
          continue;
        }

        fExists = true;

        try
        {
          getDelegate().log(Level.INFO, "Updates customized IPTC ", mod.toHTMLString());
          // An existing entry is updated in place from the XML of the new model, keeping the same
          // object in the list, so holders of the old reference see the change; listeners are
          // given the argument instead.
          modTmp.setXML(mod.toXML());
        }
        catch (IOException e)
        {
          // An XML failure is only printed, and the changed event is still fired.
          e.printStackTrace();
        }

        fireCustomizedIPTCChanged(mod);
        break;
      }

      if(!fExists)
      {
        getDelegate().log(Level.INFO, "Adds customized IPTC ", mod.toHTMLString());

        // Customized IPTC not previously added; adds it
        getCustomizedIPTC().add(mod);
        fireCustomizedIPTCAdded(mod);
      }
    }
  }
}
