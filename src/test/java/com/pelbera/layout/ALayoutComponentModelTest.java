package com.pelbera.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import se.obmevo.corbit.client.layout.model.CorbitLayoutLabelModel;

/**
 * The names a layout component shows for itself.
 */
public class ALayoutComponentModelTest
{
	@Test
	void watchedHumanTextShowsTheIDTheUserSet()
	{
		CorbitLayoutLabelModel mod = new CorbitLayoutLabelModel();
		mod.componentHumanTextProperty().addListener((obs, strOld, strNew) -> {});
		mod.setComponentID("headline");
		assertEquals("headline", mod.componentHumanTextProperty().get());
	}
}
