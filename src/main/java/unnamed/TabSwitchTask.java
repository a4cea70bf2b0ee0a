/*
 * When the timer fires, reads the selected tab's id from the TabBar, converts it to a page index
 * through Config, and passes it to the UI as a key command.
 */
package unnamed;

import java.util.TimerTask;

import app.Config;
import app.HexinMidlet;

// 标签栏左右键停下片刻后打开选中的标签页
final class TabSwitchTask extends TimerTask {
    private final TabBar bar;

    TabSwitchTask(TabBar bar) {
        this.bar = bar;
    }

    public final void run() {
        int id = Config.pageIndexOf(TabBar.getTabIds(bar)[TabBar.getSelectedIndex(bar)]);
        HexinMidlet.GetUI().handleKeyCommand((char) id, true);
    }
}
