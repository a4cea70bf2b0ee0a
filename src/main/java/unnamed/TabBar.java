/*
 * Shows three fixed tabs above a contained GestureArea panel and passes data, headers, columns,
 * painting and keys on to it. On screens at least 13 characters wide it draws its own tab strip
 * and lets a ListSelectorScreen panel draw rows below it; on narrower screens the panel paints
 * everything. Left and right keys cycle the selection and schedule a TabSwitchTask after
 * switchDelay ms, while touching the strip sends the tab's page index to the UI at once. Static
 * accessors expose tabIds and selectedIndex within the package.
 */
package unnamed;

import app.Config;
import app.Element;
import app.GestureArea;
import app.HexinMidlet;
import app.ListCtrl;
import app.ListSelectorScreen;
import app.PageCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabBar extends ListSelectorScreen {
  private int selectedIndex = 0;
  /**
   * tabNames[i] goes with tabIds[i]; selectTabById and onRelease rely on this pairing.
   */
  private String[] tabNames = {"五档", "十档", "买卖队列"};
  private int[] tabIds = {5, 414, 415};

  private GestureArea panel;
  private Timer switchTimer;
  private int switchCount;
  private long switchDelay = 800;

  /**
   * Starts at the origin with the given size; setBounds positions it and the panel together.
   */
  public TabBar(int x, int y, int width, int height) {
    super(0, 0, width, height);
  }

  public final void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    if (panel != null) {
      panel.setBounds(x, y, width, height);
    }
  }

  public final void setPanel(GestureArea panel) {
    this.panel = panel;
  }

  /**
   * Selects the tab whose id matches the element; a null element or an unknown id leaves the
   * selection unchanged.
   */
  public final void selectTabById(Element element) {
    if (element != null) {
      for (int i = 0; i < tabIds.length; ++i) {
        if (element.id == tabIds[i]) {
          selectedIndex = i;
          break;
        }
      }
    }
  }

  /**
   * On narrow screens a panel that is not a ListSelectorScreen is cast to ListCtrl, so it must be
   * one there.
   */
  public final void setData(String[][] data, int[][] colors) {
    values = data;
    this.colors = colors;
    if (panel instanceof ListSelectorScreen) {
      ListSelectorScreen listPanel = (ListSelectorScreen) panel;
      listPanel.setData(data, colors);
    } else if (Config.screenWidth / Config.charWidth < 13) {
      ListCtrl listCtrl = (ListCtrl) panel;
      listCtrl.setData(data, colors);
    }
  }

  public final void setHeaders(String[] values) {
    if (panel instanceof ListSelectorScreen) {
      ListSelectorScreen listPanel = (ListSelectorScreen) panel;
      listPanel.setHeaders(values);
    }
  }

  public final void loadColumns(char[] columnIds) {
    if (panel != null && panel instanceof SliderPanel) {
      SliderPanel sliderPanel = (SliderPanel) panel;
      sliderPanel.loadColumns(columnIds);
    }
  }

  public final void paint(Graphics graphics) {
    int tabHeight;
    // Wide screens draw a tab strip above the panel; narrow ones let the panel draw itself.
    if (Config.screenWidth / Config.charWidth >= 13) {
      tabHeight = 0;
      if (panel != null) {
        Font oldFont = graphics.getFont();
        graphics.setFont(Config.getFont());
        graphics.setColor(0);
        graphics.fillRect(0, Config.fontHeight + 1, this.width(), this.bottom - Config.fontHeight - 1);

        if (tabNames != null) {
          int y = Config.fontHeight + 1 + 2;
          // Tabs share the clip width equally; the selected tab is one charWidth wider and the
          // others are one narrower, showing two characters and "..". With a clip of 240 and
          // charWidth 12, tabs are 80 wide and x advances by 92 or 68.
          int tabWidth = graphics.getClipWidth() / tabNames.length;
          String tabName = null;
          int expandOffset = 0;
          int x = Config.charWidth / 2;

          for (int i = 0; i < tabNames.length; ++i) {
            if (i == selectedIndex) {
              tabName = tabNames[i];
              expandOffset = Config.charWidth;
            } else {
              tabName = tabNames[i].substring(0, 2) + "..";
              expandOffset = -Config.charWidth;
            }

            graphics.setColor(i == selectedIndex ? 6059972 : 10477311);
            graphics.fillRoundRect(x + 2, y, tabWidth - 4 + expandOffset, Config.fontHeight + 2, 8, 8);
            graphics.setColor(i == selectedIndex ? 0xFFFFFF : 0x000000);
            graphics.drawString(tabName, x + (tabWidth + expandOffset) / 2, y, Graphics.HCENTER | Graphics.TOP);
            x += tabWidth + expandOffset;
          }

          graphics.setColor(6059972);
          graphics.fillRect(0, y + Config.fontHeight, graphics.getClipWidth(), 2);
          // The panel's rows start below the strip; when the panel is null, tabHeight stays 0.
          tabHeight = y + (Config.fontHeight + 2);
        }

        graphics.setFont(oldFont);
      }
    } else {
      if (panel != null) {
        panel.paint(graphics);
        PageCanvas.drawTitle(graphics, title);
      }
      return;
    }

    if (panel != null && panel instanceof ListSelectorScreen) {
      ListSelectorScreen listPanel = (ListSelectorScreen) panel;
      listPanel.drawItems(graphics, this.left, tabHeight,
          this.right, this.bottom, false);
    }

    PageCanvas.drawTitle(graphics, title);
  }

  public final boolean handleKey(int key) {
    // Every key cancels a pending switch, so quick left or right presses restart the delay and
    // only the last choice is scheduled.
    if (switchTimer != null) {
      switchTimer.cancel();
      switchTimer = null;
    }

    boolean handled = false;
    if (key == Config.keyLeft || key == Config.keyRight) {
      int direction = key == Config.keyLeft ? -1 : 1;
      int tabCount = tabNames.length;
      selectedIndex += direction;
      // Wraps around at both ends: left from 0 goes to 2, right from 2 goes to 0.
      if (selectedIndex < 0) {
        selectedIndex = tabCount - 1;
      } else if (selectedIndex >= tabCount) {
        selectedIndex = 0;
      }

      handled = true;
      if (switchTimer == null) {
        switchTimer = new Timer();
        switchTimer.schedule(new TabSwitchTask(this), switchDelay);
        ++switchCount;
      }
    } else if (key == Config.keyFire) {
      handled = true;
    } else if (panel != null) {
      handled = panel.handleKey(key);
    }

    if (handled) {
      repaint();
      return true;
    }

    return super.handleKey(key);
  }

  public final boolean onRelease(int x, int y) {
    // The strip lies between fontHeight and 2 * fontHeight + 5; the % 3 keeps the index in 0..2,
    // so screen width 240 and x 170 give tab 2.
    if (y >= Config.fontHeight && y <= 2 * Config.fontHeight + 5) {
      int tabWidth = Config.screenWidth / tabNames.length;
      int tabIndex = x / tabWidth % 3;
      selectedIndex = tabIndex;
      HexinMidlet.GetUI().repaint();
      int tabId = Config.pageIndexOf(tabIds[tabIndex]);
      HexinMidlet.GetUI().handleKeyCommand((char)tabId, true);
      return true;
    }

    return super.onRelease(x, y);
  }

  /**
   * Gesture 8 acts as the up key and 4 as the down key; gestures 1 and 2 do nothing.
   */
  public final void onGesture(int gesture) {
    switch (gesture) {
      case 8:
        this.handleKey(Config.keyUp);
        break;
      case 1:
        break;
      case 2:
        break;
      case 4:
        this.handleKey(Config.keyDown);
        break;
    }
  }

  static int[] getTabIds(TabBar tabBar) {
    return tabBar.tabIds;
  }

  static int getSelectedIndex(TabBar tabBar) {
    return tabBar.selectedIndex;
  }
}
