/*
 * Lets the user pick one of three clipping-path options for an ImageMagick action and maps that
 * choice to and from a single string on ActionImageMagickModel. An empty string means no action,
 * "default" means the default crop, and any other text is the path name typed into the macro-aware
 * field. Every selection change reaches the listener from getInvalidationListener and then
 * stateChanged, which enables the named-path field and fades it in or out.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.util.TextUtil;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.fx.control.MacroTextField;

public class ImageMagickPathOptionPane extends AChangePane
{
	private static final Duration FADE_DURATION = Duration.millis(170d);

	private GridPane mpnlContent;

	private FadeTransition mfaderNamedPath;

	private ToggleGroup mgrpOption;
	private RadioButton mrbtnNoPath;
	private RadioButton mrbtnClippingPath;
	private RadioButton mrbtnNamedPath;
	private MacroTextField mtfNamedPath;

	public ImageMagickPathOptionPane()
	{
		getChildren().add(getPaneContent());
		// Joining the toggle group is what makes the buttons mutually exclusive; nothing here
		// selects one.
		getRadioGroup().getToggles().add(getRadioNoAction());
		getRadioGroup().getToggles().add(getRadioCropDefault());
		getRadioGroup().getToggles().add(getRadioCropNamed());
	}

	@Override
	protected void clearImpl()
	{
		// Selecting the no-action button fires stateChanged, which disables the named field and
		// fades it back to 0.1.
		getRadioGroup().selectToggle(getRadioNoAction());
		getTextFieldNamedPath().clear();
	}

	public void exportData(ActionImageMagickModel mod)
	{
		String strPath = "";

		// With no toggle selected, or with no action selected, the empty string is kept. Selecting
		// named with an empty field also stores "".
		if(getRadioCropDefault().equals(getRadioGroup().getSelectedToggle()))
			strPath = "default";
		else if(getRadioCropNamed().equals(getRadioGroup().getSelectedToggle()))
			strPath = getTextFieldNamedPath().getText();

		mod.setCropClippingPath(strPath);
	}

	protected FadeTransition getFaderNamedPath()
	{
		if(mfaderNamedPath == null)
		{
			mfaderNamedPath = new FadeTransition(FADE_DURATION, getTextFieldNamedPath());
			// One cycle per play; stateChanged sets the from and to values again before every run.
			mfaderNamedPath.setCycleCount(1);
		}

		return mfaderNamedPath;
	}

	private GridPane getPaneContent()
	{
		if(mpnlContent == null)
		{
			mpnlContent = new GridPane();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.getStyleClass().add("grid-content");

			int iRow = 0;
			mpnlContent.add(getRadioNoAction(), 0, iRow++, 1, 1);
			mpnlContent.add(getRadioCropDefault(), 0, iRow++, 1, 1);

			// iRow is not advanced here, so the named button and its text field share row 2, in
			// columns 0 and 1.
			mpnlContent.add(getRadioCropNamed(), 0, iRow, 1, 1);
			mpnlContent.add(getTextFieldNamedPath(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getTextFieldNamedPath(), Priority.ALWAYS);
			GridPane.setFillWidth(getTextFieldNamedPath(), true);
		}

		return mpnlContent;
	}

	private RadioButton getRadioCropDefault()
	{
		if(mrbtnClippingPath == null)
		{
			mrbtnClippingPath = new RadioButton();
			mrbtnClippingPath.setText(TextUtil.get("pathOption-cropDefault"));
		}

		return mrbtnClippingPath;
	}

	private RadioButton getRadioCropNamed()
	{
		if(mrbtnNamedPath == null)
		{
			mrbtnNamedPath = new RadioButton();
			mrbtnNamedPath.setText(TextUtil.get("pathOption-cropNamed"));
		}

		return mrbtnNamedPath;
	}

	private ToggleGroup getRadioGroup()
	{
		if(mgrpOption == null)
		{
			mgrpOption = new ToggleGroup();
			mgrpOption.selectedToggleProperty().addListener(getInvalidationListener());
			mgrpOption.selectedToggleProperty().addListener((ChangeListener<Toggle>)(observable, oldValue, newValue) -> stateChanged());
		}

		return mgrpOption;
	}

	private RadioButton getRadioNoAction()
	{
		if(mrbtnNoPath == null)
		{
			mrbtnNoPath = new RadioButton();
			mrbtnNoPath.setText(TextUtil.get("pathOption-noAction"));
		}

		return mrbtnNoPath;
	}

	private MacroTextField getTextFieldNamedPath()
	{
		if(mtfNamedPath == null)
		{
			mtfNamedPath = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfNamedPath.setMaxWidth(Double.MAX_VALUE);
			// Starts at the same dimmed 0.1 that stateChanged uses when the named option is not
			// selected.
			mtfNamedPath.setOpacity(0.1);
			mtfNamedPath.setDisable(true);
			mtfNamedPath.textProperty().addListener(getInvalidationListener());
			mtfNamedPath.setPromptText(TextUtil.get("prompt-namedClippingPath"));
		}

		return mtfNamedPath;
	}

	public void importData(ActionImageMagickModel mod)
	{
		String strPath = null;

		// A null model is treated as an empty path. An empty path selects nothing, so the current
		// selection and field text stay as they are.
		strPath = mod == null ? "" : mod.getCropClippingPath();

		if("default".equals(strPath))
			getRadioGroup().selectToggle(getRadioCropDefault());
		else if(strPath.length() > 0)
		{
			getRadioGroup().selectToggle(getRadioCropNamed());
			getTextFieldNamedPath().setText(strPath);
		}

		strPath = null;
	}

	private void stateChanged()
	{
		getTextFieldNamedPath().setDisable(!getRadioCropNamed().isSelected());

		// Starting from the current opacity means that reversing the choice mid-fade continues
		// from where the fade is, with no jump.
		getFaderNamedPath().setFromValue(getTextFieldNamedPath().getOpacity());
		getFaderNamedPath().setToValue(getRadioCropNamed().isSelected() ? 1d : 0.1d);
		getFaderNamedPath().playFromStart();
	}

}
