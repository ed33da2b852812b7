/*
 * Panel that receives the tree selection; setInfo clears it first and ignores null and thread
 * groups.
 */
package se.obmevo.ui;

import javax.swing.JPanel;

public class ThreadInfoPane extends JPanel
{

	private static final long		serialVersionUID = 1L;

	
	private void clear()
	{
		
	}

	public void setInfo(Object obj)
	{
		clear();

		if(obj == null || obj instanceof ThreadGroup) return;

		boolean						fIsThread = obj instanceof Thread;
	}
}
