package com.pelbera.layout.component;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.layout.LayoutToggleSwitchModel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Keeps a BToggleSwitch's selected state in two-way sync with its layout model; the switch label
 * follows the model's text by binding.
 */
public abstract class LayoutToggleSwitch extends ALayoutComponent<LayoutToggleSwitchModel> {
	
	/**
	 * The toggle switch.
	 */
	private transient BToggleSwitch mtoggle;

	/**
	 * The event listener for change of selected.
	 */
	private transient ChangeListener<? super Boolean> mlistenerSelected;
	
	/**
	 * Constructor with layout model.
	 * 
	 * @param mod The layout model for the component.
	 */
	public LayoutToggleSwitch(LayoutToggleSwitchModel mod) {
		super(mod);
	}

	/**
	 * @return "toggleswitch"
	 */
	@Override
	public String getLayoutTypeID() {
		return "toggleswitch";
	}

	/**
	 * Gets the change listener for selected property of this component.
	 * @return The change listener for selected  property of this component.
	 */
	private ChangeListener<? super Boolean> getListenerSelected() {
		// Cached so the same instance can be removed from the old model on a model swap.
		if ( mlistenerSelected ==null ) {
			mlistenerSelected = new ChangeListener<Boolean>() {
				/**
				 * Changed event of selected property.
				 * When source selected property changes, target toggle switch selected property is set to the new value.
				 */
				@Override
				public void changed(ObservableValue<? extends Boolean> o, Boolean oldV, Boolean newV) {
					getNode().setSelected(newV);
				}
			};
		}
		return mlistenerSelected;
	}

	
	/**
	 * @return The toggle switch for this component.
	 */
	@Override
	protected BToggleSwitch getNode() {
		if ( mtoggle ==null ){
			mtoggle = new BToggleSwitch();
			mtoggle.selectedProperty().addListener(getInvalidationListener());
			// Writes the switch state to whichever model is attached when the event fires.
			mtoggle.selectedProperty().addListener(( o,oldV,newV ) -> { getLayoutModel().setSelected(newV); });
		}
		return mtoggle;
	}

	@Override
	protected void layoutModelChanged(LayoutToggleSwitchModel oldV, LayoutToggleSwitchModel newV) {
		if ( oldV!=null ) {
			oldV.selectedProperty().removeListener(getListenerSelected());
		}
		super.layoutModelChanged(oldV, newV);
		if ( newV!=null ) {
			// Unbinding first is needed because a bound property cannot be bound again; without it
			// a second model swap would fail.
			getNode().textProperty().unbind();
			getNode().textProperty().bind(newV.textProperty());
			// Initial state is copied before the listener is added so the switch reflects the
			// model immediately.
			getNode().setSelected(newV.isSelected());
			newV.selectedProperty().addListener(getListenerSelected());
		}
	}

}
