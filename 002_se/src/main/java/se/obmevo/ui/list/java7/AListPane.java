/*
 * Abstract Swing list pane that keeps a DefaultListModel of items, a ListSelectionModel and a
 * content pane of renderers in step with each other. Model events (added, removed, changed
 * intervals) create, drop or refresh renderers built from the prototype item, and selection model
 * events push the selected flag into each item. Renderers report clicks and edit requests back
 * through the listener callbacks, and handleSelection turns them into selection model updates.
 * Subclasses supply the content pane through createListPane and may override the item hooks and
 * setFixedListPaneSize. Both models are created lazily on first access.
 */
package se.obmevo.ui.list.java7;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.ui.LPanel;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.RepaintThread;
import se.obmevo.ui.list.AListContentPane;
import se.obmevo.ui.list.IListEditControlListener;
import se.obmevo.ui.list.IListItem;
import se.obmevo.ui.list.IListPrototypeItem;
import se.obmevo.ui.list.IListRenderer;
import se.obmevo.ui.list.PrototypeListItem;
import se.obmevo.ui.list.SelectionControlListener;

public abstract class AListPane extends LPanel implements ListDataListener,
        ListSelectionListener, SelectionControlListener,
        IListEditControlListener {

    private static final long serialVersionUID = 1L;

    /**
     * Item data; this pane is registered as its listener by setModel, so every change to it drives
     * the renderer updates.
     */
    private DefaultListModel<IListItem> mmodData;

    private ListSelectionModel mmodSelection;

    private LScrollPane mscrollList;

    private JPanel mpnlListHolder;

    /**
     * Created lazily by getListPane through the subclass factory; renderer positions in it match
     * model indices.
     */
    private AListContentPane mpnlList;

    /**
     * Factory for renderers; PrototypeListItem is used when none has been set.
     */
    private IListPrototypeItem mitemPrototype;

    /**
     * With scrolling, the content pane sits in a holder panel inside the scroll pane at CENTER;
     * without it, the content pane goes straight in at NORTH. Both getters name their component
     * with the "listComponent." prefix, which addImpl requires.
     */
    public AListPane(final boolean fIncludeScroll) {
        super();

        setLayout(new BorderLayout());

        if ( fIncludeScroll ) {
            add(getScroll(), BorderLayout.CENTER);
        } else {
            add(getListPane(), BorderLayout.NORTH);
        }
    }

    public void addItem(final IListItem cmp) {
        insertItemAt(cmp, getItemCount());
    }

    /**
     * Any component without that name prefix is silently dropped, so getListPane and getScroll
     * must set the name before the component is added.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Only the pane's own list components may be added.
        if ( comp.getName() != null
                && comp.getName().startsWith("listComponent.") )
            super.addImpl(comp, constraints, index);
    }

    /**
     * Called from intervalAdded after the item is already in the model, so getItem(iIndex) returns
     * it. Registering this pane on the renderer routes clicks to listItemSelectionChange and edit
     * requests to listItemEditWanted.
     */
    private void addRenderer(final int iIndex) {
        IListRenderer renderer = null;

        // Create a new instance of renderer.
        renderer = getPrototypeItem().createRenderer();
        renderer.addSelectionControlListener(this);
        renderer.addEditControlListener(this);

        // Give the renderer its data. If setData throws, the error is printed
        // and the renderer is still added.
        try {
            renderer.setData(getItem(iIndex));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        getListPane().addRenderer(iIndex, renderer);

        // A repaint thread is started for each renderer added, so adding n items starts n threads.
        new RepaintThread(this).start();
    }

    public void clear() {
        removeAllItems();
    }

    public void clearSelection() {
        getSelectionModel().clearSelection();
    }

    /**
     * Expects a renderer to exist at every index in the event range; unlike addRenderer, setData
     * here is not wrapped in a try.
     */
    @Override
    public void contentsChanged(final ListDataEvent evt) {
        IListItem item = null;

        for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
            item = getModel().getElementAt(i);
            getListPane().getRenderer(i).setData(item);
            itemChanged(item);
        }

        revalidate();
        repaint();

        item = null;
    }

    protected abstract AListContentPane createListPane();

    /**
     * Snapshot copied while holding the model's lock, so callers can loop over it while the model
     * changes.
     */
    protected List<IListItem> getAllItems() {
        final List<IListItem> lst = new ArrayList<IListItem>();
        synchronized ( getModel() ) {
            final int iM = getModel().getSize();

            for (int i = 0; i < iM; i++)
                lst.add(getModel().getElementAt(i));

            return lst;
        }
    }

    /**
     * Out-of-range indices give null instead of an exception; for example -1, or 3 when the list
     * holds 3 items.
     */
    public IListItem getItem(final int iIndex) {
        return iIndex >= 0 && iIndex < getItemCount() ? getModel()
                .getElementAt(iIndex) : null;
    }

    public int getItemCount() {
        return getModel().getSize();
    }

    protected AListContentPane getListPane() {
        if ( mpnlList == null ) {
            mpnlList = createListPane();
            mpnlList.setName("listComponent.list");
        }

        return mpnlList;
    }

    protected JPanel getListPaneHolder() {
        if ( mpnlListHolder == null ) {
            mpnlListHolder = new JPanel(new BorderLayout());
            mpnlListHolder.add(getListPane(), BorderLayout.NORTH);
        }

        return mpnlListHolder;
    }

    protected DefaultListModel<IListItem> getModel() {
        // Going through setModel registers this pane as the model's listener.
        if ( mmodData == null ) setModel(new DefaultListModel<IListItem>());
        return mmodData;
    }

    public IListPrototypeItem getPrototypeItem() {
        if ( mitemPrototype == null ) mitemPrototype = new PrototypeListItem();
        return mitemPrototype;
    }

    protected LScrollPane getScroll() {
        if ( mscrollList == null ) {
            mscrollList = new LScrollPane(getListPaneHolder());
            mscrollList.setName("listComponent.scroll");
            // Each viewport resize calls setFixedListPaneSize, which does nothing here and is
            // meant to be overridden.
            mscrollList.getViewport().addComponentListener(
                    new ComponentListener() {
                        @Override
                        public void componentResized(ComponentEvent e) {
                            setFixedListPaneSize();
                        }

                        @Override
                        public void componentMoved(ComponentEvent e) {
                        }

                        @Override
                        public void componentShown(ComponentEvent e) {
                        }

                        @Override
                        public void componentHidden(ComponentEvent e) {
                        }
                    });
        }

        return mscrollList;
    }

    /**
     * Scans only from the minimum to the maximum selected index; for example, with {1, 3} selected
     * it checks 1, 2 and 3 and returns [1, 3]. It returns an empty list when nothing is selected.
     */
    public List<Integer> getSelectedIndices() {
        final List<Integer> lstSelected = new ArrayList<Integer>();

        if ( getSelectionModel().getMinSelectionIndex() == -1 )
            return lstSelected;
        else {
            int i = getSelectionModel().getMinSelectionIndex();
            final int iM = getSelectionModel().getMaxSelectionIndex();

            for (; i <= iM; i++)
                if ( getSelectionModel().isSelectedIndex(i) )
                    lstSelected.add(i);

            return lstSelected;
        }
    }

    /**
     * Uses the lead index, the one most recently passed to the selection model, not the smallest
     * selected one. With no lead (-1) the result is null.
     */
    public IListItem getSelectedItem() {
        final int iIndex = getSelectionModel().getLeadSelectionIndex();
        IListItem item = null;

        if ( iIndex >= 0 ) item = getItem(iIndex);

        return item;
    }

    public ListSelectionModel getSelectionModel() {
        if ( mmodSelection == null )
            setSelectionModel(new DefaultListSelectionModel());

        return mmodSelection;
    }

    /**
     * The toggle key is Ctrl when LUtil.WIN is set and Meta otherwise; it is checked before Shift,
     * so Ctrl+Shift toggles. Shift moves the lead, which makes the selection model change the
     * range between the anchor and iIndex. A plain click replaces the selection with iIndex alone.
     */
    protected void handleSelection(final int iIndex, final int iKeyModifiers) {
        final int iMultiSelectionMask = ( LUtil.WIN ? InputEvent.CTRL_DOWN_MASK
                : InputEvent.META_DOWN_MASK );
        final int iRangeSelectionMask = InputEvent.SHIFT_DOWN_MASK;

        // If the multi-selection key is pressed then we toggle the item,
        if ( ( iKeyModifiers & iMultiSelectionMask ) == iMultiSelectionMask ) {
            // If already selected ...
            if ( getSelectionModel().isSelectedIndex(iIndex) )
                getSelectionModel().removeSelectionInterval(iIndex, iIndex);
            else {
                getSelectionModel().addSelectionInterval(iIndex, iIndex);
                // The anchor moves to the toggled item so that a later Shift-click measures its
                // range from here.
                getSelectionModel().setAnchorSelectionIndex(iIndex);
            }
        } else // Or range selection
        if ( ( iKeyModifiers & iRangeSelectionMask ) == iRangeSelectionMask ) {
            getSelectionModel().setLeadSelectionIndex(iIndex);
        } else getSelectionModel().setSelectionInterval(iIndex, iIndex);
    }

    public void insertItemAt(final IListItem item, final int iIndex) {
        // Param guard.
        int iInsertIndex = iIndex;
        // Both -1 and any index past the end append; for example, with 3 items an index of 7
        // becomes 3.
        if ( iIndex == -1 || iIndex > getItemCount() )
            iInsertIndex = getItemCount();

        // Insert new item.
        getModel().add(iInsertIndex, item);
    }

    @Override
    public void intervalAdded(final ListDataEvent evt) {
        getModel().getSize();
        // Selection indices are shifted first so that selected items keep their selection. For
        // example, index0 1 and index1 2 give a length of 2, and a selection at 4 moves to 6.
        getSelectionModel().insertIndexInterval(evt.getIndex0(),
                evt.getIndex1() - evt.getIndex0() + 1, true);
        IListItem item = null;

        // Ascending order, so each renderer is inserted at a position that already exists in the
        // content pane.
        for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
            item = getModel().getElementAt(i);

            itemAdded(item);
            addRenderer(i);
        }

        item = null;
    }

    @Override
    public void intervalRemoved(final ListDataEvent evt) {
        getModel().getSize();
        // Descending order removes the higher positions first, so the lower indices still in the
        // loop stay valid in the content pane.
        for (int i = evt.getIndex1(); i >= evt.getIndex0(); i--)
            removeRenderer(i);
        getSelectionModel().removeIndexInterval(evt.getIndex0(), evt.getIndex1());
    }

    /**
     * Empty hooks for subclasses. itemAdded runs before the item's renderer is created;
     * itemRemoved gets the item after it has left the model.
     */
    protected void itemAdded(final IListItem item) {

    }

    protected void itemChanged(final IListItem item) {

    }

    protected void itemRemoved(final IListItem item) {

    }

    /**
     * Marks exactly the items equal to the given one as selected and editing and clears both flags
     * on the rest. The selection model is not changed.
     */
    @Override
    public void listItemEditWanted(final IListItem item) {
        for (IListItem itemTmp : getAllItems()) {
            itemTmp.setSelected(itemTmp.equals(item));
            itemTmp.setEditing(itemTmp.equals(item));
        }
    }

    @Override
    public void listItemSelectionChange(final IListItem item,
            final int iKeyModifiers) {
        // The position is counted in the snapshot, and the first equal item wins. If no item
        // matches, nothing happens.
        int iIndex = 0;

        for (IListItem itemTmp : getAllItems()) {
            if(itemTmp.equals(item)) {
                handleSelection(iIndex, iKeyModifiers);
                break;
            } else {
                iIndex++;
            }
        }
    }

    // Avoid this component being affected directly.
    @Override
    public void remove(int index) {
        // Do nothing
    }

    // Avoid this component being affected directly.
    @Override
    public void removeAll() {
        // Do nothing
    }

    public void removeAllItems() {
        synchronized ( getModel() ) {
            final int iM = getModel().getSize();
            // Removes index 0 iM times. Each removal fires intervalRemoved, which drops renderer 0
            // and shifts the selection.
            for (int i = 0; i < iM; i++)
                removeItemAt(0);
        }
    }

    public void removeItemAt(int iIndex) {
        // The item is read before removal so that the hook still receives it.
        IListItem item = getItem(iIndex);
        getModel().removeElementAt(iIndex);
        itemRemoved(item);

        item = null;
    }

    private void removeRenderer(final int iIndex) {
        IListRenderer renderer = null;

        renderer = getListPane().removeRenderer(iIndex);
        if ( renderer != null ) {
            renderer.removeSelectionControlListener(this);
            renderer.removeEditControlListener(this);
        }

        new RepaintThread(this).start();
    }

    /**
     * Removing every item and adding it back rebuilds all renderers from the current prototype,
     * which setPrototypeItem alone does not do.
     */
    public void restructure() {
        List<IListItem> lst = getAllItems();
        removeAllItems();
        final int iM = lst.size();
        for (int i = 0; i < iM; i++)
            addItem(lst.get(i));

        lst = null;
    }

    protected void setFixedListPaneSize() {
    }

    public void setItemAt(final IListItem data, final int iIndex) {
        getModel().setElementAt(data, iIndex);
    }

    public void setModel(final DefaultListModel<IListItem> mod) {
        // The old model's listener is removed first; a synthetic removal event then clears its
        // renderers and selection.
        if ( mmodData != null ) {
            mmodData.removeListDataListener(this);
            if ( mmodData.getSize() > 0 )
                intervalRemoved(new ListDataEvent(this,
                        ListDataEvent.INTERVAL_REMOVED, 0, mmodData.getSize() - 1));
        }
        mmodData = mod;
        if ( mmodData != null ) {
            // The new model's contents are replayed as a synthetic addition before the listener is
            // attached, so every item gets exactly one renderer.
            if ( mmodData.getSize() > 0 )
                intervalAdded(new ListDataEvent(this,
                        ListDataEvent.INTERVAL_ADDED, 0, mmodData.getSize() - 1));
            mmodData.addListDataListener(this);
        }
    }

    /**
     * Only renderers created after this call use the new prototype; call restructure to rebuild
     * the existing ones.
     */
    public void setPrototypeItem(final IListPrototypeItem item) {
        mitemPrototype = item;
        revalidate();
    }

    public void setSelectionBackground(final Color selectionBackground) {
        getListPane().setSelectionBackground(selectionBackground);
    }

    /**
     * Moves this pane's listener from the old selection model to the new one; a null model leaves
     * it unregistered.
     */
    public void setSelectionModel(final ListSelectionModel mod) {
        if ( mmodSelection != null ) mmodSelection.removeListSelectionListener(this);
        mmodSelection = mod;
        if ( mmodSelection != null ) mmodSelection.addListSelectionListener(this);
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {
        IListItem item = null;

        // The event range can include indices with no item (getItem returns null), so those are
        // skipped. Errors from an item are printed and the loop goes on.
        int iC = evt.getFirstIndex();
        final int iCM = evt.getLastIndex();
        for (; iC <= iCM; iC++)
            try {
                item = getItem(iC);
                if ( item != null )
                    item.setSelected(getSelectionModel().isSelectedIndex(iC));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        item = null;
    }
}
