/*
 * Edits a Facebook workflow action. A handling type combo decides which sub-pane inside a stack is
 * visible, and the upload-photo pane is the only sub-pane. A combo change marks the dialog as
 * changed and refreshes the visibility. dataModelChanged sets the combo and hands the model to the
 * upload pane. updateToDataModel writes the type, and the upload fields only while that pane is
 * visible.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.FacebookHandlingTypeComboBox;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionFacebookModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.FacebookHandlingType;
import se.obmevo.corbit.common.wcomponent.action.ActionFacebookModel;

public class ActionFacebookPane
	extends AActionSetupPane
{
	private GridPane									mpnlSetupContent;
	private StackPane									mpnlSetupTypeContent;

	private FacebookHandlingTypeComboBox					mcmbHandlingType;

	private ActionFacebookUploadPhotoSetupPane			mpnlSetupUploadPhoto;

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionFacebookModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod)
	{
		// Setting a different value fires the combo listener, which calls updateSetupPane to show
		// the matching sub-pane.
		getComboHandlingType().setValue(((ActionFacebookModel) mod).getHandlingType());

		// The upload pane is loaded whatever the type is; visibility alone decides whether it is
		// shown.
		getPaneSetupUploadPhoto().setDataModel((ActionFacebookModel) mod);

		super.dataModelChanged(mod);
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		pnlContent.getChildren()
				.addAll(getNameAndDescription(),
						getPaneSource(),
						getPaneSetupContent());
	}

	@Override
	protected String getDefaultNameFromUI()
	{
		// A null type gives "Facebook"; otherwise the name gets " - " plus the localized text for
		// the key "facebookHandlingType-" followed by the type's value.
		StringBuilder str = new StringBuilder("Facebook");
		str.append(getComboHandlingType().getValue() == null
				? ""
				: (" - "
						+ TextUtil.get("facebookHandlingType-" + getComboHandlingType().getValue().getValue())));
		return str.toString();
	}

	private FacebookHandlingTypeComboBox getComboHandlingType()
	{
		if (mcmbHandlingType == null)
		{
			mcmbHandlingType = new FacebookHandlingTypeComboBox();
			mcmbHandlingType.valueProperty().addListener(getInvalidationListener());
			// Besides marking the dialog as changed, every value change re-runs updateSetupPane.
			mcmbHandlingType.valueProperty().addListener((o) -> updateSetupPane()); 
		}
		return mcmbHandlingType;
	}

	protected StackPane getPaneHandlingTypeSetup()
	{
		if (mpnlSetupTypeContent == null)
		{
			mpnlSetupTypeContent = new StackPane();
			mpnlSetupTypeContent.setAlignment(Pos.TOP_LEFT);
			// Each sub-pane is stacked here and toggled only by visibility, so all of them keep
			// their layout space in the stack.
			mpnlSetupTypeContent.getChildren().add(getPaneSetupUploadPhoto());
		}

		return mpnlSetupTypeContent;
	}

	protected Node getPaneSetupContent()
	{
		if (mpnlSetupContent == null)
		{
			mpnlSetupContent = new GridPane();
			mpnlSetupContent.setPadding(new Insets(21, 21, 21, 21));
			mpnlSetupContent.setHgap(13);
			mpnlSetupContent.setVgap(8);

			int iRow = 0;
			// The combo goes in row 0 and the type-specific stack in row 1, both in a single
			// column.
			mpnlSetupContent.add(getComboHandlingType(), 0, iRow++, 1, 1);
			mpnlSetupContent.add(getPaneHandlingTypeSetup(), 0, iRow++, 1, 1);
		}

		return mpnlSetupContent;
	}

	protected ActionFacebookUploadPhotoSetupPane getPaneSetupUploadPhoto()
	{
		if (mpnlSetupUploadPhoto == null)
		{
			mpnlSetupUploadPhoto = new ActionFacebookUploadPhotoSetupPane();
			// Field edits in the sub-pane mark this dialog as changed.
			mpnlSetupUploadPhoto.latestChangeTimeProperty().addListener(getInvalidationListener());
		}

		return mpnlSetupUploadPhoto;
	}

	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.facebook");
	}

	/**
	 * Hides every sub-pane first, then shows only the one for the current type. A null combo value
	 * leaves every sub-pane hidden.
	 */
	protected void updateSetupPane() 
	{
		for (Node child: getPaneHandlingTypeSetup().getChildren())
		{
			child.setVisible(false);
		}
		
		if (getComboHandlingType().getValue() == null)
		{
			return;
		}
		
		// Only UPLOAD_PHOTO has a sub-pane; every other type falls to default and shows nothing.
		switch(getComboHandlingType().getValue())
		{
			case UPLOAD_PHOTO:
			{
				getPaneSetupUploadPhoto().setVisible(true);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void updateToDataModel(AWorkflowActionModel mod)
	{
		((ActionFacebookModel) mod).setHandlingType(getComboHandlingType().getValue());
		
		// When the pane is hidden, the model's photo fields are left as they were.
		if (getPaneSetupUploadPhoto().isVisible())
		{
			getPaneSetupUploadPhoto().updateToDataModel((ActionFacebookModel)mod);
		}
		
		super.updateToDataModel(mod);
	}
}
