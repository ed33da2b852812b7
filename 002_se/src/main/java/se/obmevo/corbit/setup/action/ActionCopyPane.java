/*
 * Setup pane for the copy action, built from the shared name, source and destination sections plus
 * three toggles in an advanced section. dataModelChanged copies the model's flags into the
 * toggles, and updateToDataModel writes them back, each before handing over to the base class. The
 * default name comes from the destination currently shown in the UI.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCopyModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;

public class ActionCopyPane extends AActionSetupPane
{
	public ActionCopyPane()
	{
		// The destination section starts open, since for a copy it is the main thing to set.
		getPaneDestination().setExpanded(true);
	}
	
	@Override
	protected GridPane createAdvancedContent()
	{
		// A grid with three toggles stacked in column 0. iRow++ places them in rows 0, 1 and 2, in
		// the order added below.
		GridPane pnl = new GridPane();
		
		pnl.setHgap(13);
		pnl.setVgap(8);
		
		int iRow = 0;
		
		pnl.add(getToggleIgnoreIfDestinationIsSame(), 	0, iRow++, 1, 1);
		pnl.add(getToggleCreateLink(), 					0, iRow++, 1, 1);
		pnl.add(getToggleSetNewModificationTime(), 		0, iRow++, 1, 1);
		
		return pnl;
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionCopyModel();
	}

	/**
	 * Builds the localized "copyTo" text plus a space, then the root folder, then "/" and the
	 * routing folder, each only when non-empty. Example: root "out" and routing "jobs" give
	 * "<copyTo> out/jobs". With an empty root and routing "jobs" the result is "<copyTo> /jobs". A
	 * null destination leaves just the label and a trailing space.
	 */
	private String getDefaultName(DestinationModel dest)
	{
		
		return new StringBuilder(TextUtil.get("copyTo"))
				.append(" ")
				.append(dest != null && dest.getRootFolder().length() > 0 ? dest.getRootFolder() : "")
				.append(dest != null && dest.getRoutingFolder().length() > 0 ? "/" + dest.getRoutingFolder() : "")
				.toString();
	}
	
	@Override
	protected void dataModelChanged(AWorkflowActionModel mod)
	{
		// The casts require mod to be an ActionCopyModel; any other model type throws
		// ClassCastException. The toggles are set before the base class handles the model.
		getToggleCreateLink().setSelected(((ActionCopyModel)mod).isCreatingLink());
		getToggleIgnoreIfDestinationIsSame().setSelected(((ActionCopyModel)mod).isIgnoreIfSame());
		getToggleSetNewModificationTime().setSelected(((ActionCopyModel)mod).isSetModificationTime());
		
		super.dataModelChanged(mod);
	}
	
	@Override
	protected void updateToDataModel(AWorkflowActionModel mod)
	{
		((ActionCopyModel)mod).setCreateLink(getToggleCreateLink().isSelected());
		((ActionCopyModel)mod).setIgnoreIfSame(getToggleIgnoreIfDestinationIsSame().isSelected());
		((ActionCopyModel)mod).setModificationTime(getToggleSetNewModificationTime().isSelected());
		
		super.updateToDataModel(mod);

	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		// Children are added in display order: name and description, source, destination, then the
		// advanced container holding the toggles.
		pnlContent.getChildren().addAll(getNameAndDescription(), 
										getPaneSource(),
										getPaneDestination(),
										getPaneAdvancedContainer());
	}

	@Override
	protected String getDefaultNameFromUI()
	{
		// Reads the destination from the UI rather than from the model, so the suggested name
		// follows unsaved edits.
		return getDefaultName(getPaneDestination().getDestinationFromUI());
	}	
	
	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.copy");
	}
	
	
	/**
	 * Created lazily on first call. The listener is attached only once, so each change to the
	 * switch reaches the base class's invalidation listener.
	 */
	public BToggleSwitch getToggleCreateLink()
	{
		if (mchbCreateLink == null)
		{
			mchbCreateLink = new BToggleSwitch();
			mchbCreateLink.setText(TextUtil.get("createSymbolicLink"));

			mchbCreateLink.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbCreateLink;
	}

	/**
	 * Lazily built like the other toggles; its selected state maps to the model's ignore-if-same
	 * flag.
	 */
	public BToggleSwitch getToggleIgnoreIfDestinationIsSame()
	{
		if (mchbIgnoreIfDestinationIsSame == null)
		{
			mchbIgnoreIfDestinationIsSame = new BToggleSwitch();
			mchbIgnoreIfDestinationIsSame.setText(TextUtil.get("ignoreIfSourceAndDestinationAreSame"));
			
			mchbIgnoreIfDestinationIsSame.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbIgnoreIfDestinationIsSame;
	}

	/**
	 * Lazily built; its selected state maps to the model's modification-time flag.
	 */
	public BToggleSwitch getToggleSetNewModificationTime()
	{
		if (mchbSetNewModificationTime == null)
		{
			mchbSetNewModificationTime = new BToggleSwitch();
			mchbSetNewModificationTime.setText(TextUtil.get("setNewModificationTime"));
			
			mchbSetNewModificationTime.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbSetNewModificationTime;
	}
	
	/**
	 * These fields stay null until their getter is first called; reach them only through the
	 * getters.
	 */
	private BToggleSwitch mchbIgnoreIfDestinationIsSame;
	private BToggleSwitch mchbCreateLink;
	private BToggleSwitch mchbSetNewModificationTime;
	
}
