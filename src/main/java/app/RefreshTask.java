/*
 * Timer task that, on each run, has the splash canvas's midlet reload its configuration.
 */
package app;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private final SplashCanvas owner;

    RefreshTask(SplashCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        SplashCanvas.getMidlet(owner).loadConfig();
    }
}
