/*
 * Shows one attachment row: a macro browse field for the path, a rename label, and a macro field
 * for the new name, added left to right into the row's content pane. Edits to either field notify
 * the inherited invalidation listener. The model constructor fills both fields with that listener
 * switched off, and the getters return the current field texts.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.ARow;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.EmailAttachmentModel;
import se.obmevo.fx.control.MacroBrowseTextField;
import se.obmevo.fx.control.MacroTextField;

public class EmailAttachmentRow extends ARow
{
	private MacroBrowseTextField mtfPath;
	private Label mlblFileNameChange;
	private MacroTextField mtfFileNameChange;


	public EmailAttachmentRow()
	{
		getPaneContent().getChildren().add(getInputPath());
		getPaneContent().getChildren().add(getLabelNameChange());
		getPaneContent().getChildren().add(getInputNameChange());
		
	}
	public EmailAttachmentRow(EmailAttachmentModel att)
	{
		// this() first creates and lays out the controls, so the fields exist before they are
		// filled.
		this();
		// Filling from a model does not count as a change. A null model leaves both fields empty,
		// and the listener is re-enabled in either case.
		getInvalidationListener().setEnabled(false);
		if (att != null)
		{
			getInputPath().setText(att.getPath());
			getInputNameChange().setText(att.getRename());
		}
		
		getInvalidationListener().setEnabled(true);
		
	}
	@Override
	protected void clearImpl()
	{
		getInputPath().clear();
		getInputNameChange().clear();
	}

	private MacroTextField getInputNameChange()
	{
		if (mtfFileNameChange == null)
		{
			mtfFileNameChange = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfFileNameChange.textProperty().addListener(getInvalidationListener());
			// The field grows with the HBox, and its max width is unbounded so that growth is not
			// capped at its preferred size.
			HBox.setHgrow(mtfFileNameChange, Priority.ALWAYS);
			mtfFileNameChange.setMaxWidth(Double.MAX_VALUE);
		}

		return mtfFileNameChange;
	}

	private MacroBrowseTextField getInputPath()
	{
		if (mtfPath == null)
		{
			mtfPath = new MacroBrowseTextField(CorbitClientUtil.getMacroListFull());
			mtfPath.textProperty().addListener(getInvalidationListener());
			HBox.setHgrow(mtfPath, Priority.ALWAYS);
			mtfPath.setMaxWidth(Double.MAX_VALUE);
		}

		return mtfPath;
	}

	private Label getLabelNameChange()
	{
		if (mlblFileNameChange == null)
		{
			mlblFileNameChange = new Label();
			mlblFileNameChange.setText(TextUtil.get("fileNameChange"));			
			// A 13 px left margin separates the label from the path field.
			HBox.setMargin(mlblFileNameChange, new Insets(0.0,0.0,0.0,13.0));
		}

		return mlblFileNameChange;
	}

	
	public String getNameChange() {
		return getInputNameChange().getText();
	}
	
	public String getPath() {
		return getInputPath().getText();
	}

}
