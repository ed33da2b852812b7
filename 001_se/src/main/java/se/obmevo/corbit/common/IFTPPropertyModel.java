package se.obmevo.corbit.common;

import com.pelbera.IPropertyModel;

import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.SFTPAuthType;

/**
 * The FTP, FTPS and SFTP connection settings of the FTP source and the FTP action, kept as string
 * model properties, booleans stored as "true"/"false".
 */
public interface IFTPPropertyModel extends IFTPConnectionTestDataSource, IPropertyModel {
	String P_CONNECTION_TYPE = "ftpConnectionType";
	String P_SERVER_ADDRESS = "ftpServerAddress";
	String P_SERVER_PORT = "ftpServerPort";
	String P_SERVER_PATH = "ftpServerPath";
	String P_USER = "ftpUser";
	String P_PASSWORD = "pw-ftpPassword";
	String P_PASSIVE = "ftpPassive";
	String P_ENCODING = "ftpEncoding";
	String P_IGNORE_INVISIBLE = "ftpIgnoreInvisible";
	String P_FTPS_CONNECTION_STRATEGY = "ftpsConnectionStrategy";
	String P_SFTP_AUTH_TYPE = "sftpAuthType";
	String P_SFTP_PRIVATE_KEY_PATH = "sftpPrivateKeyPath";

	@Override
	default FTPConnectionType getFTPConnectionType() {
		FTPConnectionType type = FTPConnectionType.parse(getModelProperty(P_CONNECTION_TYPE, ""));
		return type == null ? FTPConnectionType.FTP : type;
	}

	@Override
	default String getFTPEncoding() {
		return getModelProperty(P_ENCODING, "UTF-8");
	}

	@Override
	default String getFTPPassword() {
		return getModelProperty(P_PASSWORD, "");
	}

	@Override
	default FTPSConnectionStrategy getFTPSConnectionStrategy() {
		FTPSConnectionStrategy strategy = FTPSConnectionStrategy.parse(getModelProperty(P_FTPS_CONNECTION_STRATEGY, ""));
		return strategy == null ? FTPSConnectionStrategy.AUTH_TLS : strategy;
	}

	@Override
	default String getFTPServerAddress() {
		return getModelProperty(P_SERVER_ADDRESS, "");
	}

	@Override
	default String getFTPServerPath() {
		return getModelProperty(P_SERVER_PATH, "");
	}

	/**
	 * @return The port, or the default port of the connection type when none is set
	 */
	@Override
	default int getFTPServerPort() {
		int iPort = Integer.parseInt(getModelProperty(P_SERVER_PORT, "0"));
		return iPort > 0 ? iPort : getFTPConnectionType().getDefaultPort();
	}

	@Override
	default String getFTPUser() {
		return getModelProperty(P_USER, "");
	}

	@Override
	default String getSFTPAuthPublicKeyPrivateKeyPath() {
		return getModelProperty(P_SFTP_PRIVATE_KEY_PATH, "");
	}

	@Override
	default SFTPAuthType getSFTPAuthType() {
		SFTPAuthType type = SFTPAuthType.parse(getModelProperty(P_SFTP_AUTH_TYPE, ""));
		return type == null ? SFTPAuthType.CLIENT : type;
	}

	@Override
	default boolean isFTPIgnoringInvisible() {
		return "true".equals(getModelProperty(P_IGNORE_INVISIBLE, "true"));
	}

	@Override
	default boolean isFTPPassive() {
		return "true".equals(getModelProperty(P_PASSIVE, "true"));
	}

	@Override
	default void setFTPConnectionType(FTPConnectionType type) {
		setModelProperty(P_CONNECTION_TYPE, type == null ? null : type.getValue());
	}

	@Override
	default void setFTPEncoding(String strEncoding) {
		setModelProperty(P_ENCODING, strEncoding);
	}

	@Override
	default void setFTPIgnoringInvisible(boolean fIgnoringInvisible) {
		setModelProperty(P_IGNORE_INVISIBLE, fIgnoringInvisible ? "true" : "false");
	}

	@Override
	default void setFTPPassive(boolean fPassive) {
		setModelProperty(P_PASSIVE, fPassive ? "true" : "false");
	}

	@Override
	default void setFTPPassword(String strPassword) {
		setModelProperty(P_PASSWORD, strPassword);
	}

	@Override
	default void setFTPSConnectionStrategy(FTPSConnectionStrategy strategy) {
		setModelProperty(P_FTPS_CONNECTION_STRATEGY, strategy == null ? null : strategy.getValue());
	}

	@Override
	default void setFTPServerAddress(String strServerAddress) {
		setModelProperty(P_SERVER_ADDRESS, strServerAddress);
	}

	@Override
	default void setFTPServerPath(String strPath) {
		setModelProperty(P_SERVER_PATH, strPath);
	}

	@Override
	default void setFTPServerPort(int iServerPort) {
		setModelProperty(P_SERVER_PORT, Integer.toString(iServerPort));
	}

	@Override
	default void setFTPUser(String strUser) {
		setModelProperty(P_USER, strUser);
	}

	@Override
	default void setSFTPAuthPublicKeyPrivateKeyPath(String strPath) {
		setModelProperty(P_SFTP_PRIVATE_KEY_PATH, strPath);
	}

	@Override
	default void setSFTPAuthType(SFTPAuthType type) {
		setModelProperty(P_SFTP_AUTH_TYPE, type == null ? null : type.getValue());
	}
}
