/*
 * Confirmation dialog on MessageForm: BACK returns to the screen it was opened from, other
 * commands go to MessageForm, and onConfirm calls clearAndExit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// 确认对话框: 确定 -> clearAndExit(), 取消 -> 回到原来的画面
public class ConfirmForm extends MessageForm {
    private Displayable parent;

    public ConfirmForm(Display display, Displayable parent, String title, String msg) {
        super(display, parent, title, msg);
        this.parent = parent;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) { // MessageForm 的取消退出程序
            showScreen(null, parent);
        } else {
            super.commandAction(c, d);
        }
    }

    public void onConfirm() {
        clearAndExit();
    }

    /**
     * The body is empty, so confirming does nothing unless a subclass overrides this.
     */
    public void clearAndExit() {
    }
}
