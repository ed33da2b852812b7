/*
 * Breadcrumb button for a layout component model. Its graphic is an HBox holding a label and, in
 * some cases, an info button. Hover changes on the button are written into the model's hover
 * state. The label takes its text from an input node looked up through WorkflowExportDialog by the
 * model's pane and reference UIDs, or else is bound to the model's human-readable text. The info
 * button shows the help pane while the mouse is held down and hides it on release.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.layout.ILayoutComponentModel;

import org.controlsfx.control.BreadCrumbBar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import se.obmevo.corbit.client.workflow.WorkflowExportDialog;
import se.obmevo.corbit.common.InputNode;

public class LayoutBreadCrumbButton extends BreadCrumbBar.BreadCrumbButton {
	/* Properties */
	private ObjectProperty<ILayoutComponentModel> mpropLayoutModel;

	/* Members */
	private HBox mpnlMain;
	private Label mlbl;
	private Button mbtnShowHelp;

	public LayoutBreadCrumbButton(ILayoutComponentModel mod) {
		// The button's own text stays empty; the visible text lives in the label inside the
		// graphic.
		super("");
		setLayoutModel(mod);
		setFocusTraversable( false );
		hoverProperty().addListener((obsHover, oldHover, newHover) -> {
			getLayoutModel().setHoverState(newHover);
		});
		setGraphic(getPaneMain());
		
		// The help button is added only when the model has a non-empty input reference UID.
		// Because it is appended after the label, it sits to the label's right.
		if (mod != null && !mod.getInputReferenceUID().isEmpty()) {
			getPaneMain().getChildren().add(getButtonShowHelp());
		}
		
		// A found node's text is copied once and will not follow later changes. The fallback
		// binding below keeps tracking the model's text.
		InputNode node = mod == null ? null : WorkflowExportDialog.getInputNode(getLayoutModel().getInputPaneUID(), getLayoutModel().getInputReferenceUID());
		if (node != null) {
			getLabel().setText(node.getText());
		}
		else if (mod != null) {
			getLabel().textProperty().bind( mod.componentHumanTextProperty() );
		}
		
	}

	private Button getButtonShowHelp() {
		if (mbtnShowHelp == null) {
			// Created lazily on first use and reused afterwards, so repeated calls return the same
			// button.
			mbtnShowHelp = new RoundButton(16);
			mbtnShowHelp.setGraphic(PelberaFXUtil.createCircleIconPane(16, 12, "info"));
			// Press and release work as a pair, so the help pane is visible only while the mouse
			// button is held.
			mbtnShowHelp.setOnMousePressed(evt -> {
				WorkflowExportDialog.highlightAndShowHelpPane(getLayoutModel().getInputPaneUID(), getLayoutModel().getInputReferenceUID(), mbtnShowHelp);
			});
			mbtnShowHelp.setOnMouseReleased(evt -> {
				WorkflowExportDialog.hideHelpPane();
			});
			
		}
		return mbtnShowHelp;
	}

	public Label getLabel() {
		if (mlbl == null) {
			mlbl = new Label();
		}
		return mlbl;
	}

	public ILayoutComponentModel getLayoutModel() {
		return layoutModelProperty().get();
	}

	public HBox getPaneMain() {
		if (mpnlMain == null) {
			// The pane and the label are both created lazily, so the constructor can call these
			// getters in any order and still gets the label as the pane's first child.
			mpnlMain = new HBox();
			mpnlMain.setSpacing(8);
			mpnlMain.getStyleClass().add("layout-breadcrumb-button");
			mpnlMain.getChildren().add(getLabel());
		}
		return mpnlMain;
	}

	private ObjectProperty<ILayoutComponentModel> layoutModelProperty() {
		if (mpropLayoutModel == null) {
			mpropLayoutModel = new SimpleObjectProperty<ILayoutComponentModel>(this, "layout model");
		}
		return mpropLayoutModel;
	}

	public void setLayoutModel(ILayoutComponentModel mod) {
		layoutModelProperty().set(mod);
	}
}
