/*
 * Carries a colored flag and a colour value that defaults to white.
 */
package app;

import javax.microedition.lcdui.Graphics;

class ItemPainter {
	boolean colored = false;
	int color = 0xFFFFFF;
	
	void setLabel(String text) {}

	void paint(Graphics g, int x, int y, int defaultColor) {}
	
}
