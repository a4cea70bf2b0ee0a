/*
 * Abstract full-screen canvas that shows a titled, scrollable TextView above a bar with two
 * actions, which subclasses supply by overriding onLeftKey and onRightKey. The Config flags choose
 * the input path. A touch screen with the system menu gets OK and CANCEL Commands routed through
 * commandAction, and other touch screens get two on-screen ActionButtons. Non-touch devices get
 * soft-key labels drawn by PageCanvas, and the actions fire on soft-key release. Button geometry
 * is recomputed from the current size on every access, so a resize only needs a repaint.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionButton;
import unnamed.Rect;

// ============ SoftKeyScreen: 带软键按钮的全屏对话框 ============
public abstract class SoftKeyScreen extends BaseCanvas implements javax.microedition.lcdui.CommandListener {
    private String[] labels = {"\u786e\u5b9a", "\u53d6\u6d88"};
    private TextView textPanel;
    private ActionButton leftButton;
    private ActionButton rightButton;

    public SoftKeyScreen(String title, String text) {
        super();
        setFullScreenMode(true);
        textPanel = new TextView(0, 0, getHeight() - Config.getBarHeight(), getWidth());
        textPanel.setTitle(title);
        textPanel.appendText(text);
        textPanel.setCanvas(this);
        // The labels are replaced with the same literals the Commands below use.
        labels[0] = "确定";
        labels[1] = "取消";
        if (Config.touchScreen && Config.touchSystemMenu) {
            javax.microedition.lcdui.Command cmdCancel = new javax.microedition.lcdui.Command("取消", javax.microedition.lcdui.Command.CANCEL, 2);
            this.addCommand(new javax.microedition.lcdui.Command("确定", javax.microedition.lcdui.Command.OK, 1));
            this.addCommand(cmdCancel);
            this.setCommandListener(this);
        } else {
            getLeftButton().setText(labels[0]);
            getRightButton().setText(labels[1]);
        }
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // Passing false re-runs the layout steps without forwarding a visibility change to the
        // base class.
        onShowChanged(false);
    }

    public final void onShowChanged(boolean visible) {
        if (visible) super.onShowChanged(visible);
        setFullScreenMode(true);
        Config.initScreen(this);
        PageCanvas.resetInputTimer();
        // Re-applying topIndex keeps the scroll position after the screen is re-initialised.
        if (textPanel != null) textPanel.setScroll(textPanel.topIndex);
        repaint();
    }

    private ActionButton getRightButton() {
        final int by = getHeight() - (Config.barHeight + 1);
        final int barWidth = getWidth() - 2;
        final int btnH = Config.barHeight + 1;
        final int halfW = barWidth / 2;
        // The bar is split into two halves inside a one-pixel margin. On a 240x320 screen with
        // barHeight 20, by is 299 and halfW is 119, so the left key spans x 1-120 and the right x
        // 120-239, each 21 high.
        final Rect rightKeyRect = new Rect(halfW + 1, by, halfW, btnH);
        // Created once and reused; only its bounds are refreshed on each call.
        if (rightButton == null) rightButton = new FinishListener(this, rightKeyRect, 0);
        // Bounds are passed as top, left, bottom and right edges derived from the Rect.
        rightButton.setBounds(rightKeyRect.getY(), rightKeyRect.getX(),
            rightKeyRect.getY() + rightKeyRect.getHeight(), rightKeyRect.getX() + rightKeyRect.getWidth());
        return rightButton;
    }

    private ActionButton getLeftButton() {
        final int by = getHeight() - (Config.barHeight + 1);
        final int barWidth = getWidth() - 2;
        final int btnH = Config.barHeight + 1;
        final int halfW = barWidth / 2;
        final Rect leftKeyRect = new Rect(1, by, halfW, btnH);
        if (leftButton == null) leftButton = new PlaceholderItem(this, leftKeyRect, 0);
        leftButton.setBounds(leftKeyRect.getY(), leftKeyRect.getX(),
            leftKeyRect.getY() + leftKeyRect.getHeight(), leftKeyRect.getX() + leftKeyRect.getWidth());
        return leftButton;
    }

    public void paint(Graphics g) {
        // A size change noticed while painting triggers a full re-layout before anything is drawn.
        if (Config.checkSizeChanged(getWidth(), getHeight())) onShowChanged(true);
        if (textPanel != null) textPanel.paint(g);
        if (!Config.touchScreen) { HexinMidlet.GetUI(); PageCanvas.drawSoftKeys(g, labels[0], labels[1]); }
        else if (!Config.touchSystemMenu) {
            // The current font is saved and restored so the buttons' font does not carry into
            // later drawing.
            Font old = g.getFont(); g.setFont(Config.getFont());
            getLeftButton().paint(g); getRightButton().paint(g); g.setFont(old);
        }
    }

    public void keyPressed(int keyCode) {
        if (HexinMidlet.isTestChangeScreen(keyCode)) return;
        if (Config.isChangeScreenKey(keyCode)) { HexinMidlet.GetMidlet().setChangeScreen(); return; }
        // A soft-key press only passes the key to its button; the action itself runs from
        // keyReleased, which does not check touchSystemMenu.
        if (keyCode == Config.leftSoftKey || keyCode == Config.leftSoftKeyAlt) {
            if (Config.touchScreen && Config.touchSystemMenu) return;
            getLeftButton().handleKey(keyCode);
        } else if (keyCode == Config.rightSoftKey || keyCode == Config.rightSoftKeyAlt) {
            if (Config.touchScreen && Config.touchSystemMenu) return;
            getRightButton().handleKey(keyCode);
        } else {
            // Every other key goes to the text panel.
            textPanel.handleKey(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode == Config.leftSoftKey || keyCode == Config.leftSoftKeyAlt) onLeftKey();
        else if (keyCode == Config.rightSoftKey || keyCode == Config.rightSoftKeyAlt) onRightKey();
    }

    public void pointerPressed(int x, int y) {
        if (!Config.touchScreen) return;
        if (!Config.touchSystemMenu) {
            // Presses on a button are swallowed here; the action fires on release inside that
            // button.
            if (getLeftButton().contains(x, y)) return;
            if (getRightButton().contains(x, y)) return;
        }
        if (textPanel.contains(x, y)) textPanel.onPress(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (!Config.touchScreen) return;
        if (!Config.touchSystemMenu) {
            if (getLeftButton().contains(x, y)) { onLeftKey(); return; }
            if (getRightButton().contains(x, y)) { onRightKey(); return; }
        }
        if (textPanel.contains(x, y)) textPanel.onRelease(x, y);
    }

    public void pointerDragged(int x, int y) {
        if (!Config.touchScreen) return;
        // A drag inside the text panel is forwarded and followed by an immediate repaint.
        if (textPanel.contains(x, y)) { textPanel.onDrag(x, y); repaint(); }
    }

    public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
        if (c == null) return;
        switch (c.getCommandType()) {
            // CANCEL maps to the right action and OK to the left, matching the label order.
            case javax.microedition.lcdui.Command.CANCEL: onRightKey(); break;
            case javax.microedition.lcdui.Command.OK: onLeftKey(); return;
        }
    }

    public void onLeftKey() { }
    public void onRightKey() { }

    public void setFullScreenMode(boolean fullScreen) {
        // The argument is ignored: every call, including the constructor's, applies
        // !Config.noFullScreen.
        super.setFullScreenMode(!Config.noFullScreen);
    }
}
