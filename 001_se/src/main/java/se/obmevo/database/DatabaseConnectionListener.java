package se.obmevo.database;

/**
 * Listener of database connection events (started, ok, error), as the pelbera database connection
 * reports them.
 */
public interface DatabaseConnectionListener extends com.pelbera.database.DatabaseConnectionListener {

}
