/*
 * Menu that shows one WCMenuItem per workflow component model in a FilteredList over the given
 * list. A change listener keeps the menu's items in step with that filtered list. Text typed into
 * the search item's field sets the filter's predicate, a case-insensitive name match. While the
 * menu is showing, an AWT key post-processor gathers typed letters and digits into a jump string.
 * A timer clears that string 750 ms after the last key, and each non-empty value looks up the
 * first item whose name starts with it.
 */
package se.obmevo.corbit.client;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import se.obmevo.corbit.client.workflow.control.WorkflowMapView;
import se.obmevo.corbit.common.IWComponentModel;

public class WCMenu extends Menu {
	private KeyEventPostProcessor mlistenerKey;
	private WorkflowMapView mview;
	private FilteredList<? extends IWComponentModel> mlstFiltered;
	private SearchMenuItem mitemSearch;

	private StringProperty mpropJumpString;
	private Timer mtimerResetJump;
	private TimerTask mtaskResetJump;
	
	public WCMenu(WorkflowMapView view, String strTitle, ObservableList<? extends IWComponentModel> lstItem) {
		super(strTitle);

		// The same lazily made processor instance is added on showing and removed on hiding, so
		// the removal finds what was added and keys are gathered only while the menu is open.
		this.setOnShowing(evt -> {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this.getListenerKey());
		});
		this.setOnHiding(evt -> {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(this.getListenerKey());
		});

		mview = view;
		mlstFiltered = new FilteredList<>(lstItem);
		getFilteredList().addListener(new ListChangeListener<IWComponentModel>() {
			@Override
			public void onChanged(Change<? extends IWComponentModel> c) {
				while (c.next()) {
					
					WCMenuItem itemMenu = null;
					// Added items are inserted from getFrom onward, so the menu's items keep the
					// order of the filtered list.
					int iIndex = c.getFrom();
					// This assumes the menu's items match the filtered list index for index. Any
					// other item placed before them would shift every insertion.
					if (!c.getAddedSubList().isEmpty()) {
						for (IWComponentModel mod : c.getAddedSubList()) {
							itemMenu = new WCMenuItem(WCMenu.this, mod);
							System.out.println("Add item " + itemMenu.getModel().getName());
							WCMenu.this.getItems().add(iIndex++, itemMenu);
						}
					}
					// Each removed model is matched by equals against the menu's items, and only
					// the first matching WCMenuItem is removed. The break also stops iterating
					// over the items list right after it has been modified.
					if (!c.getRemoved().isEmpty()) {
						for (IWComponentModel mod : c.getRemoved()) {
							for (MenuItem mi : WCMenu.this.getItems()) {
								if (mi instanceof WCMenuItem) {
									if (((WCMenuItem) mi).getModel().equals(mod)) {
										System.out.println("Remove item " + ((WCMenuItem) mi).getModel().getName());
										WCMenu.this.getItems().remove(mi);
										break;
									}
								}
							}
						}
					}
					itemMenu = null;
				}
			}
		});
		// The change listener is added before the initial items are built, so later changes to the
		// source list are applied on top of them.
		initMenu();
		
