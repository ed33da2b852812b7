/*
 * JTree that mirrors a ThreadGroup's subgroups and threads. It refreshes through a one-shot Swing
 * Timer that each refresh restarts, so it polls about every 100 ms on the event thread while
 * shown. A refresh reconciles each group node's children with the current enumeration. Existing
 * nodes are kept and refreshed, nodes that are gone are removed, new groups go first and new
 * threads go last. The inner renderer shows each name with a dot: green for alive threads, red for
 * threads that are not alive.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ThreadTree extends JTree
{

	private static final long		serialVersionUID = 1L;
	private DefaultMutableTreeNode	mroot;
	private Timer					mtimerUpdate;

	public ThreadTree()
	{
		setModel(createTreeModel());
		setCellRenderer(new ThreadTreeRenderer());
		setRootVisible(false);
		setShowsRootHandles(false);
		// A single click expands or collapses a group.
		setToggleClickCount(1);

		mtimerUpdate = new Timer(100, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateAll();
			}
		});
		mtimerUpdate.setInitialDelay(100);
		// Not repeating: the next tick is scheduled only by updateAll, after a refresh has
		// finished.
		mtimerUpdate.setRepeats(false);
	}

	private DefaultTreeModel createTreeModel()
	{
		mroot = new DefaultMutableTreeNode("-");

		return new DefaultTreeModel(mroot);
	}

	public void addNotify()
	{
		super.addNotify();
		// Polling resumes only once a group has been set.
		if(mroot.getUserObject() instanceof ThreadGroup) mtimerUpdate.restart();
	}

	public void removeNotify()
	{
		mtimerUpdate.stop();
		super.removeNotify();
	}

	public void finalize()
	{
		mtimerUpdate.stop();
		try
		{
			super.finalize();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public Object getSelectedThreadObject()
	{
		Object objSelection = getLastSelectedPathComponent();
		// The cast holds because createTreeModel and update build only DefaultMutableTreeNode
		// nodes.
		if(objSelection != null) objSelection = ((DefaultMutableTreeNode) objSelection).getUserObject();

		return objSelection;
	}

	public void setThreadGroup(ThreadGroup thrgrp)
	{
		mroot.setUserObject(thrgrp);
		updateAll();
	}

	private void updateAll()
	{
		update(mroot);
		mtimerUpdate.restart();
	}

	private void update(DefaultMutableTreeNode node)
	{
		DefaultTreeModel				mod = (DefaultTreeModel) getModel();
		Object							obj = (node == null ? null : node.getUserObject());
		ThreadGroup						thrgrp = null;
		Thread[]						rgthr = null;
		ThreadGroup[]					rgthrgrp = null;
		int								iThreadGroupCount;
		int								iThreadCount;
		DefaultMutableTreeNode			nodeTmp = null;
		Object							objTmp = null;

		node.setUserObject(obj);
		// Fires a change even for the same object, so the renderer redraws the current name and
		// alive state.
		mod.nodeChanged(node);

		if(obj != null && obj instanceof ThreadGroup)
		{
			node.setAllowsChildren(true);

			thrgrp = (ThreadGroup) obj;
			rgthrgrp = new ThreadGroup[thrgrp.activeGroupCount()];
			rgthr = new Thread[thrgrp.activeCount()];
			// With recurse false, enumerate copies only direct children and returns how many it
			// copied. Only that many array entries are read.
			iThreadGroupCount = thrgrp.enumerate(rgthrgrp, false);
			iThreadCount = thrgrp.enumerate(rgthr, false);

			// Each group node is expanded again on every refresh.
			expandPath(new TreePath(node.getPath()));

			int							iM = node.getChildCount();
			for(int i=0;i<iM;i++)
			{
				boolean					fFound = false;

				nodeTmp = (DefaultMutableTreeNode) node.getChildAt(i);
				objTmp = nodeTmp.getUserObject();

				// Threads are matched first, and groups only when no thread matched. A matched
				// array slot is nulled so the later insert loops skip it.
				for(int iT=0,iTM=iThreadCount;iT<iTM;iT++)
					if(objTmp.equals(rgthr[iT]))
					{
						nodeTmp.setUserObject(rgthr[iT]);
						rgthr[iT] = null;
						update(nodeTmp);
						fFound = true;
						break;
					}

				for(int iTG=0,iTGM=iThreadGroupCount;!fFound && iTG<iTGM;iTG++)
					if(objTmp.equals(rgthrgrp[iTG]))
					{
						nodeTmp.setUserObject(rgthrgrp[iTG]);
						rgthrgrp[iTG] = null;
						update(nodeTmp);
						fFound = true;
						break;
					}
				
				if(!fFound)
				{
					mod.removeNodeFromParent(nodeTmp);
					// Removing shifts the next child into index i, so i and iM step back to avoid
					// skipping it.
					iM--;
					i--;
				}
			}

			for(int iTG=0,iTGM=iThreadGroupCount;iTG<iTGM;iTG++)
				if(rgthrgrp[iTG] != null)
				{
					nodeTmp = new DefaultMutableTreeNode();
					nodeTmp.setUserObject(rgthrgrp[iTG]);
					// Each new group is inserted at index 0 and filled at once. For example, new
					// groups A and B end up as B, A above the threads.
					mod.insertNodeInto(nodeTmp, node, 0);
					update(nodeTmp);
					rgthrgrp[iTG] = null;
				}
		
			for(int iT=0,iTM=iThreadCount;iT<iTM;iT++)
				if(rgthr[iT] != null)
				{
					nodeTmp = new DefaultMutableTreeNode();
					nodeTmp.setUserObject(rgthr[iT]);
					// New threads are appended after all existing children.
					mod.insertNodeInto(nodeTmp, node, node.getChildCount());
					rgthr[iT] = null;
				}
		}
		else if(obj != null && obj instanceof Thread)
		{
			node.setAllowsChildren(false);
		}

		mod = null;
		obj = null;
		thrgrp = null;
		rgthr = null;
		rgthrgrp = null;
		nodeTmp = null;
		objTmp = null;
	}

	public class ThreadTreeRenderer extends DefaultTreeCellRenderer
	{
		public static final int			STATE_NONE = 0;
		public static final int			STATE_RUNNING = 1;
		public static final int			STATE_NOT_RUNNING = -1;
		private static final long		serialVersionUID = 1L;
		private int						miState;

		public ThreadTreeRenderer()
		{
			super();
			
			// The 13 px left inset leaves room for the 8 px status dot drawn at x 0.
			setBorder(new EmptyBorder(0, 13, 0, 0));
		}

		public Component getTreeCellRendererComponent(JTree tree, Object objValue, boolean fSelected, boolean fExpanded, boolean fLeaf, int iRow, boolean fFocus)
		{
			super.getTreeCellRendererComponent(tree, objValue, fSelected, fExpanded, fLeaf, iRow, fFocus);

			Object obj = ((DefaultMutableTreeNode) objValue).getUserObject();
			// One renderer is reused for every cell, so the state and text are reset for each node
			// before painting.
			if(obj != null && obj instanceof ThreadGroup) update((ThreadGroup) obj);
			else if(obj != null && obj instanceof Thread) update((Thread) obj);

			return this;
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Dimension dim = getSize();
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			int	iW = 8;
			int	iH = 8;
			switch(miState)
			{
				case STATE_NOT_RUNNING:
					g2.setColor(new Color(255, 0, 0, 120));
					break;
					
				case STATE_RUNNING:
					g2.setColor(new Color(0, 255, 0, 120));
					break;
			}
			// The dot is centred vertically; for example, a 20 px row gives y = 6.
			g2.fillOval(0, (dim.height - iH) / 2, iW, iH);


			dim = null;
			g2 = null;
		}

		private void update(ThreadGroup grp)
		{
			setIcon(null);
			setText(grp.getName());
			miState = STATE_NONE;
		}

		private void update(Thread thr)
		{
			setIcon(null);
			setText(thr.getName());
			miState = thr.isAlive() ? STATE_RUNNING : STATE_NOT_RUNNING;
		}

	}
}
