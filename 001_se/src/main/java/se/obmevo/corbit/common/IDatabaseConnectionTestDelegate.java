/*
 * Callback that receives a database test's status and message for a UI node.
 */
package se.obmevo.corbit.common;

import javafx.scene.Node;

public interface IDatabaseConnectionTestDelegate {
    public abstract void setConnectionStatus(Node node, String strStatus, String strMessage);
}
