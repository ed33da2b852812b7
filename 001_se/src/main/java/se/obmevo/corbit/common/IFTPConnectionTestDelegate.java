/*
 * Callback that receives an FTP test's status and message for a UI node.
 */
package se.obmevo.corbit.common;

import javafx.scene.Node;

public interface IFTPConnectionTestDelegate {
    public abstract void setConnectionStatus(Node node, String strStatus, String strMessage);
}
