/*
 * Shows a workflow map node that stands for the workflow's sources: a title, a label counting
 * them, a button that opens a pop-over list of them, and one bottom output connector. It keeps a
 * SourceRenderer for each source-category model. The renderers are first built in the constructor
 * from the view's workflow items, then kept in step with the view's sources list through a change
 * listener. The count label and the sorted pop-over list both read that one renderer list, so any
 * add or remove updates both. Each renderer opens an editor on double-click and has a delete
 * button that removes its model from the view's workflow items.
 */
package se.obmevo.corbit.client.workflow.control;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.source.SourceRenderer;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class WorkflowMapSourceView extends WorkflowMapComponentView {

	private WorkflowMapView						mview;
	private WorkflowMapComponentOutput			mnodeOutput;
	private ObservableList<SourceRenderer>		mlstSourceRenderer;
	private ListView<SourceRenderer>			mpnlSourceList;
	private Label								mlblSourceCount;
	private RoundButton							mbtnShowSources;
	private PopOver								mpopSources;

	public WorkflowMapSourceView(WorkflowMapView view) {
		super();
		getStyleClass().add(WorkflowComponentCategoryType.SOURCE.getCategory());
		getOutputNodes().add(getOutputNode());
		getLabelTitle().setGraphic(null);
		titleProperty().set(TextUtil.get("sources"));
		// The view must be stored before the listener below is attached, because getView() reads
		// this field and would return null otherwise.
		mview = view;
		getView().getSources().addListener(new ListChangeListener<IWComponentModel>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends IWComponentModel> c) {
				while (c.next()) {
					for (IWComponentModel child : c.getAddedSubList()) {
						possiblyAddSource(child);
					}

					// Only the first renderer showing the removed model is dropped
					for (IWComponentModel child : c.getRemoved()) {
						for (SourceRenderer rendTmp : getSourceRenderers()) {
							if (rendTmp.getStationComponentModel().equals(child)) {
								getSourceRenderers().remove(rendTmp);
								// Breaking right after the remove stops the loop from going on
								// over a list it has just changed, which would throw
								// ConcurrentModificationException.
								break;
							}
						}

					}
				}
			}
		});

		// Seeds renderers from items already in the view; later additions arrive through the
		// sources listener above.
		for ( IWComponentModel child : view.getWorkflowItems()) {
			possiblyAddSource(child);
		}
		tooltipProperty().unbind();
	}

	@Override
	protected Node createHideableContentPane() {
		return null;
	}

	@Override
	protected Pane createStaticContentPane() {
		HBox pnl = new HBox();
		pnl.setSpacing(13);
		pnl.getChildren().add(getLabelSourceCount());
		pnl.getChildren().add(getButtonShowSources());
		// Letting the label grow pushes the button to the right end of the row.
		HBox.setHgrow(getLabelSourceCount(), Priority.ALWAYS);
		return pnl;
	}

	@Override
	protected Pane createTitlePane() {

		HBox pnl = new HBox();
		pnl.setSpacing(13);
		pnl.getChildren().add(getLabelTitle());
		return pnl;
	}

	private RoundButton getButtonShowSources() {
		if (mbtnShowSources == null) {
			mbtnShowSources = new RoundButton(22);
			mbtnShowSources.setGraphic(PelberaFXUtil.createCircleIconPane(16, new String[] { "edit" }));
			mbtnShowSources.setOnAction(e -> showSources());
		}
		return mbtnShowSources;
	}

	@Override
	public WorkflowMapComponentInput getInputNode() {
		// With a null input, the skin adds no input child and no left connector, so only the
		// bottom output appears.
		return null;
	}

	private Label getLabelSourceCount() {
		if (mlblSourceCount == null) {
			mlblSourceCount = new Label();
			mlblSourceCount.setMaxWidth(Double.MAX_VALUE);
			mlblSourceCount.getStyleClass().add("source-count");
			// The binding depends on the renderer list itself, so any add or remove recomputes it.
			// With no renderers it shows the noSourcesAdded text, and with three it shows the
			// sourceCount text followed by ": 3".
			mlblSourceCount.textProperty().bind(Bindings.createStringBinding(() -> {
				String strText = TextUtil.get("noSourcesAdded");
				if (getSourceRenderers().size() > 0) {
					strText = TextUtil.get("sourceCount") + ": " + getSourceRenderers().size();

				}
				return strText;

			}, getSourceRenderers()));
		}
		return mlblSourceCount;
	}

	public WorkflowMapComponentOutput getOutputNode() {
		if (mnodeOutput == null) {
			mnodeOutput = new WorkflowMapComponentOutput();
			mnodeOutput.getStyleClass().add("blue");
			mnodeOutput.setComponentVIID("INITIAL");
			mnodeOutput.setUID("INITIAL");
			// The skin files this output under BOTTOM in its connector map and centres it on the
			// bottom edge.
			mnodeOutput.setSide(Side.BOTTOM);
			mnodeOutput.getChildren().add(PelberaFXUtil.createCircleIconPane(12, new String[] { "arrow-down" }));
		}
		return mnodeOutput;
	}

	private ListView<SourceRenderer> getPaneSourceList() {
		if (mpnlSourceList == null) {
			// If creation throws, the field stays null and null is returned, and the next call
			// tries again.
			try {
				mpnlSourceList = CorbitClientUtil.createMiniListSource(evt -> {
				});
				// The SortedList is a view over the same renderer list, ordered by model name
				// ignoring case, so changes made through getSourceRenderers show up here.
				mpnlSourceList.setItems(new SortedList<>(getSourceRenderers(), (o1, o2) -> {

					return o1.getStationComponentModel().getName().compareToIgnoreCase(o2.getStationComponentModel().getName());
				}));
			} catch (InstantiationException | IllegalAccessException e) {

			}

		}
		return mpnlSourceList;
	}

	protected PopOver getPopSources() {
		if (mpopSources == null) {
			mpopSources = PelberaFXUtil.createPopOver(true);
			mpopSources.setTitle(TextUtil.get("sources"));
			mpopSources.setContentNode(getPaneSourceList());
			mpopSources.setAnimated(true);
		}
		return mpopSources;
	}

	public ObservableList<SourceRenderer> getSourceRenderers() {
		if (mlstSourceRenderer == null) {
			mlstSourceRenderer = FXCollections.observableArrayList();
		}
		return mlstSourceRenderer;
	}

	@Override
	public String getVIID() {
		return "sources";
	}

	private WorkflowMapView getView() {
		return mview;
	}

	@Override
	public boolean isDragable() {
		return true;
	}

	private void possiblyAddSource(IWComponentModel child) {
		// Models of other categories are ignored. A SOURCE model is cast to AWorkflowSourceModel,
		// so it must be of that type or the cast throws.
		if (child.getCategory() == WorkflowComponentCategoryType.SOURCE) {
			SourceRenderer rend = new SourceRenderer();
			rend.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
				if (evt.getClickCount() == 2) {
					if (!evt.isPopupTrigger()) {
						CorbitClientUtil.editWorkflowComponent(child);
					}
				}
			});

			RoundButton btn = null;

			btn = new RoundButton(16);
			btn.setGraphic(PelberaFXUtil.createCircleIconPane(12, new String[] { "delete" }));
			btn.setOnAction(evt -> {
				// This removes the model from the view's workflow items only; the renderer itself
				// is removed by the sources listener in the constructor.
				getView().getWorkflowItems().remove(child);
			});
			rend.setLeft(btn);

			rend.setStationComponentModel((AWorkflowSourceModel) child);
			getSourceRenderers().add(rend);

			rend = null;
			btn = null;
		}

	}

	private void showSources() {
		getPopSources().show(getButtonShowSources());
	}

}
