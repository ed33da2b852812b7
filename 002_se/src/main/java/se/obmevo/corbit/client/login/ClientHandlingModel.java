/*
 * Client-side handling model that adds transient workflow and source references to HandlingModel;
 * both getters print a console line when their reference is null, and setting the workflowVCID
 * property clears the workflow reference.
 */
package se.obmevo.corbit.client.login;

import java.io.IOException;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SourceDetectedItem;
import se.obmevo.core.ftp.LFtpFile;

public class ClientHandlingModel extends HandlingModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient fields are skipped by serialization, so after deserialization both references
	 * start as null.
	 */
	private transient IWorkflowModel mworkflow;
	private transient AWorkflowSourceModel msource;

	public ClientHandlingModel()
	{}

	public ClientHandlingModel(String strWorkflowVCID, String strSourceVCID, IItemWrapper objSource, SourceDetectedItem detectedItem)
	{
		super(strWorkflowVCID, strSourceVCID, objSource, detectedItem);
	}

	public FTFile getLocalFtpFile(LFtpFile fileFTP, boolean fDownloadMissing) throws IOException
	{
		return null;
	}

	public AWorkflowSourceModel getSource()
	{
		if(msource == null)
			System.out.println("GETS SOURCE");
		return msource;
	}

	public IWorkflowModel getWorkflow()
	{
		if(mworkflow == null)
			System.out.println("GETS WORKFLOW");
		return mworkflow;
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue)
	{
		super.modelPropertySet(strKey, strValue);
		// Runs after the superclass has handled the new value, so the cleared workflow no longer
		// reflects the previous workflow ID.
		if("workflowVCID".equals(strKey))
			mworkflow = null;
	}

	public void reportRemoved(FTFile file)
	{}
}
