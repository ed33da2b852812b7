/*
 * Keeps an external tool's setup in JavaFX properties that are created on first access: a user
 * path, a system path, a derived executable path, a version, a status and an availability flag. A
 * change to either path re-runs the subclass's version detection and fires a setup-changed event.
 * Version and status changes fire their own events to the registered ExternalToolListeners. Setup
 * is written to and read from a toolSetup XML element, and custom serialization uses that element
 * to carry the non-transient state. Subclasses supply the executable name, the version command and
 * the two update strategies.
 */
package se.obmevo.external;

import com.pelbera.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.ALModel;
import se.obmevo.core.LUtil;

/**
 * Abstract model for an external tool to be defined. Provide common
 * functionality for common methods.
 *
 * @see IExternalTool
 */
public abstract class AbstractExternalTool extends ALModel implements IExternalTool {
	/**
	 * The field is transient and this class is Serializable, so its initializer does not run on
	 * deserialization and the list starts out null. The add and remove methods recreate it, and
	 * the fire methods return early while it is null.
	 */
	protected transient EventListenerList mlistenerList = new EventListenerList();
	private transient Logger mlogger;
	/**
	 * All properties are transient and are built lazily by their accessor methods, so they exist
	 * again after deserialization once any accessor is first called.
	 */
	private transient StringProperty mpropStatus;
	private transient StringProperty mpropUserExecutablePath;
	private transient StringProperty mpropSystemExecutablePath;
	private transient StringProperty mpropExecutablePath;
	private transient BooleanProperty mpropAvailable;
	private transient StringProperty mpropVersion;
	private static final long serialVersionUID = 1L;

	@Override
	public void addExternalToolListener(ExternalToolListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(ExternalToolListener.class, listener);
	}

	public BooleanProperty availableProperty() {
		if (mpropAvailable == null) {
			mpropAvailable = new SimpleBooleanProperty(this, "tool available");
			// Availability is purely derived from the version string. For example, a version of
			// "12.40" gives true and "" gives false. A bound property cannot be set directly, so
			// change the version instead.
			mpropAvailable.bind((versionProperty().length().greaterThan(0)));
		}
		return mpropAvailable;
	}

	protected Logger createLogger() {
		// Create the logger
		return LogUtil.addLogger(getLoggerID(), getLogFolder(), getLogFileName());
	}

	@Override
	public StringProperty executablePathProperty() {
		if (mpropExecutablePath == null) {
			mpropExecutablePath = new SimpleStringProperty(this, "executable path", "");
			// Recomputed whenever the user or system path changes. A non-empty user path always
			// wins over the system path. If both are null or empty, the result is "". The null
			// checks matter because setSetupXML may pass a null path.
			mpropExecutablePath.bind(Bindings.createStringBinding(() -> {
				StringBuffer str = new StringBuffer();
				String strPathTmp = null;
				strPathTmp = getUserExecutablePath();
				if (strPathTmp != null && strPathTmp.length() > 0) {
					str.append(LUtil.deslashify(strPathTmp));
				} else {
					strPathTmp = getSystemExecutablePath();
					if (strPathTmp != null && strPathTmp.length() > 0) {
						str.append(LUtil.deslashify(strPathTmp));
					}
				}
				strPathTmp = null;
				// Logs on every recomputation, which also creates the tool's logger on the first
				// call.
				log(Level.FINER, "Updates executable path to <b>" + str.toString() + "</b>");

				return str.toString();
			}, userExecutablePathProperty(), systemExecutablePathProperty()));
		}
		return mpropExecutablePath;
	}

	/**
	 * Unregisters the logger under the current ID only if one was created. The field is cleared so
	 * that the next getLogger call builds a fresh logger.
	 */
	protected void finalizeLogger() {
		if (mlogger != null) {
			LogUtil.removeLogger(getLoggerID());
		}
		mlogger = null;
	}

