package app;

public final class StyleTheme {
    private boolean useStyleResource = true;
    private int titleBgColor;
    private int titleFillStyle;
    private int titleFontColor;
    private int buttonBoardColor;
    private int buttonBoardFocusColor;
    private int buttonBgColor;
    private int buttonBgFocusColor;
    private int buttonFontColor;
    private int buttonFontFocusColor;
    private int ctrlButtonBgColor;
    private int ctrlButtonBgFocusColor;
    private int ctrlButtonBoardColor;
    private int ctrlButtonFontColor;
    private int keyboardBackgroundColor;
    private int keyboardFontColor;
    private int keyboardBoardColor;
    private int keyboardHighlightBoardColor;
    private int keyboardHighlightBgColor;
    private int keyboardHighlightFontColor;
    private int keyboardTitleBgColor;
    private int keyboardTitleFontColor;
    private int keyboardChangeBgColor;
    private int keyboardChangeFontColor;
    private int keyboardTextBgColor;
    private int keyboardTextFontColor;
    private int scrollerBorder;
    private int scrollerBgPrimary;
    private int scrollerBgSecondary;
    private int scrollerTbPrimary;
    private int scrollerTbSecondary;
    private int scrollerTriangle;
    private int scrollerTriangleBg;
    private int scrollerTriangleBorder;
    private int editLabelColor;
    private int editUnitColor;
    private int editBoardColor;
    private int editBoardFocusColor;
    private int editReadonlyBg;
    private int editReadonlyBgFocus;
    private int editBgColor;
    private int editBgFocusColor;
    private int editFloatFontColor;
    private int editFontColor;
    private int editFontFocusColor;
    private int comboxTriangle;
    private int comboxBoardColor;
    private int comboxBoardFocusColor;
    private int comboxFontBgColor;
    private int comboxFontBgFocusColor;
    private int comboxFontColor;
    private int comboxFontFocusColor;
    private int menuBgColor;
    private int menuBgFocusColor;
    private int menuFontColor;
    private int menuFontFocusColor;
    private int menuTriangle;
    private int menuBorder;
    private int inputDlgBgColor;
    private int inputDlgBorder;
    private int inputDlgFontColor;
    private int tipBorder;
    private int tipBgColor;
    private int tipBgFocusColor;
    private int tickerBorder;
    private int tickerBgColor;
    private int staticFontColor;
    private int listTextFontColor;
    private int listImgFocusBorderColor;
    private int listImgFocusColor;
    private int listImgBgColor;
    private int listImgNoBgColor;
    private int listImgFontFocusColor;
    private int listImgFontColor;
    private int messageBoxBgColor;
    private int messageBoxFontColor;
    private int messageBoxTitleBgColor;
    private int messageBoxTitleFontColor;
    private int showBoxCurveMarginPadding;
    private int showBoxHeightMargin;
    private int showBoxWidthMargin;

