package com.pelbera.util;

import java.io.File;

import javafx.scene.control.TextInputControl;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * File utilities for the FX toolkit.
 *
 */
public class FXFileUtil {
	/**
	 * Opens file browser to browse a file for opening and sets the text to the selected file. If a file chooser title is given it is used.
	 * <p>
	 * The file chooser window will be opened within the specified window and is modal to the owner window.
	 * <p>
	 * The chosen file is returned or null if the user cancelled the operation.
	 *
	 * @param wndOwner
	 *            The owner of the file chooser.
	 * @param strTitle
	 *            An optional file chooser title.
	 * @param text
	 *            An optional text control that receives the absolute path of the selected file.
	 * @return The file object if the user selected a file or null if the user cancelled the operation.
	 */
	public static File browseOpenFile(Window wndOwner, String strTitle, TextInputControl text) {
		// A new chooser is built on every call, so no title or initial folder carries over from an
		// earlier browse.
		FileChooser dlg = new FileChooser();
		if (strTitle != null) {
			dlg.setTitle(strTitle);
		}

		// Opens the file open dialog, File chooser dialogs are modal and thus this method does not return until the user closes the window
		File selectedFile = dlg.showOpenDialog(wndOwner);
		// A null result means the user cancelled; the text control is then left unchanged and null
		// is returned.
		if (selectedFile != null && text != null) {
			text.setText(selectedFile.getAbsolutePath());
		}
		return selectedFile;
	}

	/**
	 * Opens folder browser to browse a folder and sets the text to the selected folder. If a folder chooser title is given it is used.
	 * <p>
	 * The folder chooser is modal to the owner window.
	 * <p>
	 * The chosen folder is returned or null if the user cancelled the operation.
	 *
	 * @param wndOwner
	 *            The owner of the folder chooser.
	 * @param strTitle
	 *            An optional folder chooser title.
	 * @param text
	 *            An optional text control that receives the absolute path of the selected folder.
	 * @return The file object if the user selected a folder or null if the user cancelled the operation.
	 */
	public static File browseForFolder(Window wndOwner, String strTitle, TextInputControl text) {
		// Same contract as browseOpenFile: the title is optional and the text control is only
		// written when a folder was chosen.
		DirectoryChooser directoryChooser = new DirectoryChooser();
		if (strTitle != null) {
			directoryChooser.setTitle(strTitle);
		}
		File selectedDirectory = directoryChooser.showDialog(wndOwner);
		if (selectedDirectory != null && text != null) {
			text.setText(selectedDirectory.getAbsolutePath());
		}
		return selectedDirectory;
	}
}
