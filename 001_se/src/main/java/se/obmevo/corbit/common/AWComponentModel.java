/*
 * Base model for workflow components that adds a database ID and deleted flag, a class ID kept
 * among the model properties, sorting by name or type, and logging through an optional
 * per-instance log utility. Copies and versions get the current time as modification time, and
 * property writes turn instanceName into the name and reset classID to getClassID().
 */
package se.obmevo.corbit.common;

import com.pelbera.IComparableSetupModel;
import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public abstract class AWComponentModel extends AGeneralTransferModel implements IWComponentModel {

	/**
	 * Compare-nycklar relaterad till GWC-funktioner
	 */
	public static final String COMPARE_NAME = "stationComponent.name";
	public static final String COMPARE_TYPE = "stationComponent.type";

	@Override
	public boolean canCreateFromClassID(String strClassID) {

		// getSupportedClassIDs holds only getClassID() unless overridden, so by default just the
		// model's own class ID matches.
		return (getSupportedClassIDs().contains(strClassID));
	}

	@Override
	protected void checkModelPropertiesImpl() {

		super.checkModelPropertiesImpl();

		// Klass-id ska alltid finnas med.
		setClassID(getClassID());
	}

	@Override
	public int compare(String strCompareID, IComparableSetupModel<?> mod) {

		switch (strCompareID) {
			case COMPARE_NAME:

				// Both cases reverse the natural order: names A and B give compareTo -1, negated
				// to 1, and the type case swaps its operands for the same effect. A null model
				// gives -1; any other must be an AWComponentModel or the cast fails.
				return ((mod == null ? -1 : -1 * getName().compareTo(((AWComponentModel) mod).getName())));

			case COMPARE_TYPE:

				return ((mod == null ? -1 : ((AWComponentModel) mod).getClientTypeName().compareTo(getClientTypeName())));
		}

		return (super.compare(strCompareID, mod));
	}

	@Override
	public IWComponentModel createCopy() throws InstantiationException, IllegalAccessException, IOException {

		IWComponentModel mod = (IWComponentModel) super.createCopy();
		mod.setModificationTime(System.currentTimeMillis());
		return (mod);
	}

	@Override
	public IWComponentModel createVersion() throws InstantiationException, IllegalAccessException, IOException {

		IWComponentModel mod = (IWComponentModel) super.createVersion();
		mod.setModificationTime(System.currentTimeMillis());
		return (mod);
	}

	@Override
	public List<IWComponentModel> getChildComponents() {

		// Null, not an empty list, when there are no children.
		return (null);
	}

	@Override
	public String getClientTypeName() {

		return (" - ");
	}

	@Override
	public int getDatabaseID() {

		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		return (Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1")));
	}

	@Override
	public List<String> getExternalToolsNeeded() {

		return (new ArrayList<String>());
	}

	@Override
	public IWComponentLogUtil getLogUtil() {

		return (mutilLog);
	}

	@Override
	public List<String> getSupportedClassIDs() {

		return (Arrays.asList(getClassID()));
	}

	@Override
	public boolean isDatabaseDeleted() {

		return ("true".equals(getModelProperty(P_DATABASE_DELETED, "false")));
	}

	@Override
	public void log(Level level, Object... rgMessage) {

		// Without a per-instance util, messages go to the static LogUtil.
		if (getLogUtil() != null)
			getLogUtil().log(level, rgMessage);
		else
			LogUtil.log(level, rgMessage);
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {

		// An instanceName key is turned into the name and removed; a classID write is replaced by
		// getClassID(), so the stored class ID can't be set to another value this way.
		if ("instanceName".equals(strKey)) {
			setName(strValue);
			removeModelProperty((strKey));
		} else if(P_CLASS_IDENTIFIER.equals(strKey))
			setClassID(getClassID());
		else
			super.modelPropertySet(strKey, strValue);
	}

	/**
	 * Sätt server-modellens klass-id
	 */
	public void setClassID(String strID) {

		setModelProperty(P_CLASS_IDENTIFIER, strID);
	}

	@Override
	public void setDatabaseDeleted(boolean fDeleted) {

		setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
	}

	@Override
	public void setDatabaseID(int iID) {

		// Negative IDs are written as null instead of a number.
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : iID + "");
	}

	@Override
	public void setLogUtil(IWComponentLogUtil util) {

		mutilLog = util;
	}

	@Override
	public String toHTMLString() {

		return ("<div class=\"" + getCategory() + "\">" + super.toHTMLString() + "</div>");
	}

	@Override
	public String toString() {

		return ("[" + getCategory().getCategory() + "] " + getName() + " {" + getClass().getName() + "}");
	}

	private static final long serialVersionUID = 1L;

	// Databas-id, -1 om inget är satt
	public static final String P_DATABASE_ID = "databaseID";

	public static final String P_DATABASE_DELETED = "databaseDeleted";

	// Klass-id för server
	public static final String P_CLASS_IDENTIFIER = "classID";

	// Logutile är transient.
	private transient IWComponentLogUtil mutilLog;
}
