package com.pelbera.fx;

import com.pelbera.util.FXFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * A custom text field with a clear text field button and a browse button.
 */
public class BrowseTextField extends CustomTextField {

	/**
	 * Shared by both fade transitions, so the browse and clear buttons fade at the same speed.
	 */
	protected static final Duration FADE_DURATION = Duration.millis(350);

	private BooleanProperty mpropBrowseForFile;
	private StringProperty mpropBrowseTitle;
	private FadeTransition mfaderClear;
	private FadeTransition mfaderHover;
	private HBox mpnlButton;
	private StackPane mpnlBrowse;
	private Region mbtnBrowse;
	private StackPane mpnlClear;

	/**
	 * Creates a new {@link BrowseTextField}.
	 * 
	 * @param strBrowseTitle The title of the browse file dialog.
	 */
	public BrowseTextField(String strBrowseTitle) {
		getStyleClass().add("browseable-field");

		// The button panel is built here, which creates both icon panes with opacity 0 before
		// update() reads that opacity.
		setRight(getPaneButton());

		// drag over event
		setOnDragOver(evt -> {
			if (evt.getDragboard().hasFiles()) {
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				if (!lstAcceptedFiles.isEmpty()) {
					// Drag over is accepted only when at least one file matches the current file
					// or folder mode, so the field shows no drop target for a wrong kind of file.
					evt.acceptTransferModes(TransferMode.ANY);
				}
			}
			// Consumed whether or not accepted, so the drag never reaches parent handlers.
			evt.consume();
		});

		// drop event
		setOnDragDropped(evt -> {
			if (evt.getDragboard().hasFiles()) {
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				if (!lstAcceptedFiles.isEmpty()) {
					// Only the first accepted file is used; the rest of a multi-file drop is
					// ignored.
					setText(lstAcceptedFiles.get(0).getPath());
					evt.setDropCompleted(true);
				}
			}

			evt.consume();
		});

		// show | hide the buttons
		addEventFilter(MouseEvent.MOUSE_ENTERED, evt -> setHoverButtonsVisible(true));
		// Event filters run before child handlers, so the browse button fades even when the
		// pointer enters over the button panel itself.
		addEventFilter(MouseEvent.MOUSE_EXITED, evt -> setHoverButtonsVisible(false));

		// listener for text changes
		textProperty().addListener(new InvalidationListener() {

			@Override
			public void invalidated(Observable ob) {
				// An invalidation listener is enough because update() reads the current text
				// itself rather than using the old or new value.
				update();
			}

		});

		// set the dialog title
		browseTitleProperty().set(strBrowseTitle);

		// right panel
		update();
	}

	/**
	 * Opens a browse dialog.
	 */
	public void browse() {
		if (fileBrowseProperty().get()) {
			// Needs the field to be in a scene with a window; getScene() is null before the field
			// is shown.
			FXFileUtil.browseOpenFile(getScene().getWindow(), browseTitleProperty().get(), this);
		} else {
			FXFileUtil.browseForFolder(getScene().getWindow(), browseTitleProperty().get(), this);
		}
	}

	/**
	 * The property for the browse dialog tile.
	 * 
	 * @return The browse dialog tile property.
	 */
	public StringProperty browseTitleProperty() {
		if (mpropBrowseTitle == null) {
			mpropBrowseTitle = new SimpleStringProperty(this, "Browse title");
		}
		return mpropBrowseTitle;
	}

	/**
	 * The property for browsing for a file or a folder.
	 * 
	 * <li>yes -> file browse</li>
	 * <li>no -> directory browse</li>
	 * 
	 * @return The property for the browse option.
	 */
	public BooleanProperty fileBrowseProperty() {
		if (mpropBrowseForFile == null) {
			mpropBrowseForFile = new SimpleBooleanProperty(this, "Browse File", false);
		}
		return mpropBrowseForFile;
	}

	/**
	 * Retrieves the files in the drop box by the option {@link #fileBrowseProperty()}.
	 * 
	 * @param dragboard The dragboard holding the dropped files.
	 * 
	 * @return The accepted list of files.
	 */
	private List<File> getAcceptedFiles(Dragboard dragboard) {
		// Each file goes to the list only when it matches the mode: regular files in file mode,
		// directories in folder mode; anything else is dropped.
		List<File> lst = new ArrayList<>();
		for (final File fileTmp : dragboard.getFiles()) {
			// The mode is read again for each file, so a change during the loop takes effect for
			// the remaining files.
			if (fileBrowseProperty().get()) {
				if (fileTmp.isFile()) {
					lst.add(fileTmp);
					continue;
				}
			}

			if (!fileBrowseProperty().get()) {
				if (fileTmp.isDirectory()) {
					lst.add(fileTmp);
					continue;
				}
			}
		}
		return lst;
	}

