/*
 * Lets a user edit an email setup (To, CC and BCC address lists, subject, body, a list of file
 * attachments, and an optional attach-current-file flag with a rename) and converts it to and from
 * an XML string. Edits to the text fields, and attachment additions, edits and removals, end in
 * fireStateChanged, which notifies the registered ChangeListeners. getXML reads every component
 * through the getters and hands the values to the static createXML. setXML parses a string with
 * LUtil.parseEmailSetup and pushes the values back through the setters. Adding and editing
 * attachments both go through EmailAttachmentDialog, and the list model holds EmailAttachment
 * objects.
 */
package se.obmevo.ui.java7;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.core.email.EmailAttachment;
import se.obmevo.ui.LGUtil;
import se.obmevo.ui.LIconButton;
import se.obmevo.ui.LMacroTextArea;
import se.obmevo.ui.LMacroTextField;
import se.obmevo.ui.LPanel;
import se.obmevo.ui.LScrollPane;

/**
 * A panel for editing mail settings with macro-aware text components.
 * The values can be returned and set as an xml string that can be stored
 * and then restored.
 */
public class EmailSetupPane extends JPanel {
    // ********************************************************************
    private static final long serialVersionUID = 1;
    // ********************************************************************

    public EmailSetupPane() {
        // Builds the pane without the attach-current-file row.
        this(false);
    }// EmailSetupPane constructor

