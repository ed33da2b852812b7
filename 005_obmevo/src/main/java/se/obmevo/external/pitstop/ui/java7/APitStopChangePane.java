/*
 * Base class for settings panes that react to changes in the PitStop version and in the default
 * and local profile and action lists held in LUtil properties. The constructor registers one
 * listener per kind on the matching property keys and then calls the three hooks once, so
 * subclasses start from the current values. Later property changes reach the same hooks through
 * the listeners. Subclasses override the empty hooks they need and implement getData and setData
 * to exchange settings through a string map.
 */
package se.obmevo.external.pitstop.ui.java7;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JLabel;

import se.obmevo.core.LUtil;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.GroupTitleLabel;

public abstract class APitStopChangePane extends AChangePane {
	private static final long serialVersionUID = 1;
	/**
	 * These listeners are transient, so they are not serialized. Each getter creates its listener
	 * only while the field is null and caches it.
	 */
	private transient PropertyChangeListener mlistenerPitStopAction;
	private transient PropertyChangeListener mlistenerPitStopProfile;

	private transient PropertyChangeListener mlistenerPitStopVersion;

	public APitStopChangePane() {
		super();
		
		LUtil.addPropertyChangeListener(
			"preflight.PitStop.version",
			getPitStopVersionChangeListener()
		);
		// The same cached profile listener instance is registered for both the default and the
		// local list key, so a change to either one calls pitstopProfileChanged.
		LUtil.addPropertyChangeListener(
			"preflight.PitStop.profileListDefault",
			getPitStopProfileChangeListener()
		);
		LUtil.addPropertyChangeListener(
			"preflight.PitStop.profileListLocal",
			getPitStopProfileChangeListener()
		);
		LUtil.addPropertyChangeListener(
			"preflight.PitStop.actionListDefault",
			getPitStopActionChangeListener()
		);
		LUtil.addPropertyChangeListener(
			"preflight.PitStop.actionListLocal",
			getPitStopActionChangeListener()
		);
		
		// These hooks run inside the superclass constructor, before subclass field initializers
		// and constructor bodies, so an override still sees its own fields at their default values
		// here.
		pitstopActionsChanged();
		pitstopProfileChanged();
		pitStopVersionChange();
	}

	protected JLabel createTitleLabel() {
		return new GroupTitleLabel();
	}

	public abstract void getData(Map<String, String> mapSetup);

	private PropertyChangeListener getPitStopActionChangeListener() {
		if(mlistenerPitStopAction == null) {
			mlistenerPitStopAction = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					pitstopActionsChanged();
				}
			};
		}

		return mlistenerPitStopAction;
	}

	private PropertyChangeListener getPitStopProfileChangeListener() {
		if(mlistenerPitStopProfile == null) {
			mlistenerPitStopProfile = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					pitstopProfileChanged();
				}
			};
		}

		return mlistenerPitStopProfile;
	}

	/**
	 * Returns -1 when the property is absent or is not a plain integer. For example, "9" gives 9,
	 * while "9.1" makes parseInt throw and leaves -1.
	 */
	protected int getPitStopVersion() {
		String strVersion = (String)LUtil.get("preflight.PitStop.version");
		int iVersion = -1;

		try {
			iVersion = strVersion == null ? -1 : Integer.parseInt(strVersion);
		} catch (Exception e) {}
		strVersion = null;

		return iVersion;
	}

	private PropertyChangeListener getPitStopVersionChangeListener() {
		if(mlistenerPitStopVersion == null) {
			mlistenerPitStopVersion = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					pitStopVersionChange();
				}
			};
		}

		return mlistenerPitStopVersion;
	}

	/**
	 * These hooks are empty by default, so subclasses override only the ones they need.
	 */
	protected void pitstopActionsChanged() {}

	protected void pitstopProfileChanged() {}

	protected void pitStopVersionChange() {}

	public abstract void setData(Map<String, String> mapSetup);
}
