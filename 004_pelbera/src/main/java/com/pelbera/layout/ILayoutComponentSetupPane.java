package com.pelbera.layout;

/**
 * The Interface ILayoutComponentSetupPane.
 */
public interface ILayoutComponentSetupPane
{
}