    /**
     * When fAddAttachCurrentFile is true, an extra last row holds the attach-current-file checkbox
     * and its rename field. Those components are created either way, so their getters and setXML
     * work even when the row is not shown.
     */
    public EmailSetupPane(boolean fAddAttachCurrentFile) {
        // set layout
        setLayout(new GridBagLayout());
        // construct components
        JLabel lblTo = new JLabel(LUtil.getString("emailTo"));
        mtfTo = new LMacroTextField(15);
        // mlistenerChange is set by its field initializer, which runs before this constructor
        // body, so it is ready here. Every edit of this text then fires a change event to the
        // pane's listeners.
        mtfTo.getDocument().addDocumentListener(mlistenerChange);
        JLabel lblCC = new JLabel(LUtil.getString("emailCC"));
        mtfCC = new LMacroTextField(15);
        mtfCC.getDocument().addDocumentListener(mlistenerChange);
        JLabel lblBCC = new JLabel(LUtil.getString("emailBCC"));
        mtfBCC = new LMacroTextField(15);
        mtfBCC.getDocument().addDocumentListener(mlistenerChange);
        JLabel lblSubject = new JLabel(LUtil.getString("emailSubject"));
        mtfSubject = new LMacroTextField(15);
        mtfSubject.getDocument().addDocumentListener(mlistenerChange);
        JLabel lblBody = new JLabel(LUtil.getString("emailBody"));
        mtaBody = new LMacroTextArea(5, 35);
        mtaBody.setLineWrap(true);
        mtaBody.setWrapStyleWord(true);
        mtaBody.getDocument().addDocumentListener(mlistenerChange);
        LScrollPane scrollBody = new LScrollPane(mtaBody);
        JLabel lblAtt = new JLabel(LUtil.getString("emailAttachments"));
        // The rest of the class casts this list's model to DefaultListModel, so the list must keep
        // a model of that type.
        mlstAttachment = new LList();
        mlstAttachment.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent evt) {
                    // Edit and remove need a selected item, so their enabled state follows the
                    // selection.
                    updateButtonState();
                }// valueChanged
            }// ListSelectionListener
        );// addListSelectionListener
        mlstAttachment.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A double click edits the lowest selected item, the same one the edit button
                // would open.
                if (evt.getClickCount() == 2) {
                    editSelectedAttachment();
                }// then
            }// mouseClicked
        });// MouseAdapter
        LScrollPane scrollAtt = new LScrollPane(mlstAttachment);
        scrollAtt.setPreferredSize(new Dimension(150, 100));
        mbtnAddAtt = new LIconButton(LGUtil.getIcon("App.icon.add"), "first");
        mbtnAddAtt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAttachment();
            }// actionPerformed
        });// ActionListener
        mbtnEditAtt = new LIconButton(LGUtil.getIcon("App.icon.edit"), "middle");
        mbtnEditAtt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editSelectedAttachment();
            }// actionPerformed
        });// ActionListener
        mbtnRemoveAtt = new LIconButton(LGUtil.getIcon("App.icon.delete"), "last");
        mbtnRemoveAtt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeSelectedAttachments();
            }// actionPerformed
        });// ActionListener
        // Toggling this checkbox only enables or disables the rename label and field; it fires no
        // change event of its own.
        mchbAttachCurrentFile = new JCheckBox(LUtil.getString("attachCurrentFile"));
        mchbAttachCurrentFile.setOpaque(LUtil.WIN);
        mchbAttachCurrentFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addAttachmentChanged();
            }// actionPerformed
        });// ActionListener
        mlblAttRename = new JLabel(LUtil.getString("nameChange"));
        mtfAttachCurrentFileRename = new LMacroTextField(15);
        mtfAttachCurrentFileRename.getDocument().addDocumentListener(mlistenerChange);
        // add components
        LPanel pnlBA = new LPanel(new GridBagLayout());
        // Inner panel: the body sits in column 0 and spans rows 1 to 3, the attachment label and
        // list span columns 1 to 3, and the add, edit and remove buttons sit side by side in row 2
        // under the list.
        LGUtil.addComp(lblBody,
            pnlBA,
            0, 0, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 0, 0, 0),
            GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(lblAtt,
            pnlBA,
            1, 0, 3, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 13, 0, 0),
            GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(scrollBody,
            pnlBA,
            0, 1, 1, 3,
            GridBagConstraints.BOTH,
            0, 0, new Insets(2, 0, 0, 0),
            GridBagConstraints.LINE_START, 0.8, 1.0);
        // Going by the weights passed here and for the body, extra width is shared 0.8 to 0.2
        // between the body and the attachment list.
        LGUtil.addComp(scrollAtt,
            pnlBA,
            1, 1, 3, 1,
            GridBagConstraints.BOTH,
            0, 0, new Insets(2, 13, 0, 0),
            GridBagConstraints.LINE_START, 0.2, 1.0);
        LGUtil.addComp(mbtnAddAtt,
            pnlBA,
            1, 2, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 13, 0, 0),
            GridBagConstraints.LINE_START, 0.0, 0.0);
        LGUtil.addComp(mbtnEditAtt,
            pnlBA,
            2, 2, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 0, 0, 0),
            GridBagConstraints.LINE_START, 0.0, 0.0);
        // Only the last button takes horizontal weight, which keeps the three buttons packed
        // together at the left.
        LGUtil.addComp(mbtnRemoveAtt,
            pnlBA,
            3, 2, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 0, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
        // Each label shares a row with its field, and the post-increment in the field's call moves
        // iRow on. That gives To row 0, CC row 1, BCC row 2, Subject row 3, the inner panel row 4
        // and the optional attach row 5.
        int iRow = 0;
        LGUtil.addComp(lblTo,
            this,
            0, iRow, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(0, 0, 0, 0),
            GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfTo,
            this,
            1, iRow++, 3, 1,
            GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(0, 5, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(lblCC,
            this,
            0, iRow, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(5, 0, 0, 0),
            GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfCC,
            this,
            1, iRow++, 3, 1,
            GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(5, 5, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(lblBCC,
            this,
            0, iRow, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(5, 0, 0, 0),
            GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfBCC,
            this,
            1, iRow++, 3, 1,
            GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(5, 5, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(lblSubject,
            this,
            0, iRow, 1, 1,
            GridBagConstraints.NONE,
            0, 0, new Insets(5, 0, 0, 0),
            GridBagConstraints.LINE_END, 0.0, 0.0);
        LGUtil.addComp(mtfSubject,
            this,
            1, iRow++, 3, 1,
            GridBagConstraints.HORIZONTAL,
            0, 0, new Insets(5, 5, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 0.0);
        LGUtil.addComp(pnlBA,
            this,
            0, iRow++, 4, 1,
            GridBagConstraints.BOTH,
            0, 0, new Insets(5, 0, 0, 0),
            GridBagConstraints.LINE_START, 1.0, 1.0);
        if (fAddAttachCurrentFile) {
            LGUtil.addComp(mchbAttachCurrentFile,
                this,
                0, iRow, 2, 1,
                GridBagConstraints.HORIZONTAL,
                0, 0, new Insets(5, 0, 0, 0),
                GridBagConstraints.LINE_START, 0.0, 0.0);
            LGUtil.addComp(mlblAttRename,
                this,
                2, iRow, 1, 1,
                GridBagConstraints.NONE,
                0, 0, new Insets(5, 21, 0, 0),
                GridBagConstraints.LINE_END, 0.0, 0.0);
            LGUtil.addComp(mtfAttachCurrentFileRename,
                this,
                3, iRow++, 1, 1,
                GridBagConstraints.HORIZONTAL,
                0, 0, new Insets(5, 5, 0, 0),
                GridBagConstraints.LINE_START, 1.0, 0.0);
        }//if
        // Starts with edit and remove disabled, since the list is empty and nothing is selected.
        updateButtonState();
    }// EmailSetupPane constructor

    /**
     * Enables the rename label and field only while the checkbox is ticked. Called from the
     * checkbox's action and from setXML.
     */
    private void addAttachmentChanged() {
        boolean fSelected = mchbAttachCurrentFile.isSelected();
        mlblAttRename.setEnabled(fSelected);
        mtfAttachCurrentFileRename.setEnabled(fSelected);
    }//addAttachmentChanged

    /**
     * Listeners are kept in the JComponent listenerList and are called by fireStateChanged.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }// addChangeListener

    /**
     * Opens the attachment dialog for a new entry, passing null where editSelectedAttachment
     * passes the selected attachment. The owner is the nearest Frame above the parent; if there is
     * none, the cast passes null.
     */
    private void addAttachment() {
        EmailAttachmentDialog dlg = new EmailAttachmentDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.getParent()), this, null);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        dlg = null;
    }// addAttachment

    /**
     * Appends an attachment and notifies listeners. A null rename, or the literal text "null",
     * becomes "". For example, ("a.pdf", "null") adds a.pdf with an empty rename.
     */
    public void addAttachment(String strPath, String strRename) {
        DefaultListModel mod = (DefaultListModel) mlstAttachment.getModel();
        mod.addElement(new EmailAttachment(strPath, (strRename != null && !"null".equals(strRename) ? strRename : "")));
        fireStateChanged();
        mod = null;
    }// addAttachment

    /**
     * Replaces the first list entry whose getID() equals att's with att, then fires one change
     * event. If no entry matches, the list and the listeners are left untouched.
     */
    public void attachmentChanged(EmailAttachment att) {
        DefaultListModel mod = (DefaultListModel) mlstAttachment.getModel();
        int iM = mod.getSize();
        for (int i = 0; i < iM; i++) {
            if (((EmailAttachment) mod.get(i)).getID() == att.getID()) {
                mod.setElementAt(att, i);
                fireStateChanged();
                break;
            }// then
        }// for
        mod = null;
    }// attachmentChanged

    /**
     * Empties the list without firing a change event. setXML calls it before re-adding the stored
     * attachments, and each of those additions does fire.
     */
    public void clearAttachments() {
        DefaultListModel mod = (DefaultListModel) mlstAttachment.getModel();
        mod.clear();
        mod = null;
    }// clearAttachments

    /**
     * Shorthand for a setup with no attachments, the attach-current-file flag off and an empty
     * rename.
     */
    public static String createXML(String strTo, String strCC, String strBCC, String strSubject, String strBody) {
        return createXML(strTo, strCC, strBCC, strSubject, strBody, null, false, "");
    }//createXML

    /**
     * Builds the XML by hand. Each of the To, CC and BCC strings is split by
     * LUtil.getMacroCommaList, and each trimmed address goes into its own CDATA element. Subject
     * and body go into CDATA untrimmed, and attachments become emailAttachmentV2 elements with a
     * trimmed path and rename. The attach-current-file flag and its rename are written as
     * attributes of emailAttachmentList.
     */
    public static String createXML(String strTo, String strCC, String strBCC, String strSubject, String strBody, EmailAttachment[] rgAttachment, boolean fAttachCurrentFile, String strCurrentFileAttRename) {
        StringBuffer strXML = new StringBuffer();
        List<String> vstrAddress = null;
        strXML.append("<emailSetup>");
        // to
        strXML.append("\n\t<emailToList>");
        try {
            vstrAddress = LUtil.getMacroCommaList(strTo);
            // A null list from the splitter is treated as empty, which gives an empty emailToList
            // element.
            int iM = (vstrAddress == null ? 0 : vstrAddress.size());
            for (int i = 0; i < iM; i++) {
                strXML.append("\n\t\t<emailAddress><![CDATA[");
                strXML.append(vstrAddress.get(i).trim());
                strXML.append("]]></emailAddress>");
            }//for
        } catch (Exception e) {
            // If splitting fails, the pane beeps and prints the trace. The list element is still
            // closed, so the XML keeps its structure, holding only the addresses appended before
            // the failure.
            Toolkit.getDefaultToolkit().beep();
            e.printStackTrace();
        }// try, catch
        strXML.append("\n\t</emailToList>");
        // cc
        strXML.append("\n\t<emailCCList>");
        try {
            vstrAddress = LUtil.getMacroCommaList(strCC);
            int iM = (vstrAddress == null ? 0 : vstrAddress.size());
            for (int i = 0; i < iM; i++) {
                strXML.append("\n\t\t<emailAddress><![CDATA[");
                strXML.append(vstrAddress.get(i).trim());
                strXML.append("]]></emailAddress>");
            }//for
        } catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
            e.printStackTrace();
        }// try, catch
        strXML.append("\n\t</emailCCList>");
        // bcc
        strXML.append("\n\t<emailBCCList>");
        try {
            vstrAddress = LUtil.getMacroCommaList(strBCC);
            int iM = (vstrAddress == null ? 0 : vstrAddress.size());
            for (int i = 0; i < iM; i++) {
                strXML.append("\n\t\t<emailAddress><![CDATA[");
                strXML.append(vstrAddress.get(i).trim());
                strXML.append("]]></emailAddress>");
            }//for
        } catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
            e.printStackTrace();
        }// try, catch
        strXML.append("\n\t</emailBCCList>");
        // subject
        strXML.append("\n\t<emailSubject><![CDATA[");
        strXML.append(strSubject);
        strXML.append("]]></emailSubject>");
        // body
        strXML.append("\n\t<emailBody><![CDATA[");
        strXML.append(strBody);
        strXML.append("]]></emailBody>");
        // attachments; the rename value is escaped for use inside an attribute
        strXML.append("\n\t<emailAttachmentList attachCurrentFile=\"").append(fAttachCurrentFile).append("\" attachCurrentFileRename=\"").append(strCurrentFileAttRename == null ? "" : strCurrentFileAttRename.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\">");
        // A null array writes an empty emailAttachmentList.
        int iM = (rgAttachment == null ? 0 : rgAttachment.length);
        for (int i = 0; i < iM; i++) {
            strXML.append("\n\t\t<emailAttachmentV2>");
            strXML.append("\n\t\t\t<path><![CDATA[");
            strXML.append(rgAttachment[i].getPath().trim());
            strXML.append("]]></path>");
            strXML.append("\n\t\t\t<rename><![CDATA[");
            strXML.append(rgAttachment[i].getRename().trim());
            strXML.append("]]></rename>");
            strXML.append("\n\t\t</emailAttachmentV2>");
        }//for
        strXML.append("</emailAttachmentList>");
        strXML.append("\n</emailSetup>");
        // done
        return strXML.toString();
    }// createXML

    /**
     * Does nothing when no item is selected. Otherwise it opens the dialog on the lowest selected
     * attachment, even when several are selected.
     */
    private void editSelectedAttachment() {
        int iIndex = mlstAttachment.getSelectedIndex();
        if (iIndex < 0) {
            return;
        }// then
        EmailAttachment att = (EmailAttachment) mlstAttachment.getModel().getElementAt(iIndex);
        EmailAttachmentDialog dlg = new EmailAttachmentDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.getParent()), this, att);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        att = null;
        dlg = null;
    }// editSelectedAttachment

    /**
     * listenerList stores pairs of listener class and listener, so the loop steps by two and calls
     * each registered ChangeListener. A single ChangeEvent, with this pane as its source, is
     * created on first use and reused afterwards.
     */
    protected void fireStateChanged() {
        Object[] rglistener = listenerList.getListenerList();
        // Notify the listeners that are interested in this event
        if (meventChange == null) {
            meventChange = new ChangeEvent(this);
        }// then
        for (int i = 0; i < rglistener.length - 1; i += 2) {
            if (rglistener[i] == ChangeListener.class) {
                ((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
            }// then
        }// for
        rglistener = null;
    }// fireStateChanged

    public boolean getAttachCurrentFile() {
        return mchbAttachCurrentFile.isSelected();
    }// getAttachCurrentFile

    /**
     * Returns "" while the checkbox is unticked, whatever the rename field holds, so an old rename
     * is not written to the XML.
     */
    public String getAttachCurrentFileRename() {
        return (mchbAttachCurrentFile.isSelected() ? mtfAttachCurrentFileRename.getText() : "");
    }// getAttachCurrentFileRename

    /**
     * Copies the model's entries in list order into a new array. Changing the array does not alter
     * the list, although the EmailAttachment objects themselves are shared.
     */
    public EmailAttachment[] getAttachmentList() {
        DefaultListModel mod = (DefaultListModel) mlstAttachment.getModel();
        EmailAttachment[] rgatt = new EmailAttachment[mod.getSize()];
        int iM = rgatt.length;
        for (int i = 0; i < iM; i++) {
            rgatt[i] = (EmailAttachment) mod.getElementAt(i);
        }// for
        mod = null;
        return rgatt;
    }// getAttachmentList

    public String getBCCList() {
        return mtfBCC.getText();
    }// getBCCList

    public String getBody() {
        return mtaBody.getText();
    }// getBody

    public String getCCList() {
        return mtfCC.getText();
    }// getCCList

    public String getSubject() {
        return mtfSubject.getText();
    }// getSubject

    public String getToList() {
        return mtfTo.getText();
    }// getToList

    /**
     * Serializes the current value of every component through createXML.
     */
    public String getXML() {
        return createXML(getToList(),
            getCCList(),
            getBCCList(),
            getSubject(),
            getBody(),
            getAttachmentList(),
            getAttachCurrentFile(),
            getAttachCurrentFileRename());
    }//getXML

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }// removeChangeListener

    /**
     * JList returns the selected indices in ascending order, so they are removed from last to
     * first; removing forward would shift the later items. For example, with items 1 and 3
     * selected, removing 1 first would move the old item 4 to index 3, and that item would be
     * removed instead. Listeners are told only if something was removed.
     */
    private void removeSelectedAttachments() {
        DefaultListModel mod = (DefaultListModel) mlstAttachment.getModel();
        int[] rgiSelected = mlstAttachment.getSelectedIndices();
        int iM = (rgiSelected == null ? 0 : rgiSelected.length);
        for (int i = 0; i < iM; i++) {
            mod.removeElementAt(rgiSelected[iM - 1 - i]);
        }// for
        if (rgiSelected != null && rgiSelected.length > 0) {
            fireStateChanged();
        }// then
        mod = null;
        rgiSelected = null;
    }// removeSelectedAttachments

    public void setAttachCurrentFileRename(String strValue) {
        mtfAttachCurrentFileRename.setText(strValue);
    }// setAttachCurrentFileRename

    public void setBCC(String strValue) {
        mtfBCC.setText(strValue);
    }// setBCC

    public void setBody(String strValue) {
        mtaBody.setText(strValue);
    }// setBody

    public void setCC(String strValue) {
        mtfCC.setText(strValue);
    }// setCC

    public void setSubject(String strValue) {
        mtfSubject.setText(strValue);
    }// setSubject

    public void setTo(String strValue) {
        mtfTo.setText(strValue);
    }// setTo

    /**
     * Loads a stored setup. The text values go in through the setters; each setText fires document
     * events, so listeners hear several changes. Then the attachment list is rebuilt from scratch.
     */
    public void setXML(String strXML) {
        Map<String, Object> mapSetup = LUtil.parseEmailSetup(strXML);
        List<EmailAttachment> lstAtt = null;
        //to, cc, bcc, subject, body
        setTo((String) mapSetup.get("to"));
        setCC((String) mapSetup.get("cc"));
        setBCC((String) mapSetup.get("bcc"));
        setSubject((String) mapSetup.get("subject"));
        setBody((String) mapSetup.get("body"));
        //attachments
        lstAtt = (List<EmailAttachment>) mapSetup.get("attachmentList");
        clearAttachments();
        // The checkbox is cleared before reloading. It is then set from the stored
        // attachCurrentFile value, which counts as on only when it is the string "true".
        mchbAttachCurrentFile.setSelected(false);
        for (EmailAttachment att : lstAtt) {
            addAttachment(att.getPath(), att.getRename());
        }//for
        //attachCurrentFile
        mchbAttachCurrentFile.setSelected("true".equals(mapSetup.get("attachCurrentFile")));
        if (mchbAttachCurrentFile.isSelected()) {
            // The rename field is overwritten only when the flag is on. Otherwise it keeps its
            // previous text, which getAttachCurrentFileRename ignores while the box is unticked.
            setAttachCurrentFileRename((String) mapSetup.get("attachCurrentFileRename"));
        }//if
        // setSelected does not fire the checkbox's ActionListener, so the rename label and field
        // are enabled or disabled here explicitly.
        addAttachmentChanged();
        mapSetup = null;
        lstAtt = null;
    }//setXML

    /**
     * Edit and remove are enabled exactly when at least one list item is selected.
     */
    private void updateButtonState() {
        int iIndex = mlstAttachment.getSelectedIndex();
        mbtnEditAtt.setEnabled(iIndex >= 0);
        mbtnRemoveAtt.setEnabled(iIndex >= 0);
    }// updateButtonState

    /**
     * Turns action, change, document and item events into this pane's change event while mfEnabled
     * is true, and setEnabled(false) mutes it. In this pane it is attached only to the text
     * documents.
     */
    public class MyChangeListener
        implements ActionListener, ChangeListener, DocumentListener, ItemListener {
        // ActionListener
        public void actionPerformed(ActionEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }// actionPerformed
        // DocumentListener
        public void changedUpdate(DocumentEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }// changedUpdate
        public void insertUpdate(DocumentEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }// insertUpdate
        public void itemStateChanged(ItemEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }// itemStateChanged
        public void removeUpdate(DocumentEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }// removeUpdate
        /**
         * Controls only the forwarding; it does not enable or disable any component.
         */
        public void setEnabled(boolean f) {
            mfEnabled = f;
        }// setEnabled
        // ChangeListener
        public void stateChanged(ChangeEvent evt) {
            if (mfEnabled) {
                fireStateChanged();
            }// then
        }//stateChanged
        // data
        boolean mfEnabled = true;
    }// MyChangeListener

    // ********************************************************************
    // private data
    // ********************************************************************
    protected transient ChangeEvent meventChange;
    //components
    protected MyChangeListener mlistenerChange = new MyChangeListener();
    private final LMacroTextField mtfTo;
    private final LMacroTextField mtfCC;
    private final LMacroTextField mtfBCC;
    private final LMacroTextField mtfSubject;
    private final LMacroTextArea mtaBody;
    private final JLabel mlblAttRename;
    private final JCheckBox mchbAttachCurrentFile;
    private final LMacroTextField mtfAttachCurrentFileRename;
    /**
     * Holds EmailAttachment objects in a DefaultListModel; the order of the entries is the order
     * written to the XML.
     */
    private final LList mlstAttachment;
    private final LIconButton mbtnAddAtt;
    private final LIconButton mbtnEditAtt;
    private final LIconButton mbtnRemoveAtt;
}// EmailSetupPane
// ********************************************************************
//end of file
// ********************************************************************
