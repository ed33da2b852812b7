package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.fx.AChangePane;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Paneler för specifika configurations. Tanken är att alla paneler stödjer att label:en läggs ut in vid sidan
 * <p>
 * Borde finnas en blänkare efter labeln?
 * 
 */
public abstract class ACorbitConfigPane extends AChangePane {

	/**
	 * Base for one config row: holds the value, builds the input via getInput and can host an
	 * extra node on the right.
	 */
	protected Pane mpnlMain;

	protected ObjectProperty<Node> mnodeRight;

	private ObjectProperty<ConfigValue> mpropValue;

	public ACorbitConfigPane(final ConfigValue val) {
		super();
		// Value must be set before getPaneMain and updateValueFromServer run, because subclass
		// getInput binds to it.
		configValueProperty().set(val);
		getStyleClass().add("config-pane"); //$NON-NLS-1$
		getChildren().add(getPaneMain());
		updateValueFromServer();
	}

	private ObjectProperty<ConfigValue> configValueProperty() {
		if (mpropValue == null) {
			mpropValue = new SimpleObjectProperty<ConfigValue>(this, "config value");
		}
		return mpropValue;
	}
	public ConfigValue getConfigValue() {
		return configValueProperty().get();
	}

	protected abstract String getCurrentValue();

	/**
	 * Hämtar kontrollen som är lagd i gridpanen till höger
	 * 
	 * @return Control
	 */
	protected abstract Node getInput();

	/**
	 * Return main pane.
	 */
	protected Pane getPaneMain() {
		if (mpnlMain == null) {
		    mpnlMain = new HBox();
			mpnlMain.getStyleClass().add("content"); //$NON-NLS-1$			
			mpnlMain.getChildren().add(getInput());
		}
		return mpnlMain;
	}

	protected String getServerValue() {
		return getConfigValue().getValue();
	}

	public abstract boolean isDirty();

	/**
	 * Server value is reloaded silently so the reset does not report a change.
	 */
	public void reset() {
		clear();
		setSilent(true);
		updateValueFromServer();
		setSilent(false);
	}

	public ObjectProperty<Node> rightProperty() {
		if (mnodeRight == null) {
			mnodeRight = new SimpleObjectProperty<Node>(this, "right node");
			// Swapping the right node removes the old one from the main pane before adding the new
			// one, so only one is ever shown.
			mnodeRight.addListener((o, oldV, newV) -> {
				if (oldV != null) {
					getPaneMain().getChildren().remove(oldV);
				}
				if (newV != null) {
					getPaneMain().getChildren().add(newV);
				}
			});
		}
		return mnodeRight;
	}

	/**
	 * Sparar currentValue till mapIDValue om det skiljer sig till serverValue
	 */
	public void saveToBackend(Map<String, String> mapIDValue) {
		String strServerValue = getServerValue();
		String strCurrentValue = getCurrentValue();
		if (!strCurrentValue.equals(strServerValue)) {
			mapIDValue.put(getConfigValue().getID(), strCurrentValue);
		}
	}

	public void setRight(Node node) {
		rightProperty().set(node);
	}

	/**
	 * Uppdatera configuration panen från server Override this if you override any of the methods.
	 */
	protected abstract void updateValueFromServer();

}
