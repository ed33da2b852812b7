/*
 * Notification bar reflecting the license held in CorbitClientUtil.licenseProperty(). It is
 * re-evaluated at construction and on each change of that property. A demo license shows the days
 * left, a full license dismisses the bar, and a missing or unactivated license shows a red
 * warning. Unknown type codes only clear the graphics.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.Notification;
import com.pelbera.NotificationType;
import com.pelbera.fx.animation.AnimationType;
import com.pelbera.util.TextUtil;

import javafx.scene.paint.Paint;
import javafx.util.Duration;

public class LicenseNotificationPane extends Notification {

	public LicenseNotificationPane() {
		getLabelTitle().setVisible(false);
		getStyleClass().addAll("license-notification");
		// The listener handles later changes, and the direct call below covers the value that is
		// already present.
		CorbitClientUtil.licenseProperty().addListener((observable, oldValue, newValue) -> {
			licenseChanged();
		});
		licenseChanged();
	}

	@Override
	protected void init(String strTitle, String strBody, NotificationType type) {
		getStyleClass().addAll("notification-container");
		setCenter(getPaneContent());
		setAnimationType(AnimationType.FADE);
		setNotification(strTitle, strBody, type);
	}
	protected void licenseChanged() {
		LicenseInformation license = CorbitClientUtil.licenseProperty().get();
		// Graphics are cleared before every update so that no earlier state's graphic carries
		// over.
		graphicsProperty().set(null);
		// A null license is treated like LICENSE_NOT_ACTIVATED, which keeps the dereferences in
		// the demo branch off null.
		switch(license == null ? LicenseInformation.LICENSE_NOT_ACTIVATED : license.licenseTypeProperty().get()) {
			case LicenseInformation.LICENSE_DEMO: {
				long lTime = license.licenseDemoEndProperty().get();
				long lDemoLeft = lTime - System.currentTimeMillis();
				
				// Integer division truncates toward zero. For example, 36 hours left is
				// 129,600,000 ms, which gives 1 day; an end in the past gives 0 or a negative
				// count.
				int iDaysLeft = (int)(lDemoLeft/1000/60/60/24);

				// Fewer than 10 days, including zero or negative, uses showAndWait. Otherwise the
				// same message is shown and dismissed after 2 seconds.
				if (iDaysLeft < 10) {
					setNotification(TextUtil.get("license"), TextUtil.get("licenseDemoExpiresInXDays", iDaysLeft + ""), NotificationType.CUSTOM);
					setRectangleFill(Paint.valueOf("#da8b02"), Paint.valueOf("#FFFFFF"));
					showAndWait();
				}
				else  {
					setNotification(TextUtil.get("license"), TextUtil.get("licenseDemoExpiresInXDays", iDaysLeft + ""), NotificationType.CUSTOM);
					setRectangleFill(Paint.valueOf("#da8b02"), Paint.valueOf("#FFFFFF"));
					showAndDismiss(Duration.millis(2000));
				}
				break;
			}
			case LicenseInformation.LICENSE_FULL: {
				setNotification(TextUtil.get("license"), "", NotificationType.SUCCESS);
				dismiss();
				break;
			}
			case LicenseInformation.LICENSE_NOT_ACTIVATED: {
				setNotification(TextUtil.get("license"), TextUtil.get("licenseNotActivated"), NotificationType.CUSTOM);
				setRectangleFill(Paint.valueOf("#E74C3C"), Paint.valueOf("#FFFFFF"));
				showAndWait();
				break;
			}
				
		}
	}
}
