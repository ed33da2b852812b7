package se.obmevo.corbit.stationcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.destination;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.folder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.hotFolder;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.runWorkflow;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.waitFor;
import static se.obmevo.corbit.stationcomponent.WorkflowRunTest.write;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.DatabaseCallType;
import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseFunctionParameterModel;
import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseParameterType;
import se.obmevo.corbit.common.DatabaseProcedureParameterModel;
import se.obmevo.corbit.common.DatabaseParameterValueType;
import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;

/**
 * The Database action in workflows on a started server, against the PostgreSQL server on this
 * machine: database corbit_test, owned by user corbit with password corbit (.ci/run makes them).
 */
public class WorkflowDatabaseActionTest {

	private static final String URL = "jdbc:postgresql://localhost:5432/corbit_test";

	@BeforeAll
	public static void startServer() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "corbit", "corbit"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS dropped");
			stmt.execute("CREATE TABLE dropped (name varchar(200))");
			stmt.execute("CREATE OR REPLACE FUNCTION letters(word varchar) RETURNS TABLE(letter text) AS $$ SELECT regexp_split_to_table(word, '') $$ LANGUAGE sql");
			stmt.execute("CREATE OR REPLACE FUNCTION greeting(who varchar) RETURNS varchar AS $$ SELECT 'Hello ' || who $$ LANGUAGE sql");
		}
		WorkflowRunTest.startServer();
	}

	@AfterAll
	public static void stopServer() throws Exception {
		WorkflowRunTest.stopServer();
	}

	private static ActionDatabaseModel database(String strName, DatabaseCallType type, String strPassword) {
		ActionDatabaseModel db = new ActionDatabaseModel();
		db.setName(strName);
		db.setConnectionType(DatabaseConnectionType.POSTGRESQL);
		db.setServerAddress("localhost");
		db.setServerPort(5432);
		db.setSID("corbit_test");
		db.setUser("corbit");
		db.setPassword(strPassword);
		db.setCallType(type);
		return db;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void queryWritesTheRowAndItsResultToBuckets() throws Exception {
		File folderIn = folder("dbQueryIn");
		File folderOut = folder("dbQueryOut");
		ActionDatabaseModel db = database("insert", DatabaseCallType.QUERY, "corbit");
		db.setQuery("INSERT INTO dropped (name) VALUES ('%F%') RETURNING upper(name) AS shout");
		ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
		text.setTextContent("%BUCKET[shout]%");
		runWorkflow("database query", hotFolder(folderIn), db, text);

		write(new File(folderIn, "row.txt"), "row");

		assertTrue(waitFor(() -> new File(folderOut, "row.txt").length() > 0), "query ran, the next action ran");
		assertEquals("ROW", read(new File(folderOut, "row.txt")));
		try (Connection conn = DriverManager.getConnection(URL, "corbit", "corbit"); Statement stmt = conn.createStatement();
				ResultSet rset = stmt.executeQuery("SELECT name FROM dropped")) {
			assertTrue(rset.next());
			assertEquals("row", rset.getString(1));
			assertFalse(rset.next());
		}
	}

	@Test
	public void functionResultInTheBucket() throws Exception {
		File folderIn = folder("dbFunctionIn");
		File folderOut = folder("dbFunctionOut");
		ActionDatabaseModel db = database("greet", DatabaseCallType.FUNCTION, "corbit");
		db.setFunctionName("greeting");
		db.setFunctionResultBucketKey("greeting");
		// parameter 1 is the function's result
		db.getDatabaseFunctionParameters().add(new DatabaseFunctionParameterModel(DatabaseParameterValueType.VARCHAR,
				DatabaseParameterPlacementType.INDEX, "2", "%F%", ""));
		ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
		text.setTextContent("%BUCKET[greeting]%");
		runWorkflow("database function", hotFolder(folderIn), db, text);

		write(new File(folderIn, "world.txt"), "world");

		assertTrue(waitFor(() -> new File(folderOut, "world.txt").length() > 0), "function called, the next action ran");
		assertEquals("Hello world", read(new File(folderOut, "world.txt")));
	}

	@Test
	public void procedureRowsInTheBuckets() throws Exception {
		File folderIn = folder("dbProcedureIn");
		File folderOut = folder("dbProcedureOut");
		ActionDatabaseModel db = database("letters", DatabaseCallType.PROCEDURE, "corbit");
		db.setProcedureName("letters");
		db.getDatabaseProcedureParameters().add(new DatabaseProcedureParameterModel(DatabaseParameterType.INPUT, DatabaseParameterValueType.VARCHAR,
				DatabaseParameterPlacementType.INDEX, "1", "%F%", "", ""));
		ActionTextFileModel text = destination(new ActionTextFileModel(), folderOut);
		text.setTextContent("%BUCKET[letter]%|%BUCKET[letter-list]%");
		runWorkflow("database procedure", hotFolder(folderIn), db, text);

		write(new File(folderIn, "abc.txt"), "abc");

		assertTrue(waitFor(() -> new File(folderOut, "abc.txt").length() > 0), "procedure called, the next action ran");
		assertEquals("c|a,b,c", read(new File(folderOut, "abc.txt")));
	}
}
