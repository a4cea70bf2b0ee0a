/*
 * A themed push button drawn on an lcdui Graphics: paint draws a bordered rounded box with centred
 * text, a key or pointer press marks it pressed, and a pointer release while pressed sends its
 * action id to a ValueListener. Colours come from Config.theme at construction and can be
 * overridden by the setters, and a disabled button neither draws nor reacts.
 */
package unnamed;

import app.Config;
import app.GestureArea;
import app.HexinMidlet;

import javax.microedition.lcdui.Graphics;

public class ActionButton extends GestureArea {
	private int fillColor = 0x20377A;
	private int pressedColor = 0x2C7CC5;
	private int backColor = 0x7198FF;
	private int textColor = 0xffffff;

	private String text;
	private boolean pressed = false;
	private boolean enabled = true;
	private int action = 0;

	private ValueListener target;

	public ActionButton() {
		this(0, 0, 0, 0);
	}
	private ActionButton(int left, int top, int right, int bottom) {
		super(top, left, bottom, right);
		// Every public constructor chains here, so these theme colours always replace the field
		// initialisers.
		fillColor = Config.theme.getCtrlButtonBgColor();
		pressedColor = Config.theme.getCtrlButtonBgFocusColor();
		backColor = Config.theme.getCtrlButtonBoardColor();
		textColor = Config.theme.getCtrlButtonFontColor();
	}
	public ActionButton(final Rect rect, final int action) {
		// Converts width and height into edge coordinates, e.g. x=10 and width=40 give a right
		// edge of 50.
		this(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY()
				+ rect.getHeight());
		this.action = action;
	}
	public ActionButton(final String text, final Rect rect, final int action) {
		this(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY()
				+ rect.getHeight());
		this.text = text;
		this.action = action;
	}
	public final void setText(String text) {
		this.text = text;
	}
	public final void setActionId(int action) {
		this.action = action;
	}

	/**
	 * Tests if the button is enabled. A disabled button is neither drawn nor pressed.
	 * 
	 * @return true if the button is enabled; otherwise false
	 * @see #setEnabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the button's enabled state, true to enable the button, false to disable the button.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public final void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public final void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public final void paint(Graphics g) {
		if (!enabled) {
			return;
		}
		g.setColor(backColor);
		// Filling the whole rect first, then a rounded rect inset by 1 pixel on each side, leaves
		// a 1-pixel border in backColor.
		g.fillRect(left, top, width(), height());
		g.setColor(fillColor);
		if (pressed) {
			g.setColor(pressedColor);
		}
		g.fillRoundRect(left + 1, top + 1, width() - 2, height() - 2, 5, 5);

		if (text != null) {
			g.setColor(textColor);
			// Centres one line of text vertically, e.g. height 30 and fontHeight 12 give top + 9.
			g.drawString(text, left + (width() / 2), top + (height() - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Handles a key while the focus is in the button.
	 * 
	 * @param key
	 *            the key value
	 */
	public final boolean handleKey(final int key) {
		if (enabled) {
			// Any key only marks the button as pressed; the click itself is sent from onRelease.
			pressed = true;
			return true;
		}

		return super.handleKey(key);
	}
	public final boolean onPress(int x, int y) {
		if (enabled) {
			pressed = true;
			return true;
		}
		return super.onPress(x, y);
	}
	public final boolean onRelease(int x, int y) {
		if (enabled && pressed) {
			// The listener is notified before pressed is cleared.
			notifyClick();
			pressed = false;
			return true;
		}
		return super.onRelease(x, y);
	}
	public void notifyClick() {
		if(target != null) {
			target.onChange(action);
		} else {
			// Caches the UI as the target on first use; it must implement ValueListener or the
			// cast throws ClassCastException.
			target = (ValueListener) HexinMidlet.GetUI();
			target.onChange(action);
		}
	}
}
