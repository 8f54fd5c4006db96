/*
 * Draws a heightmap landscape by marching one ray per two-pixel screen column from the camera,
 * projecting each sample's height to a bottom-up screen row and filling only the rows above what
 * nearer samples already covered; it then fills the rest of the column with a sky strip and draws
 * tile decorations as scaled sprites. Terrain tiles sit in a square cache grid centred on the
 * camera's cell, which is shared with the scene through attachGrid. moveTo shifts or empties that
 * grid as the camera crosses cells, drawColumns loads missing tiles on demand, and updateBounds
 * and clearTile hand tiles back to the scene. configure must run first to size the tables and the
 * grid, setBounds must supply the per-column limits, and each frame then calls moveTo and render.
 */
package unnamed;

public class TileRenderer
{
    public SkyImage sky;
    public TileMap scene;
    public ScreenBuffer frame;

    /**
     * tileX and tileY are the camera position in whole map units (posX and posY shifted down by
     * 16); cellX and cellY are the tile cell under the camera, which maps to centerCell in the
     * cache grid.
     */
    public int tileX, tileY, cellX, cellY;
    public int altitude;

    /**
     * angle is the heading, kept in 0..359 by setAngle; viewAngle is angle plus fieldOfView,
     * wrapped, and is the sky column used for screen column 0.
     */
    public int angle, viewAngle;

    /**
     * Pitch and bank last applied by updateCamera, so unchanged values skip rebuilding rowOffsets.
     */
    public int cachedOffset, cachedAngle;

    /**
     * Ray direction per sample step at the left and right screen edges, and the per-column
     * increment that interpolates between them.
     */
    public int dxStart, dyStart, dxEnd, dyEnd;
    public int stepX, stepY;
    /**
     * columns is the ray count, half of stride, because every ray paints two adjacent pixels;
     * extent, one and a half strides, is the right limit for sprite centres.
     */
    public int stride, columns, extent, rows;
    public int fieldOfView, distance, horizon, startDistance;
    public int sampleCount;
    /**
     * Ascending sample distances where the shading segments end; the last entry becomes
     * sampleCount.
     */
    public int[] segmentEnds;
    public int segmentCount;
    public int brightnessMin, heightScale;
    /**
     * Per-column limits in bottom-up rows: the top entry rises as terrain is drawn, and the bottom
     * entry caps the column.
     */
    private short tops[], bottoms[];
    private byte shadeLevels[];
    private int shadeOffsets[];
    public int fogColor;
    /**
     * rowOffsets holds each column's horizon base row after pitch and bank; rowStarts maps a
     * bottom-up row to the index of its first pixel in the frame.
     */
    private int rowOffsets[], rowStarts[];
    /**
     * Indexed by sample distance: 16.16 factor turning a height difference into screen rows,
     * shrinking roughly as 1/distance; entry 0 stays 0.
     */
    private int scaleTable[];
    public int ratioTable[];
    private MapTile tiles[];

    /**
     * gridWidth is odd, so centerCell is the exact middle slot and cells within halfGrid - 1 of
     * the camera each have a slot.
     */
    private int gridWidth, halfGrid, gridSize;
    private int centerCell;

    public int tileSize;
    public int tileShift;
    public int subShift;
    public int mapWidth;
    public int mapHeight;
    public int drawMillis;
    public int scanMillis;
    public int minX, minY, maxX, maxY;
    /**
     * Starting with min above max makes the first updateBounds pass release nothing.
     */
    public int lastMinX = 1, lastMaxX = 0, lastMinY = 1, lastMaxY = 0;

    public TileRenderer(TileMap scene, SkyImage sky)
    {
        this.startDistance = 3;
        this.sky = sky;
        this.scene = scene;
        tileSize = scene.tileSize;
        tileShift = scene.tileShift;
        subShift = 16 - tileShift;
        mapWidth = scene.mapWidth;
        mapHeight = scene.mapHeight;
        // -100 matches no normalised heading and no normal pitch or bank, so the first setAngle
        // and updateCamera calls compute their state.
        angle = cachedOffset = cachedAngle = -100;
    }