		// Each text change installs a new predicate; empty text yields null, which shows every
		// item. For example, typing "re" keeps models named "Resize" and "Preview".
		this.getSearchMenuItem().getTextFieldFilter().textProperty().addListener((o, oldV, newV) -> {
			if (getFilteredList() != null) {
				Predicate<IWComponentModel> p = createPredicate();
				if (p != null) {
					getFilteredList().setPredicate(p);
				} else {
					mlstFiltered.setPredicate(null);
				}
				p = null;
			}
		});
	}
	
	/**
     * Creates the predicate against which items in the filtered list are matched.
     * 
     * @return The predicate, or null if the search text is empty
     */
    protected Predicate<IWComponentModel> createPredicate() {
    	// The text is captured once here, so each predicate tests against the filter text current
    	// when it was built.
    	final String strText = getSearchMenuItem().getTextFieldFilter().getText();
		return (strText == null || strText.isEmpty()) ? null : new Predicate<IWComponentModel>() {
			@Override
			public boolean test(IWComponentModel t) {
				String strLowerCaseFilter = strText.toLowerCase();
				if (t.getName().toLowerCase().contains(strLowerCaseFilter)) {
					System.out.println("Allow " + t.getName());
					return true; // Filter matches name.
				}
				return false; // Does not match.
			}
		};
    }
    
    public FilteredList<? extends IWComponentModel> getFilteredList() {
    	return mlstFiltered;
    }
	
    private StringProperty jumpStringProperty() {
		if (mpropJumpString == null) {
			mpropJumpString = new SimpleStringProperty(this, "jump string", "");
			// Null is turned into "", and "" itself does nothing, so a reset never reschedules. A
			// non-empty value cancels the pending reset and schedules a fresh one 750 ms out. For
			// example, typing "r" then "e" within that time gives "re", and a pause clears it.
			mpropJumpString.addListener((ChangeListener<String>) (o, oldV, newV) -> {
				if (newV == null) {
					this.jumpStringProperty().set("");
				} else if (newV.length() > 0) {
					this.getTimerTaskResetJumpString().cancel();
					// A cancelled TimerTask cannot be scheduled again, so it is dropped here and
					// getTimerTaskResetJumpString builds a new one.
					mtaskResetJump = null;
					this.getTimerResetJumpString().schedule(this.getTimerTaskResetJumpString(), 750);
					scrollTo(newV);
				}
			});
		}
		return mpropJumpString;
	}
    
	private KeyEventPostProcessor getListenerKey() {
		if (mlistenerKey == null) {
			mlistenerKey = new KeyEventPostProcessor() {
				@Override
				public boolean postProcessKeyEvent(KeyEvent evt) {
					System.out.println("Key: " + evt.getKeyChar());
					if (evt.getID() == KeyEvent.KEY_TYPED && Character.isLetterOrDigit(evt.getKeyChar())) {
						WCMenu.this.jumpStringProperty().set(jumpStringProperty().get() + new String(new char[] { evt.getKeyChar() }));
					}
					return false;
				}
			};
		}
		return mlistenerKey;
	}
	
	private SearchMenuItem getSearchMenuItem() {
		if (mitemSearch == null) {
			mitemSearch = new SearchMenuItem();
		}
		return mitemSearch;
	}
	
	private TimerTask getTimerTaskResetJumpString() {
		if (mtaskResetJump == null) {
			mtaskResetJump = new TimerTask() {
				@Override
				public void run() {
					WCMenu.this.jumpStringProperty().set("");
				}
			};
		}
		return mtaskResetJump;
	}
	
	private Timer getTimerResetJumpString() {
		if (mtimerResetJump == null) {
			// Created on the first jump key and reused for every later reset.
			mtimerResetJump = new Timer();
		}
		return mtimerResetJump;
	}
	
	public WorkflowMapView getView() {
		return mview;
	}
	
	private void initMenu() {
		WCMenuItem itemExisting = null;
		for (IWComponentModel mod : this.getFilteredList()) {
			itemExisting = new WCMenuItem(this, mod);
			this.getItems().add(itemExisting);
		}
		itemExisting = null;
	}
	
	/**
	 * Case-insensitive prefix match over the items in menu order, skipping entries that are not
	 * WCMenuItems and stopping at the first hit.
	 */
	private void scrollTo(String str) {
		final String strCheck = str.toLowerCase();
		for (MenuItem mi : this.getItems()) {
			if (mi instanceof WCMenuItem && ((WCMenuItem) mi).getModel().getName().toLowerCase().startsWith(strCheck)) {
				System.out.println("Scroll to" + ((WCMenuItem) mi).getModel().getName());
				break;
			}
		}
	}
}
