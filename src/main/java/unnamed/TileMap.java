/*
 * Builds terrain tiles from a square byte array of cell corner heights and answers ground-height
 * queries. The constructor takes the smallest square side that covers the array, and the tile
 * shift from the tile width. loadTile fills a MapTile with heights blended between the cell's four
 * corners. It reuses a tile handed back through releaseTile when one is pooled, and puts down a
 * scenery layout picked by a hash of the cell. heightAt reads a loaded tile from the grid set by
 * attachGrid and setCenter, else blends the corners directly. TimetableLoader.layouts must be
 * loaded before loadTile runs.
 */
package unnamed;

/**
 * The terrain: a coarse map of cell corner heights, from which the renderer loads 16x16 tiles.
 */
public class TileMap
{
    public byte[] tiles;
    public int mapWidth, mapHeight;
    public int maskX, maskY;
    public int tileSize, tileShift;
    public boolean wrap;
    public TileSet landColors, waterColors;
    private MapTile[] released = new MapTile[64];
    private int releasedCount;
    private MapTile[] grid;
    private int gridWidth;
    private int centerX, centerY;

    public TileMap(byte[] tiles, int tileWidth, int tileHeight, boolean wrap)
    {
        this.tiles = tiles;
        this.wrap = wrap;
        // Smallest side with side * side >= length: 4096 bytes give 64. The masks below give the
        // same result as a modulo only when the side is a power of two, as 64 is.
        int side = 1;
        while (side * side < tiles.length)
            side++;
        mapWidth = mapHeight = side;
        maskX = mapWidth - 1;
        maskY = mapHeight - 1;
        tileSize = tileWidth;
        tileShift = MathUtil.log2(tileWidth);
    }

    public void setTileSets(TileSet land, TileSet water)
    {
        landColors = land;
        waterColors = water;
    }

    private int corner(int cx, int cy)
    {
        // Off the map without wrap, corners read 0, so such cells get height 0 and no scenery.
        if (wrap)
            return tiles[(cx & maskX) + (cy & maskY) * mapWidth];
        if (cx < 0 || cy < 0 || cx >= mapWidth || cy >= mapHeight)
            return 0;
        return tiles[cx + cy * mapWidth];
    }

    /** Height at (fx, fy) inside cell (cx, cy), between the cell's four corners. */
    private int interpolate(int cx, int cy, int fx, int fy)
    {
        // The four weights always sum to s * s, and shifting by twice tileShift divides by that.
        // For corners 40 and 80 across x, fx = 8, fy = 5, s = 16: 40*8*11 + 80*8*11 + 40*8*5 +
        // 80*8*5 = 15360, and 15360 >> 8 = 60.
        int s = tileSize;
        return (corner(cx, cy) * (s - fx) * (s - fy) + corner(cx + 1, cy) * fx * (s - fy)
            + corner(cx, cy + 1) * (s - fx) * fy + corner(cx + 1, cy + 1) * fx * fy) >> (tileShift << 1);
    }

    public MapTile loadTile(int cx, int cy)
    {
        MapTile tile = releasedCount > 0 ? released[--releasedCount] : new MapTile();
        objects decorations = tile.decorations;
        // A reused tile still holds the last cell's scenery, so the count must be reset.
        decorations.count = 0;
        int mask = tileSize - 1;
        for (int i = 0; i < tile.heights.length; i++)
            tile.heights[i] = (byte)interpolate(cx, cy, i & mask, i >> tileShift);
        // The & 0x7fff keeps the hash non-negative for negative cells: cell (-1, 5) gives -31 + 85
        // = 54 before the modulo.
        byte[] layout = TimetableLoader.layouts[((cx * 31 + cy * 17) & 0x7fff) % TimetableLoader.layouts.length];
        // Each item takes three bytes: sprite id, then x and y within the cell.
        for (int i = 0; i < layout.length; i += 3)
        {
            int h = tile.heights[layout[i + 1] + (layout[i + 2] << tileShift)];
            // Scenery stands on land only.
            if (h <= 0)
                continue;
            int n = decorations.count++;
            decorations.spriteIds[n] = layout[i];
            decorations.x[n] = layout[i + 1];
            decorations.y[n] = layout[i + 2];
            decorations.z[n] = h;
        }
        return tile;
    }

    public void releaseTile(MapTile tile)
    {
        // The pool holds at most 64 tiles; tiles released beyond that are dropped.
        if (releasedCount < released.length)
            released[releasedCount++] = tile;
    }

    public void attachGrid(MapTile[] grid, int width)
    {
        this.grid = grid;
        gridWidth = width;
    }

    public void setCenter(int cx, int cy)
    {
        centerX = cx;
        centerY = cy;
    }

    /** Ground height at world (x, y): from the loaded tile there, else from the coarse map. */
    public int heightAt(int x, int y)
    {
        int cx = x >> tileShift;
        int cy = y >> tileShift;
        int mask = tileSize - 1;
        if (grid != null)
        {
            // The grid is centred on the cell given to setCenter. With width 3 and centre (10,
            // 20), cell (10, 20) maps to dx = dy = 1, which is slot 4.
            int dx = cx - centerX + (gridWidth >> 1);
            int dy = cy - centerY + (gridWidth >> 1);
            if (dx >= 0 && dy >= 0 && dx < gridWidth && dy < gridWidth && grid[dx + dy * gridWidth] != null)
                return grid[dx + dy * gridWidth].heights[(x & mask) + ((y & mask) << tileShift)];
        }
        // Cells outside the grid, or with an empty slot, fall back to blending the coarse corners.
        return interpolate(cx, cy, x & mask, y & mask);
    }
}
