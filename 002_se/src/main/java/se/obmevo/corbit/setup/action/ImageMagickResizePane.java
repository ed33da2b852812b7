/*
 * Provides a JavaFX form for one set of image-resize settings: width and height bounds in pixels,
 * a resolution, and toggles for keeping the aspect ratio, resampling and stripping. The
 * constructor stores a prefix and builds the grid. Each control is created lazily by its own
 * getter, which also registers the base pane's getInvalidationListener() on the control's text or
 * selected property. importData fills the controls from an ActionImageMagickModel, exportData
 * writes them back, and clearImpl resets them. Every model getter and setter call receives the
 * stored prefix.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.fx.control.MacroTextField;

public class ImageMagickResizePane extends AChangePane
{	
	// State
	
	private String mstrPrefix;
	
	// Control
	
	private GridPane mpnlContent;
	private Label mlblWidth;
	private MacroTextField mtfMinWidth;
	private MacroTextField mtfMaxWidth;
	
	private Label mlblHeight;
	private MacroTextField mtfMinHeight;
	private MacroTextField mtfMaxHeight;
	
	private BToggleSwitch mchbKeepAspectRatio;
	private MacroTextField mtfResolution;
	private BToggleSwitch mchbResample;
	private BToggleSwitch mchbStrip;
	
	// Construction
	
	public ImageMagickResizePane(String strPrefix)
	{
		super();
		mstrPrefix = strPrefix;
		// getPaneContent calls every control getter, so after construction all control fields are
		// non-null.
		getChildren().add(getPaneContent());
	}
	
	// Internal
	
	@Override
	protected void clearImpl()
	{
		// Keep-aspect-ratio resets to selected here, while importData with a null model leaves it
		// unselected. All other controls end up empty or unselected in both paths.
		getToggleKeepAspectRatio().setSelected(true);
		getTextFieldResolution().clear();
		getToggleResample().setSelected(false);
		getToggleStrip().setSelected(false);
		getTextFieldMinWidth().clear();
		getTextFieldMaxWidth().clear();
		getTextFieldMinHeight().clear();
		getTextFieldMaxHeight().clear();
	}
	
	/**
	 * Text fields are exported as their raw text, with no parsing or trimming, so macros and empty
	 * strings reach the model exactly as typed. Calling this with a null mod throws a
	 * NullPointerException on the first setter.
	 */
	public void exportData(ActionImageMagickModel mod)
	{
		mod.setResizeKeepAspectRatio(getPrefix(), getToggleKeepAspectRatio().isSelected());
		mod.setResizeResolution(getPrefix(), getTextFieldResolution().getText());
		mod.setResizeResample(getPrefix(), getToggleResample().isSelected());
		mod.setResizePhotoshopStrip(getPrefix(), getToggleStrip().isSelected());
		mod.setResizeMinWidth(getPrefix(), getTextFieldMinWidth().getText());
		mod.setResizeMaxWidth(getPrefix(), getTextFieldMaxWidth().getText());
		mod.setResizeMinHeight(getPrefix(), getTextFieldMinHeight().getText());
		mod.setResizeMaxHeight(getPrefix(), getTextFieldMaxHeight().getText());
	}
	
	private Label getLabelHeight()
	{
		if (mlblHeight == null)
			mlblHeight = new Label(TextUtil.get("height"));
		return mlblHeight;
	}
	
	private Label getLabelWidth()
	{
		if (mlblWidth == null)
			mlblWidth = new Label(TextUtil.get("width"));
		return mlblWidth;
	}
	
	private GridPane getPaneContent()
	{
		if (mpnlContent == null) {
			mpnlContent = new GridPane();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("grid-content");
			// iRow advances only on the last cell of each row, through its post-increment. The
			// rows are: 0 for the width label with its minimum and maximum fields, 1 for height, 2
			// for keep-aspect-ratio, 3 for resolution, 4 for resample and 5 for strip. Rows 2 to 5
			// span all three columns.
			int iRow = 0;
			
			mpnlContent.add(getLabelWidth(), 0, iRow, 1, 1);
			mpnlContent.add(getTextFieldMinWidth(), 1, iRow, 1, 1);
			mpnlContent.add(getTextFieldMaxWidth(), 2, iRow++, 1, 1);
			
			mpnlContent.add(getLabelHeight(), 0, iRow, 1, 1);
			mpnlContent.add(getTextFieldMinHeight(), 1, iRow, 1, 1);
			mpnlContent.add(getTextFieldMaxHeight(), 2, iRow++, 1, 1);
			
			// All three toggle containers receive the same key string: the runtime class name
			// followed by "main".
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleKeepAspectRatio(), this.getClass().getName() + "main"), 0, iRow++, 3, 1);
			mpnlContent.add(getTextFieldResolution(), 0, iRow++, 3, 1);
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleResample(), this.getClass().getName() + "main"), 0, iRow++, 3, 1);
			mpnlContent.add(CommonFXUIUtil.createToggleContainer(getToggleStrip(), this.getClass().getName() + "main"), 0, iRow++, 3, 1);
		}
		return mpnlContent;
	}
	
	private String getPrefix()
	{
		return mstrPrefix;
	}
	
	/**
	 * The four bound fields are built the same way. Each offers the full macro list, stretches to
	 * the column width, shows a minimum or maximum label on the left and a pixel unit on the
	 * right, and reports text edits through the invalidation listener.
	 */
	private MacroTextField getTextFieldMaxHeight()
	{
		if (mtfMaxHeight == null) {
			mtfMaxHeight = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfMaxHeight.setMaxWidth(Double.MAX_VALUE);
			Label lblBound = new Label(TextUtil.get("maximum"));
			lblBound.getStyleClass().add("label-unit");
			mtfMaxHeight.setLeft(lblBound);
			Label lblUnit = new Label(TextUtil.get("unitPixels"));
			lblUnit.getStyleClass().add("label-unit");
			mtfMaxHeight.setRight(lblUnit);
			mtfMaxHeight.textProperty().addListener(getInvalidationListener());
		}
		return mtfMaxHeight;
	}
	
	private MacroTextField getTextFieldMaxWidth()
	{
		if (mtfMaxWidth == null) {
			mtfMaxWidth = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfMaxWidth.setMaxWidth(Double.MAX_VALUE);
			Label lblBound = new Label(TextUtil.get("maximum"));
			lblBound.getStyleClass().add("label-unit");
			mtfMaxWidth.setLeft(lblBound);
			Label lblUnit = new Label(TextUtil.get("unitPixels"));
			lblUnit.getStyleClass().add("label-unit");
			mtfMaxWidth.setRight(lblUnit);
			mtfMaxWidth.textProperty().addListener(getInvalidationListener());
		}
		return mtfMaxWidth;
	}
	
	private MacroTextField getTextFieldMinHeight()
	{
		if (mtfMinHeight == null) {
			mtfMinHeight = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfMinHeight.setMaxWidth(Double.MAX_VALUE);
			Label lblBound = new Label(TextUtil.get("minimum"));
			lblBound.getStyleClass().add("label-unit");
			mtfMinHeight.setLeft(lblBound);
			Label lblUnit = new Label(TextUtil.get("unitPixels"));
			lblUnit.getStyleClass().add("label-unit");
			mtfMinHeight.setRight(lblUnit);
			mtfMinHeight.textProperty().addListener(getInvalidationListener());
		}
		return mtfMinHeight;
	}
	
	private MacroTextField getTextFieldMinWidth()
	{
		if (mtfMinWidth == null) {
			mtfMinWidth = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfMinWidth.setMaxWidth(Double.MAX_VALUE);
			Label lblBound = new Label(TextUtil.get("minimum"));
			lblBound.getStyleClass().add("label-unit");
			mtfMinWidth.setLeft(lblBound);
			Label lblUnit = new Label(TextUtil.get("unitPixels"));
			lblUnit.getStyleClass().add("label-unit");
			mtfMinWidth.setRight(lblUnit);
			mtfMinWidth.textProperty().addListener(getInvalidationListener());
		}
		return mtfMinWidth;
	}
	
	/**
	 * Unlike the bound fields, this one has no left label and does not stretch. Its preferred
	 * width is fixed at 10 columns, and the unit label and prompt text show what to enter.
	 */
	private MacroTextField getTextFieldResolution()
	{
		if (mtfResolution == null) {
			mtfResolution = new MacroTextField(CorbitClientUtil.getMacroListFull());
			Label lblDPI = new Label(TextUtil.get("unitPPI"));
			lblDPI.getStyleClass().add("label-unit");
			mtfResolution.setRight(lblDPI);
			mtfResolution.textProperty().addListener(getInvalidationListener());
			mtfResolution.setPrefColumnCount(10);
			mtfResolution.setPromptText(TextUtil.get("prompt-resolution"));
		}
		return mtfResolution;
	}
	
	/**
	 * Each toggle getter sets the label text and listens on selectedProperty, so flipping the
	 * switch reaches the same invalidation listener as a text edit.
	 */
	private BToggleSwitch getToggleKeepAspectRatio()
	{
		if (mchbKeepAspectRatio == null) {
			mchbKeepAspectRatio = new BToggleSwitch();
			mchbKeepAspectRatio.setText(TextUtil.get("keepAspectRatio"));
			mchbKeepAspectRatio.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbKeepAspectRatio;
	}
	
	private BToggleSwitch getToggleResample()
	{
		if (mchbResample == null) {
			mchbResample = new BToggleSwitch();
			mchbResample.setText(TextUtil.get("resample"));
			mchbResample.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbResample;
	}
	
	private BToggleSwitch getToggleStrip()
	{
		if (mchbStrip == null) {
			mchbStrip = new BToggleSwitch();
			// The label key refers to resetting the Photoshop resolution, while the value is read
			// and written through the model's PhotoshopStrip accessors.
			mchbStrip.setText(TextUtil.get("resetPhotoshopResolution"));
			mchbStrip.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbStrip;
	}
	
	/**
	 * A null mod is accepted and acts as an empty model: every text field gets "" and every toggle
	 * is unselected. A non-null model is read with the same prefix used by exportData, so an
	 * export followed by an import gives back the same values.
	 */
	public void importData(ActionImageMagickModel mod)
	{
		getToggleKeepAspectRatio().setSelected(mod != null && mod.isResizeKeepAspectRatio(getPrefix()));
		getTextFieldResolution().setText(mod == null ? "" : mod.getResizeResolution(getPrefix()));
		getToggleResample().setSelected(mod != null && mod.isResizeResample(getPrefix()));
		getToggleStrip().setSelected(mod != null && mod.isResizePhotoshopStrip(getPrefix()));
		getTextFieldMinWidth().setText(mod == null ? "" : mod.getResizeMinWidth(getPrefix()));
		getTextFieldMaxWidth().setText(mod == null ? "" : mod.getResizeMaxWidth(getPrefix()));
		getTextFieldMinHeight().setText(mod == null ? "" : mod.getResizeMinHeight(getPrefix()));
		getTextFieldMaxHeight().setText(mod == null ? "" : mod.getResizeMaxHeight(getPrefix()));
	}
}
