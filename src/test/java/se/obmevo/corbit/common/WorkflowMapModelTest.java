package se.obmevo.corbit.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.pelbera.util.StringUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.core.ServerWorkflowModel;

/**
 * A workflow's stored map follows every change of its map, also two in the same millisecond.
 */
public class WorkflowMapModelTest {

	@Test
	public void linkAddedRightAfterItsComponentIsInTheWorkflowXML() throws Exception {
		// changes in one millisecond happen at random; the old fault lost the link about every second time
		for (int i = 0; i < 50; i++) {
			ServerWorkflowModel workflow = new ServerWorkflowModel();
			ActionTextFileModel text = new ActionTextFileModel();
			workflow.getWorkflowMap().getWorkflowItems().add(text);
			workflow.getWorkflowMap().getWorkflowLinks().add(new WorkflowMapLinkModel("INITIAL", "INITIAL", text.getVIID(), text.getConnectorInputUID()));
			assertTrue(StringUtil.formatXML(workflow.toXML()).contains("INITIAL"), "the link is in the stored map");
		}
	}
}
