/*
 * Client-side workflow model whose constructor sets the inherited workflow component utility
 * property to the client's component manager; model property checks are left entirely to the base
 * class.
 */
package se.obmevo.corbit.client.workflow;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AWorkflowModel;

public class ClientWorkflowModel extends AWorkflowModel
{
   /**
    * Use default serial ID
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * Class constructor
    */
   public ClientWorkflowModel()
   {
      super();
      workflowComponentUtilProperty().set(CorbitClientUtil.getWComponentManager());
   }

   /**
    * Check inherited model properties
    */
   @Override
   protected void checkModelPropertiesImpl()
   {
      super.checkModelPropertiesImpl();
   }
}
