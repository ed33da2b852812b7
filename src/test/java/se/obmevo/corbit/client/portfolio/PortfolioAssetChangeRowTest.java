package se.obmevo.corbit.client.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.portfolio.PortfolioAssetChangeActionModel;
import se.obmevo.corbit.common.portfolio.PortfolioFieldValueChangeAction;

/**
 * One change row of the Portfolio "update assets" task, as its editor shows it.
 */
public class PortfolioAssetChangeRowTest
{
	@Test
	@SuppressWarnings("unchecked")
	void changedActionTakesValuesAsShownForIt() throws Exception
	{
		PortfolioAssetChangeActionModel mod = new PortfolioAssetChangeActionModel();
		mod.setFieldName("Status");
		mod.setAction(PortfolioFieldValueChangeAction.ADD);
		mod.setNewValue("Draft");

		PortfolioAssetChangeActionModel modChanged = onFX(() -> {
			PortfolioAssetChangeRow row = new PortfolioAssetChangeRow(new PortfolioAssetChangeRowList(null, view -> null));
			row.setAssetTerm(mod);
			// The value field shows "Draft"; under REPLACE that field is the value to replace
			((ComboBox<PortfolioFieldValueChangeAction>) row.lookup(".combo-box")).setValue(PortfolioFieldValueChangeAction.REPLACE);
			return row.getChange();
		});
		assertEquals(PortfolioFieldValueChangeAction.REPLACE, modChanged.getAction());
		assertEquals("Draft", modChanged.getExistingValue());
		assertEquals("", modChanged.getNewValue());
	}
}
