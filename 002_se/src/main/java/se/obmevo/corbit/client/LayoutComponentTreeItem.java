/*
 * Mirrors a layout model hierarchy as a tree. While its value is a container, the item listens to
 * that container's children list. It keeps one child LayoutComponentTreeItem per model child,
 * built recursively, in step with permutations, removals and additions. When the value changes,
 * the listener moves from the old container to the new one. The old children are removed and the
 * new ones are added, and the expanded state follows whether any children exist.
 */
package se.obmevo.corbit.client;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TreeItem;

/**
 * Tree item supporting {@link ILayoutComponentModel} and maps children
 * from watched {@link ILayoutContainerModel}.
 *
 */
public class LayoutComponentTreeItem extends TreeItem<ILayoutComponentModel> {
	/* Members */
	private ListChangeListener<? super ILayoutComponentModel> mlistenerChildren;


	public LayoutComponentTreeItem(ILayoutComponentModel value) {
		super();
		
		// The listener is registered before setValue so that the constructor's initial value fills
		// in its children through the same path.
		valueProperty().addListener((observable, oldValue, newValue) -> {
			/* Remove former value's children list listener */
			if (oldValue != null && oldValue instanceof ILayoutContainerModel) {
				ILayoutContainerModel parent = (ILayoutContainerModel)oldValue;
				parent.getLayoutChildren().removeListener(getListenerChildren());
				if (!parent.getLayoutChildren().isEmpty()) {
					// Old children are matched by equals against the current tree items, not by
					// position.
					childrenRemoved(parent.getLayoutChildren());
				}
			}
			if (newValue != null && newValue instanceof ILayoutContainerModel) {
				ILayoutContainerModel parent = (ILayoutContainerModel)newValue;
				parent.getLayoutChildren().addListener(getListenerChildren());
				if (!parent.getLayoutChildren().isEmpty()) {
					childrenAdded(parent.getLayoutChildren());
				}
			}
		});
		
		setValue(value);
	}

	private void childrenAdded(List<? extends ILayoutComponentModel> lstChildren) {
		// With no index given, new items are appended after the existing children.
		childrenAdded(getChildren().size(), lstChildren);
	}

	private void childrenAdded(int from, List<? extends ILayoutComponentModel> lstChildren) {
		int index = from;
		for(ILayoutComponentModel child : lstChildren) {
			// The index increases after each insert, so added items keep their list order. For
			// example, from 2 with children a and b, a is inserted at 2 and b at 3.
			getChildren().add(index++, new LayoutComponentTreeItem(child));
		}
		setExpanded(getChildren().size() > 0);
	}

	private void childrenRemoved(List<? extends ILayoutComponentModel> lstChildren) {
		for (ILayoutComponentModel childRemoved : lstChildren) {
			for (TreeItem<ILayoutComponentModel> child : getChildren()) {
				// The cast relies on every child having been created by childrenAdded. The break
				// stops the scan after the first match, so at most one tree item is removed per
				// model child and iteration does not continue over a list that was just modified.
				if (((LayoutComponentTreeItem)child).getValue().equals(childRemoved)) {
					getChildren().remove(child);
					break;
				}
			}
		}
		setExpanded(getChildren().size() > 0);
	}

	private ListChangeListener<? super ILayoutComponentModel> getListenerChildren() {
		if (mlistenerChildren == null) {
			mlistenerChildren = new ListChangeListener<ILayoutComponentModel>() {
					
					@Override
					public void onChanged(
							javafx.collections.ListChangeListener.Change<? extends ILayoutComponentModel> c) {
						while(c.next()) {
							/* Handle permuted */
							if (c.wasPermutated()) {
								// Copies the affected range, then places each old child at its new
								// position. For example, with range 0 to 3 and permutation 0→2,
								// 1→0, 2→1, the old child 0 lands in slot 2. The range is then
								// replaced with the reordered copy.
								List<TreeItem<ILayoutComponentModel>> lstPermuted = new ArrayList<>(getChildren().subList(c.getFrom(), c.getTo()));
								for (int i = c.getFrom(); i < c.getTo(); i++) {
									lstPermuted.set(c.getPermutation(i) - c.getFrom(), getChildren().get(i));
								}
								getChildren().remove(c.getFrom(), c.getTo());
								getChildren().addAll(c.getFrom(), lstPermuted);
							}
							/* Handle removed */
							if (!c.getRemoved().isEmpty()) {
								// Removals are processed before additions. A replace change
								// therefore first drops the old items by value, then inserts the
								// new ones at the change's index.
								childrenRemoved(c.getRemoved());
							}
							/* Handle added */
							if (!c.getAddedSubList().isEmpty()) {
								// New items go in at c.getFrom(), which keeps tree positions
								// aligned with the model list.
								childrenAdded(c.getFrom(), c.getAddedSubList());
							}
						}
						
					}
				};
		}
		return mlistenerChildren;
	}
	

}
