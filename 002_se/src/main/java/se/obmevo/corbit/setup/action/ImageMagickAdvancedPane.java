/*
 * Holds one macro-aware text area for extra ImageMagick parameters. importData loads the text from
 * an ActionImageMagickModel, exportData writes it back, and clearImpl empties it. Each text change
 * fires the inherited invalidation listener.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.AChangePane;
import com.pelbera.util.TextUtil;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;
import se.obmevo.fx.control.MacroTextArea;

public class ImageMagickAdvancedPane extends AChangePane {
	public ImageMagickAdvancedPane() {
		getChildren().add(getPaneContent());
	}
	protected void clearImpl() {
		getTextAreaExtraParameters().clear();
	}
	public void exportData(ActionImageMagickModel mod) {
		mod.setExtraParameters(getTextAreaExtraParameters().getText());
	}
	private VBox mpnlContent;
	private VBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("content");
			mpnlContent.getChildren().add(getTextAreaExtraParameters());
			// Lets the text area take all extra vertical space in the box.
			VBox.setVgrow(getTextAreaExtraParameters(), Priority.ALWAYS);
		}
		return mpnlContent;
	}
	private MacroTextArea mtaExtraParameters;
	private MacroTextArea getTextAreaExtraParameters() {
		if (mtaExtraParameters == null) {
			mtaExtraParameters = new MacroTextArea(CorbitClientUtil.getMacroListFull());
			mtaExtraParameters.textProperty().addListener(getInvalidationListener());
			mtaExtraParameters.setPrefColumnCount(35);
			mtaExtraParameters.setPrefRowCount(10);
			mtaExtraParameters.setPromptText(TextUtil.get("extraParameters"));
		}
		return mtaExtraParameters;
	}
	public void importData(ActionImageMagickModel mod) {
		// A null model leaves the area empty rather than keeping the previous text.
		getTextAreaExtraParameters().setText(mod == null ? "" : mod.getExtraParameters());
	}
}
