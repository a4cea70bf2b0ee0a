/*
 * Turns pointer presses, drags, releases and swipe gestures into cursor, scroll and selection
 * changes on the list or grid that ListCtrl provides. In grid mode, press and release both go
 * through selectAt, which maps a point to a cell, and only release fires the menu action. In list
 * mode, the row under the pointer is found by summing getRowLines forward from firstRow. onDrag
 * records in overScrollArea whether the pointer is over the scroll bar or the right edge zone, and
 * onGesture reads that flag to pick the scroll direction. The note becomes the overlay only while
 * noteVisible is set.
 */
package app;

public class ListSelectorScreen extends ListCtrl {

    private boolean overScrollArea = false;

    /** 服务器给出的页面号/页面类型与附注 */
    public int pageId, pageTypeCode;
    private String note;
    private boolean noteVisible;

    public final void setPageId(int id) {
        this.pageId = id;
    }

    /**
     * The overlay follows the note only while the note is visible, so setting a note while it is
     * hidden leaves the overlay null.
     */
    public final void setNote(String note) {
        this.note = note;
        this.overlay = noteVisible ? note : null;
    }

    public final void setNoteVisible(boolean visible) {
        this.noteVisible = visible;
        this.overlay = visible ? note : null;
    }

    public ListSelectorScreen(int x, int y, int w, int h) {
        super(x, y, w, h);
        setPointCapacity(5);
    }

    /**
     * Maps a point to a grid cell and moves the cursor there, firing the menu action when doAction
     * is set. Returns true when the event is consumed. For example, with left 0, gridCellW 40 and
     * x 95, the cell column is 2; the row offset skips the header plus one pixel.
     */
    private boolean selectAt(int x, int y, boolean doAction) {
        int tcol = (x - left) / gridCellW;
        int trow = (y - top - Config.headerHeight - 1) / gridCellH;

        // Scroll-bar taps step the grid with key events, where zone 2 goes down and zone 1 goes
        // up. Any tap on the bar is consumed, even one in neither zone.
        if (scrollBar != null && scrollBar.contains(x, y) && hasScroll) {
            if (scrollBar.hitTest(x, y) == 2) {
                handleGridKey(Config.keyDown);
            }
            if (scrollBar.hitTest(x, y) == 1) {
                handleGridKey(Config.keyUp);
            }
            return true;
        }

        // Integer division truncates toward zero, so a y a few pixels inside the header still
        // gives trow 0. The explicit y test below rejects that case.
        if (tcol >= 0 && trow >= 0 && tcol < gridCols && trow < gridRows) {
            if (y < top + Config.headerHeight + 1) {
                return false;
            }
            // For example, trow 1, gridFirstRow 3, gridCols 4 and tcol 2 give (1+3)*4+2 = 18.
            int ncursor = (trow + gridFirstRow) * gridCols + tcol;
            // An empty cell after the last item is consumed without moving the cursor.
            if (ncursor >= getRowCount()) {
                return true;
            }
            cursor = ncursor;
            lastIndex = cursor;
            // The repaint is forced before the action runs, so the new highlight is shown first.
            HexinMidlet.GetUI().repaint();
            HexinMidlet.GetUI().serviceRepaints();
            if (doAction) {
                HexinMidlet.GetUI().onMenuItemSelected((short) cursor);
            } else if (AppState.syncCursor) {
                sharedCursor = cursor;
            }
            return true;
        }
        return false;
    }

    /**
     * In list mode, works out the row under the pointer and moves the cursor there without firing
     * the action, which is left to onRelease.
     */
    public final boolean onPress(int x, int y) {
        super.onPress(x, y);

        if (gridMode) {
            return selectAt(x, y, false);
        }

        // A press on the scroll bar is consumed without touching the cursor.
        if (scrollBar != null && scrollBar.contains(x, y)) {
            return true;
        }

        int ytop = this.bodyTop;
        if (getHeaderShown()) {
            ytop += this.lineHeight;
        }
        if (y > ytop && y < bottom) {
            int ry = y - ytop;
            ry /= this.lineHeight + 1;
            // scan forward from the current scroll position; under the last row there is none (getRowCount())
            int sumLines = 0, line = ry;
            ry = getRowCount();
            for (int i = this.firstRow; i >= 0 && i < getRowCount(); i++) {
                sumLines += getRowLines(i);
                if (sumLines > line) {
                    ry = i; // row under the pointer
                    break;
                }
            }
            // In page mode, the cursor follows the pointer only when the current item has that
            // flag bit set.
            if (pageMode) {
                if ((HexinMidlet.GetUI().getCurrentItem().flags & 131072) == 131072) {
                    cursor = ry;
                    setCursor(cursor);
                }
            } else {
                cursor = ry;
                setCursor(cursor);
            }
        } else {
            return false;
        }

        // serviceRepaints paints synchronously while pageMode is false, and pageMode is restored
        // afterwards.
        if (pageMode
                && (HexinMidlet.GetUI().getCurrentItem().flags & 131072) == 131072) {
            // repaint once with page mode switched off
            boolean oldMode = pageMode;
            pageMode = false;
            HexinMidlet.GetUI().repaint();
            HexinMidlet.GetUI().serviceRepaints();
            pageMode = oldMode;
            return true;
        }

        HexinMidlet.GetUI().repaint();
        return true;
    }

    /**
     * overScrollArea is true in grid mode with more than one page when x lies in the right edge
     * zone. It is also true over a scrollable bar. Off the bar in list mode it is false; in grid
     * mode the edge result stands.
     */
    public final boolean onDrag(int x, int y) {
        if (gridMode && getPageCount() > 1) {
            if (x >= right - Config.edgeZone) {
                overScrollArea = true;
            } else {
                overScrollArea = false;
            }
        } else {
            overScrollArea = false;
        }

        if (scrollBar != null && hasScroll && scrollBar.contains(x, y)) {
            overScrollArea = true;
        } else if (!gridMode) {
            overScrollArea = false;
        }

        return super.onDrag(x, y);
    }

