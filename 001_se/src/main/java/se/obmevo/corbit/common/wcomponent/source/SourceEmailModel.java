/*
 * Workflow source model that keeps email connection settings (protocol, server address and port,
 * TLS, login, password, folder and keep-read flag) as string model properties. The protocol is
 * also mirrored in a lazily created observable property, and the two stay in step in both
 * directions: the property's listener writes the string model property, and modelPropertySet
 * pushes a directly set protocol key back into the property. On property check, settings stored
 * under older dotted keys are moved to the current keys. The file-oriented overrides return fixed
 * values.
 */
package se.obmevo.corbit.common.wcomponent.source;

import com.pelbera.email.EmailProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;

/**
 * Email source model
 *
 */
public class SourceEmailModel extends AWorkflowSourceModel {
    /**
     * Key for the protocol string written by the protocol property's listener from
     * EmailProtocol.getValue().
     */
    public static final String P_PROTOCOL = "protocol";

    /**
     * Property name for server address
     */
    public static final String P_SERVER_ADDRESS = "serverAddress";

    /**
     * Property name for server port
     */
    public static final String P_SERVER_PORT = "serverPort";
    
    /**
     * Key for the TLS setting, stored as "true" or "false".
     */
    public static final String P_TLS = "TLS";

    /**
     * Property name for account login
     */
    public static final String P_USER = "account";
    
    /**
     * Property name for account password
     */
    public static final String P_PASSWORD = "pw-account";
    
    /**
     * Property name for monitored folder
     */
    public static final String P_SERVER_FOLDER = "serverFolder";
    
    /**
     * Key for the keep-read setting, stored as "true" or "false" and filled from the older
     * ".leaveUnread" key during migration.
     */
    public static final String P_KEEP_READ_FLAG = "keepReadFlag";
    
    /**
     * Transient, so it is left out of Java serialization; protocolProperty creates it on first
     * use.
     */
    private transient ObjectProperty<EmailProtocol>	mpropProtocol;
    
    /**
     * Holds the value of property <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = 1L;

    /**
     * 
     * @see se.obmevo.corbit.common.AWorkflowSourceModel#checkConfiguration(java.util.Map)
     */
    @Override
    public List<IStationComponentConfigurationNote> checkConfiguration(Map<String, String> mapProp) {
        // No checks are made: an empty list is returned for any input.
        List<IStationComponentConfigurationNote> lst = new ArrayList<IStationComponentConfigurationNote>();


        return lst;
    }

    /**
     * @see se.obmevo.corbit.common.AModel#checkModelPropertiesImpl()
     */
    @Override
    protected void checkModelPropertiesImpl() {
        // Parent checks run before the migrations below.
        super.checkModelPropertiesImpl();
        
        //	Converting old protocol and SSL properties
        String strOld = null;
        strOld = getModelProperty(".protocol", "");
        	if(strOld.length() > 0)
        	{
        		// Example: ".protocol" of "0" with ".SSL" of "true" gives POP_SSL; any other
        		// non-empty ".protocol" gives IMAP, or IMAP_SSL when ".SSL" is "true".
        		setProtocol("0".equals(strOld)
  				? "true".equals(getModelProperty(".SSL", "")) ? EmailProtocol.POP_SSL : EmailProtocol.POP
        		: "true".equals(getModelProperty(".SSL", "")) ? EmailProtocol.IMAP_SSL : EmailProtocol.IMAP
        		);

        		// ".SSL" is read and removed only here, so an ".SSL" key with no ".protocol"
        		// beside it stays in place.
        		removeModelProperty(".protocol");
        		removeModelProperty(".SSL");
        	}
        
        strOld = getModelProperty(".TLS", "");
        	if(strOld.length() > 0)
        	{
        		// Only the exact text "true" gives true; any other non-empty value gives false.
        		setTLS("true".equals(strOld));
        		removeModelProperty(".TLS");
        	}
        
        strOld = getModelProperty(".user", "");
    		if (strOld.length() > 0) 
    		{
    			setAccountLogin(strOld);
    			removeModelProperty(".user");
    		}
    	
    	strOld = getModelProperty(".password", "");
    		if (strOld.length() > 0) 
    		{
    			setAccountPassword(strOld);
    			removeModelProperty(".password");
    		}
    	
    	strOld = getModelProperty(".serverAddress", "");
	        if (strOld.length() > 0) 
	        {
	        		setServerAddress(strOld);
	        		removeModelProperty(".serverAddress");
	        }
        
    	strOld = getModelProperty(".serverPort", "");
	        if (strOld.length() > 0) 
	        {
	        		// The protocol is migrated before this step, so a stored port of 0 or less
	        		// takes the migrated protocol's default; a non-numeric value makes
	        		// Integer.parseInt throw.
	        		setServerPort(Integer.parseInt(strOld));
	        		removeModelProperty(".serverPort");
	        }

        // A null default is used here, so an empty folder value is still migrated, unlike the keys
        // above that need non-empty text.
        strOld = getModelProperty(".serverFolder", null);
	        if (strOld != null) 
	        {
	        		setServerFolder(strOld);
	        		removeModelProperty(".serverFolder");
	        }
        
	    strOld = getModelProperty(".leaveUnread", "");
	        if (strOld.length() > 0) 
	        {
	        		setKeepReadFlag("true".equals(strOld));
	        		removeModelProperty(".leaveUnread");
	    }
    }
    
    /**
     * 
     * @see se.obmevo.corbit.common.AWorkflowSourceModel#getClassID()
     */
    @Override
    public String getClassID() {
        return "system.source.email";
    }

