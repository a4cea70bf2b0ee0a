package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// 确认对话框: 确定 -> clearAndExit(), 取消 -> 退出程序
public class ConfirmForm extends MessageForm {
    public ConfirmForm(Display display, Displayable parent, String title, String msg) {
        super(display, parent, title, msg);
    }

    public void onConfirm() {
        clearAndExit();
    }

    public void clearAndExit() {
    }
}
