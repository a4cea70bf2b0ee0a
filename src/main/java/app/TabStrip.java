/*
 * Renders two rows of coloured labels into one off-screen image, then draws that image shifted so
 * the row selected by tabIndex shows at the top of the area. buildImage must run before draw, and
 * setColumnCount before buildImage, because measuring and drawing both read columns. tabIndex is
 * static, so every instance shares it.
 */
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
		// The shift is tabIndex bar heights; the clip is then reset to the whole screen.
		g.drawImage(image, area[0], area[1] - tabIndex * Config.getBarHeight(), Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, Config.screenWidth, HexinMidlet.GetUI().getHeight());
	}

	public final void buildImage(String[][] items, int[][] attrs) {
		this.labels = items;

		// the wider of the two rows
		int widest = 0;
		// measureWidth reads tabIndex, so each row is selected in turn, and tabIndex is reset to
		// row 0 afterwards.
		for(int i = 0; i < 2; i++){
			tabIndex = i;
			widest = Math.max(widest, measureWidth());
		}
		tabIndex = 0;
		
		int w = widest;
		// The width is rounded up to the next multiple of the screen width; for example, 300 on a
		// 240-pixel screen gives 480, and exactly 240 also gives 480.
		w = ((w / Config.screenWidth) + 1) * Config.screenWidth;
		int h = Config.getBarHeight();
		
		image = Image.createImage(w, h * 2);
		
		Graphics g2 = image.getGraphics();
		g2.setColor(Config.theme.getTickerBgColor());
		g2.fillRect(0, 0, w, h * 2);
		g2.setFont(Config.getFont());
		// row i at y = i * h, each label in its own colour
		for(int i = 0; i < 2; i++){
			int x = 0;
			// A row stops at its first null label, while measureWidth counts a null label as empty
			// text.
			for(int j = 0; j < columns && labels[i][j] != null; j++){
				g2.setColor(attrs[i][j]);
				g2.drawString(labels[i][j], x, i * h, Graphics.LEFT|Graphics.TOP);
				x += Config.getFont().stringWidth(labels[i][j]) + 2;
			}
		}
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
