/*
 * A prompt screen that, when performed, passes its stored key character to the owning page
 * canvas's handleKeyCommand, with false as the second argument.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.PromptScreen;

final class KeyCommand extends PromptScreen {

    private final char key;
    private final PageCanvas owner;

    KeyCommand(PageCanvas owner, Display display, Displayable parent, String title, String tip, char key) {
        super(display, parent, title, tip);
        this.owner = owner;
        this.key = key;
    }

    public final void perform() { owner.handleKeyCommand(key, false); }
}
