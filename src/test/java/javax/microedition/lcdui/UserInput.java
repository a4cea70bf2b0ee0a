package javax.microedition.lcdui;

/** Does what the user does on a Form: picks a choice, presses a command by its label. */
public final class UserInput {

    /** The screen shown once the display has handled what is queued. */
    public static Displayable current(Display display) throws InterruptedException {
        // A one-element array lets the anonymous Runnable set the flag, and it is also the lock
        // both threads share.
        final boolean[] ran = {false};
        display.callSerially(new Runnable() {
            public void run() {
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            // The loop guards against spurious wakeups. The 5 s timeout only rechecks the flag, so
            // this waits until the queued runnable has run.
            while (!ran[0]) {
                ran.wait(5000);
            }
        }
        return display.getCurrent();
    }

    public static void choose(Form form, ChoiceGroup choice, int index) {
        // MIDP does not call the ItemStateListener for changes the application makes, so it is
        // fired by hand.
        choice.setSelectedIndex(index, true);
        form.fireItemStateListener(choice);
    }

    /** The screen the alert shown last goes on to. */
    public static Displayable afterAlert() {
        return Alert.nextDisplayable;
    }

    public static void key(Displayable screen, int keyCode) {
        screen.keyPressed(keyCode);
    }

    public static void press(Displayable screen, String label) {
        for (int i = 0; i < screen.getCommands().size(); i++) {
            Command c = (Command) screen.getCommands().elementAt(i);
            if (c.getLabel().equals(label)) {
                screen.getCommandListener().commandAction(c, screen);
                return;
            }
        }
        throw new IllegalArgumentException("no command " + label);
    }
}
