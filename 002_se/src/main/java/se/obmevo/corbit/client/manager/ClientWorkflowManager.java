/*
 * Binds the generic client model manager to workflow models without adding any behaviour.
 */
package se.obmevo.corbit.client.manager;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.AWorkflowModel;

public class ClientWorkflowManager extends AClientModelManager<AWorkflowModel> {

	
}
