/*
 * Prompt on MessageForm: BACK puts the parent screen back on the Display, other commands go to
 * MessageForm, and onConfirm calls perform.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// 提示确认: 确定 -> perform(), 取消 -> 回到上一屏
public class PromptScreen extends MessageForm {
    private final Display display;
    private final Displayable parent;

    public PromptScreen(Display display, Displayable parent, String title, String tip) {
        super(display, parent, title, tip);
        this.display = display;
        this.parent = parent;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            // Switches screens directly on the Display kept at construction, so a cancel never
            // reaches the superclass handler.
            display.setCurrent(parent);
        } else {
            super.commandAction(c, d);
        }
    }

    public void onConfirm() {
        perform();
    }

    /**
     * The body is empty, so confirming does nothing unless a subclass overrides this.
     */
    public void perform() {
    }
}
