/*
 * Keeps the settings of an FTP connection layout component as lazily created JavaFX properties:
 * three flags that switch the connection type, server address and advanced setup on or off, the
 * chosen connection type, and the server address text and prompt. One change listener is attached
 * to all six settings and stamps latestChangeProperty with the current time, so observers can
 * watch that single property to notice any edit. getLayoutXMLImpl writes the settings as child
 * elements of a given root, and setLayoutXMLImpl reads them back through XPath using the setters.
 * Because every property is transient, both the constructor and readObject must run
 * addLatestChangeListener.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.ALayoutComponentModel;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.io.ObjectInputStream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.ftp.FTPConnectionType;

/**
 * Abstract base; the shown concrete subclasses only add the layout type ID they report.
 */
public abstract class ACorbitLayoutFTPConnectionModel extends ALayoutComponentModel
{
	private static final long           serialVersionUID             = 1L;
	/**
	 * Each property field is transient and stays null until its accessor first runs, so other code
	 * should read it through the accessor, since the field itself may be null.
	 */
	private transient BooleanProperty   mpropConnectionTypeActivated;
	private transient ObjectProperty<FTPConnectionType> mpropConnectionType;
	private transient BooleanProperty   mpropServerAddressActivated;
	private transient StringProperty    mpropServerAddressText;
	private transient StringProperty    mpropServerAddressPrompt;
	private transient BooleanProperty   mpropAdvancedActivated;
	
	/**
	 * Holds a System.currentTimeMillis() stamp of the most recent settings change; it is not
	 * written to the layout XML.
	 */
	private transient LongProperty      mpropLatestChange;
	
