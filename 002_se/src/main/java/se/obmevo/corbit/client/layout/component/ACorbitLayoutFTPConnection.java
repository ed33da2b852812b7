/*
 * Connects an FTP connection layout model to two editor panes stacked in a VBox: a basic setup
 * pane and an advanced pane wrapped in a titled pane. Subclasses supply both panes, and each pane
 * is built lazily on first access. When either pane's latestChangeTime property changes,
 * updateToModel copies the active basic fields into the model. In the other direction,
 * layoutModelChanged moves one shared listener from the old model to the new one, so that model
 * changes call updateFromModel, which refreshes the panes and shows or hides the advanced
 * container.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.fx.BTitledPane;
import com.pelbera.layout.component.ALayoutComponent;
import com.pelbera.util.TextUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.AFTPConnectionAdvancedPane;
import se.obmevo.corbit.client.AFTPConnectionSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.layout.model.ACorbitLayoutFTPConnectionModel;

public abstract class ACorbitLayoutFTPConnection<T extends ACorbitLayoutFTPConnectionModel> extends ALayoutComponent<T> {

	private ChangeListener<? super Number>mlistenerModelChange;
	private VBox mpnlContent;
	private AFTPConnectionSetupPane mpnlBasicSetup;
	private BTitledPane mpnlAdvancedContainer;
	private AFTPConnectionAdvancedPane mpnlAdvancedSetup;
	
	public ACorbitLayoutFTPConnection(T mod) {
		super(mod);
	}

	protected abstract AFTPConnectionAdvancedPane createAdvancedContent();
	protected abstract AFTPConnectionSetupPane createBasicContent();

	/**
	 * Creates the listener once and returns that same instance on every call, so
	 * layoutModelChanged removes from the old model exactly the listener it earlier added to it.
	 */
	private ChangeListener<? super Number> getListenerUpdate() {
		if (mlistenerModelChange == null) {
			mlistenerModelChange = new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateFromModel();
				}
			};
		}
		return mlistenerModelChange;
	}

	@Override
	public VBox getNode() {
		// Built only on the first call; the basic pane ends up above the advanced container
		// because the children are added in that order.
		if (mpnlContent == null) {
			mpnlContent = new VBox();
			mpnlContent.setSpacing(8);
			mpnlContent.getChildren().add(getPaneBasicSetup());
			mpnlContent.getChildren().add(getPaneAdvancedContainer());
		}
		return mpnlContent;
	}

	protected TitledPane getPaneAdvancedContainer() {
		if (mpnlAdvancedContainer == null) {
			mpnlAdvancedContainer = CorbitClientUtil.createTitledPane();
			mpnlAdvancedContainer.setContent(getPaneAdvancedSetup());
			// A maximum width of Double.MAX_VALUE lets the titled pane widen to fill its
			// container; the hgrow constraint only acts when the pane sits in a GridPane.
			mpnlAdvancedContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlAdvancedContainer, Priority.ALWAYS);
			mpnlAdvancedContainer.setText(TextUtil.get("advanced"));
		}
		return mpnlAdvancedContainer;
	}

	public AFTPConnectionAdvancedPane getPaneAdvancedSetup() {
		if (mpnlAdvancedSetup == null) {
			mpnlAdvancedSetup = createAdvancedContent();
			// Edits in the advanced pane also trigger updateToModel, although that method reads
			// values only from the basic pane.
			mpnlAdvancedSetup.latestChangeTimeProperty().addListener((ChangeListener<Number>)(observable, oldValue, newValue) -> {
				updateToModel();
            });
		}
		return mpnlAdvancedSetup;
	}

	public AFTPConnectionSetupPane getPaneBasicSetup() {
		if (mpnlBasicSetup == null) {
			mpnlBasicSetup = createBasicContent();
			mpnlBasicSetup.latestChangeTimeProperty().addListener((ChangeListener<Number>)(observable, oldValue, newValue) -> {
				updateToModel();
            });
		}
		return mpnlBasicSetup;
	}

	@Override
	protected void layoutModelChanged(T oldV, T newV ) {
		// The listener leaves the old model before the superclass switches models.
		if (oldV != null)oldV.latestChangeProperty().removeListener(getListenerUpdate());
		super.layoutModelChanged(oldV, newV);
		// It is attached to the new model only after updateFromModel has filled the panes from
		// that model.
		if (newV != null) {
			updateFromModel();
			newV.latestChangeProperty().addListener(getListenerUpdate());			
		}
	}

	private void updateFromModel() {
		
		// The active flag is always pushed to the pane, but the combo value is set only when the
		// model marks the connection type active.
		getPaneBasicSetup().setConnectionTypeActive(getLayoutModel().isConnectionTypeActive());
		if (getLayoutModel().isConnectionTypeActive()) {			
			getPaneBasicSetup().getComboConnectionType().setValue(getLayoutModel().getConnectionType());
		}

		getPaneBasicSetup().setServerAddressActive(getLayoutModel().isServerAddressActive());
		if (getLayoutModel().isServerAddressActive()) {
			getPaneBasicSetup().getTextFieldServerAddress().setText(getLayoutModel().getServerAddressText());
			getPaneBasicSetup().getTextFieldServerAddress().setPromptText(getLayoutModel().getServerAddressPrompt());
		}
		
		if (getLayoutModel().isAdvancedActive()) {
			// A null parent means the container is not attached, so it is appended below the basic
			// pane and is never added twice.
			if (getPaneAdvancedContainer().getParent() == null) {
				getNode().getChildren().add(getPaneAdvancedContainer());
			}		
		}else {
			// Removing a container that is not a child leaves the list unchanged.
			getNode().getChildren().remove(getPaneAdvancedContainer());
		}

	}

	private void updateToModel() {
		// Only the fields the model marks active are written; inactive fields keep their current
		// model values.
		if (getLayoutModel().isConnectionTypeActive()) {
			getLayoutModel().setConnectionType(getPaneBasicSetup().getConnectionType());
		}
		
		if (getLayoutModel().isServerAddressActive()) {
			getLayoutModel().setServerAddressText(getPaneBasicSetup().getServerAddress());
			// The prompt is read back from the text field itself, because the setup pane offers no
			// separate getter for it here.
			getLayoutModel().setServerAddressPrompt(getPaneBasicSetup().getTextFieldServerAddress().getPromptText());
		}

		if (getLayoutModel().isAdvancedActive()) {
		}
	}
}
