/*
 * Builds a set of integer colors and sizes for UI widgets. The constructor first gives every field
 * a built-in default, then, if a stored "style" resource loads, decodes it as UTF-8 and replaces
 * each value whose entry it can parse. Parsing has two levels: findStyleValue cuts a named section
 * out of the text, and parseStyleColorOffset or parseStyleColor pulls a keyed value from that
 * section as hex, returning the passed default on any failure. The getters only read the fields,
 * and nothing in this class assigns them after construction, so each getter returns the value
 * fixed when the object was built.
 */
package app;

public final class StyleTheme {
    /**
     * Set by its initializer before the constructor body runs, and nothing in this class changes
     * it, so the load check in the constructor sees true.
     */
    private boolean useStyleResource = true;
    /**
     * Each field from here on holds the constructor's default until a parsed style entry replaces
     * it; the parse helpers receive the field's current value as their fallback.
     */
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
    /**
     * The three showbox values default to 0 and are the only ones parsed with parseStyleColor,
     * which skips no prefix.
     */
    private int showBoxCurveMarginPadding;
    private int showBoxHeightMargin;
    private int showBoxWidthMargin;

    /**
     * Defaults are assigned first because each parse call below passes the field's current value
     * as its default. With the parsing moved above them, a missing or bad entry would leave the
     * field at Java's default of 0.
     */
    public StyleTheme() {
        // Several fields start from the same literal, for example titleFillStyle and
        // buttonBgColor; each field gets its own assignment, so changing one default leaves the
        // others alone.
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

        // Written in decimal, unlike its neighbours: 128 is 0x80. A style entry for it is still
        // read as hex after a two-character prefix.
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
        // The only negative default. A parsed value can be negative only through a leading minus
        // sign after the prefix, because Integer.parseInt rejects hex such as ffffffff as out of
        // int range, and the default then stays.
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
        // The outer catch prints any failure from loading the resource; the inner try catches
        // everything thrown during parsing, so only the load can reach this handler.
        try {
            byte[] styleXml = null;
            if (useStyleResource) {
                // If the load gives null, the null check below skips all parsing and every default
                // stands.
                styleXml = PacketBuffer.loadFromStore("style");
            }
            // Exceptions here are dropped without output. Because the helpers catch their own
            // exceptions, a bad entry leaves only its own field at the default and does not stop
            // the later assignments.
            try {
                if (styleXml != null) {
                    // The bytes are decoded as UTF-8 before any searching, so section and key
                    // names are looked up in decoded text.
                    String content = new String(styleXml, "UTF-8");
                    // Each section is found once and then searched for its own keys, so a key such
                    // as bgcolor feeds a different field depending on the section; title, button,
                    // ctrlButton, edit, tip and ticker each read their own.
                    String titleStyle = findStyleValue(content, "title");
                    // Worked case: if the title section's bgcolor entry reads 0x1a2b3c,
                    // substring(2) leaves 1a2b3c and the field becomes 0x1a2b3c. An entry of
                    // 1a2b3c would lose its first two digits and become 0x2b3c.
                    this.titleBgColor = parseStyleColorOffset(titleStyle, "bgcolor", this.titleBgColor);
                    this.titleFillStyle = parseStyleColorOffset(titleStyle, "fillstyle", this.titleFillStyle);
                    this.titleFontColor = parseStyleColorOffset(titleStyle, "ftcolor", this.titleFontColor);
                    String buttonStyle = findStyleValue(content, "button");
                    this.buttonBoardColor = parseStyleColorOffset(buttonStyle, "boardcolor", this.buttonBoardColor);
                    this.buttonBoardFocusColor = parseStyleColorOffset(buttonStyle, "boardfocuscolor", this.buttonBoardFocusColor);
                    this.buttonBgColor = parseStyleColorOffset(buttonStyle, "bgcolor", this.buttonBgColor);
                    this.buttonBgFocusColor = parseStyleColorOffset(buttonStyle, "bgfocuscolor", this.buttonBgFocusColor);
                    this.buttonFontColor = parseStyleColorOffset(buttonStyle, "ftcolor", this.buttonFontColor);
                    this.buttonFontFocusColor = parseStyleColorOffset(buttonStyle, "ftfocuscolor", this.buttonFontFocusColor);
                    // ctrlButton is the only section name here with an upper-case letter, and the
                    // keyboard section below uses camelCase keys; each name is passed to the
                    // lookup exactly as written.
                    String ctrlButtonStyle = findStyleValue(content, "ctrlButton");
                    this.ctrlButtonBgColor = parseStyleColorOffset(ctrlButtonStyle, "bgcolor", this.ctrlButtonBgColor);
                    this.ctrlButtonBgFocusColor = parseStyleColorOffset(ctrlButtonStyle, "bgfocuscolor", this.ctrlButtonBgFocusColor);
                    this.ctrlButtonBoardColor = parseStyleColorOffset(ctrlButtonStyle, "boardcolor", this.ctrlButtonBoardColor);
                    this.ctrlButtonFontColor = parseStyleColorOffset(ctrlButtonStyle, "ftcolor", this.ctrlButtonFontColor);
                    // When findStyleValue returns null, that null goes on to each key lookup in
                    // the section, and any exception it causes there is caught, so the default is
                    // kept.
                    String keyboardStyle = findStyleValue(content, "keyboard");
                    this.keyboardBackgroundColor = parseStyleColorOffset(keyboardStyle, "backgroundColor", this.keyboardBackgroundColor);
                    this.keyboardFontColor = parseStyleColorOffset(keyboardStyle, "fontColor", this.keyboardFontColor);
                    this.keyboardBoardColor = parseStyleColorOffset(keyboardStyle, "boardColor", this.keyboardBoardColor);
                    this.keyboardHighlightBoardColor = parseStyleColorOffset(keyboardStyle, "highLightBoardColor", this.keyboardHighlightBoardColor);
                    this.keyboardHighlightBgColor = parseStyleColorOffset(keyboardStyle, "highLightBackgroundColor", this.keyboardHighlightBgColor);
                    this.keyboardHighlightFontColor = parseStyleColorOffset(keyboardStyle, "highLightFontColor", this.keyboardHighlightFontColor);
                    this.keyboardTitleBgColor = parseStyleColorOffset(keyboardStyle, "titleBackgroundColor", this.keyboardTitleBgColor);
                    this.keyboardTitleFontColor = parseStyleColorOffset(keyboardStyle, "titleFontColor", this.keyboardTitleFontColor);
                    this.keyboardChangeBgColor = parseStyleColorOffset(keyboardStyle, "changeBackgroundColor", this.keyboardChangeBgColor);
                    this.keyboardChangeFontColor = parseStyleColorOffset(keyboardStyle, "changeFontColor", this.keyboardChangeFontColor);
                    this.keyboardTextBgColor = parseStyleColorOffset(keyboardStyle, "textBackgroundColor", this.keyboardTextBgColor);
                    this.keyboardTextFontColor = parseStyleColorOffset(keyboardStyle, "textFontColor", this.keyboardTextFontColor);
                    String scrollerStyle = findStyleValue(content, "scroller");
                    // The border size goes through the same prefixed hex parse as the colors, so
                    // its entry needs the two-character prefix too.
                    this.scrollerBorder = parseStyleColorOffset(scrollerStyle, "border", this.scrollerBorder);
                    this.scrollerBgPrimary = parseStyleColorOffset(scrollerStyle, "bg_primary", this.scrollerBgPrimary);
                    this.scrollerBgSecondary = parseStyleColorOffset(scrollerStyle, "bg_secondary", this.scrollerBgSecondary);
                    this.scrollerTbPrimary = parseStyleColorOffset(scrollerStyle, "tb_primary", this.scrollerTbPrimary);
                    this.scrollerTbSecondary = parseStyleColorOffset(scrollerStyle, "tb_secondary", this.scrollerTbSecondary);
                    this.scrollerTriangle = parseStyleColorOffset(scrollerStyle, "triangle", this.scrollerTriangle);
                    this.scrollerTriangleBg = parseStyleColorOffset(scrollerStyle, "triangle_bg", this.scrollerTriangleBg);
                    this.scrollerTriangleBorder = parseStyleColorOffset(scrollerStyle, "triangle_border", this.scrollerTriangleBorder);
                    String editStyle = findStyleValue(content, "edit");
                    this.editLabelColor = parseStyleColorOffset(editStyle, "label", this.editLabelColor);
                    this.editUnitColor = parseStyleColorOffset(editStyle, "unit", this.editUnitColor);
                    this.editBoardColor = parseStyleColorOffset(editStyle, "boardcolor", this.editBoardColor);
                    this.editBoardFocusColor = parseStyleColorOffset(editStyle, "boardfocuscolor", this.editBoardFocusColor);
                    this.editReadonlyBg = parseStyleColorOffset(editStyle, "readonlybg", this.editReadonlyBg);
                    this.editReadonlyBgFocus = parseStyleColorOffset(editStyle, "readonlybgfocus", this.editReadonlyBgFocus);
                    this.editBgColor = parseStyleColorOffset(editStyle, "bgcolor", this.editBgColor);
                    this.editBgFocusColor = parseStyleColorOffset(editStyle, "bgfocuscolor", this.editBgFocusColor);
                    this.editFloatFontColor = parseStyleColorOffset(editStyle, "floatftcolor", this.editFloatFontColor);
                    this.editFontColor = parseStyleColorOffset(editStyle, "ftcolor", this.editFontColor);
                    this.editFontFocusColor = parseStyleColorOffset(editStyle, "ftfocuscolor", this.editFontFocusColor);
                    // The combox keys mark font values with ft (ftbgcolor, ftcolor); any key that
                    // is absent keeps the literal assigned in the default block.
                    String comboxStyle = findStyleValue(content, "combox");
                    this.comboxTriangle = parseStyleColorOffset(comboxStyle, "triangle", this.comboxTriangle);
                    this.comboxBoardColor = parseStyleColorOffset(comboxStyle, "boardcolor", this.comboxBoardColor);
                    this.comboxBoardFocusColor = parseStyleColorOffset(comboxStyle, "boardfocuscolor", this.comboxBoardFocusColor);
                    this.comboxFontBgColor = parseStyleColorOffset(comboxStyle, "ftbgcolor", this.comboxFontBgColor);
                    this.comboxFontBgFocusColor = parseStyleColorOffset(comboxStyle, "ftbgfocuscolor", this.comboxFontBgFocusColor);
                    this.comboxFontColor = parseStyleColorOffset(comboxStyle, "ftcolor", this.comboxFontColor);
                    this.comboxFontFocusColor = parseStyleColorOffset(comboxStyle, "ftfocuscolor", this.comboxFontFocusColor);
                    // The menu, inputdlg, list and messagebox sections use underscore keys such as
                    // bg_color where the other sections use bgcolor; the strings passed here are
                    // the keys extractTag is asked to find.
                    String menuStyle = findStyleValue(content, "menu");
                    this.menuBgColor = parseStyleColorOffset(menuStyle, "bg_color", this.menuBgColor);
                    this.menuBgFocusColor = parseStyleColorOffset(menuStyle, "bg_fc_color", this.menuBgFocusColor);
                    this.menuFontColor = parseStyleColorOffset(menuStyle, "ft_color", this.menuFontColor);
                    this.menuFontFocusColor = parseStyleColorOffset(menuStyle, "ft_fc_color", this.menuFontFocusColor);
                    this.menuTriangle = parseStyleColorOffset(menuStyle, "triangle", this.menuTriangle);
                    this.menuBorder = parseStyleColorOffset(menuStyle, "border", this.menuBorder);
                    String inputDlgStyle = findStyleValue(content, "inputdlg");
                    this.inputDlgBgColor = parseStyleColorOffset(inputDlgStyle, "bg_color", this.inputDlgBgColor);
                    this.inputDlgBorder = parseStyleColorOffset(inputDlgStyle, "border", this.inputDlgBorder);
                    this.inputDlgFontColor = parseStyleColorOffset(inputDlgStyle, "ft_color", this.inputDlgFontColor);
                    String tipStyle = findStyleValue(content, "tip");
                    this.tipBorder = parseStyleColorOffset(tipStyle, "boder", this.tipBorder);
                    this.tipBgColor = parseStyleColorOffset(tipStyle, "bgcolor", this.tipBgColor);
                    this.tipBgFocusColor = parseStyleColorOffset(tipStyle, "bgfccolor", this.tipBgFocusColor);
                    String tickerStyle = findStyleValue(content, "ticker");
                    this.tickerBorder = parseStyleColorOffset(tickerStyle, "border", this.tickerBorder);
                    this.tickerBgColor = parseStyleColorOffset(tickerStyle, "bgcolor", this.tickerBgColor);
                    String staticStyle = findStyleValue(content, "static");
                    this.staticFontColor = parseStyleColorOffset(staticStyle, "ftcolor", this.staticFontColor);
                    String listStyle = findStyleValue(content, "list");
                    this.listTextFontColor = parseStyleColorOffset(listStyle, "txt_fc_color", this.listTextFontColor);
                    this.listImgFocusBorderColor = parseStyleColorOffset(listStyle, "img_fc_boder_color", this.listImgFocusBorderColor);
                    this.listImgFocusColor = parseStyleColorOffset(listStyle, "img_fc_color", this.listImgFocusColor);
                    this.listImgBgColor = parseStyleColorOffset(listStyle, "img_bg_color", this.listImgBgColor);
                    this.listImgNoBgColor = parseStyleColorOffset(listStyle, "img_no_bg_color", this.listImgNoBgColor);
                    this.listImgFontFocusColor = parseStyleColorOffset(listStyle, "img_ft_fc_color", this.listImgFontFocusColor);
                    this.listImgFontColor = parseStyleColorOffset(listStyle, "img_ft_color", this.listImgFontColor);
                    String messageBoxStyle = findStyleValue(content, "messagebox");
                    this.messageBoxBgColor = parseStyleColorOffset(messageBoxStyle, "bg_color", this.messageBoxBgColor);
                    this.messageBoxFontColor = parseStyleColorOffset(messageBoxStyle, "ft_color", this.messageBoxFontColor);
                    this.messageBoxTitleBgColor = parseStyleColorOffset(messageBoxStyle, "title_bg_color", this.messageBoxTitleBgColor);
                    this.messageBoxTitleFontColor = parseStyleColorOffset(messageBoxStyle, "title_ft_color", this.messageBoxTitleFontColor);
                    String showBoxStyle = findStyleValue(content, "showbox");
                    // Showbox entries skip no prefix: an entry of 1a is parsed whole as hex and
                    // gives 26, while 0x1a fails on the x and keeps the default.
                    this.showBoxCurveMarginPadding = parseStyleColor(showBoxStyle, "curve_margin_padding", this.showBoxCurveMarginPadding);
                    this.showBoxHeightMargin = parseStyleColor(showBoxStyle, "box_height_margin", this.showBoxHeightMargin);
                    this.showBoxWidthMargin = parseStyleColor(showBoxStyle, "box_width_margin", this.showBoxWidthMargin);
                }
            } catch (Exception eInner) {
            }
        } catch (Exception eOuter) {
            // Reached only by failures from loading the style resource; the constructor still
            // completes, with the defaults already assigned.
            eOuter.printStackTrace();
        }
    }

