/*
 * Workflow action model with class ID "system.action.zip" that adds no properties of its own and
 * reports that it does not remove the original item.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * Zip action model
 *
 */
public class ActionZipModel extends AWorkflowActionModel {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see se.obmevo.corbit.common.AWorkflowActionModel#getClassID()
     */
    @Override
    public String getClassID() {
        return "system.action.zip";
    }

    /**
     * @see se.obmevo.corbit.common.AWorkflowActionModel#willRemoveOriginalItem()
     */
    @Override
    public boolean willRemoveOriginalItem() {
        return false;
    }

}
