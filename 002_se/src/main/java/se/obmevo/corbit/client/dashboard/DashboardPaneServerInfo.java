/*
 * Builds a dashboard box summarizing the connected server: name (with a lock icon for SSL and the
 * host as tooltip), version, uptime and license status, laid out in a four-row grid by
 * createPaneContent. Every widget comes from a getter that builds it on first call and caches it
 * in a field, so repeated calls return the same node. The server-configuration button opens a
 * window-modal utility stage around the shared server-config pane and is disabled for servers
 * older than 7.1. The license edit button opens a PopOver holding a LicensePane, whose Update
 * button passes non-blank input to CorbitClientUtil.updateLicense. The license label follows
 * licenseProperty through updateLicenseInfo.
 */
package se.obmevo.corbit.client.dashboard;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.StageUtil;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.AppMenuRoot;
import se.obmevo.corbit.client.AppScene;
import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.LicenseInformation;
import se.obmevo.corbit.client.broadcast.CorbitClientBroadcast;

public class DashboardPaneServerInfo extends ADashboardBox
{
	/******************************************************************/
	private Label mlblServerNameAndLocation;
	private Button mbtnServerConfig;
	/**
	 * A window, not a PopOver; built once by getPopServerConfig and reused for every later click.
	 */
	private Stage mpopServerConfig;
	private Label mlblServerUptime;
	private Label mlblServerVersion;
	private Label mlblServerBroadcast;
	private Gauge mgaugeBroadcast;
	private Label mlblLicense;
	private RoundButton mbtnUpdateLicence;
	private PopOver mpopLicense;
	/**
	 * Content node of mpopLicense; the same instance is cleared and reshown on each edit click.
	 */
	private LicensePane mpnlLicense;

	/******************************************************************/
	public DashboardPaneServerInfo()
	{
		setTitle(TextUtil.get("serverInformation"));

		getStyleClass().addAll("server-info");
	}

	/******************************************************************/
	@Override
	protected Node createPaneContent()
	{
		GridPane pnl = new GridPane();
		pnl.setHgap(13);
		pnl.setVgap(8);

		int iRow = 0;

		// Rows with an action button use a third column; the other rows leave column 2 empty.
		pnl.add(new Label(TextUtil.get("server")), 0, iRow);
		pnl.add(getLabelServerNameAndLocation(), 1, iRow);
		pnl.add(getButtonServerConfig(), 2, iRow++);

		pnl.add(new Label(TextUtil.get("serverVersion")), 0, iRow);
		pnl.add(getLabelServerVersion(), 1, iRow++);

		pnl.add(new Label(TextUtil.get("serverUptime")), 0, iRow);
		pnl.add(getLabelServerUptime(), 1, iRow++);

		pnl.add(new Label(TextUtil.get("license")), 0, iRow);
		pnl.add(getLabelLicense(), 1, iRow);
		pnl.add(getButtonUpdateLicense(), 2, iRow++);

		return (pnl);
	}

	/******************************************************************/
	private Button getButtonServerConfig()
	{
		if(mbtnServerConfig == null)
		{
			mbtnServerConfig = new Button();
			mbtnServerConfig.setText(TextUtil.get("serverConfiguration") + "…");
			mbtnServerConfig.setOnAction((e) ->
			{
				// Clearing only when the window is closed keeps input that is still being edited
				// when the button is clicked again for an open window; toFront then raises it if
				// it sits behind other windows.
				if(getPopServerConfig().isShowing() == false)
				{
					CorbitClientUtil.getPaneServerConfig().clear();

				}

				getPopServerConfig().show();
				getPopServerConfig().toFront();
			});

			// Recomputed whenever the server version number changes: a reported 7.0 disables the
			// button, 7.1 or higher enables it.
			mbtnServerConfig.disableProperty().bind(Bindings.createBooleanBinding(() ->
			{
				if(CorbitClientUtil.serverVersionNumberProperty().get() < 7.1)
				{
					return (true);
				}

				return (false);
			}, CorbitClientUtil.serverVersionNumberProperty()));

		}

		return (mbtnServerConfig);
	}

	/******************************************************************/
	private RoundButton getButtonUpdateLicense()
	{
		if(mbtnUpdateLicence == null)
		{
			mbtnUpdateLicence = new RoundButton(22);
			mbtnUpdateLicence.setGraphic(PelberaFXUtil.createCircleIconPane(16, "edit"));
			mbtnUpdateLicence.setOnAction((e) ->
			{
				// Old input is wiped before showing, and the popover is anchored to this same
				// button.
				getPaneLicense().clear();
				getPopLicense().show(getButtonUpdateLicense());
			});
		}

		return (mbtnUpdateLicence);
	}

