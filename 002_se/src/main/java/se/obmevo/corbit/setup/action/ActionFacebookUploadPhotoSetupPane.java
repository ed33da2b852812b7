/*
 * Sub-pane for the Facebook upload-photo handling type, with macro-enabled text fields for the
 * destination ID and caption and a publish-immediately switch. Each control is built lazily, and
 * any edit triggers the shared invalidation listener. dataModelChanged copies the model into the
 * controls, updateToDataModel copies them back, and clearImpl empties the texts.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionFacebookModel;
import se.obmevo.fx.control.MacroBrowseTextField;

public class ActionFacebookUploadPhotoSetupPane
	extends ASetupPane<ActionFacebookModel>
{
	private GridPane									mpnlContent;

	private MacroBrowseTextField						mtfDestinationID;
	private MacroBrowseTextField						mtfCaption;
	
	private Label										mlblPublishImmediately;
	private BToggleSwitch								mswitchPublishImmediately;
	
	public ActionFacebookUploadPhotoSetupPane()
	{
		getChildren().add(getPaneContent());
	}

	@Override
	public boolean checkCanSave()
	{
		// The pane applies no validation; any input, including empty text, can be saved.
		return true;
	}

	@Override
	protected void clearImpl()
	{
		getInputDestinationID().clear();
		getInputCaption().clear();
		// After a clear, publishing immediately is on by default.
		getInputPublishImmediately().setSelected(true);
	}

	@Override
	protected void dataModelChanged(ActionFacebookModel mod)
	{
		getInputDestinationID().setText(mod.getDestinationID());
		getInputCaption().setText(mod.getCaption());
		getInputPublishImmediately().setSelected(mod.isPublishImmediately());
	}

	private MacroBrowseTextField getInputCaption()
	{
		if (mtfCaption == null)
		{
			mtfCaption = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			mtfCaption.setPromptText(TextUtil.get("prompt-facebook-caption"));
			mtfCaption.textProperty().addListener(getInvalidationListener());
		}
		return mtfCaption;
	}

	private MacroBrowseTextField getInputDestinationID()
	{
		if (mtfDestinationID == null)
		{
			mtfDestinationID = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			mtfDestinationID.setPromptText(TextUtil.get("prompt-facebook-destinationID"));
			mtfDestinationID.textProperty().addListener(getInvalidationListener());
		}
		return mtfDestinationID;
	}

	private BToggleSwitch getInputPublishImmediately()
	{
		if (mswitchPublishImmediately == null)
		{
			mswitchPublishImmediately = new BToggleSwitch();
			mswitchPublishImmediately.selectedProperty().addListener(getInvalidationListener());
		}
		
		return mswitchPublishImmediately;
	}

	private Label getLabelPublishImmediately()
	{
		if (mlblPublishImmediately == null)
		{
			mlblPublishImmediately = new Label();
			mlblPublishImmediately.setText(TextUtil.get("publishImmediately"));
		}
		return mlblPublishImmediately;
	}

	private GridPane getPaneContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new GridPane();
			mpnlContent.setHgap(13);
			mpnlContent.setVgap(8);

			int iRow = 0;
			// Both text fields span two columns, and the label and switch share the row below
			// them.
			mpnlContent.add(getInputDestinationID(), 0, iRow++, 2, 1);
			mpnlContent.add(getInputCaption(), 0, iRow++, 2, 1);

			mpnlContent.add(getLabelPublishImmediately(), 0, iRow, 1, 1);
			mpnlContent.add(getInputPublishImmediately(), 1, iRow++, 1, 1);
		}

		return mpnlContent;
	}

	@Override
	public void saveToBackend(ActionFacebookModel mod)
	{
	}
	
	@Override
	protected void updateToDataModel(ActionFacebookModel mod)
	{
		// Text is written as entered, so macros stay unexpanded in the model.
		mod.setDestinationID(getInputDestinationID().getText());
		mod.setCaption(getInputCaption().getText());
		mod.setPublishImmediately(getInputPublishImmediately().isSelected());
	}
}
