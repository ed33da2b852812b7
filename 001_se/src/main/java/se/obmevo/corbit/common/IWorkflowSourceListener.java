package se.obmevo.corbit.common;

import java.util.EventListener;

import se.obmevo.corbit.common.notification.ASystemNotification;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

/**
 * Receives the items a source detects; handler calls return true when handling succeeded.
 */
public interface IWorkflowSourceListener extends EventListener {
    /**
     * Source error, something went wrong
     * @param source source model
     * @param errorNotification error message
     */
    public abstract void sourceError(AWorkflowSourceModel source, ASystemNotification errorNotification);
    
    /**
     * Source handle portfolio asset
     * @param source source model
     * @param asset portfolio asset containing data
     * @param forwardItem forward item when done with handling
     * @return true if successful
     */
    public abstract boolean sourceHandleAsset(AWorkflowSourceModel source, PortfolioAssetModel asset, SourceDetectedItem forwardItem);
    
    /**
     * Source handle email
     * @param source source model
     * @param email email containing data
     * @param forwardItem forward item when done with handling
     * @return true if successful
     */
    public abstract boolean sourceHandleEmail(AWorkflowSourceModel source, LEmailData email, SourceDetectedItem forwardItem);
    
    /**
     * Source handle file
     * @param source source model
     * @param file file object containing the file
     * @param forwardItem forward item when done with handling
     * @return true if successful 
     */
    public abstract boolean sourceHandleFile(AWorkflowSourceModel source, FTFile file, SourceDetectedItem forwardItem);
    
    /**
     * Source handle FTP file
     * @param source source model
     * @param file file object containing the file
     * @param forwardItem forward item when done with handling
     * @return true if successful 
     */
    public abstract boolean sourceHandleFTPFile(AWorkflowSourceModel source, LFtpFile file, SourceDetectedItem forwardItem);
    
    /**
     * Source handle question
     * @param source source model
     * @param question string containing question
     * @return true if successful
     */
    public abstract boolean sourceHandleQuestion(AWorkflowSourceModel source, String question);

    /**
     * Source handle timer
     * @param source source model
     * @return true if successful
     */
    public abstract boolean sourceHandleTimer(AWorkflowSourceModel source);

    /**
     * Source scanning state
     * @param source source model
     * @param fScanning true if scanning
     */
    public abstract void sourceScanning(AWorkflowSourceModel source, boolean fScanning);

    /**
     * Source waiting state
     * @param source source model
     * @param fWaiting true if waiting
     */
    public abstract void sourceWaiting(AWorkflowSourceModel source, boolean fWaiting);
}
