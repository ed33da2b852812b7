/*
 * Setup pane for email filters. It creates a ClientFilterEmailModel and gives every restriction
 * row nine restriction types to pick from. The pane shows the name and description, the
 * all-must-match switch and the restriction list. It never creates the handle-invisible switch, so
 * the base class neither loads nor saves that flag here. It declares a single supported class ID.
 */
package se.obmevo.corbit.setup.filter;

import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.FilterRestrictionRow;
import se.obmevo.corbit.client.FilterRestrictionRowList;
import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.client.workflowcomponent.filter.ClientFilterEmailModel;
import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneAttachmentCount;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneAttachmentName;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneBucket;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneEmailBody;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneEmailSender;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneEmailSent;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneEmailSubject;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneFileExists;
import se.obmevo.corbit.setup.filter.restriction.RestrictionPaneTimeFromDiscovery;

public class FilterEmailPane extends AFilterSetupPane {

	@Override
	public AStationFilterModel createModel() {
		return new ClientFilterEmailModel();
	}

	@Override
	protected FilterRestrictionRowList createPaneRestrictionContent() {
		// Runs once for each new row and builds a fresh list of new restriction setup instances
		// each time, so rows never share these objects.
		return new FilterRestrictionRowList(this, list -> {
			List<FilterRestrictionSetup> lstRestriction = new ArrayList<>();
			lstRestriction.add(new RestrictionPaneAttachmentName());
			lstRestriction.add(new RestrictionPaneAttachmentCount());
			lstRestriction.add(new RestrictionPaneEmailSender());
			lstRestriction.add(new RestrictionPaneEmailSubject());
			lstRestriction.add(new RestrictionPaneEmailBody());
			lstRestriction.add(new RestrictionPaneEmailSent());
			lstRestriction.add(new RestrictionPaneTimeFromDiscovery());
			lstRestriction.add(new RestrictionPaneBucket());
			lstRestriction.add(new RestrictionPaneFileExists());
			return new FilterRestrictionRow(lstRestriction);
		});
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// Only getToggleAllFilters is requested here. Because the handle-invisible switch is never
		// created, the base class's null checks leave it out of loading and saving.
		pnlContent.getChildren().addAll(getNameAndDescription(), CommonFXUIUtil.createToggleContainer(getToggleAllFilters(), getClass().getName() + "main"), getPaneRestrictionContent());
		// Lets the restriction list take the leftover height when the content pane is a VBox.
		VBox.setVgrow(getPaneRestrictionContent(), Priority.ALWAYS);
	}

	@Override
	protected String getDefaultNameFromUI() {
		return TextUtil.get("filterTypeEmail");
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList(new String[] { "system.filter.email" });
	}
}
