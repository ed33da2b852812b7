/*
 * Swing pane where the user picks one of several database call types with radio buttons and edits
 * that type's settings in the matching card of a CardLayout panel. addCall registers a type pane
 * together with its button and rebuilds the layout. getSetup writes the selected type ID and that
 * pane's setup into a databaseCallSetup element. setSetup parses such XML, loads the matching pane
 * and selects its button. Clicking a button switches the card and marks the pane as changed.
 */
package se.obmevo.database.ui;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.ui.AChangePane;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LScrollPane;

public abstract class DatabaseCallSetupPane extends AChangePane
{
   
   // [constructors] ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   
   public DatabaseCallSetupPane()
   {
      this.setLayout(new GridBagLayout());
      
      this.mbtngrp = new ButtonGroup();
      
      this.mpnlCallSetup = new JPanel();
      this.mpnlCallSetup.setLayout(new CardLayout());
   }
   
   
   // [public methods] //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   
   public void addCall(AbstractDatabaseTypeSetupPane pnlCall, String strTypeName, String strHumanName)
   {
      JRadioButton                        rbtn = new JRadioButton(strHumanName);
      
      
      // getCallTypeID, setSetup and the card layout all use the type name stored on the button to
      // find the pane that belongs to a selection.
      rbtn.putClientProperty(TYPE_PROPERTY_KEY, strTypeName);
      rbtn.addActionListener(this.mlistenerTypeSelectionChange);
      // Edits inside the type pane are reported to this pane's own change listener from
      // AChangePane.
      pnlCall.addChangeListener(this.getChangeListener());
      // The button group keeps at most one button selected. A new button starts unselected, so
      // getCallTypeID returns an empty string until setSetup runs or the user clicks.
      this.mbtngrp.add(rbtn);
      this.mvrbtnType.add(rbtn);
      this.mvpnlType.add(pnlCall);
      
      // The whole layout is rebuilt after each addition, so the layout follows the current number
      // of types.
      this.typeChanged();
   }
   
   protected String getCallTypeID()
   {
      // Stays empty when no button is selected.
      String                              strType = "";
      int                                 iM;
      
      
      iM = this.mvrbtnType.size();
      for (int i = 0; i < iM; i++)
      {
         if (this.mvrbtnType.get(i).isSelected())
         {
            strType = (String)this.mvrbtnType.get(i).getClientProperty(TYPE_PROPERTY_KEY);
            break;
         }
      }
      
      return strType;
   }
   
   public String getSetup()
   {
      // For a selected type "jdbc", the result is "<databaseCallSetup><callType>jdbc</callType>"
      // followed by that pane's databaseTypeSetup element and "</databaseCallSetup>". With nothing
      // selected, callType is empty and no type setup follows.
      StringBuffer                        str = new StringBuffer();
      int                                 iM;
      
      
      str.append("<databaseCallSetup>");
      str.append("<callType>");
      str.append(this.getCallTypeID());
      str.append("</callType>");
      iM = this.mvrbtnType.size();
      for (int i = 0; i < iM; i++)
      {
         if (this.mvrbtnType.get(i).isSelected())
         {
            str.append(this.mvpnlType.get(i).getSetup());
            break;
         }
      }
      str.append("</databaseCallSetup>");
      
      return str.toString();
   }
   
   public void setEnabled(boolean f)
   {
      int                                 iM;
      
      
      super.setEnabled(f);
      
      // Enabling is passed on to the card panel and to every button and type pane, because in
      // Swing, disabling a container does not disable its children.
      this.mpnlCallSetup.setEnabled(f);
      iM = this.mvrbtnType.size();
      for (int i = 0; i < iM; i++)
      {
         this.mvrbtnType.get(i).setEnabled(f);
         this.mvpnlType.get(i).setEnabled(f);
      }
   }
   
