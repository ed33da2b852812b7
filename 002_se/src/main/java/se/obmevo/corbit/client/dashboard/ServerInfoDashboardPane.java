/*
 * Fills a dashboard tile with server details: the server name with an SSL lock icon and an address
 * tooltip, the uptime with a start-time tooltip, and the license state with an edit button. Each
 * widget is created on first request by its getter, which also wires bindings or listeners to
 * client-wide properties, so repeated calls return the same node. The edit button clears an inner
 * input pane and shows it in a popover; that pane's update button passes non-blank text to
 * CorbitClientUtil.updateLicense and hides the popover. A listener on the license property reruns
 * updateLicenseInfo, which resets the label's text, icon and style.
 */
package se.obmevo.corbit.client.dashboard;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClient;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.LicenseInformation;
import se.obmevo.corbit.client.broadcast.CorbitClientBroadcast;

public class ServerInfoDashboardPane extends ADashboardBox {

	private Label mlblServerNameAndLocation;
	private Label mlblServerUptime;
	private Label mlblServerVersion;
	private Label mlblServerBroadcast;
	private Gauge mgaugeBroadcast;
	private Label mlblLicense;
	private RoundButton mbtnUpdateLicence;
	private PopOver mpopLicense;
	private LicensePane mpnlLicense;

	public ServerInfoDashboardPane() {
		// The title is set after the superclass constructor has already built the content grid.
		setTitle(TextUtil.get("serverInformation"));
		getStyleClass().addAll("server-info");
	}

	@Override
	protected Node createPaneContent() {
		final GridPane pnl = new GridPane();

		pnl.setHgap(13);
		pnl.setVgap(8);

		// iRow advances after the last cell of each row. This puts the server on row 0, the uptime
		// on row 1, and the license label plus its button (column 2) on row 2.
		int iRow = 0;

		pnl.add(new Label(TextUtil.get("server")), 0, iRow);
		pnl.add(getLabelServerNameAndLocation(), 1, iRow++);

		pnl.add(new Label(TextUtil.get("serverUptime")), 0, iRow);
		pnl.add(getLabelServerUptime(), 1, iRow++);

		pnl.add(new Label(TextUtil.get("license")), 0, iRow);
		pnl.add(getLabelLicense(), 1, iRow);
		pnl.add(getButtonUpdateLicense(), 2, iRow++);

		return pnl;
	}

	private RoundButton getButtonUpdateLicense() {
		if(mbtnUpdateLicence == null) {
			mbtnUpdateLicence = new RoundButton(22);
			mbtnUpdateLicence.setGraphic(PelberaFXUtil.createCircleIconPane(16, "edit"));
			mbtnUpdateLicence.setOnAction((ActionEvent e) -> {
				// Clearing before showing keeps the field from opening with text from a previous
				// attempt.
				getPaneLicense().clear();
				getPopLicense().show(getButtonUpdateLicense());
			});
		}
		return mbtnUpdateLicence;
	}

	protected Gauge getGaugeBroadcast() {
		if(mgaugeBroadcast == null) {
			// A slim gauge whose scale tops out at 10 and whose value follows the broadcast
			// message load, animating between values shown with two decimals.
			mgaugeBroadcast = GaugeBuilder.create()
				.skinType(Gauge.SkinType.SLIM)
				.animated(true)
				.decimals(2)
				.maxValue(10)
				.maxSize(128, 128)
				.unit("# / s")
				.build();
			mgaugeBroadcast.valueProperty().bind(CorbitClientBroadcast.getInstance().messageLoadProperty());
			// Each change of the total message count overwrites the builder's unit text with the
			// new count; a count of 42 shows "42" where "# / s" was.
			CorbitClientBroadcast.getInstance().totalMessageCountProperty().addListener((observable, oldValue, newValue) -> {
				mgaugeBroadcast.setUnit("" + CorbitClientBroadcast.getInstance().totalMessageCountProperty().get());
			});
			// The tooltip string is recomputed, and the localized label text read again, each time
			// the total count changes.
			mgaugeBroadcast.tooltipProperty().bind(new TooltipBinding(
				Bindings.createStringBinding(()->("" + TextUtil.get("receivedServerBroadcastMessages") + ": " + CorbitClientBroadcast.getInstance().totalMessageCountProperty().get()),
											 CorbitClientBroadcast.getInstance().totalMessageCountProperty())));
		}
		return mgaugeBroadcast;
	}
	protected Label getLabelLicense() {
		if(mlblLicense == null) {
			// "-" shows only until updateLicenseInfo runs a few lines below.
			mlblLicense = new Label("-");
			mlblLicense.getStyleClass().addAll("label-value", "license");
			CorbitClientUtil.licenseProperty().addListener((observable, oldValue, newValue) -> {
				updateLicenseInfo();
			});
			// Must follow the field assignment above, because updateLicenseInfo writes to
			// mlblLicense directly. The listener covers every later change.
			updateLicenseInfo();
		}
		return mlblLicense;
	}

	protected Label getLabelServerBroadcast() {
		if(mlblServerBroadcast == null) {
			mlblServerBroadcast = new Label("-");
			mlblServerBroadcast.getStyleClass().addAll("label-value", "server-broadcast");
			// Bound to the count converted to text, so the label follows every new total.
			mlblServerBroadcast.textProperty().bind(CorbitClientBroadcast.getInstance().totalMessageCountProperty().asString());
		}
		return mlblServerBroadcast;
	}

