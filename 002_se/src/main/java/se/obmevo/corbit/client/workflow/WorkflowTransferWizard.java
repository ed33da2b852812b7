/*
 * Keeps an observable list of wizard pages, each made by copying the root grid model, and builds
 * the transfer XML from the workflow and those pages. Adding or removing a page goes through the
 * list listener, which attaches or detaches the page under the layout root and keeps the
 * page-count property equal to the list size. The first access to the page list copies the root
 * instance, so the root must be set first, as the constructor does. The workflow must be set with
 * setStation before getXMLDoc or export is called, because the setup section serialises it.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;
import com.pelbera.layout.LayoutGridModel;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.FileUtil;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.TransferType;
import se.obmevo.corbit.client.layout.model.CorbitLayoutRootModel;
import se.obmevo.corbit.common.AWorkflowModel;

public class WorkflowTransferWizard extends ObjectBinding<WorkflowTransferWizard> {
	
	private ObjectProperty<AWorkflowModel> mpropStation;
	private ObjectProperty<ILayoutContainerModel> mpropLayoutRoot;
	private ObjectProperty<LayoutGridModel> mpropRootInstance;
	private ObservableList<LayoutGridModel> mlstPages;
	private IntegerProperty mpropPageCount;
	private ListChangeListener<? super ILayoutComponentModel> mlistenerChildren;
	
	/**
	 * The root is stored before anything reads the pages, because the first getPages call creates
	 * the first page by copying it.
	 */
	public WorkflowTransferWizard(LayoutGridModel root) {
		super();
		
		rootInstanceProperty().set(root);
	}
	
	/**
	 * An XPath, I/O or illegal-argument failure while copying is printed and no page is added. A
	 * successful add fires the list listener, which attaches the page to the layout root and
	 * updates the page count.
	 */
	public void addPage() throws InstantiationException, IllegalAccessException {
		LayoutGridModel page = null;
		
		try {
			page = (LayoutGridModel)rootInstanceProperty().get().copyLayoutModel();
			getPages().add(page);
		} catch (XPathExpressionException | IllegalArgumentException |  IOException e) {
			e.printStackTrace();
		}
		
		page = null;
	}

	private void childrenAdded(List<? extends ILayoutComponentModel> lstComp) {
		for (ILayoutComponentModel model : lstComp) {
			
		}
	}
	
	private void childrenRemoved(List<? extends ILayoutComponentModel> lstComp) {
		for (ILayoutComponentModel model : lstComp) {
			
		}
	}
	
	/**
	 * Empties the list, then adds one fresh copy of the root, so when the copy succeeds exactly
	 * one page remains.
	 */
	public void clear() {
		getPages().clear();
		
		try {
			addPage();
		} catch (InstantiationException | IllegalAccessException e) {
		}
	}
	
	/**
	 * The binding's value is the wizard itself.
	 */
	@Override
	protected WorkflowTransferWizard computeValue() {
		return this;
	}

	public void export(File fileExport) throws IOException, TransformerException {
		FileUtil.writeFile(fileExport.toPath(), StringUtil.formatXML(getXMLDoc()), false);
	}

	private ILayoutContainerModel getLayoutRoot() {
		return layoutRootProperty().get();
	}
	
	/**
	 * A single listener instance is created lazily and reused, so the removeListener call in
	 * pagesRemoved detaches the same object that pagesAdded attached.
	 */
	private ListChangeListener<? super ILayoutComponentModel> getListenerChildren() {
		if (mlistenerChildren == null) {
			mlistenerChildren = new ListChangeListener<ILayoutComponentModel>() {
				
				@Override
				public void onChanged(final ListChangeListener.Change<? extends ILayoutComponentModel> c) {
					while (c.next()) {
						if (!c.getRemoved().isEmpty()) {
							childrenRemoved(c.getRemoved());
						}
						if (!c.getAddedSubList().isEmpty()) {
							childrenAdded(c.getAddedSubList());
						}
					}
				}
			};
		}
		return mlistenerChildren; 
	}

	public int getPageCount() {
		return pageCountProperty().get();
	}
	
	/**
	 * The list is created on first access with its listener registered before the first page is
	 * added, so that page is attached to the layout root and counted like any later page.
	 */
	public ObservableList<LayoutGridModel> getPages() {
		if (mlstPages == null) {
			mlstPages = FXCollections.observableArrayList();
			mlstPages.addListener(new ListChangeListener<LayoutGridModel>() {
				
				@Override
				public void onChanged(final ListChangeListener.Change<? extends LayoutGridModel> c) {
					while (c.next()) {
						if (!c.getRemoved().isEmpty()) {
							pagesRemoved(c.getRemoved());
						}
						if (!c.getAddedSubList().isEmpty()) {
							pagesAdded(c.getAddedSubList());
						}
					}
					// Set once after every sub-change has been handled, from the final list size.
					pageCountProperty().set(c.getList().size());
				}
			});
			
			try {
				addPage();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return mlstPages;
	}

	public AWorkflowModel getWorkflow() {
		return stationProperty().get();
	}

	/**
	 * Pages without content are skipped, and the import-wizard element is only created for the
	 * first page that has content. For example, pages [empty, A, B] give page-index 0 for A, 1 for
	 * B, and page-count 2; with no content pages there is no import-wizard and page-count is 0.
	 */
	public Document getXMLDoc() throws IOException {
		Document doc = StringUtil.getEmptyDocument("corbit-transfer");
		Element elRoot = doc.getDocumentElement(), elWizard = null, elPage = null, elSetup = null;
		AWorkflowModel modWorkflow = null;
		int iPage = 0;
		
		elRoot.setAttribute("transfer-version", CorbitClientUtil.TRANSFER_VERSION + "");
		elRoot.setAttribute("transfer-type", TransferType.WORKFLOW.getValue());
		elRoot.setAttribute("component-type", "workflow");
		elRoot.setAttribute("created", CommonUtil.getTime("yyyy-MM-dd HH:mm:ss"));
		
		elSetup = doc.createElement("setup");
		// The station's XML is loaded into a separate ClientWorkflowModel, so resetForExport acts
		// on that model and not on the one returned by getWorkflow.
		modWorkflow = new ClientWorkflowModel();
		modWorkflow.setXML(getWorkflow().toXML());
		modWorkflow.resetForExport();
		// adoptNode takes the element into this document before it is appended; DOM rejects
		// appending a node owned by another document.
		elSetup.appendChild(doc.adoptNode(modWorkflow.toXML()));
		elRoot.appendChild(elSetup);
		
		for (LayoutGridModel root : getPages()) {
			if (!root.hasContent()) {
				continue;
			}

			if (elWizard == null) {
				elWizard = doc.createElement("import-wizard");
				elRoot.appendChild(elWizard);
			}
			
			elPage = doc.createElement("page");
			elPage.setAttribute("page-index", iPage + "");
			iPage ++;
			
			elPage.appendChild(doc.adoptNode(root.getLayoutXML()));
			elWizard.appendChild(elPage);
		}
		
		elRoot.setAttribute("page-count", iPage + "");
		
		elRoot = null;
		elPage = null;
		modWorkflow = null;
		
		return doc;
	}
	
	/**
	 * Defaults to a new CorbitLayoutRootModel; every page in the list is kept among its layout
	 * children.
	 */
	public ObjectProperty<ILayoutContainerModel> layoutRootProperty() {
		if (mpropLayoutRoot == null) {
			mpropLayoutRoot = new SimpleObjectProperty<ILayoutContainerModel>(this, "layout root", new CorbitLayoutRootModel());
		}
		return mpropLayoutRoot;
	}
	
	/**
	 * The initial value comes from getPages, which on first use may itself create the list and its
	 * first page.
	 */
	public IntegerProperty pageCountProperty() {
		if (mpropPageCount == null) {
			mpropPageCount = new SimpleIntegerProperty(this, "page count", 0);
			mpropPageCount.set(getPages().size());
		}
		return mpropPageCount;
	}

	/**
	 * Each added page gets the shared children listener and becomes a child of the layout root;
	 * pagesRemoved undoes both steps.
	 */
	private void pagesAdded(List<? extends LayoutGridModel> lstPage) {
		for (LayoutGridModel page : lstPage) {
			page.getLayoutChildren().addListener(getListenerChildren());
			getLayoutRoot().getLayoutChildren().add(page);
		}
	}
	
	private void pagesRemoved(List<? extends LayoutGridModel> lstPage) {
		for (LayoutGridModel page : lstPage) {
			page.getLayoutChildren().removeListener(getListenerChildren());
			getLayoutRoot().getLayoutChildren().remove(page);
		}
	}

	/**
	 * Delegates to every page, so the component is removed wherever it occurs.
	 */
	public void removeComponentWithID(String strComponentID) {
		for (LayoutGridModel page : getPages()) {
			page.removeComponentWithID(strComponentID);
		}
	}

	public void removePage(LayoutGridModel page) {
		getPages().remove(page);
	}

	private ObjectProperty<LayoutGridModel> rootInstanceProperty() {
		if (mpropRootInstance == null) {
			mpropRootInstance = new SimpleObjectProperty<LayoutGridModel>(this, "root instance");
		}
		return mpropRootInstance;
	}

	public void setStation(AWorkflowModel station) {
		stationProperty().set(station);
	}

	public ObjectProperty<AWorkflowModel> stationProperty() {
		if (mpropStation == null) {
			mpropStation = new SimpleObjectProperty<AWorkflowModel>(this, "station");
		}
		return mpropStation;
	}

}