	/******************************************************************/
	protected Gauge getGaugeBroadcast()
	{
		if(mgaugeBroadcast == null)
		{
			// Gauge tops out at 10 with two decimals; the "# / s" unit is only the initial text.
			mgaugeBroadcast = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM).animated(true).decimals(2).maxValue(10.) //
					.maxSize(128, 128).unit("# / s").build();

			// Bound, so the gauge value can only change through the broadcast message load, not by
			// setValue.
			mgaugeBroadcast.valueProperty().bind(CorbitClientBroadcast.getInstance().messageLoadProperty());

			// After the first count change the unit text is replaced by the plain total, e.g. a
			// count of 42 shows "42" where "# / s" was.
			CorbitClientBroadcast.getInstance().totalMessageCountProperty().addListener((observable, oldValue, newValue) ->
			{
				mgaugeBroadcast.setUnit("" + CorbitClientBroadcast.getInstance().totalMessageCountProperty().get());
			});

			mgaugeBroadcast.tooltipProperty().bind(new TooltipBinding(Bindings.createStringBinding( //
					() -> TextUtil.get("receivedServerBroadcastMessages") + ": " + CorbitClientBroadcast.getInstance().totalMessageCountProperty().get(), //
					CorbitClientBroadcast.getInstance().totalMessageCountProperty())));

		}

