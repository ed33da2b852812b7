/*
 * Static helpers that open a file or folder chooser owned by the given window and copy the chosen
 * path into an optional text control.
 */
package se.obmevo.fx;

import java.io.File;

import javafx.scene.control.TextInputControl;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public class LFXFileUtil
{
	/**
	 * A null title keeps the chooser's default. When the dialog is cancelled the result is null
	 * and the text control is left unchanged; otherwise the control receives the absolute path.
	 */
	public static File browseOpenFile(Window wndOwner, String strTitle, TextInputControl text)
	{
		FileChooser dlg = new FileChooser();

		if (strTitle != null)
		{
			dlg.setTitle(strTitle);
		}

		File selectedDirectory = dlg.showOpenDialog(wndOwner);
		if (selectedDirectory != null)
		{
			if (text != null)
			{
				text.setText(selectedDirectory.getAbsolutePath());
			}
		}

		return selectedDirectory;
	}

	public static File browseForFolder(Window wndOwner, String strTitle, TextInputControl text)
	{
		DirectoryChooser directoryChooser = new DirectoryChooser();

		if (strTitle != null)
		{
			directoryChooser.setTitle(strTitle);
		}

		File selectedDirectory = directoryChooser.showDialog(wndOwner);
		if (selectedDirectory != null)
		{
			if (text != null)
			{
				text.setText(selectedDirectory.getAbsolutePath());
			}
		}

		return selectedDirectory;
	}
}
