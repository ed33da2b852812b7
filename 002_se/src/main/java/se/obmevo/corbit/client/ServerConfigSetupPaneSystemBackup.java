/*
 * Builds the system backup section of the server settings. It has an info line with the latest and
 * next backup times, the backup time field with a row of action buttons beside it, and the
 * interval and cleanup settings. Each child control is made lazily by a private getter and cached
 * in a field, so the constructor can call the getters in any order and each node is created once.
 * The buttons send backup requests through ServerBridge or open the restore dialog; none of them
 * changes a config value directly.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.TextUtil;

import java.text.MessageFormat;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

import se.obmevo.corbit.client.config.CorbitConfigValueInt;
import se.obmevo.corbit.client.config.CorbitConfigValueString;
import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

/**
 * Pane för serverkonfiguration för systembackup
 * 
 */
public class ServerConfigSetupPaneSystemBackup extends AServerConfigSetupTitledPane {
	private HBox mpnlSaveRestore;
	private Button mbtnSaveStructuralNow;
	private Button mbtnSaveCompleteNow;
	private Button mbtnRestore;
	private Label mlblInfoLatestBackup;

	public ServerConfigSetupPaneSystemBackup() {
		// Set to false, so edits in this section are marked as not requiring a restart.
		restartRequiredProperty().set(false);
		setText(TextUtil.get("serverConfig.systemBackup"));
		getGrid().add(getLabelInfoLatestBackup(), 0, 0, 3, 1);
		// The save/restore button row is passed as an extra argument, so it is laid out together
		// with the backup time entry.
		addConfig(TextUtil.get("systemBackupTime"), //$NON-NLS-1$ 
		        new CorbitConfigValueString("systemBackupTime", true, 6)
						.setTextFormatter(new TextFormatter<String>(new StringConverter<String>() {
							@Override
							public String fromString(String string) {
								return string;
							}

							@Override
							public String toString(String object) {
								return object;
							}
						})),
				getPaneSaveRestore() 
		);
		final CorbitConfigValueInt configSystemBackupInterval = new CorbitConfigValueInt("systemBackupInterval", 1, Integer.MAX_VALUE, 6); //$NON-NLS-1$
		configSystemBackupInterval.setUnit(TextUtil.get("timeUnitHour")); //$NON-NLS-1$
		addConfig(TextUtil.get("intervalHour"), configSystemBackupInterval); //$NON-NLS-1$
		final CorbitConfigValueInt configSystemBackupClean = new CorbitConfigValueInt("systemBackupFolderCleanupDays", 1, Integer.MAX_VALUE, 6); //$NON-NLS-1$
		configSystemBackupClean.setUnit(TextUtil.get("timeUnitDay")); //$NON-NLS-1$
		addConfig(TextUtil.get("systemBackupCleanupDays"), configSystemBackupClean); //$NON-NLS-1$
		
	}

	private Button getButtonRestore() {
		if (mbtnRestore == null) {
			mbtnRestore = new Button();
			mbtnRestore.setText(TextUtil.get("restoreFromBackup") + "\u2026"); //$NON-NLS-2$
			// getScene() is read when the button is clicked, so the dialog gets the window that
			// shows this pane at that moment; the pane must be in a scene by then.
			mbtnRestore.setOnAction(e -> CorbitClientUtil.showRestoreDialog(getScene().getWindow()));
		}
		return mbtnRestore;
	}

	private Button getButtonSaveStructuralNow() {
		if (mbtnSaveStructuralNow == null) {
			mbtnSaveStructuralNow = new Button();
			mbtnSaveStructuralNow.setText(TextUtil.get("backupNow")); //$NON-NLS-1$
			// Passes false; the complete-backup button passes true to the same call.
			mbtnSaveStructuralNow.setOnAction(e -> ServerBridge.getCommonInstance().doSystemBackup(false));
		}
		return mbtnSaveStructuralNow;
	}
	private Button getButtonSaveCompleteNow() {
		if (mbtnSaveCompleteNow == null) {
			mbtnSaveCompleteNow = new Button();
			mbtnSaveCompleteNow.setText(TextUtil.get("backupCompleteNow")); //$NON-NLS-1$
			mbtnSaveCompleteNow.setOnAction(e -> ServerBridge.getCommonInstance().doSystemBackup(true));
		}
		return mbtnSaveCompleteNow;
	}

	private Label getLabelInfoLatestBackup() {
		if (mlblInfoLatestBackup == null) {
			mlblInfoLatestBackup = new Label();
			// The binding depends on both info value properties, so the text is recomputed
			// whenever the latest or next backup value changes. An empty value is shown as "-".
			// For example, an empty latest value and a set next value fill the localized pattern
			// with "-" and the next value.
			mlblInfoLatestBackup.textProperty().bind(
					Bindings.createStringBinding(
							()-> MessageFormat.format(
								TextUtil.get("latestAndNextBackup"), //$NON-NLS-1$
								ClientServerConfigurationManager.getValue("info.latestBackup").isEmpty()?"-":ClientServerConfigurationManager.getValue("info.latestBackup"), //$NON-NLS-1$
								ClientServerConfigurationManager.getValue("info.nextBackup").isEmpty()?"-":ClientServerConfigurationManager.getValue("info.nextBackup")
								),  //$NON-NLS-1$ 
								ClientServerConfigurationManager.valueProperty("info.latestBackup"),
								ClientServerConfigurationManager.valueProperty("info.nextBackup")
								)
							);
			mlblInfoLatestBackup.getStyleClass().add("info"); //$NON-NLS-1$
		}
		return mlblInfoLatestBackup;
	}

	private HBox getPaneSaveRestore() {
		if (mpnlSaveRestore == null) {
			mpnlSaveRestore = new HBox();
			mpnlSaveRestore.setMaxWidth(Double.MAX_VALUE);
		    mpnlSaveRestore.setPadding(new Insets(0,0, 0, 21));
			mpnlSaveRestore.setSpacing(8);
			mpnlSaveRestore.getStyleClass().add("rightNode"); //$NON-NLS-1$
			mpnlSaveRestore.getChildren().add(getButtonSaveStructuralNow());
			mpnlSaveRestore.getChildren().add(getButtonSaveCompleteNow());
			HBox h = new HBox();
			// The inner HBox takes all spare width and right-aligns its content, which pushes the
			// restore button to the far right while the two backup buttons stay at the left.
			HBox.setHgrow(h, Priority.ALWAYS);
			h.setAlignment(Pos.CENTER_RIGHT);
			h.getChildren().add(getButtonRestore());
			mpnlSaveRestore.getChildren().add(h);
			
			// Lets the grid stretch this row to the cell width, so the right-aligned restore
			// button reaches the cell's edge.
			GridPane.setFillWidth(mpnlSaveRestore, true);
		}
		return mpnlSaveRestore;
	}

}
