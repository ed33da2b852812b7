/*
 * Base Swing panel for one database type's settings. Subclasses build the controls, write them out
 * through getSetupImpl and load them back in setSetup, and getSetup wraps the subclass text in a
 * databaseTypeSetup element. Subclasses hook their controls to mlistenerChange. It turns any
 * action, document, item or change event into one ChangeEvent sent to the listeners added with
 * addChangeListener, and it can be switched off to drop those events.
 */
package se.obmevo.database.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

public abstract class AbstractDatabaseTypeSetupPane extends JPanel
{
   
   //
   // PUBLIC methods
   //
   
   public void addChangeListener(ChangeListener listener)
   {
      // Listeners go into the listenerList inherited from JComponent, tagged with
      // ChangeListener.class so fireStateChanged can tell them apart from other listener kinds.
      this.listenerList.add(ChangeListener.class, listener);
   }
   
   protected void fireStateChanged()
   {
      Object[]                         rglistener = this.listenerList.getListenerList();
      
      // One ChangeEvent, with this pane as its source, is made on first use and reused for every
      // later notification. Because the field is transient, it is null after deserialization and
      // is rebuilt here.
      if (this.meventChange == null)
      {
         this.meventChange = new ChangeEvent(this);
      }
      // getListenerList returns flat pairs of listener class and listener, so i steps by two and i
      // + 1 holds the listener for the class at i.
      for (int i = 0; i < rglistener.length - 1; i += 2)
      {
         if (rglistener[i] == ChangeListener.class)
         {
            ((ChangeListener)rglistener[i + 1]).stateChanged(this.meventChange);
         }
      }
      
      rglistener = null;
   }
   
   public String getSetup()
   {
      StringBuffer                        str = new StringBuffer();
      
      
      // For example, if getSetupImpl returns "<host>db1</host>", the result is
      // "<databaseTypeSetup><host>db1</host></databaseTypeSetup>". The inner text is inserted as
      // it is, with no escaping.
      str.append("<").append("databaseTypeSetup").append(">");
      str.append(this.getSetupImpl());
      str.append("</").append("databaseTypeSetup").append(">");
      
      return str.toString();
   }
   
   /**
    * Must return the XML fragment for this type's current settings, which getSetup places inside
    * its element.
    */
   protected abstract String getSetupImpl();
   
   public void removeChangeListener(ChangeListener listener)
   {
      this.listenerList.remove(ChangeListener.class, listener);
   }
   
   public abstract void setSetup(Element elSetup);
   
   
   // [protected properties] ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   *  Forwards change events of subcomponents to the change listeners
   *  of this pane while it is enabled.
   */
   protected MyChangeListener                mlistenerChange = new MyChangeListener();
   
   
   // [classes] /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   
   protected class MyChangeListener implements ActionListener, ChangeListener, DocumentListener, ItemListener
   {
      
      /**
       * Every handler here does the same thing: it forwards to fireStateChanged while mfEnabled is
       * true and drops the event otherwise.
       */
      public void actionPerformed(ActionEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }

      public void changedUpdate(DocumentEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }

      public void insertUpdate(DocumentEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }
      
      public void itemStateChanged(ItemEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }
      
      public boolean isEnabled()
      {
         return mfEnabled;
      }
      
      public void removeUpdate(DocumentEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }

      public void stateChanged(ChangeEvent evt)
      {
         if (mfEnabled)
         {
            AbstractDatabaseTypeSetupPane.this.fireStateChanged();
         }
      }
      
      /**
       * While the flag is false, every event that reaches this listener is ignored, so controls
       * can change without notifying the pane's change listeners. It starts as true.
       */
      public void setEnabled(boolean f)
      {
         mfEnabled = f;
      }
      
      private boolean                     mfEnabled = true;
      
   }
   
   
   // [private properties] ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * The event passed to every ChangeListener
   * when the database type settings change.
   */
   protected transient ChangeEvent          meventChange;

   private static final long               serialVersionUID = 1L;
   
}
