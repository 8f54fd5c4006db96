/*
 * Image helpers: loadFrames cuts a sprite sheet into equal frames, buildTable fills a colour table
 * by linear interpolation between stops, and drawRgb trims a drawRGB call to the Graphics clip
 * before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageUtil {

    /** Cuts count equal frames, row by row, from a sheet columns frames wide. */
    public static Image[] loadFrames(String path, int count, int columns) throws Exception {
        Image sheet = Image.createImage(path);
        // Rows are rounded up, so 5 frames in 4 columns give 2 rows, each half the sheet's height.
        int rows = (count + columns - 1) / columns;
        int w = sheet.getWidth() / columns;
        int h = sheet.getHeight() / rows;
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(sheet, (i % columns) * w, (i / columns) * h, w, h, Sprite.TRANS_NONE);
        }
        return frames;
    }

    /** n colours, linear between the stops {r, g, b, position}. */
    public static int[] buildTable(int[][] stops, int n) {
        int[] table = new int[n];
        int s = 0;
        for (int i = 0; i < n && stops.length > 0; i++) {
            // Moves s to the stop pair whose range holds i. Because s only grows, the stops must
            // be sorted by position.
            while (s < stops.length - 1 && i >= stops[s + 1][3]) {
                s++;
            }
            int[] a = stops[s];
            int[] b = stops[s < stops.length - 1 ? s + 1 : s];
            int span = b[3] - a[3];
            // Past the last stop, or where two stops share a position, span and t end up 1 and 0,
            // so the colour is stop a's.
            int t = span > 0 ? i - a[3] : 0;
            if (span <= 0) {
                span = 1;
            }
            int color = 0;
            for (int c = 0; c < 3; c++) {
                // With stops {0,0,0,0} and {255,0,0,10}, i=5 gives red 0+255*5/10=127, packed as
                // 0x7F0000.
                color = color << 8 | (a[c] + (b[c] - a[c]) * t / span);
            }
            table[i] = color;
        }
        return table;
    }

    /** Graphics.drawRGB, cut to the clip first: the emulator's drawRGB writes outside it and fails off the screen. */
    public static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (right > left && bottom > top) {
            // The source offset skips the rows and columns cut off, so clipping 3 rows at the top
            // and 2 columns at the left starts at offset + 3*scan + 2.
            g.drawRGB(rgb, offset + (top - y) * scan + left - x, scan, left, top, right - left, bottom - top, alpha);
        }
    }
}
