package se.obmevo.corbit.common.wcomponent.action;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;
import se.obmevo.corbit.common.portfolio.PortfolioTask;
import se.obmevo.http.BHttpResponse;

/**
 * A portfolio action data model.
 *
 */
public class ActionPortfolioModel extends AWorkflowActionModel implements
		IPortfolioServerDataSource {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The key in the input plug that holds the connection object. */
	public static final String INPUT_KEY_CONNECTION = "action.portfolio.connection";

	/** The key of the property holding the record's API account key. */
	public static final String P_API_KEY  = "api-key";

	/** The key of the property holding the record's login type. */
	public static final String P_LOGIN_TYPE  = "loginType";

	/** The key of the property holding the record's account password. */
	public static final String P_PASSWORD  = "pw-account";

	/** The key of the property holding the record's scheme. */
	public static final String P_SCHEME  = "scheme";

	/** The key of the property holding the record's target server address. */
	public static final String P_SERVER_ADDRESS  = "serverAddress";

	/** The key of the property holding the record's target server port. */
	public static final String P_SERVER_PORT  = "serverPort";

	/** The key of the property holding the record's account user. */
	public static final String P_USER  = "account";

	/** The key of the property holding the transfer task. */
	public static final String P_TASK = "task";

	/** The key of the property holding the XML element based portfolio asset drop task setup. */
	public static final String P_TASK_SETUP_XML = "xml-taskSetup";

	/**
	 * Drops the old XML asset term list without carrying it over to any newer property.
	 */
	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();

		String strOld = null;

		/* Remove old XML based asset term list. */
		strOld = getModelProperty("xml-list.assetTermList", "");

		if (strOld.length()>0)
			removeModelProperty("xml-list.assetTermList");

		strOld = null;
	}

	/**
	 * This has no body, so a downloaded file causes no change to this model.
	 */
	public void fileDownloaded(BHttpResponse response, HandlingModel handler,
			IItemWrapper item, FTFile fileSource)
			throws XPathExpressionException, IllegalArgumentException,
			ParseException, IOException {
	}

	@Override
	public String getClassID() {
		return "system.action.portfolio";
	}

	/**
	 * Gets the record's API account key.
	 *
	 * @return The key
	 */
	@Override
	public String getPortfolioLoginAPIKey() {
		return getModelProperty(P_API_KEY, "");
	}

	/**
	 * Gets the record's login type.
	 *
	 * @return The login type
	 */
	@Override
	public PortfolioLoginType getPortfolioLoginType() {
		// When nothing is stored, the login type falls back to the USER value before it is parsed.
		return PortfolioLoginType.parse(getModelProperty(P_LOGIN_TYPE, PortfolioLoginType.USER.getValue()));
	}

	/**
	 * Gets the record's account password.
	 *
	 * @return The password
	 */
	@Override
	public String getPortfolioPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	/**
	 * Gets the communication scheme.
	 *
	 * @return The scheme
	 */
	@Override
	public String getPortfolioScheme() {
		// When no scheme is stored, "http" is used.
		return getModelProperty(P_SCHEME, "http");
	}

	/**
	 * Gets the portfolio target server address.
	 *
	 * @return The address
	 */
	@Override
	public String getPortfolioServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	/**
	 * Gets the portfolio target server port.
	 *
	 * @return The port
	 */
	@Override
	public int getPortfolioServerPort() {
		// A missing or non-numeric port gives -1. For example, a stored "80a" returns -1 rather
		// than throwing.
		try {
			return Integer.parseInt(getModelProperty(P_SERVER_PORT, "-1"));
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Gets the XML element based task setup.
	 *
	 * @return The task setup
	 */
	@Override
	public Element getPortfolioTaskSetup() {
		// Any stored XML is parsed again on each call. An IOException gives null, so callers must
		// handle a null setup.
		try {
			return StringUtil.getXMLRootElement(getModelProperty(P_TASK_SETUP_XML, ""));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Gets the record's account user.
	 *
	 * @return The user
	 */
	@Override
	public String getPortfolioUser() {
		return getModelProperty(P_USER, "");
	}

	/**
	 * Gets the transfer task.
	 *
	 * @return The task, which defaults to {@link PortfolioTask#NONE}
	 */
	public PortfolioTask getTask() {
		// When no task is stored, the NONE value is parsed.
		return PortfolioTask.parse(this.getModelProperty(P_TASK, PortfolioTask.NONE.getValue()));
	}

	/**
	 * Sets the record's API account key.
	 *
	 * @param value The key to set
	 */
	@Override
	public void setPortfolioLoginAPIKey(String value) {
		setModelProperty(P_API_KEY, value);
	}

	/**
	 * Sets the record's login type.
	 *
	 * @param loginType The login type to set
	 */
	@Override
	public void setPortfolioLoginType(PortfolioLoginType loginType) {
		// A null login type is stored as USER, which matches the getter's default.
		setModelProperty(P_LOGIN_TYPE, loginType == null ? PortfolioLoginType.USER.getValue() :
			loginType.getValue());
	}

	/**
	 * Sets the record's account password.
	 *
	 * @param value The password to set
	 */
	@Override
	public void setPortfolioPassword(String value) {
		setModelProperty(P_PASSWORD, value);
	}

	/**
	 * Sets the portfolio connection scheme.
	 *
	 * @param value The scheme
	 */
	@Override
	public void setPortfolioScheme(String value) {
		setModelProperty(P_SCHEME, value);
	}

	/**
	 * Sets the portfolio server address.
	 *
	 * @param value The server address
	 */
	@Override
	public void setPortfolioServerAddress(String value) {
		setModelProperty(P_SERVER_ADDRESS, value);
	}

	/**
	 * Sets the portfolio server port.
	 *
	 * @param port The port
	 */
	@Override
	public void setPortfolioServerPort(int port) {
		// The port is stored as text, for example 8080 becomes "8080". A -1 round-trips as "not
		// set" through the getter.
		setModelProperty(P_SERVER_PORT, port + "");
	}

	/**
	 * Sets the task setup based on an XML element.
	 *
	 * @param element The task setup XML element
	 */
	@Override
	public void setPortfolioTaskSetup(Element element) {
		// If the element cannot be turned into a string, the exception is swallowed and the
		// previous setup stays in place.
		try {
			setModelProperty(P_TASK_SETUP_XML, element);
		} catch (TransformerException e) {
		}
	}

	/**
	 * Sets the record's account user.
	 *
	 * @param value The user to set
	 */
	@Override
	public void setPortfolioUser(String value) {
		setModelProperty(P_USER, value);
	}

	/**
	 * Sets the transfer task.
	 *
	 * @param task The task to set
	 */
	public void setTask(PortfolioTask task) {
		// A null task is stored as NONE, which matches the getter's default.
		this.setModelProperty(P_TASK, task == null ? PortfolioTask.NONE.getValue() :
			task.getValue());
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
