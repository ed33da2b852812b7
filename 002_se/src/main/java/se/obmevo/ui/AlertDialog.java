/*
 * Application-modal dialog that shows message lines beside an icon for the JOptionPane message
 * type, above a row of buttons and an optional "do not show again" checkbox. A button press stores
 * that button's index as the action command and hides the dialog; getValue parses it back, giving
 * -1 when no button was pressed. When a property key is given, hiding the dialog writes the
 * checkbox state under that key through LUtil.put. The title can carry a counter for dialogs
 * waiting behind this one.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.obmevo.core.LUtil;

public class AlertDialog extends LDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as "-1", so closing the dialog without a button makes getValue return -1.
     */
    private String mstrAction;

    private String mstrTitle;

    private int miWaitingDialogCount;

    /**
     * When null, the checkbox is never added and nothing is stored on hiding.
     */
    private final String mstrProp;

    private JCheckBox mchbDontShowAgain;

    private LPanel mpnlContent;

    /**
     * Creates a new instance of AlertDialog.
     * 
     * @param owner The parent window.
     * @param cmpRelative The relative component.
     * @param iType The type.
     * @param rgstrMessage The message.
     * @param rgstrButton The buttons.
     * @param fDisposeOnClose Dispose dialog on close?
     */
    public AlertDialog(Window owner, String strTitle, Component cmpRelative, int iType,
            String[] rgstrMessage, String strProp, String[] rgstrButton, int iDefaultOption,
            boolean fDisposeOnClose) {
        super(owner, strTitle, Dialog.ModalityType.APPLICATION_MODAL);
        this.mstrTitle = strTitle == null ? "" : strTitle;
        this.mstrProp = strProp;
        this.mstrAction = "-1";

        setLocationRelativeTo(cmpRelative);
        createGUI(iType, rgstrMessage, rgstrButton, iDefaultOption);
        updateTitle();

        // Without this flag the close operation is left as LDialog sets it.
        if (fDisposeOnClose) {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent).
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        this.mstrAction = event.getActionCommand();
        setVisible(false);
    }

    /**
     * Closes the dialog.
     */
    public void closeDialog() {
        setVisible(false);
    }

    /**
     * Creates GUI.
     * 
     * @param iType The type.
     * @param rgstrMessage The message.
     * @param rgstrButton The buttons.
     * @param iDefaultOption Index for default button.
     */
    private void createGUI(int iType, String[] rgstrMessage, String[] rgstrButton, int iDefaultOption) {
        JPanel pnlMain = null;
        JLabel[] rglbl = getMessage(rgstrMessage);
        JButton[] rgbtn = getButtons(rgstrButton);
        JLabel lblIcon = new JLabel(getIcon(iType));
        JPanel pnlIcon = new JPanel(new BorderLayout());
        DialogBottomPane pnlButton = new DialogBottomPane();
        pnlButton.setLayout(new GridBagLayout());
        // The checkbox is always created, but it is laid out only when mstrProp is set.
        this.mchbDontShowAgain = new LCheckBox(LUtil.getString("doNotShowThisMessageAgain"));
        pnlIcon.add(lblIcon, BorderLayout.PAGE_START);

        JPanel pnlText = new JPanel(new GridBagLayout());
        for (int i = 0; i < rglbl.length; i++) {
            // One grid row per message line, with a 1 pixel gap above every line after the first.
            LGUtil.addComp(rglbl[i], pnlText, 0, i, 1, 1, 0, 0, 0, new Insets(i == 0 ? 0 : 1, 0, 0, 0),
                    GridBagConstraints.FIRST_LINE_START, 1.0, 0);
        }
        setMainContent(pnlText);

        JPanel pnlContentBottomSpace = new JPanel(new BorderLayout());
        JLabel lblEmpty = new JLabel(LGUtil.getIcon("App.icon.empty"));
        pnlContentBottomSpace.add(lblEmpty, BorderLayout.CENTER);

        // The default button goes in first, at column 1 plus its index; column 0 is kept for the
        // checkbox. Only the first button gets horizontal weight, so it and the buttons after it
        // stay at the right. For example, with three buttons they fill columns 1 to 3, and only
        // the last one gets the 13 pixel right inset.
        LGUtil.addComp(rgbtn[iDefaultOption], pnlButton, (1 + iDefaultOption), 0, 1, 1, 0, 0, 0, new Insets(13, 0, 13,
                iDefaultOption == rgbtn.length - 1 ? 13 : 0), GridBagConstraints.LINE_END, iDefaultOption == 0 ? 1.0 : 0, 0);

        int iM = rgbtn.length;
        // The default button is skipped because it is already placed; iDefaultOption must be a
        // valid index into the button array.
        for (int i = 0; i < iM; i++) {
            if (i != iDefaultOption) {
                LGUtil.addComp(rgbtn[i], pnlButton, (1 + i), 0, 1, 1, 0, 0, 0, new Insets(13, 0, 13, i == iM - 1 ? 13
                        : 0), GridBagConstraints.LINE_END, (i == 0 ? 1.0 : 0), 0);
            }
        }

        if (this.mstrProp != null) {
            LGUtil.addComp(this.mchbDontShowAgain, pnlButton, 0, 0, 1, 1, 0, 0, 0, new Insets(13, 13, 13, 13),
                    GridBagConstraints.LINE_START, 1.0, 0);
        }

        pnlMain = new JPanel();
        pnlMain.setLayout(new GridBagLayout());
        // The icon column keeps its width and stretches only vertically, while the message pane
        // takes all extra space in both directions.
        LGUtil.addComp(pnlIcon, pnlMain, 0, 0, 1, 1, GridBagConstraints.VERTICAL, 0, 0, new Insets(21, 21, 21, 0), GridBagConstraints.PAGE_START, 0,
                1);
        LGUtil.addComp(getPaneContent(), pnlMain, 1, 0, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(21, 34, 21, 21),
                GridBagConstraints.FIRST_LINE_START, 1, 1);

        JPanel pnlContent = new JPanel();
        pnlContent.setLayout(new BorderLayout(0, 0));
        pnlContent.add(pnlMain, BorderLayout.CENTER);
        pnlContent.add(pnlButton, BorderLayout.PAGE_END);
        setContentPane(pnlContent);
        // Makes Enter press the default button.
        getRootPane().setDefaultButton(rgbtn[iDefaultOption]);
        pack();
    }

    /**
     * Returns the buttons.
     * 
     * @param rgstrButton The button texts.
     * @return The buttons.
     */
    private JButton[] getButtons(String[] rgstrButton) {
        JButton[] rgbtn = new JButton[rgstrButton.length];

        for (int i = 0; i < rgstrButton.length; i++) {
            rgbtn[i] = new JButton(rgstrButton[i]);
            rgbtn[i].setOpaque(LUtil.WIN);
            rgbtn[i].addActionListener(this);
            // The action command is the button's index as text, which actionPerformed stores and
            // getValue parses.
            rgbtn[i].setActionCommand("" + i);
        }
        return rgbtn;
    }

    /**
     * Returns the icon.
     * 
     * @param iType The type.
     * @return The icon, or null for an unknown type.
     */
    private Icon getIcon(int iType) {
        Icon icon = null;
        switch (iType) {
        case JOptionPane.ERROR_MESSAGE:
            icon = LGUtil.getIcon("OptionPane.errorIcon");
            break;
        case JOptionPane.INFORMATION_MESSAGE:
            icon = LGUtil.getIcon("OptionPane.informationIcon");
            break;
        case JOptionPane.WARNING_MESSAGE:
            icon = LGUtil.getIcon("OptionPane.warningIcon");
            break;
        case JOptionPane.QUESTION_MESSAGE:
            icon = LGUtil.getIcon("OptionPane.questionIcon");
            break;
        default:
            break;
        }

        return icon;
    }

    /**
     * Returns the message.
     * 
     * @param rgstr The message.
     * @return One label per message line.
     */
    private JLabel[] getMessage(String[] rgstr) {
        List<String> lstMessage = new ArrayList<String>();
        String strRest = null;
        JLabel[] rglbl = null;
        // A single message containing "<html>" in any case is kept whole so the JLabel renders it
        // as HTML. Otherwise lines are split first on the two-character text backslash-n, then on
        // real newline characters.
        if (rgstr != null && rgstr.length == 1 && rgstr[0].toLowerCase().indexOf("<html>") != -1) {
            lstMessage.add(rgstr[0]);
        } else {
            for (int i = 0; i < rgstr.length; i++) {
                strRest = new String(rgstr[i]);
                int iIndex = 0;
                // Skips two characters, the backslash and the n; for example "a\nb" written
                // literally becomes "a" and "b".
                while ((iIndex = strRest.indexOf("\\n")) != -1) {
                    lstMessage.add(strRest.substring(0, iIndex));
                    strRest = strRest.substring(iIndex + 2);
                }
                lstMessage.add(strRest);
            }
            int iM = lstMessage.size();
            for (int i = 0; i < iM; i++) {
                strRest = new String(lstMessage.get(i));
                int iIndex = 0;
                // Inserts the head at i and moves the remainder to i+1, then advances i and iM, so
                // the remainder is scanned again and later entries are still reached. For example,
                // ["x<newline>y"] becomes ["x","y"] with iM 2.
                while ((iIndex = strRest.indexOf("\n")) != -1) {
                    lstMessage.add(i, strRest.substring(0, iIndex));
                    strRest = strRest.substring(iIndex + 1);
                    lstMessage.set(i + 1, strRest);
                    i++;
                    iM++;
                }
            }
        }
        rglbl = new JLabel[lstMessage.size()];
        for (int i = 0; i < rglbl.length; i++) {
            // The appended space gives every label text, so empty lines still take one line of
            // height.
            rglbl[i] = new JLabel(lstMessage.get(i) + " ");
        }
        lstMessage = null;
        strRest = null;
        return rglbl;
    }

    /**
     * Returns the main panel.
     * 
     * @return The content panel.
     */
    private LPanel getPaneContent() {
        if (this.mpnlContent == null) {
            this.mpnlContent = new LPanel();
        }

        return this.mpnlContent;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.Component.getPreferredSize().
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        Dimension dimMax = Toolkit.getDefaultToolkit().getScreenSize();
        // Clamps the size to the screen minus 50 pixels; for example, 2500x400 on a 1920x1080
        // screen becomes 1870x400.
        dim.width = Math.min(dim.width, dimMax.width - 50);
        dim.height = Math.min(dim.height, dimMax.height - 50);
        dimMax = null;
        return dim;
    }

    /**
     * Returns the value of the selected button.
     * 
     * @return Value.
     */
    public int getValue() {
        try {
            return Integer.parseInt(this.mstrAction);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the waitingDialogCount.
     * 
     * @return The number of waiting dialogs.
     */
    private int getWaitingDialogCount() {
        return this.miWaitingDialogCount;
    }

    /**
     * Sets the main panel.
     * 
     * @param cmp The component to show, or null.
     */
    public void setMainContent(JComponent cmp) {
        // Replaces anything shown before with the new component, or leaves the pane empty when cmp
        // is null.
        getPaneContent().removeAll();
        getPaneContent().setLayout(new BorderLayout());
        if (cmp != null) {
            getPaneContent().add(cmp, BorderLayout.CENTER);
        }
    }

    /**
     * Sets the visible value of the dialog.
     * 
     * @param f Whether to show dialog.
     */
    @Override
    public void setVisible(boolean f) {
        try {
            // Runs only when hiding: a checked box stores FALSE and an unchecked one stores TRUE.
            // Any exception is swallowed so the dialog still hides.
            if (!f && this.mstrProp != null) {
                LUtil.put(this.mstrProp, this.mchbDontShowAgain.isSelected() ? Boolean.FALSE : Boolean.TRUE);
            }
        } catch (Exception e) {
        }
        super.setVisible(f);
    }

    /**
     * Sets the waiting dialog count.
     * 
     * @param iDialogCount The number of waiting dialogs.
     */
    public void setWaitingDialogCount(int iDialogCount) {
        this.miWaitingDialogCount = iDialogCount;
        updateTitle();
    }

    /**
     * Updates the title of the dialog.
     */
    private void updateTitle() {
        // For example, the title "Save" with 2 waiting dialogs becomes "Save [1/3]".
        setTitle(this.mstrTitle + (getWaitingDialogCount() > 0 ? (" [1/" + (getWaitingDialogCount() + 1) + "]")
                : ""));
    }
}
