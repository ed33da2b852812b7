/*
 * Edits the colour settings of an ImageMagick action: colorspace, rendering intent, black point
 * compensation, dither and ICC input/output file paths. importData passes the model's strings to
 * the combo setters, and exportData writes each selected enum's getValue back. Each control is
 * created lazily by its getter and registers the inherited invalidation listener, so any edit
 * marks the pane changed. The constructor builds the grid, which in turn creates all of the
 * controls.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.Colorspace;
import se.obmevo.ImageMagickProfileDither;
import se.obmevo.ImageMagickProfileIntent;
import se.obmevo.corbit.client.ColorspaceComboBox;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.ImageMagickProfileDitherComboBox;
import se.obmevo.corbit.client.ImageMagickProfileIntentComboBox;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.fx.control.MacroBrowseTextField;

public class ImageMagickColorPane extends AChangePane {
	public ImageMagickColorPane() {
		getChildren().add(getPaneContent());
	}
	protected void clearImpl() {
		// Resets the three combos to NONE and empties both paths; the black point toggle is not
		// reset here.
		getComboColorspace().setValue(Colorspace.NONE);
		getComboProfileIntent().setValue(ImageMagickProfileIntent.NONE);
		getComboProfileDither().setValue(ImageMagickProfileDither.NONE);
		getTextFieldICCInput().clear();
		getTextFieldICCOutput().clear();
	}
	public void exportData(ActionImageMagickModel mod) {
		// When a combo has no selection, NONE's value is stored instead of dereferencing null; the
		// same fallback applies to intent and dither below.
		mod.setColorspace(getComboColorspace().getValue() == null ? Colorspace.NONE.getValue() : getComboColorspace().getValue().getValue());
		mod.setProfileIntent(getComboProfileIntent().getValue() == null ? ImageMagickProfileIntent.NONE.getValue() : getComboProfileIntent().getValue().getValue());
		mod.setBlackPointCompensation(getToggleBlackPointCompensation().isSelected());
		mod.setProfileDither(getComboProfileDither().getValue() == null ? ImageMagickProfileDither.NONE.getValue() : getComboProfileDither().getValue().getValue());
		mod.setICCInputFilePath(getTextFieldICCInput().getText());
		mod.setICCOutputFilePath(getTextFieldICCOutput().getText());
	}
	private ColorspaceComboBox mcmbCS;
	private ColorspaceComboBox getComboColorspace() {
		if (mcmbCS == null) {
			mcmbCS = new ColorspaceComboBox();
			mcmbCS.cellLeftProperty().set(TextUtil.get("colorspace"));
			mcmbCS.valueProperty().addListener(getInvalidationListener());
			mcmbCS.setPromptText(TextUtil.get("prompt-colorspace"));
		}
		return mcmbCS;
	}
	private ImageMagickProfileDitherComboBox mcmbProfileDither;
	private ImageMagickProfileDitherComboBox getComboProfileDither() {
		if (mcmbProfileDither == null) {
			mcmbProfileDither = new ImageMagickProfileDitherComboBox();
			mcmbProfileDither.cellLeftProperty().set(TextUtil.get("dither"));
			mcmbProfileDither.valueProperty().addListener(getInvalidationListener());
			mcmbProfileDither.setPromptText(TextUtil.get("prompt-selectDither"));
		}
		return mcmbProfileDither;
	}
	private ImageMagickProfileIntentComboBox mcmbProfileIntent;
	private ImageMagickProfileIntentComboBox getComboProfileIntent() {
		if (mcmbProfileIntent == null) {
			mcmbProfileIntent = new ImageMagickProfileIntentComboBox();
			mcmbProfileIntent.cellLeftProperty().set(TextUtil.get("renderingIntent"));
			mcmbProfileIntent.valueProperty().addListener(getInvalidationListener());
			mcmbProfileIntent.setPromptText(TextUtil.get("prompt-renderingIntent"));
		}
		return mcmbProfileIntent;
	}
	private Label mlblICC;
	private Label getLabelICC() {
		if (mlblICC == null) {
			mlblICC = new Label(TextUtil.get("icc"));mlblICC.getStyleClass().add("title1");
		}
		return mlblICC;
	}
	private GridPane mpnlContent;
	private GridPane getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new GridPane();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("grid-content");
			// iRow is post-incremented, so each control gets its own row in column 0: colorspace
			// 0, intent 1, toggle 2, dither 3, ICC label 4, input path 5, output path 6.
			int iRow = 0;
			mpnlContent.add(getComboColorspace(), 0, iRow++, 1, 1);
			mpnlContent.add(getComboProfileIntent(), 0, iRow++, 1, 1);
			// The container key is the class name followed by "main", the same key format the
			// output pane also uses for its label width.
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleBlackPointCompensation(), new StringBuilder(getClass().getName()).append("main"+"").toString()), 0, iRow++, 1, 1);
			mpnlContent.add(getComboProfileDither(), 0, iRow++, 1, 1);
			mpnlContent.add(getLabelICC(), 0, iRow++, 1, 1);
			// The 13-pixel top margin separates the ICC heading from the controls above it.
			GridPane.setMargin(getLabelICC(), new Insets(13, 0, 0, 0));
			mpnlContent.add(getTextFieldICCInput(), 0, iRow++, 1, 1);
			// Both path fields grow horizontally and fill their cell, matching their max width of
			// Double.MAX_VALUE.
			GridPane.setHgrow(getTextFieldICCInput(), Priority.ALWAYS);
			GridPane.setFillWidth(getTextFieldICCInput(), true);
			mpnlContent.add(getTextFieldICCOutput(), 0, iRow++, 1, 1);
			GridPane.setHgrow(getTextFieldICCOutput(), Priority.ALWAYS);
			GridPane.setFillWidth(getTextFieldICCOutput(), true);
		}
		return mpnlContent;
	}
	private MacroBrowseTextField mtfICCInputPath;
	private MacroBrowseTextField getTextFieldICCInput() {
		if (mtfICCInputPath == null) {
			mtfICCInputPath = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			// The browse action is put in file-selection mode, because the field holds an ICC file
			// path.
			mtfICCInputPath.setFileSelector(true);
			mtfICCInputPath.setMaxWidth(Double.MAX_VALUE);
			mtfICCInputPath.textProperty().addListener(getInvalidationListener());
			mtfICCInputPath.setPromptText(TextUtil.get("prompt-iccInput"));
		}
		return mtfICCInputPath;
	}
	private MacroBrowseTextField mtfICCOutputPath;
	private MacroBrowseTextField getTextFieldICCOutput() {
		if (mtfICCOutputPath == null) {
			mtfICCOutputPath = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			mtfICCOutputPath.setFileSelector(true);
			mtfICCOutputPath.setMaxWidth(Double.MAX_VALUE);
			mtfICCOutputPath.textProperty().addListener(getInvalidationListener());
			mtfICCOutputPath.setPromptText(TextUtil.get("prompt-iccOutput"));
		}
		return mtfICCOutputPath;
	}
	private BToggleSwitch mchbProfileBlackPointCompensation;
	private BToggleSwitch getToggleBlackPointCompensation() {
		if (mchbProfileBlackPointCompensation == null) {
			mchbProfileBlackPointCompensation = new BToggleSwitch();
			mchbProfileBlackPointCompensation.setText(TextUtil.get("blackPointCompensation"));
			mchbProfileBlackPointCompensation.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbProfileBlackPointCompensation;
	}
	public void importData(ActionImageMagickModel mod) {
		// With no model, each combo setter receives an empty string.
		getComboColorspace().setColorspace(mod == null ? "" : mod.getColorspace());
		getComboProfileIntent().setIntent(mod == null ? "" : mod.getProfileIntent());
		// Black point compensation is the only field that defaults to on when there is no model
		// (mod == null || ...).
		getToggleBlackPointCompensation().setSelected(mod == null || mod.isBlackPointCompensation());
		getComboProfileDither().setDither(mod == null ? "" : mod.getProfileDither());
		// The path fields may also hold macros, since they are built with the full macro list.
		getTextFieldICCInput().setText(mod == null ? "" : mod.getICCInputFilePath());
		getTextFieldICCOutput().setText(mod == null ? "" : mod.getICCOutputFilePath());
	}
}
