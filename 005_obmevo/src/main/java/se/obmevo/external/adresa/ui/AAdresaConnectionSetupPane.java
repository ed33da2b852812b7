/*
 * A Swing form that collects the scheme, host, port and base path of the Adresa web service, with
 * a button that tests the connection on a background thread. Every field edit goes to the listener
 * from getChangeListener. exportData and importData move the four values to and from a string map
 * under fixed keys, and getHost and getBasePath normalize the host and base path text before it is
 * used. Each press of the test button increments THREAD_ID_CONNECTION and starts a
 * TestConnectionThread. getCurrentThreadID reports that counter for the connectionTest key and
 * passes other keys to the superclass. All visible text comes from the abstract getText methods of
 * subclasses.
 */
package se.obmevo.external.adresa.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.external.adresa.AdresaWebService;
import se.obmevo.http.BHttpResponse;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LHintTextField;

public abstract class AAdresaConnectionSetupPane
 extends AChangePane 
 implements ThreadIDHolder {

 /* STATIC FIELDS */
 private static final long serialVersionUID = 1L;
 
 /**
  * Initial scheme text, and the value importData uses when the map has no scheme key.
  */
 private static final String DEFAULT_SCHEME = "http";
 /**
  * Initial port text, the fallback in importData, and the value exportData writes when the port
  * field does not parse as an integer.
  */
 private static final int DEFAULT_PORT = 80;
 
/* CONSTRUCTORS */
public AAdresaConnectionSetupPane() {
 super();
 // The LGUtil.addComp calls below place each component by column and row, which relies on this
 // GridBagLayout.
 setLayout(new GridBagLayout());
 // UI Elements
 mlblScheme = new JLabel(getTextScheme());
 mlblScheme.setHorizontalTextPosition(SwingConstants.LEADING);
 mtfScheme = new JTextField(8);
 mtfScheme.setText(DEFAULT_SCHEME);
 // Each text field reports document edits to the shared change listener so that the enclosing pane
 // learns of changes.
 mtfScheme.getDocument().addDocumentListener(getChangeListener());
 mlblHost = new JLabel(getTextHost());
 mlblHost.setHorizontalTextPosition(SwingConstants.LEADING);
 mtfHost = new JTextField(25);
 mtfHost.getDocument().addDocumentListener(getChangeListener());

 mlblPort = new JLabel(getTextPort());
 mlblPort.setHorizontalTextPosition(SwingConstants.LEADING);
 mtfPort = new JTextField(5);
 mtfPort.setText(Integer.toString(DEFAULT_PORT));
 mtfPort.getDocument().addDocumentListener(getChangeListener());
 mlblBasePath = new JLabel(getTextBasePath());
 mlblBasePath.setHorizontalTextPosition(SwingConstants.LEADING);
 // The field is declared as a JTextField, so it is cast back to LHintTextField when the hint text
 // is set.
 mtfBasePath = new LHintTextField(25);
 mtfBasePath.getDocument().addDocumentListener(getChangeListener());
 ((LHintTextField)mtfBasePath).setHintText(getTextBasePathHint());
 mbtnTest = new JButton(getTextTestConnection());
 mbtnTest.addActionListener (new ActionListener() {
  public void actionPerformed(ActionEvent event) {
   handleTestConnection();
  }
 });
 // A single space rather than an empty string keeps the label one text line tall in the layout;
 // setConnectionStatus keeps the same rule.
 mlblConnectionStatus = new JLabel(" ");
 
 // Layout UI
 int iRow = 0;
 LGUtil.addComp(mlblScheme, this, 0, iRow, 1, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0)
   , GridBagConstraints.LINE_END, 0, 0);
 LGUtil.addComp(mtfScheme, this, 1, iRow++, 2, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0)
   , GridBagConstraints.LINE_START, 0, 0);
 LGUtil.addComp(mlblHost, this, 0, iRow, 1, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0)
   , GridBagConstraints.LINE_END, 0, 0);
 LGUtil.addComp(mtfHost, this, 1, iRow++, 2, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0)
   , GridBagConstraints.LINE_START, 0, 0);
 LGUtil.addComp(mlblPort, this, 0, iRow, 1, 1, GridBagConstraints.NONE
  , GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0)
  , GridBagConstraints.LINE_END, 0, 0);
 LGUtil.addComp(mtfPort, this, 1, iRow++, 2, 1, GridBagConstraints.NONE
  , GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0)
  , GridBagConstraints.LINE_START, 0, 0);
 LGUtil.addComp(mlblBasePath, this, 0, iRow, 1, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0)
   , GridBagConstraints.LINE_END, 0, 0);
 LGUtil.addComp(mtfBasePath, this, 1, iRow++, 2, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 5, 0, 0)
   , GridBagConstraints.LINE_START, 0, 0);
 LGUtil.addComp(mbtnTest, this, 0, iRow, 1, 1, GridBagConstraints.NONE
   , GridBagConstraints.NONE, 0, new Insets(5, 0, 0, 0)
   , GridBagConstraints.FIRST_LINE_START, 0, 0);
 LGUtil.addComp(mlblConnectionStatus, this, 1, iRow++, 2, 1
   , GridBagConstraints.NONE, GridBagConstraints.NONE, 0
   , new Insets(5, 5, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
}
/* ABSTRACT METHODS */
protected abstract String getTextBasePath();
protected abstract String getTextBasePathHint();
protected abstract String getTextCancel();
protected abstract String getTextConnectingTimeoutIn(String[] rgstrArguments);
protected abstract String getTextConnectionError(String[] rgstrArguments);
protected abstract String getTextConnectionOk(String[] rgstrArguments);
protected abstract String getTextConnectionTimeout(String[] rgstrArguments);
protected abstract String getTextHost();
protected abstract String getTextPort();
protected abstract String getTextScheme();
protected abstract String getTextTestConnection();
/* EVENT LISTENERS */
private void handleTestConnection() {
 // The counter is incremented before the thread is built, so the new thread's ID equals what
 // getCurrentThreadID returns for the connectionTest key. Port text that is not numeric makes
 // Integer.parseInt throw here, whereas exportData falls back to 80.
 TestConnectionThread thr = null;
 
 thr = new TestConnectionThread(++THREAD_ID_CONNECTION, this
   , THREAD_ID_CONNECTION_KEY, mtfScheme.getText(), getHost()
   , Integer.parseInt(mtfPort.getText()), getBasePath());
 thr.start();
 thr = null;
}
/* HELPER METHODS */
public void exportData(Map<String, String> hs) {
 // The scheme is stored as typed, while the host and base path go through getHost and getBasePath
 // first.
 hs.put("AdresaWebService.connectionScheme", mtfScheme.getText());
 hs.put("AdresaWebService.connectionHost", getHost());
 // Empty or non-numeric port text makes parseInt throw, and the empty catch keeps 80; for example,
 // "8o" exports as "80".
 int iTmp = DEFAULT_PORT; 
 try {
  iTmp = Integer.parseInt(mtfPort.getText());
 } 
 catch (Exception e) {
 }
 hs.put("AdresaWebService.connectionPort", Integer.toString(iTmp));
 hs.put("AdresaWebService.basePath", getBasePath());
}
public void importData(Map<String, String> hs) {
 // Each field falls back to its default when the map is null or lacks the key: "http" for scheme,
 // "80" for port, and empty text for host and base path.
 mtfScheme.setText(hs != null && hs.containsKey("AdresaWebService.connectionScheme"
   ) ? hs.get("AdresaWebService.connectionScheme") : AAdresaConnectionSetupPane
   .DEFAULT_SCHEME); 
 mtfHost.setText(hs != null && hs.containsKey("AdresaWebService.connectionHost"
   ) ? hs.get("AdresaWebService.connectionHost") : "");
 mtfPort.setText(hs != null && hs.containsKey("AdresaWebService.connectionPort"
   ) ? hs.get("AdresaWebService.connectionPort") : Integer.toString(AAdresaConnectionSetupPane
   .DEFAULT_PORT));
 mtfBasePath.setText(hs != null && hs.containsKey("AdresaWebService.basePath"
   ) ? hs.get("AdresaWebService.basePath") : ""); 
}

/**
 * Removes every slash from the host text; for example, "a/b/" becomes "ab".
 */
private String getHost() {
	String s = mtfHost.getText();

	if ((s.length() > 0) && (s.indexOf("/") != -1)) {
		s = s.replace("/", "");
	}
	return s;
}

/**
 * Adds a leading slash when it is missing: "api/v1" becomes "/api/v1", while "/x" and "" are
 * returned unchanged.
 */
private String getBasePath() {
	String s = mtfBasePath.getText();

	if ((s.length() > 0) && !(s.startsWith("/"))) {
		return "/" + s;
	} else
		return s;
}


/* SETTERS */
public void setConnectionStatus(String str) {
 // Null or empty input shows a single space so the label keeps its height.
 mlblConnectionStatus.setText(str == null || str.length() < 1 ? " " : str);
}

/* INTERNAL CLASSES */
public class TestConnectionThread extends LThread {

 /* FIELDS */
 private AAdresaConnectionSetupPane mpnl;
 private String mstrScheme;
 private String mstrHost;
 private int miPort;
 private String mstrBasePath;
 
 /* CONSTRUCTORS */
 public TestConnectionThread(int iThreadID, AAdresaConnectionSetupPane pnl
   , String strThreadClass, String strScheme, String strHost, int iPort, String strBasePath) {
  // The pane is passed as the ThreadIDHolder together with the thread class key "connectionTest".
  super(iThreadID, pnl, strThreadClass, "Adresa Connection Test");
  mpnl = pnl;
  mstrScheme = strScheme;
  mstrHost = strHost;
  miPort = iPort;
  mstrBasePath = strBasePath;
 }

 /* ABSTRACT METHOD IMPLEMENTATIONS */
 public void runImpl() throws InterruptedException {
	 // The timeout is in seconds: it is shown as 10 in the status text and passed to the service
	 // as 10 * 1000 = 10000 milliseconds.
	 int iTimeout = 10;  
	 AdresaWebService svc = new AdresaWebService(mstrScheme, mstrHost, miPort, mstrBasePath, iTimeout * 1000);
	 BHttpResponse ret = null;
  Document docResponse = null;
  String[] rgstrAlert = null;
  String strError = "";
  
  setConnectionStatus(getTextConnectingTimeoutIn(new String[]{Integer.toString(iTimeout)}));
  try {
   // The test counts as successful only when getXMLDocument returns a non-null document;
   // sleepAndCheck(5) runs only on that path.
   ret = svc.callGetTitre(null);
   docResponse = ret.getXMLDocument();

   sleepAndCheck(5);
  }
  catch (ClientProtocolException e) {
	  strError = e.getMessage();
  }
  catch (URISyntaxException e) {
	  strError = e.getMessage();
  }
  catch (IOException e) {
	  strError = e.getMessage();
  }
  finally {
		// The response is closed in finally, and any failure while closing is ignored so it cannot
		// replace the test outcome.
		try {
			if (ret != null) ret.close();
		} catch (Exception e) { }
  }
  
  // A null document gives an error alert naming the host plus the exception message, which stays
  // "" if no listed exception was caught.
  if (docResponse == null) {
   rgstrAlert = new String[]{getTextConnectionError(new String[]{mstrHost}), strError};
  }
  else {
   rgstrAlert = new String[]{getTextConnectionOk(new String[]{mstrHost})};
  }
  
  if (rgstrAlert != null) {
   LGUtil.alert(null, mpnl, rgstrAlert, "", JOptionPane.INFORMATION_MESSAGE);
  }
  
  // Restores the button text and clears the status label once the alert has been shown.
  mbtnTest.setText(getTextTestConnection());
  setConnectionStatus("");

  svc            = null;
  ret         = null;
  docResponse    = null;
  rgstrAlert     = null;
  strError      = null;
 }
}

/* INSTANCE FIELDS */
private int THREAD_ID_CONNECTION = 0;
private String THREAD_ID_CONNECTION_KEY = "connectionTest";
private JLabel mlblScheme;
private JTextField mtfScheme;
private JLabel mlblHost;
private JTextField mtfHost;
private JLabel mlblPort;
private JTextField mtfPort;
private JLabel mlblBasePath;
private JTextField mtfBasePath;
private JButton mbtnTest;
private JLabel mlblConnectionStatus;

/* ThreadIDHolder IMPLEMENTATION */
public int getCurrentThreadID(String strThreadClass) {
 // Returns the connection counter for the "connectionTest" key and defers any other key to the
 // superclass.
 return THREAD_ID_CONNECTION_KEY.equals(strThreadClass) ? THREAD_ID_CONNECTION 
   : super.getCurrentThreadID(strThreadClass);
}

}