		return (mgaugeBroadcast);

	}

	/******************************************************************/
	protected Label getLabelLicense()
	{
		if(mlblLicense == null)
		{
			// The label must be assigned before the listener and the first updateLicenseInfo call,
			// because updateLicenseInfo writes to mlblLicense directly.
			mlblLicense = new Label("-");
			mlblLicense.getStyleClass().addAll("label-value", "license");

			CorbitClientUtil.licenseProperty().addListener((o, oldV, newV) ->
			{
				updateLicenseInfo();
			});

			updateLicenseInfo();
		}

		return (mlblLicense);
	}

	/******************************************************************/
	protected Label getLabelServerBroadcast()
	{
		if(mlblServerBroadcast == null)
		{
			mlblServerBroadcast = new Label("-");
			mlblServerBroadcast.getStyleClass().addAll("label-value", "server-broadcast");
			// asString keeps the label text in step with every change of the total count.
			mlblServerBroadcast.textProperty().bind(CorbitClientBroadcast.getInstance().totalMessageCountProperty().asString());
		}

		return (mlblServerBroadcast);
	}

	/******************************************************************/
	protected Label getLabelServerNameAndLocation()
	{
		if(mlblServerNameAndLocation == null)
		{
			mlblServerNameAndLocation = new Label("-");
			mlblServerNameAndLocation.getStyleClass().addAll("label-value", "server-name-location");

			// Name, SSL icon and host tooltip are read once here, not bound, so they reflect the
			// server set when the label is first built; serverProperty must hold a value by then.
			mlblServerNameAndLocation.setText(CorbitClient.serverProperty().get().getName());
			if(CorbitClient.serverProperty().get().isSsl())
			{
				mlblServerNameAndLocation.setGraphic(PelberaFXUtil.createCircleIconPane(16, "lock"));
			}

			Tooltip tip = new Tooltip();
			tip.setText(CorbitClient.serverProperty().get().getServer());
			Tooltip.install(mlblServerNameAndLocation, tip);

		}

		return (mlblServerNameAndLocation);
	}

	/******************************************************************/
	protected Label getLabelServerUptime()
	{
		if(mlblServerUptime == null)
		{
			mlblServerUptime = new Label("-");
			mlblServerUptime.getStyleClass().addAll("label-value", "server-uptime");
			mlblServerUptime.textProperty().bind(CorbitClientUtil.serverUptimeTextProperty());

			Tooltip tip = new Tooltip();
			// Any exception thrown while formatting the start time leaves the tooltip text empty
			// instead of breaking the binding.
			tip.textProperty().bind(Bindings.createStringBinding(() ->
			{
				try
				{
					return (CorbitClientUtil.getDateFormatStartTime().format(CorbitClientUtil.serverStartTimeProperty().get()));

				} catch(Exception e)
				{

				}

				return ("");

			}, CorbitClientUtil.serverStartTimeProperty()));

			Tooltip.install(mlblServerUptime, tip);
		}

		return (mlblServerUptime);
	}

	/******************************************************************/
	protected Label getLabelServerVersion()
	{
		if(mlblServerVersion == null)
		{
			mlblServerVersion = new Label("-");
			mlblServerVersion.getStyleClass().addAll("label-value", "server-version");
			mlblServerVersion.textProperty().bind(CorbitClientUtil.serverVersionProperty());
		}

		return (mlblServerVersion);
	}

	/******************************************************************/
	/******************************************************************/
	/******************************************************************/
	private LicensePane getPaneLicense()
	{
		if(mpnlLicense == null)
		{
			mpnlLicense = new LicensePane();
		}

		return (mpnlLicense);
	}

	/******************************************************************/
	protected PopOver getPopLicense()
	{
		if(mpopLicense == null)
		{
			mpopLicense = PelberaFXUtil.createPopOver(true);
			mpopLicense.setTitle(TextUtil.get("license"));
			mpopLicense.setContentNode(getPaneLicense());
			mpopLicense.setAnimated(true);
		}

		return (mpopLicense);
	}

	/******************************************************************/
	protected Stage getPopServerConfig()
	{
		if(mpopServerConfig == null)
		{
			// Wraps the shared server-config pane, the same one the button clears, together with
			// its menu bar.
			AppScene scene = new AppScene(new AppMenuRoot(CorbitClientUtil.createMenuBarServerConfig(), //
					CorbitClientUtil.getPaneServerConfig(), false, false));
			scene.setAutoSize(true);
			mpopServerConfig = StageUtil.getStage("serverConfig", true, scene);
			// JavaFX accepts owner, modality and style only before a stage is first shown;
			// window-modal blocks input to the primary stage while this window is open.
			mpopServerConfig.initOwner(StageUtil.getPrimaryStage());
			mpopServerConfig.initModality(Modality.WINDOW_MODAL);
			mpopServerConfig.initStyle(StageStyle.UTILITY);
			// Title captures the server name at creation and is not updated afterwards.
			mpopServerConfig.setTitle(TextUtil.get("serverConfiguration") + " - " + CorbitClient.serverProperty().get().getName());
		}

		return (mpopServerConfig);
	}

	/******************************************************************/
	private void updateLicenseInfo()
	{
		// Requires licenseProperty to hold a value; a full license is checked before demo, so it
		// wins if both flags are set.
		LicenseInformation lic = CorbitClientUtil.licenseProperty().get();
		String str = "";

		// Removed first so a warning set by an earlier demo state does not stay after the license
		// changes.
		mlblLicense.getStyleClass().removeAll("ends-soon");

		if(lic.isFullLicense() == true)
		{
			mlblLicense.setGraphic(PelberaFXUtil.createCircleIconPane(16, "ok"));
			str = TextUtil.get("licenseOk");
		} else if(lic.isDemoLicense() == true)
		{
			// Milliseconds left until the demo end; this is negative once the demo has expired.
			long lTime = lic.licenseDemoEndProperty().get();
			long lDemoLeft = lTime - System.currentTimeMillis();

			str = TextUtil.get("licenseDemoEnds", CommonUtil.getTime(lTime, "yyyy-MM-dd"));

			// 1000*60*60*24*10 = 864,000,000 ms, which fits in an int; a demo ending in 3 days
			// leaves about 259,200,000 ms and gets "ends-soon", and so does an expired demo.
			if(lDemoLeft < (1000 * 60 * 60 * 24 * 10))
			{
				// 10 days
				mlblLicense.getStyleClass().add("ends-soon");
			}
		} else
		{
			mlblLicense.setGraphic(PelberaFXUtil.createCircleIconPane(16, "error"));
			str = TextUtil.get("licenseNotActivated");
		}

		mlblLicense.setText(str);
	}

	/******************************************************************/
	private class LicensePane extends HBox
	{
		private Label mlbl;
		private CustomTextField mtfLicense;
		private Button mbtnUpdate;

		public LicensePane()
		{
			setAlignment(Pos.CENTER_LEFT);
			setSpacing(8);
			getStyleClass().add("license-input");
			// Fixed left-to-right order: caption, text field, Update button.
			getChildren().addAll(getLabel(), getInput(), getButtonUpdate());
		}

		public void clear()
		{
			getInput().clear();
		}

		protected Button getButtonUpdate()
		{
			if(mbtnUpdate == null)
			{
				mbtnUpdate = new Button();
				mbtnUpdate.setText(TextUtil.get("update"));
				mbtnUpdate.setOnAction((e) ->
				{
					// Blank or whitespace-only input sends nothing, but the popover is hidden
					// either way; non-blank text is passed untrimmed.
					if(getInput().getText().trim().length()>0)
					{
						CorbitClientUtil.updateLicense(getInput().getText());
					}
					
					getPopLicense().hide();
				});
			}

			return (mbtnUpdate);
		}

		protected CustomTextField getInput()
		{
			if(mtfLicense == null)
			{
				mtfLicense = new CustomTextField();
				// Sets a preferred width of about 40 characters to fit a license key.
				mtfLicense.setPrefColumnCount(40);
			}

			return (mtfLicense);
		}

		protected Label getLabel()
		{
			if(mlbl == null)
			{
				mlbl = new Label(TextUtil.get("license"));
			}

			return (mlbl);
		}

		 /******************************************************************/
	}
}
