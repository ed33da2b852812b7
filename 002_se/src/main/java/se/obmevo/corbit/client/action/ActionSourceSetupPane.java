/*
 * A collapsible titled pane that wraps an ActionSourcePane with both options shown and summarizes
 * the chosen source in its subtitle. The subtitle binding recomputes getValueText whenever the
 * source type or the external path changes, and the expanded subtitle mirrors the collapsed one.
 * Getting and setting the source are passed to the same lazily created inner pane.
 */
package se.obmevo.corbit.client.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;

import se.obmevo.corbit.common.WorkflowActionSourceModel;

/*
 * Pane to select action source
 *
 */
public class ActionSourceSetupPane extends BTitledPane {

	//------------------------------------------------------------------------------------//
	//																					  //
	//  Inits  																			  //
	//																					  //
	//------------------------------------------------------------------------------------//
	/*
	 * Constructor
	 */
	public ActionSourceSetupPane() {
		super();

		// init
		setContent(getPaneSource());
		
		setText(TextUtil.get("source"));
		// Listing both properties as dependencies means that editing the path also refreshes the
		// subtitle, not just switching the type.
		collapsedSubtitleProperty().bind(Bindings.createStringBinding(() -> getValueText(), getPaneSource().sourceTypeProperty(), getPaneSource().externalFilePathProperty()));
		expandedSubtitleProperty().bind(collapsedSubtitleProperty());
		
		// hide
		setExpanded(false);
	}

	/*
	 * @return Pane to select source in UI
	 */
	protected ActionSourcePane getPaneSource() {
		if (mpnlSource == null) {
			// With both options shown, the inner pane's constructor starts it on EXTERNAL_FILE.
			mpnlSource = new ActionSourcePane(true, true);
			mpnlSource.defaultTextProperty().set(TextUtil.get("default"));
			mpnlSource.externalFileTextProperty().set(TextUtil.get("externalFile"));
		}
		return mpnlSource;
	}

	
	/*
	 * @return Selected source
	 */
	public WorkflowActionSourceModel getSource() {
		return getPaneSource().getSource();
	}


	/*
	 * @return Title text
	 */
	protected String getValueText() {
		String strValue = "";
		
		switch (getPaneSource().getSourceType()) {
			case DEFAULT:
				strValue = TextUtil.get("default"); 
				break;
			case EXTERNAL_FILE:
				// For example, the type EXTERNAL_FILE with path "in.xml" gives the localized
				// external-file text followed by ": in.xml".
				strValue = new StringBuilder(TextUtil.get("externalFile")).append(": ").append(getPaneSource().getExternalFilePath()).toString(); 
				break;
			// Any other type leaves the subtitle empty.
			default:
				break;
			}
	
		return strValue;
	}

	/*
	 * @param mod Set source
	 */
	public void setSource(WorkflowActionSourceModel mod) {
		getPaneSource().setSource(mod);
	}

	//------------------------------------------------------------------------------------//
	//																					  //
	//  Attributes and data members														  //
	//																					  //
	//------------------------------------------------------------------------------------//
	private ActionSourcePane mpnlSource; // Pane to setup source
	
}