	protected Label getLabelServerNameAndLocation() {
		if(mlblServerNameAndLocation == null) {
			mlblServerNameAndLocation = new Label("-");
			mlblServerNameAndLocation.getStyleClass().addAll("label-value", "server-name-location");
			// The name, SSL flag and address are read once here and not bound. The label therefore
			// keeps the values of the server that was current when it was built.
			mlblServerNameAndLocation.setText(CorbitClient.serverProperty().get().getName());

			if(CorbitClient.serverProperty().get().isSsl()) {
				mlblServerNameAndLocation.setGraphic(PelberaFXUtil.createCircleIconPane(16, "lock"));
			}

			final Tooltip tip = new Tooltip();
			tip.setText(CorbitClient.serverProperty().get().getServer());
			Tooltip.install(mlblServerNameAndLocation, tip);
		}
		return mlblServerNameAndLocation;
	}

	protected Label getLabelServerUptime() {
		if(mlblServerUptime == null) {
			mlblServerUptime = new Label("-");
			mlblServerUptime.getStyleClass().addAll("label-value", "server-uptime");
			mlblServerUptime.textProperty().bind(CorbitClientUtil.serverUptimeTextProperty());

			final Tooltip tip = new Tooltip();
			// Any exception while formatting the start time, such as from a missing value, yields
			// an empty tooltip instead of escaping the binding.
			tip.textProperty().bind(Bindings.createStringBinding(()-> {
				try {
					return CorbitClientUtil.getDateFormatStartTime().format(CorbitClientUtil.serverStartTimeProperty().get());
				} catch (Exception e) {
					return "";
				}
			}, CorbitClientUtil.serverStartTimeProperty()));
			Tooltip.install(mlblServerUptime, tip);

		}
		return mlblServerUptime;
	}

	protected Label getLabelServerVersion() {
		if(mlblServerVersion == null) {
			mlblServerVersion = new Label("-");
			mlblServerVersion.getStyleClass().addAll("label-value", "server-version");
			mlblServerVersion.textProperty().bind(CorbitClientUtil.serverVersionProperty());
		}
		return mlblServerVersion;
	}

	private LicensePane getPaneLicense() {
		if(mpnlLicense == null) {
			mpnlLicense = new LicensePane();
		}
		return mpnlLicense;
	}

	protected PopOver getPopLicense() {
		if(mpopLicense == null) {
			mpopLicense = PelberaFXUtil.createPopOver(true);
			mpopLicense.setTitle(TextUtil.get("license"));
			mpopLicense.setContentNode(getPaneLicense());
			mpopLicense.setAnimated(true);
		}
		return mpopLicense;
	}

	private void updateLicenseInfo() {
		final LicenseInformation lic = CorbitClientUtil.licenseProperty().get();
		String text = "";
		// Removed first so that a label flagged under an earlier demo license does not keep the
		// highlight after the license changes.
		mlblLicense.getStyleClass().removeAll("ends-soon");
		if(lic.isFullLicense()) {
			mlblLicense.setGraphic(PelberaFXUtil.createCircleIconPane(16, "ok"));
		 	text = TextUtil.get("licenseOk");
		} else if (lic.isDemoLicense()){
			final long lTime = lic.licenseDemoEndProperty().get();
			// Milliseconds left until the demo ends. The threshold below is 864,000,000 ms, so an
			// end 3 days away (259,200,000 ms) is flagged. An end that has already passed gives a
			// negative difference and is flagged too.
			final long lDemoLeft = lTime - System.currentTimeMillis();
			text = TextUtil.get("licenseDemoEnds", CommonUtil.getTime(lTime, "yyyy-MM-dd"));
			// Highlight the demo when fewer than ten days remain
			if(lDemoLeft < 10l * 24l * 60l * 60l * 1000l) {
				mlblLicense.getStyleClass().add("ends-soon");
			}
		} else {
			mlblLicense.setGraphic(PelberaFXUtil.createCircleIconPane(16, "error"));
			text = TextUtil.get("licenseNotActivated");
		}
		mlblLicense.setText(text);

	}

	/**
	 * A non-static inner class, so its update button can reach the enclosing pane's popover
	 * through getPopLicense.
	 */
	private class LicensePane extends HBox {

		private Label mlbl;
		private CustomTextField mtfLicense;
		private Button mbtnUpdate;

		public LicensePane() {
			setAlignment(Pos.CENTER_LEFT);
			setSpacing(8);
			getStyleClass().add("license-input");
			getChildren().addAll(getLabel(), getInput(), getButtonUpdate());
		}

		public void clear() {
			getInput().clear();
		}

		protected Button getButtonUpdate() {
			if(mbtnUpdate == null) {
				mbtnUpdate = new Button();
				mbtnUpdate.setText(TextUtil.get("update"));
				mbtnUpdate.setOnAction(evt -> {
					// Whitespace-only input is ignored, but the popover closes either way. The
					// untrimmed text is what gets passed on.
					if(getInput().getText().trim().length() > 0) {
						CorbitClientUtil.updateLicense(getInput().getText());
					}
					getPopLicense().hide();
				});
			}
			return mbtnUpdate;
		}

		protected CustomTextField getInput() {
			if(mtfLicense == null) {
				mtfLicense = new CustomTextField();
				// Sets the preferred width to about 40 characters.
				mtfLicense.setPrefColumnCount(40);
			}
			return mtfLicense;
		}

		protected Label getLabel() {
			if(mlbl == null) {
				mlbl = new Label(TextUtil.get("license"));
			}
			return mlbl;
		}
	}
}
