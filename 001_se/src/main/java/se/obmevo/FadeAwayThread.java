/*
 * A daemon thread in the main thread group that hides the component given at construction when it
 * runs.
 */
package se.obmevo;

import javax.swing.JComponent;

import se.obmevo.core.LUtil;

public class FadeAwayThread extends Thread
{
	private JComponent mcmp;
	
	public FadeAwayThread(JComponent cmp, long lTime)
	{
		super(LUtil.getMainThreadGroup(), "Analyzing old metadata");
		setDaemon(true);
		
		mcmp = cmp;
		
		createImage();
	}
	
	private void createImage()
	{
		
	}
	
	public void run()
	{
		mcmp.setVisible(false);
	}
}
