package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.ILayoutContainerModel;
import com.pelbera.layout.LayoutUtil;
import com.pelbera.util.TextUtil;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.BreadCrumbBar;

import se.obmevo.corbit.client.LayoutBreadCrumbButton;

/**
 * The detail pane of the workflow export wizard
 *
 */
public class WorkfflowExportWizardDetailPane extends PelberaBorderPane
{
   /**
    * The currently selected layout component in detail
    */
   private ObjectProperty<ILayoutComponent<? extends ILayoutComponentModel>> mpropLayoutComponent;
   
   /**
    * The currently selection visualized
    */
   private BreadCrumbBar<ILayoutComponentModel> mbarSelection;
   
   /**
    * The setup area
    */
   private StackPane mpnlSetup;
   
   /**
    * The "no component selected" text
    */
   private Label mlblEmpty;
   
   /**
    * Class constructor
    */
   public WorkfflowExportWizardDetailPane()
   {
      super();
      getStyleClass().add("detail-pane");
      setTop(getBreadCrumbSelection());
      setCenter(getPaneSetup());
      // Setting null at start runs the change listener only if the property value changes. Either
      // way the property starts at null.
      setLayoutComponent(null);
   }

   /**
    * Build the breadcrumb bar to display current selection
    * 
    * @return bar
    */
   private BreadCrumbBar<ILayoutComponentModel> getBreadCrumbSelection()
   {
      if (mbarSelection == null)
      {
         mbarSelection = new BreadCrumbBar<>();
         // With auto navigation enabled, the bar trims its own path when a crumb is clicked. The
         // action handler below only updates the model selection.
         mbarSelection.setAutoNavigationEnabled(true);
         mbarSelection.setCrumbFactory(crumb ->
         {
            // Each crumb holds a component model, shown with a LayoutBreadCrumbButton.
            return new LayoutBreadCrumbButton(crumb.getValue());
         });
         mbarSelection.setOnCrumbAction(event ->
         {
            BreadCrumbBar.BreadCrumbActionEvent<ILayoutComponentModel> evt = event;
            // Containers take the selection themselves. Other components hand it to their layout
            // parent, so the parent container records which child is selected.
            if (evt.getSelectedCrumb().getValue() instanceof ILayoutContainerModel)
            {
               ((ILayoutContainerModel)evt.getSelectedCrumb().getValue()).setCurrentSelection(evt.getSelectedCrumb().getValue());
            }
            else if (evt.getSelectedCrumb().getValue() instanceof ILayoutComponentModel)
            {
               evt.getSelectedCrumb().getValue().getLayoutParent().setCurrentSelection(evt.getSelectedCrumb().getValue());
            }
         });
      }
      return mbarSelection;
   }

   /**
    * Get the "no component selected" text
    * 
    * @return node
    */
   private Label getLabelEmpty()
   {
      if (mlblEmpty == null)
      {
         mlblEmpty = new Label();
         mlblEmpty.getStyleClass().add("label-alert");
         mlblEmpty.setText(TextUtil.get("noComponentSelected"));
      }
      return mlblEmpty;
   }
   
   /**
    * Get the currently selected layout component
    * 
    * @return component
    */
   public ILayoutComponent<? extends ILayoutComponentModel> getLayoutComponent()
   {
      return layoutComponentProperty().get();
   }

   /**
    * Get the setup panel
    * 
    * @return panel
    */
   private StackPane getPaneSetup()
   {
      if (mpnlSetup == null)
      {
         mpnlSetup = new StackPane();
         mpnlSetup.getStyleClass().add("setup-container");
      }
      return mpnlSetup;
   }

   /**
    * When a layout component was set
    * 
    * @param oldV old component
    * @param newV new component
    */
   protected void layoutComponentChanged(ILayoutComponent<? extends ILayoutComponentModel> oldV, ILayoutComponent<? extends ILayoutComponentModel> newV)
   {
      List<ILayoutComponentModel> lst = newV == null ? null : LayoutUtil.getHierarchyFromRoot(newV.getLayoutModel());
      if (lst != null)
      {
         //remove root element
         lst.remove(0);
      }
      
      getBreadCrumbSelection().setSelectedCrumb(lst == null ? null : BreadCrumbBar.buildTreeModel(lst.toArray(new ILayoutComponentModel[0])));
      // Only one child is ever shown: the old content is removed before either the empty label or
      // the new setup pane is added.
      getPaneSetup().getChildren().clear();
      
      if (newV == null)
      {
         getPaneSetup().getChildren().add(getLabelEmpty());
      }
      else
      {
         getPaneSetup().getChildren().add((Node) newV.getSetupPane());
      }
   }

   /**
    * Get/Create the layout component property
    * 
    * @return property
    */
   private ObjectProperty<ILayoutComponent<? extends ILayoutComponentModel>> layoutComponentProperty()
   {
      if (mpropLayoutComponent == null)
      {
         // The listener is added once, when the property is created, so every set goes through
         // layoutComponentChanged.
         mpropLayoutComponent = new SimpleObjectProperty<>(this, "layout component");
         mpropLayoutComponent.addListener((ChangeListener<ILayoutComponent<? extends ILayoutComponentModel>>)(observable, oldV, newV) -> layoutComponentChanged(oldV, newV));
      }
      return mpropLayoutComponent;
   }
   
   /**
    * Set the layout component to detail
    * 
    * @param comp to detail
    */
   public void setLayoutComponent(ILayoutComponent<? extends ILayoutComponentModel> comp)
   {
      layoutComponentProperty().set(comp);
   }
}
