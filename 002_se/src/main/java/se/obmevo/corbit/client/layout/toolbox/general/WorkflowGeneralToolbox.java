/*
 * Titled pane with a localized title listing the fixed general toolbox items, grid then label, in
 * a lazily created VBox that serves as its content.
 */
package se.obmevo.corbit.client.layout.toolbox.general;

import com.pelbera.util.TextUtil;

import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class WorkflowGeneralToolbox extends TitledPane {

	private VBox mpnlList;

	
	public WorkflowGeneralToolbox() {
		setContent(getPaneList());
		setText(TextUtil.get("generalLayoutComponents"));
	}

	private VBox getPaneList() {
		if(mpnlList == null) {
			mpnlList = new VBox();
			
			mpnlList.getChildren().add(new GeneralLayoutComponentGrid());
			mpnlList.getChildren().add(new GeneralLayoutComponentLabel());
		}
		return mpnlList;
	}
}
