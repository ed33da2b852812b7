/*
 * Hosts the dashboard content area with one server-information tile in the centre. It keeps a
 * status string in a lazily created property, and a lazily created label mirrors that property
 * through a binding.
 */
package se.obmevo.corbit.client.dashboard;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.NavigatorContent;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;

public class DashboardPane extends PelberaBorderPane implements NavigatorContent {

	private ServerInfoDashboardPane mpnlServerInfo;
	private Label mlblStatus;
	private StringProperty mpropStatus;

	public DashboardPane() {
		getStyleClass().add("dashboard-container");
		setCenter(getPaneServerInfo());
	}

	@Override
	public Node getControllerNode() {
		// Supplies no controller node to the navigator; callers receive null.
		return null;
	}

	protected Label getLabelStatus() {
		if(mlblStatus == null) {
			mlblStatus = new Label();
			mlblStatus.textProperty().bind(statusProperty());
		}
		return mlblStatus;
	}

	private ServerInfoDashboardPane getPaneServerInfo() {
		if(mpnlServerInfo == null) {
			mpnlServerInfo = new ServerInfoDashboardPane();
		}
		return mpnlServerInfo;
	}

	public void setStatus(final String strStatus) {
		statusProperty().set(strStatus);
	}

	public StringProperty statusProperty() {
		if(mpropStatus == null) {
			// The status starts as an empty string rather than null, so the bound label starts
			// blank.
			mpropStatus = new SimpleStringProperty(this, "status", "");
		}
		return mpropStatus;
	}
}
