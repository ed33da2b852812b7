package se.obmevo.corbit.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.setup.source.SourceFTPConnectionSetupPane;

/**
 * The FTP connection pane of a source setup, shown in a window (toolkit under Xvfb) and used with
 * the mouse as a user does.
 */
public class FTPConnectionSetupPaneTest
{
	private static TextField findTextField(Node node)
	{
		if (node instanceof TextField)
			return (TextField) node;
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				TextField found = findTextField(child);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	void clickOnPasswordFieldOfPlainFTPFocusesIt() throws Exception
	{
		Stage stage = onFX(() -> {
			Stage stg = new Stage();
			stg.setScene(new Scene(new SourceFTPConnectionSetupPane(), 420, 260));
			stg.show();
			return stg;
		});
		try {
			Thread.sleep(500);
			// A new pane is set to plain FTP, so the regular password field is the one to fill in.
			TextField tfPassword = onFX(() -> findTextField(stage.getScene().getRoot().lookup(".ftp-auth-regular")));
			Point2D pnt = onFX(() -> tfPassword.localToScreen(tfPassword.getWidth() / 2, tfPassword.getHeight() / 2));
			Robot robot = onFX(Robot::new);
			onFX(() -> { robot.mouseMove(pnt); return null; });
			Thread.sleep(300);
			onFX(() -> { robot.mouseClick(MouseButton.PRIMARY); return null; });
			Thread.sleep(500);

			assertTrue(onFX(tfPassword::isFocused), "the password field takes the click");
		} finally {
			onFX(() -> { stage.close(); return null; });
		}
	}
}
