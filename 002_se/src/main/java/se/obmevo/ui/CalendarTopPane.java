package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panes containing month name and next/previous month arrows
 */
public class CalendarTopPane extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initiates a new CalendarTopPane
	 */
	public CalendarTopPane() {
		super();
		setOpaque(false);
		setBorder(null);
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		//Downcast to 2D Graphics object
		Graphics2D g2 = (Graphics2D)g;
		
		//Fetch the component size
		Dimension dim = getSize();
		int iW = dim.width;
		int iH = dim.height;
		
		//Paint upper background gradient
		g2.setPaint(new GradientPaint(0, 0, mclrTop1, 0, iH / 2, mclrTop2));
		// The background is two gradients, each covering half the height. With an odd height (for
		// example 21), the lower fill starts at row 10.
		g2.fillRect(0, 0, iW, iH / 2);
		
		//Paint lower background gradient
		g2.setPaint(new GradientPaint(0, iH / 2, mclrTop3, 0, iH, mclrTop4));
		g2.fillRect(0, iH / 2, iW, iH);
		
		//Paint bottom frame
		g2.setColor(mclrTopFrame);
		// Draws a one-pixel line along the bottom edge.
		g2.drawLine(0, iH - 1, iW, iH - 1);

		dim = null;
	}
	
	/**
	 * Called from the JPanel constructor, so the colours exist before the first paint. Missing
	 * theme keys fall back to Panel.background, which gives a flat panel.
	 */
	@Override
	public void updateUI() {
		//Instanciate the different colors to default values
		mclrTopFrame = UIManager.getColor("Calendar.color.topFrame");
		mclrTop1 = UIManager.getColor("Calendar.color.bg.top1");
		mclrTop2 = UIManager.getColor("Calendar.color.bg.top2");
		mclrTop3 = UIManager.getColor("Calendar.color.bg.top3");
		mclrTop4 = UIManager.getColor("Calendar.color.bg.top4");

		//Set all color values depending on what is already set internally, override
		//any defaults with secondary (backup) values to avoid any NullPointerExceptions
		if (mclrTopFrame == null) mclrTopFrame = UIManager.getColor("Panel.background");
		if (mclrTop1 == null) mclrTop1 = UIManager.getColor("Panel.background");
		if (mclrTop2 == null) mclrTop2 = UIManager.getColor("Panel.background");
		if (mclrTop3 == null) mclrTop3 = UIManager.getColor("Panel.background");
		if (mclrTop4 == null) mclrTop4 = UIManager.getColor("Panel.background");

		super.updateUI();
	}
	
	protected Color mclrTopFrame, mclrTop1, mclrTop2, mclrTop3, mclrTop4;
}
