/*
 * A tile that also holds its own rows, columns and child tiles, each list starting empty.
 */
package se.obmevo.ui.animation.layout;

import java.util.ArrayList;
import java.util.List;

// 视图/组件的逻辑布局
public class Grid extends Tile {
    public final List<Row> rows = new ArrayList<Row>();
    public final List<Column> cols = new ArrayList<Column>();
    public final List<Tile> tiles = new ArrayList<Tile>();
}
