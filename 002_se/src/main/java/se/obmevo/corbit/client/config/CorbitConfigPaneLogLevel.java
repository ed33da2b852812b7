/*
 * Edits the server log level with a slider of six whole-number positions, 0 to 5, each mapped to a
 * java.util.logging Level through mmapSliderLog. The inner converter draws the tick labels and
 * encodes each position as the number of padding spaces around the text, so a label can be parsed
 * back. getCurrentValue turns the slider position into a Level name for saving, isDirty compares
 * level int values with the server's, and updateValueFromServer moves the slider to the position
 * whose level matches.
 */
package se.obmevo.corbit.client.config;

import com.pelbera.config.ConfigValue;
import com.pelbera.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import se.obmevo.corbit.client.manager.ClientServerConfigurationManager;

/**
 * Slider för logLevel
 * 
 */
public class CorbitConfigPaneLogLevel extends ACorbitConfigPane {
	/**
	 * Tick label converter: position n (1 to 5) gets n spaces on each side of its text, and
	 * position 0 gets none.
	 */
	private class LSC extends StringConverter<Double> {
		private static final String mstrSpace = " "; //$NON-NLS-1$

		/* 
		 * (non-Javadoc)
		 * @see javafx.util.StringConverter#fromString(string)
		 */
		@Override
		public Double fromString(String s) {
			// The longest suffix is tested first, because a label ending in five spaces also ends
			// in four, three and so on. For example, three spaces + info text + three spaces ends
			// with three spaces but not four, giving 3.0.
			if (s.endsWith("     ")) { //$NON-NLS-1$
				return 5.0;
			} else if (s.endsWith("    ")) { //$NON-NLS-1$
				return 4.0;
			} else if (s.endsWith("   ")) { //$NON-NLS-1$
				return 3.0;
			} else if (s.endsWith("  ")) { //$NON-NLS-1$
				return 2.0;
			} else if (s.endsWith(" ")) { //$NON-NLS-1$
				return 1.0;
			}
			return 0.0;
		}

		@Override
		public String toString(Double n) {
			// Rounds to the nearest position: 2.4 is below 2.5 but not below 1.5, so it gets the
			// warning text with two spaces on each side.
			if (n < 0.5) {
				return TextUtil.get("logLevel.off");
			} else if (n < 1.5) {
				return mstrSpace + TextUtil.get("logLevel.severe") + mstrSpace; //$NON-NLS-1$
			} else if (n < 2.5) {
				return mstrSpace + mstrSpace + TextUtil.get("logLevel.warning") + mstrSpace + mstrSpace; //$NON-NLS-1$
			} else if (n < 3.5) {
				return mstrSpace + mstrSpace + mstrSpace + TextUtil.get("logLevel.info") + mstrSpace + mstrSpace + mstrSpace; //$NON-NLS-1$
			} else if (n < 4.5) {
				return mstrSpace + mstrSpace + mstrSpace + mstrSpace + TextUtil.get("logLevel.finer") + mstrSpace + mstrSpace + mstrSpace + mstrSpace; //$NON-NLS-1$
			} else if (n < 5.5) {
				return mstrSpace + mstrSpace + mstrSpace + mstrSpace + mstrSpace + TextUtil.get("logLevel.all") + mstrSpace + mstrSpace + mstrSpace + mstrSpace + mstrSpace; //$NON-NLS-1$
			}
			// default
			return TextUtil.get("logLevel.off");
		}

	}

	/**
	 * Keys are boxed Doubles, so lookups only hit for the exact whole values 0.0 to 5.0. Position
	 * 5 holds FINEST even though its tick text uses the logLevel.all key.
	 */
	private static Map<Double, Level> mmapSliderLog = new HashMap<>();

	static {
		mmapSliderLog.put(0.0, Level.OFF);
		mmapSliderLog.put(1.0, Level.SEVERE);
		mmapSliderLog.put(2.0, Level.WARNING);
		mmapSliderLog.put(3.0, Level.INFO);
		mmapSliderLog.put(4.0, Level.FINER);
		mmapSliderLog.put(5.0, Level.FINEST);
	}
	private Slider mslider;

	public CorbitConfigPaneLogLevel(final ConfigValue val) {
		super(val);
	}

	protected void clearImpl() {
		// Position 0 maps to Level.OFF.
		getSlider().setValue(0);
	}
	@Override
	public CorbitConfigValueLogLevel getConfigValue() {
		return (CorbitConfigValueLogLevel) super.getConfigValue();
	}

	/* 
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#getCurrentValue()
	 */
	@Override
	protected String getCurrentValue() {
		// Exact double comparison against each key; a position with no matching key falls back to
		// OFF's name.
		for (double d : mmapSliderLog.keySet()) {
			if (d == getSlider().getValue()) {
				return mmapSliderLog.get(d).getName();
			}
		}
		return Level.OFF.getName();
	}
	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#getInput()
	 */
	@Override
	protected Slider getInput() {
		return getSlider();
	}
	private Slider getSlider() {
		if (mslider == null) {
			mslider = new Slider();
			mslider.setMin(0);
			mslider.setMax(5);
			mslider.setMinorTickCount(0);
			mslider.setMajorTickUnit(1);
			// With a major tick unit of 1 and no minor ticks, snapping keeps dragged values on 0
			// to 5, the keys of mmapSliderLog.
			mslider.setSnapToTicks(true);
			mslider.setShowTickLabels(true);
			mslider.setShowTickMarks(true);
			mslider.setLabelFormatter(new LSC());
			mslider.valueProperty().addListener(getInvalidationListener());
			mslider.setMinWidth(600);
			GridPane.setFillWidth(mslider, true);
		}
		return mslider;
	}

	public Level getValueServerLogLevel() {
		String str = ClientServerConfigurationManager.valueProperty("logLevel").get();
		// The server value ALL is read as FINEST, the level stored at the top slider position. Any
		// other name goes through Level.parse, which throws IllegalArgumentException for unknown
		// names.
		return str.equals(Level.ALL.getName())?Level.FINEST:Level.parse(str);
	}

	@Override
	public boolean isDirty() {
		int iValueServerLogLevel = getValueServerLogLevel().intValue();
		// Levels are compared by int value, not by name; the slider value is boxed and looked up
		// directly as a key. For example, server ALL becomes FINEST (300), which matches position
		// 5, so the pane is not dirty there.
		if (getValueServerLogLevel().intValue() != mmapSliderLog.get(getSlider().getValue()).intValue()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see se.obmevo.corbit.client.config.ACorbitConfigPane#updateValueFromServer()
	 */
	@Override
	protected void updateValueFromServer() {
		// Turned off around the loop so the trial setValue calls are not handled as user edits.
		getInvalidationListener().setEnabled(false);
		// Steps through the keys in HashMap order, setting each one, and stops at the first whose
		// level int equals the server's. If none matches, as with a server level of FINE, the
		// slider stays on the last key visited.
		for (double d : mmapSliderLog.keySet()) {
			getSlider().setValue(d);
			if (mmapSliderLog.get(d).intValue() == getValueServerLogLevel().intValue()) {
				break;
			}
		}
		getInvalidationListener().setEnabled(true);
	}

}
