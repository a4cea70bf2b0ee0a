package unnamed;

import app.Config;
import app.HexinMidlet;

import java.util.TimerTask;

/**
 * 左右键切换标签后延时打开所选标签页
 */
final class TabSwitchTask extends TimerTask {
    private final TabBar owner;

    TabSwitchTask(TabBar tabBar) {
        this.owner = tabBar;
    }

    public final void run() {
        int tabId = Config.keyCodeForId(TabBar.getTabIds(owner)[TabBar.getSelectedIndex(owner)]);
        HexinMidlet.GetUI().handleShortcut((char) tabId, true);
    }
}
