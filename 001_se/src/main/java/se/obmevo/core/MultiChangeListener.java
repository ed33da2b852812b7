/*
 * Routes Swing action, change, document and item events into one ChangeNotifier callback, so one
 * instance can listen to many components at once. Notifications are sent only while the enabled
 * flag is true, which it is at construction.
 */
package se.obmevo.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <P>Usage:</P>
 * <UL>
 *   <LI>This class is used to monitor multiple components (like textfields, checkboxes, etc)<BR />
 *   within the dialog and report changes in any of them.</LI>
 * </UL>
 *
 */
public class MultiChangeListener implements ActionListener, ChangeListener, DocumentListener, ItemListener {
	public MultiChangeListener(ChangeNotifier notifier) {
		// Not checked for null; a null notifier throws NullPointerException on the first event
		// received while enabled.
		mnotifier = notifier;
	}
	
	public void actionPerformed(ActionEvent evt)  {change(evt);}
	/**
	 * The event is never inspected. The DocumentEvent overload exists because DocumentEvent does
	 * not extend EventObject.
	 */
	private void change(EventObject evt)          {if(mfEnabled) mnotifier.changeNotified();}
	private void change(DocumentEvent evt)        {if(mfEnabled) mnotifier.changeNotified();}
	public void changedUpdate(DocumentEvent evt)  {change(evt);}
	public void insertUpdate(DocumentEvent evt)   {change(evt);}
	public void itemStateChanged(ItemEvent evt)   {change(evt);}
	
	public boolean isEnabled()                    {return mfEnabled;}
	
	public void removeUpdate(DocumentEvent evt)   {change(evt);}
	public void stateChanged(ChangeEvent evt)     {change(evt);}
	
	/**
	 * While false, events still arrive but are silently dropped.
	 */
	public void setEnabled(boolean f)             {mfEnabled = f;}
	

	
	private boolean mfEnabled = true;
	
	private ChangeNotifier mnotifier;
}
