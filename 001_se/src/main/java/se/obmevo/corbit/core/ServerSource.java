/*
 * Declares what a server-side workflow source must provide: scanning for a workflow, file counts
 * and lookups, checksums, reporting handled items, an observable list of detected items,
 * activation and starting to handle an item.
 */
package se.obmevo.corbit.core;

import javafx.collections.ObservableList;

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;

public interface ServerSource {
	
	public void doScan(IWorkflowModel workflow);

	int getFolderFileCount(String strFolder);

	boolean hasFile(String strPath);

	String createChecksum(Object object, boolean fForce);

	void reportHandled(Object item);

	ObservableList<SourceDetectedItem> detectedItems();

	void setActive(boolean fActive, ServerWorkflowModel server);

	void startHandle(SourceDetectedItem item);
}