    /**
     * Direction codes 1 and 2 become left and right keys, and 4 and 8 are vertical swipes.
     */
    public void onGesture(int dir) {
        switch (dir) {
            case 1:
                handleKey(Config.keyLeft);
                return;
            case 2:
                handleKey(Config.keyRight);
                return;
            case 4:
                // In grid mode, a vertical swipe moves only when it started in the scroll area.
                // Otherwise nothing happens.
                if (gridMode) {
                    if (overScrollArea) {
                        handleKey(Config.keyUp);
                        return;
                    }
                    break;
                }
                if (HexinMidlet.GetUI().hasPreviousPage()) {
                    pageUp();
                    return;
                }
                // With no previous page, the list scrolls one row. Over the scroll area the
                // direction is reversed, and the bar is then given the lines before firstRow, the
                // total lines and pageRows.
                if (scrollBar != null && hasScroll) {
                    if (overScrollArea) {
                        moveCursor(true);
                    } else {
                        moveCursor(false);
                    }
                    scrollBar.update(
                            sumRowLines(0, firstRow, 0),
                            sumRowLines(0, rowCount, 0), pageRows);
                } else {
                    moveCursor(false);
                }
                HexinMidlet.GetUI().repaint();
                break;
            case 8:
                if (gridMode) {
                    if (overScrollArea) {
                        handleKey(Config.keyDown);
                        return;
                    }
                    break;
                }
                if (HexinMidlet.GetUI().hasNextPage()) {
                    pageDown();
                    return;
                }
                if (scrollBar != null && hasScroll) {
                    if (overScrollArea) {
                        moveCursor(false);
                    } else {
                        moveCursor(true);
                    }
                    scrollBar.update(
                            sumRowLines(0, firstRow, 0),
                            sumRowLines(0, rowCount, 0), pageRows);
                } else {
                    moveCursor(true);
                }
                HexinMidlet.GetUI().repaint();
                return;
        }
    }

    /**
     * Shifts firstRow by one and pulls the cursor back inside the window. Moving down lifts a
     * cursor left above firstRow; moving up lowers a cursor past firstRow+pageRows.
     */
    private void moveCursor(boolean down) {
        if (down) {
            setFirstRow(firstRow + 1);
            if (cursor < firstRow) {
                setCursor(firstRow);
            }
        } else {
            setFirstRow(firstRow - 1);
            if (cursor > firstRow + pageRows) {
                setCursor(firstRow + pageRows);
            }
        }
    }

    /**
     * Grid releases select and fire the action. List releases page via the scroll bar, scroll
     * columns from the header, or select and fire the action for the row under the pointer.
     */
    public boolean onRelease(int x, int y) {
        super.onRelease(x, y);
        if (gridMode) {
            return selectAt(x, y, true);
        }
        
        if(scrollBar!=null && scrollBar.contains(x, y)) {
            // The zones match selectAt, with 2 for page down and 1 for page up.
            if (scrollBar.hitTest(x, y) == 2) {
                pageDown();
            }
            if (scrollBar.hitTest(x, y) == 1) {
                pageUp();
            }
            scrollBar.update(
                            sumRowLines(0, firstRow, 0),
                            sumRowLines(0, rowCount, 0), pageRows);
            HexinMidlet.GetUI().repaint();
            return true;
        }

        int ytop = this.bodyTop;
        if (getHeaderShown()) {
            ytop += this.lineHeight;
        }

        // header row
        if (y < ytop && y > this.bodyTop) {
            int w[] = getColWidths();
            // maxCol is the last visible column; if it lies past the known widths, the tap is
            // ignored.
            int maxCol = firstCol + visibleColumns - 1;
            if (maxCol >= w.length) {
                return true;
            }

            int minW = 0;
            if (getFixedFirstCol()) {
                minW = w[0];
            }
            // For example, widths [60,50,40] with a fixed first column, firstCol 1, visibleColumns
            // 2 and width() 240 give maxCol 2 and max 122. A tap with x over 212 scrolls right,
            // and one between 60 and 122 scrolls left.
            int max = minW + w[firstCol] + 12;

            if (x > width() - w[maxCol] + 12) {
                handleKey(Config.keyRight);
            } else if (x > minW && x < max) {
                handleKey(Config.keyLeft);
            }

            return true;
        }

        if (y > ytop && y < bottom) {
            int ry = y - ytop;
            ry /= this.lineHeight + 1;
            // scan forward from the current scroll position; under the last row there is none (getRowCount())
            int sumLines = 0, line = ry;
            ry = getRowCount();
            for (int i = this.firstRow; i < getRowCount(); i++) {
                sumLines += getRowLines(i);
                if (sumLines > line) {
                    ry = i; // row under the pointer
                    break;
                }
            }
            if (pageMode) {
                if ((HexinMidlet.GetUI().getCurrentItem().flags & 131072) == 131072) {
                    cursor = ry;
                }
            } else {
                cursor = ry;
            }
            // While the menu or help is showing, the page is advanced before the cursor is set.
            if (HexinMidlet.GetUI().menuVisible || HexinMidlet.GetUI().helpVisible) {
                pageDown();
            }
            setCursor(cursor);
            HexinMidlet.GetUI().repaint();
            // The action fires only when a real row lies under the pointer; past the last row ry
            // stays at getRowCount().
            if (ry < getRowCount()) {
                HexinMidlet.GetUI().onMenuItemSelected((short) (ry));
            }
        } else {
            return false;
        }

        return true;
    }

}
