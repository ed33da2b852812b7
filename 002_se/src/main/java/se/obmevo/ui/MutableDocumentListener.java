/*
 * DocumentListener that passes each change, insert and remove event to the matching abstract Impl
 * method only while enabled. It starts enabled; events that arrive while disabled are dropped, not
 * queued, so calling setEnabled(false) before editing a document lets that edit pass without the
 * Impl methods running.
 */
package se.obmevo.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract public class MutableDocumentListener implements DocumentListener
{
    @Override
    public void changedUpdate(DocumentEvent evt)
    {
        if (isEnabled())
        {
            changedUpdateImpl(evt);
        }
    }
    abstract public void changedUpdateImpl(DocumentEvent evt);


    @Override
    public void insertUpdate(DocumentEvent evt)
    {
        if (isEnabled())
        {
            insertUpdateImpl(evt);
        }
    }
    abstract public void insertUpdateImpl(DocumentEvent evt);


    public boolean isEnabled()
    {
        return mfEnabled;
    }


    @Override
    public void removeUpdate(DocumentEvent evt)
    {
        if (isEnabled())
        {
            removeUpdateImpl(evt);
        }
    }
    abstract public void removeUpdateImpl(DocumentEvent evt);


    /**
     * When this listener is supposed to act on events, its enabled state should be set true, 
     * false if ignored.
     */
    public void setEnabled(boolean fEnabled)
    {
        mfEnabled = fEnabled;
    }

    private boolean mfEnabled = true;
}


/* EOF */