    /**
     * Like every getter below, returns the field as the constructor left it: the default or the
     * parsed button bgcolor entry.
     */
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

    /**
     * Returns 128 unless the scroller section's border entry parses.
     */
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

    /**
     * Returns -1 unless the list section's img_no_bg_color entry parses; callers cannot tell from
     * the result whether an entry was present.
     */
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

    /**
     * The three showbox getters return values read without the prefix skip, and 0 when the entry
     * is absent or not hex.
     */
    public final int getShowBoxCurveMarginPadding() {
        return showBoxCurveMarginPadding;
    }

    public final int getShowBoxHeightMargin() {
        return showBoxHeightMargin;
    }

    public final int getShowBoxWidthMargin() {
        return showBoxWidthMargin;
    }

    /**
     * Returns the section text named by tagName, or null when extractTag throws. The null is not
     * checked here; it is handed to the parse helpers, whose catch blocks absorb any failure it
     * causes.
     */
    private static String findStyleValue(String source, String tagName) {
        String ret = null;
        try {
            ret = NumberUtil.extractTag(source, tagName);
        } catch (Exception exception) {
        }
        return ret;
    }

    /**
     * Reads the keyed value from source as one whole hex string and returns defVal on any
     * exception: a null or unparsable value, an empty string, a sign with no digits, or a number
     * outside int range. Example: ff gives 255, 100 gives 256.
     */
    private static int parseStyleColor(String source, String tagName, int defVal) {
        int ret = defVal;
        try {
            // substring(0) returns the same text; its effect is to throw NullPointerException when
            // extractTag returns null, which the catch turns into defVal.
            String substring = NumberUtil.extractTag(source, tagName).substring(0);
            // Radix 16 accepts an optional leading + or - and digits in either case, so FF and ff
            // both give 255, and -a gives -10.
            ret = Integer.parseInt(substring, 16);
        } catch (Exception exception) {
        }
        return ret;
    }

    // Skips a two-character prefix before the hex digits
    private static int parseStyleColorOffset(String source, String tagName, int defVal) {
        // ret starts at defVal, so any exception from the lookup, from substring(2) on a value
        // shorter than two characters, or from parseInt returns the caller's default unchanged.
        int ret = defVal;
        try {
            // The two skipped characters are not checked, so ab12 and 0x12 both give 0x12. A value
            // of exactly two characters leaves an empty string, and 0xffffffff leaves ffffffff,
            // which exceeds int range; both end in defVal.
            String substring = NumberUtil.extractTag(source, tagName).substring(2);
            // If the extracted text carries spaces or line breaks, parseInt throws and the default
            // is kept.
            ret = Integer.parseInt(substring, 16);
        } catch (Exception exception) {
        }
        return ret;
    }
}
