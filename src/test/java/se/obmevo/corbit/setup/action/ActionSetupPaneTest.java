package se.obmevo.corbit.setup.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.ImageMagickDCTComboBox;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionPortfolioModel;

/**
 * Setup panes of actions, as the action editor fills them (toolkit under Xvfb).
 */
public class ActionSetupPaneTest
{
	private static boolean contains(Node node, Class<?> type)
	{
		if (type.isInstance(node))
			return true;
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable())
				if (contains(child, type))
					return true;
		return false;
	}

	@Test
	void newPortfolioActionShowsNoServerAddressYet() throws Exception
	{
		String strName = onFX(() -> {
			ActionPortfolioPane pnl = new ActionPortfolioPane();
			pnl.setDataModel(new ClientActionPortfolioModel());
			return pnl.getDefaultNameFromUI();
		});
		// the default name ends with the address shown, which was a bare "http://"
		assertEquals(TextUtil.get("extensisPortfolio"), strName);
	}

	@Test
	void imageMagickOutputShowsTheJpegDCTChoice() throws Exception
	{
		assertTrue(onFX(() -> contains(new ImageMagickOutputPane(), ImageMagickDCTComboBox.class)));
	}

	@Test
	void pdfMergeSourceListShowsTheFiles() throws Exception
	{
		assertEquals("/in/a.pdf", onFX(() -> {
			ListView<String> lst = new ActionPDFMergePane().getSourceList().getList();
			lst.getItems().add("/in/a.pdf");
			ListCell<String> cell = lst.getCellFactory().call(lst);
			cell.updateListView(lst);
			cell.updateIndex(0);
			return cell.getText();
		}));
	}
}
