/*
 * Shows the client's own version in a dashboard box: one grid row pairs a localized caption with a
 * value label, which is created on first request and cached in a field.
 */
package se.obmevo.corbit.client.dashboard;

import com.pelbera.util.TextUtil;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import se.obmevo.corbit.client.CorbitClientConstants;

public class DashboardPaneClientInfo extends ADashboardBox
{
	/******************************************************************/
	private Label mlblVersion;

	/******************************************************************/
	public DashboardPaneClientInfo()
	{
		setTitle(TextUtil.get("clientInformation"));

		getStyleClass().addAll("client-info");
	}

	/******************************************************************/
	@Override
	protected Node createPaneContent()
	{
		GridPane pnl = new GridPane();
		pnl.setHgap(13);
		pnl.setVgap(8);

		// Row counter that advances after each row's last cell, so more rows can be appended below
		// without renumbering.
		int iRow = 0;

		pnl.add(new Label(TextUtil.get("clientVersion")), 0, iRow);
		pnl.add(getLabelVersion(), 1, iRow++);

		return (pnl);
	}
	/******************************************************************/
	protected Label getLabelVersion()
	{
		if(mlblVersion == null)
		{
			// The "-" placeholder is replaced at once by the compile-time version constant, so the
			// label never shows it; the "label-value" class matches the value labels of the server
			// info box.
			mlblVersion = new Label("-");
			mlblVersion.getStyleClass().addAll("label-value", "client-version");
			mlblVersion.setText(CorbitClientConstants.VERSION_STRING);
		}

		return (mlblVersion);
	}
	/******************************************************************/
	/******************************************************************/
	/******************************************************************/
}
