/*
 * Declares three Component-style methods: height, visibility and preferred size.
 */
package se.obmevo.ui;

import java.awt.Dimension;

public interface MultiSplitComponentContainer
{
    public int getHeight();
    public boolean isVisible();
    public void setPreferredSize(Dimension dim);
}

/* EOF */
