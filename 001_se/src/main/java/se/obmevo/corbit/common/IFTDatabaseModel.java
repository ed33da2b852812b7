/*
 * Contract for models carrying a database ID, a modification time and a deleted flag.
 */
package se.obmevo.corbit.common;

// IFTDatabaseModel interface
public interface IFTDatabaseModel {
     int getDatabaseID();
     long getModificationTime();
     boolean isDatabaseDeleted();
     void setDatabaseDeleted(boolean fDeleted);
     void setDatabaseID(int iID);
     void setModificationTime(long lTime);
}
