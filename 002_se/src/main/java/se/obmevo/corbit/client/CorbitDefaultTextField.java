/*
 * Adds a default-value button to the hoverable text field; clicking it puts the default into the
 * field, and the button fades out whenever the text already equals the default. The button's
 * tooltip names the current default and is rebuilt each time the default property changes.
 * Subclasses extend textUpdate to react to text changes.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BTooltip;
import com.pelbera.fx.CustomHoverTextField;
import com.pelbera.util.TextUtil;

import java.util.concurrent.Callable;

import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class CorbitDefaultTextField extends CustomHoverTextField {
	
	private StringProperty	mpropDefaultValue;
	private Label			mlblDefault;
	private FadeTransition	mfaderDefault;
	
	public CorbitDefaultTextField() {
		
		super();
		
		getPaneButton().getChildren().add(getDefaultButton());
	}
	
	public StringProperty defaultValueProperty() {
		
		if (mpropDefaultValue == null) {
			mpropDefaultValue = new SimpleStringProperty(this, "default value");
		}
		
		return mpropDefaultValue;
	}
	
	private Label getDefaultButton() {
		
		if (mlblDefault == null) {
			
			mlblDefault = createButton("default", evt -> resetToDefaultValue(), false);
			BTooltip.register(mlblDefault, true);
			// The field's own tooltip is removed while the button is hovered so only the button's
			// tooltip shows; textUpdate restores it on exit.
			mlblDefault.setOnMouseEntered(evt -> setTooltip(null));
			mlblDefault.setOnMouseExited(evt -> textUpdate());
			mlblDefault.tooltipProperty().bind(Bindings.createObjectBinding(new Callable<Tooltip>() {
				
				@Override
				public Tooltip call() throws Exception {
					Tooltip tooltip = new Tooltip();
					tooltip.setText(TextUtil.get("setDefaultValueX", getDefaultValue()));
					return tooltip;
				}
			}, defaultValueProperty()));
		}
		
		return mlblDefault;
	}
	
	public String getDefaultValue() {
		
		return defaultValueProperty().get();
	}
	
	private void resetToDefaultValue() {
		
		setText(getDefaultValue() == null ? "" : getDefaultValue());
		// A null default is applied as empty text so the text never becomes null.
		positionCaret(getText().length());
	}
	
	public void setDefaultValue(String strValue) {
		
		defaultValueProperty().set(strValue);
	}
	
	@Override
	protected void textUpdate() {
		
		// Stopping the running fade first keeps two fades from competing over the button's
		// opacity.
		if (mfaderDefault != null) {
			mfaderDefault.stop();
		}
		
		// A null default never equals the text, so the button then stays visible.
		if (getText().equals(getDefaultValue())) {
			mfaderDefault = addFader(getDefaultButton(), 0d, false);
		} else {
			mfaderDefault = addFader(getDefaultButton(), 1d, false);
		}
		
		super.textUpdate();
	}
}
