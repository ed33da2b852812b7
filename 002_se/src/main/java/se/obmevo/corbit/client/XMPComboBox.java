/*
 * A combo box of XMP models whose list popup is replaced by a context menu that groups the models
 * by namespace. The items come from the custom XMP manager, and a listener on them feeds
 * itemsAdded and itemsRemoved. Those two methods keep one map from namespace URI to that
 * namespace's models, and a second map from URI to a human namespace name. Putting a key into the
 * name map adds an NSMenu; that menu listens on its namespace's list and keeps one XMPMenuItem per
 * model, and choosing an item sets the combo box value. When a namespace's list becomes empty,
 * both map entries are removed, and so is its menu.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.fx.BListCell;
import com.pelbera.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

import se.obmevo.corbit.common.xmp.XMPModel;

public class XMPComboBox extends BComboBox<XMPModel> {

	/**
	 * Namespace URI to the models of that namespace; each NSMenu listens on its own list here.
	 */
	private ObservableMap<String, ObservableList<XMPModel>> mmapXMPNSGroup;
	/**
	 * Namespace URI to human namespace name; its listener alone adds and removes the NSMenu
	 * entries of the context menu.
	 */
	private ObservableMap<String, String> mmapXMPNSHuman;

	public class XMPMenuItem extends MenuItem {

		private ObjectProperty<XMPModel> mpropModel;

		public XMPMenuItem(XMPModel mod) {
			modelProperty().set(mod);
			// Picking the item selects its model in the enclosing combo box.
			this.setOnAction(evt -> XMPComboBox.this.setValue(getModel()));
		}
		
		public XMPModel getModel() {
			return modelProperty().get();
		}

		private ObjectProperty<XMPModel> modelProperty() {
			if (mpropModel == null) {
				mpropModel = new SimpleObjectProperty<>(this, "model");
				// The label follows the model, so setting the model in the constructor also sets
				// the text.
				mpropModel.addListener((o, oldV, newV) -> this.setText(newV == null ? "" : newV.getPropertyHumanName()));
			}
			return mpropModel;
		}
	}
	
	public class NSMenu extends Menu {

		private StringProperty mpropNS;
		private StringProperty mpropHuman;
		
		public NSMenu(String strNS, String strHuman) {
			humanProperty().set(strHuman);
			namespaceProperty().set(strNS);
			// Fills in models already grouped. When the menu is created from itemsAdded, the list
			// is still empty here and its first model arrives through the listener below.
			if (getNSGroup().containsKey(strNS) && !getNSGroup().get(strNS).isEmpty())
				itemsAdded(getNSGroup().get(strNS));
			// Needs a group list for strNS, which itemsAdded puts before the name that triggers
			// this constructor.
			getNSGroup().get(strNS).addListener(new ListChangeListener<XMPModel>() {
				@Override
				public void onChanged(Change<? extends XMPModel> c) {
					while (c.next()) {
						if (!c.getAddedSubList().isEmpty())
							itemsAdded(c.getAddedSubList());
						if (!c.getRemoved().isEmpty())
							itemsRemoved(c.getRemoved());
					}
					
				}
				
			});
		}
		
		private StringProperty humanProperty() {
			if (mpropHuman == null) {
				mpropHuman = new SimpleStringProperty(this, "human name", "");
				mpropHuman.addListener((o, oldV, newV) -> this.setText(newV == null ? "" : newV));
			}
			return mpropHuman;
		}

		private void itemsAdded(List<? extends XMPModel> lstData) {
			for (XMPModel xmp : lstData) {
				getItems().add(new XMPMenuItem(xmp));
				
			}
		}

		private void itemsRemoved(List<? extends XMPModel> lstData) {
			for (XMPModel xmp : lstData) {

				for (MenuItem item : getItems()) {
					// Assumes every item in this menu is an XMPMenuItem. Only the first item
					// matching by equals is removed, and the break ends the loop right after the
					// removal so the list is not iterated further.
					if (((XMPMenuItem)item).getModel().equals(xmp)) {
						getItems().remove(item);
						break;
					}
				}
			}
		}

		private StringProperty namespaceProperty() {
			if (mpropNS == null) {
				mpropNS = new SimpleStringProperty(this, "namespace", "");
			}
			return mpropNS;
		}
	}

	/**
	 * Constructor
	 */
	public XMPComboBox() {
		getStyleClass().add("xmp");
		// This empty context menu serves as the popup; NSMenu entries are added to it through the
		// name map, and XMPComboBoxListViewSkin shows it.
		setContextMenu(new ContextMenu());
		
		cellLeftProperty().set(TextUtil.get("XMP"));
		setPromptText(TextUtil.get("prompt-XMP"));

		/*
		 * Default XMP
		 */
		setItems(CorbitClientUtil.getCustomXMPManager().allXMP());

		getItems().addListener(new ListChangeListener<XMPModel>() {
			@Override
			public void onChanged(Change<? extends XMPModel> c) {
				while (c.next()) {
					if (!c.getAddedSubList().isEmpty())
						itemsAdded(c.getAddedSubList());
					if (!c.getRemoved().isEmpty())
						itemsRemoved(c.getRemoved());
				}
			}
		});
		// The listener only sees later changes, so the starting items are grouped here by hand.
		if (!getItems().isEmpty())
			itemsAdded(getItems());
	}
	
	@Override
	protected Skin<?> createDefaultSkin() {
		return new XMPComboBoxListViewSkin(this);
	}

	/**
	 * Returns the human readable property name of the selected XMP
	 * model object
	 * @return String
	 */
	public String getHumanValue() {
		return CorbitClientUtil.getHumanName(getValue());
	}
	
	private Map<String, ObservableList<XMPModel>> getNSGroup() {
		if (mmapXMPNSGroup == null)
			mmapXMPNSGroup = FXCollections.observableMap(new HashMap<>());
		return mmapXMPNSGroup;
	}

	private Map<String, String> getNSName() {
		if (mmapXMPNSHuman == null) {
			mmapXMPNSHuman = FXCollections.observableMap(new HashMap<>());
			mmapXMPNSHuman.addListener(new MapChangeListener<String, String>() {
				@Override
				public void onChanged(Change<? extends String, ? extends String> c) {
					if (c.getValueAdded() != null) {
						// Only a new key reaches this branch, because itemsAdded puts a name only
						// when the namespace is not yet grouped.
						getContextMenu().getItems().add(new NSMenu(c.getKey(), c.getValueAdded()));
					} else if (c.getValueRemoved() != null) {
						for (MenuItem item : getContextMenu().getItems()) {
							// Assumes every context menu item is an NSMenu, and removes the first
							// one whose namespace equals the removed key.
							if (((NSMenu)item).namespaceProperty().get().equals(c.getKey())) {
								getContextMenu().getItems().remove(item);
								break;
							}
						}
					}
				}
			});
		}
		return mmapXMPNSHuman;
	}

	/**
	 * Returns the namespace URI of the XMP property which
	 * is currently selected
	 * 
	 * @return String
	 */
	public String getSelectedNS() {
		return getValue() == null ? "" : getValue().getNamespaceURI();
	}

	/**
	 * Returns the property name of the selected XMP property
	 * @return String
	 */
	public String getSelectedProperty() {
		return getValue() == null ? "" : getValue().getPropertyName();
	}

	private void itemsAdded(List<? extends XMPModel> lstData) {
		for (XMPModel xmp : lstData) {
			if (!getNSGroup().containsKey(xmp.getNamespaceURI())) {
				// The group list must exist before the name is put on the next line, because the
				// NSMenu built by that put reads this list and attaches its listener to it.
				getNSGroup().put(xmp.getNamespaceURI(), FXCollections.observableArrayList());
				getNSName().put(xmp.getNamespaceURI(), xmp.getNamespaceHuman());
			}
			// Added after the menu exists, so the NSMenu listener turns the model into a menu
			// item.
			getNSGroup().get(xmp.getNamespaceURI()).add(xmp);
		}
	}

	private void itemsRemoved(List<? extends XMPModel> lstData) {
		for (XMPModel xmp : lstData) {
			if (getNSGroup().containsKey(xmp.getNamespaceURI())) {
				// The NSMenu's list listener removes the matching menu item first.
				getNSGroup().get(xmp.getNamespaceURI()).remove(xmp);
				// Once the last model of a namespace is gone, dropping its name removes its NSMenu
				// through the name map listener.
				if (getNSGroup().get(xmp.getNamespaceURI()).isEmpty()) {
					getNSGroup().remove(xmp.getNamespaceURI());
					getNSName().remove(xmp.getNamespaceURI());
				}
			}
		}
	}

	/**
	 * Sets the property selected determined by namespace and property name
	 * @param strNS String namepsace
	 * @param strProperty String property name
	 */
	public void setNamespaceProperty(String strNS, String strProperty) {
		// The first model matching both namespace URI and property name is selected; if none
		// matches, the value stays as it was.
		for (XMPModel xmp : getItems()) {
			if (xmp.getNamespaceURI().equals(strNS) && xmp.getPropertyName().equals(strProperty)) {
				setValue(xmp);
				break;
			}
		}
	}

	@Override
	protected void updateItemImpl(BListCell<XMPModel> cell, XMPModel item, boolean empty) {
		super.updateItemImpl(cell, item, empty);
		if (item != null) {
			cell.setText(CorbitClientUtil.getHumanName(item));
		}
	}
}
