/*
 * Shows a user in a list cell as title and subtitle: the user's name above their email address.
 */
package se.obmevo.corbit.client.user;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.common.CorbitUserModel;

/**
 * Cell for list including user information
 */
public class UserListCell extends ADefaultListCell<CorbitUserModel> {

  //********************************************************************************************************************
  //***********
  //*********** Protected methods
  //***********
  //********************************************************************************************************************
  @Override
  protected void updateItemImpl(CorbitUserModel item) {
    // Reused or empty cells receive a null item, and both texts are then blanked so a previous
    // user's details do not stay visible.
    getPaneTitleSubtitle().titleProperty().set(item == null ? "" : item.getName());
    getPaneTitleSubtitle().subtitleProperty().set(item == null ? "" : item.getEmail());        
  }


 }
