/*
 * Draws a zoomed-out overview of the tile map, two screen pixels per tile, with stage markers on
 * top and either the level start or the player's position and heading. refresh centres the tile
 * window on the player, and clampViewport keeps that window inside the map and derives the
 * world-unit clip edges that screenX and screenY subtract. paint draws the backdrop, then
 * drawTiles shades tiles through the shade table into the static pixels array, chunk by chunk.
 * scrollTo uses the same pixels array as a 36x36 cache of the 18x18 tiles around a point, shifting
 * it and refilling edges on later calls, so initialized must be cleared whenever drawTiles has
 * overwritten that array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapView
{
    public GameScreen game;
    public boolean initialized = false;
    public int viewX;
    public int viewY;
    public int targetX;
    public int targetY;
    public int angle;
    /**
     * Shared scratch buffer: drawTiles fills up to 40x34 pixels per chunk into it and scrollTo
     * keeps its 36x36 cache in it; being static, every MapView shares it.
     */
    public static int[] pixels = new int[1600];
    /**
     * Colour per tile value, 128 entries built from the three base rows with entry 0 forced to 0;
     * tile values and their averages index it directly, so tiles must hold 0..127.
     */
    public int[] shade;
    /**
     * Rightmost column and bottom row of the tile window, inclusive; drawTiles reads one tile past
     * its last drawn tile, up to these.
     */
    public int viewTX;
    public int viewBY;
    /**
     * Pixel position, inside the 36x36 scrollTo cache, of the requested centre tile; 18 unless the
     * window was pushed in from a map edge.
     */
    public static int clipOffsetX;
    public static int clipOffsetY;
    /**
     * Top-left tile of the cached scrollTo window, used to measure how far the next call moved.
     */
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Horizontal screen padding added by screenX and drawTiles, non-zero only when the whole map
     * is narrower than the 120-pixel view.
     */
    public int offX = 0;
    public boolean fullRedraw;
    public static int shift = 2;
    /**
     * World-unit edges of the tile window, a tile index shifted left by tileShift, subtracted in
     * screenX and screenY.
     */
    public int clipLeft;
    public int clipRight;
    public int clipTop;
    public int clipBottom;
    public int tileShift;
    public int mapWidth;
    public int mapHeight;
    public static int zoomShift = 1;
    /**
     * Turns world units into screen pixels: shifting by tileShift gives a tile, and with zoomShift
     * 1 each tile spans two pixels, so the net shift is tileShift - zoomShift.
     */
    public static int shiftDiff;

    public MapView(GameScreen g)
    {
        game = g;
        tileShift = game.tileMap.tileShift;
        mapWidth = game.tileMap.mapWidth;
        mapHeight = game.tileMap.mapHeight;
        shiftDiff = tileShift - zoomShift;
        int[][] base = new int[][] {{0x54, 0x25, 0x00, 0x000}, {0xae, 0x4c, 0x00, 0x030}, {0xdc, 0x8b, 0x43, 0x080}};
        shade = ImageUtil.buildTable(base, 128);
        shade[0] = 0;
    }

    public void refresh(boolean full)
    {
        // paint draws the player's heading marker when this is true and the level start marker
        // otherwise.
        fullRedraw = full;
        targetX = game.player.x;
        targetY = game.player.y;
        angle = game.player.heading;
        // Since + binds tighter than >>, with zoomShift 1 this subtracts 120 >> 2 = 30 tiles, half
        // the 60-tile window; the next line subtracts 25 of the 51 rows, centring the player
        // before clamping.
        viewX = (targetX >> tileShift) - (120 >> zoomShift + 1);
        viewY = (targetY >> tileShift) - (102 >> zoomShift + 1);
        clampViewport();
    }

    public void handleInput()
    {
        int k = game.getPendingKey();
        // Nothing happens when no key is pending or the game has already taken it.
        if (game.keyConsumed || k == 0)
            return;
        switch (k)
        {
        case -1:
            // Scrolls by 60 * frameTime / 1000 tiles; with integer division a frameTime under 17
            // moves nothing.
            viewY -= 60 * GameScreen.frameTime / 1000;
            clampViewport();
            break;
        case -2:
            viewY += 60 * GameScreen.frameTime / 1000;
            clampViewport();
            break;
        case -3:
            viewX -= 60 * GameScreen.frameTime / 1000;
            clampViewport();
            break;
        case -4:
            viewX += 60 * GameScreen.frameTime / 1000;
            clampViewport();
            break;
        case -6:
        case -5:
            // drawTiles has overwritten pixels while this view was shown, so initialized is
            // cleared first and scrollTo rebuilds the whole cache around the player instead of
            // shifting stale data.
            game.changeScreen(20);
            initialized = false;
            scrollTo(targetX, targetY);
            game.resetKeys();
            System.gc();
            System.gc();
            break;
        case -7:
            game.openMenu(40);
            game.resetKeys();
            break;
        }
    }

    public void clampViewport()
    {
        // The whole map fits across when its width at two pixels per tile is at most 120, and it
        // is then centred: mapWidth 41 gives viewTX 40 and offX 60 - 40 = 20, leaving 20 pixels on
        // each side of the 80 drawn.
        if (mapWidth << zoomShift <= 120)
        {
            viewX = 0;
            viewTX = mapWidth - 1;
            offX = (120 >> zoomShift) - (mapWidth - 1);
        }
        else
        {
            // Otherwise the 60-tile window is clamped at the left, then slid back from the right:
            // on a map 100 wide, viewX 50 gives viewTX 110, clamped to 99, and viewX becomes 39.
            if (viewX < 0)
                viewX = 0;
            viewTX = viewX + (120 >> zoomShift);
            if (viewTX >= mapWidth)
            {
                viewTX = mapWidth - 1;
                viewX = viewTX - (120 >> zoomShift);
            }
            offX = 0;
        }
        // Rows have no centring case; the 51-row window is clamped the same way.
        if (viewY < 0)
            viewY = 0;
        viewBY = viewY + (102 >> zoomShift);
        if (viewBY >= mapHeight)
        {
            viewBY = mapHeight - 1;
            viewY = viewBY - (102 >> zoomShift);
        }
        // The inclusive tile window is converted back to world units for screenX and screenY.
        clipLeft = viewX << tileShift;
        clipRight = viewTX << tileShift;
        clipTop = viewY << tileShift;
        clipBottom = viewBY << tileShift;
    }

    public void paint(Graphics g)
    {
        int px, py;
        g.drawImage(game.computerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Tiles and markers are confined to the map area of the backdrop.
        g.setClip(3, 2, 124, 106);
        drawTiles(g);
        for (int i = 0; i < Level.stageCount; ++i)
        {
            px = screenX(game.level.xs[i]);
            py = screenY(game.level.ys[i]);
            // Each stage owns three consecutive images in checkImages, and stageFrames picks one
            // of them.
            g.drawImage(game.missionScreen.checkImages[3 * i + game.level.stageFrames[i]], px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (!fullRedraw)
        {
            px = screenX(game.level.startX);
            py = screenY(game.level.startY);
            g.drawImage(game.missionScreen.startImage, px, py - 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        else
        {
            int lx1 = screenX(targetX);
            int ly1 = screenY(targetY);
            int dotOffsetX = 1;
            int dotOffsetY = 1;
            int deg1 = angle - 20;
            int sy1 = MathUtil.sin(deg1);
            int sx1 = MathUtil.cos(deg1);
            int deg2 = angle + 20;
            int sy2 = MathUtil.sin(deg2);
            int sx2 = MathUtil.cos(deg2);
            int sinA = MathUtil.sin(angle);
            int cosA = MathUtil.cos(angle);
            // The direction line reaches 120 * cosA >> 13 pixels across, a division by 8192; y is
            // subtracted because screen y grows downward.
            int dirEndX = lx1 + (120 * cosA >> 13);
            int dirEndY = ly1 - (120 * sinA >> 13);
            g.setColor(0xdd77ee);
            g.fillRect(lx1 - dotOffsetX, ly1 - dotOffsetY, 3, 3);
            g.drawLine(lx1, ly1, dirEndX, dirEndY);
            // Points at angle - 20 and angle + 20, scaled by 70, are joined to the line's end,
            // giving the two sides of a pointed heading marker.
            int spreadEndX1 = lx1 + (70 * sx1 >> 13);
            int spreadEndY1 = ly1 - (70 * sy1 >> 13);
            int spreadEndX2 = lx1 + (70 * sx2 >> 13);
            int spreadEndY2 = ly1 - (70 * sy2 >> 13);
            g.drawLine(spreadEndX1, spreadEndY1, dirEndX, dirEndY);
            g.drawLine(spreadEndX2, spreadEndY2, dirEndX, dirEndY);
        }
        game.missionScreen.drawArrows(g, 0, 2);
    }

    public int screenX(int x)
    {
        // With tileShift 4, shiftDiff is 3, so a point 80 world units right of clipLeft lands 10
        // pixels in, at 15 + offX; the 5 and the 4 in screenY match the chunk origins in
        // drawTiles.
        return 5 + offX + (x - clipLeft >> shiftDiff);
    }

    public int screenY(int y)
    {
        return 4 + (y - clipTop >> shiftDiff);
    }

    public void drawTiles(Graphics g)
    {
        byte[] tiles = game.tileMap.tiles;
        int hh = 17;
        int ww = 20;
        // Three by three chunks of 20x17 tiles cover the 60x51-tile window; each chunk is at most
        // 40x34 = 1360 pixels, which fits the 1600-entry pixels array.
        int chunkRows = 3;
        int chunkColumns = 3;
        int k = 0;
        for (int m = 0; m < chunkRows; ++m)
        {
            int strty = viewY + m * hh;
            int endy = strty + hh;
            // Ends are clipped to the inclusive viewTX and viewBY, so the last column and row are
            // only read as neighbours, which keeps tid + 1 and tid + mapWidth inside the map.
            if (endy > viewBY)
                endy = viewBY;
            int hpx = endy - strty << 1;
            for (int n = 0; n < chunkColumns; ++n)
            {
                int strtx = viewX + n * ww;
                int endx = strtx + ww;
                if (endx > viewTX)
                    endx = viewTX;
                int wpx = endx - strtx << 1;
                // A chunk lying beyond a small map has no width or height and is skipped.
                if (hpx <= 0 || wpx <= 0)
                    continue;
                int idx = 0;
                // Each tile becomes a 2x2 block, interpolated with its right and lower neighbours
                for (int y = strty; y < endy; ++y)
                {
                    int tid = strtx + y * mapWidth;
                    for (int x = strtx; x < endx; ++x)
                    {
                        int idx2 = idx + wpx;
                        pixels[idx] = shade[tiles[tid]];
                        // The right pixel averages this tile with its right neighbour, e.g. values
                        // 10 and 20 give shade[15]; the lower pixels do the same downward and
                        // across all four.
                        pixels[idx + 1] = shade[tiles[tid] + tiles[tid + 1] >> 1];
                        pixels[idx2] = shade[tiles[tid] + tiles[tid + mapWidth] >> 1];
                        pixels[idx2 + 1] = shade[tiles[tid] + tiles[tid + 1] + tiles[tid + mapWidth] + tiles[tid + mapWidth + 1] >> 2];
                        idx += 2;
                        ++tid;
                    }
                    // The second pixel row of this tile row was already written through idx2, so
                    // it is skipped.
                    idx += wpx;
                }
                // Chunk (n, m) is drawn 40 pixels per column and 34 per row from (5 + offX, 4),
                // with scan length wpx.
                ImageUtil.drawRgb(g, pixels, 0, wpx, 5 + offX + n * 40, 4 + m * 34, wpx, hpx, false);
            }
        }
    }

    public void scrollTo(int cx, int cy)
    {
        int col0, row0, colEnd, rowEnd, shiftH, shiftV, shift;
        byte[] tiles = game.tileMap.tiles;
        // The point becomes tile coordinates; the cache window is 18x18 tiles, or 36x36 pixels.
        cx >>= tileShift;
        cy >>= tileShift;
        col0 = row0 = colEnd = rowEnd = shiftH = shiftV = shift = 0;
        int viewW = 18;
        int viewH = 18;
        clipOffsetX = viewW;
        clipOffsetY = viewH;
        col0 = cx - (viewW >> 1);
        // Pushed in from the left: cx 5 gives col0 -4 and clipOffsetX 18 - 8 = 10, so the centre
        // tile still sits 10 pixels, five tiles, past column 0.
        if (col0 < 0)
        {
            clipOffsetX += col0 << 1;
            col0 = 0;
            colEnd = viewW;
        }
        else
        {
            colEnd = col0 + viewW;
            // Pushed in from the right: with mapWidth 50 and cx 45, colEnd 54 overflows by 5,
            // clipOffsetX becomes 28, colEnd 49 and col0 31, leaving tile 45 fourteen tiles, 28
            // pixels, in.
            if (colEnd >= mapWidth)
            {
                int overflow = colEnd - mapWidth + 1;
                clipOffsetX += overflow << 1;
                colEnd = mapWidth - 1;
                col0 = colEnd - viewW;
            }
        }
        // Rows follow the same rule and adjust clipOffsetY.
        row0 = cy - (viewH >> 1);
        if (row0 < 0)
        {
            clipOffsetY += row0 << 1;
            row0 = 0;
            rowEnd = viewH;
        }
        else
        {
            rowEnd = row0 + viewH;
            if (rowEnd >= mapHeight)
            {
                int overflow = rowEnd - mapHeight + 1;
                clipOffsetY += overflow << 1;
                rowEnd = mapHeight - 1;
                row0 = rowEnd - viewH;
            }
        }
        if (initialized)
        {
            // Shift the cached 36x36 buffer and redraw only the uncovered edges
            shiftH = col0 - lastX;
            shiftV = row0 - lastY;
            // A move in tiles becomes a pixel offset in the 36-wide buffer, 2 per column and 72
            // per row of tiles; an unchanged window returns at once.
            shift = shiftH * 2 + shiftV * 72;
            if (shift == 0)
                return;
            lastX = col0;
            lastY = row0;
            // A negative shift moves content to higher indexes; horizontal moves carry pixels
            // across row ends, into the edge column that the refill below overwrites.
            if (shift < 0)
                System.arraycopy(pixels, 0, pixels, -shift, 1296 + shift);
            else
                System.arraycopy(pixels, shift, pixels, 0, 1296 - shift);
            // Horizontal
            if (shiftH < 0)
            {
                // After a move left, the left tile column, pixels 0 and 1 of each row, is rebuilt
                // from col0.
                int idx = 0;
                int tid = col0 + row0 * mapWidth;
                for (int y = row0; y < rowEnd; ++y)
                {
                    int idx2 = idx;
                    for (int fy = 2; fy > 0; --fy)
                    {
                        for (int fx = 2; fx > 0; --fx)
                        {
                            // With fy and fx each 2 or 1, the weights give a, (a+b)/2, (a+c)/2 and
                            // (a+b+c+d)/4, e.g. 4a >> 2 = a when both are 2, matching the 2x2
                            // blocks of drawTiles.
                            pixels[idx2] = shade[fy * (fx * tiles[tid] + (2 - fx) * tiles[tid + 1]) + (2 - fy) * (fx * tiles[tid + mapWidth] + (2 - fx) * tiles[tid + mapWidth + 1]) >> 2];
                            ++idx2;
                        }
                        // After two pixels, 34 more reach the next 36-pixel row.
                        idx2 += 34;
                    }
                    idx += 72;
                    tid += mapWidth;
                }
            }
            if (shiftH > 0)
            {
                // After a move right, the rightmost tile column, pixels 34 and 35 of each row, is
                // rebuilt from colEnd - 1.
                int irow = 34;
                int tid = (colEnd - 1) + row0 * mapWidth;
                for (int y = row0; y < rowEnd; ++y)
                {
                    int idx2 = irow;
                    for (int fy = 2; fy > 0; --fy)
                    {
                        for (int fx = 2; fx > 0; --fx)
                        {
                            pixels[idx2] = shade[fy * (fx * tiles[tid] + (2 - fx) * tiles[tid + 1]) + (2 - fy) * (fx * tiles[tid + mapWidth] + (2 - fx) * tiles[tid + mapWidth + 1]) >> 2];
                            ++idx2;
                        }
                        idx2 += 34;
                    }
                    irow += 72;
                    tid += mapWidth;
                }
            }
            if (shiftV < 0)
            {
                // After a move up, the top tile row is rebuilt, two pixels per tile across.
                int icol = 0;
                int tid = col0 + row0 * mapWidth;
                for (int x = col0; x < colEnd; ++x)
                {
                    int idx2 = icol;
                    for (int fy = 2; fy > 0; --fy)
                    {
                        for (int fx = 2; fx > 0; --fx)
                        {
                            pixels[idx2] = shade[fy * (fx * tiles[tid] + (2 - fx) * tiles[tid + 1]) + (2 - fy) * (fx * tiles[tid + mapWidth] + (2 - fx) * tiles[tid + mapWidth + 1]) >> 2];
                            ++idx2;
                        }
                        idx2 += 34;
                    }
                    icol += 2;
                    ++tid;
                }
            }
            if (shiftV > 0)
            {
                // After a move down, the bottom tile row is rebuilt from 34 * 36 = 1224, the first
                // of the last two pixel rows.
                int irow2 = 1224;
                int col = col0 + (rowEnd - 1) * mapWidth;
                for (int x = col0; x < colEnd; ++x)
                {
                    int idx2 = irow2;
                    for (int fy = 2; fy > 0; --fy)
                    {
                        for (int fx = 2; fx > 0; --fx)
                        {
                            pixels[idx2] = shade[fy * (fx * tiles[col] + (2 - fx) * tiles[col + 1]) + (2 - fy) * (fx * tiles[col + mapWidth] + (2 - fx) * tiles[col + mapWidth + 1]) >> 2];
                            ++idx2;
                        }
                        idx2 += 34;
                    }
                    irow2 += 2;
                    ++col;
                }
            }
        }
        else
        {
            // First call: the window is recorded and all 18x18 tiles are drawn.
            lastX = col0;
            lastY = row0;
            int j2 = 0;
            for (int y = row0; y < rowEnd; ++y)
            {
                int tid = col0 + y * mapWidth;
                for (int x = col0; x < colEnd; ++x)
                {
                    int i2 = j2;
                    for (int fy = 2; fy > 0; --fy)
                    {
                        for (int fx = 2; fx > 0; --fx)
                        {
                            pixels[i2] = shade[fy * (fx * tiles[tid] + (2 - fx) * tiles[tid + 1]) + (2 - fy) * (fx * tiles[tid + mapWidth] + (2 - fx) * tiles[tid + mapWidth + 1]) >> 2];
                            ++i2;
                        }
                        i2 += 34;
                    }
                    j2 += 2;
                    ++tid;
                }
                // After 18 tiles j2 has reached the next pixel row; 36 more skip the second row
                // already written.
                j2 += 36;
            }
            initialized = true;
        }
    }
}
