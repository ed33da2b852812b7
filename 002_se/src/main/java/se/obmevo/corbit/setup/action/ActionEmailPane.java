/*
 * Setup pane for an email workflow action, with an SMTP choice, To/CC/BCC, subject and body inputs
 * that accept macros, and a collapsible attachments section. Each control is built the first time
 * its getter is called, and the shared invalidation listener is registered on it, so any edit is
 * reported. dataModelChanged copies the model's values into the controls, and updateToDataModel
 * copies them back; both cast the model to ActionEmailModel and then call the superclass.
 * fillContent stacks the name/description block, the main grid and the attachments container in
 * three rows of the grid that createContentPane returns.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.EmailAttachmentPane;
import se.obmevo.corbit.client.SMTPComboBox;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionEmailModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionEmailModel;
import se.obmevo.fx.control.MacroTextArea;
import se.obmevo.fx.control.MacroTextField;

public class ActionEmailPane extends AActionSetupPane {
	/**
	 * Attachment editor; the container's subtitle binding and the model load and save all go
	 * through this one instance.
	 */
	private EmailAttachmentPane mpnlAttachment;

	/**
	 * Inner grid holding the SMTP combo, the address and subject fields and the body; getPaneMC
	 * builds it once.
	 */
	private GridPane mpnlMC;
	
	private SMTPComboBox mcmbSMTP;
	private MacroTextField mtfSendTo;
	private MacroTextField mtfSendCC;
	private MacroTextField mtfSendBCC;
	private MacroTextField mtfEmailSubject;
	private Label mlblSendTo;
	private Label mlblSendCC;
	private Label mlblSendBCC;
	private Label mlblEmailSubject;


	private MacroTextArea mtaEmailBody;


	private Label mlblEmailBody;

	private BTitledPane mpnlAttachmentContainer;
	
	@Override
	protected Pane createContentPane() {
		// This must stay a GridPane because fillContent casts pnlContent to GridPane, and any
		// other Pane type would throw ClassCastException there.
		final GridPane pnl = new GridPane();
		pnl.setVgap(8);
		pnl.setMaxWidth(Double.MAX_VALUE);
		pnl.setMaxHeight(Double.MAX_VALUE);
		
		return pnl;
	}
	@Override
	public AWorkflowActionModel createModel() {
		// The casts in dataModelChanged and updateToDataModel need every model handed to them to
		// be an ActionEmailModel.
		return new ClientActionEmailModel();
	}
	
	@Override
	protected void dataModelChanged(final AWorkflowActionModel mod) {
		// Setting each control's text also fires the invalidation listeners registered in the
		// getters.
		getPaneAttachment().setModel((ActionEmailModel)mod);
		
		getComboSMTP().setSelectedSMTPVCID(((ActionEmailModel)mod).getSMTPVCID());

		getInputSendTo().setText(((ActionEmailModel)mod).getSendTo());
		getInputSendCC().setText(((ActionEmailModel)mod).getSendCC());
		getInputSendBCC().setText(((ActionEmailModel)mod).getSendBCC());
		getInputEmailSubject().setText(((ActionEmailModel)mod).getEmailSubject());
		getInputEmailBody().setText(((ActionEmailModel)mod).getEmailBody());
		
		// The superclass runs only after every email field holds the new model's values.
		super.dataModelChanged(mod);
	}
	@Override
	protected void fillContent(final Pane pnlContent) {
		((GridPane)pnlContent).add(getNameAndDescription(), 0, 0);
		GridPane.setHgrow(getNameAndDescription(), Priority.ALWAYS);


		((GridPane)pnlContent).add(getPaneMC(), 0, 1);
		// Vertical grow on the inner grid, together with the body area's own vertical grow, lets
		// extra height reach the body text area.
		GridPane.setVgrow(getPaneMC(), Priority.ALWAYS);
		GridPane.setHgrow(getPaneMC(), Priority.ALWAYS);
		
		((GridPane)pnlContent).add(getPaneAttachmentContainer(), 0, 2);
		GridPane.setHgrow(getPaneAttachmentContainer(), Priority.ALWAYS);
	}
	private SMTPComboBox getComboSMTP() {
		if (mcmbSMTP == null) {
			mcmbSMTP = new SMTPComboBox();
			// Choosing a different SMTP entry counts as an edit, as text changes do.
			mcmbSMTP.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbSMTP;
	}
	@Override
	protected String getDefaultNameFromUI() {		
		// The result is the localized "sendEmail" text plus one trailing space; if that text were
		// X, the name would be "X ".
		return new StringBuilder(TextUtil.get("sendEmail")).append(" ").toString();
	}
	private Label getLabelEmailBody() {
		if (mlblEmailBody == null) {
			mlblEmailBody = new Label(TextUtil.get("emailBody"));
		}
		return mlblEmailBody;
	}

	private Label getLabelEmailSubject() {
		if (mlblEmailSubject == null) {
			mlblEmailSubject = new Label(TextUtil.get("emailSubject"));
		}
		return mlblEmailSubject;
	}

	private Label getLabelSendBCC() {
		if (mlblSendBCC == null) {
			mlblSendBCC = new Label(TextUtil.get("emailSendBCC"));
		}
		return mlblSendBCC;
	}
	
	private Label getLabelSendCC() {
		if (mlblSendCC == null) {
			mlblSendCC = new Label(TextUtil.get("emailSendCC"));
		}
		return mlblSendCC;
	}
	
	private Label getLabelSendTo() {
		if (mlblSendTo == null) {
			mlblSendTo = new Label(TextUtil.get("emailSendTo"));
		}
		return mlblSendTo;
	}
	
	private MacroTextArea getInputEmailBody() {
		if (mtaEmailBody == null) {
			// Each macro input is given the full macro list.
			mtaEmailBody = new MacroTextArea(CorbitClientUtil.getMacroListFull());
			mtaEmailBody.setMaxWidth(Double.MAX_VALUE);
			mtaEmailBody.setMaxHeight(Double.MAX_VALUE);
			mtaEmailBody.textProperty().addListener(getInvalidationListener());
		}
		return mtaEmailBody;
	}
	private MacroTextField getInputEmailSubject() {
		if (mtfEmailSubject == null) {
			mtfEmailSubject = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfEmailSubject.setMaxWidth(Double.MAX_VALUE);
			mtfEmailSubject.textProperty().addListener(getInvalidationListener());
		}
		return mtfEmailSubject;
	}
	private MacroTextField getInputSendBCC() {
		if (mtfSendBCC == null) {
			mtfSendBCC = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfSendBCC.setMaxWidth(Double.MAX_VALUE);
			mtfSendBCC.textProperty().addListener(getInvalidationListener());
		}
		return mtfSendBCC;
	}
	private MacroTextField getInputSendCC() {
		if (mtfSendCC == null) {
			mtfSendCC = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfSendCC.setMaxWidth(Double.MAX_VALUE);
			mtfSendCC.textProperty().addListener(getInvalidationListener());
		}
		return mtfSendCC;
	}
	private MacroTextField getInputSendTo() {
		if (mtfSendTo == null) {
			mtfSendTo = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfSendTo.setMaxWidth(Double.MAX_VALUE);
			mtfSendTo.textProperty().addListener(getInvalidationListener());
		}
		return mtfSendTo;
	}
	private EmailAttachmentPane getPaneAttachment() {
		if (mpnlAttachment == null) {
			mpnlAttachment = new EmailAttachmentPane();
			
			// Attachment edits are seen only through changes to the pane's latest-change-time
			// property.
			mpnlAttachment.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlAttachment;
	}
	private BTitledPane getPaneAttachmentContainer() {
		if (mpnlAttachmentContainer == null) {
			mpnlAttachmentContainer = new BTitledPane();
			mpnlAttachmentContainer.setContent(getPaneAttachment());
			mpnlAttachmentContainer.setText(TextUtil.get("attachments"));

			// The subtitle is "# " followed by the attachment count, so 3 attachments give "# 3".
			// It is recomputed only when latestChangeTime changes, so a count change that leaves
			// that property untouched does not refresh it.
			mpnlAttachmentContainer.collapsedSubtitleProperty().bind(Bindings.createStringBinding(()->{
				return new StringBuilder("# ").append(getPaneAttachment().getAttachmentCount()).toString();}
				, getPaneAttachment().latestChangeTimeProperty()));
			// The expanded and collapsed headers show the same count.
			mpnlAttachmentContainer.expandedSubtitleProperty().bind(mpnlAttachmentContainer.collapsedSubtitleProperty());
			
			// The container starts collapsed, so only the count subtitle shows at first.
			mpnlAttachmentContainer.setExpanded(false);
		}
		return mpnlAttachmentContainer;
	} 
	private GridPane getPaneMC() {
		if (mpnlMC == null) {
			mpnlMC = new GridPane();
			mpnlMC.setVgap(8);
			mpnlMC.setHgap(8);
			
			// iRow moves on after each full row: row 0 holds the combo across both columns, rows 1
			// to 4 hold label/input pairs, row 5 the body label and row 6 the body area.
			int iRow = 0;
			mpnlMC.add(getComboSMTP(), 0, iRow++, 2, 1);
			
			mpnlMC.add(getLabelSendTo(), 0, iRow, 1, 1);
			mpnlMC.add(getInputSendTo(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getInputSendTo(), Priority.ALWAYS);
			
			mpnlMC.add(getLabelSendCC(), 0, iRow, 1, 1);
			mpnlMC.add(getInputSendCC(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getInputSendCC(), Priority.ALWAYS);
			
			mpnlMC.add(getLabelSendBCC(), 0, iRow, 1, 1);
			mpnlMC.add(getInputSendBCC(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getInputSendBCC(), Priority.ALWAYS);
			
			mpnlMC.add(getLabelEmailSubject(), 0, iRow, 1, 1);
			mpnlMC.add(getInputEmailSubject(), 1, iRow++, 1, 1);
			GridPane.setHgrow(getInputEmailSubject(), Priority.ALWAYS);
			// A 5-pixel top margin separates the subject row from the address rows.
			GridPane.setMargin(getLabelEmailSubject(), new Insets(5, 0, 0, 0));
			GridPane.setMargin(getInputEmailSubject(), new Insets(5, 0, 0, 0));
			
			mpnlMC.add(getLabelEmailBody(), 0, iRow++, 2, 1);
			// A larger 13-pixel top margin sets the body label apart from the single-line fields.
			GridPane.setMargin(getLabelEmailBody(), new Insets(13, 0, 0, 0));
			mpnlMC.add(getInputEmailBody(), 0, iRow++, 2, 1);
			GridPane.setHgrow(getInputEmailBody(), Priority.ALWAYS);
			GridPane.setVgrow(getInputEmailBody(), Priority.ALWAYS);
		}
		return mpnlMC;
	}
	@Override
	public List<String> getSupportedClassIDs() {
		// The only class ID this pane handles.
		return Arrays.asList("system.action.email");
	}
	
	@Override
	protected void updateToDataModel(final AWorkflowActionModel mod) {
		getPaneAttachment().saveToModel((ActionEmailModel)mod);

		((ActionEmailModel)mod).setSMTPVCID(getComboSMTP().getValue() == null ? "" : getComboSMTP().getValue().getVCID());

		((ActionEmailModel)mod).setSendTo(getInputSendTo().getText());		
		((ActionEmailModel)mod).setSendCC(getInputSendCC().getText());
		((ActionEmailModel)mod).setSendBCC(getInputSendBCC().getText());
		((ActionEmailModel)mod).setEmailSubject(getInputEmailSubject().getText());

		((ActionEmailModel)mod).setEmailBody(getInputEmailBody().getText());
		
		// The superclass runs after all email fields are written into the model.
		super.updateToDataModel(mod);
	}
}
