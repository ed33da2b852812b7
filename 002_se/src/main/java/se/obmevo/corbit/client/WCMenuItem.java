/*
 * Menu entry that shows one workflow component through a renderer chosen by the model's type
 * (source, filter or action), with a round add button on its left. The add button and the item's
 * own action both call handle, which adds the model to the owning menu's WorkflowMapView using the
 * same type tests. A double click opens the component for editing. Components that are not actions
 * are disabled while an equal model is among the view's workflow items.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;

import javafx.beans.binding.Bindings;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.input.MouseEvent;

import se.obmevo.corbit.client.action.ActionRenderer;
import se.obmevo.corbit.client.filter.FilterRenderer;
import se.obmevo.corbit.client.source.SourceRenderer;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class WCMenuItem extends CustomMenuItem {
	private WCMenu mmenu;
	private IWComponentModel mmod;

	public WCMenuItem(WCMenu menu, IWComponentModel mod) {
		super();

		mmod = mod;
		mmenu = menu;

        // Type tests run in the order source, filter, action, so a model matching more than one is
        // rendered as the first it matches.
        final AWorkflowComponentRenderer<?> renderer;
        RoundButton btn = null;

		if (mod instanceof AWorkflowSourceModel) {
			renderer = new SourceRenderer();
			((SourceRenderer) renderer).setStationComponentModel((AWorkflowSourceModel) mod);
		}
		else if (mod instanceof AStationFilterModel) {
			renderer = new FilterRenderer();
			((FilterRenderer) renderer).setStationComponentModel((AStationFilterModel) mod);
		}
		else if (mod instanceof AWorkflowActionModel) {
			renderer = new ActionRenderer();
			((ActionRenderer) renderer).setStationComponentModel((AWorkflowActionModel) mod);
		}
		else {
			renderer = null;
		}

		btn = new RoundButton(16.0f);
		btn.setGraphic(PelberaFXUtil.createCircleIconPane(12, new String[] { "add" }));
		btn.setOnAction(evt -> {
			handle();
			evt.consume();
		});

		renderer.setLeft(btn);

		renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
			// Only a double click that is not a popup trigger opens the editor, so a context-menu
			// click does not.
			if (evt.getClickCount() == 2 && evt.isPopupTrigger() == false) {
				CorbitClientUtil.editWorkflowComponent(this.getModel());
			}
		});

		// Action components can be added any number of times. Any other category is disabled once
		// an equal model is in the view's workflow items. The binding recomputes whenever that
		// list changes, because the list is passed as its dependency.
		if (mod.getCategory() != WorkflowComponentCategoryType.ACTION) {
			renderer.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				for (IWComponentModel modTmp : this.getMenu().getView().getWorkflowItems()) {
					if (modTmp.equals(mod)) {
						return true;
					}
				}
				return false;
			} , getMenu().getView().getWorkflowItems()));
		}

		this.setOnAction(evt -> {
			handle();
		});

		this.setContent(renderer);
	}

	private WCMenu getMenu() {
		return mmenu;
	}

	public IWComponentModel getModel() {
		return mmod;
	}

	/**
	 * Uses the same type order as the constructor; a model of any other type leaves the view
	 * unchanged.
	 */
	private void handle() {
		if (getModel() instanceof AWorkflowSourceModel) {
			getMenu().getView().addSource((AWorkflowSourceModel) getModel());
		}
		else if (getModel() instanceof AStationFilterModel) {
			getMenu().getView().addFilter((AStationFilterModel) getModel());
		}
		else if (getModel() instanceof AWorkflowActionModel) {
			getMenu().getView().addAction((AWorkflowActionModel) getModel());
		}
	}
}
