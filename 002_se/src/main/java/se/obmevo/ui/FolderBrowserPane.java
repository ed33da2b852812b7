/*
 * Combines a text field holding a folder path with a browse button that opens a folder chooser and
 * writes the chosen path back into the field. Each edit to the field's document becomes a
 * ChangeEvent sent to the registered ChangeListeners, whether it is typed, pasted, set through
 * setFolder or produced by the chooser. Callers therefore watch the folder through
 * addChangeListener rather than through the text field itself.
 */
package se.obmevo.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.core.LUtil;

public class FolderBrowserPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	public FolderBrowserPane()
	{
		this (15);
	}

	public void addChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	public String getFolder()
	{
		return mtfFolder.getText();
	}

	protected void fireStateChanged()
	{
		// The listener list is a flat array of class/listener pairs, so the loop steps by two and
		// checks the class slot before casting the listener slot.
		Object[]	rglistener = listenerList.getListenerList();

		// One event object is created on first use and reused for every notification; its source
		// is this pane.
		if (meventChange == null)
			meventChange = new ChangeEvent (this);

		for (int i = 0; i < rglistener.length - 1; i += 2)
			if (rglistener[i] == ChangeListener.class)
				((ChangeListener)rglistener[i + 1]).stateChanged(meventChange);

		rglistener = null;
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	public void setFolder(String strFolder)
	{
		// Goes through the document, so it also notifies change listeners; replacing text can
		// arrive as a remove followed by an insert, giving two notifications.
		mtfFolder.setText(strFolder);
	}

	public FolderBrowserPane(int iColumns)
	{
		setOpaque(false);
		mtfFolder			= LGUtil.createTextField(iColumns);
		mbtnBrowseFolder	= new JButton (LUtil.getString("browse", "Browse..."));

		mbtnBrowseFolder.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String strFolder = LGUtil.browseFolder((Frame)LUtil.get("App.frame"), LUtil.getString("selectFolder", "Select folder"), mtfFolder.getText());

					// Null means no folder was chosen, so the field keeps its current text.
					if (strFolder != null)
						mtfFolder.setText(strFolder);
				}
			});

		setLayout(new GridBagLayout ());
		LGUtil.addComp(mtfFolder, this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets (0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 0.0);
		LGUtil.addComp(mbtnBrowseFolder, this, 1, 0, 1, 1, 0, 0, 0, new Insets (0, 2, 0, 0), GridBagConstraints.LINE_START, 0.0, 0.0);

		mtfFolder.getDocument().addDocumentListener(
			new DocumentListener()
				{
					public void changedUpdate(DocumentEvent e)
					{
						fireStateChanged();
					}
					public void insertUpdate(DocumentEvent e)
					{
						fireStateChanged();
					}
					public void removeUpdate(DocumentEvent e)
					{
						fireStateChanged();
					}
				});
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////// Private Area ///////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////

	protected transient ChangeEvent	meventChange;
	private JTextField				mtfFolder;
	private JButton					mbtnBrowseFolder;
}
