/*
 * Keeps one static registry of transferable input nodes, grouped by the setup pane that owns them.
 * registerTransferableNode wraps a JavaFX node in an InputNode and a TransferableInputNode, then
 * adds it to its pane's list. getTransferable searches every pane's list by UID, and
 * unregisterTransferableNode takes a node out of its pane's list. The map is created on first use
 * by getTransferMap, which every other method goes through.
 */
package se.obmevo.corbit.client;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.component.ALayoutComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

import se.obmevo.corbit.common.InputNode;

public class TransferUtil {
	private static Map<ACorbitTransferableSetupPane<?>, List<TransferableInputNode>> mmapTransfer;
	
	/**
	 * Linear search across all panes; null when no registered node has the UID.
	 */
	public static TransferableInputNode getTransferable(String strUID) {
		for (List<TransferableInputNode> lstData : getTransferMap().values()) {
			for (TransferableInputNode data : lstData) {
				if (data.getUID().equals(strUID)) {
					return data;
				}
			}
		}
		return null;
	}
	
	public static Map<ACorbitTransferableSetupPane<?>, List<TransferableInputNode>> getTransferMap() {
		if (mmapTransfer == null) {
			mmapTransfer = new HashMap<>();
		}
		return mmapTransfer;
	}
	
	/**
	 * A pane seen for the first time gets an empty list stored in the map, so callers always
	 * receive the list the map holds and may add to it.
	 */
	public static List<TransferableInputNode> getTransferList(ACorbitTransferableSetupPane<?> pnl) {
		List<TransferableInputNode> lst = getTransferMap().get(pnl);
		if (lst == null) {
			lst = new ArrayList<>();
			getTransferMap().put(pnl, lst);
		}
		return lst;
	}
	
	public static TransferableInputNode registerTransferableNode(ACorbitTransferableSetupPane<?> pnl, Node node, String strInputReferenceUID, String strLabel, ALayoutComponent<? extends ILayoutComponentModel> cmpLayout) {
		TransferableInputNode input = new TransferableInputNode(pnl, new InputNode(pnl, node, strInputReferenceUID, strLabel), cmpLayout);
		getTransferList(pnl).add(input);
		return input;
	}
	
	/**
	 * Removal compares by identity, since TransferableInputNode does not override equals. A pane
	 * with no list is left with an empty one stored in the map.
	 */
	public static void unregisterTransferableNode(TransferableInputNode input) {
		List<TransferableInputNode> lst = getTransferList(input.getSetupPane());
		if (lst != null) {
			lst.remove(input);
		}
	}
}
