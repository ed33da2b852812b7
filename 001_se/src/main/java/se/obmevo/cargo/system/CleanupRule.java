/*
 * Holds one cleanup rule as plain Java fields on top of a SystemData ID. The fields are a name, an
 * event code with its XML setup, an action code with a delay, and a flag for deleting empty jobs.
 * The name is what toString shows.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

public class CleanupRule extends SystemData implements Serializable {
	public static final long serialVersionUID = 1L;

	private String mstrName;

	private int miEvent;
	private String mstrEventSetupXML;

	private int miAction;
	private int miActionDelay;
	private boolean mfDeleteEmptyJobs;

	/**
	 * The ID goes to SystemData, while the name is kept only in this class's own field and not as
	 * a data property.
	 */
	public CleanupRule(int iID, String strName) {
		super(iID);

		setCleanupName(strName);
	}

	public int getCleanupAction() {
		return miAction;
	}

	public int getCleanupActionDelay() {
		return miActionDelay;
	}

	public int getCleanupEvent() {
		return miEvent;
	}

	public String getCleanupEventSetup() {
		return mstrEventSetupXML;
	}

	public String getCleanupName() {
		return mstrName;
	}

	public boolean getDeleteEmptyJobs() {
		return mfDeleteEmptyJobs;
	}

	public void setCleanupAction(int iAction) {
		miAction = iAction;
	}

	public void setCleanupActionDelay(int iDelay) {
		miActionDelay = iDelay;
	}

	public void setCleanupEvent(int iEvent) {
		miEvent = iEvent;
	}

	public void setCleanupEventSetup(String strEventSetup) {
		mstrEventSetupXML = strEventSetup;
	}

	public void setCleanupName(String strName) {
		mstrName = strName;
	}

	public void setDeleteEmptyJobs(boolean fDeleteEmptyJobs) {
		mfDeleteEmptyJobs = fDeleteEmptyJobs;
	}

	@Override
	public String toString() {
		// Returns null when the rule was built with a null name.
		return getCleanupName();
	}

}
