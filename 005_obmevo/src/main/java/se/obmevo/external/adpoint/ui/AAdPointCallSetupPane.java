/*
 * A Swing pane for picking a web service method and editing its input parameters, kept in a string
 * map under two fixed keys. Subclasses supply the method combo box, the label texts and the
 * restriction class that the parameter pane is built with. A new method selection reports a change
 * and pushes the selected method ID into the parameter pane. On import the method ID has to reach
 * the parameter pane before its parameter XML is set.
 */
package se.obmevo.external.adpoint.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;

import javax.swing.JLabel;

import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;

public abstract class AAdPointCallSetupPane extends AChangePane {
	private static final long serialVersionUID = 1;

	private JLabel mlblMethodName;
	private AAdPointMethodComboBox mcmbMethod;
	private JLabel mlblParameterIn;
	private AdPointParameterInPane mpnlParameterIn;
	
	public AAdPointCallSetupPane() {
		super();
		// createGUI runs while the superclass constructor chain is still running, so the
		// subclass's createMethodComboBox and getText implementations are called before the
		// subclass's own instance fields are initialized.
		createGUI();
	}
	
	protected abstract AAdPointMethodComboBox createMethodComboBox();

	protected void createGUI() {
		int iRow = 0;
		
		setLayout(new GridBagLayout());
		
		mlblMethodName = new JLabel(getTextMethod());
		
		mcmbMethod = createMethodComboBox();
		// Each selection reaches both the shared change listener and methodUpdate, so the
		// parameter pane always follows the combo box.
		mcmbMethod.addActionListener(getChangeListener());
		mcmbMethod.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				methodUpdate();
			}
		});
		
		mlblParameterIn = new JLabel(getTextParameters());
		
		mpnlParameterIn = new AdPointParameterInPane(getParameterRestrictionClass());
		mpnlParameterIn.addChangeListener(getChangeListener());
		LScrollPane scrollParameterIn = new LScrollPane(mpnlParameterIn);
		scrollParameterIn.setBorder(null);
		scrollParameterIn.setOpaque(false);
		scrollParameterIn.getViewport().setOpaque(false);
		
		iRow = 0;
		// MethodName row
		LGUtil.addComp(mlblMethodName, this, 0, iRow, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		LGUtil.addComp(mcmbMethod, this, 1, iRow++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(0, 5, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// Parameter row
		LGUtil.addComp(mlblParameterIn, this, 0, iRow++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NONE, 0, new Insets(13, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
		// Weights of 1 and 1 let the scrolled parameter pane take all spare space. The label rows
		// above it have weight 0, so they stay compact.
		LGUtil.addComp(scrollParameterIn, this, 0, iRow++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.NONE, 0, new Insets(2, 13, 0, 13), GridBagConstraints.LINE_START, 1, 1);
	}

	public void exportData(Map<String, String> mapData) {
		// The method ID and the parameter XML are the only two entries this pane writes, and
		// importData reads back the same keys.
		mapData.put("AdPointWebService.methodID", mcmbMethod.getSelectedMethodID());
		mapData.put("AdPointWebService.methodParamIn", mpnlParameterIn.getXML());
	}

	protected abstract Class<? extends AAdPointInParameterRestriction> getParameterRestrictionClass();

	public String getSelectedMethodName() {
		return mcmbMethod.getSelectedMethodName();
	}

	protected abstract String getTextMethod();
	protected abstract String getTextParameters();
	
	public void importData(Map<String, String> mapData) {
		// A null map or a missing key selects the method ID "".
		mcmbMethod.setSelectedMethodID((mapData != null) && mapData.containsKey("AdPointWebService.methodID") ? mapData.get("AdPointWebService.methodID") : "");
		try {
			methodUpdate();	// Must be done before setting the parameter xml
			// A missing parameter key passes null to setXML. An IOException from this block is
			// only printed, so the pane keeps whatever was set before the failure.
			mpnlParameterIn.setXML((mapData != null) && mapData.containsKey("AdPointWebService.methodParamIn") ? mapData.get("AdPointWebService.methodParamIn") : null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both the combo box listener and importData use this, so the parameter pane gets the same
	 * method ID whether the user picked it or it was loaded.
	 */
	private void methodUpdate() {
		mpnlParameterIn.setMethodID(mcmbMethod.getSelectedMethodID());
	}
}