    /**
     * Needs at least two ascending bounds, since bounds[1] is read; a ScreenBuffer whose width is
     * even keeps the two-pixel columns inside the row.
     */
    public void configure(ScreenBuffer frame1, int fov, int dist, int horiz, int start, int[] bounds, int shadMin, int scale, int fog)
    {
        frame = frame1;
        stride = frame.width;
        rows = frame.height;
        fieldOfView = fov;
        distance = dist;
        horizon = horiz;
        startDistance = start;
        segmentEnds = bounds;
        brightnessMin = shadMin;
        heightScale = scale;
        columns = stride >> 1;
        extent = (3 * stride) >> 1;
        segmentCount = bounds.length;
        sampleCount = bounds[segmentCount - 1];
        fogColor = fog;
        shadeLevels = new byte[sampleCount];
        shadeOffsets = new int[sampleCount];
        // Samples before bounds[0] get full level 16 with no fog; drawColumns also skips shading
        // for segment 0.
        for (int i = 0; i < bounds[0]; i++)
        {
            shadeLevels[i] = 16;
            shadeOffsets[i] = 0;
        }

        // fade from level 15 down to level 3 (16.16 fixed point) across the first segment
        int t2;
        // Guards a division by zero when the second segment is empty. Example: bounds 10 and 22
        // give t2 = 65536, so the level goes 15, 14, ... down to 4 at sample 21.
        if (bounds[1] != bounds[0])
            t2 = 786432 / (bounds[1] - bounds[0]);
        else
            t2 = 0;
        int t3 = 983040;
        for (int i = bounds[0]; i < bounds[1]; i++)
        {
            shadeLevels[i] = (byte)(t3 >> 16);
            // The offset adds back fogColor per lost level, so farther samples blend toward the
            // fog instead of going black.
            shadeOffsets[i] = fogColor * (16 - (t3 >> 16));
            t3 -= t2;
        }

        rowOffsets = new int[columns];
        scaleTable = new int[sampleCount];
        rowStarts = new int[rows];
        int tanVal = MathUtil.tan(dist);
        int focalRow = rows >> 1;
        for (int j1 = 1; j1 < sampleCount; j1++)
            scaleTable[j1] = (67108864 / (tanVal * j1) << 6 >> 2) * heightScale >> 4;

        int baseRow = rows - 1;
        // Row 0 is the bottom screen line; for example, with 200 rows, row 199 starts at pixel 0.
        for (int k1 = rows - 1; k1 >= 0; k1--)
            rowStarts[k1] = (baseRow - k1) * stride;

        ratioTable = new int[sampleCount];
        tanVal = MathUtil.tan(fov);
        for (int i1 = 1; i1 < sampleCount; i1++)
            ratioTable[i1] = (columns << 18) / (tanVal * i1);

        // Example: sampleCount 256 and tileSize 32 give 768/64 = 12, then 24 + 3 = 27, so halfGrid
        // is 13, gridSize 729 and centerCell 364, which is row 13, column 13.
        gridWidth = (sampleCount * 3) / (tileSize * 2) * 2 + 3;
        halfGrid = gridWidth >> 1;
        gridSize = gridWidth * gridWidth;
        tiles = new MapTile[gridSize];
        scene.attachGrid(tiles, gridWidth);
        centerCell = gridSize >> 1;
    }

