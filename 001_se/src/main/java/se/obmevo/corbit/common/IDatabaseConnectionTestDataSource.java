/*
 * Read-only source of the settings a database connection test needs: connection, destination and
 * login types, server address and port, instance, SID and credentials. Unlike the FTP counterpart,
 * it offers getters only.
 */
package se.obmevo.corbit.common;

public interface IDatabaseConnectionTestDataSource {
    public abstract DatabaseConnectionType getDatabaseConnectionType();
    
    public abstract DatabaseDestinationType getDatabaseDestinationType();
    
    public abstract String getDatabaseInstance();
    
    public abstract DatabaseLoginType getDatabaseLoginType();
    
    public abstract String getDatabasePassword();
    
    public abstract String getDatabaseServerAddress();
    
    public abstract int getDatabaseServerPort();
    
    public abstract String getDatabaseSID();
    
    public abstract String getDatabaseUser();
    
    public abstract String getDatabaseWindowsDomain();
}
