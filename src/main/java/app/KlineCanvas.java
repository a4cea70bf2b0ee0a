package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CheckListPanel;
import unnamed.ForecastChart;
import unnamed.HotkeyConfig;
import unnamed.StockRatingPanel;
import unnamed.TabBar;

public class KlineCanvas extends PageCanvas {

    private static final int textPad = Config.metrics.lineGap();

    private static final int rowPad = Config.metrics.boxPadHeight();

    private static final int colPad = Config.metrics.boxPadWidth();

    protected boolean crosshairOn = false;

    protected boolean needRedraw = true;

    protected boolean panelDirty = false;

    private boolean needInit = true;

    private String[] periodLabels = { "1", "5", "15", "30", "60", "\u65e5",
            "\u5468", "\u6708" };

    private char hitIndex = '\0';

    protected char selectedKey = '\0';

    protected StockData stockData;

    private long curDataId = -1;

    private StockData compareData;
    /** 不复权的原始记录 */
    private long[][] rawRecords;

    private static boolean fastCursor = false;

    protected int selectedItem = -1;

    public boolean pendingKey = false;

    private static int appliedForwardMode;

    private static int forwardMode;

    private static int appliedBackwardMode;

    private static int backwardMode;

    protected int boxLeft;

    protected int boxTop;

    protected int boxWidth;

    protected int boxHeight;

    private long highValue = 0;

    private long lowValue = 0;

    char[] childIds = null;

    protected MenuPanel popupMenu = null;

    private int paramSetIndex = 0;

    protected static int paramOffset = 1;

    protected static int[][] techParams = { { 13, 3, 5, 10, 20, 0 },
            { 1, 2, 5, 10, 0, 0 },
            { 2, 3, 12, 26, 9, 0 },
            { 3, 3, 9, 3, 3, 0 },
            { 5, 2, 6, 12, 0, 0 },
            { 7, 1, 14, 0, 0, 0 },
            { 10, 1, 26, 0, 0, 0 } };

    private static int[][] factoryParams = new int[7][6];

    static { // 出厂默认参数 (恢复默认时用): techParams 的初值
        for (int i = 0; i < factoryParams.length; i++) {
            System.arraycopy(techParams[i], 0, factoryParams[i], 0, factoryParams[i].length);
        }
    }

    private String paramSetNames = "\u6307\u6807\nK\u7ebf\u5747\u7ebf\n\u6210\u4ea4\u91cf\u5747\u7ebf\nMACD\nKDJ\nRSI\nWR\nVR\n";

    /** 已按其建立图表的页面 */
    private char chartKey = '\uffff';

    /** 计算指标范围的起始记录 */
    static int getBeginIndex() {
        return IndicatorChart.beginIndex;
    }

    /** 划分主图、副图的区域，上下各留一行文字 */
    public void layoutRows() {
        int lh = Config.smallFont().getHeight();
        bodyBounds[0] = 1;
        bodyBounds[1] = Config.screenWidth - 2;
        int top = Config.titleBarHeight() + Config.lineHeight + lh;
        int bottom = Config.getClientBottom() - lh;
        rowBounds[0] = top;
        rowBounds[1] = top + (bottom - top - lh) * 2 / 3;
        rowBounds[2] = rowBounds[1] + lh;
        rowBounds[3] = bottom;
    }

    /** 按区域建立主图、副图的缓冲图像 */
    public void createBuffers() {
        layoutRows();
        int bottom = (pageType == 262144 || pageType == 393216) ? rowBounds[3] : rowBounds[1];
        bufferImage = Image.createImage(Config.screenWidth, Math.max(1, bottom - rowBounds[0]));
        bufferImage2 = Image.createImage(Config.screenWidth, Math.max(1, rowBounds[3] - rowBounds[2]));
        needRedraw = true;
    }

    /** 指标说明框的按键: 上下翻页, 其余键关闭 */
    public void handleDetailKey(int keyCode) {
        if (keyCode != Config.keyUp && keyCode != Config.keyDown || footerDialog == null) {
            dialogShown = false;
        } else {
            footerDialog.handleKey(keyCode);
        }
        repaint();
    }

