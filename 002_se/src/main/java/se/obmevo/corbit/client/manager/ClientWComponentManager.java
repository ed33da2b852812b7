/*
 * Keeps the client-side registry of workflow component types and the live component models, and
 * tells listeners when components are added, changed or removed. A setup pane registered with
 * registerSetupPane supplies a prototype model when registerClassID matches one of its supported
 * class IDs. createWComponent later copies the first prototype that accepts a class ID, either
 * from a plain ID or from an XML element that carries one. As data models are added or removed
 * through the inherited manager hooks, per-category counters are kept in JavaFX properties for
 * binding. Listener lists and JavaFX collections are created lazily.
 */
package se.obmevo.corbit.client.manager;

import com.pelbera.util.StringUtil;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWComponentUtil;
import se.obmevo.corbit.common.WComponentManagerListener;
import se.obmevo.corbit.common.WorkflowComponentCategoryType;

public class ClientWComponentManager extends AClientModelManager<IWComponentModel> implements IWComponentUtil {

	/**
	 * Transient, so it is null after deserialization; getListenerList recreates it on first use.
	 */
	protected transient EventListenerList						mlistenerList	= new EventListenerList();

	private transient ObservableList<AWorkflowComponentSetupPane<?>>	mlstSetupPane;
	private transient ObservableList<IWComponentModel> 				mlstClass;

    private IntegerProperty												mpropSourceCount;
	private IntegerProperty												mpropFilterCount;
	private IntegerProperty												mpropActionCount;
	

	public IntegerProperty actionCountProperty() {
        if (mpropActionCount == null) {
        	mpropActionCount = new SimpleIntegerProperty(this, "action count", 0);
        }
        return mpropActionCount;
    }
	

	@Override
	public void addWComponentManagerListener(WComponentManagerListener listener) {
		getListenerList().add(WComponentManagerListener.class, listener);
	}
	
	
	/**
	 * Builds a component from its XML form, then hands the same element to the new model so it can
	 * load its own state.
	 */
	public AWComponentModel createWComponent(Element elXML) throws InstantiationException, IllegalAccessException {
		AWComponentModel mod = null;
		String strClassID = "";
		try {
			strClassID = StringUtil.formatXML(elXML);
			// take the text value following the "classID" parameter name
			int iIndex = strClassID.indexOf("\"classID\"");
			iIndex = strClassID.indexOf(">", iIndex);
			strClassID = strClassID.substring(iIndex + 1, strClassID.indexOf("<", iIndex));
		} catch (IllegalArgumentException | TransformerException e) {
			e.printStackTrace();
		}
		mod = createWComponent(strClassID);
		if(mod != null) {
			mod.setXML(elXML);
		}
		return mod;
	}

	@Override
	public AWComponentModel createWComponent(String strClassID) throws InstantiationException, IllegalAccessException {
		AWComponentModel mod = null;
		// Locks on the class list so that a concurrent registerClassID cannot change it during the
		// scan.
		synchronized (getClasses()) {
			for (IWComponentModel cls : getClasses()) {
				if (cls.canCreateFromClassID(strClassID)) {
					mod = (AWComponentModel) cls.getClass().newInstance();
					break;
				}
			}
		}
		if (mod == null) {
			System.err.println("Can not create station component of class: " + strClassID);
		}
		return mod;
	}


	public IntegerProperty filterCountProperty() {
        if (mpropFilterCount == null) {
        	mpropFilterCount = new SimpleIntegerProperty(this, "filter count", 0);
        }
        return mpropFilterCount;
    }


