/*
 * Server-side storage action that adds two parallel unit tables: SIZES holds the unit names and
 * SIZE_FACTOR the bytes per unit.
 */
package se.obmevo.corbit.stationcomponent.action;

import se.obmevo.corbit.common.wcomponent.action.ActionStorageModel;
import se.obmevo.corbit.core.ServerAction;

public class ServerActionStorage
extends ActionStorageModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;

    public static String[] SIZES = {"b", "KiB", "MiB", "GiB"};
    /**
     * Indexes match SIZES, and each step is 1024 times the last, so "MiB" at index 2 is 1048576
     * bytes.
     */
    public static double[] SIZE_FACTOR = {1, Math.pow(2, 10), Math.pow(2, 20), Math.pow(2, 30)};
}
