/*
 * Edits the output settings of an ImageMagick action: antialias, a 0–100 quality slider, JPEG DCT
 * method, JPEG optimisation and a preferred maximum file size with its unit. importData and
 * exportData map these controls to and from an ActionImageMagickModel, with null values replaced
 * by defaults (quality 80, DCT NONE, unit BYTE). Each control registers the inherited invalidation
 * listener so that edits mark the pane changed.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.FileSizeUnit;
import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import se.obmevo.ImageMagickDCT;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.FileSizeUnitComboBox;
import se.obmevo.corbit.client.ImageMagickDCTComboBox;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.fx.control.MacroTextField;

public class ImageMagickOutputPane extends AChangePane {
	public ImageMagickOutputPane() {
		getChildren().add(getPaneContent());
	}
	protected void clearImpl() {
		// Quality returns to 80, the same default importData uses for a null model; the two
		// toggles are left as they are.
		getSliderQuality().setValue(80);
		getComboJpegDCT().setValue(ImageMagickDCT.NONE);
		getTextFieldJpegExtent().clear();
		getComboJpegExtentUnit().setValue(FileSizeUnit.BYTE);
	}
	public void exportData(ActionImageMagickModel mod) {
		mod.setAntialias(getToggleAntialias().isSelected());
		// The slider's double is truncated toward zero; for example, 79.9 is stored as 79.
		mod.setQuality(new Double(getSliderQuality().getValue()).intValue());
		mod.setJpegDCT(getComboJpegDCT().getValue() == null ? ImageMagickDCT.NONE.getValue() : getComboJpegDCT().getValue().getValue());
		mod.setJpegOptimized(getToggleJpegOptimized().isSelected());
		// The extent is stored as raw text, which may contain macros, and is not parsed as a
		// number here.
		mod.setJpegExtent(getTextFieldJpegExtent().getText());
		// A missing unit selection falls back to BYTE's value, matching the combo's initial value.
		mod.setJpegExtentUnit(getComboJpegExtentUnit().getValue() == null ? FileSizeUnit.BYTE.getValue() : getComboJpegExtentUnit().getValue().getValue());
	}
	private ImageMagickDCTComboBox mcmbJpegDCT;
	private ImageMagickDCTComboBox getComboJpegDCT() {
		if (mcmbJpegDCT == null) {
			mcmbJpegDCT = new ImageMagickDCTComboBox();
			mcmbJpegDCT.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbJpegDCT;
	}
	private FileSizeUnitComboBox mcmbJpegExtentUnit;
	private FileSizeUnitComboBox getComboJpegExtentUnit() {
		if (mcmbJpegExtentUnit == null) {
			mcmbJpegExtentUnit = new FileSizeUnitComboBox();
			mcmbJpegExtentUnit.valueProperty().addListener(getInvalidationListener());
			// The combo starts at BYTE so that a fresh pane always shows a unit.
			mcmbJpegExtentUnit.setValue(FileSizeUnit.BYTE);
		}
		return mcmbJpegExtentUnit;
	}
	private Label mlblQuality;
	private Label getLabelQuality() {
		if (mlblQuality == null) {
			mlblQuality = new Label();
			mlblQuality.setText(TextUtil.get("quality"));
		}
		return mlblQuality;
	}
	private Label mlblJpeg;
	private Label getLabelJpeg() {
		if (mlblJpeg == null) {
			mlblJpeg = new Label(TextUtil.get("jpeg"));mlblJpeg.getStyleClass().add("title1");
		}
		return mlblJpeg;
	}
	private GridPane mpnlContent;
	private GridPane getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new GridPane();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("grid-content");
			int iRow = 0;
			// Rows: antialias in row 0 spanning both columns; quality label in column 0 and slider
			// in column 1 of row 1 (iRow is not incremented after the label); JPEG heading in row
			// 2; DCT in row 3; optimised in row 4; extent field and unit in row 5.
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleAntialias(), new StringBuilder(getClass().getName()).append("main"+"").toString()), 0, iRow++, 2, 1);
			mpnlContent.add(getLabelQuality(), 0, iRow, 1, 1);
			// The label's width is bound using the same key as the toggle containers in this pane.
			CommonFXUIUtil.bindWidth(getLabelQuality(), new StringBuilder(getClass().getName()).append("main"+"").toString());
			mpnlContent.add(getSliderQuality(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getSliderQuality(), Priority.ALWAYS);
			GridPane.setFillWidth(getSliderQuality(), true);
			mpnlContent.add(getLabelJpeg(), 0, iRow++, 2, 1);
			GridPane.setMargin(getLabelJpeg(), new Insets(13, 0, 0, 0));
			mpnlContent.add(getComboJpegDCT(), 0, iRow++, 2, 1);
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleJpegOptimized(), new StringBuilder(getClass().getName()).append("main"+"").toString()), 0, iRow++, 2, 1);
			HBox pnlH1 = new HBox();
			pnlH1.getChildren().addAll(getTextFieldJpegExtent(), getComboJpegExtentUnit());
			mpnlContent.add(pnlH1, 0, iRow++, 2, 1);
		}
		return mpnlContent;
	}
	/**
	 * UNIT_VALUE and UNIT are parallel arrays read by index; for example, index 1 pairs "kb" with
	 * the label "KiB".
	 */
	public static final String[] UNIT_VALUE = { "b", "kb", "mb", "gb" };
	public static final String[] UNIT = { "b", "KiB", "MiB", "GiB" };
	private Slider msliderQuality;
	private Slider getSliderQuality() {
		if (msliderQuality == null) {
			msliderQuality = new Slider();
			msliderQuality.setMaxWidth(Double.MAX_VALUE);
			// With a major unit of 10 and one minor tick, ticks appear every 5 across the 0–100
			// range.
			msliderQuality.setMajorTickUnit(10.0);
			msliderQuality.setMinorTickCount(1);
			msliderQuality.setMax(100.0);
			msliderQuality.setShowTickMarks(true);
			msliderQuality.setShowTickLabels(true);
			msliderQuality.setMin(0.0);
			msliderQuality.valueProperty().addListener(getInvalidationListener());
		}
		return msliderQuality;
	}
	private MacroTextField mtfJpegExtent;
	private MacroTextField getTextFieldJpegExtent() {
		if (mtfJpegExtent == null) {
			mtfJpegExtent = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfJpegExtent.textProperty().addListener(getInvalidationListener());
			mtfJpegExtent.setPrefColumnCount(20);
			mtfJpegExtent.setPromptText(TextUtil.get("prompt-preferredMaxFileSize"));
		}
		return mtfJpegExtent;
	}
	private BToggleSwitch mchbAntialias;
	private BToggleSwitch getToggleAntialias() {
		if (mchbAntialias == null) {
			mchbAntialias = new BToggleSwitch();
			mchbAntialias.setText(TextUtil.get("antialias"));
			mchbAntialias.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbAntialias;
	}
	private BToggleSwitch mchbJpegOptimized;
	private BToggleSwitch getToggleJpegOptimized() {
		if (mchbJpegOptimized == null) {
			mchbJpegOptimized = new BToggleSwitch();
			mchbJpegOptimized.setText(TextUtil.get("optimized"));
			mchbJpegOptimized.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbJpegOptimized;
	}
	public void importData(ActionImageMagickModel mod) {
		// Both toggles default to off without a model, and quality defaults to 80, as in
		// clearImpl.
		getToggleAntialias().setSelected(mod != null && mod.isAntialias());
		getSliderQuality().setValue(mod == null ? 80 : mod.getQuality());
		// The DCT and unit combos receive the model's raw string values, or the NONE and BYTE
		// values when there is no model.
		getComboJpegDCT().setDCT(mod == null ? ImageMagickDCT.NONE.getValue() : mod.getJpegDCT());
		getToggleJpegOptimized().setSelected(mod != null && mod.isJpegOptimized());
		getComboJpegExtentUnit().setUnit(mod == null ? FileSizeUnit.BYTE.getValue() : mod.getJpegExtentUnit());
		getTextFieldJpegExtent().setText(mod == null ? "" : mod.getJpegExtent());
	}
}