    /** 说明文字: 资源 /kind.txt 中 "编号=说明" 的一行, 说明中的 \\n 为换行 */
    public String getCommentText(int code, String kind) {
        String text = null;
        try {
            InputStream in = getClass().getResourceAsStream("/" + kind + ".txt");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0;) {
                data.write(b);
            }
            in.close();
            String all = new String(data.toByteArray(), "UTF-8");
            String key = "\n" + code + "=";
            int start = ("\n" + all).indexOf(key);
            if (start >= 0) {
                int end = all.indexOf('\n', start);
                text = all.substring(start + key.length() - 1, end < 0 ? all.length() : end).trim();
                for (int i; (i = text.indexOf("\\n")) >= 0;) {
                    text = text.substring(0, i) + '\n' + text.substring(i + 2);
                }
            }
        } catch (Exception e) {
        }
        return text == null || text.length() == 0 ? "\u6682\u65e0\u8bf4\u660e\u4fe1\u606f" : text;
    }

    /** 图表的功能码: 272..279 复权 ("权" 按钮), 其余交给页面 */
    public void sendKeyCode(int code) {
        if (code >= 272 && code <= 279 && stockData != null) {
            changeAdjustMode(code);
            repaint();
        } else {
            super.sendKeyCode(code);
        }
    }

    /** 放大 / 缩小按钮 */
    public void zoom(boolean in) {
        changeZoom(in);
    }

    /** "释" 按钮: 当前副图指标的说明 */
    public void loadExplanation(int id) {
        landminePanel = new CheckListPanel(this, dialogBounds(), new String[] {"\u5173\u95ed"}, "\u6307\u6807\u8bf4\u660e",
                getCommentText(selectedTech, "klin"));
    }

    /** 打开第 n 个 (从1起, 1 为最新) 信息地雷的资讯 */
    public void selectLandmine(int n) {
        long[] marks = stockData == null ? null : stockData.landmineDates;
        if (marks == null || n < 1 || n > marks.length) {
            return;
        }
        HexinMidlet.currentLandmineItem = n;
        HexinMidlet.landmineItemCount = marks.length;
        HexinMidlet.GetMidlet().isShowLandmine = true;
        HexinMidlet.GetMidlet().grailInfoBox = new CheckListPanel(this, dialogBounds(),
                new String[] { "\u4e0a\u4e00\u6761", "\u4e0b\u4e00\u6761" }, "\u4fe1\u606f\u5730\u96f7", "" + marks[n - 1]);
        sendRequest(0x20000 | pageKey, "landmine=" + marks[n - 1] + "\r\n", true);
    }

    /** 打开第 currentGrailItem 条 (从1起, itemCount 为最新) 大盘信息 */
    public void selectGrail() {
        String[] item = (String[]) HexinMidlet.grailItems.elementAt(HexinMidlet.currentGrailItem - 1);
        HexinMidlet.GetMidlet().isShowGrail = true;
        HexinMidlet.GetMidlet().isShowLandmine = false;
        HexinMidlet.GetMidlet().grailInfoBox = new CheckListPanel(this, dialogBounds(),
                new String[] { "\u4e0a\u4e00\u6761", "\u4e0b\u4e00\u6761" }, item[0], item[1]);
        repaint();
    }

    /** 信息地雷框打开时, 应答的资讯显示在框里; 其余的提示盖过大盘信息框 (关于页左上角的隐藏信息也在其点开处) */
    public void showMessage(String title, String text) {
        CheckListPanel box = HexinMidlet.GetMidlet().grailInfoBox;
        if (HexinMidlet.GetMidlet().isShowLandmine && box != null) {
            box.setTitle(title);
            box.setContent(text);
            repaint();
        } else {
            HexinMidlet.GetMidlet().isShowGrail = false;
            super.showMessage(title, text);
        }
    }

    /** 返回键先关闭信息地雷框、大盘信息框 */
    protected boolean handleBackKey(int key) {
        if (HexinMidlet.GetMidlet().isShowLandmine || HexinMidlet.GetMidlet().isShowGrail) {
            HexinMidlet.GetMidlet().isShowLandmine = HexinMidlet.GetMidlet().isShowGrail = false;
            repaint();
            return true;
        }
        boolean handled = super.handleBackKey(key);
        choosePopupMenu(pageKey);
        return handled;
    }

    public final DataTable createPageData() {
        return new StockData();
    }

    protected final String getHeaderText() {
        if (Config.sendCountsInHeader) {
            return new StringBuffer().append("||TEXT_COUNT=1000||KLINE_COUNT=-")
                    .append((Config.screenWidth - 4) / 2 + longestMaPeriod()).toString();
        } else {
            return "";
        }
    }

    public void handleKeyCommand(char key, boolean forceAction) {
        Element pItem;
        int index;
        boolean handled = false;
        switch (key) {

        case '\uffe4':
            for (index = 1; index <= techParams[paramSetIndex][paramOffset]; index++) {
                int value;
                try {
                    value = Integer.parseInt(getFieldValue(itemTexts[index]));
                } catch (Exception e) {
                    value = 0;
                }
                if (value >= 0 && value < 1000)
                    techParams[paramSetIndex][paramOffset + index] = value;
            }

            paramEditMode = false;
            paramSetIndex = 0;
            try {
                byte buffer[] = new byte[techParams.length * techParams[0].length << 2];
                int t = 0;
                for (int i = 0; i < techParams.length; i++) {
                    for (int j = 0; j < techParams[0].length; j++) {
                        PacketBuffer.writeLe(techParams[i][j], buffer, t, 4);
                        t = t + 4;
                    }
                }
                PacketBuffer.saveToStore("tech", buffer, 0, buffer.length);
            } catch (Exception e) {
            }
            sendRequest(589824, new StringBuffer().append("KLINE_COUNT=-")
                    .append((Config.screenWidth - 4) / 2 + longestMaPeriod()).toString(), false);
            HexinMidlet.GetMidlet().ignoreNextPackage();
            // 回到图表页, 按新参数重新请求并重建图表
            pageKey = chartKey;
            stockData = null;
            curDataId = -1;
            pageMode = 0;
            sendRequest(0x10000 | chartKey, null, true);
            break;

        case '\uffe7':
            super.clearInput();
            paramEditMode = true;
            paramSetIndex = 0;
            buildParamForm();
            repaint();
            break;

        case KEY_REINIT:
            needInit = true;
            super.handleKeyCommand(KEY_REINIT, true);
            break;

        default:
            if (hasCommandMenu && !inputLocked && key >= 0
                    && key < Config.elements.length) {
                pItem = Config.elements[key];
                if ((pItem.flags & 67108864) != 0)
                    handled = true;
            }

            if (key == '\u029b' && pageKey == '\u0210') {
                resetParams();
            }

            // 周期项 (256..263): 本K线页以该周期重新请求
            if (key < Config.elements.length && Config.elements[key].hasType(327680)
                    && (Config.elements[key].flags & 0xffff) >= 256 && (Config.elements[key].flags & 0xffff) <= 263) {
                sendRequest(0x10000 | pageKey, "period=" + ((Config.elements[key].flags & 0xffff) - 256) + "\r\n", true);
                return;
            }
            // 底栏 (或触摸弹出菜单) 的指标项: 图表页上如弹出菜单选中它一样切换指标, 不当作页面打开
            if (pageMode == 1 && (pageType == 0 || pageType == 131072) && key < Config.elements.length
                    && Config.elements[key].hasType(327680)
                    && (Config.elements[key].flags & 0xffff) >= 1 && (Config.elements[key].flags & 0xffff) <= 52) {
                runMenuItem(key);
                return;
            }

            super.handleKeyCommand(key, forceAction);

            if (handled)
                return;
            break;
        }
        if (pageMode == 1 && !forceAction) {
            pageType = Config.elements[pageKey].flags & 393216;
            if (pageType == 0) {
                confirmKey = (char) findKeyIndex(Config.elements[pageKey], key, 256, 263);
                findKeyIndex(Config.elements[pageKey], key, 1, 35);
                findKeyIndex(Config.elements[pageKey], key, 272, 279);
                selectedKey = (char) findKeyIndex(Config.elements[pageKey], key, 40, 45);
            }
        }

        choosePopupMenu(key);
    }

    /** 左软键的弹出菜单: key 的子菜单中的各项 (打开页面时, 返回到页面时) */
    private void choosePopupMenu(char key) {
        Element pItem;
        int index;
        if (Config.elements.length <= key) {
            return;
        }
        pItem = Config.elements[key];
        int count = 0;
        char tmpIds[] = new char[50];
        if (pItem.getCharCount() > 0) {
            for (index = 0; index < pItem.getCharCount(); index++)
                if (Config.elements[pItem.chars[index]].isKind3()) {
                    Element sub = Config.elements[pItem.chars[index]];
                    for (int i = 0; i < sub.getCharCount(); i++) {
                        tmpIds[count++] = sub.chars[i];
                    }
                }

            if (count > 0) {
                selectedItem = key;
                childIds = new char[count];
                System.arraycopy(tmpIds, 0, childIds, 0, count);
                return;
            }
            selectedItem = -1;
            return;
        }
        if (getCurrentItem().getCharCount() <= 0) {
            selectedItem = -1;
        }
    }

    /** 执行弹出菜单 (或底栏) 的项 selected: 图表页上的指标等图表命令直接执行, 其余同菜单键 */
    private void runMenuItem(int selected) {
        if (pageType == 0 && pageMode == 1) {
            if (Config.elements[selected].id == 9996) {
                dialogShown = true;
                inGrailPopup = false;
                buildInfoDialog(selectedTech);
                repaint();
            } else {
                int flags;
                if (((flags = Config.elements[selected].flags) & 0xff0000) == 327680) {
                    int tech;
                    if ((tech = flags & 0xffff) >= 1 && tech <= 52) {
                        if (tech == 41) {
                            tech = 47;
                            if (getCurrentItem().isIndex()) {
                                tech = 41;
                            }
                        }
                        if (extendedBars && tech == 1) {
                            tech = 2;
                        }
                        switchTech(tech);
                        inGrailPopup = false;
                        repaint();
                    } else if (tech >= 256 && tech <= 263) {
                        inGrailPopup = false;
                        handleKeyCommand((char) selected, true);
                    } else if (tech >= 272 && tech <= 279) {
                        inGrailPopup = false;
                        changeAdjustMode(tech);
                        repaint();
                    } else {
                        handleKeyCommand((char) selected, true);
                        inGrailPopup = false;
                    }
                } else {
                    handleKeyCommand((char) selected, true);
                    inGrailPopup = false;
                }
            }
        } else if (pageType == 131072) {
            int flags;
            int tech;
            if (((flags = Config.elements[selected].flags) & 0xff0000) == 327680
                    && (tech = flags & 0xffff) >= 1 && tech <= 52) {
                int nextTech;
                switch (tech) {
                case 50:
                case 51:
                    nextTech = getCurrentItem().id == 47 ? 51 : 50;
                    break;
                default:
                    nextTech = 16;
                    break;
                }
                switchTech(nextTech);
                inGrailPopup = false;
                repaint();
            } else {
                handleKeyCommand((char) selected, true);
                inGrailPopup = false;
            }
        } else {
            handleKeyCommand((char) selected, true);
            inGrailPopup = false;
        }
    }

    protected boolean handleMenuKey(int keyCode) {
        if (!hasBits(pageFlags, 2) && keyCode == Config.leftSoftKey && !Config.fullScreen
                && selectedItem > 0 && !flagPending) {
            inGrailPopup = true;
            buildPopupMenu();
            repaint();
            return true;
        }
        inGrailPopup = false;
        return super.handleMenuKey(keyCode);
    }

    public final boolean onMenuItemSelected(short index) {
        if (Config.fullScreen && pendingSelect && pendingKey && pageType == 0 && pageMode == 0) {
            pendingKey = false;
            if (selectedKey > '\0' && selectedKey < Config.elements.length) {
                Element menu = Config.elements[selectedKey];
                int flags;
                int tech;
                if (index >= 0 && index < menu.getCharCount()
                        && ((flags = Config.elements[menu.chars[index]].flags) & 0xff0000) == 327680
                        && (tech = flags & 0xffff) >= 40 && tech <= 45) {
                    keyPressed(Config.rightSoftKey);
                    if (tech == 41) {
                        tech = 47;
                        if (getCurrentItem().isIndex()) {
                            tech = 41;
                        }
                    }
                    switchTech(tech);
                    pendingSelect = false;
                    repaint();
                    return true;
                }
            }
        }
        return super.onMenuItemSelected(index);
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
        if (inGrailPopup) {
            popupMenu.paint(graphics);
            if (!Config.fullScreen || !Config.touchScreen) {
                drawToolbar(graphics, null, null);
            }
        }
        if (!Config.fullScreen && HexinMidlet.receiveExemplarData) {
            drawExemplar(graphics);
        }
        if (HexinMidlet.GetMidlet().grailInfoBox != null && !Config.fullScreen
                && (HexinMidlet.GetMidlet().isShowGrail || HexinMidlet.GetMidlet().isShowLandmine)) {
            HexinMidlet.GetMidlet().grailInfoBox.draw(graphics);
        }
        if (dialogShown && footerDialog != null) {
            footerDialog.draw(graphics);
        }
    }

    protected final void drawBackground(Graphics g) {
    }

    private int findKeyIndex(Element mitem, int menuKey,
            int start, int end) {
        if (mitem.chars != null) {
            for (int i = 0; i < mitem.getCharCount(); i++) {
                hitIndex = (char) menuKey;
                int n = findKeyIndex(Config.elements[mitem.chars[i]],
                        mitem.chars[i], start, end);
                if (n != -1)
                    return n;
            }
        }
        int func;
        if (Config.elements[menuKey].hasType(327680)
                && (func = Config.elements[menuKey].flags & 0x0000ffff) >= start && func <= end) {
            return hitIndex;
        }

        return -1;
    }

    public final void drawContent(Graphics graphics) {
        switch (pageMode) {
        case 1:
            drawTitle(graphics, pageTitle);
            if (!Config.fullScreen)
                drawToolbar(graphics, null, null);

            if (stockData != null) {
                StockData pData = stockData;
                Graphics g = graphics;
                if (!Config.fullScreen && (pageFlags & 4) != 0) {
                    pageFlags |= 1;
                    pageFlags &= ~0x4;
                    HexinMidlet.Cancel(2);
                }

                try {
                    synchronized (pData) {

                        if (needInit) {
                            createBuffers();
                            needInit = false;
                        }
                        if (bufferImage != null && bufferImage2 != null) {

                            if (needRedraw) {
                                if (pageType != 0 && pageType != 131072) {
                                    if (pageType == 262144 || pageType == 393216) {
                                        Graphics gcMain = bufferImage.getGraphics();
                                        gcMain.setColor(0);
                                        gcMain.fillRect(0, 0, bufferImage.getWidth(),
                                                bufferImage.getHeight());
                                        drawVolumeGrid(gcMain, 2);
                                        mainChart.drawSeries(gcMain, pData,
                                                IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                    }
                                } else {
                                    Graphics gcMain = bufferImage.getGraphics();
                                    Graphics gcSub = bufferImage2.getGraphics();

                                    gcMain.setColor(0);
                                    gcSub.setColor(0);
                                    gcMain.fillRect(0, 0, bufferImage.getWidth(),
                                            bufferImage.getHeight());
                                    gcSub.fillRect(0, 0, bufferImage2.getWidth(),
                                            bufferImage2.getHeight());

                                    // axis labels and grid of the main chart
                                    Graphics gridGraphics = gcMain;
                                    Element focusItem = getCurrentItem();
                                    boolean isKline = (focusItem.flags & 393216) == 0;
                                    int gridRows = isKline ? 3 : 2;
                                    int gridCols = isKline ? 1 : 4;

                                    int startX = bodyBounds[0] + 2;
                                    int startY = gridGraphics.getClipY();
                                    int endX = bodyBounds[1];
                                    int endY = startY + gridGraphics.getClipHeight();
                                    int width = endX - startX;
                                    int height = endY - startY;

                                    int ystep = height / gridRows;
                                    int y0 = startY;
                                    String vv;
                                    long valueStep = 0;
                                    long max = 0;
                                    long min = 0;

                                    if (mainChart != null && !mainChart.isEmpty()) {
                                        max = mainChart.maxValue;
                                        valueStep = (mainChart.maxValue - mainChart.minValue) / gridRows;
                                    }

                                    long[][] rows = mainChart.getData();
                                    if (pageType == 393216) {
                                        min = rows[0][computeBeginIndex()];
                                    } else if (pageType == 0) {
                                        min = 0;
                                    } else if (pageType == 131072) {
                                        min = stockData.startDate;
                                    }
                                    Font oldFont = gridGraphics.getFont();
                                    gridGraphics.setFont(Config.smallFont());

                                    gridGraphics.setStrokeStyle(Graphics.DOTTED);
                                    gridGraphics.setColor(0xff0000);
                                    for (int i = 0; i <= gridRows; i++) {
                                        if (pageType == 393216) {
                                            vv = NumberUtil.formatDecimal((max - min) * 100,
                                                    mainChart.scale, 2) + '%';
                                        } else {
                                            vv = NumberUtil.formatDecimal(max,
                                                    mainChart.scale,
                                                    mainChart.decimals);
                                        }

                                        gridGraphics.setColor((max == min) ? 0xffffff
                                                : ((max < min) ? 0xaa00 : 0xaa0000));
                                        int yOffset = 0;
                                        if (i == gridRows && !isKline)
                                            yOffset = gridGraphics.getFont().getHeight();
                                        gridGraphics.drawString(vv, startX + 1, y0 - yOffset,
                                                Graphics.TOP | Graphics.LEFT);
                                        gridGraphics.setColor(0xff0000);

                                        if (i < gridRows)
                                            gridGraphics.drawLine(startX, y0, endX, y0);
                                        y0 += ystep;
                                        max -= valueStep;
                                    }
                                    int xstep = width / gridCols;
                                    int x0 = startX + xstep;

                                    for (int i = 0; i < gridCols - 1; i++) {
                                        gridGraphics.setStrokeStyle(((i % 2 != 0) ? Graphics.SOLID
                                                : Graphics.DOTTED));
                                        gridGraphics.drawLine(x0, startY, x0, endY);
                                        x0 += xstep;
                                    }
                                    gridGraphics.setColor(0xff0000);
                                    gridGraphics.setStrokeStyle(Graphics.SOLID);
                                    gridGraphics.drawRect(bodyBounds[0], startY,
                                            bodyBounds[1] - bodyBounds[0], height);
                                    gridGraphics.setFont(oldFont);

                                    drawSingleGrid(gcSub, 1);

                                    if (pageType == 0) {
                                        mainChart.drawBase(gcMain, pData,
                                                IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                        if (subChart.chartType == 1) {
                                            subChart.drawVolumeBars(gcSub, pData,
                                                    IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                        } else if (subChart.chartType == 40) {
                                            subChart.drawOscillator(gcSub, compareData,
                                                    IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                        } else if (subChart.chartType != 41
                                                && subChart.chartType != 47) {
                                            if (subChart.chartType == 45) {
                                                if (compareData != null && compareData.techData != null)
                                                    subChart.drawNotice(gcSub, compareData);
                                                else
                                                    subChart.drawMainSeries(gcSub, pData,
                                                            IndicatorChart.beginIndex,
                                                            IndicatorChart.totalCount, 0xff00, 0xff00ff);
                                            }
                                        } else if (compareData != null && compareData.techData != null) {
                                            subChart.drawNotice(gcSub, compareData);
                                        } else {
                                            subChart.drawMainSeries(gcSub, pData,
                                                    IndicatorChart.beginIndex,
                                                    IndicatorChart.totalCount, 0xff0000, 0xff00);
                                        }
                                    }

                                    mainChart.drawSeries(gcMain, pData,
                                            IndicatorChart.beginIndex, IndicatorChart.totalCount);

                                    if (selectedTech >= 40 && compareData != null && compareData.techData != null)
                                        subChart.drawNotice(gcSub, compareData);
                                    else
                                        subChart.drawSeries(gcSub, pData,
                                                IndicatorChart.beginIndex, IndicatorChart.totalCount);

                                    drawLandmines(gcMain);
                                }
                                needRedraw = false;
                            } else if (panelDirty) {
                                Graphics gcSub = bufferImage2.getGraphics();
                                gcSub.setColor(0);
                                gcSub.fillRect(0, 0, bufferImage2.getWidth(),
                                        bufferImage2.getHeight());

                                drawSingleGrid(gcSub, 1);
                                if (subChart.chartType == 1)
                                    subChart.drawVolumeBars(gcSub, pData,
                                            IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                subChart.drawSeries(gcSub, pData,
                                        IndicatorChart.beginIndex, IndicatorChart.totalCount);
                                panelDirty = false;
                            }

                            if (pageType != 262144 && pageType != 393216) {
                                g.drawImage(bufferImage, 0, rowBounds[0],
                                        Graphics.TOP | Graphics.LEFT);
                                g.drawImage(bufferImage2, 0, rowBounds[2],
                                        Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setColor(0);
                                g.fillRect(0, rowBounds[0], bufferImage.getWidth(),
                                        bufferImage.getHeight());
                                g.drawImage(bufferImage, 0, rowBounds[0],
                                        Graphics.TOP | Graphics.LEFT);
                            }

                            if (pageType == 0) {
                                drawKlineInfo(g);
                            } else if (pageType == 131072) {
                                drawTrendInfo(g);
                            } else if (pageType == 262144 || pageType == 393216) {
                                Graphics gc = g;
                                if (IndicatorChart.totalCount > 0) {
                                    long[][] rows = stockData.records;
                                    int crossX = cursorX();
                                    int color1 = 0xff0000;
                                    int color2 = 0xff00;

                                    mainChart.setFormat(4, stockData.decimals);

                                    Font oldFont = gc.getFont();
                                    gc.setFont(Config.smallFont());

                                    int x = bodyBounds[0];
                                    int y = rowBounds[0];
                                    int y2 = rowBounds[3];
                                    int dataIndex = (!crosshairOn || IndicatorChart.cursorIndex < IndicatorChart.beginIndex
                                            || IndicatorChart.cursorIndex >= IndicatorChart.totalCount)
                                            ? (IndicatorChart.totalCount - 1) : IndicatorChart.cursorIndex;

                                    if (mainChart.labels[0] != null
                                            && !mainChart.labels[0].equals("")) {

                                        if (mainChart.chartType == 17) {
                                            long xval = rows[dataIndex][0];
                                            String tmpStr = new StringBuffer()
                                                    .append(mainChart.labels[0])
                                                    .append(":").toString()
                                                    + NumberUtil.formatDecimal(xval,
                                                            mainChart.scale,
                                                            mainChart.decimals);
                                            gc.setColor(mainChart.colors[0]);
                                            gc.drawString(tmpStr, x, y, Graphics.BOTTOM | Graphics.LEFT);
                                        } else if (mainChart.chartType == 18) {
                                            long xval = rows[dataIndex][0];
                                            String tmpStr = new StringBuffer()
                                                    .append(mainChart.labels[0])
                                                    .append(":").toString()
                                                    + NumberUtil.formatDecimal(xval,
                                                            mainChart.scale,
                                                            mainChart.decimals);
                                            gc.setColor(mainChart.colors[0]);
                                            gc.drawString(tmpStr, x, y, Graphics.BOTTOM | Graphics.LEFT);
                                            x += gc.getFont().stringWidth(tmpStr) + 4;
                                            long xval2 = rows[dataIndex][2];
                                            String formatted = NumberUtil.formatDecimal(xval2,
                                                    mainChart.scale,
                                                    mainChart.decimals);
                                            tmpStr = new StringBuffer()
                                                    .append(mainChart.title)
                                                    .append(":").toString()
                                                    + formatted.substring(0, formatted.indexOf('.'));
                                            gc.setColor(mainChart.colors[1]);
                                            gc.drawString(tmpStr, x, y, Graphics.BOTTOM | Graphics.LEFT);
                                        }

                                        gc.setColor(color1);
                                        gc.drawString(new StringBuffer().append("")
                                                .append(rows[computeBeginIndex()][1]).toString(),
                                                bodyBounds[0], y2, Graphics.TOP | Graphics.LEFT);
                                        gc.drawString(new StringBuffer().append("")
                                                .append(rows[IndicatorChart.totalCount - 1][1]).toString(),
                                                bodyBounds[1], y2, Graphics.TOP | Graphics.RIGHT);

                                        if (crosshairOn && IndicatorChart.cursorIndex >= 0 && crossX > 0) {
                                            int digitWidth = gc.getFont().charWidth('8');
                                            int lineStep = gc.getFont().getHeight() - textPad;

                                            long lastClose = IndicatorChart.cursorIndex > 0
                                                    ? rows[IndicatorChart.cursorIndex - 1][0]
                                                    : rows[IndicatorChart.cursorIndex][0];
                                            int digit = stockData.decimals;
                                            boxHeight = lineStep * 5 + rowPad;
                                            boxWidth = (digitWidth << 3) + colPad;
                                            String[] array = new String[5];

                                            String s = String.valueOf(rows[IndicatorChart.cursorIndex][1]);
                                            if (s.length() > 8) {
                                                s = s.substring(s.length() - 8, s.length());
                                            }
                                            array[0] = s;

                                            int ow;
                                            if ((ow = gc.getFont().stringWidth(
                                                    new StringBuffer().append("").append(array[0])
                                                            .toString())) > boxWidth)
                                                boxWidth = ow;

                                            long curData = rows[IndicatorChart.cursorIndex][0];
                                            if (curData != 0) {
                                                array[1] = NumberUtil.formatDecimal(curData, 4, digit);
                                            } else {
                                                array[1] = "-";
                                            }
                                            if ((ow = gc.getFont().stringWidth(
                                                    new StringBuffer().append("\u503c ").append(array[1])
                                                            .toString())) > boxWidth)
                                                boxWidth = ow;

                                            if (curData != 0) {
                                                array[2] = NumberUtil.formatDecimal(lastClose, 4, digit);
                                            } else {
                                                array[2] = "-";
                                            }
                                            if ((ow = gc.getFont().stringWidth(
                                                    new StringBuffer().append("\u6628 ").append(array[2])
                                                            .toString())) > boxWidth)
                                                boxWidth = ow;

                                            if (curData != 0) {
                                                array[3] = NumberUtil.formatDecimal(curData - lastClose, 4, digit);
                                            } else {
                                                array[3] = "-";
                                            }
                                            if ((ow = gc.getFont().stringWidth(
                                                    new StringBuffer().append("\u589e ").append(array[3])
                                                            .toString())) > boxWidth)
                                                boxWidth = ow;

                                            if (curData != 0) {
                                                array[4] = new StringBuffer().append(
                                                        NumberUtil.formatDecimal(
                                                                (curData - lastClose) * 1000000 / lastClose,
                                                                4, 2)).append("%").toString();
                                            } else {
                                                array[4] = "-";
                                            }
                                            if ((ow = gc.getFont().stringWidth(
                                                    new StringBuffer().append("\u5e45 ").append(array[4])
                                                            .toString())) > boxWidth)
                                                boxWidth = ow;

                                            boxWidth += 2;

                                            if (boxWidth > (bodyBounds[1] - bodyBounds[0]) / 2)
                                                boxWidth = (bodyBounds[1] - bodyBounds[0]) / 2;

                                            int ybase = boxTop;

                                            int hx;
                                            if (crossX < Config.screenWidth / 2) {
                                                hx = bodyBounds[1] - boxWidth - 2;
                                            } else {
                                                hx = bodyBounds[0];
                                            }

                                            ow = hx + boxWidth;
                                            boxLeft = hx;
                                            gc.setColor(color1);
                                            gc.drawRect(hx + 1, ybase + 1, boxWidth, boxHeight);

                                            gc.setColor(0);
                                            gc.fillRect(hx + 2, ybase + 2, boxWidth - 1, boxHeight - 1);

                                            hx += 2;
                                            ybase += 2;

                                            gc.setColor(0xffffff);
                                            gc.drawString(array[0], ow, ybase, Graphics.TOP | Graphics.RIGHT);
                                            int oy = ybase + lineStep;
                                            gc.setColor(0xffffff);
                                            gc.drawString("\u503c", hx, oy, Graphics.TOP | Graphics.LEFT);

                                            long current = rows[IndicatorChart.cursorIndex][0];
                                            if (current != 0) {
                                                gc.setColor((current > lastClose) ? color1 : color2);
                                            } else {
                                                gc.setColor(0xc8c8c8);
                                            }
                                            gc.drawString(array[1], ow, oy, Graphics.TOP | Graphics.RIGHT);

                                            oy += lineStep;
                                            gc.setColor(0xffffff);
                                            gc.drawString("\u6628", hx, oy, Graphics.TOP | Graphics.LEFT);
                                            if (current == 0)
                                                gc.setColor(0xc8c8c8);
                                            gc.drawString(array[2], ow, oy, Graphics.TOP | Graphics.RIGHT);

                                            oy += lineStep;
                                            gc.setColor(0xffffff);
                                            gc.drawString("\u589e", hx, oy, Graphics.TOP | Graphics.LEFT);
                                            if (current != 0) {
                                                gc.setColor((current > 0) ? color1 : color2);
                                            } else {
                                                gc.setColor(0xc8c8c8);
                                            }
                                            gc.drawString(array[3], ow, oy, Graphics.TOP | Graphics.RIGHT);

                                            oy += lineStep;
                                            gc.setColor(0xffffff);
                                            gc.drawString("\u5e45", hx, oy, Graphics.TOP | Graphics.LEFT);
                                            if (current != 0) {
                                                gc.setColor((current > lastClose) ? color1 : color2);
                                            } else {
                                                gc.setColor(0xc8c8c8);
                                            }
                                            gc.drawString(array[4], ow, oy, Graphics.TOP | Graphics.RIGHT);
                                        }

                                        if (crosshairOn) {
                                            drawCursorLine(gc, crossX);
                                            drawDateLabel(gc, crossX, new StringBuffer()
                                                    .append("").append(rows[dataIndex][1]).toString());
                                        }

                                        gc.setFont(oldFont);
                                    }
                                }
                            }
                        }
                    }

                    if (pageType == 131072 || pageType == 262144 || pageType == 393216)
                        PageCanvas.showTitleBar = false;
                    PageCanvas.drawTitle(g, chartTitle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            break;
        default:
            super.drawContent(graphics);
            break;
        }
    }

    public KlineCanvas(Display display) {
        super(display);
        try {
            byte data[] = PacketBuffer.loadFromStore("tech");
            if (data == null) {
                for (int i = 0; i < techParams.length; i++) {
                    for (int j = 0; j < techParams[0].length; j++) {
                        techParams[i][j] = factoryParams[i][j];
                    }
                }
            } else {
                int t = 0;
                for (int i = 0; i < techParams.length; i++) {
                    for (int j = 0; j < techParams[0].length; j++) {
                        techParams[i][j] = PacketBuffer.readLe(data, t, 4);
                        t += 4;
                    }
                }
            }
        } catch (Exception ex) {
        }
        createBuffers();
    }

    public synchronized void handlePacket(int recordTypeId,
            char key, DataTable record) {

        if (record.getKind() == 2) {

            headerFlag = 0;
            StockData pFile = (StockData) record;

            lastRecordType = recordTypeId;
            if (key != pageKey) {
                handleKeyCommand(key, false);
            }
            requestKey = '\uffff';
            // 进入图表页: 按页面建立主图、副图
            if (pageMode != 1 || mainChart == null || chartKey != pageKey) {
                chartKey = pageKey;
                pageMode = 1;
                applyElement(getCurrentItem());
            }
            boolean bFurther = false;
            boolean bJustReset = false;
            try {
                int type = 0;
                if (pFile.m_longKlineType != 0) {
                    type = Math.abs((int) pFile.m_longKlineType);
                }
                new StringBuffer().append("m_nCurDataID = ").append(curDataId)
                        .append(" / pFile.m_nCurDataID = ").append(pFile.m_nCurDataID).toString();
                StockData subData = new StockData();
                subData.techData = pFile.techData; // 未订购等提示 (drawNotice)
                if (stockData != null
                        && stockData.m_isIncrement == pFile.m_isIncrement
                        && (HexinMidlet.GetMidlet().getLastPackageID() == -1
                                || stockData.m_nCurDataID == pFile.m_nCurDataID
                                && stockData.m_nCurDataID != -1)) {

                    bFurther = true;
                    if (pageType == 131072) {
                        stockData.appendRecords(pFile, pFile.getRowOffset(), pFile.getRowCount());
                    } else if (pageType == 0) {
                        stockData.records = rawRecords;
                        stockData.mergeRecords(pFile);
                        adjustRecords(stockData.records);
                    }

                    subData = stockData;
                    pFile = null;

                    if (IndicatorChart.cursorIndex == IndicatorChart.totalCount - 1 || !crosshairOn) {
                        IndicatorChart.cursorIndex = stockData.getRowCount() - 1;
                    }
                } else if (pFile.m_isIncrement && !pFile.m_bIsComplement) {

                    bJustReset = true;
                    IndicatorChart.beginIndex = 0;
                    subData.records = pFile.bufRecords;
                    subData.rowCount = pFile.rowCount;

                    setCompareData(subData);

                    stockData.refCount--;
                    if (pageType != 131072) {
                        mainChart.loadData(stockData);
                        mainChart.computeRange(stockData);
                        needRedraw = true;
                        return;
                    }
                    if (selectedTech == 51 || selectedTech == 50) {
                        stockData = pFile;
                    }
                } else if (pFile.m_isIncrement && pFile.m_bIsComplement) {

                    bJustReset = true;
                    stockData = (StockData) record;

                    subData.records = stockData.bufRecords;
                    subData.rowCount = stockData.rowCount;

                    compareData = subData;
                    subChart.setCount(subData.getRowCount());
                    subChart.loadData(subData);
                    subChart.computeRange(subData);

                    stockData.refCount--;
                    curDataId = stockData.m_nCurDataID;

                    adjustRecords(stockData.records);
                    IndicatorChart.cursorIndex = stockData.getRowCount() - 1;
                    crosshairOn = false;
                    resetBoxOrigin();
                    if (selectedTech < 40 || selectedTech > 52) {
                        selectedTech = 40;
                    }
                } else {
                    IndicatorChart.reset();
                    stockData = pFile;
                    subData = stockData;

                    curDataId = stockData.m_nCurDataID;

                    adjustRecords(stockData.records);
                    IndicatorChart.cursorIndex = stockData.getRowCount() - 1;
                    crosshairOn = false;
                    resetBoxOrigin();
                }

                int nTotal = stockData.getRowCount();

                if (IndicatorChart.totalCount != nTotal) {
                    IndicatorChart.trendSlots = stockData.totalDuration;
                    layoutColumns();
                    mainChart.setCount(nTotal);
                    subChart.setCount(nTotal);
                }
                IndicatorChart.totalCount = nTotal;

                if (mainChart != null) {
                    IndicatorChart.totalCount = nTotal;
                    mainChart.setCount(nTotal);
                    mainChart.loadData(stockData);
                    mainChart.computeRange(stockData);
                    mainChart.setFormat(4, stockData.decimals);

                    if (pageType == 131072) {
                        highValue = ((StockData) record).maxValue >= highValue
                                ? ((StockData) record).maxValue : mainChart.maxValue;
                        lowValue = ((StockData) record).minValue <= lowValue
                                ? ((StockData) record).minValue : mainChart.minValue;

                        long base_value = stockData.startDate;
                        long xVal = Math.max(mainChart.maxValue - base_value,
                                base_value - mainChart.minValue);
                        mainChart.maxValue = base_value + xVal;
                        mainChart.minValue = base_value - xVal;
                    }

                    if (pageType == 131072) {
                        chartTitle = stockData.name + "" + stockData.title2;
                    } else if (pageType == 0) {
                        chartTitle = stockData.name;
                        if (selectedTech != 19) {
                            chartTitle = chartTitle + "-" + periodLabels[stockData.period];
                        }
                    } else if (pageType == 262144 || pageType == 393216) {
                        chartTitle = stockData.name + " " + stockData.title2;
                    }
                }

                if (subChart != null) {
                    if (selectedTech >= 40 && selectedTech <= 52
                            && !bFurther && !bJustReset) {
                        switchTech(selectedTech);
                    }

                    if (selectedTech < 40 || selectedTech > 47 || !bFurther) {
                        boolean flag = true;
                        if (selectedTech >= 40 && selectedTech <= 47
                                && pFile != null
                                && pFile.m_bIsComplement
                                && !pFile.m_isIncrement) {
                            flag = false;
                        }
                        if (flag) {
                            subChart.setCount(nTotal);
                            subChart.loadData(subData);
                            subChart.computeRange(subData);
                        }
                    }
                }

                if (stockData.m_bChanged) {
                    if (pageType == 0) {
                        switchTech(2);
                        needInit = true;
                    } else if (pageType == 131072) {
                        needInit = true;
                    }
                } else {
                    needInit = true;
                }

                extendedBars = stockData.m_bChanged
                        || pageType == 262144
                        || pageType == 393216;
                needRedraw = true;
                repaint(); // 应答的页面已是当前页时, 没有换页带来的重画
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        super.handlePacket(recordTypeId, key, record);

        if (record.getKind() == 1) {
            StockData pack = (StockData) record;

            mainPage.setPageId(pack.pageId);
            mainPage.pageTypeCode = pack.pageTypeCode;

            if (pack.getNote() != null) {
                mainPage.setNoteVisible(true);
                mainPage.setNote(pack.getNote());
            } else {
                mainPage.setNoteVisible(false);
            }

            if (mainPage instanceof ForecastChart) {
                ForecastChart panel = (ForecastChart) mainPage;
                panel.setForecast(pack.forecastYearA,
                        pack.forecastYearB,
                        pack.forecastTextA,
                        pack.forecastTextB);
                panel.resetPoints();
            }

            if (mainPage instanceof StockRatingPanel) {
                StockRatingPanel panel = (StockRatingPanel) mainPage;
                panel.resetPoints();
            }

            if (mainPage instanceof TabBar) {
                ((TabBar) mainPage).loadColumns(pack.getLabels());
            }
            return;
        }
    }

    // Aligns the rows of the indicator data to the dates of the main data.
    private void setCompareData(StockData pData) {
        compareData = pData;
        if (stockData == null || stockData.records == null
                || stockData.records.length <= 0)
            return;
        int rowCount = stockData.records.length;
        if (compareData == null || compareData.records == null
                || compareData.records.length <= 0)
            return;
        int colCount = compareData.records[0].length;

        if (stockData != compareData) {
            long tmpData[][] = new long[rowCount][colCount];
            for (int i = 0; i < rowCount; i++) {
                boolean isFind = false;
                for (int j = 0; j < compareData.records.length; j++) {
                    if (stockData.records[i][1] == compareData.records[j][1]) {
                        for (int k = 0; k < colCount; k++) {
                            tmpData[i][k] = compareData.records[j][k];
                        }
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    for (int k = 0; k < colCount; k++) {
                        if (k == 1)
                            tmpData[i][k] = stockData.records[i][k];
                        else
                            tmpData[i][k] = -2147483648L;
                    }
                }
            }
            compareData.records = tmpData;
            compareData.rowCount = rowCount;
        }

        subChart.setCount(stockData.getRowCount());
        subChart.loadData(compareData);
        subChart.computeRange(compareData);
    }

    private int resetRange(int level, boolean isOriginal) {
        IndicatorChart.zoomLevel = level;
        if (level >= IndicatorChart.BAR_WIDTHS.length) {
            IndicatorChart.zoomLevel = IndicatorChart.BAR_WIDTHS.length - 1;
        }
        layoutColumns();

        return IndicatorChart.visibleCount;
    }

    // Computes the x position of every visible data column.
    private void layoutColumns() {
        int w = bodyBounds[1] - bodyBounds[0];
        int x0 = bodyBounds[0];
        int x1 = bodyBounds[1];

        if (pageType == 131072) {
            if (IndicatorChart.trendSlots <= 0)
                return;
            int count = Math.max(IndicatorChart.trendSlots, stockData.getRowCount());

            IndicatorChart.xPositions = new int[count];
            int step = (100 * (w - 2)) / (count - 1);
            int x = (x0 + 1) * 100;
            for (int i = 0; i < count; i++) {
                IndicatorChart.xPositions[i] = (x + 50) / 100;
                if (IndicatorChart.xPositions[i] >= x1)
                    IndicatorChart.xPositions[i] = x1;
                x += step;
            }
            return;
        }
        if (pageType == 0 || pageType == 262144 || pageType == 393216) {
            IndicatorChart.visibleCount = (w - 2) / IndicatorChart.barSteps[IndicatorChart.zoomLevel];
            if (IndicatorChart.visibleCount <= 0)
                return;
            // 缩放后仍显示最新的柱, 十字线留在显示的柱上
            if (IndicatorChart.cursorIndex < computeBeginIndex())
                IndicatorChart.cursorIndex = IndicatorChart.beginIndex;
            IndicatorChart.xPositions = new int[IndicatorChart.visibleCount + 1];
            IndicatorChart.xPositions[0] = x0 + (IndicatorChart.BAR_WIDTHS[IndicatorChart.zoomLevel] / 2) + 2;
            for (int i = 1; i < IndicatorChart.visibleCount; i++) {
                IndicatorChart.xPositions[i] = IndicatorChart.xPositions[i - 1]
                        + IndicatorChart.barSteps[IndicatorChart.zoomLevel];
            }
            IndicatorChart.xPositions[IndicatorChart.visibleCount] = x1;
        }
    }

    protected final void applyElement(Element pItem) {
        int lastPageType = pageType;
        pageType = pItem.flags & 393216;

        chartTitle = "";
        curDataId = -1;
        appliedForwardMode = 0;
        forwardMode = leftAxisFixed ? 0 : 10;
        appliedBackwardMode = 0;
        backwardMode = rightAxisFixed ? 0 : 10;
        layoutRows();
        if (PageRedirect.enabled) {
            if (stockData != null) {
                stockData.records = null;
            }
            needRedraw = true;
        }
        if (lastPageType != 131072 && lastPageType != 0) {
            if (lastPageType == 262144 || lastPageType == 393216) {
                if (pageType != 131072 && pageType != 0) {
                    needInit = false;
                } else {
                    needInit = true;
                }
            }
        } else if (pageType != 262144 && pageType != 393216) {
            needInit = false;
        } else {
            needInit = true;
        }
        switch (pageType) {

        case 0:
            if (selectedTech >= 40 && selectedTech <= 47) {
                if (pItem.id == 46 && selectedTech != 41) {
                    selectedTech = 1;
                }
                if (pItem.id == 48 && selectedTech == 41) {
                    selectedTech = 47;
                }
            } else if (pItem.id == 379) {
                selectedTech = 19;
            } else if (keyRepeatAllowed) {
                selectedTech = 30;
            } else if (selectedTech < 1 || selectedTech >= 13) {
                selectedTech = 1;
            }

            mainChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[1] - rowBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[2] });

            mainChart.setType(13);
            subChart.setType(selectedTech);

            resetRange(1, true);
            return;

        case 131072:
            if (selectedTech == 50 || selectedTech == 51) {
                if (pItem.id == 47) {
                    selectedTech = 51;
                }
                if (pItem.id == 45) {
                    selectedTech = 50;
                }
                if (pItem.id != 47 && pItem.id != 45) {
                    selectedTech = 16;
                }
            } else {
                selectedTech = 16;
            }

            mainChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[1] - rowBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[2] });

            if (pItem.isIndex()) {
                mainChart.setType(15);
            } else {
                mainChart.setType(14);
            }
            subChart.setType(selectedTech);
            return;

        case 262144:
            selectedTech = 17;
            mainChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[2] });

            mainChart.setType(17);

            resetRange(1, true);
            return;

        case 393216:
            selectedTech = 18;

            mainChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0,
                    bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[2] });

            mainChart.setType(18);

            resetRange(1, true);
            break;

        default:
            break;
        }
    }

    private void refreshCharts() {
        if (stockData == null) {
            return;
        }
        layoutColumns();
        mainChart.computeRange(stockData);
        if (selectedTech >= 40 && selectedTech <= 52) {
            subChart.computeRange(compareData);
        } else {
            subChart.computeRange(stockData);
        }
        needRedraw = true;
        repaint();
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        onShowChanged(false);
    }

    public void onShowChanged(boolean on) {
        if (on) {
            super.onShowChanged(on);
        }
        if (pageMode == 1 || pageType == 0
                || pageType == 131072
                || pageType == 262144
                || pageType == 393216) {

            createBuffers();
            refreshCharts();
            layoutColumns();

            if (mainChart != null) {
                if (pageType != 262144 && pageType != 393216) {
                    mainChart.setBounds(new int[] { 0, 0,
                            bodyBounds[1] - bodyBounds[0], rowBounds[1] - rowBounds[0] });
                } else {
                    mainChart.setBounds(new int[] { 0, 0,
                            bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[0] });
                }
                mainChart.computeRange(stockData);

                if (pageType == 131072) {
                    long base_value = stockData.startDate;
                    long xVal = Math.max(mainChart.maxValue - base_value,
                            base_value - mainChart.minValue);
                    mainChart.maxValue = base_value + xVal;
                    mainChart.minValue = base_value - xVal;
                }
            }
            if (subChart != null) {
                subChart.setBounds(new int[] { 0, 0,
                        bodyBounds[1] - bodyBounds[0], rowBounds[3] - rowBounds[2] });
                if (subChart.chartType >= 40 && subChart.chartType < 50
                        && compareData != null) {
                    subChart.computeRange(compareData);
                } else {
                    subChart.computeRange(stockData);
                }
            }

            needInit = true;
            panelDirty = true;
            needRedraw = true;
        }
        if (dialogShown) {
            if (footerDialog == null) {
                buildInfoDialog(selectedTech);
            } else {
                footerDialog.setBounds(dialogBounds());
                footerDialog.setContent(footerDialog.getContent());
            }
        }
        if (HexinMidlet.receiveExemplarData) {
            getExemplarBox().setContent(getExemplarBox().getContent());
        }
    }

    // Re-applies the ex-rights table to the price columns when the adjustment
    // state changes from iLastRight to iRight.
    private void applyForwardAdjust(long[][] toAdjust, int rowofBegin,
            int rowofEnd, long[][] allProp, int iLastRight,
            int iRight) {

        if ((toAdjust == null) || (allProp == null)) {
            return;
        }

        int i = 0;

        int len = allProp[0].length;
        long exDate;
        switch (iRight - iLastRight) {

        case -10:
            for (i = 0; i < len; i++) {
                exDate = allProp[0][i];
                for (int ii = rowofBegin; ii < rowofEnd; ii++) {
                    long data = toAdjust[ii][1];
                    if (data > 100000000L) {
                        data = data / 10000 + 19900000;
                    }
                    if (exDate > data) {
                        toAdjust[ii][5] = toAdjust[ii][5]
                                * (10000 + allProp[4][i] + allProp[3][i]) / 10000
                                + (allProp[2][i] - allProp[1][i] * allProp[3][i] / 10000);
                        toAdjust[ii][3] = toAdjust[ii][3]
                                * (10000 + allProp[4][i] + allProp[3][i]) / 10000
                                + (allProp[2][i] - allProp[1][i] * allProp[3][i] / 10000);
                        toAdjust[ii][4] = toAdjust[ii][4]
                                * (10000 + allProp[4][i] + allProp[3][i]) / 10000
                                + (allProp[2][i] - allProp[1][i] * allProp[3][i] / 10000);
                        toAdjust[ii][2] = toAdjust[ii][2]
                                * (10000 + allProp[4][i] + allProp[3][i]) / 10000
                                + (allProp[2][i] - allProp[1][i] * allProp[3][i] / 10000);
                    }
                }
            }
            break;

        case -9:
            applyForwardAdjust(toAdjust, rowofBegin, rowofEnd, allProp, 10, 0);
            applyForwardAdjust(toAdjust, rowofBegin, rowofEnd, allProp, 0, 1);
            break;

        case 1:
            for (i = len - 1; i >= 0; i--) {
                exDate = allProp[0][i];
                for (int ii = rowofBegin; ii < rowofEnd; ii++) {
                    long data = toAdjust[ii][1];
                    if (data > 100000000L) {
                        data = data / 10000 + 19900000;
                    }
                    if (exDate <= data) {
                        toAdjust[ii][5] = (toAdjust[ii][5] * (10000 + allProp[4][i] + allProp[3][i])
                                - allProp[1][i] * allProp[3][i] / 10000 + allProp[2][i]) / 10000;
                        toAdjust[ii][3] = (toAdjust[ii][3] * (10000 + allProp[4][i] + allProp[3][i])
                                - allProp[1][i] * allProp[3][i] / 10000 + allProp[2][i]) / 10000;
                        toAdjust[ii][4] = (toAdjust[ii][4] * (10000 + allProp[4][i] + allProp[3][i])
                                - allProp[1][i] * allProp[3][i] / 10000 + allProp[2][i]) / 10000;
                        toAdjust[ii][2] = (toAdjust[ii][2] * (10000 + allProp[4][i] + allProp[3][i])
                                - allProp[1][i] * allProp[3][i] / 10000 + allProp[2][i]) / 10000;
                    }
                }
            }
            break;

        case 9:
            applyForwardAdjust(toAdjust, rowofBegin, rowofEnd, allProp, 1, 0);
            applyForwardAdjust(toAdjust, rowofBegin, rowofEnd, allProp, 0, 10);
            break;

        case 10:
            for (i = len - 1; i >= 0; i--) {
                exDate = allProp[0][i];
                for (int ii = rowofEnd - 1; ii >= rowofBegin; ii--) {
                    long data = toAdjust[ii][1];
                    if (data > 100000000L) {
                        data = data / 10000 + 19900000;
                    }
                    if (exDate > data) {
                        toAdjust[ii][5] = (toAdjust[ii][5] + allProp[1][i] * allProp[3][i] / 10000
                                - allProp[2][i]) * 10000 / (10000 + allProp[4][i] + allProp[3][i]);
                        toAdjust[ii][3] = (toAdjust[ii][3] + allProp[1][i] * allProp[3][i] / 10000
                                - allProp[2][i]) * 10000 / (10000 + allProp[4][i] + allProp[3][i]);
                        toAdjust[ii][4] = (toAdjust[ii][4] + allProp[1][i] * allProp[3][i] / 10000
                                - allProp[2][i]) * 10000 / (10000 + allProp[4][i] + allProp[3][i]);
                        toAdjust[ii][2] = (toAdjust[ii][2] + allProp[1][i] * allProp[3][i] / 10000
                                - allProp[2][i]) * 10000 / (10000 + allProp[4][i] + allProp[3][i]);
                    }
                }
            }
            break;

        default:
            break;
        }
        appliedForwardMode = iRight;
    }

    private static void applyBackwardAdjust(long[][] toAdjust, int rowofBegin,
            int rowofEnd, long[][] allProp, int iLastRight,
            int iRight) {

        if ((toAdjust == null) || (allProp == null))
            return;

        int i = 0;
        int len = allProp[0].length;
        long exDate;
        switch (iRight - iLastRight) {

        case -10:
            for (i = 0; i < len; i++) {
                exDate = allProp[0][i];
                for (int ii = 0; ii < rowofEnd; ii++) {
                    long data = toAdjust[ii][1];
                    if (data > 100000000L) {
                        data = data / 10000 + 19900000;
                    }
                    if (exDate > data) {
                        toAdjust[ii][5] = toAdjust[ii][5]
                                * (10000 + allProp[2][i]) / 10000 + allProp[1][i];
                        toAdjust[ii][3] = toAdjust[ii][3]
                                * (10000 + allProp[2][i]) / 10000 + allProp[1][i];
                        toAdjust[ii][4] = toAdjust[ii][4]
                                * (10000 + allProp[2][i]) / 10000 + allProp[1][i];
                        toAdjust[ii][2] = toAdjust[ii][2]
                                * (10000 + allProp[2][i]) / 10000 + allProp[1][i];
                    }
                }
            }
            break;

        case 10:
            for (i = len - 1; i >= 0; i--) {
                exDate = allProp[0][i];
                for (int ii = rowofEnd - 1; ii >= 0; ii--) {
                    long data = toAdjust[ii][1];
                    if (data > 100000000L) {
                        data = data / 10000 + 19900000;
                    }
                    if (exDate > data) {
                        toAdjust[ii][5] = (toAdjust[ii][5] - allProp[1][i])
                                * 10000 / (10000 + allProp[2][i]);
                        toAdjust[ii][3] = (toAdjust[ii][3] - allProp[1][i])
                                * 10000 / (10000 + allProp[2][i]);
                        toAdjust[ii][4] = (toAdjust[ii][4] - allProp[1][i])
                                * 10000 / (10000 + allProp[2][i]);
                        toAdjust[ii][2] = (toAdjust[ii][2] - allProp[1][i])
                                * 10000 / (10000 + allProp[2][i]);
                    }
                }
            }
            break;

        default:
            break;
        }
        appliedBackwardMode = iRight;
    }

    // 前/后复权: 每种状态都由不复权的原始记录算出, 原始记录留在 rawRecords
    private void adjustRecords(long[][] raw) {
        rawRecords = raw;
        stockData.records = new long[raw.length][];
        for (int i = 0; i < raw.length; i++) {
            stockData.records[i] = new long[raw[i].length];
            System.arraycopy(raw[i], 0, stockData.records[i], 0, raw[i].length);
        }
        applyForwardAdjust(stockData.records, 0, stockData.getRowCount(), stockData.indexTableA, 0, forwardMode);
        applyBackwardAdjust(stockData.records, 0, stockData.getRowCount(), stockData.indexTableB, 0, backwardMode);
    }

    protected final void changeAdjustMode(int typeId) {

        switch (typeId) {
        case 272:
            forwardMode = 0;
            leftAxisFixed = true;
            break;

        case 273:
            forwardMode = 10;
            leftAxisFixed = false;
            break;

        case 276:
            backwardMode = 0;
            rightAxisFixed = true;
            break;

        case 277:
            backwardMode = 10;
            rightAxisFixed = false;
            break;

        default:
            break;
        }
        adjustRecords(rawRecords);
        mainChart.loadData(stockData);
        mainChart.computeRange(stockData);
        needRedraw = true;
    }

    protected final void drawGridLines(Graphics gc, int shift) {
        if ((pageType == 262144) || (pageType == 393216)) {
            drawVolumeGrid(gc, 1);
            return;
        }

        gc.setColor(0xff0000);
        gc.setStrokeStyle(Graphics.SOLID);

        Element focusItem = getCurrentItem();
        boolean isKline = (focusItem.flags & 393216) == 0;
        int cols = 0;
        int rows = 0;
        if (shift == 0) {
            rows = isKline ? 4 : 2;
        } else {
            rows = 2;
        }
        cols = isKline ? 1 : 4;
        int startX = bodyBounds[0];
        int startY = rowBounds[shift << 1];
        int endX = bodyBounds[1];
        int endY = rowBounds[(shift << 1) + 1];
        int width = endX - startX;
        int height = endY - startY;
        gc.drawRect(startX, startY, width, height);

        gc.setStrokeStyle(isKline ? Graphics.DOTTED : Graphics.SOLID);

        int y0, i;
        y0 = startY + height / rows;
        for (i = 0; i < rows - 1; i++) {
            gc.drawLine(startX, y0, endX, y0);
            y0 += height / rows;
        }
        int xstep = width / cols;
        int x0 = startX + xstep;
        for (i = 0; i < cols - 1; i++) {
            gc.setStrokeStyle(((i % 2 != 0) ? Graphics.SOLID
                    : Graphics.DOTTED));
            gc.drawLine(x0, startY + 1, x0, endY);
            x0 += xstep;
        }
        gc.setStrokeStyle(Graphics.SOLID);
    }

    private void drawSingleGrid(Graphics gc, int n) {

        Element currents = getCurrentItem();
        boolean isKline = (currents.flags & 393216) == 0;
        int cols = 0;
        int rows = 2;
        cols = isKline ? 1 : 4;

        int startX = bodyBounds[0];
        int endX = bodyBounds[1];
        int height = rowBounds[3] - rowBounds[2];
        int width = endX - startX;
        gc.setColor(0xff0000);
        gc.setStrokeStyle(Graphics.SOLID);
        gc.drawRect(startX, 0, width, height);

        gc.setStrokeStyle(isKline ? Graphics.DOTTED : Graphics.SOLID);

        int y0, i;
        y0 = 0;
        y0 += (height / rows) * n;
        for (i = 0; i < rows - n; i++) {
            gc.drawLine(startX, y0, endX, y0);
        }

        int xstep = width / cols;
        int x0 = startX + xstep;
        for (i = 0; i < cols - 1; i++) {
            gc.setStrokeStyle(((i % 2 != 0) ? Graphics.SOLID
                    : Graphics.DOTTED));
            gc.drawLine(x0, 1, x0, height);
            x0 += xstep;
        }

        gc.setStrokeStyle(Graphics.SOLID);
    }

    private void drawVolumeGrid(Graphics g, int mode) {

        int x1 = bodyBounds[0];
        int y1 = (mode == 1) ? rowBounds[0] : g.getClipY();
        int x2 = bodyBounds[1];
        int y2 = (mode == 1) ? rowBounds[3] : (y1 + g.getClipHeight());
        int ystep = (y2 - y1) / 3;
        int i;
        int yp = y1;
        String vv;
        long max = 0;
        long min = 0;
        long valueStep = 0;

        if (mainChart != null && !mainChart.isEmpty()) {
            max = mainChart.maxValue;
            valueStep = (mainChart.maxValue - mainChart.minValue) / 3;
        }
        long[][] rows = mainChart.getData();
        if (rows == null) {
            return;
        }

        if (pageType == 393216 && mode > 1) {
            min = rows[0][computeBeginIndex()];
        }
        Font oldDfnt = g.getFont();
        g.setFont(Config.smallFont());

        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(0xff0000);
        for (i = 0; i <= 3; i++) {
            if (pageType == 393216) {
                vv = NumberUtil.formatDecimal((max - min) * 100,
                        mainChart.scale, 2) + '%';
            } else {
                vv = NumberUtil.formatDecimal(max, mainChart.scale,
                        mainChart.decimals);
            }

            if (mode > 1) {
                g.setColor((max == min) ? 0xffffff
                        : ((max < min) ? 0xaa00 : 0xaa0000));
                int yOffset = 0;
                if (i == 0)
                    yOffset = 0;
                if (i == 3)
                    yOffset = Config.lineHeight;
                g.drawString(vv, x1, yp - yOffset, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xff0000);
            }
            if (i == 3)
                break;

            g.drawLine(x1, yp, x2, yp);
            yp += ystep;
            max -= valueStep;
        }

        g.setColor(0xff0000);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(bodyBounds[0], y1, bodyBounds[1] - bodyBounds[0], y2 - y1);
        g.setFont(oldDfnt);
    }

    private int findLandmineIndex() {

        long pos = stockData.records[IndicatorChart.cursorIndex][1];

        long[] land = stockData.landmineDates;

        if (land == null || land.length == 0) {
            return -1;
        }

        for (int i = 0; i < land.length; i++) {
            if (land[i] == pos) {
                return i;
            }
        }

        if (pos > land[0])
            return 0;

        if (pos < land[land.length - 1])
            return land.length - 1;

        for (int i = 1; i < land.length; i++) {
            if (pos > land[i] && pos < land[i - 1])
                return i;
        }

        return -1;
    }

    private void drawLandmines(Graphics g) {
        StockData pItem = stockData;
        int markRows[] = null;

        long[] marks = stockData.landmineDates;

        if (marks != null && marks.length != 0) {
            int length = marks.length;
            HexinMidlet.landmineItemCount = length;
            HexinMidlet.currentLandmineItem = length;
            if (pItem != null && pItem.records != null) {
                markRows = new int[length];
                int n = pItem.records.length;

                int i = 0;
                for (int j = 0; j < length; j++, i++) {
                    long mark = marks[j];
                    for (int row = 0; row < n; row++) {
                        if (mark <= pItem.records[0][1]) {
                            markRows[i] = 0;
                            break;
                        }
                        if (mark >= pItem.records[n - 1][1]) {
                            markRows[i] = n - 1;
                            break;
                        }
                        if (mark == pItem.records[row][1] && i < length) {
                            markRows[i] = row;
                            break;
                        }
                    }
                }
            }
        }

        if (markRows == null)
            return;

        for (int x : markRows) {
            int lx = -1;

            if (x >= 0 && x < IndicatorChart.totalCount && IndicatorChart.totalCount > 0) {
                if (IndicatorChart.xPositions != null && x < IndicatorChart.beginIndex) {
                    lx = IndicatorChart.xPositions[0];
                } else if (IndicatorChart.xPositions != null
                        && (x - IndicatorChart.beginIndex) >= IndicatorChart.xPositions.length) {
                    lx = IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
                } else if (IndicatorChart.xPositions != null) {
                    lx = IndicatorChart.xPositions[x - IndicatorChart.beginIndex];
                }
            }
            int xOffset = 0;
            if (pageType == 0) {
                if (Config.fullScreen && Config.touchScreen) {
                    xOffset = IndicatorChart.BAR_WIDTHS[IndicatorChart.zoomLevel] / 4;
                } else {
                    xOffset = IndicatorChart.BAR_WIDTHS[IndicatorChart.zoomLevel] / 2;
                }
            }

            g.setColor(0x91e7ee);
            g.drawString("*", lx + xOffset, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void resetBoxOrigin() {
        boxLeft = bodyBounds[0];
        boxTop = rowBounds[0];
    }

    private void drawCursorLine(Graphics g, int space) {
        int oldColor;
        oldColor = g.getColor();
        g.setColor(0xffffff);
        if (extendedBars && (pageType == 262144 || pageType == 393216)) {
            g.drawLine(space, rowBounds[0], space, rowBounds[3]);
        } else {
            g.drawLine(space, rowBounds[0], space, rowBounds[1]);
            g.drawLine(space, rowBounds[2], space, rowBounds[3]);
        }
        g.setColor(oldColor);
    }

    private void drawDateLabel(Graphics g, int space, String date) {

        int y;
        y = rowBounds[3];
        int x;
        int xw = g.getFont().stringWidth(date) + 2;
        x = space - (xw / 2);
        if (x + xw > Config.screenWidth - 2) {
            x = Config.screenWidth - xw - 2;
        }
        if (x < 0) {
            x = 0;
        }

        int oldColor = g.getColor();
        g.setColor(0);
        g.fillRect(x, rowBounds[3], xw, Config.lineHeight);
        g.setColor(0xffffff);
        g.drawRect(x, rowBounds[3], xw, Config.lineHeight);
        g.drawString(date, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(oldColor);
    }

    private void drawTrendInfo(Graphics g) {

        if (IndicatorChart.totalCount <= 0 || stockData == null
                || stockData.records == null)
            return;
        int x, y;
        long[][] rows = stockData.records;
        String st = null;
        int crossX = cursorX();
        if (crossX == -1)
            return;
        int color1 = 0xff0000;
        int color2 = 0xff00;

        mainChart.setFormat(4, stockData.decimals);

        Font oldDfnt = g.getFont();
        g.setFont(Config.smallFont());

        for (int w = 0; w < 2; w++) {
            x = bodyBounds[0];
            IndicatorChart item = null;
            if (w == 0) {
                y = rowBounds[0];
                item = mainChart;
                if (Config.trendHeaderStyle == 1) {
                    // latest price, change and change ratio in one line
                    Font font = g.getFont();
                    int charWidth = font.stringWidth("\u540c");
                    long[][] data = stockData.records;
                    long baseValue = stockData.startDate;
                    long curValue = data[crosshairOn ? IndicatorChart.cursorIndex
                            : IndicatorChart.totalCount - 1][2];
                    int digit = stockData.decimals;
                    g.setColor(0xffffff);
                    g.drawString("\u65b0", x, y, Graphics.BOTTOM | Graphics.LEFT);
                    int px = x + charWidth;
                    String text;
                    if (curValue != 0) {
                        text = NumberUtil.formatDecimal(curValue, 4, digit);
                        g.setColor(curValue > baseValue ? color1 : color2);
                    } else {
                        text = "-";
                        g.setColor(0xc8c8c8);
                    }
                    g.drawString(text, px, y, Graphics.BOTTOM | Graphics.LEFT);
                    px += font.stringWidth(text) + charWidth;
                    g.setColor(0xffffff);
                    g.drawString("\u6da8", px, y, Graphics.BOTTOM | Graphics.LEFT);
                    px += charWidth;
                    long change = curValue - baseValue;
                    String changeText;
                    if (curValue != 0) {
                        if (change > 0) {
                            changeText = "+" + NumberUtil.formatDecimal(change, 4, digit);
                            g.setColor(color1);
                        } else {
                            changeText = NumberUtil.formatDecimal(change, 4, digit);
                            g.setColor(color2);
                        }
                    } else {
                        changeText = "-";
                        g.setColor(0xc8c8c8);
                    }
                    g.drawString(changeText, px, y, Graphics.BOTTOM | Graphics.LEFT);
                    px += font.stringWidth(changeText) + charWidth;
                    if (curValue != 0) {
                        String ratioText;
                        if (change > 0) {
                            ratioText = "+" + NumberUtil.formatDecimal(change * 1000000 / baseValue, 4, digit) + "%";
                        } else {
                            ratioText = NumberUtil.formatDecimal(change * 1000000 / baseValue, 4, digit) + "%";
                        }
                        g.setColor(change > 0 ? color1 : color2);
                        if (px + font.stringWidth(ratioText) <= Config.screenWidth) {
                            g.drawString(ratioText, px, y, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                    continue;
                }
            } else {
                y = rowBounds[2];
                item = subChart;
            }
            int dataIndex = (!crosshairOn || IndicatorChart.cursorIndex < IndicatorChart.beginIndex
                    || IndicatorChart.cursorIndex >= IndicatorChart.totalCount)
                    ? (IndicatorChart.totalCount - 1) : IndicatorChart.cursorIndex;

            for (int j = 0; j < item.seriesCount; j++) {
                if (item.values[j] == null || item.labels[j] == null
                        || item.labels[j].equals(""))
                    break;
                st = new StringBuffer().append(item.labels[j]).append(":").toString();
                long xval = item.values[j][dataIndex];

                if (xval == Integer.MAX_VALUE) {
                    break;
                }

                g.setColor(item.colors[j]);
                st += formatPrice(xval, item.scale, item.decimals);
                int i = g.getFont().stringWidth(st);
                if (x + i < (Config.fullScreen && w == 1
                        ? Config.screenWidth - 3 * Config.iconWidth : Config.screenWidth)) {
                    g.drawString(st, x, y, Graphics.BOTTOM | Graphics.LEFT);
                }
                x += i + 2;

                if (item.chartType == 4 || item.chartType == 7 || item.chartType == 12) {
                    break;
                }
            }
        }

        g.setColor(0xff0000);

        int i;
        if ((i = stockData.diff2MinTable[0]) > 0) {
            st = new StringBuffer().append(i / 60).append(":").toString()
                    + ((i % 60 < 10) ? new StringBuffer().append("0")
                            .append(i % 60).toString() : new StringBuffer()
                            .append("").append(i % 60).toString());
        }

        g.drawString(st, bodyBounds[0], rowBounds[3], Graphics.TOP | Graphics.LEFT);

        if ((i = ((stockData.diff2MinTable.length > 2) ? stockData.diff2MinTable[3]
                : stockData.diff2MinTable[1]) - 1) > 0) {
            st = new StringBuffer().append(i / 60).append(":").toString()
                    + ((i % 60 < 10) ? new StringBuffer().append("0")
                            .append(i % 60).toString() : new StringBuffer()
                            .append("").append(i % 60).toString());
        }

        g.drawString(st, bodyBounds[1], rowBounds[3], Graphics.TOP | Graphics.RIGHT);

        if (crosshairOn && IndicatorChart.cursorIndex >= 0 && crossX > 0) {
            int digitWidth = g.getFont().charWidth('8');
            int lineStep = g.getFont().getHeight() - textPad;

            long base_value = stockData.startDate;
            int digit = stockData.decimals;
            boxHeight = lineStep * 6 + rowPad;
            boxWidth = (digitWidth << 3) + colPad;
            String[] array = new String[6];
            String s = String.valueOf(rows[IndicatorChart.cursorIndex][1]);
            if (s.length() > 4) {
                s = s.substring(s.length() - 4, s.length());
                s = s.substring(0, s.length() - 2) + ":" + s.substring(2, s.length());
            }
            array[0] = s;
            int ow;
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u65f6 ").append(array[0]).toString())) > boxWidth)
                boxWidth = ow;

            long curData = rows[IndicatorChart.cursorIndex][2];
            if (curData != 0) {
                array[1] = NumberUtil.formatDecimal(curData, 4, digit);
            } else {
                array[1] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u65b0 ").append(array[1]).toString())) > boxWidth)
                boxWidth = ow;

            if (base_value != 0) {
                array[2] = NumberUtil.formatDecimal(base_value, 4, digit);
            } else {
                array[2] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u6628 ").append(array[2]).toString())) > boxWidth)
                boxWidth = ow;

            if (highValue != 0) {
                array[3] = NumberUtil.formatDecimal(highValue, 4, digit);
            } else {
                array[3] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u9ad8 ").append(array[3]).toString())) > boxWidth)
                boxWidth = ow;

            if (lowValue != 0) {
                array[4] = NumberUtil.formatDecimal(lowValue, 4, digit);
            } else {
                array[4] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u4f4e ").append(array[4]).toString())) > boxWidth)
                boxWidth = ow;

            if (rows[IndicatorChart.cursorIndex][2] != 0) {
                array[5] = new StringBuffer().append(
                        NumberUtil.formatDecimal((rows[IndicatorChart.cursorIndex][2] - base_value) * 1000000
                                / base_value, 4, 2)).append("%").toString();
            } else {
                array[5] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u6da8 ").append(array[5]).toString())) > boxWidth)
                boxWidth = ow;

            boxWidth += 2;

            if (boxWidth > (bodyBounds[1] - bodyBounds[0]) / 2)
                boxWidth = (bodyBounds[1] - bodyBounds[0]) / 2;

            int ybase = boxTop;

            int hx;
            if (crossX < Config.screenWidth / 2) {
                hx = bodyBounds[1] - boxWidth - 2;
            } else {
                hx = bodyBounds[0];
            }

            ow = hx + boxWidth;
            boxLeft = hx;
            g.setColor(color1);
            g.drawRect(hx + 1, ybase + 1, boxWidth, boxHeight);

            g.setColor(0);
            g.fillRect(hx + 2, ybase + 2, boxWidth - 1, boxHeight - 1);
            drawCursorLine(g, crossX);

            hx += 2;
            ybase += 2;

            int oy = ybase;
            g.setColor(0xffffff);
            g.drawString("\u65f6", hx, oy, Graphics.TOP | Graphics.LEFT);
            g.drawString(array[0], ow, oy, Graphics.TOP | Graphics.RIGHT);
            oy = ybase + lineStep;
            g.drawString("\u65b0", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (rows[IndicatorChart.cursorIndex][2] != 0) {
                g.setColor((rows[IndicatorChart.cursorIndex][2] > base_value) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[1], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u6628", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (base_value == 0)
                g.setColor(0xc8c8c8);
            g.drawString(array[2], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u9ad8", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (highValue != 0) {
                g.setColor(highValue > base_value ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[3], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u4f4e", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (lowValue != 0) {
                g.setColor(lowValue > base_value ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[4], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u6da8", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (rows[IndicatorChart.cursorIndex][2] != 0) {
                g.setColor(rows[IndicatorChart.cursorIndex][2] > base_value ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[5], ow, oy, Graphics.TOP | Graphics.RIGHT);
        }

        if (crosshairOn) {
            String tmd = String.valueOf(rows[IndicatorChart.cursorIndex][1]);

            if (tmd.length() > 4) {
                tmd = tmd.substring(tmd.length() - 4, tmd.length());
                tmd = tmd.substring(0, tmd.length() - 2) + ":" + tmd.substring(2, tmd.length());
            }
            drawDateLabel(g, crossX, tmd);
        }

        g.setFont(oldDfnt);
    }

    private void drawKlineInfo(Graphics g) {

        if (IndicatorChart.totalCount <= 0 || stockData == null
                || stockData.records == null)
            return;
        int color1 = 0xff0000;
        int color2 = 0xff00;
        int x, y;
        long[][] rows = stockData.records;
        int crossX = cursorX();

        mainChart.setFormat(4, stockData.decimals);

        Font oldfnt = g.getFont();
        g.setFont(Config.smallFont());
        String vv, st;

        for (int k = 0; k < 2; k++) {
            x = bodyBounds[0];
            IndicatorChart item = null;
            if (k == 0) {
                item = mainChart;
                y = rowBounds[0];
            } else {
                item = subChart;
                y = rowBounds[2];
            }

            int dataIndex = (!crosshairOn || IndicatorChart.cursorIndex < IndicatorChart.beginIndex
                    || IndicatorChart.cursorIndex >= IndicatorChart.totalCount)
                    ? (IndicatorChart.totalCount - 1) : IndicatorChart.cursorIndex;

            boolean notCummulatedVol = true;
            if (item.values == null || item.values.length != item.seriesCount) {
                continue;
            }
            for (int i = 0; i < item.seriesCount; i++) {
                String sign = "";
                long[] line;
                if ((line = item.values[i]) == null || item.labels[i] == null
                        || item.labels[i].equals(""))
                    break;
                st = new StringBuffer().append(item.labels[i]).append(":").toString();
                long curValue;
                if (item.chartType == 1) {
                    if (notCummulatedVol) {
                        // the first entry shows the raw volume before the average lines
                        i--;
                        curValue = rows[dataIndex][0];
                        if (dataIndex > 0 && rows[dataIndex][2] > rows[dataIndex - 1][2]) {
                            g.setColor(color1);
                        } else {
                            g.setColor(color2);
                        }
                        st = "V:";
                        notCummulatedVol = false;
                    } else {
                        curValue = line[dataIndex];
                        g.setColor(item.colors[i]);
                    }

                    if (curValue == Integer.MAX_VALUE) {
                        break;
                    }

                    vv = formatPrice(curValue / 100, item.scale, item.decimals);
                    vv += "\u624b";
                } else if (item.chartType == 45) {
                    if (item.periods[i] <= 0)
                        continue;
                    if ((curValue = line[dataIndex]) == Integer.MAX_VALUE) {
                        break;
                    }
                    g.setColor(item.colors[i]);
                    vv = NumberUtil.formatDecimal(curValue, 4, 0);
                } else if (k == 1 && (item.chartType == 40 || item.chartType == 44
                        || item.chartType == 41 || item.chartType == 47 || item.chartType == 43)) {
                    if (item.periods[i] <= 0)
                        continue;
                    int digit = 4, decimals = 1;
                    g.setColor(item.colors[i]);

                    if (item.chartType == 44) {
                        digit = 4;
                    }

                    if (item.chartType == 40 || item.chartType == 41 || item.chartType == 47) {
                        digit = 6;
                    }

                    if ((curValue = line[dataIndex]) == Integer.MAX_VALUE) {
                        break;
                    }

                    if (item.chartType == 41 || item.chartType == 47) {
                        decimals = 2;
                        item.decimals = 2;
                        if (k == 1 && i == 0) {
                            if (curValue >= 0) {
                                g.setColor(0xff0000);
                            } else {
                                g.setColor(0xff00);
                            }
                        }
                    }

                    if (curValue < 0) {
                        curValue = Math.abs(curValue);
                        sign = "-";
                    }
                    if (i == 1 && item.chartType == 40) {
                        vv = sign + NumberUtil.formatDecimal(curValue, 3, 1) + "%";
                    } else if (curValue > NumberUtil.POWERS_OF_TEN[13]) {
                        vv = sign + NumberUtil.formatDecimal(curValue, digit + 8, decimals) + "\u4ebf";
                    } else if (curValue > NumberUtil.POWERS_OF_TEN[12]) {
                        vv = sign + NumberUtil.formatDecimal(curValue, digit + 8, 2) + "\u4ebf";
                    } else if (curValue > NumberUtil.POWERS_OF_TEN[10]) {
                        if (item.chartType == 41) {
                            vv = sign + NumberUtil.formatDecimal(curValue, digit + 4, decimals) + "\u4ebf";
                        } else {
                            vv = sign + NumberUtil.formatDecimal(curValue, digit + 4, decimals) + "\u4e07";
                        }
                    } else if (curValue > NumberUtil.POWERS_OF_TEN[9]) {
                        if (item.chartType == 41) {
                            vv = sign + NumberUtil.formatDecimal(curValue, digit + 4, decimals) + "\u4ebf";
                        } else {
                            vv = sign + NumberUtil.formatDecimal(curValue, digit + 4, decimals) + "\u4e07";
                        }
                    } else if (item.chartType == 47) {
                        vv = sign + NumberUtil.formatDecimal(curValue, item.scale + 5, item.decimals);
                    } else {
                        vv = sign + NumberUtil.formatDecimal(curValue, item.scale + 2, item.decimals);
                    }
                } else {
                    if (item.periods[i] <= 0)
                        continue;
                    if ((curValue = line[dataIndex]) == Integer.MAX_VALUE) {
                        break;
                    }
                    g.setColor(item.colors[i]);
                    vv = formatPrice(curValue, item.scale, item.decimals);
                }

                st += vv;
                int l = g.getFont().stringWidth(st);
                if (x + l < (Config.fullScreen ? Config.screenWidth - 3 * Config.iconWidth
                        : Config.screenWidth))
                    g.drawString(st, x, y, Graphics.BOTTOM | Graphics.LEFT);
                x += l + 2;

                if (item.chartType == 4 || item.chartType == 7 || item.chartType == 12) {
                    break;
                }
            }
        }
        g.setColor(0xff0000);
        vv = String.valueOf(rows[computeBeginIndex()][1]);
        if (vv.length() > 8) {
            vv = vv.substring(vv.length() - 8, vv.length());
        }

        g.drawString(vv, bodyBounds[0], rowBounds[3], Graphics.TOP | Graphics.LEFT);

        vv = String.valueOf(rows[IndicatorChart.totalCount - 1][1]);
        if (vv.length() > 8) {
            vv = vv.substring(vv.length() - 8, vv.length());
        }

        g.drawString(vv, bodyBounds[1], rowBounds[3], Graphics.TOP | Graphics.RIGHT);

        if (crosshairOn && IndicatorChart.cursorIndex >= 0 && crossX > 0) {
            int digitWidth = g.getFont().charWidth('8');
            int lineStep = g.getFont().getHeight() - textPad;

            long base = IndicatorChart.cursorIndex > 0 ? rows[IndicatorChart.cursorIndex - 1][2]
                    : rows[IndicatorChart.cursorIndex][2];
            int digit = stockData.decimals;
            int lineTotal;
            if (!getCurrentItem().isIndex()) {
                lineTotal = 7;
            } else {
                lineTotal = 6;
            }

            boxHeight = lineStep * lineTotal + rowPad;
            boxWidth = (digitWidth << 3) + colPad;
            String[] array = new String[lineTotal];

            String s = String.valueOf(rows[IndicatorChart.cursorIndex][1]);
            if (s.length() > 8) {
                s = s.substring(s.length() - 8, s.length());
            }

            array[0] = s;
            int ow;
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("").append(array[0]).toString())) > boxWidth)
                boxWidth = ow;

            if (rows[IndicatorChart.cursorIndex].length <= 5)
                return;
            if (rows[IndicatorChart.cursorIndex][5] != 0) {
                array[1] = NumberUtil.formatDecimal(rows[IndicatorChart.cursorIndex][5], 4, digit);
            } else {
                array[1] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u5f00 ").append(array[1]).toString())) > boxWidth)
                boxWidth = ow;

            if (rows[IndicatorChart.cursorIndex][3] != 0) {
                array[2] = NumberUtil.formatDecimal(rows[IndicatorChart.cursorIndex][3], 4, digit);
            } else {
                array[2] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u9ad8 ").append(array[2]).toString())) > boxWidth)
                boxWidth = ow;

            if (rows[IndicatorChart.cursorIndex][4] != 0) {
                array[3] = NumberUtil.formatDecimal(rows[IndicatorChart.cursorIndex][4], 4, digit);
            } else {
                array[3] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u4f4e ").append(array[3]).toString())) > boxWidth)
                boxWidth = ow;

            long close = rows[IndicatorChart.cursorIndex][2];
            if (close != 0) {
                array[4] = NumberUtil.formatDecimal(close, 4, digit);
            } else {
                array[4] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u6536 ").append(array[4]).toString())) > boxWidth)
                boxWidth = ow;

            if (close != 0 && base != 0) {
                array[5] = new StringBuffer().append(
                        NumberUtil.formatDecimal((close - base) * 1000000 / base, 4, 2))
                        .append("%").toString();
            } else {
                array[5] = "-";
            }
            if ((ow = g.getFont().stringWidth(
                    new StringBuffer().append("\u6da8 ").append(array[5]).toString())) > boxWidth)
                boxWidth = ow;

            if (!getCurrentItem().isIndex()) {
                long curData2 = rows[IndicatorChart.cursorIndex][6];
                if (curData2 > 0) {
                    array[6] = new StringBuffer().append(
                            NumberUtil.formatDecimal(rows[IndicatorChart.cursorIndex][0] * 1000000
                                    / curData2, 4, 2)).append("%").toString();
                } else {
                    array[6] = "--";
                }

                if ((ow = g.getFont().stringWidth(
                        new StringBuffer().append("\u6362 ").append(array[6]).toString())) > boxWidth)
                    boxWidth = ow;
            }
            boxWidth += 2;

            if (boxWidth > (bodyBounds[1] - bodyBounds[0]) / 2) {
                boxWidth = (bodyBounds[1] - bodyBounds[0]) / 2;
            }
            int ybase = boxTop;

            int hx;
            if (crossX < Config.screenWidth / 2) {
                hx = bodyBounds[1] - boxWidth - 2;
            } else {
                hx = bodyBounds[0];
            }

            ow = hx + boxWidth;
            boxLeft = hx;
            g.setColor(color1);
            g.drawRect(hx + 1, ybase + 1, boxWidth, boxHeight);

            g.setColor(0);
            g.fillRect(hx + 2, ybase + 2, boxWidth - 1, boxHeight - 1);

            drawCursorLine(g, crossX + IndicatorChart.BAR_WIDTHS[IndicatorChart.zoomLevel] / 2);
            hx += 2;
            ybase += 2;

            int oy = ybase;
            g.setColor(0xffffff);
            g.drawString(array[0], ow, oy, Graphics.TOP | Graphics.RIGHT);
            oy = ybase + lineStep;
            g.setColor(0xffffff);
            g.drawString("\u5f00", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (rows[IndicatorChart.cursorIndex][5] != 0) {
                g.setColor((rows[IndicatorChart.cursorIndex][5] > base) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[1], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u9ad8", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (rows[IndicatorChart.cursorIndex][3] != 0) {
                g.setColor((rows[IndicatorChart.cursorIndex][3] > base) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[2], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u4f4e", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (rows[IndicatorChart.cursorIndex][4] != 0) {
                g.setColor((rows[IndicatorChart.cursorIndex][4] > base) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[3], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u6536", hx, oy, Graphics.TOP | Graphics.LEFT);
            long closeNow = rows[IndicatorChart.cursorIndex][2];
            if (closeNow != 0) {
                g.setColor((closeNow > base) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[4], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            g.setColor(0xffffff);
            g.drawString("\u6da8", hx, oy, Graphics.TOP | Graphics.LEFT);
            if (closeNow != 0) {
                g.setColor((closeNow > base) ? color1 : color2);
            } else {
                g.setColor(0xc8c8c8);
            }
            g.drawString(array[5], ow, oy, Graphics.TOP | Graphics.RIGHT);

            oy += lineStep;
            if (!getCurrentItem().isIndex()) {
                g.setColor(0xffffff);
                g.drawString("\u6362", hx, oy, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawString(array[6], ow, oy, Graphics.TOP | Graphics.RIGHT);
            }
        }

        if (crosshairOn) {
            String tmd = String.valueOf(rows[IndicatorChart.cursorIndex][1]);

            if (tmd.length() > 8) {
                tmd = tmd.substring(tmd.length() - 8, tmd.length());
            }
            drawDateLabel(g, crossX, tmd);
        }
        g.setFont(oldfnt);
    }

    protected static int computeBeginIndex() {
        IndicatorChart.beginIndex = IndicatorChart.totalCount - IndicatorChart.visibleCount;
        if (IndicatorChart.beginIndex < 0)
            IndicatorChart.beginIndex = 0;
        return IndicatorChart.beginIndex;
    }

    // X position of the data column under the cursor, or -1.
    private static int cursorX() {

        if (IndicatorChart.cursorIndex >= IndicatorChart.totalCount || IndicatorChart.totalCount <= 0) {
            return -1;
        }
        if (IndicatorChart.xPositions != null && IndicatorChart.cursorIndex < IndicatorChart.beginIndex) {
            return IndicatorChart.xPositions[0];
        } else if (IndicatorChart.xPositions != null
                && (IndicatorChart.cursorIndex - IndicatorChart.beginIndex) >= IndicatorChart.xPositions.length) {
            return IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
        } else if (IndicatorChart.xPositions != null) {
            return IndicatorChart.xPositions[(IndicatorChart.cursorIndex - IndicatorChart.beginIndex)];
        } else {
            return -1;
        }
    }

    protected final int indexAtX(int space) {
        int index = 0;
        if (IndicatorChart.xPositions == null) {
            return -1;
        } else if (space >= IndicatorChart.xPositions[(Math.min(
                IndicatorChart.totalCount, IndicatorChart.xPositions.length) - 1)]) {
            index = IndicatorChart.totalCount - 1;
        } else if (space <= IndicatorChart.xPositions[0]) {
            index = IndicatorChart.beginIndex;
        } else if (mainChart.chartType != 14 && mainChart.chartType != 15) {
            int XOFFSET = IndicatorChart.barSteps[IndicatorChart.zoomLevel] / 2;
            int i = NumberUtil.binarySearch(IndicatorChart.xPositions, 0, IndicatorChart.xPositions.length - 1,
                    space - XOFFSET + 1, XOFFSET);
            index = i + IndicatorChart.beginIndex;
        } else {
            index = NumberUtil.binarySearch(IndicatorChart.xPositions, 0, IndicatorChart.totalCount, space, 0);
        }
        return index;
    }

    protected final String getFooterText() {
        String str = null;

        if (selectedTech != 51 && selectedTech != 50) {
            str = new StringBuffer().append("curdataid=").append(curDataId)
                    .append("\r\n").toString();
        } else {
            str = new StringBuffer().append("curdataid=").append(curDataId)
                    .append("\r\n").append("tech=BBD\r\n").toString();
        }
        return str;
    }

    private static int longestMaPeriod() {
        return Math.max(Math.max(techParams[0][2],
                techParams[0][3]), techParams[0][4]);
    }

    protected void keyPressed(int curKey) {

        if (HexinMidlet.isTestChangeScreen(curKey)) {
            return;
        } else if (Config.isChangeScreenKey(curKey)) {
            HexinMidlet.GetMidlet().setChangeScreen();
            return;
        }

        // 代码/表单键盘打开时按键归键盘 (确定、返回)
        if (inRealtimeRequest) {
            super.keyPressed(curKey);
            return;
        }

        if (Config.hotkeysEnabled) {
            int nodeId = HotkeyConfig.getInstance().getNodeId(curKey);
            String code = HotkeyConfig.getInstance().getCode(curKey);
            if (nodeId != -1) {
                int nPageID = Config.pageIndexOf(nodeId);
                int index = HotkeyConfig.getInstance().getIndex(curKey);
                String name = HotkeyConfig.getInstance().getName(curKey);
                if (index >= 0) {
                    Element mainItem = null;
                    if ((mainItem = Config.elements[HexinMidlet.PGID_MAIN]) != null) {

                        if ("\u8d44\u8baf".equals(name)) {
                            newsTabIndex = index;
                        }

                        if (Config.returnToMainFirst && pageKey != HexinMidlet.PGID_MAIN) {
                            handleKeyCommand((char) HexinMidlet.PGID_MAIN, false);
                        }

                        handleKeyCommand(mainItem.chars[index], true);
                    }
                    return;
                } else if (nPageID != -1) {
                    if (Config.returnToMainFirst && pageKey != HexinMidlet.PGID_MAIN) {
                        handleKeyCommand((char) HexinMidlet.PGID_MAIN, false);
                    }

                    handleKeyCommand((char) nPageID, true);
                }
                return;
            } else if (code != null && code.equals("requestup")) {
                this.moveUp();
                return;
            } else if (code != null && code.equals("requestdown")) {
                this.moveDown();
                return;
            }
        }

        if (HexinMidlet.receiveExemplarData) {
            if (curKey == Config.leftSoftKey || curKey == Config.keyFire) {
                char tempSub = Config.elements[HexinMidlet.reqPageID].chars[0];
                sendRequest(0x10000 | Config.elements[tempSub].chars[0],
                        new StringBuffer().append("CMD=").append(HexinMidlet.permissinPageType).toString(),
                        false);
                exitPending = true;
                repaint();
                return;
            } else if (curKey != Config.rightSoftKey && curKey != Config.keyBack) {
                if (curKey != Config.keyUp && curKey != Config.keyDown) {
                    return;
                }
                if (parentCanvas != null) {
                    parentCanvas.handleKey(curKey);
                }
                return;
            }
            HexinMidlet.receiveExemplarData = false;
            if (HexinMidlet.permissinPageType < 0) {
                repaint();
                return;
            }
        }

        if (dialogShown) {
            handleDetailKey(curKey);
            return;
        }

        if (inGrailPopup) {
            if (popupMenu.handleKey(curKey)) {
                if (curKey == Config.keyFire || curKey == Config.leftSoftKey) {
                    if (Config.fullScreen && Config.touchScreen && popupMenu.isChoiceByPosition()) {
                        handleKeyCommand((char) popupMenu.getSelectedId(), true);
                    } else {
                        runMenuItem(popupMenu.getSelectedId());
                    }
                } else {
                    if (curKey == Config.keyBack || curKey == Config.rightSoftKey) {
                        inGrailPopup = false;
                    }
                    repaint();
                }
            } else {
                repaint();
            }
            if (Config.fullScreen && Config.touchScreen) {
                updateFocus();
            }
            return;
        }

        if ((pageMode == 1) && (curKey == Config.keySelect2)) {
            int landmineIndex = findLandmineIndex();
            if (landmineIndex == -1) {
                return;
            }
            HexinMidlet.currentLandmineItem = landmineIndex + 1;
            selectLandmine(HexinMidlet.currentLandmineItem);
            return;
        }

        if ((curKey == Config.keyFire) && !hasBits(pageFlags, 2)) {
            boolean s = false;
            int cmd;
            try {
                cmd = Config.elements[currentPage].id;
                s = (cmd == 333) || (cmd == 334);
            } catch (Exception ex) {
                return;
            }

            if (!s) {
                if (PageRedirect.enabled) {
                    Element pCurrent = Config.elements[currentPage];
                    int nCmdId;
                    if (pCurrent != null && (nCmdId = PageRedirect.mapId(pCurrent.id)) != -1) {
                        int target = -1;
                        for (int i = 0; i < Config.elements.length; i++) {
                            if (Config.elements[i].id == nCmdId) {
                                target = i;
                                break;
                            }
                        }
                        if (target != -1 && Config.elements[target] != null) {
                            handleKeyCommand((char) target, true);
                            return;
                        }
                    }
                } else if (pageMode == 1 && pageType == 131072) {
                    sendRequest(0x20000 | currentPage, "hotkey=05\r\ntp=stock\r\n", true);
                    return;
                } else if (pageMode == 1 && pageType == 0) {
                    sendRequest(0x20000 | currentPage, "hotkey=07\r\ntp=stock\r\n", true);
                    return;
                } else if (cmd == 1 || cmd == 5 || cmd == 659 || cmd == 660
                        || cmd == 650 || cmd == 451) {
                    keyPressed(Config.keyBack);
                    return;
                }
            }
        }

        if (pageMode == 1 && !Config.fullScreen && !hasBits(pageFlags, 2)) {
            if (curKey == Config.keyBack && crosshairOn) {
                crosshairOn = false;
                repaint();
                return;
            } else if (!cannotHandle
                    && !HexinMidlet.GetMidlet().isShowLandmine
                    && handleNavKey(curKey)) {
                return;
            }
        }

        if (flagPending && flagShown) {
            flagPending = false;
            flagShown = false;
            showPage(1);
            return;
        }
        super.keyPressed(curKey);
    }

    protected final void changeZoom(boolean add) {
        if (add) {
            if (IndicatorChart.zoomLevel < 3) {
                IndicatorChart.zoomLevel++;
                refreshCharts();
            }
        } else {
            if (IndicatorChart.zoomLevel > 0) {
                IndicatorChart.zoomLevel--;
                refreshCharts();
            }
        }
    }

    protected final boolean handleNavKey(int keyCode) {

        if (pageType == 131072 && keyCode == Config.KEY_SWITCH) {
            if (keyCode == Config.KEY_SWITCH) {
                cycleTech();
                repaint();
                serviceRepaints();
                return true;
            }
            fastCursor = !fastCursor;
            return true;
        } else if (pageType == 0) {

            if (keyCode == Config.keyUp || keyCode == Config.KEY_ZOOM_IN) {
                changeZoom(true);
                return true;
            } else if (keyCode == Config.keyDown || keyCode == Config.KEY_ZOOM_OUT) {
                changeZoom(false);
                return true;
            } else if (keyCode == Config.KEY_SWITCH) {
                cycleTech();
                repaint();
                serviceRepaints();
                return true;
            } else if (keyCode == Config.keySelect2 && pageType == 0) {
                char item = getCurrentIndex();
                boolean pendingFlow = (item == Config.pageIndexOf(48))
                        || (item == Config.pageIndexOf(46));
                if (pendingFlow) {
                    pendingSelect = true;
                    handleKeyCommand(confirmKey, true);
                    return true;
                }
            }
        }
        if (keyCode != Config.keyLeft && keyCode != Config.keyRight) {
            return false;
        }
        crosshairOn = true;
        needRedraw = false;
        panelDirty = false;

        if (keyCode == Config.keyLeft) {
            IndicatorChart.cursorIndex--;
        } else if (keyCode == Config.keyRight) {
            IndicatorChart.cursorIndex++;
        }
        if (pageType == 131072 && fastCursor) {
            if (keyCode == Config.keyLeft) {
                IndicatorChart.cursorIndex -= 6;
            } else if (keyCode == Config.keyRight) {
                IndicatorChart.cursorIndex += 6;
            }
        }

        if (IndicatorChart.cursorIndex >= IndicatorChart.totalCount) {
            IndicatorChart.cursorIndex = IndicatorChart.totalCount - 1;
        } else if (IndicatorChart.cursorIndex < IndicatorChart.beginIndex) {
            IndicatorChart.cursorIndex = IndicatorChart.beginIndex;
        }
        repaint();
        return true;
    }

    protected final int resolveKeyType(int keyCode) {

        if (keyCode == Config.KEY_SWITCH && pageMode == 1
                && pageType == 0 && !hasBits(pageFlags, 2)) {
            return 0;
        }

        return super.resolveKeyType(keyCode);
    }

    protected void keyRepeated(int keyCode) {

        if (!hasBits(pageFlags, 1)) {
            return;
        }

        switch (pageMode) {
        case 1:
            if (handleNavKey(keyCode)) {
                return;
            }
            break;
        default:
            super.keyRepeated(keyCode);
            break;
        }
    }

    protected final synchronized void cycleTech() {
        int nextTech = 0;
        if (pageType == 0) {
            if (10 == selectedTech && extendedBars)
                selectedTech = 1;

            boolean isLevelUpdate = getCurrentItem().id == 48
                    && HexinMidlet.IS_LEVEL2_SWITCH_ON;

            if (isLevelUpdate) {
                switch (selectedTech) {
                case 1:
                    nextTech = 2;
                    break;
                case 2:
                    nextTech = 3;
                    break;
                case 3:
                    nextTech = 5;
                    break;
                case 5:
                    nextTech = 7;
                    break;
                case 7:
                    nextTech = 10;
                    break;
                case 10:
                    if (getCurrentItem().isIndex())
                        nextTech = 41;
                    else
                        nextTech = 47;
                    break;
                case 40:
                    nextTech = 42;
                    break;
                case 41:
                case 47:
                    nextTech = 45;
                    break;
                case 42:
                    nextTech = 44;
                    break;
                case 43:
                    nextTech = 40;
                    break;
                case 44:
                    nextTech = 1;
                    break;
                case 45:
                    nextTech = 43;
                    break;
                default:
                    nextTech = 1;
                }
            } else {
                switch (selectedTech) {
                case 1:
                    nextTech = 2;
                    break;
                case 2:
                    nextTech = 3;
                    break;
                case 3:
                    nextTech = 5;
                    break;
                case 5:
                    nextTech = 7;
                    break;
                case 7:
                    nextTech = 10;
                    break;
                case 10:
                    nextTech = 1;
                    break;
                default:
                    nextTech = 1;
                }
            }
            switchTech(nextTech);
            return;
        }
        if (pageType == 131072) {
            switchTech(16);
        }
    }

    protected final synchronized void switchTech(int code) {
        if ((code >= 40) && (code < 52)) {
            selectedTech = code;
            subChart.setType(selectedTech);

            String techString = "tech=";
            String codeString = null;
            switch (code) {
            case 21:
                codeString = "CCBH";
                break;
            case 22:
                codeString = "JGCC";
                break;
            case 23:
                codeString = "SHCC";
                break;
            case 24:
                codeString = "ZHSL";
                break;
            case 25:
                codeString = "ZSNWP";
                break;
            case 26:
                codeString = "XWMM";
                break;
            case 27:
            case 28:
            case 29:
                codeString = "ZHXZ";
                break;
            case 30:
                codeString = "KPD";
                break;
            case 40:
                codeString = "ZLMM";
                break;
            case 41:
            case 47:
            case 50:
            case 51:
                codeString = "BBD";
                break;
            case 42:
                codeString = "JBCJ";
                break;
            case 43:
                codeString = "DDJE";
                break;
            case 44:
                codeString = "ZJLX";
                break;
            case 45:
                codeString = "SHSL";
                break;
            default:
                codeString = "CCBH";
            }
            super.sendRequest(0x8010000 | getCurrentIndex(), techString + codeString, true);

            subChart.maxValue = 0;
            subChart.minValue = 0;
            return;
        }
        selectedTech = code;
        subChart.setType(selectedTech);
        subChart.setCount(IndicatorChart.totalCount);
        subChart.loadData(stockData);
        subChart.computeRange(stockData);
        panelDirty = true;
        needRedraw = false;
    }

    /** 换到另一类页面 (K线/分时/净值/列表) 时旧页的数据不再画, 再打开时重新建立 */
    protected void openPage(char key, boolean force) {
        if (key != pageKey && pageKey < Config.elements.length
                && ((Config.elements[key].flags ^ Config.elements[pageKey].flags) & 393216) != 0) {
            stockData = null;
        }
        super.openPage(key, force);
    }

    private void buildPopupMenu() {
        if (selectedItem > 0 || childIds != null) {
            popupMenu = new MenuPanel(this, Config.elements, selectedItem);
        }
    }

    protected final void setSelectedItem(int tCode) {
        selectedItem = tCode;
        buildPopupMenu();
    }

    // Builds the editing form for the currently selected parameter set.
    private void buildParamForm() {
        int paramCount = techParams[paramSetIndex][paramOffset];
        formStyle = Config.defaultFormStyle;
        itemCount = (byte) (paramCount + 1);
        focusIndex = 0;
        itemFlags = new int[itemCount];
        itemRects = new char[itemCount][4];
        this.itemTexts = new String[itemCount];
        this.itemStates = new char[itemCount];
        itemFlags[0] = ITEM_COMBO | ITEM_ENABLED;
        itemRects[0][0] = '\n';
        itemRects[0][1] = (char) (Config.lineHeight + 5);
        itemRects[0][2] = (char) (Config.screenWidth - 20);
        itemRects[0][3] = (char) Config.lineHeight;
        this.itemTexts[0] = paramSetNames;
        this.itemStates[0] = (char) (paramSetIndex + 1);

        for (int i = 1; i <= paramCount; i++) {
            itemFlags[i] = ITEM_EDIT | ITEM_ENABLED | 0x100 | 3;

            itemRects[i][0] = '\n';
            itemRects[i][1] = (char) (itemRects[0][1] + (i + 1)
                    * (Config.lineHeight + 1) + i * 5);
            itemRects[i][2] = (char) (Config.screenWidth - 20);
            itemRects[i][3] = (char) Config.lineHeight;

            this.itemTexts[i] = new StringBuffer().append(Config.paramLabel).append(i).append(": \n")
                    .append(String.valueOf(techParams[paramSetIndex][i + paramOffset]))
                    .append("\n \u65e5").toString();

            this.itemStates[i] = '\u0001';
        }
        itemImages = null;
        pageFlags = 1;
        pageMode = 4;

        int tmpI = 1;
        if (PageRedirect.enabled)
            tmpI++;
        if (Config.hasExtraMenu)
            tmpI++;
        formPanel = createPanel(Config.elements[Config.elements.length - tmpI]);

        refreshLayout();
    }

    private static void resetParams() {
        techParams = new int[7][6];

        for (int i = 0; i < factoryParams.length; i++) {
            for (int j = 0; j < factoryParams[0].length; j++) {
                techParams[i][j] = factoryParams[i][j];
            }
        }
    }

    protected final boolean handleParamKey(int nChar) {
        // 参数表单上确定键保存参数
        if (paramEditMode && nChar == Config.keyFire && !inRealtimeRequest) {
            handleKeyCommand('\uffe4', true);
            return true;
        }
        boolean result = super.handleParamKey(nChar);

        if ((nChar == Config.keyLeft || nChar == Config.keyRight) && paramEditMode) {
            if (nChar == Config.keyRight && ++paramSetIndex >= techParams.length) {
                paramSetIndex = 0;
            }

            if (nChar == Config.keyLeft && --paramSetIndex < 0) {
                paramSetIndex = techParams.length - 1;
            }

            buildParamForm();
            repaint();
        }
        return result;
    }

    public final CheckListPanel buildInfoDialog(int techCode) {
        String content = null;
        try {
            content = getCommentText(techCode, "klin");
        } catch (Exception e) {
            content = "\u6682\u65e0\u8bf4\u660e\u4fe1\u606f";
        }

        if (footerDialog == null) {
            String[] btnName = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
            footerDialog = new CheckListPanel(this, dialogBounds(), btnName, "\u6307\u6807\u8bf4\u660e", content);
        } else {
            footerDialog.setContent(content);
        }
        return footerDialog;
    }

    static int[] dialogBounds() {

        int offsetY = Config.screenHeight - (Config.screenHeight << 1) / 3;
        int height = Config.screenHeight - offsetY - Config.titleBarHeight()
                - Config.barHeight;
        if (Config.fullScreen && Config.touchScreen) {
            height = Config.screenHeight - offsetY - 2 * Config.barHeight;
        }
        return new int[] { 0, offsetY, Config.screenWidth, height };
    }

    // Formats a value, switching to ten-thousand or hundred-million units for large magnitudes.
    private static String formatPrice(long value, int scale, int digits) {
        StringBuffer sb = new StringBuffer();
        if (value < 0) {
            value = Math.abs(value);
            sb.append("-");
        }
        if (value >= 100000000000000L) {
            sb.append((value + 500000000000L) / 1000000000000L);
            sb.append("\u4ebf");
        } else if (value >= 1000000000000L) {
            long rounded = value + 50000000000L;
            sb.append(rounded / 1000000000000L);
            long dd = (rounded % 1000000000000L) / 100000000000L;
            if (dd > 0) {
                sb.append(".");
                sb.append(dd);
            }
            sb.append("\u4ebf");
        } else if (value >= 10000000000L) {
            sb.append((value + 50000000L) / 100000000L);
            sb.append("\u4e07");
        } else if (value >= 1000000000L) {
            long rounded = value + 5000000L;
            sb.append(rounded / 100000000L);
            long dd = (rounded % 100000000L) / 10000000L;
            if (dd > 0) {
                sb.append(".");
                sb.append(dd);
            }
            sb.append("\u4e07");
        } else {
            sb.append(NumberUtil.formatDecimal(value, scale, digits));
        }

        return sb.toString();
    }
}
