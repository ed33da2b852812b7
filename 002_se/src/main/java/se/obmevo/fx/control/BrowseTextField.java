/*
 * A text field whose right side holds a browse button and a clear button, both starting fully
 * transparent. The browse button fades in while the mouse is over the field. It opens a file or
 * folder chooser depending on fileBrowseProperty and writes the chosen path into the field. Every
 * text change runs update, which refreshes the tooltip and fades the clear button in or out.
 * Dragging onto the field accepts only entries that match the current mode, and a drop puts the
 * first match into the text.
 */
package se.obmevo.fx.control;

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
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.fx.LFXFileUtil;
import se.obmevo.fx.LFXUtil;

/**
 * A text field which contains a browse button that triggers {@link LFXFileUtil#browseOpenFile(Window, String, TextInputControl)} or {@link LFXFileUtil#browseForFolder(Window, String, TextInputControl)}.
 * 
 * 
 */
public class BrowseTextField extends CustomTextField
{
	protected static final Duration FADE_DURATION = Duration.millis(350); 
	
	private BooleanProperty mpropBrowseForFile;
	private StringProperty mpropBrowseTitle;
	private FadeTransition mfaderClear;
	private FadeTransition mfaderHover;
	private HBox mpnlButton;
	private StackPane mpnlBrowse;
	private Region mbtnBrowse;
	private StackPane mpnlClear;

	public BrowseTextField(String strBrowseTitle)
	{
		super();

		getStyleClass().add("browseable-field");

		setRight(getPaneButton());

		// The drag is offered only when at least one dragged entry suits the mode, so a folder
		// dragged over a field in file mode gets no drop target.
		setOnDragOver(evt ->
		{
			if (evt.getDragboard().hasFiles())
			{
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				if ( ! lstAcceptedFiles.isEmpty()) 
				{
					evt.acceptTransferModes(TransferMode.ANY);
				}
			}
			evt.consume();
		});
		setOnDragDropped(evt ->
		{
			if (evt.getDragboard().hasFiles())
			{
				List<File> lstAcceptedFiles = getAcceptedFiles(evt.getDragboard());
				if ( ! lstAcceptedFiles.isEmpty()) 
				{
					// Only the first accepted entry is used; further entries in the same drop are
					// ignored.
					setText(lstAcceptedFiles.get(0).getPath());
					evt.setDropCompleted(true);
				}
			}
			evt.consume();
		});

		addEventFilter(MouseEvent.MOUSE_ENTERED, evt -> setHoverButtonsVisible(true));
		addEventFilter(MouseEvent.MOUSE_EXITED, evt -> setHoverButtonsVisible(false));
		textProperty().addListener(new InvalidationListener()
		{
			@Override
			public void invalidated(Observable ob)
			{
				update();
			}
		});
		
		browseTitleProperty().set(strBrowseTitle);
		
		// Runs once so the tooltip and clear button match the initial text before any change
		// arrives.
		update();
	}
	
	/**
	 * Trigger browse function using the window of this field's scene as owner.  
	 */
	public void browse()
	{
		// Requires the field to be in a scene, since the owner window is read from getScene()
		// without a check.
		if (fileBrowseProperty().get())
		{
			LFXFileUtil.browseOpenFile(getScene().getWindow(), browseTitleProperty().get(), this);
		}
		else
		{
			LFXFileUtil.browseForFolder(getScene().getWindow(), browseTitleProperty().get(), this);
		}
	}

	/**
	 * Window title of the browse dialog
	 */
	public StringProperty browseTitleProperty()
	{
		if (mpropBrowseTitle == null)
		{
			mpropBrowseTitle = new SimpleStringProperty(this, "Browse title");
		}
		return mpropBrowseTitle;
	}