    public StyleTheme() {
        titleBgColor = 0x5c77c4;
        titleFillStyle = 0xe365a;
        titleFontColor = 0xffffff;

        buttonBoardColor = 0x9fd2ff;
        buttonBoardFocusColor = 0xbdd2ff;
        buttonBgColor = 0xe365a;
        buttonBgFocusColor = 0x2c7cc5;
        buttonFontColor = 0xffffff;
        buttonFontFocusColor = 0xffffff;

        ctrlButtonBgColor = 0x20377a;
        ctrlButtonBgFocusColor = 0x2c7cc5;
        ctrlButtonBoardColor = 0x7198ff;
        ctrlButtonFontColor = 0xffffff;

        keyboardBackgroundColor = 0x2c7cc5;
        keyboardFontColor = 0xffffff;
        keyboardBoardColor = 0xbdd2ff;
        keyboardHighlightBoardColor = 0x9fd2ff;
        keyboardHighlightBgColor = 0xe365a;
        keyboardHighlightFontColor = 0xffffff;
        keyboardTitleBgColor = 0x5c77c4;
        keyboardTitleFontColor = 0xffffff;
        keyboardChangeBgColor = 0xe365a;
        keyboardChangeFontColor = 0xffffff;
        keyboardTextBgColor = 0xffffff;
        keyboardTextFontColor = 0x000000;

        scrollerBorder = 128;
        scrollerBgPrimary = 0x888888;
        scrollerBgSecondary = 0xffffff;
        scrollerTbPrimary = 0xe365a;
        scrollerTbSecondary = 0x2c7cc5;
        scrollerTriangle = 0x202020;
        scrollerTriangleBg = 0xb4d5e7;
        scrollerTriangleBorder = 0x539dc6;

        editLabelColor = 0x9fdeff;
        editUnitColor = 0xffffff;
        editBoardColor = 0x5182b6;
        editBoardFocusColor = 0x4acaf1;
        editReadonlyBg = 0x8e8e8e;
        editReadonlyBgFocus = 0xe8fbff;
        editBgColor = 0xffffff;
        editBgFocusColor = 0xe8fbff;
        editFloatFontColor = 0xee00ee;
        editFontColor = 0x000000;
        editFontFocusColor = 0x000000;

        comboxTriangle = 0x000000;
        comboxBoardColor = 0xbfcdf5;
        comboxBoardFocusColor = 0xbfcdf5;
        comboxFontBgColor = 0xbfcdf5;
        comboxFontBgFocusColor = 0xe2d85;
        comboxFontColor = 0xe2d85;
        comboxFontFocusColor = 0xffffff;

        menuBgColor = 0x20377a;
        menuBgFocusColor = 0x5c77c4;
        menuFontColor = 0x9ddefc;
        menuFontFocusColor = 0xffffff;
        menuTriangle = 0xbbddff;
        menuBorder = 0x5c77c4;

        inputDlgBgColor = 0xe2d85;
        inputDlgBorder = 0xa0c2ff;
        inputDlgFontColor = 0xfff600;

        tipBorder = 0xbdd2ff;
        tipBgColor = 0x2c7cc5;
        tipBgFocusColor = 0xe365a;

        tickerBorder = 0x5772bf;
        tickerBgColor = 0x152d73;

        staticFontColor = 0x9fdeff;

        listTextFontColor = 0x5c77c4;
        listImgFocusBorderColor = 0x0195c5;
        listImgFocusColor = 0x0caee2;
        listImgBgColor = 0xd4d4d4;
        listImgNoBgColor = -1;
        listImgFontFocusColor = 0xffffff;
        listImgFontColor = 0x000000;

        messageBoxBgColor = 0xffffff;
        messageBoxFontColor = 0x000000;
        messageBoxTitleBgColor = 0x5c77c4;
        messageBoxTitleFontColor = 0xffffff;

        showBoxCurveMarginPadding = 0;
        showBoxHeightMargin = 0;
        showBoxWidthMargin = 0;
        try {
            byte[] styleXml = null;
            StyleTheme self = this;
            if (useStyleResource) {
                styleXml = PacketBuffer.loadFromStore("style");
            }
            try {
                if (styleXml != null) {
                    String content = new String(styleXml, "UTF-8");
                    Exception exception = null;
                    String titleStyle = findStyleValue(content, "title");
                    self.titleBgColor = parseStyleColorOffset(titleStyle, "bgcolor", self.titleBgColor);
                    self.titleFillStyle = parseStyleColorOffset(titleStyle, "fillstyle", self.titleFillStyle);
                    self.titleFontColor = parseStyleColorOffset(titleStyle, "ftcolor", self.titleFontColor);
                    String buttonStyle = findStyleValue(content, "button");
                    self.buttonBoardColor = parseStyleColorOffset(buttonStyle, "boardcolor", self.buttonBoardColor);
                    self.buttonBoardFocusColor = parseStyleColorOffset(buttonStyle, "boardfocuscolor", self.buttonBoardFocusColor);
                    self.buttonBgColor = parseStyleColorOffset(buttonStyle, "bgcolor", self.buttonBgColor);
                    self.buttonBgFocusColor = parseStyleColorOffset(buttonStyle, "bgfocuscolor", self.buttonBgFocusColor);
                    self.buttonFontColor = parseStyleColorOffset(buttonStyle, "ftcolor", self.buttonFontColor);
                    self.buttonFontFocusColor = parseStyleColorOffset(buttonStyle, "ftfocuscolor", self.buttonFontFocusColor);
                    String ctrlButtonStyle = findStyleValue(content, "ctrlButton");
                    self.ctrlButtonBgColor = parseStyleColorOffset(ctrlButtonStyle, "bgcolor", self.ctrlButtonBgColor);
                    self.ctrlButtonBgFocusColor = parseStyleColorOffset(ctrlButtonStyle, "bgfocuscolor", self.ctrlButtonBgFocusColor);
                    self.ctrlButtonBoardColor = parseStyleColorOffset(ctrlButtonStyle, "boardcolor", self.ctrlButtonBoardColor);
                    self.ctrlButtonFontColor = parseStyleColorOffset(ctrlButtonStyle, "ftcolor", self.ctrlButtonFontColor);
                    String keyboardStyle = findStyleValue(content, "keyboard");
                    self.keyboardBackgroundColor = parseStyleColorOffset(keyboardStyle, "backgroundColor", self.keyboardBackgroundColor);
                    self.keyboardFontColor = parseStyleColorOffset(keyboardStyle, "fontColor", self.keyboardFontColor);
                    self.keyboardBoardColor = parseStyleColorOffset(keyboardStyle, "boardColor", self.keyboardBoardColor);
                    self.keyboardHighlightBoardColor = parseStyleColorOffset(keyboardStyle, "highLightBoardColor", self.keyboardHighlightBoardColor);
                    self.keyboardHighlightBgColor = parseStyleColorOffset(keyboardStyle, "highLightBackgroundColor", self.keyboardHighlightBgColor);
                    self.keyboardHighlightFontColor = parseStyleColorOffset(keyboardStyle, "highLightFontColor", self.keyboardHighlightFontColor);
                    self.keyboardTitleBgColor = parseStyleColorOffset(keyboardStyle, "titleBackgroundColor", self.keyboardTitleBgColor);
                    self.keyboardTitleFontColor = parseStyleColorOffset(keyboardStyle, "titleFontColor", self.keyboardTitleFontColor);
                    self.keyboardChangeBgColor = parseStyleColorOffset(keyboardStyle, "changeBackgroundColor", self.keyboardChangeBgColor);
                    self.keyboardChangeFontColor = parseStyleColorOffset(keyboardStyle, "changeFontColor", self.keyboardChangeFontColor);
                    self.keyboardTextBgColor = parseStyleColorOffset(keyboardStyle, "textBackgroundColor", self.keyboardTextBgColor);
                    self.keyboardTextFontColor = parseStyleColorOffset(keyboardStyle, "textFontColor", self.keyboardTextFontColor);
                    String scrollerStyle = findStyleValue(content, "scroller");
                    self.scrollerBorder = parseStyleColorOffset(scrollerStyle, "border", self.scrollerBorder);
                    self.scrollerBgPrimary = parseStyleColorOffset(scrollerStyle, "bg_primary", self.scrollerBgPrimary);
                    self.scrollerBgSecondary = parseStyleColorOffset(scrollerStyle, "bg_secondary", self.scrollerBgSecondary);
                    self.scrollerTbPrimary = parseStyleColorOffset(scrollerStyle, "tb_primary", self.scrollerTbPrimary);
                    self.scrollerTbSecondary = parseStyleColorOffset(scrollerStyle, "tb_secondary", self.scrollerTbSecondary);
                    self.scrollerTriangle = parseStyleColorOffset(scrollerStyle, "triangle", self.scrollerTriangle);
                    self.scrollerTriangleBg = parseStyleColorOffset(scrollerStyle, "triangle_bg", self.scrollerTriangleBg);
                    self.scrollerTriangleBorder = parseStyleColorOffset(scrollerStyle, "triangle_border", self.scrollerTriangleBorder);
                    String editStyle = findStyleValue(content, "edit");
                    self.editLabelColor = parseStyleColorOffset(editStyle, "label", self.editLabelColor);
                    self.editUnitColor = parseStyleColorOffset(editStyle, "unit", self.editUnitColor);
                    self.editBoardColor = parseStyleColorOffset(editStyle, "boardcolor", self.editBoardColor);
                    self.editBoardFocusColor = parseStyleColorOffset(editStyle, "boardfocuscolor", self.editBoardFocusColor);
                    self.editReadonlyBg = parseStyleColorOffset(editStyle, "readonlybg", self.editReadonlyBg);
                    self.editReadonlyBgFocus = parseStyleColorOffset(editStyle, "readonlybgfocus", self.editReadonlyBgFocus);
                    self.editBgColor = parseStyleColorOffset(editStyle, "bgcolor", self.editBgColor);
                    self.editBgFocusColor = parseStyleColorOffset(editStyle, "bgfocuscolor", self.editBgFocusColor);
                    self.editFloatFontColor = parseStyleColorOffset(editStyle, "floatftcolor", self.editFloatFontColor);
                    self.editFontColor = parseStyleColorOffset(editStyle, "ftcolor", self.editFontColor);
                    self.editFontFocusColor = parseStyleColorOffset(editStyle, "ftfocuscolor", self.editFontFocusColor);
                    String comboxStyle = findStyleValue(content, "combox");
                    self.comboxTriangle = parseStyleColorOffset(comboxStyle, "triangle", self.comboxTriangle);
                    self.comboxBoardColor = parseStyleColorOffset(comboxStyle, "boardcolor", self.comboxBoardColor);
                    self.comboxBoardFocusColor = parseStyleColorOffset(comboxStyle, "boardfocuscolor", self.comboxBoardFocusColor);
                    self.comboxFontBgColor = parseStyleColorOffset(comboxStyle, "ftbgcolor", self.comboxFontBgColor);
                    self.comboxFontBgFocusColor = parseStyleColorOffset(comboxStyle, "ftbgfocuscolor", self.comboxFontBgFocusColor);
                    self.comboxFontColor = parseStyleColorOffset(comboxStyle, "ftcolor", self.comboxFontColor);
                    self.comboxFontFocusColor = parseStyleColorOffset(comboxStyle, "ftfocuscolor", self.comboxFontFocusColor);
                    String menuStyle = findStyleValue(content, "menu");
                    self.menuBgColor = parseStyleColorOffset(menuStyle, "bg_color", self.menuBgColor);
                    self.menuBgFocusColor = parseStyleColorOffset(menuStyle, "bg_fc_color", self.menuBgFocusColor);
                    self.menuFontColor = parseStyleColorOffset(menuStyle, "ft_color", self.menuFontColor);
                    self.menuFontFocusColor = parseStyleColorOffset(menuStyle, "ft_fc_color", self.menuFontFocusColor);
                    self.menuTriangle = parseStyleColorOffset(menuStyle, "triangle", self.menuTriangle);
                    self.menuBorder = parseStyleColorOffset(menuStyle, "border", self.menuBorder);
                    String inputDlgStyle = findStyleValue(content, "inputdlg");
                    self.inputDlgBgColor = parseStyleColorOffset(inputDlgStyle, "bg_color", self.inputDlgBgColor);
                    self.inputDlgBorder = parseStyleColorOffset(inputDlgStyle, "border", self.inputDlgBorder);
                    self.inputDlgFontColor = parseStyleColorOffset(inputDlgStyle, "ft_color", self.inputDlgFontColor);
                    String tipStyle = findStyleValue(content, "tip");
                    self.tipBorder = parseStyleColorOffset(tipStyle, "boder", self.tipBorder);
                    self.tipBgColor = parseStyleColorOffset(tipStyle, "bgcolor", self.tipBgColor);
                    self.tipBgFocusColor = parseStyleColorOffset(tipStyle, "bgfccolor", self.tipBgFocusColor);
                    String tickerStyle = findStyleValue(content, "ticker");
                    self.tickerBorder = parseStyleColorOffset(tickerStyle, "border", self.tickerBorder);
                    self.tickerBgColor = parseStyleColorOffset(tickerStyle, "bgcolor", self.tickerBgColor);
                    String staticStyle = findStyleValue(content, "static");
                    self.staticFontColor = parseStyleColorOffset(staticStyle, "ftcolor", self.staticFontColor);
                    String listStyle = findStyleValue(content, "list");
                    self.listTextFontColor = parseStyleColorOffset(listStyle, "txt_fc_color", self.listTextFontColor);
                    self.listImgFocusBorderColor = parseStyleColorOffset(listStyle, "img_fc_boder_color", self.listImgFocusBorderColor);
                    self.listImgFocusColor = parseStyleColorOffset(listStyle, "img_fc_color", self.listImgFocusColor);
                    self.listImgBgColor = parseStyleColorOffset(listStyle, "img_bg_color", self.listImgBgColor);
                    self.listImgNoBgColor = parseStyleColorOffset(listStyle, "img_no_bg_color", self.listImgNoBgColor);
                    self.listImgFontFocusColor = parseStyleColorOffset(listStyle, "img_ft_fc_color", self.listImgFontFocusColor);
                    self.listImgFontColor = parseStyleColorOffset(listStyle, "img_ft_color", self.listImgFontColor);
                    String messageBoxStyle = findStyleValue(content, "messagebox");
                    self.messageBoxBgColor = parseStyleColorOffset(messageBoxStyle, "bg_color", self.messageBoxBgColor);
                    self.messageBoxFontColor = parseStyleColorOffset(messageBoxStyle, "ft_color", self.messageBoxFontColor);
                    self.messageBoxTitleBgColor = parseStyleColorOffset(messageBoxStyle, "title_bg_color", self.messageBoxTitleBgColor);
                    self.messageBoxTitleFontColor = parseStyleColorOffset(messageBoxStyle, "title_ft_color", self.messageBoxTitleFontColor);
                    String showBoxStyle = findStyleValue(content, "showbox");
                    self.showBoxCurveMarginPadding = parseStyleColor(showBoxStyle, "curve_margin_padding", self.showBoxCurveMarginPadding);
                    self.showBoxHeightMargin = parseStyleColor(showBoxStyle, "box_height_margin", self.showBoxHeightMargin);
                    self.showBoxWidthMargin = parseStyleColor(showBoxStyle, "box_width_margin", self.showBoxWidthMargin);
                }
            } catch (Exception eInner) {
            }
        } catch (Exception eOuter) {
            Exception ex = eOuter;
            ex.printStackTrace();
        }
    }

