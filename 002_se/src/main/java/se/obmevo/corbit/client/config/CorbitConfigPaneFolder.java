/*
 * Edits a folder path config value in a browse text field. The field is built lazily by getInput,
 * which ACorbitConfigPane's constructor already calls, so the field exists and holds the server
 * value before this constructor body runs. Dirty checks and saving compare its text with the
 * server value.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.config.ConfigValueString;
import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitDefaultBrowseTextField;

/**
 * Paneler för folder. Med browse knapp.
 * 
 */
public class CorbitConfigPaneFolder extends ACorbitConfigPane {
	/**
	 * Must stay without an initializer: the super constructor fills it through getInput, and an
	 * explicit "= null" would run afterwards and drop that field.
	 */
	private CorbitDefaultBrowseTextField mtf;

	public CorbitConfigPaneFolder(final ConfigValue val) {
		super(val);
	}
	public CorbitConfigPaneFolder(final ConfigValue val, int iPrefColCount) {
		super(val);
		// Set after super returns; the field's column count is bound to this property, so the
		// change still reaches the field that already exists.
		getConfigValue().prefColCountProperty().set(iPrefColCount);
	}

	protected void clearImpl() {
		getInput().clear();
	}

	@Override
	public ConfigValueString getConfigValue() {
		// The cast throws ClassCastException unless the pane was built with a ConfigValueString.
		return (ConfigValueString) super.getConfigValue();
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
	protected CorbitDefaultBrowseTextField getInput() {
		if (mtf == null) {
			mtf = new CorbitDefaultBrowseTextField(TextUtil.get("selectFolder")); //$NON-NLS-1$
			mtf.prefColumnCountProperty().bind(getConfigValue().prefColCountProperty());
			mtf.defaultValueProperty().bind(getConfigValue().defaultValueProperty());
			mtf.textProperty().addListener(getInvalidationListener());
		}
		return mtf;
	}

	@Override
	public boolean isDirty() {
		// Exact string comparison, so any whitespace difference counts as a change.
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
