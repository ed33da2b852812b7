package se.obmevo.corbit.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.pelbera.IPropertyModel;

import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;

/**
 * Plugins of a version 6 setup file taken over by MigrationV6Util.formatV6Plugin.
 */
class MigrationV6UtilTest
{
	@Test
	void smtpSetupOfTheOldCorePackageIsMigrated() throws Exception
	{
		IPropertyModel mod = MigrationV6Util.formatV6Plugin(
				"<plugin class=\"se.obmevo.filetrain.core.SMTPModel\">"
				+ "<param><paramName>instanceID</paramName><paramValue>7</paramValue></param>"
				+ "<param><paramName>instanceName</paramName><paramValue>Office mail</paramValue></param>"
				+ "<param><paramName>.host</paramName><paramValue>mail.example.com</paramValue></param>"
				+ "<param><paramName>.port</paramName><paramValue>587</paramValue></param>"
				+ "</plugin>", new StringBuffer());

		assertTrue(mod instanceof SMTPModel, "migrated to " + mod);
		mod.checkModelProperties();
		assertEquals("Office mail", mod.getName());
		assertEquals("mail.example.com", ((SMTPModel) mod).getHost());
		assertEquals(587, ((SMTPModel) mod).getPort());
	}

	@Test
	void hotFolderListUnderTheOldListKeyIsMigrated() throws Exception
	{
		IPropertyModel mod = MigrationV6Util.formatV6Plugin(
				"<plugin class=\"se.obmevo.filetrain.source.SourceMultiFolder\">"
				+ "<param><paramName>instanceID</paramName><paramValue>8</paramValue></param>"
				+ "<param><paramName>xml.list.hotfolderPathList</paramName><paramValue>"
				+ "&lt;hotfolderPathList&gt;&lt;item identifier=\"\"&gt;/in/a&lt;/item&gt;&lt;/hotfolderPathList&gt;</paramValue></param>"
				+ "</plugin>", new StringBuffer());

		mod.checkModelProperties();
		assertEquals("[/in/a]", ((SourceMultiFolderModel) mod).getHotfolderPaths().toString());
		assertTrue(mod.getModelProperty("xmllist-hotfolderPathList", "").contains("/in/a"));
	}
}
