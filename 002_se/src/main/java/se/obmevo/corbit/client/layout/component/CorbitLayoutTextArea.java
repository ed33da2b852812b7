/*
 * Text area layout component that keeps library behaviour and only changes which setup pane edits
 * it.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutTextAreaModel;
import com.pelbera.layout.component.LayoutTextArea;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentTextAreaSetupPane;

public class CorbitLayoutTextArea extends LayoutTextArea {

	public CorbitLayoutTextArea(LayoutTextAreaModel mod) {
		super(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutTextAreaModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this text area.
		return new LayoutComponentTextAreaSetupPane(this);
	}
}
