/*
 * Server-wide system settings: concurrency, log and cache folders, log level, convert path,
 * database backend and SMTP account, each in a JavaFX property created on first access. Every
 * property except latestChange gets a listener that stamps latestChange with the current time, so
 * observers can detect edits. parse sets a flag that suppresses those stamps while it loads values
 * by XPath from attributes and child elements. It decodes stored passwords unless they are marked
 * init, and returns whether such a value was read. toXML writes the same layout back with encoded
 * passwords.
 */
package com.pelbera.app.prime;

import com.pelbera.email.SMTPModel;
import com.pelbera.email.SMTPProtocol;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerSystemConfig {
	/**
	 * Each ...Property method creates its property and attaches the change listener on the first
	 * call only. The getters go through these methods, so reading a value also creates its
	 * property. The default here is "".
	 */
	public StringProperty cacheFolderProperty(){
		if (mpropCacheFolder == null){
			mpropCacheFolder = new SimpleStringProperty(this, "Cache Folder", "");
			mpropCacheFolder.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropCacheFolder;
	}
	public IntegerProperty concurrentHandlingProperty(){
		if (mpropConcurrent == null){
			// The concurrency is 1 until parse reads the attribute.
			mpropConcurrent = new SimpleIntegerProperty(this, "Concurrency", 1);
			mpropConcurrent.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropConcurrent;
	}
	public StringProperty convertPathProperty(){
		if (mpropConvertPath == null){
			mpropConvertPath = new SimpleStringProperty(this, "Convert Path", "");
			mpropConvertPath.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropConvertPath;
	}
	public StringProperty databaseHostProperty(){
		if (mpropDatabaseHost == null){
			mpropDatabaseHost = new SimpleStringProperty(this, "Database Host", "");
			mpropDatabaseHost.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropDatabaseHost;
	}
	public StringProperty databaseLoginProperty(){
		if (mpropDatabaseLogin == null){
			mpropDatabaseLogin = new SimpleStringProperty(this, "Database Login", "");
			mpropDatabaseLogin.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropDatabaseLogin;
	}
	public StringProperty databasePasswordProperty(){
		if (mpropDatabasePassword == null){
			mpropDatabasePassword = new SimpleStringProperty(this, "Database Password", "");
			mpropDatabasePassword.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropDatabasePassword;
	}
	public IntegerProperty databasePortProperty(){
		if (mpropDatabasePort == null){
			// Port 3306 stays in effect until parse reads a numeric backend/port.
			mpropDatabasePort = new SimpleIntegerProperty(this, "Database PasswordPort", 3306);
			mpropDatabasePort.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropDatabasePort;
	}
	public StringProperty databaseSchemaProperty(){
		if (mpropDatabaseSchema == null){
			mpropDatabaseSchema = new SimpleStringProperty(this, "Database Schema", "");
			mpropDatabaseSchema.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropDatabaseSchema;
	}
	public String getCacheFolder(){
		return cacheFolderProperty().get();
	}
	public int getConcurrentHandling(){
		return concurrentHandlingProperty().get();
	}
	public String getConvertPath(){
		return convertPathProperty().get();
	}
	public String getDatabaseHost(){
		return databaseHostProperty().get();
	}
	public String getDatabaseLogin(){
		return databaseLoginProperty().get();
	}
	public String getDatabasePassword(){
		return databasePasswordProperty().get();
	}
	public int getDatabasePort(){
		return databasePortProperty().get();
	}
	public String getDatabaseSchema(){
		return databaseSchemaProperty().get();
	}
	public String getLogFolder(){
		return logFolderProperty().get();
	}
	public Level getLogLevel(){
		return logLevelProperty().get();
	}
	public SMTPModel getSMTP(){
		return smtpProperty().get();
	}
	/**
	 * No listener is attached here, so setting this value does not call back into
	 * updateLatestChange. Its initial value is the time of first access, not the time of an edit.
	 */
	public LongProperty latestChangeProperty(){
		if (mpropLatestChange == null)
			mpropLatestChange = new SimpleLongProperty(this, "Latest Change", System.currentTimeMillis());
		
		return mpropLatestChange;
	}
	public StringProperty logFolderProperty(){
		if (mpropLogFolder == null){
			mpropLogFolder = new SimpleStringProperty(this, "Log Folder", "");
			mpropLogFolder.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropLogFolder;
	}
	public ObjectProperty<Level> logLevelProperty(){
		if (mpropLogLevel == null){
			// Defaults to Level.ALL, the same value parse falls back to when logLevel cannot be
			// read.
			mpropLogLevel = new SimpleObjectProperty<Level>(this, "Log Level", Level.ALL);
			mpropLogLevel.addListener((ChangeListener<Level>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropLogLevel;
	}
	/**
	 * Returns true when either password element carries init="true" and its text was therefore
	 * taken as-is instead of decoded; toXML would write that value back encoded.
	 */
	public boolean parse(Element el) throws NumberFormatException, XPathExpressionException, IllegalArgumentException{
		boolean fSave = false;
		
		// The flag is set before the first property write and cleared in finally, so none of the
		// sets below stamps latestChange, even when an exception aborts the load partway.
		mfParsing = true;
		try {
			// Unlike port and log level, concurrentHandling has no fallback. A missing attribute
			// gives "" and parseInt("") throws NumberFormatException out of parse before any other
			// value is set.
			this.concurrentHandlingProperty().set(Integer.parseInt((String) StringUtil.getXPathResult(el, "./@concurrentHandling", null, XPathConstants.STRING)));
			this.logFolderProperty().set((String) StringUtil.getXPathResult(el, "./logFolder", null, XPathConstants.STRING));
			// Level.parse accepts names like "INFO" or integer values; any failure, including an
			// empty attribute, sets the level to ALL.
			try {this.logLevelProperty().set(Level.parse((String) StringUtil.getXPathResult(el, "./@logLevel", null, XPathConstants.STRING)));} catch (Exception ex){this.logLevelProperty().set(Level.ALL);} 
			this.cacheFolderProperty().set((String) StringUtil.getXPathResult(el, "./cacheFolder", null, XPathConstants.STRING));
			this.convertPathProperty().set((String) StringUtil.getXPathResult(el, "./convertPath", null, XPathConstants.STRING));
			this.databaseHostProperty().set((String) StringUtil.getXPathResult(el, "./backend/host", null, XPathConstants.STRING));
			// A missing or non-numeric port is ignored, keeping the previous value (3306 on a new
			// object).
			try {this.databasePortProperty().set(Integer.parseInt((String) StringUtil.getXPathResult(el, "./backend/port", null, XPathConstants.STRING)));} catch (Exception ex){}
			this.databaseLoginProperty().set((String) StringUtil.getXPathResult(el, "./backend/user", null, XPathConstants.STRING));
			// When init is "true", the password text is used verbatim; otherwise it goes through
			// StringUtil.decodePassword.
			if ("true".equals(StringUtil.getXPathResult(el, "./backend/pw/@init", null, XPathConstants.STRING))) {
				fSave = true;
				this.databasePasswordProperty().set((String) StringUtil.getXPathResult(el, "./backend/pw", null, XPathConstants.STRING));
			} else 
				this.databasePasswordProperty().set(StringUtil.decodePassword((String) StringUtil.getXPathResult(el, "./backend/pw", null, XPathConstants.STRING)));
			this.databaseSchemaProperty().set((String) StringUtil.getXPathResult(el, "./backend/schema", null, XPathConstants.STRING));
			
			// A new SMTPModel is built and installed as a whole, so the smtp property holds a
			// different object after every parse.
			SMTPModel smtp = new SMTPModel();
			smtp.setHost((String) StringUtil.getXPathResult(el, "./smtp/host", null, XPathConstants.STRING));
			// Only the exact text "true" selects SMTP_SSL or enables TLS; anything else, including
			// a missing element, gives plain SMTP without TLS.
			smtp.setProtocol("true".equals(StringUtil.getXPathResult(el, "./smtp/ssl", null, XPathConstants.STRING)) ? SMTPProtocol.SMTP_SSL : SMTPProtocol.SMTP);
			smtp.setUseTLS("true".equals(StringUtil.getXPathResult(el, "./smtp/tls", null, XPathConstants.STRING)));
			smtp.setSenderName((String) StringUtil.getXPathResult(el, "./smtp/senderName", null, XPathConstants.STRING));
			smtp.setLoginUser((String) StringUtil.getXPathResult(el, "./smtp/user", null, XPathConstants.STRING));
			if ("true".equals(StringUtil.getXPathResult(el, "./smtp/pw/@init", null, XPathConstants.STRING))){
				fSave = true;
				smtp.setLoginPassword((String) StringUtil.getXPathResult(el, "./smtp/pw", null, XPathConstants.STRING));
			} else
				smtp.setLoginPassword(StringUtil.decodePassword((String) StringUtil.getXPathResult(el, "./smtp/pw", null, XPathConstants.STRING)));
			smtp.setSenderEmail((String) StringUtil.getXPathResult(el, "./smtp/senderEmail", null, XPathConstants.STRING));
			// A missing or non-numeric smtp/port falls back to 465.
			try {smtp.setPort(Integer.parseInt((String) StringUtil.getXPathResult(el, "./smtp/port", null, XPathConstants.STRING)));} catch (Exception ex){smtp.setPort(465);}
			this.smtpProperty().set(smtp);
			smtp = null;
		} finally {
			mfParsing = false;
		}
		
		return fSave;
	}
	public ObjectProperty<SMTPModel> smtpProperty(){
		if (mpropSMTP == null){
			// No initial value is given, so getSMTP returns null until parse or a caller sets one.
			mpropSMTP = new SimpleObjectProperty<>(this, "SMTP");
			mpropSMTP.addListener((ChangeListener<SMTPModel>) (observable, oldValue, newValue) -> updateLatestChange());
		}
		
		return mpropSMTP;
	}
	public Element toXML() throws IOException {
		// Each call builds a new document with root SystemSetup, and that root is returned.
		Document doc = StringUtil.getEmptyDocument("SystemSetup");
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;
		Element elBackEnd = null;
		Element elSMTP = null;
		SMTPModel smtp = null;
		
		elRoot.setAttribute("concurrentHandling", String.valueOf(this.getConcurrentHandling()));
		// String.valueOf of a Level gives its name, such as "INFO", which Level.parse in parse
		// reads back.
		elRoot.setAttribute("logLevel", String.valueOf(this.getLogLevel()));
		elTmp = doc.createElement("logFolder");
		elTmp.appendChild(doc.createTextNode(this.getLogFolder()));
		elRoot.appendChild(elTmp);
		elTmp = doc.createElement("cacheFolder");
		elTmp.appendChild(doc.createTextNode(this.getCacheFolder()));
		elRoot.appendChild(elTmp);
		
		elBackEnd = doc.createElement("backend");
		elTmp = doc.createElement("host");
		elTmp.appendChild(doc.createTextNode(this.getDatabaseHost()));
		elBackEnd.appendChild(elTmp);
		elTmp = doc.createElement("port");
		elTmp.appendChild(doc.createTextNode(String.valueOf(this.getDatabasePort())));
		elBackEnd.appendChild(elTmp);
		elTmp = doc.createElement("user");
		elTmp.appendChild(doc.createTextNode(this.getDatabaseLogin()));
		elBackEnd.appendChild(elTmp);
		elTmp = doc.createElement("pw");
		// Both passwords are written through encodePassword and without an init attribute, so a
		// later parse decodes them.
		elTmp.appendChild(doc.createTextNode(StringUtil.encodePassword(this.getDatabasePassword())));
		elBackEnd.appendChild(elTmp);
		elTmp = doc.createElement("schema");
		elTmp.appendChild(doc.createTextNode(this.getDatabaseSchema()));
		elBackEnd.appendChild(elTmp);
		elRoot.appendChild(elBackEnd);
		
		smtp = this.getSMTP();
		elSMTP = doc.createElement("smtp");
		// Without an SMTP model an empty smtp element is still appended; parsing it yields empty
		// strings, plain SMTP, no TLS and port 465.
		if (smtp != null){
			elTmp = doc.createElement("host");
			elTmp.appendChild(doc.createTextNode(smtp.getHost()));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("port");
			elTmp.appendChild(doc.createTextNode(String.valueOf(smtp.getPort())));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("senderName");
			elTmp.appendChild(doc.createTextNode(smtp.getSenderName()));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("senderEmail");
			elTmp.appendChild(doc.createTextNode(smtp.getSenderEmail()));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("ssl");
			elTmp.appendChild(doc.createTextNode(smtp.isUsingSSL() ? "true" : "false"));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("tls");
			elTmp.appendChild(doc.createTextNode(smtp.isUsingTLS() ? "true" : "false"));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("user");
			elTmp.appendChild(doc.createTextNode(smtp.getLoginUser()));
			elSMTP.appendChild(elTmp);
			elTmp = doc.createElement("pw");
			elTmp.appendChild(doc.createTextNode(StringUtil.encodePassword(smtp.getLoginPassword())));
			elSMTP.appendChild(elTmp);
		}
		elRoot.appendChild(elSMTP);
		
		elTmp = doc.createElement("convertPath");
		elTmp.appendChild(doc.createTextNode(getConvertPath()));
		elRoot.appendChild(elTmp);
		
		return elRoot;
	}
	
	/**
	 * Stamping is skipped while parse runs, so loading settings is not reported as an edit.
	 */
	private void updateLatestChange(){
		if (mfParsing)
			return;
		
		latestChangeProperty().set(System.currentTimeMillis());
	}
	
	/**
	 * True only while parse is running; checked by updateLatestChange.
	 */
	private boolean mfParsing;
	/**
	 * Backing fields for the properties, null until the matching property method first runs.
	 */
	private IntegerProperty mpropConcurrent;
	private StringProperty mpropLogFolder;
	private StringProperty mpropCacheFolder;
	private StringProperty mpropConvertPath;
	private ObjectProperty<Level> mpropLogLevel;
	private LongProperty mpropLatestChange;
	private StringProperty mpropDatabaseHost;
	private IntegerProperty mpropDatabasePort;
	private StringProperty mpropDatabaseLogin;
	private StringProperty mpropDatabasePassword;
	private StringProperty mpropDatabaseSchema;
	private ObjectProperty<SMTPModel> mpropSMTP;
}
