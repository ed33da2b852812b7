/*
 * Edits the attachments of an email action. The pane holds a switch for attaching the current
 * file, a rename field for that file, and a dynamic list of extra attachment rows. Every control
 * reports edits to the inherited invalidation listener. setModel loads an ActionEmailModel into
 * the controls, disabling the listener around the switch and rename field, and saveToModel writes
 * the controls back. The grid and its controls are created lazily on first access, starting from
 * the constructor.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.EmailAttachmentModel;
import se.obmevo.corbit.common.wcomponent.action.ActionEmailModel;
import se.obmevo.fx.control.MacroTextField;

public class EmailAttachmentPane extends AChangePane
{
	private GridPane mpnlGrid;
	private Label mlblAttachCurrentFile;
	private BToggleSwitch mchbAttachCurrentFile;
	private Label mlblCurrentFileNameChange;
	private MacroTextField mtfCurrentFileNameChange;
	private EmailAttachmentRowList mlistAttachment;
	
	
	@Override
	protected void clearImpl()
	{
		getInputCurrentFileNameChange().clear();
		getToggleAttachCurrentFile().setSelected(false);
		getListAttachment().getItems().clear();
	}

	public int getAttachmentCount()
	{
		// The current file counts as one attachment when the switch is on, plus one per row; for
		// example, switch on with two rows gives 3.
		return (getToggleAttachCurrentFile().isSelected() ? 1 : 0) + getListAttachment().getItems().size();
	}
	public EmailAttachmentPane()
	{
		getChildren().add(getGrid());
	}

	public final GridPane getGrid()
	{
		if (mpnlGrid == null)
		{
			mpnlGrid = new GridPane();
			mpnlGrid.setMaxWidth(Double.MAX_VALUE);
			mpnlGrid.setPadding(new Insets(21.0, 21.0, 21.0, 21.0));
	
			mpnlGrid.setHgap(13.0);
			mpnlGrid.setVgap(8.0);
	
			// Row 0 holds the switch label, switch, rename label and rename field in columns 0 to
			// 3. Row 1 holds the attachment list, spanning all four columns.
			int iRow = 0;
	
			mpnlGrid.add(getLabelAttachCurrentFile(), 0, iRow);
			mpnlGrid.add(getToggleAttachCurrentFile(), 1, iRow);
	
			mpnlGrid.add(getLabelCurrentFileNameChange(), 2, iRow);
			mpnlGrid.add(getInputCurrentFileNameChange(), 3, iRow++);
	
			mpnlGrid.add(getListAttachment(), 0,iRow++,4,1);
		}
		return mpnlGrid;
	}

	private MacroTextField getInputCurrentFileNameChange()
	{
		if (mtfCurrentFileNameChange == null)
		{
			mtfCurrentFileNameChange = new MacroTextField(CorbitClientUtil.getMacroListFull());
			// Typing in the rename field notifies the invalidation listener.
			mtfCurrentFileNameChange.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(mtfCurrentFileNameChange, Priority.ALWAYS);
			mtfCurrentFileNameChange.setMaxWidth(Double.MAX_VALUE);
			
		}
		return mtfCurrentFileNameChange;
	}

	private Label getLabelAttachCurrentFile()
	{
		if (mlblAttachCurrentFile == null)
		{
			mlblAttachCurrentFile = new Label();
			mlblAttachCurrentFile.setText(TextUtil.get("attachCurrentFile"));
		}

		return mlblAttachCurrentFile;
	}

	private Label getLabelCurrentFileNameChange()
	{
		if (mlblCurrentFileNameChange == null)
		{
			mlblCurrentFileNameChange = new Label();
			mlblCurrentFileNameChange.setText(TextUtil.get("fileNameChange"));
		}

		return mlblCurrentFileNameChange;
	}

	private EmailAttachmentRowList getListAttachment()
	{
		if (mlistAttachment == null)
		{
			mlistAttachment = new EmailAttachmentRowList();
			// The list reports edits through its latest-change-time property rather than through
			// each row.
			mlistAttachment.latestChangeTimeProperty().addListener(getInvalidationListener());
		}

		return mlistAttachment;
	}

	private BToggleSwitch getToggleAttachCurrentFile()
	{
		if (mchbAttachCurrentFile == null)
		{
			mchbAttachCurrentFile = new BToggleSwitch();
			mchbAttachCurrentFile.selectedProperty().addListener(getInvalidationListener());

			// Keeps the switch at its natural width, left-aligned in its cell, instead of
			// stretching across the column.
			GridPane.setFillWidth(mchbAttachCurrentFile, false);
			GridPane.setHalignment(mchbAttachCurrentFile, HPos.LEFT);

		}
		return mchbAttachCurrentFile;
	}


	public boolean isAttachCurrentFile()
	{
		return getToggleAttachCurrentFile().isSelected();
	}

	public void saveToModel(ActionEmailModel data)
	{
		if (data != null)
		{
			data.setAttachCurrentFile(getToggleAttachCurrentFile().isSelected());
			// The rename text is stored only when the current file is attached. Otherwise an empty
			// string is saved, even if the field still holds text.
			data.setCurrentFileNameChange(getToggleAttachCurrentFile().isSelected() ? getInputCurrentFileNameChange().getText() : "");
			
			// One new EmailAttachmentModel is built per row, and setAll replaces the model's whole
			// list, so rows removed in the pane also disappear from the model.
			List<EmailAttachmentModel> lstAtt = new ArrayList<EmailAttachmentModel>();
			
			EmailAttachmentModel att = null;
			
			for (EmailAttachmentRow row : getListAttachment().getItems())
			{
				att = new EmailAttachmentModel(); 
				att.setPath(row.getPath());
				att.setRename(row.getNameChange());
				lstAtt.add(att);
			}
			
			data.getAttachments().setAll(lstAtt);
			
			att = null;
			lstAtt = null;
		}
	}

	public void setAttachCurrentFile(boolean attach)
	{
		// The listener is turned off during the programmatic change so loading is not counted as
		// an edit. It is turned back on unconditionally afterwards.
		getInvalidationListener().setEnabled(false);
		getToggleAttachCurrentFile().setSelected(attach);
		getInvalidationListener().setEnabled(true);
	}

	public void setCurrentFileNameChange(String fileNameChange)
	{
		getInvalidationListener().setEnabled(false);
		getInputCurrentFileNameChange().setText(fileNameChange == null ? "" : fileNameChange);
		getInvalidationListener().setEnabled(true);
	}



	public void setModel(ActionEmailModel data)
	{
		// A null model gives switch off, empty rename and no rows. The rename is loaded only when
		// attach-current-file is set in the model.
		setAttachCurrentFile(data == null ? false : data.getAttachCurrentFile());
		setCurrentFileNameChange(data != null && data.getAttachCurrentFile() ? data.getCurrentFileNameChange() : "");
		
		getListAttachment().getItems().clear();
		if (data != null)
		{
			for (EmailAttachmentModel att : data.getAttachments())
			{
				// One row is built per model attachment, in model order.
				getListAttachment().getItems().add(new EmailAttachmentRow(att));
			}
		}
		
	}

	
}