	protected void fireSetupChanged() {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();

		// getListenerList returns a flat array of (class, listener) pairs, hence the step of two
		// and the class check on the even index.
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolSetupChanged(this);
			}
		}
		rglistener = null;
	}

	protected void fireStatusChanged() {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolStatusChanged(this);
			}
		}
		rglistener = null;
	}

	protected void fireVersionChanged() {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolVersionChanged(this);
			}
		}
		rglistener = null;
	}

	/**
	 * Trims the output after the first start marker and then cuts it at the next end marker.
	 * Either step is skipped if its marker is absent. For example, "Version: 12.40\nx" with
	 * "Version:" and "\n" becomes "12.40\nx" and then "12.40". The trim after the first step can
	 * remove an end marker that sits at the edge of the string.
	 */
	protected String fixOutput(String strOutput, String strStart, String strEnd) {
		String strResult = strOutput;

		// Convert it to be useful
		int iIndex = strResult.indexOf(strStart);
		if (iIndex != -1) {
			strResult = strResult.substring(iIndex + strStart.length()).trim();
		}
		iIndex = strResult.indexOf(strEnd);
		if (iIndex != -1) {
			strResult = strResult.substring(0, iIndex).trim();
		}

		return strResult;
	}

	@Override
	public final String getExecutablePath() {
		return executablePathProperty().get();
	}

	/**
	 * Return the log file name. Default used is defined by
	 * {@link IExternalTool#getExternalToolName()}. Override this method for
	 * other implementation.
	 *
	 * @return {@code String}
	 */
	protected String getLogFileName() {
		return getExternalToolName();
	}

	/**
	 * Return the log folder. Default used is "integrationTool" +{@code /}+
	 * {@link IExternalTool#getExternalToolName()}. Override this method for
	 * other implementation.
	 *
	 * @return {@code String}
	 */
	protected String getLogFolder() {
		return "integrationTool/" + getExternalToolName();
	}

	/**
	 * Creates and registers the logger on first use. Every log call goes through this method.
	 */
	public Logger getLogger() {
		if (mlogger == null) {
			mlogger = createLogger();
		}
		return mlogger;
	}

	/**
	 * Return the logger ID. Default used is "integrationTool-" +
	 * {@link IExternalTool#getExternalToolName()}. Override this method for
	 * other implementation.
	 *
	 * @return {@code String}
	 */
	protected String getLoggerID() {
		return "integrationTool-" + getExternalToolName();
	}

	/**
	 * Builds a toolSetup root element with a tool-id attribute and three text children. If
	 * creating the empty document throws IOException, the stack trace is printed and null is
	 * returned.
	 */
	@Override
	public Element getSetupXML() {

		// Declare variables
		Document doc = null;
		Element elRoot = null;
		Element elTmp = null;

		// Create the XML
		try {
			// Create an empty document
			doc = LUtil.getEmptyDocument("toolSetup");

			// Retrieve the root
			elRoot = doc.getDocumentElement();

			// Set the id
			elRoot.setAttribute("tool-id", getExternalToolID());

			// Create all elements
			elTmp = doc.createElement("exe-path");
			// Stores the user path, not the derived path, so the system path is not persisted here
			// and is left to updateSystemExecutablePathInternally.
			elTmp.appendChild(doc.createTextNode(getUserExecutablePath()));
			elRoot.appendChild(elTmp);

			elTmp = doc.createElement("tool-status");
			elTmp.appendChild(doc.createTextNode(getStatus()));
			elRoot.appendChild(elTmp);

			elTmp = doc.createElement("tool-version");
			elTmp.appendChild(doc.createTextNode(getVersion()));
			elRoot.appendChild(elTmp);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Return this document
		return elRoot;
	}

	@Override
	public String getStatus() {
		return statusProperty().get();
	}

	@Override
	public String getSystemExecutablePath() {
		return systemExecutablePathProperty().get();
	}

	@Override
	public String getUserExecutablePath() {
		return userExecutablePathProperty().get();
	}

	@Override
	public String getVersion() {
		return versionProperty().get();
	}

	/**
	 * Return a {@link Collection} holding the command and its arguments used
	 * for checking the version, or {@code null} if no executable path is set.
	 *
	 * @return {@code Collection<String>}
	 */
	abstract protected Collection<String> getVersionCommands() throws FileNotFoundException;

	@Override
	public boolean isAvailable() {
		return availableProperty().get();
	}

	@Override
	public boolean isLogging(Level level) {
		return LUtil.isLogging(level);
	}

	@Override
	public void log(Level level, String strMessage) {
		this.log(level, strMessage, null);
	}

	@Override
	public void log(Level level, String strMessage, Throwable t) {
		LogUtil.log(getLogger(), level, strMessage, t);
	}

	/**
	 * Uses a space plus the executable name as the start marker and a newline as the end marker.
	 * For example, with "ffmpeg", the output "x ffmpeg /opt/ffmpeg\ny" yields "/opt/ffmpeg".
	 */
	protected String parseSystemExecutablePath(String strExePath) {
		String strResult = strExePath;

		// Convert it to be useful
		strResult = fixOutput(strResult, " " + getExecutableName(), "\n");

		return strResult;
	}

	/**
	 * Uses the last element of the version command (for example "-ver") as the start marker. If
	 * that marker is not in the output, only the cut at the first newline applies, so "12.40\n"
	 * gives "12.40".
	 */
	protected String parseVersionString(String strVersionOutput) {
		String strResult = strVersionOutput;
		Collection<String> rgstrCommand = null;
		String[] rgstrCmd = null;

		try {
			rgstrCommand = getVersionCommands();
			rgstrCmd = rgstrCommand.toArray(new String[0]);
			// Convert it to be useful
			strResult = fixOutput(strResult, rgstrCmd[rgstrCmd.length - 1], "\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		rgstrCommand = null;
		rgstrCmd = null;

		return strResult;
	}

	/**
	 * Must read in the same order that writeObject wrote: default fields first, then one UTF
	 * string. Both override flags are true, so the stored status and version replace anything set
	 * while the path is being restored.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Read all arguments last

		setSetupXML(LUtil.string2Element(in.readUTF()), true, true);

	}

	@Override
	public void removeExternalToolListener(ExternalToolListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.remove(ExternalToolListener.class, listener);
	}

	@Override
	public void setSetupXML(Element elRoot, boolean fOverrideStatus, boolean fOverrideVersion) {

		// Declare variables
		String strExe = null;

		// Parse the exe-path
		try {
			// Any XPath failure is swallowed and leaves strExe unchanged.
			strExe = (String) LUtil.getXPathResult(elRoot, "./" + "exe-path", null, XPathConstants.STRING);
		} catch (Exception e) {
		}
		if (strExe == null || strExe.isEmpty()) {
			try {
				// Falls back to a userExePath element when exe-path is missing or empty.
				strExe = (String) LUtil.getXPathResult(elRoot, "./" + "userExePath", null, XPathConstants.STRING);
			} catch (Exception e) {
			}
		}
		// Setting the path first triggers version detection and a setup-changed event. The version
		// read below is applied afterwards and therefore takes precedence.
		setUserExecutablePath(strExe);

		// Parse the status
		if (fOverrideStatus) {
			try {
				// When the flag is false, the current status is kept untouched.
				setStatus((String) LUtil.getXPathResult(elRoot, "./" + "tool-status", null, XPathConstants.STRING));
			} catch (Exception e) {
			}
		}

		if (fOverrideVersion) {
			try {
				setVersion((String) LUtil.getXPathResult(elRoot, "./" + "tool-version", null, XPathConstants.STRING));
			} catch (Exception e) {
			}
		}

		// Clean
		strExe = null;
	}

	@Override
	public void setStatus(String strStatus) {
		statusProperty().set(strStatus);
	}

	@Override
	public void setSystemExecutablePath(String strPath) {
		systemExecutablePathProperty().set(strPath);
	}

	@Override
	public void setUserExecutablePath(String strPath) {
		userExecutablePathProperty().set(strPath);
	}

	@Override
	public void setVersion(String strVersion) {
		versionProperty().set(strVersion);
	}

	@Override
	public StringProperty statusProperty() {
		if (mpropStatus == null) {
			mpropStatus = new SimpleStringProperty(this, "status", "");
			// JavaFX change listeners do not fire when the new string equals the old one, so
			// setting an equal status sends no event.
			mpropStatus.addListener((o, oldV, newV) -> fireStatusChanged());
		}
		return mpropStatus;
	}

	@Override
	public StringProperty systemExecutablePathProperty() {
		if (mpropSystemExecutablePath == null) {
			mpropSystemExecutablePath = new SimpleStringProperty(this, "system executable path", "");
			// Any change to the system path re-runs version detection before telling listeners
			// that the setup changed.
			mpropSystemExecutablePath.addListener((o, oldV, newV) -> {
				log(Level.FINER, "System executable path set to <b>" + newV + "</b>");
				updateVersionInternally();
				fireSetupChanged();
			});
		}
		return mpropSystemExecutablePath;
	}

	/**
	 * Updates all internally values. Default is system executable path and
	 * version. Internally call:
	 * <ol>
	 * <li>{@link #updateSystemExecutablePathInternally()}</li>
	 * <li>{@link #updateVersionInternally()}</li>
	 * </ol>
	 *
	 */
	public void updateInternally() {
		log(Level.FINER, "Updates internally values");
		// The system path is located first so that the following version check can see it. If that
		// path actually changed, its listener has already run version detection once.
		updateSystemExecutablePathInternally();
		updateVersionInternally();
	}

	/**
	 * Updates the system executable path internally. Implementations provide a
	 * strategy to locate a working executable and set it using
	 * {@link #setSystemExecutablePath(String)}.
	 */
	abstract protected void updateSystemExecutablePathInternally();

	/**
	 * Updates the version used internally. Implementations fetch the version of
	 * the executable defined by
	 * <ol>
	 * <li>{@link #getUserExecutablePath()}, which will override</li>
	 * <li>{@link #getSystemExecutablePath()}</li>
	 * </ol>
	 * and update the fX property {@link #versionProperty()}.
	 */
	abstract protected void updateVersionInternally();

	@Override
	public StringProperty userExecutablePathProperty() {
		if (mpropUserExecutablePath == null) {
			mpropUserExecutablePath = new SimpleStringProperty(this, "user executable path", "");
			// Same reaction as for the system path. The derived executable path also recomputes
			// because it depends on this property.
			mpropUserExecutablePath.addListener((o, oldV, newV) -> {
				log(Level.FINER, "User executable path set to <b>" + newV + "</b>");
				updateVersionInternally();
				fireSetupChanged();
			});
		}
		return mpropUserExecutablePath;
	}

	@Override
	public StringProperty versionProperty() {
		if (mpropVersion == null) {
			mpropVersion = new SimpleStringProperty(this, "version", "");
			// Logs and notifies listeners on each actual version change. Availability follows
			// through its binding.
			mpropVersion.addListener((o, oldV, newV) -> {
				log(Level.FINER, "Version set to <b>" + newV + "</b>");
				fireVersionChanged();
			});
		}
		return mpropVersion;
	}

	/**
	 * The setup XML is appended as a UTF string after the default fields. writeUTF throws
	 * UTFDataFormatException if the encoded string exceeds 65535 bytes.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// Write all arguments last
		try {
			out.writeUTF(LUtil.formatXML(getSetupXML()));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
}
