/*
 * Builds an editor for image resize settings and moves them to and from an ActionImageMagickModel.
 * Each control is created lazily by its getter, and the filter combo box, both switches and both
 * resize panes report edits through the base class's invalidation listener. A switch chooses the
 * layout: either one shared portrait resize pane, or a titled pane whose header holds portrait and
 * landscape toggle buttons. stateChanged rebuilds the orientation container to match that switch.
 * The toggle group swaps the titled pane's content by collapsing it first and refilling it once
 * the collapse finishes.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BTitledPane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import se.obmevo.ImageMagickResizeFilter;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.ImageMagickResizeFilterComboBox;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;

public class ImageMagickSizePane extends AChangePane {

	private GridPane			mpnlContent;

	private BToggleSwitch			mchbImageOrientedSetup;
	private ImageMagickResizeFilterComboBox	mcmbResizeFilter;
	private BToggleSwitch			mchbCameraAutoCorrection;
	private StackPane			mpnlImageOrientationContainer;
	private BTitledPane			mtabImageOrientation;
	private ToggleGroup			mgrpImageOrientation;
	private ToggleButton			mtbtnPortrait, mtbtnLandscape;
	private ImageMagickResizePane		mpnlResizePortrait, mpnlResizeLandscape;

	public ImageMagickSizePane() {
		getChildren().add(getPaneContent());
	}

	@Override
	protected void clearImpl() {
		getComboResizeFilter().setValue(ImageMagickResizeFilter.NONE);
		getToggleSeparateImageOrientationSetup().setSelected(false);
		getToggleCameraAutoCorrection().setSelected(false);
		getPaneResizeLandscape().clear();
		getPaneResizePortrait().clear();
	}

	public void exportData(ActionImageMagickModel mod) {
		// A null combo value is saved as NONE's value instead of calling getValue() on null.
		mod.setResizeFilter(getComboResizeFilter().getValue() == null ? ImageMagickResizeFilter.NONE.getValue() : getComboResizeFilter().getValue().getValue());
		mod.setAutoOrient(getToggleCameraAutoCorrection().isSelected());
		mod.setUseSeparateImageOrientedSetup(getToggleSeparateImageOrientationSetup().isSelected());
		// The portrait pane always writes to the model. The landscape pane writes only when
		// separate setup is on.
		getPaneResizePortrait().exportData(mod);
		if (getToggleSeparateImageOrientationSetup().isSelected()) {
			getPaneResizeLandscape().exportData(mod);
		}
	}

	private ImageMagickResizeFilterComboBox getComboResizeFilter() {
		if (mcmbResizeFilter == null) {
			mcmbResizeFilter = new ImageMagickResizeFilterComboBox();
			mcmbResizeFilter.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbResizeFilter;
	}

	private GridPane getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new GridPane();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("grid-content");

			int iRow = 0;
			// Rows are, in order: the separate-setup switch, the orientation container, the filter
			// combo and the auto-correction switch. iRow advances per row, so inserting a row
			// shifts every row after it.
			mpnlContent.add(getToggleSeparateImageOrientationSetup(), 0, iRow++, 1, 1);
			mpnlContent.add(getPaneImageOrientationContainer(), 0, iRow++, 1, 1);
			// The container stretches to the full column width, so whichever pane stateChanged
			// places in it stretches too.
			GridPane.setHgrow(getPaneImageOrientationContainer(), Priority.ALWAYS);
			GridPane.setFillWidth(getPaneImageOrientationContainer(), true);
			mpnlContent.add(getComboResizeFilter(), 0, iRow++, 1, 1);
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleCameraAutoCorrection(), getClass().getName() + "main"), 0, iRow++, 1, 1);
		}
		return mpnlContent;
	}

	private StackPane getPaneImageOrientationContainer() {
		if (mpnlImageOrientationContainer == null) {
			mpnlImageOrientationContainer = new StackPane();
		}
		return mpnlImageOrientationContainer;
	}

	private ImageMagickResizePane getPaneResizeLandscape() {
		if (mpnlResizeLandscape == null) {
			mpnlResizeLandscape = new ImageMagickResizePane("landscape");
			mpnlResizeLandscape.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlResizeLandscape;
	}

	private ImageMagickResizePane getPaneResizePortrait() {
		if (mpnlResizePortrait == null) {
			mpnlResizePortrait = new ImageMagickResizePane("portrait");
			mpnlResizePortrait.latestChangeTimeProperty().addListener(getInvalidationListener());

		}
		return mpnlResizePortrait;
	}

	protected BTitledPane getTabImageOrientation() {
		if (mtabImageOrientation == null) {
			mtabImageOrientation = CorbitClientUtil.createTitledPane();
			mtabImageOrientation.TRANSITION_DURATION = new Duration(20);
			mtabImageOrientation.setArrowVisible(false);
			HBox pnl = new HBox();
			pnl.getChildren().add(getToggleButtonPortrait());
			pnl.getChildren().add(getToggleButtonLandscape());
			mtabImageOrientation.setGraphic(pnl);
			mtabImageOrientation.setExpanded(true);
			// Second half of the content swap: once collapsed, the content is replaced by the pane
			// for the selected button and expanded again.
			mtabImageOrientation.setOnCollapsed(evt -> updateTabImageOrientationContent());
		}
		return mtabImageOrientation;
	}

	private ToggleButton getToggleButtonLandscape() {
		if (mtbtnLandscape == null) {
			mtbtnLandscape = new ToggleButton();
			mtbtnLandscape.setText(TextUtil.get("imageOrientation-landscape"));
			mtbtnLandscape.setToggleGroup(getToggleGroupImageOrientation());
		}
		return mtbtnLandscape;
	}

	private ToggleButton getToggleButtonPortrait() {
		if (mtbtnPortrait == null) {
			mtbtnPortrait = new ToggleButton();
			mtbtnPortrait.setText(TextUtil.get("imageOrientation-portrait"));
			mtbtnPortrait.setToggleGroup(getToggleGroupImageOrientation());
		}
		return mtbtnPortrait;
	}

	private BToggleSwitch getToggleCameraAutoCorrection() {
		if (mchbCameraAutoCorrection == null) {
			mchbCameraAutoCorrection = new BToggleSwitch();
			mchbCameraAutoCorrection.setText(TextUtil.get("cameraRotationCorrection"));
			mchbCameraAutoCorrection.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbCameraAutoCorrection;
	}

	private ToggleGroup getToggleGroupImageOrientation() {
		if (mgrpImageOrientation == null) {
			mgrpImageOrientation = new ToggleGroup();
			// On an orientation change an expanded pane is collapsed, and the onCollapsed handler
			// does the swap. An already collapsed pane is refilled at once. Example: portrait is
			// shown and landscape is clicked, so the pane collapses, onCollapsed sets the
			// landscape pane, and the pane expands.
			mgrpImageOrientation.selectedToggleProperty().addListener((ChangeListener<Toggle>) (o, oldV, newV) -> {
				if (getTabImageOrientation().isExpanded()) {
					getTabImageOrientation().setExpanded(false);
				} else {
					updateTabImageOrientationContent();
				}
			});
		}
		return mgrpImageOrientation;
	}

	private BToggleSwitch getToggleSeparateImageOrientationSetup() {
		if (mchbImageOrientedSetup == null) {
			mchbImageOrientedSetup = new BToggleSwitch();
			mchbImageOrientedSetup.setText(TextUtil.get("separateSetupBasedOnImageOrientation"));
			mchbImageOrientedSetup.selectedProperty().addListener(getInvalidationListener());
			// Besides marking the pane changed, each flip of this switch rebuilds the orientation
			// layout.
			mchbImageOrientedSetup.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldV, newV) -> {
				stateChanged();
			});
		}
		return mchbImageOrientedSetup;
	}

	public void importData(ActionImageMagickModel mod) {
		// A null model loads defaults: NONE filter and both switches off.
		getComboResizeFilter().setFilter(mod == null ? ImageMagickResizeFilter.NONE.getValue() : mod.getResizeFilter());
		getToggleCameraAutoCorrection().setSelected(mod != null && mod.isAutoOrient());
		getToggleSeparateImageOrientationSetup().setSelected(mod != null && mod.isUsingSeparateImageOrientedSetup());
		getPaneResizePortrait().importData(mod);
		// Landscape values load only when the imported switch state is on.
		if (getToggleSeparateImageOrientationSetup().isSelected()) {
			getPaneResizeLandscape().importData(mod);
		}
		// Called explicitly because setSelected fires the switch listener only when the value
		// really changes. If the switch already held the imported value, the layout and the
		// portrait reselection would otherwise be skipped.
		stateChanged();
	}

	private void stateChanged() {
		boolean fSeparateSetup = getToggleSeparateImageOrientationSetup().isSelected();

		// The container always ends with exactly one child: the titled pane in separate mode,
		// otherwise the portrait pane itself.
		getPaneImageOrientationContainer().getChildren().clear();
		getPaneImageOrientationContainer().getChildren().add(fSeparateSetup ? getTabImageOrientation() : getPaneResizePortrait());

		if (fSeparateSetup) {
			getTabImageOrientation().setContent(getPaneResizePortrait());
			// Deselecting portrait now and reselecting it on a later pulse gives the toggle group
			// a real change. This runs the collapse-and-refill path even when portrait was already
			// selected.
			getToggleButtonPortrait().setSelected(false);
			Platform.runLater(() -> getToggleButtonPortrait().setSelected(true));

		}
	}

	private void updateTabImageOrientationContent() {
		// Landscape wins when selected, then portrait. With neither button selected the content is
		// null and the pane is left collapsed.
		getTabImageOrientation().setContent(getToggleButtonLandscape().isSelected() ? getPaneResizeLandscape() : getToggleButtonPortrait().isSelected() ? getPaneResizePortrait() : null);
		if (getTabImageOrientation().getContent() != null) {
			getTabImageOrientation().setExpanded(true);
		}
	}
}
