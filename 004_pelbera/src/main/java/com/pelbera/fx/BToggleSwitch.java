/*
 * Gives the ControlsFX toggle switch its own default skin, with a typed getter for it.
 */
package com.pelbera.fx;

import com.pelbera.fx.skin.BToggleSwitchSkin;

import org.controlsfx.control.ToggleSwitch;

public class BToggleSwitch extends ToggleSwitch {
	
	@Override protected BToggleSwitchSkin createDefaultSkin() {
		return new BToggleSwitchSkin(this);
	}

	public BToggleSwitchSkin getToggleSkin() {
		// Returns null until a skin has been created.
		return (BToggleSwitchSkin)super.getSkin();
	}

}