    public final int getButtonBgColor() {
        return buttonBgColor;
    }

    public final int getButtonBgFocusColor() {
        return buttonBgFocusColor;
    }

    public final int getButtonBoardColor() {
        return buttonBoardColor;
    }

    public final int getButtonBoardFocusColor() {
        return buttonBoardFocusColor;
    }

    public final int getCtrlButtonBgColor() {
        return ctrlButtonBgColor;
    }

    public final int getCtrlButtonBgFocusColor() {
        return ctrlButtonBgFocusColor;
    }

    public final int getCtrlButtonBoardColor() {
        return ctrlButtonBoardColor;
    }

    public final int getCtrlButtonFontColor() {
        return ctrlButtonFontColor;
    }

    public final int getButtonFontColor() {
        return buttonFontColor;
    }

    public final int getButtonFontFocusColor() {
        return buttonFontFocusColor;
    }

    public final int getKeyboardBackgroundColor() {
        return keyboardBackgroundColor;
    }

    public final int getKeyboardBoardColor() {
        return keyboardBoardColor;
    }

    public final int getKeyboardFontColor() {
        return keyboardFontColor;
    }

    public final int getKeyboardHighlightBgColor() {
        return keyboardHighlightBgColor;
    }

    public final int getKeyboardHighlightBoardColor() {
        return keyboardHighlightBoardColor;
    }