	public ACorbitLayoutFTPConnectionModel()
		{
			// Without this call no edit would update latestChangeProperty.
			addLatestChangeListener();
		}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			// All fields of this class are transient, so their values are not carried over by
			// serialization; the listener setup recreates the properties with their defaults and
			// attaches the change stamping again.
			in.defaultReadObject();
			addLatestChangeListener();
		}
	
	private void addLatestChangeListener()
		{
			// A single listener instance is shared by all six settings, since it ignores which
			// property changed and what the values were.
			ChangeListener<? super Object>  listenerUpdateLatestChange = new ChangeListener<Object>()
				{
					@Override
					public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
						{
							// Two edits in the same millisecond set the same value, and JavaFX
							// fires no change event for the second set.
							latestChangeProperty().set(System.currentTimeMillis());
						}
				};
			// Calling each accessor here also creates the property. latestChangeProperty itself is
			// not listened to, which keeps the stamp from triggering itself.
			connectionTypeActiveProperty().addListener(listenerUpdateLatestChange);
			connectionTypeProperty().addListener(listenerUpdateLatestChange);
			serverAddressActiveProperty().addListener(listenerUpdateLatestChange);
			serverAddressPromptProperty().addListener(listenerUpdateLatestChange);
			serverAddressTextProperty().addListener(listenerUpdateLatestChange);
			advancedActiveProperty().addListener(listenerUpdateLatestChange);
		}
	
	public BooleanProperty advancedActiveProperty()
		{
			// All three active flags default to true.
			if (mpropAdvancedActivated == null)
				mpropAdvancedActivated = new SimpleBooleanProperty(this, "advanced active", true);
			return mpropAdvancedActivated;
		}
	
	public BooleanProperty connectionTypeActiveProperty() {
		
		if (mpropConnectionTypeActivated == null) 
			mpropConnectionTypeActivated = new SimpleBooleanProperty(this, "connection type active", true);
		
		return mpropConnectionTypeActivated;
	}
	
	public ObjectProperty<FTPConnectionType> connectionTypeProperty() 
		{
			if (mpropConnectionType == null)
				mpropConnectionType = new SimpleObjectProperty(this, "connection type", FTPConnectionType.FTP);
			
			return mpropConnectionType;
		}
	
	@Override
	public String createDefaultTypeName()
		{
			// The display name is looked up by text key, so it follows the active language.
			return TextUtil.get("layoutType-ftpConnection");
		}
	
	public FTPConnectionType getConnectionType()
		{
			return connectionTypeProperty().get();
		}

	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException
		{
			Element elTmp = null;
			Element elTmp2 = null;
			
			// get connection type
			elTmp = elRoot.getOwnerDocument().createElement("connection-type");
			elTmp.setAttribute("active", ""+isConnectionTypeActive());
			elRoot.appendChild(elTmp);
			if (isConnectionTypeActive()) {
				
				elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getConnectionType().getValue()));
			}
			
			// get server address
			elTmp = elRoot.getOwnerDocument().createElement("server-address");
			elTmp.setAttribute("active", ""+isServerAddressActive());
			elRoot.appendChild(elTmp);
			if (isServerAddressActive()) {
				
				// text
				elTmp2 = elRoot.getOwnerDocument().createElement("text");
				elTmp2.appendChild(elRoot.getOwnerDocument().createTextNode(getServerAddressText()));
				elTmp.appendChild(elTmp2);
				
				// prompt
				elTmp2 = elRoot.getOwnerDocument().createElement("prompt");
				elTmp2.appendChild(elRoot.getOwnerDocument().createTextNode(getServerAddressPrompt()));
				elTmp.appendChild(elTmp2);
			}
			
			// advanced setup
			elTmp = elRoot.getOwnerDocument().createElement("advanced-setup");
			elTmp.setAttribute("active", ""+isAdvancedActive());
			elRoot.appendChild(elTmp);
		}
	
	public String getServerAddressPrompt() {
		
		return serverAddressPromptProperty().get();
	}
	
	public String getServerAddressText() {
		
		return serverAddressTextProperty().get();
	}
	
	public boolean isAdvancedActive()
		{
			return advancedActiveProperty().get();
		}
	
	public boolean isConnectionTypeActive() {
		
		return connectionTypeActiveProperty().get();
	}
	
	public boolean isServerAddressActive() {
		
		return serverAddressActiveProperty().get();
	}
	
	public LongProperty latestChangeProperty()
	{
		if (mpropLatestChange == null)
			{
				// A value of 0 means no setting has changed since the object was created or
				// deserialised.
				mpropLatestChange = new SimpleLongProperty(this, "latest change", 0);
			}
		return mpropLatestChange;
	}
	
	public BooleanProperty serverAddressActiveProperty() {
		
		if (mpropServerAddressActivated == null) 
			mpropServerAddressActivated = new SimpleBooleanProperty(this, "server address active", true);
		
		return mpropServerAddressActivated;
	}
	
	public StringProperty serverAddressPromptProperty() {
		
		if (mpropServerAddressPrompt == null) 
			mpropServerAddressPrompt = new SimpleStringProperty(this, "server address prompt", "");
		
		return mpropServerAddressPrompt;
	}
	
	public StringProperty serverAddressTextProperty() {
		
		if (mpropServerAddressText == null) 
			mpropServerAddressText = new SimpleStringProperty(this, "server address text", "");
		
		return mpropServerAddressText;
	}
	
	public ACorbitLayoutFTPConnectionModel setAdvancedActive(boolean fActive)
		{
			// JavaFX throws when set is called on a bound property, so any binding is removed
			// first. The same pattern is used in every setter here.
			advancedActiveProperty().unbind();
			advancedActiveProperty().set(fActive);
			
			return this;
		}
	
	public ACorbitLayoutFTPConnectionModel setConnectionType(FTPConnectionType type) {
		
		connectionTypeProperty().unbind();
		connectionTypeProperty().set(type);
		
		return this; 
	}
	
	public ACorbitLayoutFTPConnectionModel setConnectionTypeActive(boolean fActive) {
		
		connectionTypeActiveProperty().unbind();
		connectionTypeActiveProperty().set(fActive);
		
		return this;
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException,
			IllegalArgumentException
		{					
			// A null root restores the defaults: all three flags true, type FTP, and empty text
			// and prompt. Boolean.parseBoolean returns true only for "true" in any case, so any
			// other attribute value turns the flag off.
			setConnectionTypeActive(elRoot == null ? true : Boolean.parseBoolean((String) StringUtil.getXPathResult(elRoot, "./connection-type/@active", null, XPathConstants.STRING)));
			// The active flag must be set on the previous line before this one reads
			// isConnectionTypeActive. An inactive type is reset to FTP rather than read.
			setConnectionType(isConnectionTypeActive() && elRoot != null ? FTPConnectionType.parse((String) StringUtil.getXPathResult(elRoot, "./connection-type", null, XPathConstants.STRING)) : FTPConnectionType.FTP);
			
			setServerAddressActive(elRoot == null ? true : Boolean.parseBoolean((String) StringUtil.getXPathResult(elRoot, "./server-address/@active", null, XPathConstants.STRING)));
			// If the server address is inactive, its text and prompt are cleared to "" instead of
			// being read from the XML.
			setServerAddressText(isServerAddressActive() ? (elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./server-address/text", null, XPathConstants.STRING)) : "");
			setServerAddressPrompt(isServerAddressActive() ? (elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./server-address/prompt", null, XPathConstants.STRING)) : "");
			
			// Only the flag is restored, matching what getLayoutXMLImpl writes for advanced setup.
			setAdvancedActive(elRoot == null ? true : Boolean.parseBoolean((String) StringUtil.getXPathResult(elRoot, "./advanced-setup/@active", null, XPathConstants.STRING)));
		}
	
	public ACorbitLayoutFTPConnectionModel setServerAddressActive(boolean fActive) {
		
		serverAddressActiveProperty().unbind();
		serverAddressActiveProperty().set(fActive);
		
		return this;
	}
	
	public ACorbitLayoutFTPConnectionModel setServerAddressPrompt(String prompt) {
		
		serverAddressPromptProperty().unbind();
		serverAddressPromptProperty().set(prompt);
		
		return this;
	}
	
	public ACorbitLayoutFTPConnectionModel setServerAddressText(String text) {
		
		serverAddressTextProperty().unbind();
		serverAddressTextProperty().set(text);
		
		return this;
	}

}
