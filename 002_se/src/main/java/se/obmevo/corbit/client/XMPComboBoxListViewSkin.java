/*
 * A skin that opens the combo box's context menu to the right of the control, at zero offset,
 * instead of the usual list popup.
 */
package se.obmevo.corbit.client;

import javafx.scene.control.skin.ComboBoxListViewSkin;

import javafx.geometry.Side;

import se.obmevo.corbit.common.xmp.XMPModel;

public class XMPComboBoxListViewSkin extends ComboBoxListViewSkin<XMPModel> {

	public XMPComboBoxListViewSkin(XMPComboBox cmbbox) {
		super(cmbbox);
	}
	
	@Override
	public void show() {
		((XMPComboBox)getSkinnable()).getContextMenu().show(getSkinnable(), Side.RIGHT, 0, 0);
	}
}
