/*
 * Supplies the input keyboard's font and colours through the shared skin instance. Each getter
 * reads Config.theme when it is called, so a changed theme takes effect without rebuilding this
 * object.
 */
package app;

import javax.microedition.lcdui.Font;

/**
 * 输入键盘的配色(取自 style 资源的 keyboard 项)和字体
 */
public final class UiResources {

    public static final UiResources skin = new UiResources();

    public static Font getFont() {
        return Config.getFont();
    }

    /**
     * The border colour is the theme's keyboard background colour, and the light colour below is
     * its font colour.
     */
    public final int getBorderColor() {
        return Config.theme.getKeyboardBackgroundColor();
    }

    public final int getLightColor() {
        return Config.theme.getKeyboardFontColor();
    }

    public final int getKeyColor() {
        return Config.theme.getKeyboardBoardColor();
    }

    public final int getPressedColor() {
        return Config.theme.getKeyboardHighlightBoardColor();
    }

    /**
     * The shadow colour is the highlight background entry, and the highlight colour below is the
     * highlight font entry.
     */
    public final int getShadowColor() {
        return Config.theme.getKeyboardHighlightBgColor();
    }

    public final int getHighlightColor() {
        return Config.theme.getKeyboardHighlightFontColor();
    }

    public final int getTitleColor() {
        return Config.theme.getKeyboardTitleBgColor();
    }

    public final int getTitleTextColor() {
        return Config.theme.getKeyboardTitleFontColor();
    }

    public final int getInputColor() {
        return Config.theme.getKeyboardTextBgColor();
    }

    public final int getInputTextColor() {
        return Config.theme.getKeyboardTextFontColor();
    }
}