    /**
     * x and y are 16.16 map coordinates; the grid is re-centred before the angle and camera tables
     * are refreshed, and fogOffset depends on the refreshed scaleTable lookup for the new
     * altitude.
     */
    public void moveTo(int x, int y, int angle, int altitude, int pitch, int bank)
    {
        posX = x;
        posY = y;
        this.tileX = x >> 16;
        this.tileY = y >> 16;
        int cellX = tileX >> tileShift;
        int cellY = tileY >> tileShift;
        // The deltas are old minus new, so stepping the camera one cell east gives dx = -1 and k =
        // -1, moving every cached tile one slot toward index 0.
        int dx = this.cellX - cellX;
        int dy = this.cellY - cellY;
        int k = dx + dy * gridWidth;
        this.cellX = cellX;
        this.cellY = cellY;
        scene.setCenter(this.cellX, this.cellY);
        // shift the cached tile grid when the camera moved by less than half of it, else drop it all
        if (dx < halfGrid && dx > -halfGrid && dy < halfGrid && dy > -halfGrid)
        {
            if (k != 0)
            {
                if (k > 0)
                {
                    // The tiles pushed off the end are released before arraycopy overwrites them;
                    // otherwise their references would be lost without a release.
                    for (int i1 = gridSize - k; i1 < gridSize; i1++)
                        clearTile(i1);

                    // arraycopy handles overlapping ranges as if through a temporary copy, so
                    // shifting in place is valid.
                    System.arraycopy(tiles, 0, tiles, k, gridSize - k);
                    for (int i1 = 0; i1 < k; i1++)
                        tiles[i1] = null;
                }
                if (k < 0)
                {
                    for (int j1 = -k - 1; j1 >= 0; j1--)
                        clearTile(j1);

                    System.arraycopy(tiles, -k, tiles, 0, gridSize + k);
                    for (int j1 = gridSize + k; j1 < gridSize; j1++)
                        tiles[j1] = null;
                }
                // The slots the shift vacated still held moved tiles and were emptied without a
                // release. A plain linear shift wraps entries across row ends, so the columns
                // (and rows below) that now hold wrapped cells are cleared.
                if (dx > 0)
                {
                    int i1 = 0;
                    for (int k1 = 0; k1 < gridWidth; k1++)
                    {
                        int j2 = i1;
                        for (int k2 = 0; k2 < dx; k2++)
                        {
                            clearTile(j2);
                            j2++;
                        }

                        i1 += gridWidth;
                    }

                }
                if (dx < 0)
                {
                    int j1 = gridWidth - 1;
                    for (int l1 = 0; l1 < gridWidth; l1++)
                    {
                        int k2 = j1;
                        for (int l2 = 0; l2 > dx; l2--)
                        {
                            clearTile(k2);
                            k2--;
                        }

                        j1 += gridWidth;
                    }

                }
                if (dy > 0)
                {
                    for (int k1 = gridWidth * dy - 1; k1 >= 0; k1--)
                        clearTile(k1);

                }
                if (dy < 0)
                {
                    for (int l1 = gridWidth * (gridWidth + dy); l1 < gridSize; l1++)
                        clearTile(l1);

                }
            }
        } else
        {
            // A jump of halfGrid cells or more, including the first call when cellX and cellY
            // start at 0, releases the whole grid.
            for (int l = 0; l < gridSize; l++)
                clearTile(l);

        }
        this.altitude = altitude;
        setAngle(angle);
        updateCamera(pitch, bank);
        // Computed after updateCamera and setBounds state so the sky fill in drawColumns uses the
        // horizon height of the current altitude.
        fogOffset = (-altitude * scaleTable[sampleCount - 1]) >> 16;
    }

    /**
     * Normalises the heading to 0..359 and recomputes the edge rays only when it changed;
     * fieldOfView acts as the half-angle on each side of the heading.
     */
    private void setAngle(int angle)
    {
        angle %= 360;
        if (angle < 0)
            angle += 360;
        if (this.angle == angle)
            return;
        this.angle = angle;
        viewAngle = this.angle + fieldOfView;
        if (viewAngle >= 360)
            viewAngle -= 360;
        int sinVal = MathUtil.sinTable[this.angle];
        int cosVal = MathUtil.cosTable[this.angle];
        int k = MathUtil.tan(fieldOfView);
        // Forward (sin, -cos) plus or minus the perpendicular scaled by tan(fieldOfView) gives the
        // left and right edge directions.
        dxStart = sinVal - (cosVal * k >> 10) << 6;
        dyStart = -(cosVal + (sinVal * k >> 10) << 6);
        dxEnd = sinVal + (cosVal * k >> 10) << 6;
        dyEnd = -(cosVal - (sinVal * k >> 10) << 6);
        // Integer division truncates, so the last column's ray can fall slightly short of dxEnd
        // and dyEnd.
        stepX = (dxEnd - dxStart) / columns;
        stepY = (dyEnd - dyStart) / columns;
    }

