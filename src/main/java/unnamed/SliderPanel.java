/*
 * A list screen split into an upper and a lower half, each drawn by an OrderRow from a shared
 * string table. loadColumns maps incoming column ids to table indices, reads the table, builds and
 * loads both rows, selects one, starts a refresh task (first run after 1 second, then every 5
 * seconds) and repaints. Up and down keys go to whichever row is selected and then to the
 * superclass. OrderRow reads the column indices and sizes through the package-private getters.
 * stopTimer cancels the refresh task.
 */
package unnamed;

import app.Config;
import app.HexinMidlet;
import app.ListSelectorScreen;
import app.PageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class SliderPanel extends ListSelectorScreen {
	private int timeColumn;
	private int priceColumn;
	private int volumeColumn;
	private int countColumn;
	private int orderVolumeColumn;
	// column holding the flags word (bit 0x1000 is tested)
	private int flagsColumn;
	private int maxVolume;
	private OrderRow lowerRow;
	private OrderRow upperRow;
	private String[][] tableData;
	
	/**
	 * Its location is reset whenever setBounds is called.
	 */
	private Anchor anchor=new Anchor();
	private Timer timer;
	
	public SliderPanel(int x, int y, int w, int h) {
		// The superclass is always placed at the origin, whatever x and y are passed.
		super(0, 0, w, h);
		anchor.setLocation(0, 0, w, h);
	}
	
	public final void setBounds(int x, int y, int w , int h) {
		super.setBounds(x, y, w, h);
		anchor.setLocation(x, y, w - x, h - y);
	}
	
	public final void loadColumns(char[] columnIds) {
		for (int n = 0; n < columnIds.length; ++n) {
            // Ids are masked with 0x8fff before matching. Unmatched ids are ignored, and a field
            // that is never matched keeps column 0.
            switch (columnIds[n] & 0x8fff) {
                case 1:
                	this.timeColumn = n;
                    break;
                case 10:
                	this.priceColumn = n;
                    break;
                case 34103:
                	this.volumeColumn = n;
                    break;
                case 34104:
                	this.countColumn = n;
                    break;
                case 34105:
                	this.orderVolumeColumn = n;
                    break;
                case 34106:
                	this.flagsColumn = n;
                    break;
            }
        }
		this.tableData = getValues();
		int rows = this.tableData.length;
		this.lowerRow = new OrderRow(this, true);
		this.upperRow = new OrderRow(this, false);
		if (rows > 0) {
			// The scale maximum is the larger of the first and last rows' volumes;
			// Integer.parseInt throws on any non-numeric cell.
			this.maxVolume = Math.max(Integer.parseInt(this.tableData[0][this.volumeColumn]), Integer.parseInt(this.tableData[rows - 1][this.volumeColumn]));
		}
		// The lower row gets the first row's count only when the flag bit is set in the first row;
		// otherwise it is loaded with 0, 0.
		if (rows > 0 && (Integer.parseInt(this.tableData[0][this.flagsColumn]) & 0x1000) == 4096) {
			this.lowerRow.load(0, Integer.parseInt(this.tableData[0][this.countColumn]));
		}
		else {
			this.lowerRow.load(0, 0);
		}
		if (rows > 0 && (Integer.parseInt(this.tableData[rows - 1][this.flagsColumn]) & 0x1000) == 0) {
			// The upper row takes its count from the last row when the flag bit there is clear,
			// e.g. 10 rows and a count of 4 give load(6, 4).
			this.upperRow.load(rows - Integer.parseInt(this.tableData[rows - 1][this.countColumn]), Integer.parseInt(this.tableData[rows - 1][this.countColumn]));
		}
		else {
			this.upperRow.load(0, 0);
		}
		// If the upper row refuses selection, the lower row is tried.
		if (!this.upperRow.setSelected(true)) {
			this.lowerRow.setSelected(true);
		}
		// Only one timer is ever created, so repeated loads do not stack refresh tasks.
		if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new RefreshTask(this),1000,5000);
        }
		HexinMidlet.GetUI().repaint();
	}
	
	public final boolean handleKey(int key) {
		boolean handled=false;
        // Keys other than up and down return false and never reach the superclass.
        if((key==Config.keyUp)||(key==Config.keyDown)) {
        	if (this.upperRow.isSelected()) {
        		this.upperRow.handleKey(key);
            } else if (this.lowerRow.isSelected()) {
            	this.lowerRow.handleKey(key);
            }
        	handled=super.handleKey(key);
        }
        return handled;
    }
	
	public final boolean selectRowToward(int dir) {
		boolean selected = false;
		// Selection moves only if the target row is not already selected; the result is that row's
		// setSelected answer, and false otherwise.
		if (dir == Config.keyDown && !this.lowerRow.isSelected()) {
			selected = this.lowerRow.setSelected(true);
		}
		else if (dir == Config.keyUp && !this.upperRow.isSelected()) {
			selected = this.upperRow.setSelected(true);
		}
		return selected;
	}
	
	public final void drawItems(Graphics g, int x, int y, int rightx, int bottomy, boolean paintTitle) {
		g.setColor(0);
		g.fillRect(x, y, this.width(), this.height());
		g.setFont(Config.getFont());
		// The midpoint splits the area, e.g. y 0 and bottomy 200 put the divider at 100.
		int y2 = (y + bottomy) / 2;
		if(this.hasScroll) {
			rightx+=this.scrollInset;
		}
		// Before loadColumns both rows are null, so only the background and the divider are drawn.
		if (this.upperRow != null && this.lowerRow != null) {
            this.upperRow.draw(g, x, y, rightx, y2);
            this.lowerRow.draw(g, x, y2, rightx, bottomy);
        }
		
		// A red divider line is drawn between the two halves.
		g.setColor(16711680);
        g.drawLine(x, y2, rightx - x, y2);
        
        PageCanvas.drawOverlay(g, this.overlay);
	}
	
	// 买卖队列各列与行距，供OrderRow绘制委托
	final String[][] getTable() { return this.tableData; }
	final int getTimeColumn() { return this.timeColumn; }
	final int getPriceColumn() { return this.priceColumn; }
	final int getVolumeColumn() { return this.volumeColumn; }
	final int getCountColumn() { return this.countColumn; }
	final int getOrderVolumeColumn() { return this.orderVolumeColumn; }
	final int getFlagsColumn() { return this.flagsColumn; }
	final int getMaxValue() { return this.maxVolume; }
	// 文字行高；委托量条高为半行，委托列表从条下3像素处开始
	final int getLineHeight() { return this.lineHeight; }
	final int getBarHeight() { return this.lineHeight / 2; }
	final int getOrdersOffset() { return this.lineHeight / 2 + 3; }

	// cancels the periodic refresh
	void stopTimer() {
		// Clearing the reference lets a later loadColumns start a new timer.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
}
