/*
 * Checks TileMap's corner blending, where scenery is put, the tile pool, the grid used by
 * heightAt, and that TileRenderer draws a flat map. map() builds a 64 x 64 map where only the four
 * corners of cell (10, 20) are raised: 40 on the left and 80 on the right. That makes that area
 * land and all else height 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TileMapTest {
    static TileMap map() {
        // The constructors fill static tables used by TileMap and the renderer, including
        // TimetableLoader.layouts, which loadTile reads.
        new MathUtil();
        new TimetableLoader("/rozklad.roz", 16);
        byte[] tiles = new byte[64 * 64];
        tiles[10 + 20 * 64] = 40;
        tiles[11 + 20 * 64] = 80;
        tiles[10 + 21 * 64] = 40;
        tiles[11 + 21 * 64] = 80;
        return new TileMap(tiles, 16, 16, false);
    }

    @Test
    public void tilesInterpolateTheCellCornersAndCarrySceneryOnLandOnly() {
        TileMap map = map();
        assertEquals(64, map.mapWidth);
        assertEquals(4, map.tileShift);
        MapTile tile = map.loadTile(10, 20);
        // Height 0 is the top-left corner, 40. Index 8 + (5 << 4) is x 8, y 5, which blends to 60.
        assertEquals(40, tile.heights[0]);
        assertEquals(60, tile.heights[8 + (5 << 4)]);
        for (int i = 0; i < tile.decorations.count; i++)
            assertEquals(tile.heights[tile.decorations.x[i] + (tile.decorations.y[i] << 4)], tile.decorations.z[i]);
        // Every corner of column 30 is 0, so none of its cells carries scenery.
        for (int cy = 0; cy < 16; cy++)
            assertEquals(0, map.loadTile(30, cy).decorations.count);
        // Without wrapping, a cell off the map reads height 0 throughout.
        MapTile off = map.loadTile(-1, 5);
        assertEquals(0, off.decorations.count);
        for (int i = 0; i < 256; i++)
            assertEquals(0, off.heights[i]);
    }

    @Test
    public void releasedTilesAreReusedAndHeightsComeFromTheLoadedGrid() {
        TileMap map = map();
        MapTile tile = map.loadTile(10, 20);
        map.releaseTile(tile);
        // The pooled tile goes to the next load, even for another cell; once the pool is empty, a
        // new tile is made.
        assertSame(tile, map.loadTile(3, 3));
        assertNotSame(tile, map.loadTile(10, 20));
        // With no grid attached, the height comes from corner blending.
        assertEquals(60, map.heightAt(10 * 16 + 8, 20 * 16 + 5));
        MapTile[] grid = new MapTile[9];
        map.attachGrid(grid, 3);
        map.setCenter(10, 20);
        // With width 3 centred on (10, 20), that cell sits in slot 4, so the changed height must
        // be read from the tile.
        grid[4] = map.loadTile(10, 20);
        grid[4].heights[8 + (5 << 4)] = 99;
        assertEquals(99, map.heightAt(10 * 16 + 8, 20 * 16 + 5));
        // Point (176, 336) lies in cell (11, 21), slot 8, which is empty. Its height is blended
        // with fx = fy = 0, which gives corner (11, 21), 80.
        assertEquals(80, map.heightAt(11 * 16, 21 * 16));
    }

    @Test
    public void rendererDrawsTerrainUpToTheTopRowAndSurvivesAJump() throws Exception {
        map(); // for its sine tables and scenery layouts
        byte[] heights = new byte[64 * 64];
        for (int i = 0; i < heights.length; i++)
            heights[i] = 50;
        TileMap map = new TileMap(heights, 16, 16, false);
        TileSet ground = new TileSet(1, 16, 4, new int[4]);
        map.setTileSets(ground, ground);
        SkyImage sky = new SkyImage("/sky1.jpg");
        sky.skyRows = 2;
        sky.skyColors = new int[720];
        sky.skyMode = 3;
        TileRenderer renderer = new TileRenderer(map, sky);
        ScreenBuffer frame = new ScreenBuffer(128, 91);
        renderer.configure(frame, 32, 28, -10, 3, new int[] {48, 96}, 1 << 12, 16, 0);
        short[] bottom = new short[64];
        for (int i = 0; i < 64; i++)
            bottom[i] = 90;
        renderer.setBounds(new short[64], bottom);
        frame.clear();
        // Looking along +y from cell (32, 32), with the ground above the eye.
        renderer.moveTo(520 << 16, 520 << 16, 180, 0, -10, 0);
        renderer.render();
        // The top row's depth must read below 127, which the test takes as terrain drawn there.
        assertTrue(frame.depth[0] < 127);
        // Five cells back: last frame's visible rows now lie past the grid.
        renderer.moveTo(520 << 16, 440 << 16, 180, 0, -10, 0);
        renderer.render();
    }
}
