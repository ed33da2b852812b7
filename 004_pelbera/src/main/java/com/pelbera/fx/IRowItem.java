package com.pelbera.fx;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

/**
 * Item shown by DynamicRowListCell. Its display node becomes the cell graphic.
 */
public interface IRowItem {
    /**
     * Get the display graphic.
     */
    public ObjectProperty<Node> displayProperty();

    /**
     * Get the index.
     */
    public int getIndex();

    /**
     * The index property.
     */
    public IntegerProperty indexProperty();

    /**
     * The time of the latest change.
     */
    public LongProperty latestChangeTimeProperty();

    /**
     * Set the index.
     */
    public void setIndex(int index);
}