    public final int getKeyboardHighlightFontColor() {
        return keyboardHighlightFontColor;
    }

    public final int getKeyboardTextBgColor() {
        return keyboardTextBgColor;
    }

    public final int getKeyboardTextFontColor() {
        return keyboardTextFontColor;
    }

    public final int getKeyboardTitleBgColor() {
        return keyboardTitleBgColor;
    }

    public final int getKeyboardTitleFontColor() {
        return keyboardTitleFontColor;
    }

    public final int getTitleBgColor() {
        return titleBgColor;
    }

    public final int getTitleFillStyle() {
        return titleFillStyle;
    }

    public final int getTitleFontColor() {
        return titleFontColor;
    }

    public final int getScrollerBorder() {
        return scrollerBorder;
    }

    public final int getScrollerBgPrimary() {
        return scrollerBgPrimary;
    }

    public final int getScrollerBgSecondary() {
        return scrollerBgSecondary;
    }

    public final int getScrollerTbPrimary() {
        return scrollerTbPrimary;
    }

    public final int getScrollerTbSecondary() {
        return scrollerTbSecondary;
    }

    public final int getScrollerTriangle() {
        return scrollerTriangle;
    }

    public final int getScrollerTriangleBg() {
        return scrollerTriangleBg;
    }

    public final int getScrollerTriangleBorder() {
        return scrollerTriangleBorder;
    }