    /**
     * Bank tilts the horizon linearly across the columns, and pitch shifts it up or down. Example:
     * 160 columns and tan 64 give k1 = 640 and step -8, so rowOffsets runs from -3 at column 0 to
     * +2 at column 159 around horizon - pitch + rows/2.
     */
    public void updateCamera(int offset, int angle)
    {
        if (offset == cachedOffset && angle == cachedAngle)
            return;
        cachedOffset = offset;
        cachedAngle = angle;
        int tanVal = MathUtil.tan(cachedAngle);
        int k1 = columns * tanVal >> 4;
        int l1 = -(k1 * 2) / columns;
        int i2 = -cachedOffset + horizon;
        // Middle row with pitch but without bank; it is not read in this class.
        centerIndex = i2 + (rows >> 1);
        for (int j2 = columns - 1; j2 >= 0; j2--)
        {
            rowOffsets[j2] = (k1 >> 8) + i2 + (rows >> 1);
            k1 += l1;
        }

    }

    /**
     * Keeps the caller's arrays and clamps them in place, so the caller sees the clamped values;
     * drawColumns then raises tops entries while drawing, so fresh arrays are needed each frame.
     */
    public void setBounds(short top[], short bottom[])
    {
        tops = top;
        bottoms = bottom;
        for (int j = 0; j < columns; j++)
        {
            if (tops[j] < 0)
                tops[j] = 0;
            if (bottoms[j] >= rows)
                bottoms[j] = (short)(rows - 1);
        }

    }

    /**
     * updateBounds must run first, because drawCells walks the minX..maxY box that it sets;
     * drawMillis and scanMillis time the two passes separately.
     */
    public void render() throws Exception
    {
        updateBounds();
        long t = System.currentTimeMillis();
        drawColumns();
        drawMillis = (int)(System.currentTimeMillis() - t);
        long t2 = System.currentTimeMillis();
        drawCells();
        scanMillis = (int)(System.currentTimeMillis() - t2);
    }

