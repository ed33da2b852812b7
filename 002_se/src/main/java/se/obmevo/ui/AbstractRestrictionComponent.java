/*
 * Panel base for input components that pass on every ActionEvent or ChangeEvent they receive as
 * one shared ChangeEvent to their own ChangeListeners. Registering this object as a listener on an
 * inner control therefore turns that control's events into state changes of the whole component.
 * Subclasses supply parseSetup, which maps a setup string to named values.
 */
package se.obmevo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class AbstractRestrictionComponent extends JPanel implements ActionListener,
        ChangeListener, LInputComponent {
    private static final long serialVersionUID = 1L;
    /**
     * The change event.
     */
    protected transient ChangeEvent meventChange;

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        fireStateChanged();
    }

    /**
     * {@inheritDoc}
     * 
     * @see se.obmevo.ui.LInputComponent#addChangeListener(javax.swing.event.ChangeListener)
     */
    @Override
    public final void addChangeListener(ChangeListener listener) {
        // listenerList is JComponent's protected field and is created here if it is still null.
        if (this.listenerList == null) {
            this.listenerList = new EventListenerList();
        }
        this.listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Fire state changed.
     */
    protected final void fireStateChanged() {
        // With no list, the array is null and the loop below runs zero times; entries come in
        // class and listener pairs, hence the step of two.
        Object[] rglistener = this.listenerList == null ? null : this.listenerList.getListenerList();

        if (this.meventChange == null) {
            this.meventChange = new ChangeEvent(this);
        }

        for (int i = 0; i < (rglistener == null ? 0 : rglistener.length - 1); i += 2) {
            if (rglistener[i] == ChangeListener.class) {
                ((ChangeListener) rglistener[i + 1]).stateChanged(this.meventChange);
            }
        }
        rglistener = null;
    }

    public abstract Map<String, Object> parseSetup(String strSetup);

    /**
     * {@inheritDoc}
     * 
     * @see se.obmevo.ui.LInputComponent#removeChangeListener(javax.swing.event.ChangeListener)
     */
    @Override
    public final void removeChangeListener(ChangeListener listener) {
        if (this.listenerList != null) {
            this.listenerList.remove(ChangeListener.class, listener);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(ChangeEvent event) {
        // Being final, every incoming change event is always forwarded to this component's own
        // listeners.
        fireStateChanged();
    }
}
