package app;

import javax.microedition.midlet.MIDlet;

public class HexinMidlet extends MIDlet {

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
