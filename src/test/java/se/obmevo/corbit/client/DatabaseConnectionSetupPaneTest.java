package se.obmevo.corbit.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.RadioButton;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.client.login.CorbitClientTest;
import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseLoginType;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;

/**
 * The connection part of the database action's setup, as the action's editor shows it.
 */
public class DatabaseConnectionSetupPaneTest
{
	@Test
	void windowsLoginSwitchedToRegularSavesNoDomain() throws Exception
	{
		ActionDatabaseModel mod = new ActionDatabaseModel();
		mod.setConnectionType(DatabaseConnectionType.SQLSERVER);
		mod.setLoginType(DatabaseLoginType.IWA);
		mod.setWindowsDomain("CORP");

		ActionDatabaseModel modSaved = CorbitClientTest.onFX(() -> {
			DatabaseConnectionSetupPane pnl = new DatabaseConnectionSetupPane();
			pnl.importData(mod);
			// The radios in the order shown: regular login, then Windows login
			((RadioButton) pnl.lookupAll(".radio-button").toArray()[0]).fire();
			ActionDatabaseModel modExport = new ActionDatabaseModel();
			pnl.exportData(modExport);
			return modExport;
		});
		assertEquals(DatabaseLoginType.REGULAR, modSaved.getDatabaseLoginType());
		assertEquals("", modSaved.getDatabaseWindowsDomain());
	}
}
