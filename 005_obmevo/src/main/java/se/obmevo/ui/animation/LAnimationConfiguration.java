package se.obmevo.ui.animation;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.ui.animation.layout.Column;
import se.obmevo.ui.animation.layout.Grid;
import se.obmevo.ui.animation.layout.Row;
import se.obmevo.ui.animation.layout.Tile;

/**
 * Placement of components in a container: a grid of fixed or relative rows and columns, each
 * component placed in one cell with a layer constraint and optionally a target opacity.
 * placeAndRoute computes the bounds of every cell from the container's current size.
 */
public class LAnimationConfiguration {

	private final LAnimationContainerPane mcnt;
	private final Grid mgrid = new Grid();
	private int miHGap, miVGap;

	public LAnimationConfiguration(LAnimationContainerPane cnt) {
		mcnt = cnt;
	}

	public LAnimationConfiguration col(float fRelWidth) {
		Column col = new Column();
		col.relWidth = fRelWidth;
		mgrid.cols.add(col);
		return this;
	}

	public LAnimationConfiguration gap(int iHGap, int iVGap) {
		miHGap = iHGap;
		miVGap = iVGap;
		return this;
	}

	/**
	 * Components in placing order.
	 */
	public List<Component> getCmps() {
		List<Component> lst = new ArrayList<Component>();
		for (Tile t : mgrid.tiles) {
			lst.add(t.cmp);
		}
		return lst;
	}

	public int getComponentCount() {
		return mgrid.tiles.size();
	}

	public LAnimationContainerPane getContainer() {
		return mcnt;
	}

	/**
	 * @return the tile of the component, or null if it is not placed here
	 */
	public Tile getTile(Component c) {
		for (Tile t : mgrid.tiles) {
			if (t.cmp == c) {
				return t;
			}
		}
		return null;
	}

	public LAnimationConfiguration place(int iRow, int iCol, Component c, Object constraint) {
		return place(iRow, iCol, -1f, c, constraint);
	}

	public LAnimationConfiguration place(int iRow, int iCol, float fOpacity, Component c, Object constraint) {
		Tile t = new Tile();
		t.row = iRow;
		t.col = iCol;
		t.opacity = fOpacity;
		t.cmp = c;
		t.constraint = constraint;
		mgrid.tiles.add(t);
		return this;
	}

	/**
	 * Fixed rows and columns keep their size; relative ones share what is left of the container
	 * (after gaps) in proportion to their weights.
	 */
	public void placeAndRoute() {
		mgrid.x = 0;
		mgrid.y = 0;
		mgrid.w = getContainer().getWidth();
		mgrid.h = getContainer().getHeight();

		int iFixed = 0;
		float fRel = 0f;
		for (Row r : mgrid.rows) {
			if (r.fixedHeight) iFixed += r.h; else fRel += r.relHeight;
		}
		int iFree = mgrid.h - iFixed - miVGap * Math.max(0, mgrid.rows.size() - 1);
		for (Row r : mgrid.rows) {
			if (!r.fixedHeight) r.h = fRel > 0f ? Math.round(iFree * r.relHeight / fRel) : 0;
		}

		iFixed = 0;
		fRel = 0f;
		for (Column c : mgrid.cols) {
			if (c.fixedWidth) iFixed += c.w; else fRel += c.relWidth;
		}
		iFree = mgrid.w - iFixed - miHGap * Math.max(0, mgrid.cols.size() - 1);
		for (Column c : mgrid.cols) {
			if (!c.fixedWidth) c.w = fRel > 0f ? Math.round(iFree * c.relWidth / fRel) : 0;
		}

		for (Tile t : mgrid.tiles) {
			t.x = mgrid.x;
			t.y = mgrid.y;
			for (int i = 0; i < t.col; i++) t.x += mgrid.cols.get(i).w + miHGap;
			for (int i = 0; i < t.row; i++) t.y += mgrid.rows.get(i).h + miVGap;
			t.w = mgrid.cols.get(t.col).w;
			t.h = mgrid.rows.get(t.row).h;
		}
	}

	public void removeComponent(Component c) {
		mgrid.tiles.remove(getTile(c));
	}

	/**
	 * Row of fixed height in pixels.
	 */
	public LAnimationConfiguration row(int iHeight) {
		Row row = new Row();
		row.h = iHeight;
		row.fixedHeight = true;
		mgrid.rows.add(row);
		return this;
	}

	/**
	 * Row sharing the free height by weight.
	 */
	public LAnimationConfiguration row(float fRelHeight) {
		Row row = new Row();
		row.relHeight = fRelHeight;
		mgrid.rows.add(row);
		return this;
	}
}