	/**
	 * Set to true to operate in file browse
	 */
	public BooleanProperty fileBrowseProperty()
	{
		if (mpropBrowseForFile == null)
		{
			mpropBrowseForFile = new SimpleBooleanProperty(this, "Browse File", false);
		}
	    return mpropBrowseForFile;
	}
	private List<File> getAcceptedFiles(Dragboard dragboard)
	{
		List<File> lst = new ArrayList<>();
		
		for	(File fileTmp : dragboard.getFiles())
		{
			// Each entry is checked against the mode at the time of the drag: regular files in
			// file mode, directories otherwise. The dragboard's order is kept.
			if (fileBrowseProperty().get() && fileTmp.isFile()) lst.add(fileTmp);
			if ( ! fileBrowseProperty().get() && fileTmp.isDirectory()) lst.add(fileTmp);
		}
		return lst;
	}
	protected FadeTransition getFaderHover()
	{
		if (mfaderHover == null)
		{
			mfaderHover = new FadeTransition(FADE_DURATION, getPaneBrowseButton());
			mfaderHover.setCycleCount(1);
		}
		
		return mfaderHover;
	}
	private FadeTransition getFaderClear()
	{
		if (mfaderClear == null)
		{
			mfaderClear = new FadeTransition(FADE_DURATION, getPaneClearButton());
			mfaderClear.setCycleCount(1);
		}
		return mfaderClear;
	}
	private StackPane getPaneBrowseButton()
	{
		if (mpnlBrowse == null)
		{
			mpnlBrowse = LFXUtil.createCircleIconPane(16, 16, "browse");
			mpnlBrowse.setOpacity(0);
			mpnlBrowse.setCursor(Cursor.DEFAULT);
			mpnlBrowse.setOnMouseClicked(e -> browse());
			// When the field is not editable, the browse button is left out of layout. The clear
			// button below is also hidden through its visible property.
			mpnlBrowse.managedProperty().bind(editableProperty());
		}
		return mpnlBrowse;
	}
	protected HBox getPaneButton()
	{
		if (mpnlButton == null)
		{
			mpnlButton = new HBox();
			mpnlButton.setSpacing(8);
			mpnlButton.getStyleClass().add("hover");
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
			mpnlButton.getChildren().addAll(getPaneBrowseButton(), getPaneClearButton());
		}
		return mpnlButton;
	}
	private StackPane getPaneClearButton()
	{
		if (mpnlClear == null)
		{
			mpnlClear = LFXUtil.createCircleIconPane(16, 16, "clear");
			mpnlClear.setOpacity(0);
			mpnlClear.setCursor(Cursor.DEFAULT);
			mpnlClear.setOnMouseClicked(e -> clear());
			mpnlClear.managedProperty().bind(editableProperty());
			mpnlClear.visibleProperty().bind(editableProperty());
		}
		
		return mpnlClear;
	}

	private void setClearButtonVisible(boolean visible)
	{
		// Stopping first discards a fade still running in the other direction, and the explicit
		// start value makes each fade cover the full range, 0 to 1 or 1 to 0, over 350 ms.
		getFaderClear().stop();
		getFaderClear().setFromValue(visible ? 0 : 1);
		getFaderClear().setToValue(visible ? 1 : 0);
		getFaderClear().play();
	}

	public void setFileSelector(boolean fFileSelector)
	{
		fileBrowseProperty().set(fFileSelector);
	}
	
	private void setHoverButtonsVisible(boolean visible)
	{
		getFaderHover().stop();
		getFaderHover().setFromValue(visible ? 0 : 1);
		getFaderHover().setToValue(visible ? 1 : 0);
		getFaderHover().play();
	}
	private void update()
	{
		String text = getText();
		boolean isTextEmpty = (text == null || text.isEmpty());
		// Any opacity above zero, including a half-finished fade-in, counts as visible. A fade is
		// therefore started only when the wanted state differs, so continued typing does not
		// restart it.
		boolean isClearButtonVisible = (getFaderClear().getNode().getOpacity() > 0);
		
		if (getPromptText() != null && ! getPromptText().isEmpty())
		{
			// The tooltip is prefixed with the prompt text when there is one: prompt Folder and
			// text /tmp give Folder: /tmp.
			text = getPromptText() + ": " + text;
		}
		// An empty or null text removes the tooltip.
		setTooltip(isTextEmpty ? null : new Tooltip(text));

		if (isTextEmpty && isClearButtonVisible)
		{
			setClearButtonVisible(false);
		}
		else
		{
			if ( ! isTextEmpty && ! isClearButtonVisible)
			{
				setClearButtonVisible(true);
			}
		}
	}
}
