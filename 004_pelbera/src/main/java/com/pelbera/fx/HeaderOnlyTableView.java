package com.pelbera.fx;

import com.pelbera.fx.skin.HeaderOnlyTableSkin;

import javafx.scene.control.TableView;

/**
 * A table view that shows only its header.
 */
public class HeaderOnlyTableView<T> extends TableView<T> {

    /**
     * Construct HeaderOnlyTableView.
     */
    public HeaderOnlyTableView() {
        super();
        // The skin is set directly here rather than through createDefaultSkin.
        super.setSkin(new HeaderOnlyTableSkin<T>(this));
    }
}
