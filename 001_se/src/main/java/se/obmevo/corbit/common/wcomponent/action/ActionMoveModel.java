package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * To move a resource to the target repository.
 *
 */
public class ActionMoveModel extends AWorkflowActionModel {

    private static final long serialVersionUID = 0x1L;

    /**
     * Return the class id.
     *
     * @return the class id.
     * @see se.obmevo.corbit.common.IWComponentModel#getClassID()
     */
    @Override
    public String getClassID()
    {
        return "system.action.move";
    }

    /**
     * Move removes the original item.
     *
     * @return true
     * @see se.obmevo.corbit.common.AWorkflowComponentModel#willRemoveOriginalItem()
     */
    @Override
    public boolean willRemoveOriginalItem()
    {
        // Unlike the other actions here, move removes the original item.
        return true;
    }
}
