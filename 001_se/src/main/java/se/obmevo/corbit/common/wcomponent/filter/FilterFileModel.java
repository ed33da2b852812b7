/*
 * Station filter model with class ID "system.filter.file" that reports no configuration notes and
 * relies on the shared filter utility for property checks.
 */
package se.obmevo.corbit.common.wcomponent.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.corbit.common.util.CorbitFilterUtil;

/**
 * 
 * File name filter model
 *
 */
public class FilterFileModel extends AStationFilterModel {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see se.obmevo.corbit.common.AStationFilterModel#checkConfiguration(java.util.Map)
     */
    @Override
    public List<IStationComponentConfigurationNote> checkConfiguration(Map<String, String> mapProp) {
        // Always a new, empty list; mapProp is not read, so no configuration note is ever produced
        // here.
        List<IStationComponentConfigurationNote> lst = new ArrayList<IStationComponentConfigurationNote>();

        return lst;
    }

    /**
     * @see se.obmevo.corbit.common.AStationFilterModel#checkModelPropertiesImpl()
     */
    @Override
    protected void checkModelPropertiesImpl() {
        super.checkModelPropertiesImpl();
        // Ordered after the parent's own checks, so the shared utility works on properties the
        // parent has already processed.
        CorbitFilterUtil.checkModelProperties(this);
    }

    /**
     * @see se.obmevo.corbit.common.AStationFilterModel#getClassID()
     */
    @Override
    public String getClassID() {
        return "system.filter.file";
    }

}
