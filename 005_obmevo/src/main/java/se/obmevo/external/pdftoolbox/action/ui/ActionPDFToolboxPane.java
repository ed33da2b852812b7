/*
 * Makes a PDF toolbox pane for actions that offers only the result-file panel as its internal
 * setting panel. updateValues stores that panel's setup as XML under the "actionResultSetup"
 * property, and valuesUpdated loads it back from the same key, so the two directions must keep
 * that key in step.
 */
package se.obmevo.external.pdftoolbox.action.ui;

import java.util.List;

import javax.swing.JComponent;

import se.obmevo.external.pdftoolbox.ui.AbstractPDFToolboxPane;
import se.obmevo.external.pdftoolbox.ui.AbstractResultFileSetupPane;

public abstract class ActionPDFToolboxPane extends AbstractPDFToolboxPane {
	private static final long serialVersionUID = 1L;

	public ActionPDFToolboxPane(Class<? extends AbstractResultFileSetupPane> clsResultSetup, Class<? extends AbstractResultFileSetupPane> clsReportResultSetup, String strSetupVisibleOptions) throws InstantiationException, IllegalAccessException {
		super(clsResultSetup, clsReportResultSetup, strSetupVisibleOptions);
	}

	@Override
	public void getInternalSettingPanels(List<JComponent> v) {
		v.add(mpnlResultFile);
	}
	
	@Override
	protected void updateValues() {
		setProp("actionResultSetup", mpnlResultFile.getXML());
	}

	@Override
	protected void valuesUpdated() {
		mpnlResultFile.setXML(getProp("actionResultSetup"));
	}

}
