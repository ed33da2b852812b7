/*
 * Extends the inherited FTP advanced connection pane with a folder field and three switches: scan
 * subfolders, handle invisible files and handle zero-sized files. They are added as rows after the
 * base rows. Every one of these controls notifies the invalidation listener when changed, and the
 * public getters and setters let the owner pane read and load their values.
 */
package se.obmevo.corbit.setup.source;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.AFTPConnectionAdvancedPane;
import se.obmevo.corbit.client.AFTPConnectionSetupPane;

public class SourceFTPAdvancedConnectionPane extends AFTPConnectionAdvancedPane {

	private BToggleSwitch mchbScanSubfolders;
	private Label mlblFolder;
	private TextField mtfFolder;
	private BToggleSwitch mchbHandleInvisible;
	private BToggleSwitch mchbHandleZeroSized;

	public SourceFTPAdvancedConnectionPane(AFTPConnectionSetupPane parent) {
		super(parent);
	}

	@Override
	protected void clearImpl() {
		getTextFieldFolder().setText("");
	}

	@Override
	protected int fillMainContent(GridPane pnl, int iRow) {
		// The base rows go first, and the row index it returns is where these rows start.
		iRow = super.fillMainContent(pnl, iRow);

		// folder
		CommonFXUIUtil.bindWidth(getLabelFolder(), getClass().getName() + "main");
		pnl.add(getLabelFolder(), 0, iRow, 1, 1);
		GridPane.setHgrow(getTextFieldFolder(), Priority.ALWAYS);
		GridPane.setFillWidth(getTextFieldFolder(), true);
		// The label and the field share one row before the index moves on. If the base returns 3,
		// the folder goes on row 3, the switches on rows 4, 5 and 6, and 7 is returned.
		pnl.add(getTextFieldFolder(), 1, iRow++, 1, 1);

		// scan subfolders
		pnl.add(CommonFXUIUtil.createToggleContainer(getToggleScanSubfolders(), getClass().getName() + "main"), 0, iRow++, 2, 1);

		// Each switch container spans both columns, on a row of its own.
		pnl.add(CommonFXUIUtil.createToggleContainer(getToggleHandleInvisible(), getClass().getName() + "main"), 0, iRow++, 2, 1);
		pnl.add(CommonFXUIUtil.createToggleContainer(getToggleHandleZeroSized(), getClass().getName() + "main"), 0, iRow++, 2, 1);

		// The next free row, where callers can add more.
		return iRow;
	}

	public String getFolder() {
		// Returns the text as typed, without trimming.
		return getTextFieldFolder().getText();
	}

	private Label getLabelFolder() {
		if (mlblFolder == null) {
			mlblFolder = new Label(TextUtil.get("folder"));
		}
		return mlblFolder;
	}

	private TextField getTextFieldFolder() {
		if (mtfFolder == null) {
			mtfFolder = new TextField();
			mtfFolder.setMaxWidth(Double.MAX_VALUE);
			mtfFolder.setPromptText(TextUtil.get("ftpFolderPrompt"));
			// Each edit of the folder notifies the invalidation listener.
			mtfFolder.textProperty().addListener(getInvalidationListener());
		}
		return mtfFolder;
	}

	public BToggleSwitch getToggleHandleInvisible() {
		if (mchbHandleInvisible == null) {
			mchbHandleInvisible = new BToggleSwitch();
			mchbHandleInvisible.setText(TextUtil.get("handleInvisible"));
			mchbHandleInvisible.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbHandleInvisible;
	}

	public BToggleSwitch getToggleHandleZeroSized() {
		if (mchbHandleZeroSized == null) {
			mchbHandleZeroSized = new BToggleSwitch();
			mchbHandleZeroSized.setText(TextUtil.get("handleZeroSized"));
			mchbHandleZeroSized.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbHandleZeroSized;
	}

	private BToggleSwitch getToggleScanSubfolders() {
		if (mchbScanSubfolders == null) {
			mchbScanSubfolders = new BToggleSwitch();
			mchbScanSubfolders.setText(TextUtil.get("scanSubfolders"));
			mchbScanSubfolders.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbScanSubfolders;
	}

	public boolean isHandlingInvisible() {
		return getToggleHandleInvisible().isSelected();
	}

	public boolean isHandlingZeroSized() {
		return getToggleHandleZeroSized().isSelected();
	}

	public boolean isScanningSubfolders() {
		return getToggleScanSubfolders().isSelected();
	}

	public void setFolder(String strFolder) {
		getTextFieldFolder().setText(strFolder);
	}

	public void setHandleInvisible(boolean selected) {
		getToggleHandleInvisible().setSelected(selected);
	}

	public void setHandleZeroSized(boolean selected) {
		getToggleHandleZeroSized().setSelected(selected);
	}

	public void setScanSubfolders(boolean selected) {
		getToggleScanSubfolders().setSelected(selected);
	}
}