    /**
     * Marches from near to far so that a sample only paints rows above the current top, a vertical
     * occlusion buffer that needs no depth test.
     */
    public void drawColumns() throws Exception
    {
        int frameBuffer[] = frame.pixels;
        int skyColors[] = sky.skyColors;
        byte depth[] = frame.depth;
        TileSet landSet = scene.landColors;
        TileSet waterSet = scene.waterColors;
        int subMask = (tileSize << 16) - 1;
        int ddx = dxStart;
        int ddy = dyStart;
        for (int col = 0; col < columns; col++)
        {
            // Sampling starts at startDistance, not 0, so the nearest distances (where scaleTable is
            // largest or zero) are never drawn.
            int distIndex = startDistance;
            int top = tops[col];
            short bottom = bottoms[col];
            int baseRow = rowOffsets[col];
            int subX = posX + distIndex * ddx;
            int subY = posY + distIndex * ddy;
            // Addition binds tighter than a shift, so this is subX >> (16 + tileShift), the tile
            // cell of the first sample.
            int tilePosX = subX >> 16 + tileShift;
            int tilePosY = subY >> 16 + tileShift;
            // Grid slot of the sample's cell relative to the camera cell; the march stays within
            // the grid only while the reach of sampleCount steps is under halfGrid cells.
            int currentTile = centerCell + (tilePosX - cellX) + (tilePosY - cellY) * gridWidth;
            int intraTileX = subX & subMask;
            int intraTileY = subY & subMask;
            MapTile currentTileData = tiles[currentTile];
            if (currentTileData == null)
            {
                tiles[currentTile] = scene.loadTile(tilePosX, tilePosY);
                currentTileData = tiles[currentTile];
            }
            byte heights[] = currentTileData.heights;
            landSet.select(tilePosX, tilePosY);
            waterSet.select(tilePosX, tilePosY);
            // Pixel column of this ray's left pixel; the ray also paints the pixel at + 1.
            int bufferOffset = col << 1;
            int distStep = 1;
            int lastSegment = 0;
            int dTileX = ddx;
            int dTileY = ddy;
            for (; lastSegment < segmentCount; lastSegment++)
            {
                int segEnd = segmentEnds[lastSegment];
                while (distIndex < segEnd)
                {
                    // the sample left the current tile: step into the neighbouring one
                    if (intraTileX > subMask || intraTileX < 0 || intraTileY > subMask || intraTileY < 0)
                    {
                        // Each axis is corrected by at most one tile per sample, so a step must be
                        // shorter than one tile.
                        if (intraTileX < 0)
                        {
                            intraTileX &= subMask;
                            tilePosX--;
                            currentTile--;
                        }
                        if (intraTileY < 0)
                        {
                            intraTileY &= subMask;
                            tilePosY--;
                            currentTile -= gridWidth;
                        }
                        if (intraTileX > subMask)
                        {
                            intraTileX &= subMask;
                            tilePosX++;
                            currentTile++;
                        }
                        if (intraTileY > subMask)
                        {
                            intraTileY &= subMask;
                            tilePosY++;
                            currentTile += gridWidth;
                        }
                        currentTileData = tiles[currentTile];
                        if (currentTileData == null)
                        {
                            tiles[currentTile] = scene.loadTile(tilePosX, tilePosY);
                            currentTileData = tiles[currentTile];
                        }
                        heights = currentTileData.heights;
                        landSet.select(tilePosX, tilePosY);
                        waterSet.select(tilePosX, tilePosY);
                    }
                    // Row-major index inside the tile, tileSize cells per row given tileShift as
                    // its log2.
                    int tileIndex = (intraTileX >> 16) + ((intraTileY >> 16) << tileShift);
                    // Example: altitude 100, height 40 and scaleTable 32768 (0.5) give -60 * 0.5 =
                    // -30 rows; with baseRow 120 the sample lands on row 90, and if top is 60 the
                    // rows 90 down to 61 are filled.
                    int heightVal = (((heights[tileIndex] - altitude) * scaleTable[distIndex]) >> 16) + baseRow;
                    if (heightVal > bottom)
                        heightVal = bottom;
                    int colHeight = heightVal - top;
                    if (colHeight > 0)
                    {
                        // The depth buffer stores the sample distance as a byte, which is signed
                        // in Java, so distances of 128 and above read back as negative values.
                        byte distByte = (byte)distIndex;
                        int pixelColor;
                        // Heights at or below zero take the water palette; heights above it take
                        // the land palette.
                        if (heights[tileIndex] <= 0)
                            pixelColor = waterSet.colorAt(tileIndex);
                        else
                            pixelColor = landSet.colorAt(tileIndex);
                        if (lastSegment != 0)
                            pixelColor = ((pixelColor & 0xf0f0f0) * shadeLevels[distIndex] + shadeOffsets[distIndex]) >> 4;
                        top = heightVal;
                        // writePos starts at the new top and moves down by stride, so it fills the
                        // rows down to just above the old top.
                        int writePos = rowStarts[heightVal] + bufferOffset;
                        int remainingRows = colHeight;
                        while (remainingRows-- > 0)
                        {
                            frameBuffer[writePos] = pixelColor;
                            frameBuffer[writePos + 1] = pixelColor;
                            depth[writePos] = distByte;
                            depth[writePos + 1] = distByte;
                            writePos += stride;
                        }
                    }
                    distIndex += distStep;
                    intraTileX += dTileX;
                    intraTileY += dTileY;
                }

            }

            ddx += stepX;
            ddy += stepY;
            // fill the rest of the column with the sky
            if (sky.skyMode == 3)
            {
                // One sky column per degree, one degree per screen column, wrapping once below
                // zero.
                int angleIdx = viewAngle - col;
                if (angleIdx < 0)
                    angleIdx += 360;
                // Subtraction binds before the shift: half the rows between the terrain top and
                // the far sea-level horizon (fogOffset + baseRow), plus one, is the sky row count
                // already hidden.
                int heightVal = 1 + (top - (fogOffset + baseRow) >> 1);
                int writePos = rowStarts[Math.min(top + 1, rows - 1)] + bufferOffset;
                int colorIdx;
                // Sky rows are 360 entries each, with the last row at the horizon. Example: 40 sky
                // rows and a top 30 rows below the horizon give heightVal -14, or row 53, which
                // the loop pulls back to row 39.
                for (colorIdx = (sky.skyRows - heightVal - 1) * 360 + angleIdx; colorIdx >= skyColors.length; colorIdx -= 360);
                // Each sky row covers two screen rows, painted upward, until row 0 is passed or
                // the column reaches bottom.
                while (colorIdx >= 0 && top++ < bottom)
                {
                    frameBuffer[writePos] = skyColors[colorIdx];
                    frameBuffer[writePos + 1] = skyColors[colorIdx];
                    writePos -= stride;
                    if (top++ < bottom)
                    {
                        frameBuffer[writePos] = skyColors[colorIdx];
                        frameBuffer[writePos + 1] = skyColors[colorIdx];
                        writePos -= stride;
                        colorIdx -= 360;
                    }
                }
                // Above the sky image, the rest of the column repeats the colour from sky row 0.
                int angleColor = skyColors[angleIdx];
                while (top++ < bottom)
                {
                    frameBuffer[writePos] = angleColor;
                    frameBuffer[writePos + 1] = angleColor;
                    writePos -= stride;
                }
            }
        }

    }

