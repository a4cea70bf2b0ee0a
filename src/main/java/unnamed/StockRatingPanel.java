/*
 * Draws a stock rating panel: a five-band rating scale with markers for the latest and previous
 * ratings, rise and fall values with arrows, the previous close and two target prices. resetPoints
 * copies row 0 of the list screen's headers and values into string fields and parses the two
 * rating texts. paint then draws a waiting message until resetPoints has run, a risk notice when
 * there was no data, or else the chart. resetPoints has to run after data arrives for the chart to
 * appear.
 */
package unnamed;

import app.ListSelectorScreen;
import app.Config;
import app.NumberUtil;
import app.PageCanvas;
import app.TextBlock;

import javax.microedition.lcdui.Graphics;

public final class StockRatingPanel extends ListSelectorScreen{
	private TextBlock			riskNotice;
	
	/**
	 * Chart area whose top-left is where drawing starts; setBounds keeps it matched to the panel.
	 */
	private Anchor				chartBounds;
	private String				previousClose;
	private String				firstTarget;
	private String				secondTarget;
	private String				riseValue;
	private String				fallValue;
	private String				forecastCount;
	
	private String				newRatingText;
	private String				oldRatingText;
	/**
	 * Parsed ratings that place the markers: 0 hides a marker, and 10000 is set when the text is
	 * absent.
	 */
	private long				oldRatingScore;
	private long				newRatingScore;
	/**
	 * parsed stays false until resetPoints runs; hasData then picks between chart and notice.
	 */
	private boolean				hasData;
	private boolean				parsed;
	
	/**
	 * Places the panel and chart area at the origin with the given size; setBounds moves both
	 * later.
	 */
	public StockRatingPanel(int x,int y,int width,int height){
		super(0,0,width,height);
		riskNotice = new TextBlock("没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");
		chartBounds = new Anchor();
		this.chartBounds.setLocation(0, 0, width, height);
	}
	
	/**
	 * Takes corner coordinates; the chart area gets width x2-x1 and height y2-y1, so (10, 20, 250,
	 * 300) gives 240 by 280.
	 */
	public final void setBounds(int x1, int y1, int x2, int y2) {
		super.setBounds(x1, y1, x2, y2);
		this.chartBounds.setLocation(x1, y1, x2-x1, y2-y1);
	}
	
