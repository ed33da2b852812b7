/*
 * An object binding that yields the same Tooltip every time, created on first use, whose text is
 * bound to the given string binding or property. Binding to the source too makes this binding
 * invalidate on each text change, so observers of it are notified, while computeValue returns the
 * same instance.
 */
package com.pelbera.fx;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Tooltip;

public class TooltipBinding extends ObjectBinding<Tooltip>
{
	Tooltip mtooltip;

	/**
	 * Tooltip binding whose text follows the given binding
	 * @param textProperty
	 */
	public TooltipBinding(StringBinding textProperty)
	{
		getTooltip().textProperty().bind(textProperty);
		bind(textProperty);
	}

	public TooltipBinding(StringProperty textProperty)
	{
		getTooltip().textProperty().bind(textProperty);
		bind(textProperty);
	}

	@Override
	protected Tooltip computeValue()
	{
		return getTooltip();
	}

	private Tooltip getTooltip()
	{
	    if (mtooltip == null) mtooltip = new Tooltip();
	    return(mtooltip);
	}
}
