/*
 * Builds a collapsible settings section whose content is a grid of config editors and whose header
 * shows the title plus an animated warning label. Subclasses call addConfig to append rows. Each
 * editor pane produced by a ConfigUI value gets one shared listener on its latest change time.
 * That listener rescans every editor pane in the grid for dirtiness, which sets the dirty property
 * and, when restart required is set, the header warning. reset, saveChanges and the dirty scan all
 * walk only the direct grid children, so only editor panes added straight to the grid take part.
 */
package se.obmevo.corbit.client;

import com.pelbera.config.ConfigValue;
import com.pelbera.fx.BTooltip;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

import se.obmevo.corbit.client.config.ACorbitConfigPane;
import se.obmevo.corbit.client.config.ConfigUI;

public abstract class AServerConfigSetupTitledPane extends TitledPane {
	
	private GridPane						mpnlGrid;
	private Label							mlblTitle;
	private Label							mlblTitleNotification;
	private HBox							mpnlTitle;
	
	private ChangeListener<? super Number>	mlistenerModification;
	private BooleanProperty					mpropDirty;
	private BooleanProperty					mpropRestartRequired;
	
	public AServerConfigSetupTitledPane() {
		
		// The header is drawn only by the graphic container, whose title label is bound to the
		// pane's text, so setText still shows the title.
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		setGraphic(getTitleContainer());
		BTooltip.register(this);
		setContent(getGrid());
		// At construction the grid is empty, so this mainly hides the notification label; the hide
		// fade plays even though nothing was shown.
		reset();
	}
	
	protected void addConfig(String strTitle, ConfigValue type) {
		
		addConfig(strTitle, type, null);
	}
	
	protected void addConfig(String strTitle, ConfigValue type, Node nodeRight) {
		
		// Each call starts a new row below every existing child, so rows stack in call order.
		int iRow = calculateRows();
		int iCol = 0;
		
		if (strTitle != null && !strTitle.isEmpty()) {
			getGrid().add(CorbitClientUtil.createTitleLabel(strTitle), iCol++, iRow, 1, 1);
		}
		
		// Values that are not ConfigUI add only the title label, if any, and no editor.
		if (type instanceof ConfigUI) {
			
			ACorbitConfigPane pnl = ((ConfigUI)type).createConfigValueComponent();
			
			// Span example: with no title the editor covers columns 0 to 2 (span 3), or 0 to 1
			// when a right node follows (span 2); with a title it covers only column 1.
			getGrid().add(pnl, iCol, iRow, (iCol == 0 ? (nodeRight == null ? 3 : 2) : 1), 1);
			// Both layouts give column 2 here, so a right-hand node always lands in column 2.
			iCol = (iCol == 0 ? 2 : iCol + 1);
			
			if (nodeRight != null) {
				getGrid().add(nodeRight, iCol, iRow, 1, 1);
			}
			
			// The same listener instance goes on every editor, so any edit triggers a full recheck
			// of all editors.
			pnl.latestChangeTimeProperty().addListener(getListenerModification());
			pnl = null;
		}
	}
	
	/**
	 * Returns one past the lowest occupied row, counting row span; a missing row index counts as 0
	 * and a missing span as 1. Example: a child at row 2 spanning 2 rows gives 4, and an empty
	 * grid gives 0.
	 */
	protected int calculateRows() {
		
		int iRow = 0;
		
		for (Node node : getGrid().getChildren()) {
			iRow = Math.max(iRow,
					(GridPane.getRowIndex(node) == null ? 0 : GridPane.getRowIndex(node)) +
					(GridPane.getRowSpan(node) == null ? 1 : GridPane.getRowSpan(node)));
		}
		
		return iRow;
	}
	
	/**
	 * Auto-reverse with two cycles scales up by dBy and then back, leaving the node at its
	 * starting scale; dBy 1.2 takes scale 1 to 2.2 and returns it to 1.
	 */
	private ScaleTransition createScaleTransition(double dBy, Duration duration) {
		
		ScaleTransition animScale = new ScaleTransition();
		animScale.setByX(dBy);
		animScale.setByY(dBy);
		animScale.setDuration(duration);
		animScale.setAutoReverse(true);
		animScale.setCycleCount(2);
		
		return animScale;
	}
	
	public BooleanProperty dirtyProperty() {
		
		if (mpropDirty == null) {
			mpropDirty = new SimpleBooleanProperty(this, "dirty", false);
		}
		
		return mpropDirty;
	}
	
	protected GridPane getGrid() {
		
		if (mpnlGrid == null) {
			
			mpnlGrid = new GridPane();
			mpnlGrid.setMaxWidth(Double.MAX_VALUE);
			mpnlGrid.setPadding(new Insets(21, 21, 21, 21));
			mpnlGrid.setHgap(13);
			mpnlGrid.setVgap(8);
		}
		
		return mpnlGrid;
	}
	
	protected Label getLabelTitle() {
		
		if (mlblTitle == null) {
			
			mlblTitle = new Label();
			mlblTitle.textProperty().bind(textProperty());
		}
		
		return mlblTitle;
	}
	
