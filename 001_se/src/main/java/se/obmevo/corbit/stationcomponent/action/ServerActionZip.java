/*
 * Server-side zip action that extends ActionZipModel and implements ServerAction. It overrides
 * handleItem, the per-item hook that receives the handler, the source file, the destination file
 * and the item wrapper, and returns the outgoing connector pairs.
 */
package se.obmevo.corbit.stationcomponent.action;

import java.util.List;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.wcomponent.action.ActionZipModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionZip
extends ActionZipModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;

    @Override
    protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
    {
        throw new Error("Unresolved compilation problem: \n\tThe method doHandle(HandlingModel, FTFile, IFileItem, IItemWrapper) is undefined for the type ServerActionZip\n");
    }
}