	public final synchronized void paint(Graphics g){
		int width = width();
		int height = height();
    	// Clears to black first so each state draws on a fresh background.
    	g.setColor(0);
    	g.fillRect(this.left, this.top, width(), height());
    	if(parsed){
        	if(hasData){
        		g.setFont(Config.getFont());
        		int xPos = this.chartBounds.getLeft();
        		// The chart starts below the title bar.
        		int yPos = this.chartBounds.getTop()+Config.titleBarHeight();
        		int w = width-1;
        		// Worked layout: width 241, height 320, top 0 and a title bar of 20 give w 240,
        		// xSize 20, h = (320-20-3)/3 = 99, si 33 and ySize 297.
        		int xSize =(w/12);
        		int h = (height-yPos-3)/3;
        		int si = h/3;
        		int ySize = h*3;
        		
        		g.setColor(0x300000);
        		g.fillRect(xPos, yPos, w, ySize);
        		
        		g.setColor(0xff0000);
        		g.drawLine(xPos, yPos, xPos+w, yPos);
        		g.drawLine(xPos, yPos+h, xPos+w, yPos+h);
        		g.drawLine(xPos, yPos+h*3, xPos+w, yPos+h*3);
        		
        		int k = (0/300);
        		g.drawLine(xPos, yPos, xPos, yPos+ySize);
        		g.drawLine(xPos+w, yPos, xPos+w, yPos+ySize);
        		g.drawLine(xPos+w/2+k, yPos+h, xPos+w/2+k, yPos+ySize);
            	
            	// rating scale bars, drawn from the widest to the narrowest
            	int barY = yPos+si;
    			// Each narrower bar overdraws the left part of the one before, leaving five bands
    			// each 2*xSize wide, red on the left through green on the right.
    			g.setColor( 0x00ff00);
    			g.fillRect(xPos+xSize, barY, xSize*10, si);
    			g.setColor( 0xc1c200);
    			g.fillRect(xPos+xSize, barY, xSize*8, si);
    			g.setColor( 0xffff00);
    			g.fillRect(xPos+xSize, barY, xSize*6, si);
    			g.setColor( 0xffc100);
    			g.fillRect(xPos+xSize, barY, xSize*4, si);
    			g.setColor( 0xff0000);
    			g.fillRect(xPos+xSize, barY, xSize*2, si);
    			// Offsets scale from a 600-pixel reference width with integer division; width 240
    			// gives dx -1, and d below gives 8.
    			int dx = -3*width/600;
    			g.setColor( 0x000000);
    			// Labels are centred on each band, at 2, 4, 6, 8 and 10 xSize from xPos.
    			g.drawString("买入", xPos+xSize*2, yPos+si*2+dx, Graphics.BOTTOM | Graphics.HCENTER);
    			g.drawString("增持", xPos+xSize*4, yPos+si*2+dx, Graphics.BOTTOM | Graphics.HCENTER);
    			g.drawString("持有", xPos+xSize*6, yPos+si*2+dx, Graphics.BOTTOM | Graphics.HCENTER);
    			g.drawString("减持", xPos+xSize*8, yPos+si*2+dx, Graphics.BOTTOM | Graphics.HCENTER);
    			g.drawString("卖出", xPos+xSize*10, yPos+si*2+dx, Graphics.BOTTOM | Graphics.HCENTER);

        		g.setColor( 0xffffff);
        		// Right-half text starts d past the divider; values are right-aligned at 2*d from
        		// the right edge, where each unit label starts.
        		int d = 20*width/600;
    			g.drawString("昨收:", xPos+w/2+k+d, yPos+si*4+dx,Graphics.BOTTOM | Graphics.LEFT );
    			g.drawString("预测未来一年", xPos+w/2+k+d, yPos+si*5+dx,Graphics.BOTTOM | Graphics.LEFT );
    			g.drawString("第一目标:", xPos+w/2+k+d, yPos+si*6+dx,Graphics.BOTTOM | Graphics.LEFT );
    			g.drawString("第二目标:", xPos+w/2+k+d, yPos+si*8+dx,Graphics.BOTTOM | Graphics.LEFT );
    			
    			g.drawString("元", xPos+w-2*d, yPos+si*4+dx,Graphics.BOTTOM | Graphics.LEFT );
    			g.drawString("元", xPos+w-2*d, yPos+si*7+dx,Graphics.BOTTOM | Graphics.LEFT );
    			g.drawString("元", xPos+w-2*d, yPos+si*9+dx,Graphics.BOTTOM | Graphics.LEFT );
    			
    			g.drawString("调低",xPos+(w*5/16),yPos+si*5+dx,Graphics.BOTTOM | Graphics.HCENTER );
    			g.drawString(this.forecastCount+"家预测机构中",xPos+(w/4),yPos+si*8+dx+10*height/300,Graphics.BOTTOM | Graphics.HCENTER );
    			g.drawString("（30日内）",xPos+(w/4),yPos+si*9+dx,Graphics.BOTTOM | Graphics.HCENTER );
    			g.drawString("调高",xPos+(3*w/16),yPos+si*6+dx+15*height/300,Graphics.TOP|Graphics.HCENTER );
    			// Shafts are 20/300 of the height; the fall arrow points down below its label, the
    			// rise arrow points up below its value.
    			int arrowLength = 20*height/300;
    			g.setColor( 0x00ff00);
    			g.drawString(fallValue+"",xPos+(w*5/16),yPos+si*6+dx+15*height/300,Graphics.TOP|Graphics.HCENTER );
    			g.fillRect(xPos+(w*5/16)-(5*width/600), yPos+si*5, 10*width/600, arrowLength);
    			g.fillTriangle(xPos+(w*5/16)-(10*width/600)+k, yPos+si*5+arrowLength, xPos+(w*5/16)+(10*width/600)+k, yPos+si*5+arrowLength,
    					xPos+(w*5/16)+k, yPos+si*5+(12*height/300)+arrowLength);
    			g.setColor( 0xff0000);
    			g.drawString(riseValue+"",xPos+(3*w/16),yPos+si*5,Graphics.BOTTOM | Graphics.HCENTER );
    			g.fillRect(xPos+(3*w/16)-(5*width/600), yPos+si*5+(15*height/300), 10*width/600, arrowLength);
    			g.fillTriangle(xPos+(3*w/16)-(10*width/600), yPos+si*5+(15*height/300), xPos+(3*w/16)+(10*width/600), yPos+si*5+(15*height/300),
    					xPos+(3*w/16), yPos+si*5+(3*height/300));
    			g.drawString(previousClose+"",xPos+w-2*d,yPos+si*4+dx,Graphics.BOTTOM | Graphics.RIGHT );
    			g.drawString(firstTarget+"",xPos+w-2*d,yPos+si*7+dx,Graphics.BOTTOM | Graphics.RIGHT );
    			g.drawString(secondTarget+"",xPos+w-2*d,yPos+si*9+dx,Graphics.BOTTOM | Graphics.RIGHT );
    			int r = 8*width/600;
    			int e = 4*width/600, ww=13*height/300;
    			// Markers sit at xPos - xSize + 2*xSize*score/10000, so 10000 hits the scale's
    			// left edge and each further 10000 moves one band; with xSize 20, 35000 gives xPos
    			// + 120, the third band's centre.
    			int xx = xPos-xSize+(int)((xSize*2*oldRatingScore)/10000), yy=yPos+si+si+(8*height/300);
    			g.setColor( 0xffffff);
            	// The previous marker hangs below the scale, its triangle pointing up at the bars'
            	// bottom edge.
            	if(oldRatingScore!=0){
            		g.fillRect(xx-e, yy, e, ww);
            		g.fillRect(xx, yy, e, ww);
            		g.fillTriangle(xx-r, yy, xx, yPos+si+si, xx+r, yy);
            		g.drawString("上个月", xx+10, yy+ww, Graphics.BOTTOM | Graphics.LEFT);
            	}
            	xx = xPos-xSize+(int)((xSize*2*newRatingScore)/10000);yy=yPos+(5*height/300);
            	e = 4*width/600;
            	ww=13*height/300;
            	g.setColor( 0xffffff);
            	// The latest marker sits above the scale, its triangle pointing down at the bars'
            	// top edge.
            	if(newRatingScore!=0){
            		g.fillRect(xx-e, yy, e, ww);
            		g.fillRect(xx, yy, e, ww);
            		g.fillTriangle(xx-r, yy+ww, xx, yPos+si-1, xx+r, yy+ww);	
            		g.drawString("最新", xx+10*width/600, yy+si-(8*height/300), Graphics.BOTTOM | Graphics.LEFT);
            	}
        	}else{
        		// With no data, the risk notice is drawn below the title bar.
        		this.riskNotice.paint(g, Config.theme, 0, Config.titleBarHeight(), width, false);
    		}
    	}else{
    		g.drawString("请等待...", width/2, height/2, Graphics.BOTTOM|Graphics.HCENTER);
    	}
    	PageCanvas.drawOverlay(g, overlay);
	}
	/**
	 * A null or empty result marks the panel parsed with no data, so paint shows the notice.
	 */
	public final void resetPoints(){
		String[] captions = getHeaders();
		String[][] datas = getValues();
		if(captions == null||datas == null||datas.length == 0){
        	parsed = true;
        	hasData = false;
            return;
        }
        String caption;
        // Each known header copies the same column of row 0, which needs at least as many columns
        // as there are headers; unknown headers are ignored, and fields whose header is absent
        // keep their earlier value.
        for(int i=0;i<captions.length;i++){
    		caption = captions[i];
    		if("zhpj_old".equals(caption))
    			oldRatingText = datas[0][i].toString();
    		else if("zhpj_new".equals(caption))
    			newRatingText = datas[0][i].toString();
    		else if("pre".equals(caption))
    			previousClose = datas[0][i].toString();
    		else if("first_target".equals(caption))
    			firstTarget = datas[0][i].toString();
    		else if("second_target".equals(caption))
    			secondTarget = datas[0][i].toString();
    		else if("rise".equals(caption))
    			riseValue = datas[0][i].toString();
    		else if("fall".equals(caption))
    			fallValue = datas[0][i].toString();
    		else if("amount".equals(caption))
    			forecastCount = datas[0][i].toString();
    	}
        parsed = true;
        hasData = true;
        // A rating that fails to parse becomes 0, hiding its marker; a missing one becomes 10000,
        // the scale's left edge.
        if(oldRatingText!=null){
        	try{
        		oldRatingScore = NumberUtil.parseFixed(oldRatingText);
        	}catch(Exception e){
        		oldRatingScore = 0;
        	}
        }else
        	oldRatingScore = 10000;
        if(newRatingText!=null){
        	try{
        	newRatingScore = NumberUtil.parseFixed(newRatingText);
	    	}catch(Exception e){
	    		newRatingScore = 0;
	    	}
        }else
        	newRatingScore = 10000;
		
	}
}
