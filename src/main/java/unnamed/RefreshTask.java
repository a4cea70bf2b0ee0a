/*
 * Timer task that re-requests the current page index, with bit 0x10000 set, while the UI is
 * visible on the queue page; otherwise it stops the owning slider's timer.
 */
package unnamed;

import app.HexinMidlet;
import app.PageCanvas;

import java.util.TimerTask;

/**
 * 定时刷新任务
 */
final class RefreshTask extends TimerTask {
    private final SliderPanel owner;

    RefreshTask(SliderPanel slider) {
        this.owner = slider;
    }

    public final void run() {
        final PageCanvas ui = HexinMidlet.GetUI();

        // 仍停留在页面415时重新加载，否则取消定时
        if (!PageCanvas.isUiHidden() && ui.getCurrentItem().id == PageCanvas.PAGE_QUEUE) {
            ui.sendRequest(ui.getCurrentIndex() | 0x10000, null, false);
        } else {
            owner.stopTimer();
        }
    }
}