	/**
	 * The hover fade transition.
	 * 
	 * @return The hover fade transition.
	 */
	protected FadeTransition getFaderHover() {
		if (mfaderHover == null) {
			// Built on first use; it always fades the browse pane, never the clear pane.
			mfaderHover = new FadeTransition(FADE_DURATION, getPaneBrowseButton());
			mfaderHover.setCycleCount(1);
		}
		return mfaderHover;
	}

	/**
	 * The clear button fade.
	 * 
	 * @return The clear button fade transition.
	 */
	private FadeTransition getFaderClear() {
		if (mfaderClear == null) {
			mfaderClear = new FadeTransition(FADE_DURATION, getPaneClearButton());
			mfaderClear.setCycleCount(1);
		}
		return mfaderClear;
	}

	/**
	 * The browse button pane.
	 * 
	 * @return The browse button pane.
	 */
	private StackPane getPaneBrowseButton() {
		if (mpnlBrowse == null) {
			mpnlBrowse = PelberaFXUtil.createCircleIconPane(16, 16, "browse");
			// Starts hidden and only fades in on mouse enter; unlike the clear pane its visibility
			// is not bound, so a non-editable field hides it only by removing it from layout.
			mpnlBrowse.setOpacity(0.0);
			mpnlBrowse.setCursor(Cursor.DEFAULT);
			mpnlBrowse.setOnMouseClicked(e -> browse());
			// When the field is not editable the pane takes no layout space.
			mpnlBrowse.managedProperty().bind(editableProperty());
		}
		return mpnlBrowse;
	}

	/**
	 * The right inner panel with the browse and clear buttons.
	 * 
	 * @return The button panel.
	 */
	protected HBox getPaneButton() {
		if (mpnlButton == null) {
			mpnlButton = new HBox();
			mpnlButton.setSpacing(8);
			mpnlButton.getStyleClass().add("hover");
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
			mpnlButton.getChildren().addAll(getPaneBrowseButton(), getPaneClearButton());
		}
		return mpnlButton;
	}

	/**
	 * The clear button pane.
	 * 
	 * @return The clear button pane.
	 */
	private StackPane getPaneClearButton() {
		if (mpnlClear == null) {
			mpnlClear = PelberaFXUtil.createCircleIconPane(16, 16, "clear");
			mpnlClear.setOpacity(0.0);
			mpnlClear.setCursor(Cursor.DEFAULT);
			mpnlClear.setOnMouseClicked(e -> clear());
			mpnlClear.managedProperty().bind(editableProperty());
			// Bound to editable, so a read-only field never shows the clear button even when text
			// is present.
			mpnlClear.visibleProperty().bind(editableProperty());
		}
		return mpnlClear;
	}

	// fade the clear button in or out
	private void setClearButtonVisible(boolean visible) {
		// Stopping first lets a fade that is still running be reversed without two animations
		// fighting over the opacity.
		getFaderClear().stop();
		// The start is fixed at 0 or 1, so a reversed fade jumps to that value before animating.
		getFaderClear().setFromValue(visible ? 0 : 1);
		getFaderClear().setToValue(visible ? 1 : 0);
		getFaderClear().play();
	}

	/**
	 * Indicates that the text field is only used by file browsing.
	 * 
	 * @param fFileSelector Sets the file selector option...
	 * 
	 */
	public void setFileSelector(boolean fFileSelector) {
		fileBrowseProperty().set(fFileSelector);
	}

	// fade the browse button in or out
	private void setHoverButtonsVisible(boolean visible) {
		getFaderHover().stop();
		getFaderHover().setFromValue(visible ? 0 : 1);
		getFaderHover().setToValue(visible ? 1 : 0);
		getFaderHover().play();
	}

	/**
	 * Updates the visibility and tooltip by the changed text.
	 */
	private void update() {
		String text = getText();
		boolean isTextEmpty = text == null || text.isEmpty();
		// Opacity is the visibility state: any value above 0, including a fade still running,
		// counts as visible, so no second fade-in starts.
		boolean isClearButtonVisible = getFaderClear().getNode().getOpacity() > 0.0;

		if (getPromptText() != null && !getPromptText().isEmpty()) {
			// With a prompt "Path" and text "a.txt" the tooltip reads "Path: a.txt".
			text = getPromptText() + ": " + text;
		}

		// set the new tooltip
		setTooltip(isTextEmpty ? null : new Tooltip(text));

		// A fade runs only when the state actually changes, not on every keystroke.
		if (isTextEmpty && isClearButtonVisible) {
			setClearButtonVisible(false);
		} else if (!isTextEmpty && !isClearButtonVisible) {
			setClearButtonVisible(true);
		}
	}
}
