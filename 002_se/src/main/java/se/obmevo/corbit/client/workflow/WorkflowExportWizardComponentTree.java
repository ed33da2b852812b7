/*
 * Shows a layout's component models as a tree with a hidden, expanded root and keeps the selection
 * in step in both directions. Picking a tree item marks its model as selected. When the root's
 * container model changes its current selection, a depth-first search finds the matching tree item
 * and selects it.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

import se.obmevo.corbit.client.LayoutComponentTreeCellImpl;
import se.obmevo.corbit.client.LayoutComponentTreeItem;

public class WorkflowExportWizardComponentTree extends TreeView<ILayoutComponentModel>
{
    private LayoutComponentTreeItem mtreeRoot = null;

    public WorkflowExportWizardComponentTree()
    {
        setRoot(getTreeRoot());
        setShowRoot(false);
        
        setCellFactory(new Callback<TreeView<ILayoutComponentModel>, TreeCell<ILayoutComponentModel>>(){
            public TreeCell<ILayoutComponentModel> call(TreeView<ILayoutComponentModel> p)
            {
               return new LayoutComponentTreeCellImpl();
           }
        });
        
        getSelectionModel().selectedItemProperty().addListener((ChangeListener<TreeItem<ILayoutComponentModel>>) (observable, oldValue, newValue) ->
        {
            // Null occurs when the selection is cleared; this listener only sets the new item's
            // state to true and never resets the previous one.
            if(newValue != null)
            {
                newValue.getValue().selectedStateProperty().set(true);
            }
        });
    }

    public LayoutComponentTreeItem getTreeRoot()
    {
        if(mtreeRoot == null)
        {
            mtreeRoot = new LayoutComponentTreeItem(null);
            mtreeRoot.setExpanded(true);
            
            // The root value must be an ILayoutContainerModel or the cast fails; a selection
            // listener is added for each non-null value the root receives.
            mtreeRoot.valueProperty().addListener((ChangeListener<ILayoutComponentModel>) (observable, oldValue, newValue) ->
            {
                ILayoutComponentModel newModel = newValue;
                if(newModel != null)
                {
                    ((ILayoutContainerModel) newModel).currentSelectionProperty().addListener((ChangeListener<ILayoutComponentModel>) (observable2, oldValue2, newValue2) ->
                    {
                        // Searches from the root on every change, so items added to the tree later
                        // are still found.
                        TreeItem<ILayoutComponentModel> item = getTreeItem(getTreeRoot(), newValue2);
                        getSelectionModel().select(item);
                    });
                }
            });
        }
        return mtreeRoot;
    }
    
    /**
     * Pre-order depth-first search comparing item values by equals; it returns the first match, or
     * null when nothing matches, and skips children that are not LayoutComponentTreeItem.
     */
    private TreeItem<ILayoutComponentModel> getTreeItem(LayoutComponentTreeItem treeRoot, ILayoutComponentModel mod) 
    {
        if(treeRoot == null)
        {
            return null;
        }
        
        if(treeRoot.getValue().equals(mod))
        {
            return treeRoot;
        }
        
        TreeItem<ILayoutComponentModel> res = null;
        for (TreeItem<ILayoutComponentModel> item : treeRoot.getChildren())
        {
            if(item instanceof LayoutComponentTreeItem)
            {
                res = getTreeItem((LayoutComponentTreeItem) item, mod);
                if (res != null)
                {
                    return res;
                }
            }
        }

        return null;
    }
}