	protected Label getLabelTitleNotification() {
		
		if (mlblTitleNotification == null) {
			
			mlblTitleNotification = new Label();
			mlblTitleNotification.getStyleClass().add("label-alert");
			mlblTitleNotification.setAlignment(Pos.CENTER);
			mlblTitleNotification.setMaxWidth(Double.MAX_VALUE);
			mlblTitleNotification.setContentDisplay(ContentDisplay.LEFT);
		}
		
		return mlblTitleNotification;
	}
	
	private ChangeListener<? super Number> getListenerModification() {
		
		if (mlistenerModification == null) {
			
			mlistenerModification = new ChangeListener<Number>() {
				
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateNotifications();
				}
			};
		}
		
		return mlistenerModification;
	}
	
	protected HBox getTitleContainer() {
		
		if (mpnlTitle == null) {
			
			mpnlTitle = new HBox();
			mpnlTitle.setSpacing(13);
			mpnlTitle.setMaxWidth(Double.MAX_VALUE);
			// Tracks the pane width minus 40 so the header row fills the title bar, with the title
			// label taking the spare space.
			mpnlTitle.minWidthProperty().bind(widthProperty().subtract(40));
			mpnlTitle.getChildren().add(getLabelTitle());
			mpnlTitle.getChildren().add(getLabelTitleNotification());
			
			HBox.setHgrow(getLabelTitle(), Priority.ALWAYS);
		}
		
		return mpnlTitle;
	}
	
	private void playNotificationHideAnimation() {
		
		FadeTransition animFade1 = new FadeTransition();
		animFade1.setFromValue(1);
		animFade1.setToValue(0);
		animFade1.setDuration(new Duration(100));
		
		SequentialTransition animSeq = new SequentialTransition();
		animSeq.getChildren().add(animFade1);
		animSeq.setNode(getLabelTitleNotification());
		// Text, icon and tooltip are cleared only after the fade ends, so the old warning stays
		// visible while it fades; setWarning compares against this cleared text the next time.
		animSeq.setOnFinished(evt -> {
			getLabelTitleNotification().setText("");
			getLabelTitleNotification().setGraphic(null);
			setTooltip(null);
		});
		animSeq.play();
	}
	
	private void playNotificationShowAnimation() {
		
		ScaleTransition animScale1 = createScaleTransition(1.2, new Duration(100));
		ScaleTransition animScale2 = createScaleTransition(1.1, new Duration(100));
		
		FadeTransition animFade1 = new FadeTransition();
		animFade1.setFromValue(0);
		animFade1.setToValue(1);
		animFade1.setDuration(new Duration(200));
		
		SequentialTransition animSeq = new SequentialTransition();
		animSeq.getChildren().add(animScale1);
		
		// The fade-in and the scale pulse run together on the notification label, both lasting 200
		// ms.
		ParallelTransition animPar = new ParallelTransition();
		animPar.getChildren().add(animFade1);
		animPar.getChildren().add(animSeq);
		animPar.setNode(getLabelTitleNotification());
		animPar.play();
	}
	
	public void reset() {
		
		// Only editor panes are reset; title labels and right-hand nodes are skipped.
		for (Node node : getGrid().getChildren()) {
			
			if (node instanceof ACorbitConfigPane) {
				((ACorbitConfigPane)node).reset();
			}
		}
		
		setWarning(null, null);
	}
	
	protected BooleanProperty restartRequiredProperty() {
		
		if (mpropRestartRequired == null) {
			mpropRestartRequired = new SimpleBooleanProperty(this, "restart required", false);
		}
		
		return mpropRestartRequired;
	}
	
	/**
	 * Each editor writes its value into the caller's map; the map is filled in place, not
	 * returned.
	 */
	public void saveChanges(Map<String, String> mapIDValue) {
		
		for (Node node : getGrid().getChildren()) {
			
			if (node instanceof ACorbitConfigPane) {
				((ACorbitConfigPane)node).saveToBackend(mapIDValue);
			}
		}
	}
	
	private void setWarning(String strWarning, String strTooltip) {
		
		if (strWarning != null) {
			
			// Repeating the same warning returns early, so the show animation does not replay on
			// every edit.
			if (getLabelTitleNotification().getText().equals(strWarning)) {
				return;
			}
			
			getLabelTitleNotification().setText(strWarning);
			getLabelTitleNotification().setGraphic(PelberaFXUtil.createCircleIconPane(16, "warning", "red"));
			setTooltip(new Tooltip(strTooltip));
			playNotificationShowAnimation();
			
		} else {
			// A null warning always plays the hide fade, even when the label is already empty.
			playNotificationHideAnimation();
		}
	}
	
	private void updateNotifications() {
		
		boolean fDirty = false;
		
		for (Node node : getGrid().getChildren()) {
			
			if (node instanceof ACorbitConfigPane) {
				// The short-circuit OR stops querying further panes once one is dirty.
				fDirty = fDirty || ((ACorbitConfigPane)node).isDirty();
			}
		}
		
		if (fDirty) {
			
			// Dirty editors raise a warning only when a restart is required; otherwise the header
			// is left as it is.
			if (restartRequiredProperty().get()) {
				setWarning(TextUtil.get("serverRestartRequired"), TextUtil.get("tooltip.serverRestartRequired"));
			}
			
		} else {
			setWarning(null, null);
		}
		
		// This is set after the warning update, so listeners on the dirty property see the header
		// already changed.
		dirtyProperty().set(fDirty);
	}
}
