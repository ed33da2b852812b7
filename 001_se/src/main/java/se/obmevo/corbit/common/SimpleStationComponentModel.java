package se.obmevo.corbit.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Component model of no particular kind, used to read the class ID of a stored component before
 * the model of its own class is created. Its class ID is the one it was loaded with; it has no
 * category, connectors or configuration notes of its own.
 */
public class SimpleStationComponentModel extends AWComponentModel {
	private static final long serialVersionUID = 1L;

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(Map<String, String> mapProp) {
		return new ArrayList<IStationComponentConfigurationNote>();
	}

	@Override
	public WorkflowComponentCategoryType getCategory() {
		return WorkflowComponentCategoryType.UNDEFINED;
	}

	@Override
	public String getClassID() {
		return getModelProperty(P_CLASS_IDENTIFIER, "");
	}

	@Override
	public String getConnectorInputUID() {
		return null;
	}

	@Override
	public List<String> getConnectorOutputUIDs() {
		return new ArrayList<String>();
	}
}
