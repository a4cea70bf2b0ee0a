/*
 * Draws a scrollable table of string cells with per-cell colours, or a grid of icons with
 * captions, on a MIDP canvas, and turns arrow, fire, paging and digit keys into cursor moves and
 * selections. setData checks the table and calls measureCells, which fills colWidths and cellLines
 * (how many wrapped lines each cell needs) and decides whether room is kept for a scroll bar.
 * paint then draws the icon grid itself or calls drawItems, which recomputes pageRows and rowLines
 * on every paint. The key handlers move cursor and firstRow so that one page holds at most
 * pageRows wrapped lines, then update the scroll bar and ask the UI object from GetUI() to
 * repaint. Flags on that UI object switch drawItems to a pie chart or a combined statistics table,
 * and pageUp and pageDown flip those flags. The static sharedCursor, lastIndex and lastKey are
 * shared by every instance, and setData and paint both synchronize on lock.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Listener;
import unnamed.ScrollBar;

public class ListCtrl  extends GestureArea {
    
    /**
     * Private monitor held by setData while it replaces values, colors and the layout arrays, and
     * by paint while it reads them, so a paint never sees a half-built table.
     */
    private final Object lock = new Object();

    public final Listener getListener() {
        return this.listener;
    }

    /**
     * A non-null listener stops setData from creating or showing the scroll bar, even when the
     * rows span more than one page.
     */
    public final void setListener(Listener lst) {
        this.listener = lst;
    }


    /** 列表区域: 左, 标题下沿(顶), 右, 下沿 */
    protected int contentLeft, titleBottom, contentRight, contentBottom;

    /**
     * Records the four edges that paint, drawItems and the grid layout measure from, and passes y,
     * x, the bottom edge and the right edge to the superclass.
     */
    private void setArea(int x, int y, int width, int height) {
        super.setBounds(y, x, y + height, x + width);
        contentLeft = x;
        titleBottom = y;
        contentRight = x + width;
        contentBottom = y + height;
    }

    /** 不活动的列表 (StockScreen: 页面菜单有 0x802xxxx 命令项时) 不画光标行, 上下键整页翻, 即 setPageMode */
    public final void setActive(boolean active) {
        setPageMode(!active);
    }

    /**
     * When enabled, digit keys 1 to 9 in handleKey move the cursor to rows 0 to 8 and select that
     * row at once.
     */
    public final void setNumberSelect(boolean numberSelect) {	
        this.numberSelect = numberSelect;
    }

    /** 是否允许换行 */
    public final void setWrapText(boolean wrapText) {	
        // Read by setData and measureCells, so it only affects tables passed to setData after it
        // is set: false truncates wide first-column text and counts every cell as one line, true
        // keeps the text and counts its wrapped lines.
        this.wrapText = wrapText;
    }
    
    private boolean wrapText = false;

    private static boolean staticFlag = false;

    /** 是否允许数字选择 */
    private boolean numberSelect = false;
	
    /** 每一行的象素高度 */
    protected int lineHeight;

    /** 用于分页的辅助变量,缺省为0 */
    protected int firstRow;

    /** 用于箭头键操作的辅助变量 */
    protected int cursor;

    /** 绘制列时初始列 */
    public int firstCol;

    /** 标题 */
    protected String title;

    /** 指定各条目的值 */
    protected String[][] values;
    
    /**
     * Cell colours as RGB ints, indexed the same way as values; drawItems passes each one to
     * setColor before drawing that cell.
     */
    protected int[][] colors;

    /** 指定各个表头字符串 */
    private String[] headers;
 
	/** 指定是否显示表头	 */
	private boolean headerShown = false;

    /** 指定首列是否固定 */
    private boolean fixedFirstCol = false;

    private int counter = 0;

    private Font font;

    private Font headerFont;

    public int rowCount = 0;

    public int colCount = 0;

    /** 记录表格列的象素宽度 */
    private int []colWidths;

    /** 列的最大象素宽度 */
    private int headerWidth;

    /** 每个单元格所占的行数 */
    private int[][] cellLines = null;

    /**
     * Written by drawItems for each visible row: true when that row spans more than one wrapped
     * line.
     */
    private boolean[] rowWrapped = null;

    /** 每行所占的行数 */
    private int rowLines [] = null;

    /** 当前显示的列数 */
    protected int visibleColumns = 1;

    /** 记录当前页显示行数 */
    protected int pageRows;

    /**
     * Signed, 1-based index of the sorted column: the absolute value picks the header that gets a
     * sort arrow, and a negative sign flips the arrow; 0 matches no column.
     */
    protected int sortDes = 0;

    /** 设置是否分页显示  */
    protected boolean pageMode;

    /**
     * When true, cells wider than their column are measured for wrapping, and drawItems stops
     * adding visible columns once the next one would not fit in the width.
     */
    private boolean truncate;

    /** 屏幕足够大时才显示成交量统计表格 */
    private boolean largeScreen = true;

    /** 表格内容起始纵坐标 */
    protected int bodyTop=0;

    /** 多个列表共享的选中位置 */
    public static int sharedCursor = 0;

    /** 外部设置的监听对象 */
    private Listener listener;

    /** 滚动条占用的宽度 */
    public int scrollInset=0;

    /**
     * Checked only by drawItems; the grid paint draws the scroll bar whether this is set or not.
     */
    private boolean scrollbarHidden=false;

    public static boolean consumed=false;

    /**
     * pageDown wraps from the last page back to row 0 only while this is true and the UI allows
     * wrapping.
     */
    public static boolean focused=true;

    public ScrollBar scrollBar;

    /** 批示是否出现滚动条 */
    public boolean hasScroll=false;

    /** 画在面板上的附注 (可见时为附注文字, 否则 null) */
    protected String overlay;
    /** 面板文字是否高亮 */
    protected boolean highlighted;

    /**
     * Icon columns and rows on one grid screen; they start at 3 by 3 until computeGridLayout
     * chooses a shape.
     */
    protected int gridCols = 3;

    protected int gridRows = 3;

    /**
     * Icons on one grid screen (gridCols times gridRows); in grid mode hasNextPage compares
     * rowCount with it.
     */
    private int pageSize;

    /**
     * Height of the first icon drawn in a grid paint; every caption is placed half this height
     * below its icon's centre.
     */
    private int iconHeight;

    private int pageBase;

    private int pageOffset;

    /**
     * Cleared at the start of each grid paint, so the first icon drawn sets the cell size and the
     * starting centre again.
     */
    protected boolean layoutDone;

    /**
     * Index of the first icon row drawn; paint starts at icon gridFirstRow*gridCols.
     */
    protected int gridFirstRow;

    protected int gridCellW;

    protected int gridCellH;

    //容纳图元id 
    private int[] iconIds;

    /**
     * Set by enableGrid; while it is true, paint draws icons and handleKey hands every key to
     * handleGridKey.
     */
    protected boolean gridMode;

    private boolean showBackground = true;

    /**
     * Cached background for grid mode; getBackground loads it once and scales it again when the
     * clip size changes.
     */
    private Image background = null;

    /**
     * Icon rows reported to the scroll bar: computeGridLayout starts from the rows that fit on
     * screen and adds one for each further gridCols icons past the first page.
     */
    private int visibleRowsCount = 0;

    /**
     * Static cursor position written by grid key moves and restored by handleCharKey when the same
     * character is typed twice in a row.
     */
    protected static int lastIndex = 0;

    /**
     * Last character passed to handleCharKey; it is static, so every list shares it.
     */
    private static char lastKey = (char)0xFFFF;

    /**
     * Out-of-range values are ignored; updateScroll can still replace the new cursor with
     * sharedCursor when the shared cursor is in use.
     */
    public final void setCursor(int cursor) {
        if (cursor >= 0 && cursor < rowCount) {
            this.cursor = cursor;
            this.updateScroll();
        } 
    }
	
    /** 指定是否显示表头 */
    public final void setHeaderShown(boolean headerShown){
		this.headerShown=headerShown;
	}
	
    public final boolean getHeaderShown(){
		return headerShown;
	}		

    /** 指定首列是否固定 */
    public final void setFixedFirstCol(boolean fixedFirstCol){
		this.fixedFirstCol=fixedFirstCol;
	}
	
    public final boolean getFixedFirstCol(){
		return fixedFirstCol;
	}
	
    /**
     * Accepts only a non-empty array with no null entries; anything else, such as {"A", null},
     * clears the headers and hides the header row. The cells are measured again afterwards because
     * header widths can widen columns.
     */
    public void setHeaders(String[] headers) {
        boolean res = headers != null && headers.length > 0;
        for( int c=0; res && c<headers.length; c++ ) {
            if(headers[c] == null) {
                res = false;
                break;
            }
        }
        if (res){
			this.headers = headers;
			this.headerShown=true;
		}else{
			this.headers = null;	
			this.headerShown=false;
		}	
        measureCells();
    }

    public final String[] getHeaders() {
        return headers;
    }

    /** 修改指定行首列的值 */	
    public final void setValue(int row, int column, String value) {
        // The column argument is not read: column 0 of the given row is the cell that gets
        // written.
        if (values == null) {
            throw new IllegalArgumentException("No values set to the model");
        } else if (values.length < row) {
            throw new IllegalArgumentException("Specified row (" + row  + ") is larger than the number of rows available in values (" + values.length + ").");
        } else if (values[row].length < 0) {
            throw new IllegalArgumentException("Specified column ("+ 0 + ") is larger than the number of columns available in values (" + values[row].length + ").");
        }
        values[row][0] = value;
    }

    /**
     * Sets headerWidth to four and a half widths of a CJK character and keeps one text line for
     * the title. Example: height 200 and fontHeight 15 give lineHeight 16 and pageRows
     * (200-16-1)/17 = 10.
     */
    public ListCtrl(int x,int y,int width,int height)  {
        super(x,y,width,height);
        setArea(x, y, width, height);
        this.gridMode = false;
        this.firstRow = 0;
        this.cursor = 0;
        this.firstCol = 0;
        this.title = " ";
        int charWidth = Config.getFont().charWidth('字');
        headerWidth=charWidth*4+charWidth/2;
        this.pageMode = false;
        this.truncate = true;
        this.lineHeight = Config.fontHeight+1;
        this.pageRows=(contentBottom-this.lineHeight-1-titleBottom)/(lineHeight+1);
        // The screen counts as small when nine lines plus the bar do not fit. Example: fontHeight
        // 15 and bar 20 need 16*9+20 = 164, which is more than 160, so largeScreen becomes false.
        if((Config.fontHeight+1)*9+Config.getBarHeight()>Config.screenHeight ) {
            largeScreen = false;
        }
    }

    /**
     * Recomputes pageRows with the constructor's formula but does not measure the cells again, so
     * column widths stay as they were until the next setData or setHeaders.
     */
    public void setBounds(int left,int top,int width,int height) {
        super.setBounds(left,top,width,height);
        setArea(left, top, width, height);
        this.pageRows = (contentBottom - this.lineHeight - 1 - titleBottom) / (lineHeight+1);
    }

    /**
     * Hides the scrollbar if there is one (false shows it again).
     */
    public final void hideScrollbar(boolean hide) {
        scrollbarHidden = hide;
    }

    /**
     * Adds the wrapped-line counts in column 0 for rows 0 to end-1. The begin and column arguments
     * are not read. Returns 0 when cellLines is null, its first row is empty, or end is outside 0
     * to the row count. Example: column-0 lines {1,2,1} and end 2 give 3. The scroll bar uses it
     * to measure positions in lines instead of rows.
     */
    protected final int sumRowLines(int begin ,int end, int column) {
        int sum = 0;
        if(this.cellLines!= null && this.cellLines[0].length > 0 && end >= 0 && end <= cellLines.length){
            for(int i=0;i<end;i++){
				sum = sum + this.cellLines[i][0];
            }
        }
        return sum;
    }
        
    /**
     * Throws IllegalArgumentException for a null table, a null row, or a row whose length differs
     * from row 0. The caller's array is kept, not copied, and may be changed in place by the
     * truncation and statistics steps below.
     */
    public void setData(String[][] data, int[][] color) {
        synchronized (lock) {
            rowCount = 0;
            colCount = 0;
            if(data != null) {
                rowCount = data.length;
                if(rowCount > 0) {
                    colCount = data[0].length;
                }
            } else {
                throw new IllegalArgumentException("Values cannot be null.");
            }
            for(int r=0; r<data.length; r++) {
                String[] row = data[r];
                if(row == null) {
                    throw new IllegalArgumentException("Data cannot contain null rows (row " + r + ").");
                }
                if (data[0].length != row.length) {    
                    throw new IllegalArgumentException("Data cannot contain different row lengths (row " + r + ").");
                }
            }
            // With wrapping off, long first-column text in tables of three or more columns is
            // shortened in place so each row stays one line.
            if(!wrapText) truncateFirstColumn(data);
            // A missing colour grid is replaced by one with every cell set to 0xffffff; for an
            // empty table it stays null.
            if(color == null)
                color = createColorGrid(rowCount, colCount);
            // On a small screen in statistics mode the two halves of the rows get two fixed
            // colours, and each of rows 0 to 7 that exists gets one character of the
            // eight-character caption in column 0, drawn in 0xffffff.
            if(HexinMidlet.GetUI().tradeTableShown || HexinMidlet.GetUI().pieChartShown){
                if(!largeScreen && color != null){ 
                    for(int i = 0; i < color.length; ++i) {
                        for(int j = 0; j < color[0].length; ++j) {
                            if(i<color.length/2){
                                color[i][j] = 0xff0000;
                            }else{
                                color[i][j] = 0x0cff00;                      
                            }
                        }
                        if(i>=0 && i<=7){
                            String colorString = "主动买入主动卖出";
                            data[i][0] = String.valueOf(colorString.charAt(i));
                            color[i][0] = 0xffffff;
                        }
                    }
                }
            }
            colors = color;		
            values = data;
            // The cells are measured once with no inset; when there is more than one page and no
            // listener, they are measured again with room for the bar so the columns narrow to fit
            // beside it.
            scrollInset = 0;
            measureCells();
            if(getPageCount() > 1 && listener==null) {
                hasScroll=true;
                scrollInset = Config.scrollBarWidth + 5;
                measureCells();
                // The bar sits at the right edge, starts one text line below the title edge, and
                // spans the content height less that line and 2 pixels.
                int x = contentRight - (Config.scrollBarWidth + 2);
                int y = titleBottom + (Config.fontHeight+1);
                int w = Config.scrollBarWidth + 2;
                int h = contentBottom - titleBottom - 2 - (Config.fontHeight+1);
                int[] bounds = {x, y, w, h};
                if(scrollBar == null){
                    // Created once; its total and position are counted in wrapped lines of column
                    // 0, with pageRows as the visible amount.
                    scrollBar = new ScrollBar(1, bounds, sumRowLines(0,rowCount,0),pageRows);
                }	
                else {
                    scrollBar.setBounds(bounds);
                    // The second call passes the first row and the row total as wrapped-line sums
                    // of column 0 instead of raw row numbers.
                    scrollBar.update(firstRow, rowCount, pageRows);
                    scrollBar.update(sumRowLines(0,firstRow,0),sumRowLines(0,rowCount,0),pageRows);
                }
            } else {
                hasScroll = false;
                scrollInset = 0;
            }
        }
        // Clamping runs after the lock is released. With an empty table the cursor first becomes
        // -1 and then 0.
        if( firstCol >= colCount ) {
            firstCol = 0;
        }
        if( firstCol < 0) {
            firstCol = 0;
        }
        if (cursor >= rowCount) {
            cursor = rowCount - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
    }

	/**
	 * Returns null when either count is zero, so colors can be null for an empty table.
	 */
	private static int[][] createColorGrid(int rowCount, int columnCount) 
	{
	    if(rowCount > 0 && columnCount > 0) {
	        int[][] color = new int[rowCount][columnCount];
		for(int i=0; i<rowCount; i++)
		{
		    for(int j=0; j<columnCount; j++)
		    {
		        color[i][j] = 0xffffff;
		    }
		}
		return color;
            }
	    return null;
	}

    /** 取得表格数据 */
    public final String[][] getValues() {
        return values;
    }
	
    /** 取得表格各项颜色 */
    public final int[][] getColors() {
        return colors;
    }

    /**
     * Returns the column widths of the table. This is an array that holds the pixel width of each column. 
     * Note that the height of the cells is calculated from the size of the font.
     *
     * @return the widths of the columns in the table in pixels.
     */
    public final int[] getColWidths() {
        return colWidths;
    }

    public final void setIconIds(int[] icons)  {
        this.iconIds = icons;
    }

    // 表格至少三列时,首列文字过宽则截断
    private static void truncateFirstColumn(String[][] data){
        if (data == null)
            return;	    
        int rows = data.length; 
        int cols = 0;       
        if (rows > 0) 
            cols = data[0].length;	    
        if(cols >= 3 ){
            Font font = Config.getFont();
           	int maxWidth = (font.stringWidth("同") << 2) + font.stringWidth("...");
            for( int r=0; r<data.length; r++ ) {	     		
                if (data[r][0] != null && font.stringWidth(data[r][0]) > maxWidth){
                    data[r][0] = NumberUtil.truncateText(data[r][0], maxWidth, font);
                }				
            } 	
        }
    }
    
    /**
     * Rebuilds rowWrapped, rowLines, cellLines and colWidths from the current counts; with no
     * values both counts become 0 and the arrays are empty. Null cells keep 0 lines. It must run
     * after any change to values, headers, wrapText or truncate, because drawItems and the key
     * handlers index these arrays.
     */
    private void measureCells() {
        if (values == null) {
            this.colCount = 0;
            this.rowCount = 0;
	}
        rowWrapped = new boolean[this.rowCount];
        rowLines = new int[this.rowCount];
        cellLines = new int[this.rowCount][this.colCount];
        // The condition reduces to pageMode or !Config.defaultPaging. Example: 12 rows with
        // pageRows 10 reserve scrollBarWidth+5 pixels for the bar.
        if(!pageMode && !Config.defaultPaging ||pageMode) { /* 是否需要显示滚动条 */
            if(this.rowCount > this.pageRows) {
                this.scrollInset = Config.scrollBarWidth + 5;
            }
        }
        // headerWidth is a field, so the half-width set for a two-column table remains as the
        // starting width for tables measured later.
        if(this.colCount == 2) {
            headerWidth = (width() - Config.charWidth)/2;
        }
        colWidths = new int[this.colCount];
        // Multi-column tables start every column at headerWidth; a single column starts at the
        // full width less the scroll inset.
        int w = (this.colCount > 1) ? headerWidth : width()-this.scrollInset; 
        for(int c=0; c<this.colCount; c++) {
            colWidths[c] = w;
        }
        StringBuffer temp = new StringBuffer();
        if(this.font == null) {
            this.font = Config.getFont();
        }
        Font font = this.font;
        int width = 0;
        int maxWidth = 0;
        if(values != null) {
            int cc = this.colCount, rc = this.rowCount;
            for(int c=0; c<cc; c++) {
                for(int r=0; r<rc; r++) {
                    Object vObj = values[r][c];
                    if(vObj != null) {
                        String v = vObj.toString();      
                        width = font.stringWidth(v);
                        maxWidth = Math.max(width, maxWidth);
                        // Counts lines greedily: a character joins the current line while the line
                        // stays within the column width, otherwise it starts a new line. Example:
                        // 12-pixel characters, a 40-pixel column and 7 characters give lines of 3,
                        // 3 and 1, so 3 lines.
                        if(width > colWidths[c] && this.truncate) {
                            // 统计折行后所需的行数
                            temp.setLength(0);
                            temp.append("");
                            int len = v.length();
                            int lnCt = 1;
                            for(int i=0; i<len; i++) {
                                if(font.stringWidth(v.charAt(i) + temp.toString()) <= colWidths[c] ) {
                                    temp.append(v.charAt(i));
                                 } else {
                                    temp.delete(0, temp.length());
                                    temp.append(v.charAt(i));
                                    lnCt++;
                                }
                            } 
                            if(wrapText)
                                cellLines[r][c] = lnCt;
                            else
                                cellLines[r][c] = 1;
                        } else {
                            cellLines[r][c] = 1;
                        }		
                    }	
                }
                // A column shrinks to its widest cell when every cell is narrower, except a fixed
                // first column, which keeps its starting width; maxWidth is then reset for the
                // next column.
                if(maxWidth > 0 &&  maxWidth < colWidths[c] && !(fixedFirstCol && c==0) ) {
                    colWidths[c] = maxWidth;
                }
                maxWidth = 0;
            }			
            // Headers narrower than headerWidth widen their column to the header width; a header
            // wider than headerWidth leaves the column unchanged.
            if(headerShown && headers != null){ // if header is NOT shown,do not paint it
                for(int c=0; c<cc; c++)	{
                    Object hObj = headers[c];
                    if(hObj != null) {
                        if(headerFont == null) headerFont =Config.getFont();
                        width = headerFont.stringWidth(hObj.toString());
                        if(width < headerWidth)
                            colWidths[c] = Math.max(width, colWidths[c]);
                        else if(width > colWidths[c] && width <= headerWidth)
                            colWidths[c] = width;
                    }
                }
            }
        }
    }
	
    /** 设置标题 */
    public final void setTitle(String title) {
        // A null title is ignored, so the previous title stays in place.
        if (title==null) return;
        this.title = title;
    	if (this.title==null) {
            this.title = " ";       	
        }
    }

    /** 设置是否分页显示  */
    public final void setPageMode(boolean pageMode) {
        this.pageMode = pageMode;
    }

    // 获得最大页数
    public final int getPageCount() {
        // Ceiling division of rows by pageRows; single-column tables count wrapped lines of column
        // 0 instead of rows. Example: 23 lines with pageRows 10 give 3 pages. pageRows must be
        // positive, since 0 throws ArithmeticException.
        int maxRowsTemp = this.rowCount;
        if(colCount==1){
            maxRowsTemp=0;
            if(this.cellLines!= null){	    	
                for(int i=0;i<cellLines.length;i++){
                    maxRowsTemp=maxRowsTemp+cellLines[i][0];
                }
            }
        }       
        int remainder = maxRowsTemp%this.pageRows;
        int pageCount = maxRowsTemp/pageRows;
        if(remainder != 0) pageCount++;
        return pageCount;
    }

    // 根据当前cursor获取当前页码
    private int getCursorPage() {
        // In single-column tables the cursor is first turned into a line offset. Example: lines
        // {2,1,3}, cursor 2 and pageRows 2 give offset 3, so page 1.
        int cursor = this.cursor;
        if(colCount==1){
            cursor = 0;
            for(int i=0;i<this.cursor;i++){
                cursor=cursor+cellLines[i][0];
            }
        }           
        return cursor / pageRows;
    }

    // 打开或关闭自动折行
    public final void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }

    /**
     * Holds both the instance monitor and lock while drawing the grid or table, then draws the
     * title and soft keys over it after releasing lock. Any exception in the grid path is caught
     * and ends that grid paint early.
     */
    public synchronized void paint(Graphics g) {
        synchronized (lock) {
            if( gridMode ) {
                g.setFont(Config.getFont());
                if(showBackground && getBackground(g.getClipWidth(), g.getClipHeight()) != null) {
                    g.setColor(Config.theme.getListImgBgColor());
                    // The fill starts one text line below the title edge, so the title bar is not
                    // painted over.
                    g.fillRect(0, titleBottom + Config.fontHeight + 1, contentRight, Config.screenHeight - Config.fontHeight - 1);
                    g.drawImage(background, g.getClipX() + g.getClipWidth() / 2, g.getClipY() + g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.setColor(Config.theme.getListImgNoBgColor());
                    g.fillRect(0, titleBottom + Config.fontHeight + 1, contentRight, Config.screenHeight - Config.fontHeight - 1);                               
                }
                // paint grid
                int x = contentLeft, y = titleBottom + Config.fontHeight + 2;
                layoutDone = false;
                try {
                    g.setColor(0);
                    Image defaultImage = PageCanvas.getImage(-1);
                    Font font = g.getFont();
                    g.setFont(Config.getCaptionFont());
                    boolean customCaptions = Config.hasCustomCaptions();
                    // Icons are laid out in row-major order from the first visible row; iconIds
                    // must be set, or the grid paint ends in the catch.
                    for(int i = gridFirstRow * gridCols; i < iconIds.length; i++) {
                        Image image = PageCanvas.getImage(iconIds[i]);
                        if(image==null) image=defaultImage;
                        // Cell size comes from the content area, less the scroll bar width when
                        // there are more icons than one screen holds. The first centre is set half
                        // a font height higher than the cell centre to leave room for the caption.
                        if( !layoutDone ) {
                            int w = contentRight;
                            if( iconIds != null && iconIds.length > (gridRows * gridCols)) {
                                w -= Config.scrollBarWidth;
                            }
                            gridCellW = (w - x)/gridCols;
                            gridCellH = (contentBottom - y)/gridRows;
                            image.getWidth();
                            iconHeight = image.getHeight();
                            x = contentLeft + gridCellW/2;
                            y = titleBottom + gridCellH/2 + Config.fontHeight + 2 - Config.fontHeight/2;
                            layoutDone = true;
                        }
                        String caption = values[i][0];
                        int selected;
                        // The highlighted icon follows sharedCursor when PageCanvas shares the
                        // cursor across lists, otherwise this list's cursor.
                        if(PageCanvas.useSharedCursor) {
                            selected = sharedCursor;
                        } else {
                            selected = cursor;
                        }
                        // Custom captions apply only when the UI's caption style is '\0'; the
                        // first custom entry whose index equals this icon replaces its caption.
                        if(customCaptions && HexinMidlet.GetUI().getCaptionStyle() == '\0') {
                            int count = Config.getCustomCaptionCount();
                            for(int l = 0; l < count; l++) {
                                if(Config.getCustomCaptionIndex(l) == i) {
                                    caption = Config.getCustomCaption(l);
                                    break;
                                }
                            }
                        }
                        if (caption==null) {
                            caption="";
                        }               
                        // The focus box is as wide as the wider of the caption and the icon plus
                        // 8, and as tall as the icon plus one text line plus 8. A second rounded
                        // rectangle, 1 pixel inside, fills it over the border colour.
                        if(i == selected) {
                            int w = Math.max(g.getFont().stringWidth(caption), image.getWidth()) + 8;
                            g.setColor(Config.theme.getListImgFocusBorderColor());
                            g.fillRoundRect(x - w/2, y-image.getHeight()/2-4, w, image.getHeight()+Config.fontHeight+8, 8, 8);
                            g.setColor(Config.theme.getListImgFocusColor());
                            g.fillRoundRect(x - w/2 + 1, y-image.getHeight()/2-4 + 1, w-2, image.getHeight()+Config.fontHeight+8-2, 8, 8);
                            g.setColor(Config.theme.getListImgFontFocusColor());
                        } else {
                            g.setColor(Config.theme.getListImgFontColor());
                        }
                        g.drawString(caption, x, y + iconHeight/2, Graphics.HCENTER|Graphics.TOP);
                        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);		
                        g.setFont(font);
                        x += gridCellW;
                        // Moves to the next cell row once the next centre would pass half a cell
                        // from the right edge, and stops after the last row that fits. Example: a
                        // 240-pixel width with 3 columns gives centres at 40, 120 and 200, and 280
                        // starts a new row.
                        if(x  > contentRight - gridCellW/2) {
                            y += gridCellH;
                            x = contentLeft + gridCellW/2;
                            if(y > contentBottom - gridCellH/2) {
                                break;
                            }
                        }
                    } 
                    if( scrollBar != null && hasScroll ){	
                        scrollBar.paint(g);
                    }
                } catch(Exception e) {    
                }
            } else {
                drawItems(g, contentLeft, titleBottom, contentRight - scrollInset, contentBottom, true);        
            }
        }
        PageCanvas.drawTitle(g, this.title);
        PageCanvas.drawSoftKeys(g, "选项", "返回");
    }

    /** 绘制表格单项 */
    public void drawItems(Graphics g, int x, int y, int width, int height, boolean paintTitle) {
        int step = 0;
        try{
            int top = y;
            int areaHeight = height;
            int doubleItem = 0;
            int combineItem = 0;
            // Multi-column tables switch to the pie chart when the UI's pie flag is set, or to the
            // combined table when its trade flag is set and the screen is large.
            if(this.colCount>1) {
                if(HexinMidlet.GetUI().pieChartShown){
                    doubleItem = 1;
                }else if(HexinMidlet.GetUI().tradeTableShown&&largeScreen){
      		    combineItem = 1;
                }
            }
            g.setFont(Config.getFont());
            step = 1;
            g.setColor(0);
            int fillHeight = height();
            HexinMidlet.GetUI();
            // Clears the control's full width and height before drawing anything, so an empty
            // table still blanks its area.
            g.fillRect(x, y, width(), fillHeight);
            if(doubleItem!=0){
                drawDoubleItems(g, this.values);
            }else if(combineItem!=0){
                drawCombinedItems(g, this.values);
            }else{
            int savedColor = g.getColor();
            // Recomputed on every paint, and one row less when headers are shown. Example: y 20,
            // bottom 220 and lineHeight 16 give (220-17-20)/17 = 10, or 9 with a header.
            this.pageRows = (height-(paintTitle?(this.lineHeight+1):0)-y) / (this.lineHeight+1);
            if(headerShown) this.pageRows--;
		
            if(this.rowCount==0||this.colCount==0) return;
            step = 4;
            if(paintTitle && this.title != null && this.title.length() != 0){
                top += this.lineHeight + 1;
                areaHeight -= this.lineHeight + 1;
            }
            step = 23;
            // adjustFirstRow only scrolls up; scrolling down is done earlier by the key handlers
            // and updateScroll.
            int startRow = adjustFirstRow();
    		// With a fixed first column, scrolling starts at column 1 so column 0 is never drawn
    		// twice.
    		if(fixedFirstCol && firstCol == 0)
                firstCol++;
            int startCol = this.firstCol;
    		int accColumnWidth=0;
    	    int currentcol=0;
    		// Adds column widths plus a 12-pixel gap until the next column would not fit. Example:
    		// width 240 and 60-pixel columns with a fixed first column: 72, then 144, then 216,
    		// and 216 > 180 stops there, so 2 columns are visible.
    		if(fixedFirstCol) accColumnWidth+=(this.colWidths[0]+12); //首列固定时先计入首列宽度
    	    for(int c=startCol;c<this.colCount;c++){
                  if(fixedFirstCol && 0 == c) continue;
                  if(accColumnWidth>width()-this.colWidths[c]&&truncate){
                      break;
                  }
                  accColumnWidth+=this.colWidths[c]+12;
                  currentcol++;
            }	
            this.visibleColumns=currentcol;
            step = 24;
            int y1 = top + 1;
            this.bodyTop = y1;
            int x1 = x + 2;
            step = 241;
            int endRow = Math.min(this.rowCount, startRow+this.pageRows);
            int endCol = Math.min(this.colCount, startCol+this.visibleColumns);
            // Row heights are worked out from the visible columns only, so a wrapped cell in a
            // hidden column does not make its row taller.
            this.computeRowLines(startCol, endCol);	//计算行数
            step = 242;
			// Header labels: column 0 and a fixed first column are left-aligned, the last visible
			// label is right-aligned at the right edge, and middle labels are centred. Triangles
			// at the edges show that more columns lie to the left or right.
			if(headerShown&&headers!=null) {	
                    g.setColor(255,255,255);
                    for(int c=0; c<endCol; c++) {
                        String label = headers[c];
                        if (fixedFirstCol &&(c==0)){
                            g.drawString(label, x1, y1, Graphics.TOP|Graphics.LEFT); 
                        }else if(c<startCol){
                            continue;
                        }else if(c==0){
                            g.drawString(label, x1, y1, Graphics.TOP|Graphics.LEFT); 
                        }else{
                            if(c==startCol&&startCol>1){
                                //draw left arrow points
                                int leftx=this.colWidths[0]+2;
                                int rightx=leftx+5;
                                int upx=leftx+5;
                                int midy=y1+this.lineHeight/2;
                                int upy=midy-5;
                                g.fillTriangle(leftx,midy,rightx,upy,upx,midy+5);
                            }
                            if(c==endCol-1&&endCol<this.colCount){
                                //Right arrow
                                int rightx=width()-scrollInset-2;
                                int leftx=rightx-5;
                                int lowerx=rightx-5;
                                int midy=y1+this.lineHeight/2;
                                int upy=midy-5;
                                g.fillTriangle(rightx,midy,leftx,upy,lowerx,midy+5);
                            }
                            if(c==endCol-1){
                                // On the sorted column the arrow and its square take 12 pixels at
                                // the right, and the label moves 24 pixels in from the edge.
                                if(c==Math.abs(this.sortDes)-1) {
                                    // 排序箭头
                                    int arrowx=width()-scrollInset-2-12;
                                    int rightx=arrowx+5;
                                    int leftx=arrowx-5;
                                    int dir=1;
                                    if(this.sortDes<0) dir=-1;
                                    int midy=y1+(dir<0?this.lineHeight-3:3);
                                    int upy=midy+dir*5;
                                    g.fillTriangle(arrowx,midy,rightx,upy,leftx,midy+dir*5);      
                                    g.fillRect(arrowx-2,dir<0?upy-4:upy, 4, 4);
                                    g.drawString(label, width()-scrollInset-24, y1, Graphics.TOP|Graphics.RIGHT);
                                }else{   
                                    g.drawString(label, width()-scrollInset-(endCol<this.colCount?12:2), y1, Graphics.TOP|Graphics.RIGHT); 
                                }
                            }else{
                                int delta=0;
                                int j;
                                for(j=c;j<endCol;j++){
                                    delta+=this.colWidths[c];
                                }
                                delta=(width()-scrollInset-x1-delta)/j;
                                if(c==Math.abs(sortDes)-1){
                                    int arrowx=x1+this.colWidths[c];
                                    int rightx=arrowx+5;
                                    int leftx=arrowx-5;
                                    int dir=1;
                                    if(sortDes<0) dir=-1;
                                    int midy=y1+(dir<0?this.lineHeight-3:3);
                                    int upy=midy+dir*5;
                                    g.fillTriangle(arrowx,midy,rightx,upy,leftx,midy+dir*5);      
                                    g.fillRect(arrowx-2,dir<0?upy-4:upy, 4, 4);
                                    g.drawString(label, arrowx-g.getFont().stringWidth(label)-12, y1, Graphics.TOP|Graphics.LEFT); 
                                }else{
                                    g.drawString(label, x1+(this.colWidths[c]+delta)/2, y1, Graphics.TOP|Graphics.HCENTER); 
                                }		
                            }
                        }
                        x1 += this.colWidths[c] + 12;
                        // Stops once the next header would start past the area left of the scroll
                        // bar.
                        if(x1 > width() - scrollInset) break;
	    	}
                y1 += this.lineHeight;		    	
    	
    	    }else{
                // Without a header row, a three-column table shows "<<" when scrolled right or
                // ">>" when columns remain to the right, drawn over the redrawn title; ">>" wins
                // if both apply.
                String columnMark=null;
                if((this.colCount==3)&&(startCol>1||endCol<=2)){
                    if(startCol>1) columnMark="<<";
                    if(endCol<=2) columnMark=">>";
                }
                if ( columnMark!=null){
                    PageCanvas.drawTitle(g, this.title);  //paint title
                    g.setColor(16777215);
                    g.drawString(columnMark, width-2, top-1, Graphics.BOTTOM|Graphics.RIGHT); 
                } 
	    }
            step = 243;
            // Each row starts 1 pixel below the previous one, and its focus bar covers all its
            // wrapped lines. In page mode no focus bar is drawn.
            for(int rowIndex=startRow; rowIndex<endRow; rowIndex++) {	
                rowWrapped[rowIndex] = rowLines[rowIndex]>1;
                y1 = y1 + 1;
                int cellX = x + 2;
                if( rowIndex == cursor && !pageMode ) {
                    g.setColor(Config.theme.getListImgFocusColor());
                    g.fillRect(x + 2, y1, width - 2, (this.lineHeight+1)*rowLines[rowIndex]);
                }
                for(int c=0; c<endCol; c++){
                    String label=this.values[rowIndex][c];
    	            g.setColor(this.colors[rowIndex][c]);
                    if(fixedFirstCol && (c==0)){
                        drawCell(g, label, cellX, y1, this.colWidths[c],this.rowLines[rowIndex], height, Graphics.TOP|Graphics.LEFT, truncate);
                    }else if(c<startCol){
                        continue;
    	            }else if(c==0){
                        drawCell(g, label, cellX, y1, this.colWidths[c],this.rowLines[rowIndex], height, Graphics.TOP|Graphics.LEFT, truncate);
                    }else if(c==endCol-1){
    	                // The last visible column is right-aligned 4 pixels from the right edge;
    	                // middle columns are centred in the same way as their headers.
    	                drawCell(g, label, width-4, y1, this.colWidths[c],this.rowLines[rowIndex], height, Graphics.TOP|Graphics.RIGHT, truncate);
    	            }else{
                        int delta=0;
                        int j;
                        for(j=c;j<endCol;j++){
                            delta+=this.colWidths[c];
                        }
                        delta=(width-cellX-delta)/j;
                        drawCell(g, label, cellX+(this.colWidths[c]+delta)/2, y1, this.colWidths[c],this.rowLines[rowIndex], height, Graphics.TOP|Graphics.HCENTER, truncate); 	    		    
                    }
                    cellX += this.colWidths[c] + 12;
                    if(cellX > width) break;
                }
                step = 10;
                // Stops before a row whose first line would run past the bottom; the row just
                // drawn has already been clipped line by line in drawCell.
                if (y1 + this.lineHeight + this.lineHeight > top + areaHeight) break;
                y1 +=this.lineHeight*this.rowLines[rowIndex];
            }
            g.setColor(savedColor);			
            if(this.scrollBar != null && hasScroll && !scrollbarHidden) {
                scrollBar.paint(g);
            }
    	}  //end else
        }catch (Exception e) {
            String exc= "ListCtrl-" + step + ";" +e.toString();
    	}
    }

    /** 绘制成交量饼图及其图例 */
    private void drawDoubleItems(Graphics g, String[][] values) {
        if (values == null) {
            return;
        }
        int margin = Config.fontHeight / 2;
        int available = Config.getClientBottom() - Config.titleBarHeight() - margin - 2 * (Config.fontHeight + 1);
        int diameter = Math.min(Math.min(available, Config.screenWidth), Config.screenHeight);
        int radius = diameter / 2;
        if (values != null) {
            int[] angles = new int[values.length];
            String[] names = new String[values.length];
            int total = 0;
            for (int r = 0; r < values.length; r++) {
                for (int c = 0; c < values[r].length; c++) {
                    // Angles are rounded percentages of 360 degrees. Example: 25% gives
                    // (9000+50)/100 = 90, and 33% gives 119. The fill-up to 360 on the last row
                    // happens only if that row's percent parses; a row that fails to parse keeps
                    // angle 0.
                    if (c == 3) {
                        // 第4列为百分比,换算成扇形角度,最后一项补足360度
                        int indexOf = values[r][c].indexOf("%");
                        String s = values[r][c].substring(0, indexOf);
                        int percent = 0;
                        if (s != null) {
                            try {
                                percent = Integer.parseInt(s);
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        int angle;
                        if (r == values.length - 1) {
                            angle = 360 - total;
                        } else {
                            angle = (percent * 360 + 50) / 100;
                        }
                        angles[r] = angle;
                        total += angle;
                    }
                    if (c == 1) {
                        names[r] = values[r][c];
                    }
                }
            }
            // 前4项顺序不变,其后各项倒序排列
            int[] ordered = new int[angles.length];
            int back = angles.length - 1;
            for (int k = 0; k < angles.length; k++) {
                if (k > 3) {
                    ordered[k] = angles[back];
                    back--;
                } else {
                    ordered[k] = angles[k];
                }
            }
            int startAngle = 0;
            int left = Config.screenWidth / 2 - radius + 5;
            // Sectors are drawn from the last index down, each starting where the previous one
            // ended. A start of -270 in MIDP degrees is the 12 o'clock position. Zero-sized
            // sectors are skipped, and indexes above 7 keep the previous colour.
            for (int k = ordered.length - 1; k >= 0; k--) {
                switch (k) {
                    case 0:
                        g.setColor(0xff0000);
                        break;
                    case 1:
                        g.setColor(0xbe0404);
                        break;
                    case 2:
                        g.setColor(0x850202);
                        break;
                    case 3:
                        g.setColor(0x470303);
                        break;
                    case 4:
                        g.setColor(0x055301);
                        break;
                    case 5:
                        g.setColor(0x088402);
                        break;
                    case 6:
                        g.setColor(0x0cba03);
                        break;
                    case 7:
                        g.setColor(0x0cff00);
                        break;
                    default:
                        break;
                }
                if (ordered[k] != 0) {
                    g.fillArc(left, Config.titleBarHeight() + margin, 2 * (radius - margin), 2 * (radius - margin),
                            startAngle - 270, ordered[k]);
                    startAngle += ordered[k];
                }
            }
            g.setColor(0xffffff);
            // The legend has two rows, the first half of the names in row 0 and the second half in
            // row 1, each with its own colour set; cellColors stays all zero.
            ItemPainter[][] cells = new ItemPainter[2][names.length / 2];
            int[][] cellColors = new int[2][names.length / 2];
            for (int k = 0; k < names.length; k++) {
                if (k < names.length / 2) {
                    cells[0][k] = new TextItem();
                    cells[0][k].setLabel(names[k]);
                    cells[0][k].colored = true;
                    switch (k) {
                        case 0:
                            cells[0][k].color = 0xff0000;
                            break;
                        case 1:
                            cells[0][k].color = 0xbe0404;
                            break;
                        case 2:
                            cells[0][k].color = 0x850202;
                            break;
                        case 3:
                            cells[0][k].color = 0x470303;
                            break;
                        default:
                            break;
                    }
                } else {
                    int col = k - names.length / 2;
                    cells[1][col] = new TextItem();
                    cells[1][col].setLabel(names[k]);
                    cells[1][col].colored = true;
                    switch (col) {
                        case 0:
                            cells[1][col].color = 0x0cff00;
                            break;
                        case 1:
                            cells[1][col].color = 0x0cba03;
                            break;
                        case 2:
                            cells[1][col].color = 0x088402;
                            break;
                        case 3:
                            cells[1][col].color = 0x055301;
                            break;
                        default:
                            break;
                    }
                }
            }
            // `Config.fontHeight + 1 << 1` is (fontHeight+1)*2, because + binds tighter than <<.
            // Example: fontHeight 15 gives a 32-pixel table height.
            drawTable(g, cells, cellColors, 0xff0000, Config.screenWidth - 4, Config.fontHeight + 1 << 1, 2,
                    Config.getClientBottom() - (Config.fontHeight + 1 << 1) - margin, true, false);
            g.setColor(0xffffff);
            // A downward arrow at the right whose tip sits one diameter below the top.
            drawArrow(g, Config.screenWidth - 20, radius * 2, Graphics.HCENTER | Graphics.TOP, 8, 8, 8, false);
        }
    }

    /** 绘制逐笔成交量统计表格 */
    private void drawCombinedItems(Graphics g, String[][] values) {
        int top = Config.fontHeight + Config.lineSpacing;
        String caption = "逐笔成交成交量统计";
        g.setColor(0xffffff);
        g.drawString(caption, 5, top, Graphics.TOP | Graphics.LEFT);
        drawArrow(g, Config.screenWidth - 20, top, Graphics.HCENTER | Graphics.TOP, 8, 8, 8, true);
        int rows = values.length;
        int cols = values[0].length;
        int tableWidth = Config.screenWidth - 10 - Config.charWidth - 1;
        int tableHeight = Config.screenHeight - (Config.fontHeight + 1) - 20 - Config.barHeight;
        int tableX = 5 + Config.charWidth + 1;
        int tableY = top + g.getFont().getHeight() + Config.lineSpacing;
        // The box is as tall as eight rows of fontHeight+2, one per statistics row.
        int boxHeight = 8 * (Config.fontHeight + 2);
        int half = boxHeight / 2;
        g.setColor(0xff0000);
        g.drawRect(5, tableY, Config.charWidth + 1, boxHeight);
        g.setColor(0xffffff);
        // Each half places its four characters from two font heights above its quarter point down
        // to one below. Example: fontHeight 12 gives boxHeight 112, and the top-half characters
        // start at 4, 16, 28 and 40 below tableY.
        g.drawString("主", 5, tableY + boxHeight / 4 - 2 * Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("动", 5, tableY + boxHeight / 4 - Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("买", 5, tableY + boxHeight / 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("入", 5, tableY + boxHeight / 4 + Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("主", 5, tableY + boxHeight / 4 + half - 2 * Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("动", 5, tableY + boxHeight / 4 + half - Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("卖", 5, tableY + boxHeight / 4 + half, Graphics.TOP | Graphics.LEFT);
        g.drawString("出", 5, tableY + boxHeight / 4 + half + Config.fontHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        // Column 0 of values is left out; the first remaining column becomes coloured items by row
        // position, and the rest become plain labels.
        ItemPainter[][] cells = new ItemPainter[rows][cols - 1];
        for (int r = 0; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                if (c == 1) {
                    cells[r][c - 1] = new TextItem();
                    cells[r][c - 1].setLabel(values[r][c]);
                    cells[r][c - 1].colored = true;
                    switch (r) {
                        case 0:
                            cells[r][c - 1].color = 0xff0000;
                            break;
                        case 1:
                            cells[r][c - 1].color = 0xbe0404;
                            break;
                        case 2:
                            cells[r][c - 1].color = 0x850202;
                            break;
                        case 3:
                            cells[r][c - 1].color = 0x470303;
                            break;
                        case 4:
                            cells[r][c - 1].color = 0x0cff00;
                            break;
                        case 5:
                            cells[r][c - 1].color = 0x0cba03;
                            break;
                        case 6:
                            cells[r][c - 1].color = 0x088402;
                            break;
                        case 7:
                            cells[r][c - 1].color = 0x055301;
                            break;
                        default:
                            break;
                    }
                } else {
                    cells[r][c - 1] = new TextLabel();
                    cells[r][c - 1].setLabel(values[r][c]);
                    cells[r][c - 1].colored = false;
                }
            }
        }
        // The table's cell colours come from this.colors, indexed by the grid's own columns, which
        // start at column 1 of values.
        drawTable(g, cells, this.colors, 0xff0000, tableWidth, tableHeight, tableX, tableY, true, false);
    }

    /**
     * Null labels are drawn as "--". Text wraps only when truncate is on, lineCount is above 1 and
     * the label is too wide, using the same greedy rule as measureCells, and every line is drawn
     * only if it ends above maxY.
     */
    private static void drawCell(Graphics g, String label, int x, int y, int width, int lineCount, int maxY,int  style, boolean truncate) {
        if (label == null)
            label = "--";

        Font font = Config.getFont();
        String lines[] = new String[lineCount];
        StringBuffer temp = new StringBuffer("");
        if( truncate && lineCount>1 && font.stringWidth(label) > width ) {
            int lnCt = 0;
            for( int i=0; i<label.length(); i++ ) {
                if( font.stringWidth(label.charAt(i) + temp.toString()) <= width ) {
                    temp.append(label.charAt(i));
                } else {
                    lines[lnCt] = temp.toString();
                    temp.delete(0, temp.length());
                    temp.append(label.charAt(i));
                    if( y + g.getFont().getHeight() <= maxY ) {
                        g.drawString(lines[lnCt], x, y ,style);
                    }
                    y += font.getHeight();
                    lnCt++;
                }
            }
            label = temp.toString();
            if( y + g.getFont().getHeight() <= maxY ) {
                g.drawString(label, x, y ,style);
            }
        } else {
            if( y + g.getFont().getHeight() <= maxY ) {
                g.drawString(label, x, y ,style);
            }
        }
    }

    /**
     * When the cursor is above firstRow, moves firstRow up by one row, or by a page in page mode,
     * and never below 0. Otherwise it only pulls the cursor back onto the last row of values. The
     * result is the first row drawn.
     */
    private int adjustFirstRow() {
        try{     
    	    if( cursor < firstRow) {   
        		if(pageMode) {
        			firstRow-=pageRows;
                }
                else {
                    firstRow--;
                }
                if(firstRow<0) firstRow = 0;
    			return firstRow;
    		}
    		else {
    		    if(values!=null&&cursor>=values.length) 
    			    cursor=values.length-1;
    		}   
        }catch(Exception e){
            String exc= "ListCtrlGF-" + 0;
            HexinMidlet.GetUI().showMessage(exc,e.toString());
        }
            		
    	return firstRow;
    }

    /**
     * Returns -1 for an empty list so callers can tell that nothing is selected.
     */
    public final int getCursor() {
        return this.rowCount > 0? this.cursor: -1;
    }

    /**
     * In grid mode it is true when there are more icons than one screen. For lists it returns
     * false only when neither the UI nor this list offers a previous or a next page.
     */
    public final boolean hasNextPage(){
        if(gridMode){
            if(rowCount<=pageSize)	
                return false;			
            return true;	
        }
        boolean isPrevAvailable = HexinMidlet.GetUI()!=null&&(HexinMidlet.GetUI().hasPreviousPage() || getCursorPage()>0);	
        if(!isPrevAvailable){
            boolean isNextAvailable = HexinMidlet.GetUI()!=null&&(HexinMidlet.GetUI().hasNextPage() || (getCursorPage()+1<getPageCount()&&(getCursorPage()>=0)));	
            if(!isNextAvailable) return false;
        }
        return true;
    }

    /**
     * Walks back from the cursor adding row line counts until they pass pageRows, then makes that
     * row both the cursor and the first row. Example: single-line rows, pageRows 3 and cursor 5
     * stop at row 2. On the first page with no previous UI page, it swaps the pie and trade flags
     * instead.
     */
    protected final void pageUp() {
        if( firstRow>0) {
            int i;
			int sumRowLines=0;
			for(i = this.cursor; i>=0;i--) {
				sumRowLines=sumRowLines+this.rowLines[i];
				if(sumRowLines > pageRows){
					cursor=i;
				   break;
				}
			   	cursor=i;
	        }   

			firstRow =cursor;
			if(firstRow<0) firstRow = 0;
			if(cursor<0) cursor = 0;
    	} 
        else {
            if(!HexinMidlet.GetUI().hasPreviousPage() && HexinMidlet.GetUI().tradeTableShown) {
                HexinMidlet.GetUI().pieChartShown = !HexinMidlet.GetUI().pieChartShown;
                HexinMidlet.GetUI().tradeTableShown = !HexinMidlet.GetUI().tradeTableShown;
    	    }
    	}
    }

    /**
     * While a statistics view is showing, it swaps the pie and trade flags instead of paging.
     * Otherwise k becomes the first row after the current page. Example: single-line rows,
     * pageRows 3 and firstRow 0 give k = 3.
     */
    protected final void pageDown() {
        if (HexinMidlet.GetUI().pieChartShown) {
            HexinMidlet.GetUI().pieChartShown = !HexinMidlet.GetUI().pieChartShown;
            HexinMidlet.GetUI().tradeTableShown = !HexinMidlet.GetUI().tradeTableShown;
        }else if(HexinMidlet.GetUI().tradeTableShown&&largeScreen){
            HexinMidlet.GetUI().pieChartShown = !HexinMidlet.GetUI().pieChartShown;
            HexinMidlet.GetUI().tradeTableShown = !HexinMidlet.GetUI().tradeTableShown;
        }
        else{
            int k;
			k=this.cursor;
			if(rowLines!=null){
				int sumRowLines=0;
				for(int i = this.firstRow; i<rowCount; i++){
		            sumRowLines=sumRowLines+rowLines[i];
                   	if(sumRowLines >pageRows) {
	                    k = i;
	        		 	break;
                    }		 	
		        	else k=i+1;
                }
                if(k<=rowCount-1){
                    int _sumRowLines=0;
	                for(int i = k; i<rowCount;i++){
 	                    _sumRowLines=_sumRowLines+rowLines[i];
 	                }
      	            // When fewer than a page of lines remain, k moves back so that the last page
      	            // is full. Example: 5 single-line rows with pageRows 3 go from k 3 to k 2,
      	            // showing rows 2 to 4.
      	            if(_sumRowLines<pageRows){
                        // 剩余不足一页时,从末行往前凑满一页
                        int tailRowLines=0;
        	            for(int i = rowCount-1; i>0;i--){
	                        tailRowLines=tailRowLines+rowLines[i];
							if(tailRowLines >pageRows) {
                                k = i+1;
                                break;
                            }else{
                                k = i;
                            }	
        	            }	
                    }	
                }
            }
    	    // If everything already fits, the cursor stays, or goes back to row 0 when the UI
    	    // allows wrapping and the list is focused.
    	    if (k >= rowCount) {
                k = this.cursor;
                if(HexinMidlet.GetUI().canWrapToTop() && focused) {
                    k = 0;	      
                    firstRow = 0;   	
                }
        	}else{
                firstRow=k;
	        }
			this.cursor=k;
        }
    }
        
    /**
     * Only valid after drawItems or updateScroll has filled rowLines for the current table.
     */
    protected final int getRowLines(int rowIndex){
        return rowLines[rowIndex];
    }	

    /**
     * Chooses the grid shape: in portrait from the rows of icons that fit, in landscape from the
     * columns that fit. Four or fewer icons give 2 by 2; more than nine with room for 4 give 3 by
     * 4 or 4 by 3; room for fewer than 3 gives 3 columns by at least one row; anything else gives
     * 3 by 3. The first icon's image must already be loaded.
     */
    protected final void computeGridLayout(){
        int iconc = 0;
        if(iconIds !=null && iconIds.length >0) {
            iconc = iconIds.length;
        }
        // 以第一个图标的尺寸作为参考
        int cellWidth = PageCanvas.getImage(iconIds[0]).getWidth(); 
        int cellHeight = PageCanvas.getImage(iconIds[0]).getHeight()+Config.fontHeight;
        int fitCount = 0;
        
        if(Config.screenWidth<Config.screenHeight){
            //计算能显示的行数
            fitCount = (contentBottom - titleBottom - Config.fontHeight - 2)/cellHeight;
            if(iconc<=4){ //小于或等于4个, shape=2*2
                gridCols = 2;
                this.gridRows = 2;
            }else if(iconc>9 && fitCount >=4 ){    //多于9个且能显示4行时为3列4行
                gridCols = 3;
                this.gridRows = 4;
            }else if( fitCount < 3) {
	    	gridCols = 3;
	        this.gridRows = Math.max(fitCount, 1);
            }else{
                gridCols = 3;
                this.gridRows = 3;
            }
        }else{
            //计算能显示的列数
            fitCount =  (contentRight - contentLeft)/cellWidth;   
            if(iconc<=4){//<=4个, shape=2*2
                gridCols = 2;
                this.gridRows = 2;
            }else if(iconc>9 &&  fitCount>=4){    //多于9个且能显示4列时为4列3行
                gridCols = 4;
                this.gridRows = 3;
            }else if( fitCount < 3) {
	    	gridCols = 3;
	        this.gridRows = Math.max(fitCount, 1);
            }else{
                gridCols = 3;
                this.gridRows = 3;
            }    
        }
       
        // Resets the cursor and the first grid row, so calling this again sends the selection back
        // to icon 0.
        this.pageSize = gridCols*this.gridRows;	
        this.cursor = 0;
        this.pageBase = 0;
        this.pageOffset = 0;
        this.layoutDone = false;

        gridFirstRow = 0;
        gridCellW = (contentRight-contentLeft)/gridCols;
        gridCellH = (contentBottom-titleBottom )/this.gridRows;
        
        this.visibleRowsCount = fitCount;
        //计算行数
        int q = this.pageSize;
        // Example: a 3 by 3 page, 14 icons and fitCount 3 add rows at q 9 and 12, so
        // visibleRowsCount becomes 5.
        while(q < iconc)
        {
        	this.visibleRowsCount++;
        	q += gridCols;
        }
        
        // The bar is shown only when there are more icons than one screen holds, and scrollInset
        // is set to match.
        if( iconIds != null && iconIds.length > (this.gridRows * gridCols)) {
            int x = contentRight - (Config.scrollBarWidth + 2);
            int y = titleBottom + Config.titleBarHeight();
            int w = Config.scrollBarWidth + 2;
            int h = contentBottom - titleBottom -2- y;
            int[] bounds = {x, y, w, h};
            if(scrollBar == null){
            	scrollBar = new ScrollBar(1, bounds, visibleRowsCount, gridCols);
            }	
            else {
                scrollBar.setBounds(bounds);
                scrollBar.update(firstRow, visibleRowsCount, gridCols);
            }    	    
            this.hasScroll = true;
            this.scrollInset = Config.scrollBarWidth + 5;
        } else {
            this.hasScroll = false;
            this.scrollInset = 0;
        }
    }

    /**
     * Loads the image once, and when scaling is on it loads and scales it again whenever the
     * requested size differs from the cached one. Load failures are caught and leave the previous
     * image or null.
     */
    private Image getBackground(int width, int height) {
        try {
            if(background==null) {
                if(Config.scaleBackground) {
                    background =ImageUtil.scaleImage(ImageUtil.loadImage("/background.png"), width, height);
                } else {
                    background = ImageUtil.loadImage("/background.png");
                }
            } else {
                if(Config.scaleBackground && (background.getWidth()!=width|| background.getHeight()!=height)) {
                    background = ImageUtil.scaleImage(ImageUtil.loadImage("/background.png"), width, height);
                }
            }
        } catch(Exception e) {		
	}
		return background;
    }

    // 切换为图标网格显示,并请求加载缺失的图标
    protected final void enableGrid(boolean showGrid, PageCanvas gc){
        gridMode = true;
		if(iconIds!=null &&iconIds.length>0){
			IntStack imgArr=new IntStack();
			for(int i=0;i<iconIds.length;i++){
				if(PageCanvas.getImage(iconIds[i])==null)
					imgArr.push(iconIds[i]);
			}
			
			if(imgArr.size()>0) {
            	gc.loadImages(imgArr);
			}
		}
        computeGridLayout();
    }

    /**
     * The cursor's row is ceil((cursor+1)/gridCols), and the top row is chosen so that row is the
     * last one visible, never below 0. Example: 3 by 3 with cursor 10 gives ceil(11/3) = 4, so row
     * 1.
     */
    private int computeGridTop() {
        int gridFirst = 0;
        int wholeRows = (cursor + 1) / gridCols;
        int i = ((cursor + 1) % gridCols == 0) ? wholeRows : (wholeRows + 1);
        gridFirst = i - gridRows;
        if (gridFirst < 0) gridFirst = 0;
        return gridFirst;
    }

    /**
     * Takes the shared cursor first when shared. Up on the top row and left or right at either end
     * are used up without moving anything, down is clamped to the last icon, and fire selects.
     * After a move, lastIndex and (except on fire) sharedCursor are updated before the repaint.
     */
    protected final boolean handleGridKey(int key) {
        if(PageCanvas.useSharedCursor) {
    	    this.cursor = sharedCursor;
        }
        if (key == Config.keyUp) {
            if (cursor < gridCols) return true;
            cursor -= gridCols;
            this.gridFirstRow = computeGridTop();
            if(scrollBar!=null && this.hasScroll) {
                scrollBar.update(gridFirstRow, visibleRowsCount,gridCols);
            }
        } else if (key == Config.keyDown) {
            cursor += gridCols;
            if(cursor >= this.rowCount) {
                cursor = this.rowCount - 1;
            }
            this.gridFirstRow = computeGridTop();
            if(scrollBar!=null && this.hasScroll) {
                scrollBar.update(gridFirstRow, visibleRowsCount,gridCols);
            }
        } else if (key == Config.keyLeft) { 
            if(this.cursor<=0) return true; 
            cursor--;
            this.gridFirstRow = computeGridTop();
            if(scrollBar!=null && this.hasScroll) {
                scrollBar.update(gridFirstRow, visibleRowsCount,gridCols);
            }
        } else if (key == Config.keyRight) {
            if (cursor >= (this.rowCount -1)) return true;
            cursor++;
            this.gridFirstRow = computeGridTop();
            if(scrollBar!=null && this.hasScroll) {
                scrollBar.update(gridFirstRow, visibleRowsCount,gridCols);
            }
        } else if(key==Config.keyFire) {
			if((cursor>=0) &&(cursor<this.rowCount)){
	            HexinMidlet.GetUI().onMenuItemSelected((short)cursor);
            }
        } else {
            return false;
        }
        
        lastIndex = cursor;
        if(PageCanvas.useSharedCursor && key!=Config.keyFire) {
            ListCtrl.sharedCursor = cursor;
        }
        HexinMidlet.GetUI().repaint();
        return true;	
    }
    

    public boolean handleKey(int keyCode) {
        if( gridMode ) {
            return handleGridKey(keyCode);
        }
        // In the combined table view on a large screen the down key is used up here so pageDown
        // does not switch views.
        if(HexinMidlet.GetUI().tradeTableShown && keyCode == Config.keyDown && largeScreen) {
            return true;
        }
        
        if( keyCode == Config.keyUp ) {
            if( this.pageMode ) {
                this.pageUp();
            } else {
                if( cursor > 0 ) {
                    this.cursor--;
                } else {
                    // With no previous UI page, the cursor goes to the last row and firstRow is
                    // set so the last page is full. Example: 10 single-line rows with pageRows 4
                    // give firstRow 6.
                    if(!HexinMidlet.GetUI().hasPreviousPage()) {
                        // 回到末行,并使末页填满
                        cursor=rowCount-1;
						int sumRowLines=0;
				        for(int i = rowCount-1; i>=0;i--){
						    sumRowLines=sumRowLines+this.rowLines[i];
	                        if(sumRowLines >pageRows) {
                                firstRow=i+1;
	            			    break;
                            }  
				    	}   
                    }
            	} 
            }
            if(scrollBar!=null && this.hasScroll) {
                scrollBar.update(this.firstRow,this.rowCount, this.pageRows);
                // The second update gives the scroll bar positions in wrapped lines of column 0.
                scrollBar.update(sumRowLines(0,this.firstRow,0), sumRowLines(0,this.rowCount, 0), pageRows);
            }  
            HexinMidlet.GetUI().repaint();

        } else if ( keyCode == Config.keyDown ) { //down arrow key
            if ( this.pageMode ) {
                this.pageDown();
            } else {
                int k=0;
                // After moving down, if the lines from firstRow to the cursor pass pageRows,
                // firstRow is moved forward to the lowest row that still fits with the cursor. At
                // the last row the cursor goes back to row 0.
                if ( this.cursor < this.rowCount - 1) {
                    cursor+=1;
                    int i=firstRow;
                    for(; i<=cursor; i++)  {
                        k=k+rowLines[i];
                        if(k> pageRows) {
                            int sumRowLines=0;
                            int base=firstRow;
                            firstRow=cursor;
                            for(int j=cursor;j>=base;j--){//重新定位firstRow
                                sumRowLines=sumRowLines+rowLines[j];
                                if(sumRowLines > pageRows)
                                   break;
                                firstRow=j;
                            }  
                            break; 
                        }
                    }
                } else {
                    HexinMidlet.GetUI().canWrapToTop();
                    this.cursor=0;
                    this.firstRow=0;
                }	
            }
            if (scrollBar!=null && this.hasScroll){ 
                scrollBar.update(this.firstRow,this.rowCount, this.pageRows);
                scrollBar.update(sumRowLines(0,this.firstRow,0), sumRowLines(0,this.rowCount, 0), pageRows);
            }
            HexinMidlet.GetUI().repaint();
        } else if( keyCode==Config.keyFire ) {  //Enter
			if(cursor<this.rowCount){	
	            HexinMidlet.GetUI().onMenuItemSelected((short)cursor);
            }
        }else if( keyCode == Config.keyLeft) {
            // Columns scroll only while the first column is fixed; left stops at column 1 and
            // right stops once the last column is visible.
            if( firstCol > 1) {
                if( fixedFirstCol ) {
                    --firstCol;
                }
            }
            HexinMidlet.GetUI().repaint();
        } else if(keyCode == Config.keyRight) {
            if (firstCol < this.colCount-1 ) {
                if(fixedFirstCol ) {
                    if(firstCol+visibleColumns<this.colCount){
                        ++firstCol;
                    }
                }
            }
            HexinMidlet.GetUI().repaint();
        } else if( keyCode==Config.keyPageDown ) {
            this.pageDown();
            if(scrollBar!=null && this.hasScroll){ 
                scrollBar.update(this.firstRow,this.rowCount, this.pageRows);
                scrollBar.update(sumRowLines(0,this.firstRow,0), sumRowLines(0,this.rowCount, 0), pageRows);
            }
            HexinMidlet.GetUI().repaint();
        } else if( keyCode==Config.keyPageUp ) {
            this.pageUp();
            if(scrollBar!=null && this.hasScroll){ 
                scrollBar.update(this.firstRow,this.rowCount, this.pageRows);
                scrollBar.update(sumRowLines(0,this.firstRow,0), sumRowLines(0,this.rowCount, 0), pageRows);
            }
            HexinMidlet.GetUI().repaint();
        } else if(keyCode > Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {//"1-9"数字键           	
            int i = keyCode - Canvas.KEY_NUM0 - 1;
            if(this.numberSelect && i < this.rowCount) {
                cursor=i;
                HexinMidlet.GetUI().onMenuItemSelected((short)i);
            }
        } else {
            return false;
        }
        return true;
    }

    public final int getRowCount() {    
        return this.rowCount;
    }

    public final int getFirstRow() {
        return this.firstRow;
    }

    // 设置首行
    public final void setFirstRow(int firstRow) {
        // Accepts 0 up to the total less pageRows, counting wrapped lines of column 0 for
        // single-column tables and rows otherwise. Example: 25 rows with pageRows 10 allow 0 to
        // 15; other values are ignored.
        int rowCountTemp=this.rowCount;
        if(colCount==1){
    	    rowCountTemp=0;	
    	    for(int i=0;i<cellLines.length;i++){
                rowCountTemp=rowCountTemp+cellLines[i][0];
            }
        }
        int remainder = rowCountTemp>this.pageRows?(rowCountTemp-pageRows):0;
        if (firstRow>=0&&firstRow<=remainder){
    	    this.firstRow = firstRow;
        }
    }

    /**
     * Drops the data and counts; cursor and firstRow reset only when all is true. The layout
     * arrays stay as they are until measureCells runs again.
     */
    public final synchronized void clear(boolean all){
        if(all){
     	    cursor = 0;
            if(colCount<firstCol && fixedFirstCol && firstCol==0){
     	        firstCol = 0;
            }
     	    firstRow = 0;
        }
    	values=null;
        colors = null;
        headers=null;
        rowCount=0;
        colCount=0;
    }    

    /**
     * Brings the cursor into view after it was set directly. In grid mode it recomputes the top
     * row. In list mode it moves firstRow forward when the lines from firstRow to the cursor pass
     * pageRows; a cursor above firstRow is left to adjustFirstRow at paint time.
     */
    private void updateScroll(){
        if (PageCanvas.useSharedCursor) {     
            if( sharedCursor < 0 || sharedCursor >= rowCount) {
    	        sharedCursor = 0;
            }
            cursor = sharedCursor;
        }      
        if( gridMode ) {
            if(cursor >=0 && cursor < rowCount) {
    	        gridFirstRow = computeGridTop();
                if(scrollBar != null && hasScroll) {
                    scrollBar.update(gridFirstRow, visibleRowsCount, gridCols);
                }
                return;
            }
        } 
        if( !gridMode ) {
            if( fixedFirstCol ) {    
    	    	if(this.firstCol==0) 
                    this.firstCol++;
            }
            int lowColRange=firstCol;
            int highColRange=Math.min(colCount,firstCol+visibleColumns);
            computeRowLines(lowColRange,highColRange);
            if (rowLines == null || cellLines == null) return;
        	int sumRowLines=0;
        	for(int j = firstRow; j<=cursor; j++) {
        	    sumRowLines=sumRowLines+rowLines[j];
                if(sumRowLines > pageRows) {
                    // 当前行超出本页,重新定位firstRow
        			int base=firstRow;
            	    firstRow=cursor;
            	    int _sumRowLines=0;
            	    // Walks back from the cursor and keeps the last row whose running sum is still
            	    // below pageRows. Example: single-line rows, pageRows 3 and cursor 5 give
            	    // firstRow 4.
            	    for(int i = cursor; i>=base;i--){
            	        _sumRowLines=_sumRowLines+rowLines[i];
            	    	if(_sumRowLines < pageRows)
                            firstRow=i;
            	    }         	
		            break;
                }
	        }  
            if(scrollBar!=null && hasScroll){
                scrollBar.update(firstRow, rowCount, pageRows);
        	    scrollBar.update(sumRowLines(0,firstRow,0),sumRowLines(0,rowCount,0),pageRows);
        	}
        }
    }
	
    /**
     * A repeat of the last character puts the cursor back at lastIndex when it is in range and
     * scrolls to it, returning true. A new character is recorded, resets lastIndex to 0 and
     * returns false.
     */
    public final boolean handleCharKey(char ch){
        if(ch == lastKey) {
            if(lastIndex >= 0 && lastIndex < rowCount) {
                cursor = lastIndex;              
            }        
            updateScroll();
            return true;
        }else{
            lastKey = ch;
            lastIndex = 0;
            return false;
        }
    }

    /**
     * Each row's height is the largest line count among the given columns, and column 0 too when
     * it is fixed. rowLines is not reset first, so without a fixed column a row can only grow
     * until measureCells allocates new arrays. Returns true when any row spans several lines.
     */
    private boolean computeRowLines(int minCol,int maxCol){
        boolean flag = false;
        if(rowLines == null || cellLines == null)
            return flag;
	
        for(int i = 0; i < rowCount; i++) {
	    if(fixedFirstCol)
		rowLines[i] = Math.max(cellLines[i][0],1);
	    for(int j=minCol;j<maxCol;j++)
		rowLines[i] = Math.max(cellLines[i][j], rowLines[i]);
	    if(rowLines[i] > 1) {
                flag = true;
	    }
        }
        return flag;
    }

    /** 绘制三角形加方块组成的箭头,up为true时箭头朝上 */
    private static int drawArrow(Graphics g, int x, int y, int anchor, int arrowWidth, int arrowHeight, int stemSize, boolean up) {
        int left = x - 8;
        int baseY;
        if (up) {
            baseY = y + 8;
        } else {
            baseY = y - 8;
        }
        int right = x + 8;
        int stemX = x - 4;
        int stemY;
        if (up) {
            stemY = baseY;
        } else {
            stemY = baseY - 8;
        }
        g.fillTriangle(left, baseY, x, y, right, baseY);
        g.fillRect(stemX, stemY, 8, 8);
        return 0;
    }

    /** 绘制带网格线的单元格表格 */
    private static int drawTable(Graphics g, ItemPainter[][] cells, int[][] cellColors, int lineColor, int width, int height,
            int x, int y, boolean outlined, boolean highlightHeader) {
        int rowHeight = Config.fontHeight + 2;
        int maxRowHeight = height / cells.length;
        int rows = cells.length;
        int colWidth = width / cells[0].length;
        int tableWidth = cells[0].length * colWidth;
        int tableHeight = rows * rowHeight;
        for (int r = 0; r < rows; r++) {
            g.setColor(lineColor);
            g.drawLine(x, y + r * rowHeight, x + tableWidth, y + r * rowHeight);
            for (int c = 0; c < cells[0].length; c++) {
                if (r == 0) {
                    g.setColor(lineColor);
                    g.drawLine(x + c * colWidth, y, x + c * colWidth, y + tableHeight);
                }
                cells[r][c].paint(g, x + c * colWidth + 1 + 1, y + r * rowHeight + 1 + 1, cellColors[r][c]);
            }
        }
        g.setColor(lineColor);
        g.drawLine(x + tableWidth, y, x + tableWidth, y + tableHeight);
        g.drawLine(x, y + tableHeight, x + tableWidth, y + tableHeight);
        if (rowHeight > maxRowHeight) {
            return 0;
        }
        return 1;
    }
}
