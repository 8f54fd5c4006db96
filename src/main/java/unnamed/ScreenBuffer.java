package unnamed;

/**
 * The 3D view's back buffer: colours, and per pixel the sample distance drawn there.
 */
public class ScreenBuffer
{
    public int width;
    public int height;
    public int[] pixels;
    public byte[] depth;
    public int areaX, areaY, areaRight, areaBottom;

    public ScreenBuffer(int w, int h)
    {
        width = w;
        height = h;
        pixels = new int[w * h];
        // One byte per pixel. Higher means farther, and clear sets 127.
        depth = new byte[w * h];
        setArea(0, 0, w, h);
    }

    public void fill(int color, byte far)
    {
        for (int i = pixels.length - 1; i >= 0; i--)
        {
            pixels[i] = color;
            depth[i] = far;
        }
    }

    public void clear()
    {
        fill(0, (byte)127);
    }

    /** The part of the buffer that sprites may draw in, clamped to the buffer. */
    public void setArea(int x, int y, int w, int h)
    {
        areaX = Math.max(x, 0);
        areaY = Math.max(y, 0);
        // The area is half-open: areaRight and areaBottom are excluded.
        areaRight = Math.min(x + w, width);
        areaBottom = Math.min(y + h, height);
    }
}
