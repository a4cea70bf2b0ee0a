package unnamed;

import app.Config;
import app.HexinMidlet;
import app.ListSelectorScreen;
import app.PageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class SliderPanel extends ListSelectorScreen {
	private int priceColumn;
	private int amountColumn;
	private int volumeColumn;
	private int countColumn;
	private int orderCountColumn;
	// column holding the flags word (bit 0x1000 is tested)
	private int flagsColumn;
	private int maxVolume;
	private OrderRow lowerRow;
	private OrderRow upperRow;
	private String[][] tableData;
	
	private Anchor anchor=new Anchor();
	private Timer timer;
	
	public SliderPanel(int x, int y, int w, int h) {
		super(0, 0, w, h);
		anchor.setLocation(0, 0, w, h);
	}
	
	public final void setBounds(int x, int y, int w , int h) {
		super.setBounds(x, y, w, h);
		anchor.setLocation(x, y, w - x, h - y);
	}
	
	public final void loadColumns(char[] columnIds) {
		for (int n = 0; n < columnIds.length; ++n) {
            switch (columnIds[n] & 0x8fff) {
                case 1:
                	this.priceColumn = n;
                    break;
                case 10:
                	this.amountColumn = n;
                    break;
                case 34103:
                	this.volumeColumn = n;
                    break;
                case 34104:
                	this.countColumn = n;
                    break;
                case 34105:
                	this.orderCountColumn = n;
                    break;
                case 34106:
                	this.flagsColumn = n;
                    break;
            }
        }
		this.tableData = getValues();
		int n2 = this.tableData.length;
		this.lowerRow = new OrderRow(this, true);
		this.upperRow = new OrderRow(this, false);
		if (n2 > 0) {
			this.maxVolume = Math.max(Integer.parseInt(this.tableData[0][this.volumeColumn]), Integer.parseInt(this.tableData[n2 - 1][this.volumeColumn]));
		}
		if (n2 > 0 && (Integer.parseInt(this.tableData[0][this.flagsColumn]) & 0x1000) == 4096) {
			this.lowerRow.load(0, Integer.parseInt(this.tableData[0][this.countColumn]));
		}
		else {
			this.lowerRow.load(0, 0);
		}
		if (n2 > 0 && (Integer.parseInt(this.tableData[n2 - 1][this.flagsColumn]) & 0x1000) == 0) {
			this.upperRow.load(n2 - Integer.parseInt(this.tableData[n2 - 1][this.countColumn]), Integer.parseInt(this.tableData[n2 - 1][this.countColumn]));
		}
		else {
			this.upperRow.load(0, 0);
		}
		if (!this.upperRow.setSelected(true)) {
			this.lowerRow.setSelected(true);
		}
		if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new RefreshTask(this),1000,5000);
        }
		HexinMidlet.GetUI().repaint();
	}
	
	public final boolean handleKey(int key) {
		boolean c=false;
        if((key==Config.keyUp)||(key==Config.keyDown)) {
        	if (this.upperRow.isSelected()) {
        		this.upperRow.handleKey(key);
            } else if (this.lowerRow.isSelected()) {
            	this.lowerRow.handleKey(key);
            }
        	c=super.handleKey(key);
        }
        return c;
    }
	
	public final boolean onKeyRepeated(int dir) {
		boolean bool = false;
		if (dir == Config.keyDown && !this.lowerRow.isSelected()) {
			bool = this.lowerRow.setSelected(true);
		}
		else if (dir == Config.keyUp && !this.upperRow.isSelected()) {
			bool = this.upperRow.setSelected(true);
		}
		return bool;
	}
	
	public final void drawItems(Graphics g, int x, int y, int w, int h, boolean focused) {
		g.setColor(0);
		g.fillRect(x, y, this.width(), this.height());
		g.setFont(Config.getFont());
		int y2 = (y + h) / 2;
		if(this.hasScroll) {
			w+=this.scrollInset;
		}
		if (this.upperRow != null && this.lowerRow != null) {
            this.upperRow.draw(g, x, y, w, y2);
            this.lowerRow.draw(g, x, y2, w, h);
        }
		
		g.setColor(16711680);
        g.drawLine(x, y2, w - x, y2);
        
        PageCanvas.drawOverlay(g, this.overlay);
	}
	
	// 买卖队列各列与行距，供OrderRow绘制委托
	final String[][] getTable() { return this.tableData; }
	final int getKeyColumn() { return this.priceColumn; }
	final int getRowIdColumn() { return this.amountColumn; }
	final int getMaxColumn() { return this.volumeColumn; }
	final int getOffsetColumn() { return this.countColumn; }
	final int getLengthColumn() { return this.orderCountColumn; }
	final int getFlagsColumn() { return this.flagsColumn; }
	final int getMaxValue() { return this.maxVolume; }
	// 文字行高；委托量条高为半行，条下留一行的间隔
	final int getLeftEdge() { return this.lineHeight; }
	final int getTopEdge() { return this.lineHeight; }
	final int getRightEdge() { return this.lineHeight / 2; }
	final int getBottomEdge() { return this.lineHeight / 2; }
	final int getOriginX() { return this.lineHeight / 2 + 3; }
	final int getSpanX() { return this.lineHeight; }
	final int getSpanY() { return this.lineHeight; }
	final int getOriginY() { return this.lineHeight; }
	final int getAnchorX() { return this.lineHeight; }
	final int getAnchorY() { return this.lineHeight; }

	static void cancelTimer(SliderPanel panel) {
		panel.stopTimer();
	}

	// cancels the periodic refresh
	void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
}
