/*
 * Base model for workflow sources that detect items and pass them to registered listeners.
 * Subclasses detect files, FTP files, emails, assets or timer ticks and call the matching fire
 * method, which sends the item to every IWorkflowSourceListener in the shared EventListenerList.
 * Detected items are kept in an observable list that logs each addition and removal as collapsible
 * HTML built by createLogDiv, and a sorted view of that list is kept. The schedule is held in a
 * JavaFX property and mirrored as XML in the model property P_SCHEDULE_XML, and the two are
 * synchronized in both directions.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.notification.ASystemNotification;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

/**
 * Workflow component base. WorkflowComponentModel, that is a source for files. Support for  operations across specific
 * types of components should be implemented by descendant classes.
 */
public abstract class AWorkflowSourceModel
  extends AWComponentModel
  implements IWorkflowSourceModel
{
  private static final long serialVersionUID = 1L;
  /**
   * Model property key whose value is the schedule serialized as XML; it is kept in step with the
   * schedule property in both directions.
   */
  public static final String P_SCHEDULE_XML = "xml-schedule";

  /**
   * All transient fields are created lazily by their accessors, so after deserialization they are
   * null until first use and must only be read through those accessors.
   */
  private transient BooleanProperty mpropScanning;
  private transient ObjectProperty<ScheduleModel> mpropSchedule;
  private transient PropertyChangeListener mlistenerSchedule;
  /// All listeners of CallBacks from this
  private transient EventListenerList mlistenerList;

  private transient ObservableList<SourceDetectedItem> mlstDetected;
  private transient SortedList<SourceDetectedItem> mlstDetectedSorted;


  @Override
  public void addSourceListener( IWorkflowSourceListener listener ) {
    // Listeners are stored under the IWorkflowSourceListener class key, which is the only key the
    // fire methods look for.
    getListenerList().add( IWorkflowSourceListener.class, listener );
  }
  
  @Override
  protected void checkModelPropertiesImpl() {

    String strOld = null;

    super.checkModelPropertiesImpl();

    // Migrates the legacy "schedule" property: its value is copied to P_SCHEDULE_XML only when
    // that key is still empty, and the legacy key is then removed either way. For example,
    // "schedule"="X" with an empty new key ends with P_SCHEDULE_XML="X"; if P_SCHEDULE_XML already
    // holds "Y", "X" is dropped and "Y" is kept.
    if( (strOld = getModelProperty( "schedule", "" )) != null
        && strOld.length() > 0 )
    {
      if( getModelProperty( P_SCHEDULE_XML, "" ).isEmpty() ) {
        setModelProperty( P_SCHEDULE_XML, strOld );
      }
      removeModelProperty( "schedule" );
    }

    strOld = null;

  }

  /**
   * Subclasses may override this to change the order of sortedDetectedItems; it is read once, when
   * the sorted view is first built.
   */
  protected Comparator<? super SourceDetectedItem> createDetectedComparator() {
    return new GeneralSourceDetectedComparator( this );
  }

  protected ObservableList<SourceDetectedItem> createDetectedList() {
    ObservableList<SourceDetectedItem> lst;

    lst = FXCollections.observableArrayList();
    // Logs every change to the list: each added item at INFO and each removed item at FINER. The
    // count in the message is the list size after the change, so adding one item to an empty list
    // logs "#1".
    lst.addListener( new ListChangeListener<SourceDetectedItem>() {
      @Override
      public void onChanged( Change<? extends SourceDetectedItem> c ) {
        while( c.next() ) {
          for( SourceDetectedItem child : c.getAddedSubList() ) {
            log( Level.INFO, createLogDiv( child, child.getObject(), LogType.DETECTED, "<div><b>Detected items: #" + detectedItems().size() + "</b>" ) );
          }//                    for( SourceDetectedItem child: c.getAddedSubList() )

          for( SourceDetectedItem child : c.getRemoved() ) {
            log( Level.FINER, createLogDiv( child, child.getObject(), LogType.REMOVED, "<div><b>Detected items: #" + detectedItems().size() + "</b>" ) );
          }//                    for( SourceDetectedItem child: c.getRemoved() )
        }//while( c.next() )

      }//            public void onChanged( Change<? extends SourceDetectedItem> c )
    } );
    return lst;

  }//    protected ObservableList<SourceDetectedItem> createDetectedList()

  /**
   * Builds one collapsible HTML log entry for a handled object. The pattern fills {0} with a CSS
   * class, {1} with a heading, {2} with getPrettyLog of the object and {3} with the extra text.
   * The switch chooses the class, heading and button style for each LogType.
   */
  protected String createLogDiv( SourceDetectedItem item, Object objHandled, LogType type, String strExtraMessage ) {

    String strE = null;
    StringBuffer str;
    MessageFormat formatLog;

    str = new StringBuffer();
    str.append( "<div class=\"{0}\">{1}</div>{2}<div>{3}</div>" );
    formatLog = new MessageFormat( str.toString() );

    // A null extra message suppresses the detected-item table too, even when item is non-null;
    // otherwise the item table from prettyLog is appended after the extra text.
    strE = strExtraMessage == null
           ? ""
           : strExtraMessage + (item == null
                                ? ""
                                : "<div><h5>Detected Item</h5>" + prettyLog( item ));

    switch( type ) {
      case DETECTED:
        return LogUtil.wrapCollapsible( "Detected " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-primary text-white", "Item detected", getPrettyLog( objHandled ), strE } ), null, "btn-outline-primary" );
      case HANDLED_OK:
        return LogUtil.wrapCollapsible( "Handled OK " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-success text-white", "Item handled", getPrettyLog( objHandled ), strE } ), null, "btn-outline-success" );
      case HANDLED_ERROR:
        return LogUtil.wrapCollapsible( "Error " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-danger text-white", "Error", getPrettyLog( objHandled ), strE } ), null, "btn-outline-danger" );
      case IGNORED:
        return LogUtil.wrapCollapsible( "Ignored " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-faded", "Item ignored", getPrettyLog( objHandled ), strE } ), null, "btn-outline-faded" );
      case POLLED:
        return LogUtil.wrapCollapsible( "Polled " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-primary text-white", "Item polled", getPrettyLog( objHandled ), strE } ), null, "btn-outline-primary" );
      case REMOVED:
        return LogUtil.wrapCollapsible( "Removed " + getPrettyName( objHandled ),
          formatLog.format( new Object[]{ "bg-faded", "Item removed from detected list", getPrettyLog( objHandled ), strE } ), null, "btn-outline-faded" );
      default:
        return "";
    }

  }//    protected String createLogDiv( SourceDetectedItem item, Object objHandled, LogType type, String strExtraMessage )

  /**
   * Lazily creates the list through createDetectedList, so the logging listener is attached
   * exactly once per instance.
   */
  public ObservableList<SourceDetectedItem> detectedItems() {
    if( mlstDetected == null )
      mlstDetected = createDetectedList();

    return mlstDetected;
  }

  /**
    * Question back to listeners if this item should be handled.
    */
  protected boolean fireEmailHandleQuestion( String strMessageID ) {

    // EventListenerList stores pairs as [class, listener, class, listener, ...]. With n pairs the
    // array length is 2n and iM is 2n-1, so i runs over 0, 2, ... 2n-2, which visits every class
    // slot.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fShouldHandle = false;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    // The loop stops at the first listener that answers true. A listener that throws counts as a
    // false answer, and with no listeners the result is false.
    for( int i = 0; !fShouldHandle && i < iM; i = i + 2 ) {

      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fShouldHandle = fShouldHandle || ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleQuestion( this, strMessageID );
        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    rglistener = null;

    return fShouldHandle;

  }

  /**
    * Notify all listeners about an error that has occurred.
    *
    * @param notification The Notification describing the error message.
    */
  protected void fireError( ASystemNotification notification ) {
    // Unlike the handle methods, this has no try/catch, so an exception from a listener propagates
    // to the caller and later listeners are not notified. No warning is logged when there are no
    // listeners.
    Object[] rglistener = getListenerList().getListenerList();
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {
      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceError( this, notification );
      }
    }

    rglistener = null;

  }

  /**
   * Every fire-handle method follows the same pattern: each listener's exception is swallowed so
   * the rest still run. fEmpty is cleared before the call, so a listener that throws still counts
   * as present and suppresses the warning.
   */
  protected void fireHandleAsset( PortfolioAssetModel asset, SourceDetectedItem detectedItem ) {
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {
      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fEmpty = false;
          ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleAsset( this, asset, detectedItem );
        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing asset handling" );

    rglistener = null;

  }

  /**
    * Notifies all listeners to handle the file via their
    * {@link IWorkflowSourceListener#sourceHandleFile}.
    */
  protected void fireHandleFile( FTFile file, SourceDetectedItem detectedItem ) {

    // Same dispatch as fireHandleAsset, sending the file to sourceHandleFile of each listener.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {
      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fEmpty = false;
          ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleFile( this, file, detectedItem );
        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing file handling" );

    rglistener = null;

  }

  protected void fireHandleFTP( LFtpFile fileFTP, SourceDetectedItem detectedItem ) {

    // Same dispatch as fireHandleAsset, sending the FTP file to sourceHandleFTPFile of each
    // listener.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {

      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fEmpty = false;
          ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleFTPFile( this, fileFTP, detectedItem );
        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing FTP handling" );

    rglistener = null;

  }

  protected void fireHandleEmail( LEmailData email, SourceDetectedItem detectedItem ) {

    // Same dispatch as fireHandleAsset, sending the email to sourceHandleEmail of each listener.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {

      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fEmpty = false;
          ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleEmail( this, email, detectedItem );

        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing email handling" );

    rglistener = null;

  }

  /**
    * Notifies all listeners timer has fired.
    */
  protected void fireHandleTimer() {

    // Same dispatch as fireHandleAsset but without an item; the warning is logged when no listener
    // is registered.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {

      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        try {
          fEmpty = false;
          ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceHandleTimer( this );
        } catch( Throwable e ) {
        }
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing timer" );

    rglistener = null;

  }

  /**
   * Notifies all listeners about the scanning status.
   * @param fScanning True if the source has started or resumed scanning for new items, false if it
   *                  has stopped scanning for new items.
   */
  protected void fireScanning( boolean fScanning  ) {
    // As in fireError, there is no try/catch here: a throwing listener aborts notification of the
    // remaining listeners and the exception reaches the caller.
    Object[] rglistener = getListenerList().getListenerList();
    boolean fEmpty = true;
    int iM = (rglistener == null ? 0 : rglistener.length - 1);

    for( int i = 0; i < iM; i = i + 2 ) {

      if( rglistener[ i ] == IWorkflowSourceListener.class ) {//Lists can be listener
        fEmpty = false;
        ((IWorkflowSourceListener) rglistener[ i + 1 ]).sourceScanning( this, fScanning );
      }

    }//for( int i = 0; i < iM; i = i + 2 )

    if( fEmpty )
      log( Level.WARNING, "No listeners on source when firing scan status" );

    rglistener = null;

  }

  @Override
  public WorkflowComponentCategoryType getCategory() {
    return WorkflowComponentCategoryType.SOURCE;
  }

  @Override
  public String getConnectorInputUID() {
    return null;
  }

  @Override
  public List<String> getConnectorOutputUIDs() {
    return new ArrayList<>();
  }

  /**
   * Determines the number of files in a particular folder on this source.
   */
  public abstract int getFolderFileCount( String strFolder );

  protected EventListenerList getListenerList() {
    if( mlistenerList == null )
      mlistenerList = new EventListenerList();

    return mlistenerList;
  }

  /**
   * The single listener instance is hooked onto and unhooked from schedule objects;
   * removePropertyChangeListener only works because the same instance is returned every time.
   */
  private PropertyChangeListener getListenerScheduleChange() {
    if( mlistenerSchedule == null ) {
      mlistenerSchedule = new PropertyChangeListener() {
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
          try {
            setModelProperty( P_SCHEDULE_XML, getSchedule() == null
                                              ? null
                                              : getSchedule().toXML() );
          } catch( TransformerException | IOException e ) {
            e.printStackTrace();
          }
        }
      };

    }

    return mlistenerSchedule;
  }

  /**
   * Renders File, LFtpFile and PortfolioAssetModel as an HTML table with their path or name, size
   * where available, and modification time. Any other object falls back to toString, and null
   * gives an empty string.
   */
  protected static String getPrettyLog( Object objHandled ) {
    if( objHandled == null )
      return "";

    if( objHandled instanceof File )
      return new StringBuilder()
        .append("<table class=\"table table-condensed\"><tbody>")
        .append("<tr><th>File</th><td>")
        .append( ((File) objHandled).getPath() )
        .append("</td></tr>")
        .append("<tr><th>Size</th><td>")
        .append( ((File)objHandled).length() )
        .append(" bytes</td></tr>")
        .append("<tr><th>Modification time</th><td>")
        .append( LUtil
                 .getTime(new Date( ((File) objHandled).lastModified()), "yyyy-MM-dd HH:mm:ss") )
        .append("</td></tr>")
        .append("</tbody></table>")
        .toString();

    if( objHandled instanceof LFtpFile )
      return new StringBuilder()
        .append("<table class=\"table table-condensed\"><tbody>")
        .append("<tr><th>FTP File</th><td>")
        .append( ((LFtpFile) objHandled).getFilePath() )
        .append("</td></tr>")
        .append("<tr><th>Size</th><td>")
        .append( ((LFtpFile) objHandled).getLength() )
        .append(" bytes</td></tr>")
        .append("<tr><th>Modification time</th><td>")
        .append( LUtil
                 .getTime(new Date( ((LFtpFile) objHandled).lastModified() ), "yyyy-MM-dd HH:mm:ss") )
        .append("</td></tr>")
        .append("</tbody></table>")
        .toString();

    if( objHandled instanceof PortfolioAssetModel )
      return new StringBuilder()
        .append("<table class=\"table table-condensed\"><tbody>")
        .append("<tr><th>Portfolio Asset</th><td>")
        .append( ((PortfolioAssetModel) objHandled).getName() )
        .append("</td></tr>")
        .append("<tr><th>Modification time</th><td>")
        .append( LUtil
                 .getTime(new Date( ((PortfolioAssetModel) objHandled).getLastModified() ), "yyyy-MM-dd HH:mm:ss") )
        .append("</td></tr>")
        .append("</tbody></table>")
        .toString();

    return objHandled.toString();

  }

  /**
   * Gives the short name used in log entry titles: the name for the three known types, toString
   * otherwise, and an empty string for null.
   */
  protected static String getPrettyName( Object objHandled ) {
    if( objHandled == null )
      return "";

    if( objHandled instanceof File )
      return new StringBuilder()
        .append( ((File) objHandled).getName() )
        .toString();

    if( objHandled instanceof LFtpFile )
      return new StringBuilder()
        .append( ((LFtpFile) objHandled).getName() )
        .toString();

    if( objHandled instanceof PortfolioAssetModel )
      return new StringBuilder()
        .append( ((PortfolioAssetModel) objHandled).getName() )
        .toString();

    return objHandled.toString();

  }

  /**
    * Get{@link ScheduleModel} of this source.
    */
  @Override
  public ScheduleModel getSchedule() {
    return scheduleProperty().get();
  }

  /**
    * Check if the file exists.
    *
    * @param strFile The name of the file to check.
    * @return True if the file does exist.
    */
  public abstract boolean hasFile( String strFile );

  /**
    * Should the source check for auto scans of folders
    */
  @Override
  public boolean isAutoFolderScan() {
    // True only when a schedule exists and its task is ScheduleTask.AUTOMATED; a null schedule
    // means no automatic scan.
    return getSchedule() == null
           ? false
           : getSchedule().getScheduleTask() == ScheduleTask.AUTOMATED;
  }

  /**
    * Should the source scan when it is activated.
    *
    * @return True if the schedule asks for a scan at activation.
    */
  @Override
  public boolean isScanAtActivation() {
    // A null schedule means no scan at activation.
    return getSchedule() == null
           ? false
           : getSchedule().isScanAtActivation();
  }

  @Override
  public boolean isScanning() {
    return scanningProperty().get();
  }

  @Override
  protected void modelPropertySet( String strKey, String strValue ) {
    super.modelPropertySet( strKey, strValue );
    // The listener is unhooked while the XML loads so the change events fired during setXML do not
    // write the XML back into P_SCHEDULE_XML in the middle of loading. The existing schedule
    // object is updated in place rather than replaced, so the schedule property's own change
    // listener does not fire. This needs a non-null schedule; otherwise the get() call throws
    // NullPointerException.
    if( P_SCHEDULE_XML.equals( strKey ) ) {
      //Unhook so the listener is not called on properties being set while loading
      scheduleProperty().get().removePropertyChangeListener( getListenerScheduleChange() );
      // Parse or load errors are swallowed, leaving the schedule in whatever state setXML reached;
      // the listener is still hooked again below.
      try {
        //---Load from xml---
        scheduleProperty().get()
          .setXML( StringUtil.getXMLRootElement( strValue ) );
      } catch( Exception e ) {
      }

      scheduleProperty().get().addPropertyChangeListener( getListenerScheduleChange() );//Hook again
    }

  }

  /**
   * Renders the detected item's name, root folder, checksum and its detected, modification and
   * handled times as an HTML table for log entries; null gives an empty string.
   */
  protected static String prettyLog( SourceDetectedItem item ) {
    if( item == null )
      return "";

    return new StringBuilder()
      .append("<table class=\"table table-condensed\"><tbody>")
      .append("<tr><th>Name</th><td>")
      .append( item.getName() )
      .append("</td></tr>")
      .append("<tr><th>Root folder</th><td>")
      .append( item.getRootFolder() )
      .append("</td></tr>")
      .append("<tr><th>Checksum</th><td>")
      .append( item.getChecksum() )
      .append("</td></tr>")
      .append("<tr><th>Detected time</th><td>")
      .append( LUtil.getTime( new Date( item.getDetectedTime() ), "yyyy-MM-dd HH:mm:ss" ) )
      .append("<tr><th>Modification time</th><td>")
      .append( LUtil.getTime( new Date( item.getModificationTime() ), "yyyy-MM-dd HH:mm:ss" ) )
      .append("<tr><th>Handled time</th><td>")
      .append( LUtil.getTime( new Date( item.getHandleTime() ), "yyyy-MM-dd HH:mm:ss" ) )
      .append("</tbody></table>")
      .toString();

  }

  @Override
  public void removeSourceListener( IWorkflowSourceListener listener ) {
    getListenerList().remove( IWorkflowSourceListener.class, listener );
  }

  /**
   * Locking the list object keeps other code that synchronizes on it from iterating while an item
   * is removed. Only the first item whose object equals objHandled is removed, which logs a
   * REMOVED entry at FINER. Every item's getObject() must be non-null, since equals is called on
   * it.
   */
  public void reportHandled( Object objHandled ) {
    synchronized( detectedItems() ) {
      for( SourceDetectedItem item: detectedItems() ) {
        if( item.getObject().equals( objHandled ) ) {
          detectedItems().remove( item );
          // The break is needed because continuing the for-each loop after a removal would throw
          // ConcurrentModificationException.
          break;
        }
      }
    }
  }

  public BooleanProperty scanningProperty() {
    if( mpropScanning == null ) {
      // Scanning starts as false for every new or deserialized instance.
      mpropScanning = new SimpleBooleanProperty( this, "scanning", false );
    }
    return mpropScanning;
  }

  public ObjectProperty<ScheduleModel> scheduleProperty() {
    if( mpropSchedule == null ) {
      // The default schedule runs every 60 seconds. A JavaFX change listener does not fire for the
      // initial value, so this default object gets no schedule-change listener and P_SCHEDULE_XML
      // is not written until the schedule is replaced or loaded through modelPropertySet.
      mpropSchedule = new SimpleObjectProperty( this, "schedule", new ScheduleModel( ScheduleTask.SECONDLY ).setInterval( 60 ) );
      mpropSchedule.addListener( (
                                  ObservableValue<? extends ScheduleModel> observable,
                                  ScheduleModel oldValue,
                                  ScheduleModel newValue) -> {

                                    // On replacement, the old schedule is unhooked so its later
                                    // edits no longer write XML. The new schedule's XML is stored,
                                    // or null when it is cleared. The new schedule is then hooked
                                    // so its own edits keep the XML current.
                                    if( oldValue != null )
                                      oldValue.removePropertyChangeListener( getListenerScheduleChange() );

                                    try {
                                      setModelProperty( P_SCHEDULE_XML, newValue == null
                                                                        ? null
                                                                        : newValue.toXML() );
                                    } catch( TransformerException | IOException e ) {
                                      e.printStackTrace();
                                    }

                                    if( newValue != null )
                                      newValue.addPropertyChangeListener( getListenerScheduleChange() );
                                  }
      );//mpropSchedule.addListener(

    }//if( mpropSchedule == null )
    return mpropSchedule;

  }//scheduleProperty

  @Override
  public void setScanning( boolean fScan ) {
    scanningProperty().set( fScan );
  }

  @Override
  public void setSchedule( ScheduleModel schedule ) {
    scheduleProperty().set( schedule );
  }

  public SortedList<SourceDetectedItem> sortedDetectedItems() {
    if( mlstDetectedSorted == null ) {
      // The SortedList is a live view over detectedItems: additions and removals there show up
      // here in comparator order without copying.
      mlstDetectedSorted = new SortedList<SourceDetectedItem>( detectedItems() );
      mlstDetectedSorted.setComparator( createDetectedComparator() );
    }
    return mlstDetectedSorted;
  }

  public class GeneralSourceDetectedComparator
    implements Comparator<SourceDetectedItem>
  {
    /**
     * Stored for getSource only; compare does not use it.
     */
    private AWorkflowSourceModel msource;

    /**
      * Constructor
      */
    public GeneralSourceDetectedComparator( AWorkflowSourceModel source ) {
      msource = source;
    }

    @Override
    public int compare( SourceDetectedItem o1, SourceDetectedItem o2 ) {
      // Unreported items sort before reported ones, and ties are broken by name in String order.
      // For example, reported "a.txt" against unreported "b.txt" gives 1, so "b.txt" comes first.
      // Names must be non-null.
      if( o1.isReported() != o2.isReported() )
        return (o1.isReported()
                ? 1
                : -1);

      return o1.getName().compareTo( o2.getName() );
    }

    /**
      * Get{@link AWorkflowSourceModel}
      */
    public AWorkflowSourceModel getSource() {
      return msource;
    }
  }//    public class GeneralSourceDetectedComparator implements Comparator<SourceDetectedItem>

  /**
    * Different types of log items created by this class
    */
  protected static enum LogType {
    DETECTED,
    HANDLED_OK,
    HANDLED_ERROR,
    IGNORED,
    POLLED,
    REMOVED
  }

}//public abstract class AWorkflowSourceModel