    public final int getComboxBoardColor() {
        return comboxBoardColor;
    }

    public final int getComboxFontBgColor() {
        return comboxFontBgColor;
    }

    public final int getComboxFontBgFocusColor() {
        return comboxFontBgFocusColor;
    }

    public final int getComboxFontColor() {
        return comboxFontColor;
    }

    public final int getComboxFontFocusColor() {
        return comboxFontFocusColor;
    }

    public final int getComboxTriangle() {
        return comboxTriangle;
    }

    public final int getEditBgColor() {
        return editBgColor;
    }

    public final int getEditBgFocusColor() {
        return editBgFocusColor;
    }

    public final int getEditBoardColor() {
        return editBoardColor;
    }

    public final int getEditBoardFocusColor() {
        return editBoardFocusColor;
    }

    public final int getEditFloatFontColor() {
        return editFloatFontColor;
    }

    public final int getEditFontColor() {
        return editFontColor;
    }

    public final int getEditLabelColor() {
        return editLabelColor;
    }

    public final int getEditReadonlyBg() {
        return editReadonlyBg;
    }

    public final int getEditReadonlyBgFocus() {
        return editReadonlyBgFocus;
    }

    public final int getEditUnitColor() {
        return editUnitColor;
    }

    public final int getMenuBgColor() {
        return menuBgColor;
    }

