package com.pelbera.fx.skin;

import com.pelbera.fx.BTooltip;

import javafx.scene.control.skin.TooltipSkin;

/**
 * The skin of a {@link BTooltip}.
 */
public class BTooltipSkin extends TooltipSkin
{
	public BTooltipSkin(BTooltip tooltip)
	{
		super(tooltip);
	}
}
