/*
 * Shows system backup entries in a combo box. For each non-empty cell, the backup's date goes into
 * a styled label used as the cell graphic, and its time becomes the cell text with dots turned
 * into colons. When nothing is selected, a localized prompt is shown.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;

/**
 * Combobox för olika systembackuper
 * 
 */
public class SystemBackupComboBox extends BComboBox<SystemBackupItem> {
	
	public SystemBackupComboBox() {
		setPromptText(TextUtil.get("prompt-selectSystemBackup")); //$NON-NLS-1$
	}
	@Override
	protected void updateItemImpl(BListCell<SystemBackupItem> cell, SystemBackupItem item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		if (!empty) {
			String strText="";
			cell.setGraphicTextGap(21);
			// date
			final Label lbl = new Label();
			lbl.getStyleClass().add("label-value"); //$NON-NLS-1$
			lbl.setText(item.getDate());
			cell.setGraphic(lbl);
			// time
			strText = item.getTime();
			// replaceAll takes a regex, so the dot is escaped; for example, "14.30.00" becomes
			// "14:30:00".
			strText = strText.replaceAll("\\.", ":");
			cell.setText(strText);
		}
	}

}
