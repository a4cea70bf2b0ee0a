package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabStrip {

	private static int tabIndex = 0;
	private Image image;
	private String[][] labels = {{"","","","","","","",""},{"","","","","","","",""}};
	private int columns = 0;

	public TabStrip() {
		int[][] textFlags = {{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0}};
	}

	public final void draw(int[] area, Graphics g) {
		g.drawImage(image, area[0], area[1], Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, Config.screenWidth, HexinMidlet.GetUI().getHeight());
	}

	public final void buildImage(String[][] items, int[][] attrs) {
		this.labels = items;

		// first non-empty label of the first row
		String s1 = "";
		if(labels != null && labels[0] != null){
			for(int i = 0; i < labels[0].length; i++){
				if(labels[0][i] != null && !labels[0][i].equals("")) {
					s1 = labels[0][i];
					break;
				}	
			}
		}
		
		Font test2 = null;
		test2 = Font.getDefaultFont();
		
		int w = test2.stringWidth(s1);
		w = ((w / Config.screenWidth) + 1) * Config.screenWidth;
		int h = Config.getBarHeight();
		
		image = Image.createImage(w, h);
		
		Graphics g2 = image.getGraphics();
		g2.setColor(Config.theme.getTickerBgColor());
		g2.fillRect(0, 0, w, h);
		g2.setColor(0xFFF000);
		g2.setFont(Config.getFont());
		g2.drawString(s1, 0, 0, Graphics.LEFT|Graphics.TOP);
	}
	
	public final void setTabIndex(int index) {
		tabIndex = index;
	}

	public final int getTabIndex() {
		return tabIndex;
	}
	
	public final void setColumnCount(int count) {
		columns = count;
	}
	
	public final int measureWidth() {
		int w = 0;
		Font f = Config.getFont();
		
		for(int i= 0; i < columns; i++){
			String text = labels[tabIndex][i]==null?"":labels[tabIndex][i];
			int sw = f.stringWidth(text); 
			w += sw + 2;
		}
		return w;
	}
}
