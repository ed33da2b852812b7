/*
 * Base for the setup panes of layout components, holding one content pane built through the
 * overridable createPaneContent() and a property for the component being edited. Setting that
 * property moves one cached change listener from the old component's latestChangeTimeProperty to
 * the new one and calls layoutComponentChanged(). Each later change-time update calls
 * layoutComponentChanged() again. Both hooks run inside this class's constructor, before subclass
 * field initializers and constructor bodies.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.fx.AChangePane;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutComponentSetupPane;
import com.pelbera.layout.component.ALayoutComponent;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public abstract class ALayoutComponentSetupPane<T extends ILayoutComponentModel> extends AChangePane
		implements ILayoutComponentSetupPane {

	private Pane mpnlContent;

	private ObjectProperty<ALayoutComponent<T>> mpropLayoutComponent;
	private ChangeListener<Number> mlistenerComponentChange;

	public ALayoutComponentSetupPane(ALayoutComponent<T> comp) {

		getStyleClass().add("layout-setup-pane");

		/* Add layout content. */
		getChildren().add(getPaneContent());

		/* Initiate layout component. */
		setLayoutComponent(comp);
	}

	@Override
	protected void clearImpl() {
	}

	protected Pane createPaneContent() {
		VBox pnl = new VBox();
		pnl.setSpacing(8);
		return pnl;
	}

	protected Label createTitleLabel(String strText) {
		Label lbl = new Label();
		lbl.setText(strText);
		lbl.getStyleClass().add("subheader");
		return lbl;
	}

	public ALayoutComponent<T> getLayoutComponent() {
		return layoutComponentProperty().get();
	}

	public abstract String getLayoutID();

	public T getLayoutModel() {
		// Null when no component is set, so callers must have a component before they use the
		// result.
		return getLayoutComponent() == null ? null : getLayoutComponent().getLayoutModel();
	}

	/**
	 * Created once and then reused, so removeListener on the old component receives the same
	 * instance that was added earlier; a fresh listener on each call would never be removed.
	 */
	private ChangeListener<? super Number> getListenerComponentChange() {
		if (mlistenerComponentChange == null) {
			mlistenerComponentChange = new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					layoutComponentChanged();
				}
			};
		}
		return mlistenerComponentChange;
	}

	protected Pane getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = createPaneContent();
			mpnlContent.getStyleClass().add("setup-content");
		}
		return mpnlContent;
	}

	protected void layoutComponentChanged() {

	}

	private ObjectProperty<ALayoutComponent<T>> layoutComponentProperty() {
		if (mpropLayoutComponent == null) {
			mpropLayoutComponent = new SimpleObjectProperty<>(this, "layout component");
			// Runs only when the stored component actually changes, so a null component passed at
			// construction fires nothing and skips layoutComponentChanged().
			mpropLayoutComponent.addListener((observable, oldValue, newValue) -> {
				if (oldValue != null) {
					oldValue.latestChangeTimeProperty().removeListener(getListenerComponentChange());
				}
				if (newValue != null) {
					newValue.latestChangeTimeProperty().addListener(getListenerComponentChange());
				}
				layoutComponentChanged();
			});
		}
		return mpropLayoutComponent;
	}

	/**
	 * Private and called only from the constructor, so each pane edits one component for its whole
	 * life.
	 */
	private void setLayoutComponent(ALayoutComponent<T> comp) {
		layoutComponentProperty().set(comp);
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing setup pane. The rotation applies
	 * to the content node itself: dRotate 90 turns the content a quarter turn clockwise inside the
	 * titled pane.
	 */
	public class RotatedTitledPane extends TitledPane {

		public RotatedTitledPane(String strTitle, Node nodeContent, double dRotate) {
			setText(strTitle);
			setContent(nodeContent);
			nodeContent.setRotate(dRotate);
		}
	}
}
