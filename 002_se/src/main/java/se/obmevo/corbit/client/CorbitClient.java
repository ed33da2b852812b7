/*
 * Runs the JavaFX client. init sets up preference folders and fonts; start loads options, locale,
 * icons and the saved server list, then shows a fixed-size login scene on the primary stage.
 * Nearly all state lives in lazily created static fields, so every caller shares one server list,
 * the title and server properties, the login pane and the debug scene. login swaps in the
 * resizable main scene, restores saved window bounds and then tracks them, while logout clears the
 * current server and can rebuild the login scene. The server list is stored as XML in user
 * preferences and is written again when a change adds, removes or reorders entries or alters a
 * stored field against the copy kept from the last save.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.StageUtil;
import com.pelbera.locale.LocalResourceBundle;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.FXIconUtil;
import com.pelbera.util.KeyboardUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.garribex.options.Options;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.corbit.client.login.LoginContainerPane;
import se.obmevo.core.LUtil;

public class CorbitClient extends Application
{
   /**
    * One shared instance, because initLoginScene must remove exactly the listener that login
    * added. removeListener matches by identity, so a new instance would not be removed.
    */
   private static ChangeListener<Number> mlistenerWindowBound;
   private static ObservableList<ServerLocation> mlstServer;
   /**
    * Detached copies of the entries, refreshed after each list change. Field edits on live entries
    * are compared against these copies to decide whether to save.
    */
   private static List<ServerLocation> mlstServerLastSaved;
   /**
    * Built-in local entry, created once and flagged as the system local server.
    */
   private static ServerLocation mserverLocal;
   private static LoginContainerPane mpnlLogin;
   /**
    * Server chosen at login; logout sets it back to null.
    */
   private static ObjectProperty<ServerLocation> mpropServer;
   /**
    * Base window title. The stage title binding in start adds version text to it while Alt is
    * held.
    */
   private static StringProperty mpropMainWindowTitle;
   private static DebugScene msceneDebug;
   private static ClientPreferenceManager mmgrPref;
   
   /**
    * All three overloads feed the same lazily created debug scene that showDebug displays. The
    * String forms first wrap the text in a fine or an error log record.
    */
   public static void debug(LogRecord rec)
   {
      getDebugScene().debug(rec);
   }
   
   public static void debug(String str)
   {
      getDebugScene().debug(DebugScene.createFineLogRecord(str));
   }
   
   public static void debug(String str, Throwable e)
   {
      getDebugScene().debug(DebugScene.createErrLogRecord(str, e));
   }
   
   /**
    * Any change to x, y, width or height writes all four bounds to preferences and flushes them.
    * Dragging or resizing therefore saves once per reported change.
    */
   private static ChangeListener<? super Number> getListenerWindowBound()
   {
      if (mlistenerWindowBound == null)
      {
         mlistenerWindowBound = new ChangeListener<Number>()
         {
            
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {
               
               // ---------------------------------------------------------------------------------------------
               saveBounds();
            }
         };
      }
      
      // ---------------------------------------------------------------------------------------------
      return mlistenerWindowBound;
   }
   
   /**
    * Preferences node keyed by this class. loadBounds and initServerLocations treat a null result
    * as no stored data.
    */
   public static Preferences getLocalPreferences()
   {
      return CommonUtil.getPreferences(CorbitClient.class);
   }
   
   private static DebugScene getDebugScene()
   {
      if (msceneDebug == null)
      {
         msceneDebug = new DebugScene();
      }
      
      // ---------------------------------------------------------------------------------------------
      return msceneDebug;
   }
   
   private static LoginContainerPane getPaneLogin()
   {
      if (mpnlLogin == null)
         mpnlLogin = new LoginContainerPane();
      return mpnlLogin;
   }
   
   public static ClientPreferenceManager getPrefManager()
   {
      if (mmgrPref == null)
         mmgrPref = new ClientPreferenceManager(CorbitClient.class);
      return mmgrPref;
   }
   
   /**
    * Created once, with empty user name and password, and flagged systemLocal. initServerLocations
    * uses that flag to tell it apart from user entries.
    */
   private static ServerLocation getSystemServerLocationLocal()
   {
      if (mserverLocal == null)
      {
         mserverLocal = new ServerLocation(TextUtil.get("localServer"), "http://localhost:1976/CorbitServlet", "", "");
         mserverLocal.systemLocalPropertyImpl().set(true);
      }
      
      // ---------------------------------------------------------------------------------------------
      return mserverLocal;
   }
   
   /**
    * The extractor makes the list report an update change whenever connection status, name,
    * server, user name or password changes on an element, not only on add or remove. That is how
    * the listener in initServerLocations sees edits. The snapshot list is created here as well, so
    * it exists before updateLastSavedServerList first runs.
    */
   public static ObservableList<ServerLocation> getServerLocations()
   {
      if (mlstServer == null)
      {
         Callback<ServerLocation, Observable[]> extractor = new Callback<ServerLocation, Observable[]>()
         {
            @Override
            public Observable[] call(ServerLocation p)
            {
               
               // ---------------------------------------------------------------------------------------------
               return new Observable[] {p.connectionStatusProperty(), p.nameProperty(), p.serverProperty(), p.userNameProperty(),
                     p.passwordProperty()};
            }
         };
         mlstServer = FXCollections.observableArrayList(extractor);
         mlstServerLastSaved = new ArrayList<>();
      }
      
      // ---------------------------------------------------------------------------------------------
      return mlstServer;
   }
   
   /**
    * Builds one serverLocation element per entry, in list order, each filled by
    * ServerLocation.format, under a single root. Returns the document as formatted text.
    */
   private String getServerLocationXML() throws IOException, TransformerException
   {
      Document doc = StringUtil.getXMLDocument("<root></root>");
      Element elRoot = doc.getDocumentElement();
      Element elServer = null;
      
      // ---------------------------------------------------------------------------------------------
      synchronized (getServerLocations())
      {
         // The loop runs while this thread holds the list's monitor. That only keeps out other
         // code that synchronizes on the same list object.
         for (ServerLocation server : getServerLocations())
         {
            // ---------------------------------------------------------------------------------------------
            elServer = doc.createElement("serverLocation");
            server.format(elServer);
            elRoot.appendChild(elServer);
         }
      }
      
      // ---------------------------------------------------------------------------------------------
      elRoot = null;
      elServer = null;
      return StringUtil.formatXML(doc);
   }
   
   @Override
   public void init() throws Exception
   {
      // init runs before start. Both LogUtil and LUtil get the shared client preference manager
      // before anything else uses them. The two font faces are then registered at size 12, and
      // once loaded their family can be used by name.
      LogUtil.setFolderManager(getPrefManager());
      LUtil.setFolderManager(getPrefManager());
      
      // ---------------------------------------------------------------------------------------------
      Font.loadFont(getClass().getResourceAsStream("/resources/font/Roboto-Regular.ttf"), 12);
      Font.loadFont(getClass().getResourceAsStream("/resources/font/Roboto-Thin.ttf"), 12);
      super.init();
   }
   
   /**
    * Returns the primary stage to login mode. Bounds tracking is detached first, so centering and
    * sizing to the small login scene do not overwrite the saved main-window bounds. The stage is
    * then made non-resizable and the login pane is re-enabled.
    */
   private static void initLoginScene()
   {
      StageUtil.getPrimaryStage().xProperty().removeListener(getListenerWindowBound());
      StageUtil.getPrimaryStage().yProperty().removeListener(getListenerWindowBound());
      StageUtil.getPrimaryStage().widthProperty().removeListener(getListenerWindowBound());
      StageUtil.getPrimaryStage().heightProperty().removeListener(getListenerWindowBound());
      
      // ---------------------------------------------------------------------------------------------
      StageUtil.getPrimaryStage().centerOnScreen();
      
      // ---------------------------------------------------------------------------------------------
      mainWindowTitleProperty().set("Corbit");
      StageUtil.getPrimaryStage()
            .setScene(new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarLogin(), getPaneLogin(), false, false)));
      
      // ---------------------------------------------------------------------------------------------
      StageUtil.getPrimaryStage().sizeToScene();
      StageUtil.getPrimaryStage().setResizable(false);
      getPaneLogin().setDisable(false);
   }
   
   /**
    * Loads the shared list from the serverLocationXML preference, skipping entries for which parse
    * returns null. An IO, XPath or argument error is printed, and entries added before it stay in
    * the list. The change listener is attached only at the end, so loading itself triggers no
    * save.
    */
   private void initServerLocations()
   {
      Preferences pref = getLocalPreferences();
      String strServerLocationXML = pref == null ? "" : pref.get("serverLocationXML", "");
      boolean fSystemLocalFound = false;
      Document doc = null;
      NodeList lstServerLocation = null;
      ServerLocation server = null;
      
      // ---------------------------------------------------------------------------------------------
      try
      {
         // An empty or missing preference gives no document, so zero entries are read and the
         // built-in local server is added below.
         doc = strServerLocationXML.length() == 0 ? null : StringUtil.getXMLDocument(strServerLocationXML);
         lstServerLocation = (NodeList) (doc == null ? null
               : StringUtil.getXPathResult(doc.getDocumentElement(), "//serverLocation", null, XPathConstants.NODESET));
         
         // ---------------------------------------------------------------------------------------------
         int iM = lstServerLocation == null ? 0 : lstServerLocation.getLength();
         for (int i = 0; i < iM; i++)
         {
            server = ServerLocation.parse((Element) lstServerLocation.item(i));
            
            // ---------------------------------------------------------------------------------------------
            if (server != null)
            {
               // Entries flagged systemLocal go to index 0 and the others are appended in stored
               // order. If several are flagged, the last one read ends up first.
               if (server.systemLocalPropertyImpl().get())
               {
                  // ---------------------------------------------------------------------------------------------
                  fSystemLocalFound = true;
                  getServerLocations().add(0, server);
               }
               else
               {
                  getServerLocations().add(server);
               }
            }
         }
      }
      catch (IOException | XPathExpressionException | IllegalArgumentException e)
      {
         e.printStackTrace();
      }
      
      // ---------------------------------------------------------------------------------------------
      // Local server not found. Add.
      if (!fSystemLocalFound)
      {
         // ---------------------------------------------------------------------------------------------
         server = getSystemServerLocationLocal();
         // The built-in entry goes first and its connection is tested with 500 passed as the
         // argument. Because the listener is not attached yet, the list has to be saved explicitly
         // here.
         getServerLocations().add(0, server);
         server.testConnection(500);
         saveServerLocations();
      }
      
      // ---------------------------------------------------------------------------------------------
      updateLastSavedServerList();
      // The snapshot is taken just before the listener is attached, so the first edit is compared
      // against the state as loaded.
      getServerLocations().addListener(new ListChangeListener<ServerLocation>()
      {
         
         @Override
         public void onChanged(ListChangeListener.Change<? extends ServerLocation> c)
         {
            // Only the first sub-change is examined: an add, remove or permutation saves at once.
            // A pure update reports none of these, so a size difference from the snapshot is
            // checked next. The snapshot is refreshed after every change, whether or not a save
            // happened.
            List<? extends ServerLocation> lstServer = c.getList();
            
            // ---------------------------------------------------------------------------------------------
            c.next();
            
            // ---------------------------------------------------------------------------------------------
            boolean fSave = c.wasAdded() || c.wasPermutated() || c.wasRemoved();
            
            // ---------------------------------------------------------------------------------------------
            if (!fSave)
            {
               // ---------------------------------------------------------------------------------------------
               fSave = mlstServerLastSaved.size() != getServerLocations().size();
            }
            
            // Each live entry that contains() finds in the snapshot is compared field by field
            // with its copy, and the first difference stops the loop. Matching relies on
            // ServerLocation.equals.
            if (!fSave)
            {
               // ---------------------------------------------------------------------------------------------
               for (ServerLocation server : lstServer)
               {
                  // ---------------------------------------------------------------------------------------------
                  if (mlstServerLastSaved.contains(server))
                  {
                     // ---------------------------------------------------------------------------------------------
                     fSave = shouldSave(mlstServerLastSaved.get(mlstServerLastSaved.indexOf(server)), server);
                     
                     if (fSave)
                        break;
                  }
               }
            }
            
            // ---------------------------------------------------------------------------------------------
            if (fSave)
               saveServerLocations();
            
            // ---------------------------------------------------------------------------------------------
            updateLastSavedServerList();
            
            // ---------------------------------------------------------------------------------------------
            lstServer = null;
         }
      });
      
      // ---------------------------------------------------------------------------------------------
      pref = null;
      strServerLocationXML = null;
      doc = null;
      lstServerLocation = null;
      server = null;
   }
   
   /**
    * Restores the main window from four stored values. A width or height of zero or less falls
    * back to 800 by 500 and leaves the position unchanged. That covers the 0 default for a missing
    * key and the -1 used when preferences are null.
    */
   private static void loadBounds(Node node)
   {
      final Preferences pref = getLocalPreferences();
      
      // ---------------------------------------------------------------------------------------------
      final double dX = pref == null ? -1 : pref.getDouble("BWindow.MainStage.x", 0);
      final double dY = pref == null ? -1 : pref.getDouble("BWindow.MainStage.y", 0);
      final double dW = pref == null ? -1 : pref.getDouble("BWindow.MainStage.width", 0);
      final double dH = pref == null ? -1 : pref.getDouble("BWindow.MainStage.height", 0);
      Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
      
      // ---------------------------------------------------------------------------------------------
      if (dW > 0 && dH > 0)
      {
         // ---------------------------------------------------------------------------------------------
         double dXTmp = dX;
         // A position at or beyond the primary screen size is reset to 0. For example, x 2000 on a
         // screen 1920 wide becomes 0.
         double dYTmp = dY;
         
         // ---------------------------------------------------------------------------------------------
         if (dXTmp >= dimScreen.width)
            dXTmp = 0;
         if (dYTmp >= dimScreen.height)
            dYTmp = 0;
         
         // A negative position is kept unless less than 100 pixels of the window would reach past
         // 0. For example, x -50 with width 400 (edge at 350) stays, but x -500 with width 300
         // (edge at -200) becomes 0.
         if (dXTmp < 0 && dXTmp + dW < 100)
            dXTmp = 0;
         if (dYTmp < 0 && dYTmp + dH < 100)
            dYTmp = 0;
         
         // ---------------------------------------------------------------------------------------------
         StageUtil.getPrimaryStage().setX(dXTmp);
         StageUtil.getPrimaryStage().setY(dYTmp);
         StageUtil.getPrimaryStage().setWidth(dW);
         StageUtil.getPrimaryStage().setHeight(dH);
      }
      else
      {
         StageUtil.getPrimaryStage().setWidth(800);
         StageUtil.getPrimaryStage().setHeight(500);
      }
      
      // ---------------------------------------------------------------------------------------------
      dimScreen = null;
   }
   
   /**
    * The array holds key and path pairs: each even index is an icon key and the next index is its
    * resource path.
    */
   private void loadImages()
   {
      String[] rgstrTmp = null;
      
      // ---------------------------------------------------------------------------------------------
      rgstrTmp = new String[] {"integration-logo-callas-pdftoolbox", "resources/images/integration/pdfToolbox.png",
            "integration-logo-exiftool", "resources/images/integration/ExifTool.png", "integration-logo-ffmpeg",
            "resources/images/integration/ffmpeg.png", "integration-logo-imagemagick", "resources/images/integration/ImageMagick.png"};
      
      // ---------------------------------------------------------------------------------------------
      int iM = rgstrTmp.length;
      // Steps by two so each pair is registered as one lazily loaded icon. An odd-length array
      // would fail on the last index.
      for (int i = 0; i < iM; i += 2)
         FXIconUtil.addIconLazily(rgstrTmp[i], rgstrTmp[i + 1]);
   }
   
   /**
    * Builds a chain of bundles from every file in the relative locale folder. English AppText is
    * first, and each new LocalResourceBundle is given the previous one. The last bundle built is
    * installed in TextUtil.
    */
   private void loadLocale()
   {
      ResourceBundle resourceEn = new AppText();
      ResourceBundle resource = null;
      ResourceBundle resourceChild = null;
      File fileLocaleFolder = new File("locale");
      File fileLocale = null;
      String[] rgstr = fileLocaleFolder.list();
      
      // ---------------------------------------------------------------------------------------------
      // Start with English.
      resourceChild = resourceEn;
      
      // ---------------------------------------------------------------------------------------------
      int iM = rgstr == null ? 0 : rgstr.length;
      // A missing folder makes list return null, so English stays in use. A file whose bundle
      // throws is skipped, and the chain continues from the last good bundle. File.list guarantees
      // no order, so the order of the files in the folder decides which file ends up last.
      for (int i = 0; i < iM; i++)
      {
         try
         {
            fileLocale = new File(fileLocaleFolder, rgstr[i]);
            resource = new LocalResourceBundle(fileLocale.getPath(), resourceChild);
            resourceChild = resource;
         }
         catch (Exception e)
         {}
      }
      
      // ---------------------------------------------------------------------------------------------
      // Last resource is used
      TextUtil.setResourceBundle(resource == null ? resourceEn : resource);
   }
   
   /**
    * Records the server and switches connection testing off for every entry. It then runs
    * CorbitClientUtil.startup on the calling thread and does all stage work later on the FX
    * thread.
    */
   public static final void login(ServerLocation server, Element elServerInfo)
   {
      serverProperty().set(server);
      
      // ---------------------------------------------------------------------------------------------
      for (ServerLocation loc : getServerLocations())
         loc.setTestConnection(false);
      
      // ---------------------------------------------------------------------------------------------
      CorbitClientUtil.startup(elServerInfo);
      
      // ---------------------------------------------------------------------------------------------
      Platform.runLater(new Runnable()
      {
         public void run()
         {
            CorbitClientPane node = CorbitClientUtil.getMainPane();
            // The title becomes "Corbit - " followed by the server name.
            mainWindowTitleProperty().set(new StringBuilder("Corbit - ").append(server.getName()).toString());
            StageUtil.getPrimaryStage().setScene(new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarMain(), node, true, true)));
            
            // ---------------------------------------------------------------------------------------------
            loadBounds(node);
            // The listeners are attached only after loadBounds, so restoring the bounds does not
            // save them straight back.
            StageUtil.getPrimaryStage().xProperty().addListener(getListenerWindowBound());
            StageUtil.getPrimaryStage().yProperty().addListener(getListenerWindowBound());
            StageUtil.getPrimaryStage().widthProperty().addListener(getListenerWindowBound());
            StageUtil.getPrimaryStage().heightProperty().addListener(getListenerWindowBound());
            
            // ---------------------------------------------------------------------------------------------
            StageUtil.getPrimaryStage().setResizable(true);
            if (!StageUtil.getPrimaryStage().isShowing())
               StageUtil.getPrimaryStage().show();
         }
      });
   }
   
   /**
    * With fShowLogin false, as on window close, the scene is left as is. Otherwise, on the FX
    * thread, connection testing is switched back on for every entry and the login scene is
    * rebuilt.
    */
   public static final void logout(boolean fShowLogin)
   {
      // ---------------------------------------------------------------------------------------------
      serverProperty().set(null);
      // The server property is already null when the common ServerBridge instance logs out.
      ServerBridge.getCommonInstance().doLogout();
      
      // ---------------------------------------------------------------------------------------------
      if (fShowLogin)
      {
         Platform.runLater(new Runnable()
         {
            public void run()
            {
               for (ServerLocation server : getServerLocations())
                  server.setTestConnection(true);
               
               // ---------------------------------------------------------------------------------------------
               initLoginScene();
            }
         });
      }
   }
   
   /**
    * Standard JavaFX launch; init and then start run on the new application.
    */
   public static void main(String[] rgstrArg)
   {
      launch(rgstrArg);
   }
   
   private static StringProperty mainWindowTitleProperty()
   {
      if (mpropMainWindowTitle == null)
         mpropMainWindowTitle = new SimpleStringProperty();
      return mpropMainWindowTitle;
   }
   
   /**
    * Writes the stage's position and size under the keys that loadBounds reads, then flushes at
    * once.
    */
   private static void saveBounds()
   {
      Preferences pref = getLocalPreferences();
      // ---------------------------------------------------------------------------------------------
      pref.putDouble("BWindow.MainStage.x", StageUtil.getPrimaryStage().getX());
      pref.putDouble("BWindow.MainStage.y", StageUtil.getPrimaryStage().getY());
      pref.putDouble("BWindow.MainStage.width", StageUtil.getPrimaryStage().getWidth());
      pref.putDouble("BWindow.MainStage.height", StageUtil.getPrimaryStage().getHeight());
      // ---------------------------------------------------------------------------------------------
      saveLocalPreferences(pref);
      pref = null;
   }
   
   /**
    * Stores one key and flushes right away.
    */
   public static void saveLocalPreferences(String strKey, String strValue)
   {
      // ---------------------------------------------------------------------------------------------
      Preferences pref = getLocalPreferences();
      pref.put(strKey, strValue);
      
      // ---------------------------------------------------------------------------------------------
      saveLocalPreferences(pref);
      pref = null;
   }
   
   /**
    * A failed flush is only logged as a warning and is never passed on to the caller.
    */
   public static void saveLocalPreferences(Preferences pref)
   {
      try
      {
         pref.flush();
      }
      catch (BackingStoreException e)
      {
         LogUtil.log(Level.WARNING, "Could not save preferences", e);
      }
   }
   
   /**
    * If building the XML throws, the key keeps its old value, but the flush still runs.
    */
   private void saveServerLocations()
   {
      String str = null;
      Preferences pref = getLocalPreferences();
      
      // ---------------------------------------------------------------------------------------------
      try
      {
         // ---------------------------------------------------------------------------------------------
         str = getServerLocationXML();
         pref.put("serverLocationXML", str);
      }
      catch (IOException | TransformerException e)
      {}
      
      // ---------------------------------------------------------------------------------------------
      str = null;
      saveLocalPreferences(pref);
      pref = null;
   }
   
   /**
    * Lazily created with the login pane as its bean, so the first call also creates that pane.
    */
   public static ObjectProperty<ServerLocation> serverProperty()
   {
      if (mpropServer == null)
         mpropServer = new SimpleObjectProperty(getPaneLogin(), "server");
      return mpropServer;
   }
   
   /**
    * Returns true on the first difference in name, server, user name or password. Other
    * properties, such as connection status, are ignored, so a status change alone never causes a
    * save. Every getter on server1 must return non-null, because equals is called on those values.
    */
   private boolean shouldSave(ServerLocation server1, ServerLocation server2)
   {
      if (!server1.getName().equals(server2.getName()))
      {
         return true;
      }
      
      // ---------------------------------------------------------------------------------------------
      if (!server1.getServer().equals(server2.getServer()))
      {
         return true;
      }
      
      // ---------------------------------------------------------------------------------------------
      if (!server1.getUserName().equals(server2.getUserName()))
      {
         return true;
      }
      
      // ---------------------------------------------------------------------------------------------
      if (!server1.getPassword().equals(server2.getPassword()))
      {
         return true;
      }
      
      // ---------------------------------------------------------------------------------------------
      return false;
   }
   
   /**
    * Gets from StageUtil the stage keyed "debug", backed by the shared debug scene, then shows it
    * and brings it to the front.
    */
   public static void showDebug()
   {
      Stage stage = StageUtil.getStage("debug", true, getDebugScene());
      stage.setTitle(TextUtil.get("debug"));
      stage.show();
      stage.toFront();
   }
   
   /**
    * Order matters. Options and the primary stage come first, then the title binding. The locale
    * loads before the server list because the built-in local entry takes its name from TextUtil.
    * The login scene is built last.
    */
   @Override
   public void start(Stage stagePrimary) throws Exception
   {
      Options.load(Preferences.userRoot());
      
      // ---------------------------------------------------------------------------------------------
      new LicenseNotificationPane();
      
      // ---------------------------------------------------------------------------------------------
      StageUtil.setPrimaryStage(stagePrimary);
      // Every key event, press or release, copies its Alt state into the shared flag. The title
      // binding below then appends version text while Alt is held: a title "Corbit" reads "Corbit
      // [" plus the clientVersion text, " 7.0" and "]". String.valueOf turns a null title into the
      // text "null".
      StageUtil.getPrimaryStage().addEventFilter(KeyEvent.ANY, (evt) ->
      {
         KeyboardUtil.keyALTPressedProperty().set(evt.isAltDown());
      });
      
      // ---------------------------------------------------------------------------------------------
      StageUtil.getPrimaryStage().titleProperty().bind(Bindings.createStringBinding(() ->
      {
         // ---------------------------------------------------------------------------------------------
         return new StringBuilder(String.valueOf(mainWindowTitleProperty().get()))
               .append(KeyboardUtil.keyALTPressedProperty().get() ? new StringBuilder(" [").append(TextUtil.get("clientVersion"))
                     .append(" ").append(CorbitClientConstants.VERSION_STRING).append("]").toString() : "")
               .toString();
      }, mainWindowTitleProperty(), KeyboardUtil.keyALTPressedProperty()));
      
      // Stages created through StageUtil's factory are always new plain Stages; the argument is
      // ignored.
      StageUtil.setStageFactory((v) ->
      {
         return new Stage();
      });
      
      // ---------------------------------------------------------------------------------------------
      setUserAgentStylesheet(STYLESHEET_MODENA);
      
      // ---------------------------------------------------------------------------------------------
      loadLocale();
      loadImages();
      initServerLocations();
      CorbitClientUtil.init();
      
      // ---------------------------------------------------------------------------------------------
      StageUtil.getPrimaryStage().setOnCloseRequest((evt) ->
      {
         // ---------------------------------------------------------------------------------------------
         logout(false);
         
         // ---------------------------------------------------------------------------------------------
         StageUtil.getPrimaryStage().close();
         
         // ---------------------------------------------------------------------------------------------
         System.exit(0);
      });
      
      // ---------------------------------------------------------------------------------------------
      initLoginScene();
      // The stage is shown only now. The close handler set above logs out without showing the
      // login scene, closes the stage and exits with status 0.
      stagePrimary.show();
   }
   
   /**
    * Rebuilds the snapshot, one new ServerLocation per live entry, in list order.
    */
   private void updateLastSavedServerList()
   {
      // ---------------------------------------------------------------------------------------------
      mlstServerLastSaved.clear();
      
      // ---------------------------------------------------------------------------------------------
      for (ServerLocation server : getServerLocations())
      {
         // Only name, server, user name, password and UID are copied, with false as the last
         // argument, which are the values shouldSave compares.
         mlstServerLastSaved.add(new ServerLocation(server.getName(), server.getServer(), server.getUserName(), server.getPassword(),
               server.getUID(), false));
      }
   }
}
