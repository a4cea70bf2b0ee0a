/*
 * Timer task that hands each run to the midlet's runTimer method.
 */
package app;

import java.util.TimerTask;

final class TimerAdapter extends TimerTask {
    private final HexinMidlet midlet;

    TimerAdapter(HexinMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        this.midlet.runTimer();
    }
}