    /**
     * @see se.obmevo.corbit.common.AWorkflowSourceModel#getFolderFileCount(String)
     */
    @Override
    public int getFolderFileCount(String strPath) {
        // Always reports zero files for any path.
        return 0;
    }

    /**
     * Get account login
     *
     * @return email account login
     */
    public String getAccountLogin() {
        return getModelProperty(SourceEmailModel.P_USER, "");
    }
    
    /**
     * Get account pw
     *
     * @return email account pw
     */
    public String getAccountPassword() {
        return getModelProperty(SourceEmailModel.P_PASSWORD, "");
    }

    /**
     * Get server address
     *
     * @return Server address
     */
    public String getServerAddress() {
        return getModelProperty(SourceEmailModel.P_SERVER_ADDRESS, "");
    }

    /**
     * Connection protocol
     *
     * @return the connectionProtocol
     */
    public EmailProtocol getProtocol() {
        // Creates the property on first call, which starts at IMAP until a protocol is set.
        return protocolProperty().get();
    }

    /**
     * Get server port
     *
     * @return Server port
     */
    public int getServerPort() {
        // With no stored port, the current protocol's default is used as text and then parsed; a
        // stored "993" returns 993, and a non-numeric stored value makes parseInt throw.
        return Integer.parseInt(getModelProperty(SourceEmailModel.P_SERVER_PORT, "" + getProtocol().getDefaultPort()));
    }

    /**
     * Get server folder
     *
     * @return Server folder
     */
    public String getServerFolder() {
        return getModelProperty(SourceEmailModel.P_SERVER_FOLDER, "");
    }
    
    /**
     * Keep read flag
     *
     * @return Keep read flag
     */
    public boolean isKeepingReadFlag() {
        // A missing key defaults to "false", so the flag is true only when exactly "true" is
        // stored.
        return "true".equals(getModelProperty(SourceEmailModel.P_KEEP_READ_FLAG, "false"));
    }

    /**
     * Is TLS ?
     *
     * @return true if TLS is used
     */
    public boolean isTLS() {
        return "true".equals(getModelProperty(SourceEmailModel.P_TLS, "false"));
    }

    /**
     * @see se.obmevo.corbit.common.AWorkflowSourceModel#hasFile(java.lang.String)
     */
    @Override
    public boolean hasFile(String strPath) {
        // Always false, whatever the path.
        return false;
    }

    /**
     * @see se.obmevo.corbit.common.AWorkflowSourceModel#filePolled(java.io.File)
     */
    @Override
    public void filePolled(File fileSource) {
    }
    
    /**
     * @see se.obmevo.corbit.common.AModel#modelPropertySet(java.lang.String, java.lang.String)
     */
    @Override
    protected void modelPropertySet(String strKey, String strValue)
	{
    	// The parent stores the value first; a protocol key is then turned into an EmailProtocol
    	// and set on the observable property so both views agree.
    	super.modelPropertySet(strKey, strValue);
    	
    	if(P_PROTOCOL.equals(strKey))
    		protocolProperty().set(EmailProtocol.getProtocol(strValue));
	}

	/**
     * setServerAddress
     *
     * @param address server address
     */
    public void setServerAddress(String address) {
        setModelProperty(SourceEmailModel.P_SERVER_ADDRESS, address);
    }
    
    /**
     * setAccountLogin
     *
     * @param login account login
     */
    public void setAccountLogin(String login) {
        setModelProperty(SourceEmailModel.P_USER, login);
    }
    
    /**
     * setAccountPassword
     *
     * @param password account pw
     */
    public void setAccountPassword(String password) {
        setModelProperty(SourceEmailModel.P_PASSWORD, password);
    }

    /**
     * setProtocol
     */
    public void setProtocol(EmailProtocol type) {
    	// The property's listener turns this into the string model property.
    	protocolProperty().set(type);
    }

    /**
     * setServerPort
     *	For default port number, send -1
     *
     * @param iPort server port
     */
    public void setServerPort(int iPort) {
    	// A port of 0 or less, such as -1, stores the current protocol's default port, so the
    	// protocol should be set before the port; a positive port is stored unchanged.
    	setModelProperty(SourceEmailModel.P_SERVER_PORT,	"" + (iPort <= 0 ? getProtocol().getDefaultPort() : iPort));
    }

    /**
     * setServerFolder
     *
     * @param folder Server folder
     */
    public void setServerFolder(String folder) {
        setModelProperty(SourceEmailModel.P_SERVER_FOLDER, folder);
    }
    
    /**
     * setKeepReadFlag
     *
     * @param fKeep keep read flag
     */
    public void setKeepReadFlag(boolean fKeep) {
        setModelProperty(SourceEmailModel.P_KEEP_READ_FLAG, fKeep ? "true" : "false");
    }
    
    /**
     * @param fTLS the TLS to set
     */
    public void setTLS(boolean fTLS) {
    	setModelProperty(SourceEmailModel.P_TLS, fTLS ? "true" : "false");
    }
    
    /**
     * Created once, owned by this model and named with the protocol key, so later calls return the
     * same instance and its listener.
     */
    public ObjectProperty<EmailProtocol> protocolProperty()
	{
		if(mpropProtocol == null)
		{
			mpropProtocol = new SimpleObjectProperty<EmailProtocol>(this, P_PROTOCOL, EmailProtocol.IMAP);
				mpropProtocol.addListener(
						(observable, oldValue, newValue) -> {
							EmailProtocol protocol = newValue;
							// A null protocol is stored as a null model property value.
							setModelProperty(P_PROTOCOL, protocol == null ? null : protocol.getValue());
						});
		}
		
		return mpropProtocol;
	}
}
