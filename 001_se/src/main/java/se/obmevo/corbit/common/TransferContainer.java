/*
 * Comparable property setup model that can apply its change to a layout component and exposes an
 * identifier through getVIID.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;
import com.pelbera.IComparablePropertySetupModel;
import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;

public interface TransferContainer extends IComparablePropertySetupModel<APropertyModel> {

	public void applyTransferChange(ILayoutComponent<? extends ILayoutComponentModel> component);

	public String getVIID();
}
