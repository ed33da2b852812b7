/*
 * Holds the connection settings for a portfolio server source as named model properties and
 * exposes them through the typed getters and setters of IPortfolioServerDataSource. Each getter
 * reads its property with a fixed default and converts it, and each setter writes the matching
 * key, so the P_ constants are the only link between the two sides. The constructor installs a
 * polling schedule, and the file callbacks report no files.
 */
package se.obmevo.corbit.common.wcomponent.source;

import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;

public class SourcePortfolioCatalogModel extends AWorkflowSourceModel implements IPortfolioServerDataSource {

	private static final long serialVersionUID = 1L;
	
	public static final String P_API_KEY = "api-key";
	public static final String P_LOGIN_TYPE = "loginType";
	public static final String P_PASSWORD = "pw-account";
	public static final String P_SCHEME = "scheme";
	
	public static final String P_SERVER_ADDRESS = "serverAddress";
	public static final String P_SERVER_PORT = "serverPort";
	public static final String P_USER = "account";
	public static final String P_TASK_SETUP_XML = "xml-taskSetup";
	

	/**
	 * Installs a SECONDLY schedule with an interval of 60; silent mode is on only around that call
	 * and is switched off again afterwards.
	 */
	public SourcePortfolioCatalogModel() {
		setSilent(true);
		setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(60));
		setSilent(false);
	}

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(
			Map<String, String> mapProp) {
		// Always returns a new empty list, so no configuration is ever flagged.
		return new ArrayList<IStationComponentConfigurationNote>();
	}

	@Override
	public void filePolled(File fileSource) {
		
	}

	@Override
	public String getClassID() {
		return "system.source.portfolioCatalogs";
	}

	@Override
	public int getFolderFileCount(String strPath) {
		return 0;
	}

	@Override
	public String getPortfolioLoginAPIKey() {
		return getModelProperty(P_API_KEY, "");
	}

	@Override
	public PortfolioLoginType getPortfolioLoginType() {
		// An absent login type defaults to USER's string value before parsing, so a fresh model
		// reads as USER login.
		return PortfolioLoginType.parse(getModelProperty(P_LOGIN_TYPE, PortfolioLoginType.USER.getValue()));
	}

	@Override
	public String getPortfolioPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	@Override
	public String getPortfolioScheme() {
		return getModelProperty(P_SCHEME, "http");
	}

	@Override
	public String getPortfolioServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	@Override
	public int getPortfolioServerPort() {
		
		try {
			// A missing port reads as "-1", and a stored value that does not parse, such as "abc",
			// is caught and also yields -1, while "8080" yields 8080.
			return Integer.parseInt(getModelProperty(P_SERVER_PORT, "-1"));
		}
		catch(Exception ex) {}
		return -1;
	}

	@Override
	public Element getPortfolioTaskSetup() {
		try {
			// An IOException while parsing the stored XML is swallowed and null is returned; with
			// no stored setup the empty string is what gets parsed.
			return StringUtil.getXMLRootElement(getModelProperty(P_TASK_SETUP_XML, ""));
		} catch (IOException e) {}
		return null;
	}

	@Override
	public String getPortfolioUser() {
		return getModelProperty(P_USER, "");
	}

	@Override
	public boolean hasFile(String strPath) {
		return false;
	}

	@Override
	public void setPortfolioLoginAPIKey(String apiKey) {
		setModelProperty(P_API_KEY, apiKey);
	}

	@Override
	public void setPortfolioLoginType(PortfolioLoginType data) {
		// A null type is stored as USER's value, matching the getter's default.
		setModelProperty(P_LOGIN_TYPE, data == null ? PortfolioLoginType.USER.getValue() : data.getValue());
	}

	@Override
	public void setPortfolioPassword(String password) {
		setModelProperty(P_PASSWORD, password);
	}

	@Override
	public void setPortfolioScheme(String scheme) {
		setModelProperty(P_SCHEME, scheme);
	}

	@Override
	public void setPortfolioServerAddress(String serverAddress) {
		setModelProperty(P_SERVER_ADDRESS, serverAddress);
	}

	@Override
	public void setPortfolioServerPort(int iPort) {
		// Stored as decimal text so getPortfolioServerPort can parse it back; -1 round-trips as
		// "-1".
		setModelProperty(P_SERVER_PORT, "" + iPort);
	}

	@Override
	public void setPortfolioTaskSetup(Element element) {
		try {
			// A TransformerException while storing the element is ignored, so the caller gets no
			// sign of the failure.
			setModelProperty(P_TASK_SETUP_XML, element);
		} catch (TransformerException e) {}
	}

	@Override
	public void setPortfolioUser(String user) {
		setModelProperty(P_USER, user);
	}

}
