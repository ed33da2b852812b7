/*
 * Debug frame showing a thread group as a live tree, with a detail pane at the line end. Selecting
 * a tree node passes that node's Thread or ThreadGroup to the pane.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ThreadInfoFrame extends LFrame
{

	private static final long		serialVersionUID = 1L;
	private ThreadGroup				mthrgrp;
	private ThreadTree				mtree;
	private ThreadInfoPane			mpnlInfo;

	public ThreadInfoFrame(ThreadGroup thrgrp)
	{
		super("Debug thread information");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		mthrgrp = thrgrp;
		mtree = new ThreadTree();
		mtree.setThreadGroup(mthrgrp);
		mtree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent evt)
			{
				// mpnlInfo is assigned below, and this listener only reads it when the selection
				// changes.
				mpnlInfo.setInfo(mtree.getSelectedThreadObject());
			}
		});
		
		mpnlInfo = new ThreadInfoPane();

		JPanel pnlMain = new JPanel();
		pnlMain.setLayout(new BorderLayout());
		pnlMain.add(new LScrollPane(mtree), BorderLayout.CENTER);
		pnlMain.add(mpnlInfo, BorderLayout.LINE_END);

		setContentPane(pnlMain);

		pack();
		// Runs after pack, so the frame opens at a fixed 500 x 700 rather than its packed size.
		setSize(new Dimension(500, 700));
	}

	public JMenuBar createMenu()
	{
		return null;
	}

	protected boolean getSaveBounds()
	{
		return false;
	}

}
