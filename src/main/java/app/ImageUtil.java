/*
 * Nearest-neighbour scaling of MIDP images plus a resource loader. scaleImage builds row and
 * column lookup tables by integer error accumulation, then reads one source row at a time with
 * getRGB, maps its pixels into a target row and draws that row with drawRGB. Consecutive target
 * rows that map to the same source row reuse a cached mapped row instead of reading the source
 * again.
 */
package app;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

    public static Image scaleImage(Image source, int targetWidth, int targetHeight) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int[] rowMap = new int[targetHeight];
        int[] colMap = new int[targetWidth];

        int srcRow = 0;
        int mapRow = 0;
        int remainderRow = 0;
        int targetRemainderRow = 0;
        // Steps over the larger of the two heights, advancing the source row and the target row
        // each time its accumulator passes that maximum. E.g. source height 2 and target 4 give a
        // maximum of 4 and rowMap {0, 0, 1, 1}.
        int maxRows = sourceHeight > targetHeight ? sourceHeight : targetHeight;

        for (int i = 0; i <= maxRows; i++ ) {
            rowMap[mapRow] = srcRow;

            remainderRow += sourceHeight;
            targetRemainderRow += targetHeight;

            if (remainderRow > maxRows) {
                remainderRow -= maxRows;
                srcRow++ ;
            }

            if (targetRemainderRow > maxRows) {
                targetRemainderRow -= maxRows;
                mapRow++ ;
            }
        }

        int srcCol = 0;
        int mapCol = 0;
        int remainderCol = 0;
        int targetRemainderCol = 0;
        // Same stepping for columns, giving the source column for each target column.
        int maxCols = sourceWidth > targetWidth ? sourceWidth : targetWidth;

        for (int i = 0; i <= maxCols; i++ ) {
            colMap[mapCol] = srcCol;
            remainderCol += sourceWidth;
            targetRemainderCol += targetWidth;
            if (remainderCol > maxCols) {
                remainderCol -= maxCols;
                srcCol++ ;
            }
            if (targetRemainderCol > maxCols) {
                targetRemainderCol -= maxCols;
                mapCol++ ;
            }
        }
        Image scaled = Image.createImage(targetWidth, targetHeight);
        Graphics g = scaled.getGraphics();
        int dstRow = 0;
        int lastRow = -1;
        int[] linebuf = new int[sourceWidth];
        int[] newLine = new int[targetWidth];
        int[] cache = new int[targetWidth];
        for (int y = 0; y < targetHeight; y++ ) {
            // Upscaled images repeat source rows, so a row equal to the previous one is copied
            // from cache without another getRGB call.
            if (lastRow == rowMap[y]) {

                System.arraycopy(cache, 0, newLine, 0, targetWidth);
            }
            else {

                source.getRGB(linebuf, 0, sourceWidth, 0, rowMap[y], sourceWidth, 1);

                for (int x = 0; x < targetWidth; x++ ) {
                    newLine[x] = linebuf[colMap[x]];
                }
            }

            System.arraycopy(newLine, 0, cache, 0, targetWidth);

            lastRow = rowMap[y];

            // processAlpha is false, so the scaled image is drawn without alpha blending.
            g.drawRGB(newLine, 0, targetWidth, 0, y, targetWidth, 1, false);
        }
        return scaled;
    }

    /**
     * Returns null when the resource cannot be read, so callers must check the result.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }
}