    public final int getMenuBgFocusColor() {
        return menuBgFocusColor;
    }

    public final int getMenuBorder() {
        return menuBorder;
    }

    public final int getMenuFontColor() {
        return menuFontColor;
    }

    public final int getMenuFontFocusColor() {
        return menuFontFocusColor;
    }

    public final int getMenuTriangle() {
        return menuTriangle;
    }

    public final int getListImgFocusColor() {
        return listImgFocusColor;
    }

    public final int getListImgBgColor() {
        return listImgBgColor;
    }

    public final int getListImgNoBgColor() {
        return listImgNoBgColor;
    }

    public final int getListImgFontFocusColor() {
        return listImgFontFocusColor;
    }

    public final int getListImgFontColor() {
        return listImgFontColor;
    }

    public final int getMessageBoxBgColor() {
        return messageBoxBgColor;
    }

    public final int getMessageBoxFontColor() {
        return messageBoxFontColor;
    }

    public final int getMessageBoxTitleBgColor() {
        return messageBoxTitleBgColor;
    }

    public final int getMessageBoxTitleFontColor() {
        return messageBoxTitleFontColor;
    }

    public final int getListImgFocusBorderColor() {
        return listImgFocusBorderColor;
    }

    public final int getListTextFontColor() {
        return listTextFontColor;
    }

    public final int getStaticFontColor() {
        return staticFontColor;
    }

    public final int getTickerBgColor() {
        return tickerBgColor;
    }

    public final int getTickerBorder() {
        return tickerBorder;
    }

    public final int getTipBgColor() {
        return tipBgColor;
    }

    public final int getTipBgFocusColor() {
        return tipBgFocusColor;
    }

    public final int getTipBorder() {
        return tipBorder;
    }

    public final int getInputDlgBgColor() {
        return inputDlgBgColor;
    }

    public final int getInputDlgBorder() {
        return inputDlgBorder;
    }

    public final int getInputDlgFontColor() {
        return inputDlgFontColor;
    }

    public final int getShowBoxCurveMarginPadding() {
        return showBoxCurveMarginPadding;
    }

    public final int getShowBoxHeightMargin() {
        return showBoxHeightMargin;
    }

    public final int getShowBoxWidthMargin() {
        return showBoxWidthMargin;
    }

    private static String findStyleValue(String source, String tagName) {
        String ret = null;
        try {
            ret = NumberUtil.extractTag(source, tagName);
        } catch (Exception exception) {
        }
        return ret;
    }

    private static int parseStyleColor(String source, String tagName, int defVal) {
        int ret = defVal;
        try {
            String substring = NumberUtil.extractTag(source, tagName).substring(0);
            ret = Integer.parseInt(substring, 16);
        } catch (Exception exception) {
        }
        return ret;
    }

    // Skips a two-character prefix before the hex digits
    private static int parseStyleColorOffset(String source, String tagName, int defVal) {
        int ret = defVal;
        try {
            String substring = NumberUtil.extractTag(source, tagName).substring(2);
            ret = Integer.parseInt(substring, 16);
        } catch (Exception exception) {
        }
        return ret;
    }
}
