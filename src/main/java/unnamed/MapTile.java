package unnamed;

/**
 * One map cell as the renderer samples it: 16x16 heights and the scenery standing on it.
 */
public class MapTile
{
    /**
     * 256 heights, one signed byte each, so -128..127.
     */
    public byte[] heights = new byte[16 * 16];
    public objects decorations = new objects();
}
