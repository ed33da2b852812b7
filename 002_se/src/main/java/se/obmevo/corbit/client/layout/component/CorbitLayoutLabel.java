/*
 * Label layout component that keeps library behaviour and only changes which setup pane edits it.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutLabelModel;
import com.pelbera.layout.component.LayoutLabel;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentLabelSetupPane;

public class CorbitLayoutLabel extends LayoutLabel {

	public CorbitLayoutLabel(LayoutLabelModel mod) {
		super(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutLabelModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this label.
		return new LayoutComponentLabelSetupPane(this);
	}
}
