package unnamed;

/**
 * Ground textures of one kind: each a size x size block of palette indices.
 */
public class TileSet
{
    public byte[][] textures;
    public int[] palette;
    private byte[] current;

    public TileSet(int variants, int size, int levels, int[] palette)
    {
        this.palette = palette;
        textures = new byte[variants][size * size];
        int seed = 12345;
        // The walk starts halfway up the levels.
        int level = levels >> 1;
        for (int v = 0; v < variants; v++)
        {
            for (int i = 0; i < size * size; i++)
            {
                // A fixed sequence, so the ground looks the same every time; each index steps
                // from the one before, which keeps the texture from being plain noise.
                seed = seed * 1103515245 + 12345;
                // seed >>> 16 is never negative, so each step is -3 to +3, then clamped to
                // 0..levels-1.
                level += ((seed >>> 16) % 7) - 3;
                if (level < 0)
                    level = 0;
                if (level >= levels)
                    level = levels - 1;
                textures[v][i] = (byte)level;
            }
        }
        current = textures[0];
    }

    public void select(int cellX, int cellY)
    {
        // The same cell always picks the same texture. The & 0x7fff keeps the index non-negative
        // for negative cells.
        current = textures[((cellX * 7 + cellY * 13) & 0x7fff) % textures.length];
    }

    public int colorAt(int i)
    {
        // i runs over size*size, and the palette needs at least levels entries.
        return palette[current[i]];
    }
}
