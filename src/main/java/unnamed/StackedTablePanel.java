/*
 * Lays a table's rows out as pages placed side by side, one ListCtrl per page. setData cuts the
 * rows into blocks of pageRows, taking the page count from the listener, or 1 without one.
 * drawItems paints every page below the title bar area, and keys go to the pages in order until
 * one sets consumed.
 */
package unnamed;

import app.Config;
import app.ListCtrl;
import app.ListSelectorScreen;
import app.PageCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StackedTablePanel extends ListSelectorScreen {
	private Vector pages = new Vector();

	public StackedTablePanel(int x, int y, int width, int height) {
		super(0, 0, width, height);
	}

	public final void setBounds(int iLeft, int iTop, int iRight, int iBottom) {
		int iPageRows = pageRows;
		super.setBounds(iLeft, iTop, iRight, iBottom);
		// Restores pageRows after super.setBounds, so a resize never changes how many rows each
		// page holds.
		pageRows = iPageRows;
	}

	public final void setData(final String[][] value, final int[][] color) {
		if (value == null) {
			return;
		}
		pages.removeAllElements();
		rowCount = value.length;
		if (rowCount > 0)
			colCount = value[0].length;
		int[][] _color = color;
		if (_color == null) {
			_color = (rowCount > 0 && colCount > 0) ? new int[rowCount][colCount] : null;
			if (_color != null) {
				for (int i = 0; i < rowCount; i++)
					for (int j = 0; j < colCount; j++)
						_color[i][j] = 0xffffff;
			}
		}
		values = value;
		colors = _color;

		int pageCount = 1;
		Listener l = getListener(); 
		if (l != null) {
			pageCount = l.pageCount;
		}

		// Each page is half the panel width less one pixel, and each following page starts len+1
		// pixels further right. For example, with pageRows 4, 6 rows and 2 pages, page 0 gets rows
		// 0-3 and page 1 gets rows 4-5 plus two empty rows.
		int len = (right-left-1) / 2; 
		int pleft = left, pright = pleft + len;
		String[][] pageValues;
		int[][] pageColors;
		int line; 
		ListCtrl ltc; 
		// one table per page, each holding pageRows rows
		for (int i = 0; i < pageCount; i++) {
			ltc = new ListCtrl(pleft, top, len, bottom - top); 
			pageValues = new String[pageRows][colCount]; 
			pageColors = new int[pageRows][colCount];
			line = i * pageRows; 
			for (int j = 0; j < pageRows && line < rowCount; j++) {
				System.arraycopy(value[line], 0, pageValues[j], 0, colCount); 
				System.arraycopy(_color[line], 0, pageColors[j], 0, colCount); 
				line++; 
			}
			ltc.setData(pageValues, pageColors);
			ltc.hasScroll = false; 
			ltc.setPageMode(true);
			ltc.setTruncate(false);

			pages.addElement(ltc); 
			pleft += len + 1;
			pright = pleft + len;
		}
	}

	public final void paint(Graphics g) {
		drawItems(g, left, top, right, bottom, false);
	}

	public final void drawItems(Graphics g, int leftx, int topy, int rightx, int bottomy, boolean paintTitle) {
		// The passed bounds become the panel's own, and each page is moved to the new top before
		// it is drawn.
		top = topy; left = leftx; right = rightx; bottom = bottomy; 
		ListCtrl ltc; 
		g.setColor(0x0);
		g.fillRect(left, top, width(), height());
		for (int i = 0; i < pages.size(); i++) {
			ltc = (ListCtrl)pages.elementAt(i); 
			ltc.top = top;
			ltc.drawItems(g, ltc.left, ltc.top + Config.titleBarHeight(), ltc.right, ltc.bottom, paintTitle); 
		}
		PageCanvas.drawOverlay(g, overlay); 
	}

	public final boolean handleKey(int keyCode) {
		ListCtrl ltc;
		focused = false; 
		consumed = false;
		// consumed is checked before each page, so the loop stops after the page that set it; the
		// method returns true either way.
		for (int i = 0; i < pages.size(); i++) {
			if (consumed) {
				focused = true;
				consumed = false;
				return true;
			}
			ltc = (ListCtrl)pages.elementAt(i); 
			ltc.handleKey(keyCode); 
		}
		focused = true; 
		consumed = false;
		return true;
	}
}