    /**
     * The visible cells are bounded by the box around the camera cell and the far ends of the two
     * edge rays at sampleCount steps; cells in last frame's box that fell outside the new box are
     * released.
     */
    public void updateBounds() throws Exception
    {
        // Same shift precedence as in drawColumns: the whole 16.16 value is shifted by 16 +
        // tileShift.
        int leftX = (posX + dxStart * sampleCount) >> 16 + tileShift;
        int leftY = (posY + dyStart * sampleCount) >> 16 + tileShift;
        int rightX = (posX + dxEnd * sampleCount) >> 16 + tileShift;
        int rightY = (posY + dyEnd * sampleCount) >> 16 + tileShift;
        int centerX = tileX >> tileShift;
        int centerY = tileY >> tileShift;
        minX = leftX;
        maxX = leftX;
        if (rightX < minX)
            minX = rightX;
        else
            maxX = rightX;
        if (centerX < minX)
            minX = centerX;
        if (centerX > maxX)
            maxX = centerX;
        minY = leftY;
        maxY = leftY;
        if (rightY < minY)
            minY = rightY;
        else
            maxY = rightY;
        if (centerY < minY)
            minY = centerY;
        if (centerY > maxY)
            maxY = centerY;
        int spanX = (maxX - minX) + 1;
        int spanY = (maxY - minY) + 1;
        int maxTileX = mapWidth - 1;
        int maxTileY = mapHeight - 1;
        // release the cells that dropped out of the visible area
        for (int px = lastMinX; px <= lastMaxX; px++)
        {
            for (int py = lastMinY; py <= lastMaxY; py++)
            {
                if (px < minX || px > maxX || py < minY || py > maxY)
                {
                    int relX = px - cellX;
                    int relY = py - cellY;
                    // Only cells still inside the cache grid are cleared; moveTo has already
                    // handled cells that left the grid.
                    if (relX < halfGrid && relX > -halfGrid && relY < halfGrid && relY > -halfGrid)
                        clearTile(centerCell + relX + relY * gridWidth);
                }
            }

        }

        lastMinX = minX;
        lastMaxX = maxX;
        lastMinY = minY;
        lastMaxY = maxY;
    }

    /**
     * Returns a cached tile to the scene and empties its slot; an empty slot is left alone, so a
     * second clear does not release it again.
     */
    public void clearTile(int cell)
    {
        if (tiles[cell] != null)
        {
            scene.releaseTile(tiles[cell]);
            tiles[cell] = null;
        }
    }

