package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import se.obmevo.core.ITreeSetupNode2;

import se.obmevo.ui.java7.LMultiList;

/**
 * The Swing input controls of the older UI, driven on the event thread as a window drives them.
 */
public class SwingControlsTest
{
	@Test
	void clearedDateFieldHoldsNoDate() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DateInputField fld = new DateInputField("yyyy-MM-dd");
			fld.setValue(new Date());
			fld.setValue(null);
			assertNull(fld.getDate());
			assertEquals("", fld.getText());
		});
	}

	@Test
	void todayKeyChangesTheFieldOnTheEventThread() throws Exception
	{
		List<Boolean> lstOnEDT = new CopyOnWriteArrayList<>();
		DateInputField[] fld = new DateInputField[1];
		SwingUtilities.invokeAndWait(() -> {
			fld[0] = new DateInputField("yyyy-MM-dd");
			fld[0].addChangeListener(evt -> lstOnEDT.add(SwingUtilities.isEventDispatchThread()));
			fld[0].getTextField().getActionMap().get("rollToday").actionPerformed(new ActionEvent(fld[0], 0, ""));
		});
		for (int i = 0; i < 50 && lstOnEDT.size() < 2; i++)
			Thread.sleep(100);
		assertEquals(List.of(true, true), lstOnEDT, "cleared, then set to today");
		SwingUtilities.invokeAndWait(() -> assertTrue(fld[0].getDate() != null));
	}

	@Test
	void miniOnOffButtonHasASmallFont() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			LOnOffButton btn = new LOnOffButton("On", "Off");
			btn.putClientProperty("JComponent.sizeVariant", "mini");
			assertEquals(8f, btn.getFont().getSize2D());
			assertEquals(UIManager.getFont("Label.font").getStyle(), btn.getFont().getStyle());
		});
	}

	@Test
	void slideChangesTheButtonOnTheEventThread() throws Exception
	{
		List<Boolean> lstOnEDT = new CopyOnWriteArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			LOnOffButton btn = new LOnOffButton("On", "Off");
			btn.addChangeListener(evt -> lstOnEDT.add(SwingUtilities.isEventDispatchThread()));
			btn.setOn(true, 50);
		});
		for (int i = 0; i < 50 && lstOnEDT.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(List.of(true), lstOnEDT);
	}

	@Test
	void deleteWithNothingSelectedDeletesNothing() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode nodeRoot = new DefaultMutableTreeNode();
			nodeRoot.add(new DefaultMutableTreeNode("one"));
			ASetupTree2<ITreeSetupNode2> tree = new ASetupTree2<ITreeSetupNode2>(new DefaultTreeModel(nodeRoot)) {
				protected ATransferHandler createTransferHandler() { return null; }
				protected ITreeSetupNode2 getNewCell(String strType, ITreeSetupNode2 nodeEdit) { return null; }
				protected String getXML(ITreeSetupNode2 nodeItem) { return null; }
				protected ITreeSetupNode2 parseNode(Element elNode) { return null; }
			};
			tree.deleteSelected();
			assertEquals(1, nodeRoot.getChildCount());
		});
	}

	@Test
	void pressBelowTheLastRowChecksNoRow() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			LMultiList lst = new LMultiList();
			lst.setListData(new String[] { "one", "two" });
			lst.setSize(200, 300);
			lst.processMouseEvent(new MouseEvent(lst, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 250, 1, false));
			assertFalse(lst.isSelectedIndex(1));
			lst.processMouseEvent(new MouseEvent(lst, MouseEvent.MOUSE_PRESSED, 0, 0, 10, lst.getCellBounds(1, 1).y + 1, 1, false));
			assertTrue(lst.isSelectedIndex(1));
		});
	}
}
