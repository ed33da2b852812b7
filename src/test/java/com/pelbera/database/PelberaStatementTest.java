package com.pelbera.database;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

public class PelberaStatementTest
{
	@Test
	void queryThatCannotCreateItsStatementThrows() throws Exception
	{
		Connection conn = DriverManager.getConnection("jdbc:derby:memory:pelberaStatement;create=true");
		conn.close();
		assertThrows(SQLException.class, () -> new PelberaStatement(conn, null).executeQuery("VALUES 1"));
	}
}
