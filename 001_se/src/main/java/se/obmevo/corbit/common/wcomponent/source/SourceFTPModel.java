package se.obmevo.corbit.common.wcomponent.source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IFTPPropertyModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;

/**
 * FTP, FTPS and SFTP source model: the connection, the server folder to scan and which files to
 * take. All settings are string model properties, booleans stored as "true"/"false".
 */
public class SourceFTPModel extends AWorkflowSourceModel implements IFTPPropertyModel {
	private static final long serialVersionUID = 1L;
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
}
