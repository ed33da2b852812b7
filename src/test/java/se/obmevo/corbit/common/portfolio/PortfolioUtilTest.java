package se.obmevo.corbit.common.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.portfolio.PortfolioAssetServer;

/**
 * PortfolioUtil logs in to the Portfolio stand-in server with an RSA-encrypted password and lists
 * its catalogs and field definitions.
 */
class PortfolioUtilTest
{
	@TempDir
	Path mdir;

	private PortfolioAssetServer mserver;

	@BeforeEach
	void startServer() throws Exception
	{
		Files.createDirectories(mdir.resolve("catalogs/Press"));
		Files.write(mdir.resolve("catalogs/Press/cover.jpg"), new byte[] { 1, 2, 3 });
		mserver = new PortfolioAssetServer(mdir.resolve("catalogs").toFile(), "editor", "s3cret", null);
		mserver.start(0);
	}

	@AfterEach
	void stopServer() throws Exception
	{
		mserver.stop();
	}

	private PortfolioUtil util()
	{
		PortfolioUtil util = new PortfolioUtil(mdir.resolve("pf.pvt").toFile(), mdir.resolve("pf.pub").toFile(), 100);
		util.setData("http", "127.0.0.1", mserver.getPort());
		return util;
	}

	@Test
	void logsInAndListsCatalogs() throws Exception
	{
		PortfolioUtil util = util();

		assertTrue(util.login("editor", "s3cret"));
		assertEquals(List.of("Press"), util.getCatalogs(null, "portfolio").stream().map(PortfolioCatalogModel::getName).collect(Collectors.toList()));
		assertTrue(util.getFieldDefinitions("Press", null, "portfolio").stream().anyMatch(fd -> "Filename".equals(fd.getName())));
	}

	@Test
	void getsOnlyTheAssetsOfTheOneFilledInTerm() throws Exception
	{
		PortfolioUtil util = util();
		PortfolioTaskGetAssetModel task = new PortfolioTaskGetAssetModel();
		PortfolioAssetTermModel termBlank = new PortfolioAssetTermModel();
		PortfolioAssetTermModel term = new PortfolioAssetTermModel();

		Files.write(mdir.resolve("catalogs/Press/back.jpg"), new byte[] { 4, 5 });
		task.setCatalogID("Press");
		// A term row added but left without a field, then the one that is filled in
		termBlank.setOperator(PortfolioQueryOperator.EQUALS);
		term.setOperator(PortfolioQueryOperator.EQUALS);
		term.setFieldName("Filename");
		term.setTermValue("cover.jpg");
		task.assetTerms().add(termBlank);
		task.assetTerms().add(term);

		assertTrue(util.login("editor", "s3cret"));
		assertEquals(List.of("cover.jpg"), util.getAssets(task, null, null, "get").stream().map(PortfolioAssetModel::getFileName).collect(Collectors.toList()));
	}

	@Test
	void wrongPasswordIsRefused()
	{
		assertFalse(util().login("editor", "guess"));
	}
}