   public void setSetup(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
   {
      Map<String, Object>                 hsSetup = null;
      String                              strType = null;
      int                                 iIndex = 0;
      
      
      // The parsed map is read for two keys: callType and callSetupElement.
      hsSetup = LUtil.parseDatabaseCallSetup(strXML);
      
      if (hsSetup != null)
      {
         strType = (String)hsSetup.get("callType");
         int iM = this.mvrbtnType.size();
         for (int i = 0; i < iM; i++)
         {
            // Only the first pane whose type equals callType receives the stored element.
            if (this.mvrbtnType.get(i).getClientProperty(TYPE_PROPERTY_KEY).equals(strType))
            {
               iIndex = i;
               this.mvpnlType.get(i).setSetup((Element)hsSetup.get("callSetupElement"));
               break;
            }
         }
      }
      
      // If the map is null or no type matches, iIndex stays 0 and the first button is selected,
      // with that pane's settings left as they were. With no types added, nothing is selected.
      if (this.mvrbtnType.size() > 0)
      {
         this.mvrbtnType.get(iIndex).setSelected(true);
      }
      
      // Selecting a button in code fires no ActionEvent, so the card is switched here directly.
      this.showCallType(this.getCallTypeID());
      
      hsSetup = null;
      strType = null;
   }
   
   /**
    * CardLayout.show does nothing if no card has that name, for example the empty ID returned when
    * nothing is selected.
    */
   private void showCallType(String strType)
   {
      ((CardLayout)this.mpnlCallSetup.getLayout()).show(this.mpnlCallSetup, strType);
   }
   
   private void typeChanged()
   {
      int                                 iM;
      LScrollPane                         scroll = null;
      
      
      // Every child of this pane is removed and added again on each call.
      this.removeAll();
      
      iM = this.mvrbtnType.size();
      for (int i = 0; i < iM; i++)
      {
         // Each type pane is wrapped in a borderless, transparent scroll pane and added to the
         // card panel under its type name, which showCallType uses as the card key.
         scroll = new LScrollPane(this.mvpnlType.get(i));
         scroll.setBorder(null);
         scroll.setOpaque(false);
         scroll.getViewport().setOpaque(false);

         this.mpnlCallSetup.add(scroll, this.mvrbtnType.get(i).getClientProperty(TYPE_PROPERTY_KEY));
         // Buttons are laid out only when there are at least two types, so a single type shows its
         // pane alone. Each button after the first gets a 5-pixel left inset.
         if (iM > 1)
         {
            LGUtil.addComp(this.mvrbtnType.get(i), this, i, 0, 1, 1, 0, 0, 0, new Insets(0, (i == 0) ? 0 : 5, 0, 0), GridBagConstraints.FIRST_LINE_START, 0, 0);
         }
      }
      // The card panel is added with GridBagConstraints.BOTH and weights of 1, so it takes the
      // space the buttons leave.
      LGUtil.addComp(this.mpnlCallSetup, this, 0, 1, this.mvrbtnType.size(), 1, GridBagConstraints.BOTH, 0, 0, new Insets(2, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1, 1);
   }
   
   
   // [private properties] //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   
   private final ActionListener            mlistenerTypeSelectionChange = new ActionListener()
   {
      // Runs when a type button is clicked. It shows the matching card and flags the pane as
      // changed.
      public void actionPerformed(ActionEvent event)
      {
         DatabaseCallSetupPane.this.showCallType(DatabaseCallSetupPane.this.getCallTypeID());
         DatabaseCallSetupPane.this.setChanged(true);
      }
   };
   
   /**
    * Client property key for the type name on each button. The same value names that button's
    * card.
    */
   private static final String TYPE_PROPERTY_KEY = "DatabaseCall.type";
   private final ButtonGroup               mbtngrp;
   private final JPanel                    mpnlCallSetup;
   /**
    * mvrbtnType and mvpnlType are parallel lists: entry i of each belongs to the same call type,
    * so both must always change together.
    */
   private final List<JRadioButton>        mvrbtnType = new ArrayList<>();
   private final List<AbstractDatabaseTypeSetupPane> mvpnlType = new ArrayList<>();
   
   private static final long               serialVersionUID = 1L;
   
}
