/*
 * Shows a table of rows in two ListCtrl columns drawn side by side, the left holding even rows and
 * the right odd rows, so reading alternates between left and right. setData splits the data, and
 * drawItems paints both halves, then the red cell borders requested by the listener's cells array.
 * Key presses and vertical gestures go to the left table first and reach the right one only while
 * the inherited consumed flag stays false.
 */
package unnamed;

import app.Config;
import app.ListCtrl;
import app.ListSelectorScreen;
import app.PageCanvas;

import javax.microedition.lcdui.Graphics;

public final class SplitTablePanel extends ListSelectorScreen {
	private ListCtrl topTable;
	private ListCtrl bottomTable;

	public SplitTablePanel(int x, int y, int width, int height) {
		super(0, 0, width, height);
		// Each table gets half the height less a 2-pixel gap; setBounds repeats the same split
		// when the panel moves.
		int tableHeight = (height-2) / 2;
		topTable = new ListCtrl(0, 0, width, tableHeight); 
		bottomTable = new ListCtrl(0, height-tableHeight, width, height); 
		topTable.setPageMode(true); 
		bottomTable.setPageMode(true); 
		topTable.setTruncate(false); 
		bottomTable.setTruncate(false);
		topTable.hideScrollbar(true); 
		bottomTable.hideScrollbar(true);
	}

	public final void setBounds(int iLeft, int iTop, int iRight, int iBottom) {
		super.setBounds(iLeft, iTop, iRight, iBottom);
		int nodeHeight = (iBottom-iTop-2) / 2; 
		if (topTable != null)
			topTable.setBounds(iLeft, iTop, iRight, iTop + nodeHeight);
		if (bottomTable != null)
			bottomTable.setBounds(iLeft, iBottom - nodeHeight, iRight, iBottom);
	}

	public final void setData(final String[][] value, final int[][] color) {
		if (value == null) {
			return;
		}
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
		// Both halves get (rowCount+1)/2 rows. With 5 rows, rows 0, 2 and 4 fill the left array
		// and rows 1 and 3 the right, whose third row stays null strings with zero colours. Each
		// colour row must have at least colCount entries.
		String[][] topValues = new String[(rowCount+1)/2][colCount];
		String[][] bottomValues = new String[(rowCount+1)/2][colCount];
		int[][] topColors = new int[(rowCount+1)/2][colCount];
		int[][] bottomColors = new int[(rowCount+1)/2][colCount];

		// even rows go to the first table, odd rows to the second
		for (int i = 0; i < rowCount; i++) {
			if (i % 2 == 0) {
				System.arraycopy(value[i], 0, topValues[i / 2], 0, colCount);
				System.arraycopy(_color[i], 0, topColors[i / 2], 0, colCount);
			} else {
				System.arraycopy(value[i], 0, bottomValues[i / 2], 0, colCount);
				System.arraycopy(_color[i], 0, bottomColors[i / 2], 0, colCount);
			}
		}

		topTable.setCursor(0);
		topTable.setData(topValues, topColors);
		topTable.hasScroll = false; 
		bottomTable.setCursor(0);
		bottomTable.setData(bottomValues, bottomColors);
		bottomTable.hasScroll = false;
	}

	public final void paint(Graphics g) {
		drawItems(g, left, top + Config.titleBarHeight(), right, bottom, false); 
	}

	public final synchronized void drawItems(Graphics g, int leftx, int topy, int rightx, int bottomy, boolean paintTitle) {
		// Each column is (width-2)/2 wide. For a 240-pixel panel that is 119, so the left table
		// spans 0..119 and the right 121..240, leaving a 2-pixel divider over the black
		// background.
		int nwidth = (rightx - leftx-2) / 2;
		g.setColor(0x0);
		g.fillRect(leftx, topy, rightx - leftx, bottomy - topy); 

		if (topTable != null) {
			topTable.hasScroll = false;
			topTable.drawItems(g, leftx, topy, leftx + nwidth, bottomy, paintTitle);
		}
		if (bottomTable != null) {
			bottomTable.hasScroll = false;
			bottomTable.drawItems(g, rightx - nwidth, topy, rightx, bottomy, paintTitle);
		}
		PageCanvas.drawOverlay(g, overlay); 
		Listener listener = getListener();
		if (listener != null) {
			int[] pos = listener.cells;
			int midwidth = (rightx - leftx) / 2;
			// each cell: 1-based row in the high 16 bits, border side flag in the low 16 bits
			for (int i = 0; i < pos.length; i++) {
				// For example, (3<<16)|0x0010 is 1-based row 3, that is row 2, which is even and
				// so in the left column. Row 2/2 = 1, minus the left table's first visible row,
				// gives the line, and 0x0010 draws its left edge. Each line is lineHeight+1 pixels
				// tall. Rows scrolled above the view are skipped, and unknown flag values draw
				// nothing.
				int rowNumber = pos[i] >> 16;
				int attr = pos[i] & 0xffff;
				int row = rowNumber - 1;
				boolean onLeft = (row % 2) == 0;
				row /= 2;
				if ((row -= topTable.getFirstRow()) < 0)
					continue;
				int absx1 = onLeft ? leftx : rightx - midwidth;
				int absy1 = topy + row * (lineHeight + 1);
				g.setColor(0x00ff0000); 
				switch (attr) {
					case 0x0010:
						g.drawLine(absx1, absy1, absx1, absy1 + lineHeight);
						break;
					case 0x1000:
						g.drawLine(absx1, absy1, absx1 + midwidth, absy1);
						break;
					case 0x0100: 
						g.drawLine(absx1, absy1 + lineHeight, absx1 + midwidth-1, absy1 + lineHeight);
						break;
					case 0x0001:
						g.drawLine(absx1 + midwidth-1, absy1, absx1 + midwidth-1, absy1 + lineHeight);
						break;
				}
			}
		}
	}

	public final boolean handleKey(int keyCode) {
		boolean topHandled = false, bottomHandled = false;
		// focused is cleared while the tables handle the key and set back to true afterwards. The
		// result is true when either table reports handling the key.
		consumed = false; 
		focused = false; 
		if (topTable != null)
			topHandled = topTable.handleKey(keyCode);
		if (!consumed) {
			if (bottomTable != null)
				bottomHandled = bottomTable.handleKey(keyCode);
		}
		consumed = false;
		focused = true;
		if (topHandled || bottomHandled)
			return true;
		else
			return false;
	}

	public final void onGesture(int subtype) {
		// Only subtypes 4 and 8 act, replaying keyUp and keyDown through the same two-table
		// dispatch; their results are discarded.
		switch (subtype) {
			case 1:
				break;
			case 2:
				break;
			case 4:
				focused = false;
				consumed = false;
				if (topTable != null) 
					topTable.handleKey(Config.keyUp);
				if (!consumed) 
					if (bottomTable != null) 
						bottomTable.handleKey(Config.keyUp);
				focused = true;
				consumed = false;
				break;
			case 8:
				consumed = false;
				focused = false;
				if (topTable != null)
					topTable.handleKey(Config.keyDown);
				if (!consumed)
					if (bottomTable != null)
						bottomTable.handleKey(Config.keyDown);
				focused = true; 
				consumed = false;
				break;
		}
	}
}
