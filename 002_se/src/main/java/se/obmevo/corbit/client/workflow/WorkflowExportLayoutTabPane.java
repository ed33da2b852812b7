/*
 * Shows the pages of a WorkflowTransferWizard as tabs, followed by a "+" tab that asks the wizard
 * for a new page. Page tabs are created only from the wizard's page list: choosing "+" calls the
 * wizard, and the wizard's list change then inserts the matching PageTab through the page
 * listener. Closing a tab likewise goes back to the wizard. Setting wizardProperty attaches the
 * listener and builds the first tabs. Every change to the tab list renumbers the page titles, and
 * those titles flow into each page model's component ID.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.layout.LayoutGridModel;
import com.pelbera.layout.component.ALayoutContainer;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import se.obmevo.corbit.client.layout.component.CorbitLayoutGrid;

public class WorkflowExportLayoutTabPane extends TabPane
{
    /**
     * The "+" tab, created lazily and never closable; selecting it requests a new page instead of
     * showing content.
     */
    private Tab                  mtabAddPage                = null;
    private ObjectProperty<WorkflowTransferWizard> mpropWizard      = null;
    /**
     * A single listener instance is kept so that the exact object attached to one wizard's page
     * list can later be removed from it.
     */
    private ListChangeListener<? super LayoutGridModel> mlistenerPageChange = null;

    public WorkflowExportLayoutTabPane()
    {
        // Any insertion, removal or reordering of tabs renumbers the page titles.
        getTabs().addListener(new ListChangeListener<Tab>()
        {
            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends Tab> c)
            {
                updatePageTitles();
            }

        });

        getSelectionModel().clearSelection();
        // Selecting "+" requests a new page from the wizard; the new tab arrives through the page
        // list listener, inserted before "+".
        getSelectionModel().selectedItemProperty().addListener((ChangeListener<Tab>) (observable, oldValue, newValue) ->
        {
            if (newValue != null && newValue.equals(getTabAddPage()))
            {
                try
                {
                    addPage();
                }
                catch (InstantiationException | IllegalAccessException e1)
                {
                }

                // Deferred until the current selection change has finished, then moves the
                // selection off "+" to the tab just before it, normally the page just added: with
                // [Page 1, Page 2, +], adding a page gives four tabs, and index 4 - 2 = 2 selects
                // Page 3.
                Platform.runLater(() ->
                {
                    if (getTabs().size() > 1)
                    {
                        getSelectionModel().clearAndSelect(getTabs().size() - 2);
                    }
                });
            }
        });
    }

    /**
     * Requires the wizard to be set; the tab itself is created later by pagesAdded, when the
     * wizard's page list reports the addition.
     */
    public void addPage() throws InstantiationException, IllegalAccessException
    {
        wizardProperty().get().addPage();
    }

    private ListChangeListener<? super LayoutGridModel> getListenerPageChange()
    {
        if (mlistenerPageChange == null)
        {
            mlistenerPageChange = new ListChangeListener<LayoutGridModel>()
            {
                @Override
                public void onChanged(javafx.collections.ListChangeListener.Change<? extends LayoutGridModel> c)
                {
                    // One change can hold several sub-changes; within each, removals are handled
                    // before additions, so a replaced page loses its old tab before the new one is
                    // inserted.
                    while (c.next())
                    {
                        if(!c.getRemoved().isEmpty())
                        {
                            pagesRemoved(c.getRemoved());
                        }
                        if(!c.getAddedSubList().isEmpty())
                        {
                            pagesAdded(c.getAddedSubList());
                        }
                    }
                }
            };
        }
        return mlistenerPageChange;
    }

    private Tab getTabAddPage()
    {
        if (mtabAddPage == null)
        {
            mtabAddPage = new Tab();
            mtabAddPage.getStyleClass().add("add-page");
            mtabAddPage.setText("+");
            mtabAddPage.setClosable(false);
        }
        return mtabAddPage;
    }

    /**
     * Tab holding one page's layout container; the page model's component ID is bound to the tab
     * text, so the title set by updatePageTitles also becomes that ID.
     */
    public class PageTab extends Tab
    {
        @SuppressWarnings("unchecked")
        public PageTab(ALayoutContainer<LayoutGridModel> page)
        {
            // Closing only asks the wizard to drop the page; the tab pane removes the closed tab
            // itself.
            setOnClosed(evt -> removePage(getPage().getLayoutModel()));
            setContent(page);
            
            page.getLayoutModel().componentIDProperty().bind((ObservableValue<? extends String>) textProperty());
        }

        @SuppressWarnings("unchecked")
        public ALayoutContainer<LayoutGridModel> getPage()
        {
            return (ALayoutContainer<LayoutGridModel>) getContent();
        }
    }

    private void pagesAdded(List<? extends LayoutGridModel> lstPage)
    {
        for(LayoutGridModel page : lstPage)
        {
            // Inserts before "+" when it is present; otherwise the page is appended at the end.
            int iAddIndex = getTabs().indexOf(getTabAddPage());
            getTabs().add(iAddIndex < 0 ? getTabs().size() : iAddIndex, new PageTab(new CorbitLayoutGrid(page)));
        }
    }
    
    private void pagesRemoved(List<? extends LayoutGridModel> lstPage)
    {
        // Tabs to delete are collected first and removed in one call, so the tab list isn't
        // changed while it is being iterated; tabs are matched by equals on their page model.
        List<Tab> lstDelete = new ArrayList<>();
        for(Tab tab : getTabs())
        {
            if(tab instanceof PageTab)
            {
                if(lstPage.contains(((PageTab)tab).getPage().getLayoutModel()))
                {
                    lstDelete.add(tab);
                }
            }
        }
        
        getTabs().removeAll(lstDelete);
        lstDelete = null;
    }

    public void removePage(LayoutGridModel page)
    {
        wizardProperty().get().removePage(page);
    }

    private void updatePageTitles()
    {
        // Numbers only PageTabs, starting at 1, and skips "+": [Page, Page, +] gets "page-x" texts
        // with 1 and 2, and after the first page is closed the remaining one becomes 1.
        int iPageIndex = 1;
        for (Tab tab : getTabs())
        {
            if (tab instanceof PageTab)
            {
                tab.setText(TextUtil.get("page-x", Integer.toString(iPageIndex)));
                iPageIndex++;
            }
        }
    }

    public ObjectProperty<WorkflowTransferWizard> wizardProperty()
    {
        if (mpropWizard == null)
        {
            mpropWizard = new SimpleObjectProperty<>(this, "wizard");
            // On a wizard change, the tabs of the old wizard's pages are removed and its listener
            // is detached before the new wizard is hooked up.
            mpropWizard.addListener((ChangeListener<WorkflowTransferWizard>) (observable, oldValue, newValue) ->
            {
                final WorkflowTransferWizard oldWizard = oldValue;
                final WorkflowTransferWizard newWizard = newValue;

                if (oldWizard != null)
                {
                    pagesRemoved(oldWizard.getPages());
                    oldWizard.getPages().removeListener(getListenerPageChange());
                }

                // Checked after the old pages are removed but before the new ones are added, so
                // the list is empty only while "+" has not yet been added; "+" is then appended
                // once, after the new pages.
                boolean fEmpty = getTabs().isEmpty();
                
                if (newWizard != null)
                {
                    newWizard.getPages().addListener(getListenerPageChange());

                    // Runs after the listener is attached; while "+" is absent the pages are
                    // appended, otherwise they are inserted before it.
                    pagesAdded(newWizard.getPages());
                }

                if (fEmpty)
                {
                    getTabs().add(getTabAddPage());
                }
            });
        }
        return mpropWizard;
    }
}
