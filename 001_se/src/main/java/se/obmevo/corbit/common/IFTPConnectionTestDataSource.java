/*
 * Read-write contract for the settings needed to reach an FTP-family server: connection type and
 * FTPS strategy, address, port and path, credentials, text encoding, passive mode, the
 * invisible-file option, and SFTP authentication with a key file path. Callers use it to fill a
 * form from an implementation and write edited values back through the same object.
 */
package se.obmevo.corbit.common;

import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.SFTPAuthType;

public interface IFTPConnectionTestDataSource {
    public abstract FTPConnectionType getFTPConnectionType();
    
    public abstract String getFTPEncoding();
    
    public abstract String getFTPPassword();
    
    public abstract FTPSConnectionStrategy getFTPSConnectionStrategy();
    
    public abstract String getFTPServerAddress();
    
    public abstract String getFTPServerPath();
    
    public abstract int getFTPServerPort();
    
    public abstract String getFTPUser();
    
    public abstract String getSFTPAuthPublicKeyPrivateKeyPath();
    
    public abstract SFTPAuthType getSFTPAuthType();
    
    public abstract boolean isFTPIgnoringInvisible();
    
    public abstract boolean isFTPPassive();
    
    /**
     * Every getter in this interface has a setter for the same setting, twelve pairs in all, so
     * values round-trip through one object.
     */
    public abstract void setFTPConnectionType(FTPConnectionType ftpConnectionType);
    
    public abstract void setFTPEncoding(String strEncoding);
    
    public abstract void setFTPIgnoringInvisible(boolean fIgnoringInvisible);
    
    public abstract void setFTPPassive(boolean fPassive);
    
    public abstract void setFTPPassword(String strPassowrd);
    
    public abstract void setFTPSConnectionStrategy(FTPSConnectionStrategy strategy);
    
    public abstract void setFTPServerAddress(String strServerAddress);
    
    public abstract void setFTPServerPath(String strPath);
    
    public abstract void setFTPServerPort(int iServerPort);
    
    public abstract void setFTPUser(String strUser);
    
    public abstract void setSFTPAuthPublicKeyPrivateKeyPath(String strPath);
    
    public abstract void setSFTPAuthType(SFTPAuthType sftpAuthType);
}
