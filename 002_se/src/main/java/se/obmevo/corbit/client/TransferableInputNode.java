/*
 * Ties an input node to the setup pane it belongs to and to a layout component, under a random
 * UUID made at construction. The constructor binds the layout model's input reference UID to the
 * input node's, so the layout follows later changes there. It also passes the pane's UID to the
 * layout model once. Each property is created on first access through its getter.
 */
package se.obmevo.corbit.client;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.component.ALayoutComponent;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import se.obmevo.corbit.common.InputNode;

public class TransferableInputNode {
	private String mstrUID;
	private ObjectProperty<InputNode> mpropNode;
	private ObjectProperty<ACorbitTransferableSetupPane<?>> mpropSetupPane;
	private ObjectProperty<ALayoutComponent<? extends ILayoutComponentModel>> mpropLayoutComponent;
	
	/**
	 * pnl and cmpLayout must be non-null, since both are dereferenced here.
	 */
	public TransferableInputNode(ACorbitTransferableSetupPane<?> pnl, InputNode node, ALayoutComponent<? extends ILayoutComponentModel> cmpLayout) {
		// A fresh UUID per instance, which is the key TransferUtil.getTransferable searches by.
		mstrUID = java.util.UUID.randomUUID().toString();

		this.setupPaneProperty().set(pnl);
		this.nodeProperty().set(node);

		// One-way binding: while bound, the layout model's input reference UID follows the node's
		// and cannot be set directly.
		cmpLayout.getLayoutModel().inputReferenceUIDProperty().bind(node.inputReferenceUIDProperty());
		// Read once at construction; unlike the reference UID, this value is not bound.
		cmpLayout.getLayoutModel().setInputPaneUID(pnl.getPaneUID());
		this.layoutComponentProperty().set(cmpLayout);
	}
	
	public InputNode getInputNode() {
		return this.nodeProperty().get();
	}
	
	public ALayoutComponent<? extends ILayoutComponentModel> getLayoutComponent() {
		return this.layoutComponentProperty().get();
	}
	
	public ACorbitTransferableSetupPane<?> getSetupPane() {
		return this.setupPaneProperty().get();
	}
	
	public String getUID() {
		return mstrUID;
	}
	
	public ObjectProperty<ALayoutComponent<? extends ILayoutComponentModel>> layoutComponentProperty() {
		if (mpropLayoutComponent == null) {
			mpropLayoutComponent = new SimpleObjectProperty<>(this, "layout component");
		}
		return mpropLayoutComponent;
	}
	
	public ObjectProperty<InputNode> nodeProperty() {
		if (mpropNode == null) {
			mpropNode = new SimpleObjectProperty<>(this, "node");
			mpropNode.addListener((o, oldV, newV) -> {
				
			});
		}
		return mpropNode;
	}
	
	public ObjectProperty<ACorbitTransferableSetupPane<?>> setupPaneProperty() {
		if (mpropSetupPane == null) {
			mpropSetupPane = new SimpleObjectProperty<>(this, "setup pane");
		}
		return mpropSetupPane;
	}
}
