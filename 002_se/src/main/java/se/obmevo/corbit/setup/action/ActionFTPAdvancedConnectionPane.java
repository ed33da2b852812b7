/*
 * Advanced FTP connection pane that adds two toggle switches to the inherited pane: one to ignore
 * the surrounding source folder and one to check file size. Each toggle is created lazily on first
 * access and reports changes through the shared invalidation listener. The public is/set accessors
 * let the owning connection pane read and write each toggle's state.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.AFTPConnectionAdvancedPane;
import se.obmevo.corbit.client.AFTPConnectionSetupPane;

public class ActionFTPAdvancedConnectionPane extends AFTPConnectionAdvancedPane {
	
    private BToggleSwitch mchbIgnoreSurroundingSourceFolder;
    private BToggleSwitch mchbFileSizeCheck;
	
    public ActionFTPAdvancedConnectionPane(final AFTPConnectionSetupPane parent) {
    	super(parent);
    }

	@Override
	protected void clearImpl() {
	}
	
	@Override
	protected int fillMainContent(final GridPane pnl, int iRow) {
		// The superclass rows come first, and the index it returns is the next free row, so the
		// toggle goes right below them.
		iRow = super.fillMainContent(pnl, iRow);
		
		// The toggle is wrapped in a container keyed by this class's name plus "main" and spans
		// both columns; the returned index points one row past it.
		pnl.add(CommonFXUIUtil.createToggleContainer(getToggleIgnoreSurroundingSourceFolder(), new StringBuilder(this.getClass().getName()).append("main").toString()), 0, iRow++, 2, 1);
		
		return iRow;
	}
	

	
	public BToggleSwitch getToggleFileSizeCheck() {
		if (mchbFileSizeCheck == null) {
			mchbFileSizeCheck = new BToggleSwitch();
			mchbFileSizeCheck.setText(TextUtil.get("fileSizeCheck"));
			// Flipping the switch is reported as a change to the pane.
			mchbFileSizeCheck.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbFileSizeCheck;
	}
	
	public BToggleSwitch getToggleIgnoreSurroundingSourceFolder() {
		if (mchbIgnoreSurroundingSourceFolder == null) {
			mchbIgnoreSurroundingSourceFolder = new BToggleSwitch();
			mchbIgnoreSurroundingSourceFolder.setText(TextUtil.get("ignoreSurroundingSourceFolder"));
			mchbIgnoreSurroundingSourceFolder.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbIgnoreSurroundingSourceFolder;
	}
	
	/**
	 * Reading the state creates the toggle if it does not exist yet, so this never sees a null
	 * switch.
	 */
	public boolean isFileSizeCheck() {
		return getToggleFileSizeCheck().isSelected();
	}
	
	public boolean isIgnoreSurroundingSourceFolder() {
		return getToggleIgnoreSurroundingSourceFolder().isSelected();
	}

	public void setFileSizeCheck(final boolean f) {
		getToggleFileSizeCheck().setSelected(f);
	}
	
	public void setIgnoreSurroundingSourceFolder(final boolean f) {
		getToggleIgnoreSurroundingSourceFolder().setSelected(f);
	}
}
