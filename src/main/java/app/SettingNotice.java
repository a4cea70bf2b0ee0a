/*
 * APN selection form that, only when a choice is applied as selected, tells the user through the
 * shared UI that the setting takes effect after the program restarts.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ApnSelectionForm;

final class SettingNotice extends ApnSelectionForm {
    SettingNotice(Display display, Displayable returnScreen) {
        super(display, returnScreen);
    }

    @Override
    public final void applySelection(boolean selected) {
        if (selected) {
            HexinMidlet.GetUI().showMessage("系统提示", "此设置在程序重新启动后生效！");
        }
    }
}
