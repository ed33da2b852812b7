/*
 * List view skin that keeps the standard ListViewSkin behaviour but builds its scrolling area from
 * a BVirtualFlow instead of the default flow.
 */
package com.pelbera.fx;

import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.control.skin.VirtualFlow;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

public class BListViewSkin<T> extends ListViewSkin<T> {
    public BListViewSkin(final ListView<T> listView) {
        super(listView);
    }

    @Override
    protected VirtualFlow<ListCell<T>> createVirtualFlow() {
        // Called from the superclass constructor, so it must not depend on fields of this
        // subclass.
        return new BVirtualFlow<>();
    }
}
