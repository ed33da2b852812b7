package se.obmevo.corbit.common.wcomponent.source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IFTPConnectionTestDataSource;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.SFTPAuthType;

/**
 * FTP, FTPS and SFTP source model: the connection, the server folder to scan and which files to
 * take. All settings are string model properties, booleans stored as "true"/"false".
 */
public class SourceFTPModel extends AWorkflowSourceModel implements IFTPConnectionTestDataSource {
	private static final long serialVersionUID = 1L;
	public static final String P_CONNECTION_TYPE = "ftpConnectionType";
	public static final String P_SERVER_ADDRESS = "ftpServerAddress";
	public static final String P_SERVER_PORT = "ftpServerPort";
	public static final String P_SERVER_PATH = "ftpServerPath";
	public static final String P_USER = "ftpUser";
	public static final String P_PASSWORD = "pw-ftpPassword";
	public static final String P_PASSIVE = "ftpPassive";
	public static final String P_ENCODING = "ftpEncoding";
	public static final String P_IGNORE_INVISIBLE = "ftpIgnoreInvisible";
	public static final String P_FTPS_CONNECTION_STRATEGY = "ftpsConnectionStrategy";
	public static final String P_SFTP_AUTH_TYPE = "sftpAuthType";
	public static final String P_SFTP_PRIVATE_KEY_PATH = "sftpPrivateKeyPath";
	public static final String P_IGNORE_ZERO_SIZED = "ignoreZeroSized";
	public static final String P_SCAN_SUBFOLDERS = "scanSubfolders";

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(Map<String, String> mapProp) {
		return new ArrayList<IStationComponentConfigurationNote>();
	}

	@Override
	public void filePolled(File fileSource) {
	}

	@Override
	public String getClassID() {
		return "system.source.FTP";
	}

	/**
	 * Always 0: the files are on the server, not in a local folder.
	 */
	@Override
	public int getFolderFileCount(String strPath) {
		return 0;
	}

	/**
	 * Always false: the files are on the server, not in a local folder.
	 */
	@Override
	public boolean hasFile(String strPath) {
		return false;
	}

	public boolean isIgnoringZeroSized() {
		return "true".equals(getModelProperty(P_IGNORE_ZERO_SIZED, "true"));
	}

	public boolean isScanSubfolders() {
		return "true".equals(getModelProperty(P_SCAN_SUBFOLDERS, "false"));
	}

	public void setIgnoreZeroSized(boolean fIgnore) {
		setModelProperty(P_IGNORE_ZERO_SIZED, fIgnore ? "true" : "false");
	}

	public void setScanSubfolders(boolean fScan) {
		setModelProperty(P_SCAN_SUBFOLDERS, fScan ? "true" : "false");
	}

	@Override
	public FTPConnectionType getFTPConnectionType() {
		FTPConnectionType type = FTPConnectionType.parse(getModelProperty(P_CONNECTION_TYPE, ""));
		return type == null ? FTPConnectionType.FTP : type;
	}

	@Override
	public String getFTPEncoding() {
		return getModelProperty(P_ENCODING, "UTF-8");
	}

	@Override
	public String getFTPPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	@Override
	public FTPSConnectionStrategy getFTPSConnectionStrategy() {
		FTPSConnectionStrategy strategy = FTPSConnectionStrategy.parse(getModelProperty(P_FTPS_CONNECTION_STRATEGY, ""));
		return strategy == null ? FTPSConnectionStrategy.AUTH_TLS : strategy;
	}

	@Override
	public String getFTPServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	@Override
	public String getFTPServerPath() {
		return getModelProperty(P_SERVER_PATH, "");
	}

	/**
	 * @return The port, or the default port of the connection type when none is set
	 */
	@Override
	public int getFTPServerPort() {
		int iPort = Integer.parseInt(getModelProperty(P_SERVER_PORT, "0"));
		return iPort > 0 ? iPort : getFTPConnectionType().getDefaultPort();
	}

	@Override
	public String getFTPUser() {
		return getModelProperty(P_USER, "");
	}

	@Override
	public String getSFTPAuthPublicKeyPrivateKeyPath() {
		return getModelProperty(P_SFTP_PRIVATE_KEY_PATH, "");
	}

	@Override
	public SFTPAuthType getSFTPAuthType() {
		SFTPAuthType type = SFTPAuthType.parse(getModelProperty(P_SFTP_AUTH_TYPE, ""));
		return type == null ? SFTPAuthType.CLIENT : type;
	}

	@Override
	public boolean isFTPIgnoringInvisible() {
		return "true".equals(getModelProperty(P_IGNORE_INVISIBLE, "true"));
	}

	@Override
	public boolean isFTPPassive() {
		return "true".equals(getModelProperty(P_PASSIVE, "true"));
	}

	@Override
	public void setFTPConnectionType(FTPConnectionType type) {
		setModelProperty(P_CONNECTION_TYPE, type == null ? null : type.getValue());
	}

	@Override
	public void setFTPEncoding(String strEncoding) {
		setModelProperty(P_ENCODING, strEncoding);
	}

	@Override
	public void setFTPIgnoringInvisible(boolean fIgnoringInvisible) {
		setModelProperty(P_IGNORE_INVISIBLE, fIgnoringInvisible ? "true" : "false");
	}

	@Override
	public void setFTPPassive(boolean fPassive) {
		setModelProperty(P_PASSIVE, fPassive ? "true" : "false");
	}

	@Override
	public void setFTPPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword);
	}

	@Override
	public void setFTPSConnectionStrategy(FTPSConnectionStrategy strategy) {
		setModelProperty(P_FTPS_CONNECTION_STRATEGY, strategy == null ? null : strategy.getValue());
	}

	@Override
	public void setFTPServerAddress(String strServerAddress) {
		setModelProperty(P_SERVER_ADDRESS, strServerAddress);
	}

	@Override
	public void setFTPServerPath(String strPath) {
		setModelProperty(P_SERVER_PATH, strPath);
	}

	@Override
	public void setFTPServerPort(int iServerPort) {
		setModelProperty(P_SERVER_PORT, Integer.toString(iServerPort));
	}

	@Override
	public void setFTPUser(String strUser) {
		setModelProperty(P_USER, strUser);
	}

	@Override
	public void setSFTPAuthPublicKeyPrivateKeyPath(String strPath) {
		setModelProperty(P_SFTP_PRIVATE_KEY_PATH, strPath);
	}

	@Override
	public void setSFTPAuthType(SFTPAuthType type) {
		setModelProperty(P_SFTP_AUTH_TYPE, type == null ? null : type.getValue());
	}
}
