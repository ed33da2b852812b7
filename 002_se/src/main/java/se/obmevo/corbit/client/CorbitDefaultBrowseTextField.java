/*
 * Extends the default-value text field with browse and clear buttons and drag-and-drop, for
 * picking either a file or a folder path. The file-browse property decides both which chooser
 * browse opens and which dropped items are accepted: files when true, directories when false,
 * which is the default. Each text change also rebuilds the tooltip from the text and shows or
 * hides the clear button through textUpdate.
 */
package se.obmevo.corbit.client;

import com.pelbera.util.FXFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class CorbitDefaultBrowseTextField extends CorbitDefaultTextField {
	
	private BooleanProperty	mpropBrowseForFile;
	private StringProperty	mpropBrowseTitle;
	private Label			mlblClear;
	
	public CorbitDefaultBrowseTextField(String strBrowseTitle) {
		
		super();
		
		Label lblBrowse = createButton("browse", evt -> browse(), false);
		// The browse button is fully visible from the start, while textUpdate sets the clear
		// button's opacity.
		lblBrowse.setOpacity(1);
		
		getPaneButton().getChildren().add(lblBrowse);
		getPaneButton().getChildren().add(getClearButton());
		
		/* Drag and drop a file or folder */
		setOnDragOver(evt -> {
			
			if (evt.getDragboard().hasFiles()) {
				
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				
				// Accepting only when at least one item fits the current mode makes the field
				// refuse drops of the wrong kind.
				if (!lstAcceptedFiles.isEmpty()) {
					evt.acceptTransferModes(TransferMode.ANY);
				}
			}
			evt.consume();
		});
		
		setOnDragDropped(evt -> {
			
			if (evt.getDragboard().hasFiles()) {
				
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				
				if (!lstAcceptedFiles.isEmpty()) {
					// When several items match, only the first path is used.
					setText(lstAcceptedFiles.get(0).getPath());
					evt.setDropCompleted(true);
				}
			}
			
			evt.consume();
		});
		
		browseTitleProperty().set(strBrowseTitle);
	}
	
	public void browse() {
		
		if (fileBrowseProperty().get()) {
			// The chooser's owner comes from the scene, so the field must be in a shown window.
			FXFileUtil.browseOpenFile(getScene().getWindow(), browseTitleProperty().get(), this);
		} else {
			FXFileUtil.browseForFolder(getScene().getWindow(), browseTitleProperty().get(), this);
		}
	}
	
	public StringProperty browseTitleProperty() {
		
		if (mpropBrowseTitle == null) {
			mpropBrowseTitle = new SimpleStringProperty(this, "Browse title");
		}
		
		return mpropBrowseTitle;
	}
	
	public BooleanProperty fileBrowseProperty() {
		
		if (mpropBrowseForFile == null) {
			mpropBrowseForFile = new SimpleBooleanProperty(this, "Browse File", false);
		}
		
		return mpropBrowseForFile;
	}
	
	private List<File> getAcceptedFiles(Dragboard dragboard) {
		
		List<File> lst = new ArrayList<>();
		
		for (File fileTmp : dragboard.getFiles()) {
			
			// In each mode only one of these checks can pass, so no item is added twice.
			if (fileBrowseProperty().get() && fileTmp.isFile()) {
				lst.add(fileTmp);
			}
			
			if (!fileBrowseProperty().get() && fileTmp.isDirectory()) {
				lst.add(fileTmp);
			}
		}
		
		return lst;
	}
	
	private Label getClearButton() {
		
		if (mlblClear == null) {
			mlblClear = createButton("clear", evt -> clear(), false);
		}
		
		return mlblClear;
	}
	
	public void setFileSelector(boolean fFileSelector) {
		
		fileBrowseProperty().set(fFileSelector);
	}
	
	@Override
	protected void textUpdate() {
		
		super.textUpdate();
		
		String text = getText();
		
		boolean isTextEmpty = (text == null || text.isEmpty());
		boolean isClearButtonVisible = (getClearButton().getOpacity() > 0);
		
		if (getPromptText() != null && !getPromptText().isEmpty()) {
			// Example: prompt "Folder" and text "/data" give the tooltip "Folder: /data".
			text = new StringBuilder(getPromptText()).append(": ").append(text).toString();
		}
		
		setTooltip(isTextEmpty ? null : new Tooltip(text));
		
		// Opacity changes only when it differs from the wanted state: hidden for empty text, shown
		// otherwise.
		if (isTextEmpty && isClearButtonVisible) {
			getClearButton().setOpacity(0);
		} else if (!isTextEmpty && !isClearButtonVisible) {
			getClearButton().setOpacity(1);
		}
	}
}
