package se.obmevo.external.pitstop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.obmevo.core.LUtil;
import se.obmevo.external.pitstop.PreflightMutator;

/**
 * The combo box of PitStop actions in the action list dialog.
 */
public class PitStopActionComboBoxTest
{
	@Test
	void followsTheActionListsAndIsFreedWhenDiscarded() throws Exception
	{
		PitStopActionComboBox cmb = new PitStopActionComboBox();
		List<PreflightMutator> lst = new ArrayList<>();
		lst.add(new PreflightMutator("Fix fonts", "/actions/fonts.eal"));
		LUtil.put("preflight.PitStop.actionListDefault", lst);
		assertEquals(1, cmb.getItemCount());

		// A dialog's combo box that is dropped must not stay held by the global action lists
		WeakReference<PitStopActionComboBox> refDiscarded = new WeakReference<>(new PitStopActionComboBox());
		for (int i = 0; i < 50 && refDiscarded.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(refDiscarded.get());
	}
}
