package se.obmevo.corbit.client;

import se.obmevo.corbit.common.IWComponentModel;

/**
 * An interface for nodes that provides the functions needed for nodes that
 * renders workflow station component models.
 *
 * @param <E> The type of {@link IWComponentModel}
 */
public interface IStationComponentRenderer<E extends IWComponentModel> {

   /** @return The workflow component model */
   public E getStationComponentModel();

   /**
    * Set the workflow component model. The node should render its state
    * based on the properties set in the workflow component model
    * @param mod The model
    */
   public void setStationComponentModel(E mod );
}
