/*
 * Edits an integer config value as text in a default text field with a unit label on its right. As
 * in the folder pane, the field is created through getInput during the super constructor and then
 * filled with the server value. isDirty and saving compare the field text with the server's
 * string, so "06" and "6" count as different.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.config.ConfigValueInt;

import javafx.scene.control.Label;

import se.obmevo.corbit.client.CorbitDefaultTextField;

/**
 * Paneler för integers. Använder defaulttextfield
 * [5][timmar]
 * 
 */
public class CorbitConfigPaneInt extends ACorbitConfigPane {
	/**
	 * Must stay without an initializer: the super constructor creates the field through getInput,
	 * and an explicit "= null" would discard it afterwards.
	 */
	private CorbitDefaultTextField mtf;

	public CorbitConfigPaneInt(final ConfigValue val) {
		super(val);
	}
	public CorbitConfigPaneInt(final ConfigValue val, int iPrefColCount) {
		super(val);
		// Set after super returns; because the column count is bound, the existing field still
		// picks up the change.
		getConfigValue().prefColCountProperty().set(iPrefColCount);
	}

	protected void clearImpl() {
		getInput().clear();
	}

	@Override
	public ConfigValueInt getConfigValue() {
		// The cast throws ClassCastException unless the pane was built with a ConfigValueInt.
		return (ConfigValueInt) super.getConfigValue();
	}

	/* 
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#getCurrentValue()
	 */
	@Override
	protected String getCurrentValue() {
		return getInput().getText();
	}

	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#getInput()
	 */
	@Override
	protected CorbitDefaultTextField getInput() {
		if (mtf == null) {
			mtf = new CorbitDefaultTextField();
			mtf.prefColumnCountProperty().bind(getConfigValue().prefColCountProperty());
			mtf.defaultValueProperty().bind(getConfigValue().defaultValueProperty());
			mtf.textProperty().addListener(getInvalidationListener());
			Label lblUnit = new Label();
			// The unit text is bound, so a later setUnit on the config value (as the backup
			// section does with the hour unit) updates the label.
			lblUnit.textProperty().bind(getConfigValue().unitProperty());
			lblUnit.getStyleClass().add("label-unit");
			mtf.setRight(lblUnit);
			mtf.textProperty().addListener(getInvalidationListener());
		}
		return mtf;
	}

	@Override
	public boolean isDirty() {
		return !getInput().getText().equals(getServerValue());
	}

	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#updateValueFromServer()
	 */
	@Override
	protected void updateValueFromServer() {
		getInput().setText(getServerValue());
	}

}
