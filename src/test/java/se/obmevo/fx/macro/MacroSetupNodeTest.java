package se.obmevo.fx.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static se.obmevo.corbit.client.login.CorbitClientTest.onFX;

import java.util.Arrays;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.macro.MacroUtil;

/**
 * The macro editor's evaluation of the macro being edited.
 */
public class MacroSetupNodeTest
{
	@Test
	void evaluationNeverSleepsOnTheFxThread() throws Exception
	{
		Thread threadFX = onFX(() -> Thread.currentThread());
		Label lblResult = onFX(() -> {
			MacroSetupNode node = new MacroSetupNode();
			node.setRootMacro(MacroUtil.parseAndGetFirstLevelMacro("%%", CorbitMacroUtil.getMacroListFull()).get(0));
			return (Label) node.lookup(".macro-result");
		});
		// Until the result is shown, look (from this thread, not through the FX thread) whether the
		// FX thread is waiting in the evaluation's pause
		boolean fSlept = false;
		long lEnd = System.currentTimeMillis() + 5000;
		while ("...".equals(lblResult.getText()) && System.currentTimeMillis() < lEnd)
			fSlept |= Arrays.stream(threadFX.getStackTrace()).anyMatch(e -> e.getMethodName().equals("sleepAndCheck"));
		assertEquals("%%", onFX(() -> lblResult.getText()));
		assertFalse(fSlept, "the FX thread slept in the evaluation");
	}
}