	/**
	 * Swing's EventListenerList stores class/listener pairs in one flat array, so the loop steps
	 * by two and only calls entries registered under WComponentManagerListener.
	 */
	protected void fireClassAdded(String strClassID) {
		Object rglistener[] = getListenerList().getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == WComponentManagerListener.class) {
				((WComponentManagerListener) rglistener[i + 1]).workflowComponentClassAdded(strClassID);
			}
		}
		rglistener = null;

	}


	protected void fireClassRemoved(String strClassID) {
		Object rglistener[] = getListenerList().getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == WComponentManagerListener.class) {
				((WComponentManagerListener) rglistener[i + 1]).workflowComponentClassRemoved(strClassID);
			}
		}
		rglistener = null;
	}


	protected void fireComponentAdded(IWComponentModel mod) {
		Object rglistener[] = getListenerList().getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == WComponentManagerListener.class) {
				((WComponentManagerListener) rglistener[i + 1]).workflowComponentAdded(mod);
			}
		}
		rglistener = null;

	}


	protected void fireComponentChanged(IWComponentModel mod) {
		Object rglistener[] = getListenerList().getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == WComponentManagerListener.class) {
				((WComponentManagerListener) rglistener[i + 1]).workflowComponentChanged(mod);
			}
		}
		rglistener = null;
	}


	protected void fireComponentRemoved(IWComponentModel mod) {
		Object rglistener[] = getListenerList().getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == WComponentManagerListener.class) {
				((WComponentManagerListener) rglistener[i + 1]).workflowComponentRemoved(mod);
			}
		}
		rglistener = null;
	}

	public ObservableList<IWComponentModel> getClasses() {
		if (mlstClass == null) {
			mlstClass = FXCollections.observableArrayList();
		}
		return mlstClass;
	}

	/**
	 * Returns a new live view over the data models on each call, so later additions or removals
	 * show up in it without recalculation. Null entries and models of other categories are hidden.
	 */
	public ObservableList<?> getFilteredDataModels(final WorkflowComponentCategoryType category) {
		FilteredList<AWComponentModel> lstFiltered = null;
		synchronized (getDataModels()) {
			lstFiltered = new FilteredList(this.getDataModels());
			Predicate<AWComponentModel> p = new Predicate<AWComponentModel>() {
				@Override
				public boolean test(AWComponentModel t) {
					if (t != null && t.getCategory() == category) {
						return true;
					}
					return false;
				}
			};
			lstFiltered.setPredicate(p);
		}
		return lstFiltered;
	}

	protected EventListenerList getListenerList() {
        if (mlistenerList == null) {
        	mlistenerList = new EventListenerList();
        }
        return mlistenerList;
    }


	/**
	 * Linear search that returns the first model with an equal VCID, or null if there is none.
	 */
	@Override
	public IWComponentModel getModelWithVCID(String strVCID) {
		synchronized (getDataModels()) {
			for (IWComponentModel item : this.getDataModels()) {
				if (item.getVCID().equals(strVCID)) {
					return item;
				}
			}
		}
		return null;
	}
	
	
	public ObservableList<AWorkflowComponentSetupPane<?>> getSetupPanes() {
		if (mlstSetupPane == null) {
			mlstSetupPane = FXCollections.observableArrayList();
		}
		return mlstSetupPane;
	}

	@Override
	protected void itemsAdded(List<? extends IWComponentModel> lstData) {
		for (IWComponentModel mod : lstData) {
			switch (mod.getCategory()) {
			case SOURCE:
				sourceCountProperty().set(sourceCountProperty().get() + 1);
				break;
			case FILTER:
				filterCountProperty().set(filterCountProperty().get() + 1);
				break;
			case ACTION:
				actionCountProperty().set(actionCountProperty().get() + 1);
				break;
			case UNDEFINED:
				break;
			default:
				break;
			}
			fireComponentAdded(mod);
		}
	}
	
	
	@Override
	protected void itemsRemoved(List<? extends IWComponentModel> lstData) {
		for (IWComponentModel mod : lstData) {
			switch (mod.getCategory()) {
			case SOURCE:
				sourceCountProperty().set(sourceCountProperty().get() - 1);
				break;
			case FILTER:
				filterCountProperty().set(filterCountProperty().get() - 1);
				break;
			case ACTION:
				actionCountProperty().set(actionCountProperty().get() - 1);
				break;
			case UNDEFINED:
				break;
			default:
				break;
			}
			fireComponentRemoved(mod);
		}
	}

	/**
	 * Only the first setup pane whose supported IDs contain the class ID contributes a prototype.
	 * An ID with no matching pane adds nothing, so panes must be registered first. Registering the
	 * same ID twice adds a second prototype, but createWComponent only ever uses the first match.
	 */
	public void registerClassID(String strClassID) {
		System.out.println("  --> Registers workflow component class: " + strClassID);
		for (AWorkflowComponentSetupPane<?> pnl : getSetupPanes()) {
			if (pnl.getSupportedClassIDs().contains(strClassID)) {
				this.getClasses().add(pnl.createModel());
				break;
			}
		}
	}

	public void registerSetupPane(AWorkflowComponentSetupPane<?> pnl) {
		getSetupPanes().add(pnl);
	}


	@Override
	public void removeWComponentManagerListener(WComponentManagerListener listener) {
		getListenerList().remove(WComponentManagerListener.class, listener);
	}


	public IntegerProperty sourceCountProperty() {
        if (mpropSourceCount == null) {
        	mpropSourceCount = new SimpleIntegerProperty(this, "source count", 0);
        }
        return mpropSourceCount;
    }

	@Override
	protected void updateDataModel(IWComponentModel modSource, IWComponentModel modNew) {
		super.updateDataModel(modSource, modNew);
		fireComponentChanged(modSource);
	}


}
