package se.obmevo.external;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javafx.beans.property.StringProperty;

import org.w3c.dom.Element;

import se.obmevo.LogListener;

/**
 * Interface holding the basic functions for a model of an external tool to be
 * used by the application.
 * <p>
 * The external tool should provide accessible information of the tool that can
 * be used also after application has quit. Therefore we use
 * {@link Serializable} for this interface.
 *
 * @see ExternalToolListener
 */
public interface IExternalTool extends LogListener, Serializable {
	/**
	 * Adds a listener interested in all changes of this tool.
	 *
	 * @param listener
	 *            the <code>ExternalToolListener</code> object to add as an
	 *            observer.
	 */
	public abstract void addExternalToolListener(ExternalToolListener listener);

	/**
	 * Used alongside the JavaFX properties, for listeners that observe changes through the
	 * java.beans mechanism.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * Returns the reference to the property for the <b>chosen</b> executable
	 * path.
	 *
	 * @return {@link StringProperty}
	 */
	public StringProperty executablePathProperty();

	/**
	 * Returns the name of the executable used.
	 *
	 * @return <code>String</code>
	 */
	public abstract String getExecutableName();

	/**
	 * Returns the <b>chosen</b> executable path.
	 *
	 * @return String
	 */
	public abstract String getExecutablePath();

	/**
	 * Returns the unique (hopefully) ID for this instance.
	 *
	 * @return String
	 */
	abstract public String getExternalToolID();

	/**
	 * Returns the short tool name.
	 *
	 * @return String
	 */
	abstract public String getExternalToolName();

	/**
	 * Return setup for this object.
	 *
	 * @return {@link Element}
	 */
	public abstract Element getSetupXML();

	/**
	 * Returns a <code>String</code> holding the status for this tool.
	 */
	public abstract String getStatus();

	/**
	 * Returns a <code>String</code> holding the system executable path for this
	 * tool.
	 */
	public abstract String getSystemExecutablePath();

	/**
	 * Returns a <code>String</code> holding the user executable path for this
	 * tool.
	 */
	public abstract String getUserExecutablePath();

	/**
	 * Returns a <code>String</code> holding the version for this tool. A
	 * <code>String</code> of length = 0 typical means tool is not available.
	 */
	public abstract String getVersion();

	/**
	 * Returns whether the tool is available.
	 *
	 * @return <code>true</code> if the tool is available
	 */
	public abstract boolean isAvailable();

	/**
	 * Removes a listener registered for all changes of this tool.
	 *
	 * @param listener
	 *            the <code>ExternalToolListener</code> object to remove.
	 */
	public abstract void removeExternalToolListener(ExternalToolListener listener);

	/**
	 * Must be given the same listener that was added.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * The property name must match the one used when the listener was added.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * Use this method to persist setup XML.
	 *
	 * @param elRoot
	 *            the <code>Element</code> holding setup for this object.
	 * @param fOverrideStatus
	 *            If <code>true</code> status will be read and set.
	 * @param fOverrideVersion
	 *            If <code>true</code> version will be read and set.
	 * @see #getSetupXML()
	 */
	public abstract void setSetupXML(Element elRoot, boolean fOverrideStatus, boolean fOverrideVersion);

	/**
	 * Sets the status for this tool.
	 *
	 * @param strStatus
	 *            the <code>String</code> holding the status.
	 */
	public void setStatus(String strStatus);

	/**
	 * Sets the system executable path to use for this tool.
	 *
	 * @param strPath
	 *            the <code>String</code> holding the path to the executable to
	 *            use.
	 */

	public void setSystemExecutablePath(String strPath);

	/**
	 * Sets the user executable path to use for this tool.
	 *
	 * @param strPath
	 *            the <code>String</code> holding the path to the executable to
	 *            use.
	 */

	public void setUserExecutablePath(String strPath);

	/**
	 * An empty string marks the tool as unavailable, because availability is bound to the length
	 * of the version.
	 */
	public void setVersion(String strVersion);

	/**
	 * Returns the reference to the property for <code> the status</code>.
	 *
	 * @return {@link StringProperty}
	 */
	public abstract StringProperty statusProperty();

	/**
	 * Returns the reference to the property for the chosen
	 * <code>system executable path</code>.
	 *
	 * @return {@link StringProperty}
	 */
	public abstract StringProperty systemExecutablePathProperty();

	/**
	 * Returns the reference to the property for the chosen
	 * <code>user executable path</code>.
	 *
	 * @return {@link StringProperty}
	 */
	public abstract StringProperty userExecutablePathProperty();

	/**
	 * Returns the reference to the property for the <code>version</code>.
	 *
	 * @return {@link StringProperty}
	 */
	public abstract StringProperty versionProperty();

}