    /**
     * Draws decorations only for tiles that are already cached; cells outside the grid or never
     * loaded by drawColumns are skipped.
     */
    public void drawCell(int cellX, int cellY) throws Exception
    {
        int tile = centerCell + (cellX - this.cellX) + (cellY - this.cellY) * gridWidth;
        if (tile < 0 || tile >= gridSize || tiles[tile] == null)
            return;
        int cosVal = MathUtil.cos(angle);
        int sinVal = MathUtil.sin(angle);
        objects decorations = tiles[tile].decorations;
        for (int k1 = decorations.count - 1; k1 >= 0; k1--)
        {
            Sprite sprite;
            if ((sprite = Sprites.get(decorations.spriteIds[k1])) == null)
                continue;
            int worldX = decorations.x[k1] + (cellX << tileShift);
            int worldY = decorations.y[k1] + (cellY << tileShift);
            int relX = worldX - tileX;
            int relY = worldY - tileY;
            // Rotates the offset into view space: localX stays scaled by the sine and cosine
            // tables, and localY is shifted down 10 bits into sample-distance units.
            int localX = relY * sinVal + relX * cosVal;
            int localY = -(relY * cosVal - relX * sinVal) >> 10;
            // Depth must lie in 6..sampleCount-1, both to index the per-distance tables and to
            // drop sprites too close to the camera.
            if (localY <= 5 || localY >= sampleCount)
                continue;
            // Example: localX 0 lands at pixel columns, the screen centre; sprites whose centre is
            // up to half a screen outside either edge are still drawn.
            int screenX = columns + ((localX * ratioTable[localY]) >> 18);
            if (screenX < -columns || screenX > extent)
                continue;
            int w = (sprite.size * scaleTable[localY]) >> 16;
            // Column whose bank-tilted base row places the sprite, clamped into 0..columns-1.
            int colIdx = screenX >> 1;
            if (colIdx < 0)
                colIdx = 0;
            if (colIdx >= columns)
                colIdx = columns - 1;
            // Subtracting from rows converts the bottom-up projected row into a top-down frame row
            // for sprite.draw.
            int screenY = rows - ((((decorations.z[k1] - altitude) * scaleTable[localY]) >> 16) + rowOffsets[colIdx]);
            int size = localY - 4;
            if (size <= 0)
                size = 1;
            sprite.draw(frame, screenX, screenY, w, size, 0, 0, shadeOffsets[localY], shadeLevels[localY]);
        }

    }

    public void drawCells() throws Exception
    {
        // Cell coordinates are masked so the map wraps.
        for (int x = minX; x <= maxX; x++)
        {
            for (int y = minY; y <= maxY; y++)
                drawCell(x & scene.maskX, y & scene.maskY);

        }

    }

    /**
     * Projects a caller-placed sprite at sample distance dist with the same tables as the
     * decorations; an out-of-range dist throws inside the try and is logged with the arguments, so
     * the frame continues.
     */
    public void drawObject(Sprite sprite, int dist, int screenX, int baseY, int scaleMul) throws Exception
    {
        try
        {
            if (sprite == null || screenX < -columns || screenX > extent)
                return;
            int w = (sprite.size * scaleTable[dist]) >> 16;
            int t = screenX >> 1;
            if (t < 0)
                t = 0;
            if (t >= columns)
                t = columns - 1;
            int screenY = rows - ((((baseY - altitude) * scaleTable[dist]) >> 16) + rowOffsets[t]);
            int size = dist - 6;
            if (size <= 0)
                size = 1;
            sprite.draw(frame, screenX, screenY, w, size, scaleMul, 0, shadeOffsets[dist], shadeLevels[dist]);
        }
        catch (Exception ex)
        {
            ErrorLog.log(ex, "Narysuj Obiekt " + dist + " " + screenX + " " + baseY + " " + scaleMul);
        }
    }

    /**
     * Camera position in 16.16 map units, set by moveTo and read by drawColumns and updateBounds.
     */
    public int posX;
    public int posY;
    public int centerIndex;
    /**
     * Screen-row offset of sea level at the farthest sample for the current altitude, used to
     * place the sky horizon in drawColumns.
     */
    public int fogOffset;
}
