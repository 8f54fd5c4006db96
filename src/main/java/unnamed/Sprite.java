package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A billboard drawn into the back buffer, scaled, depth-tested and shaded like the terrain.
 */
public class Sprite
{
    public int size;
    public int frameSize;
    public int sheetWidth;
    public int[] rgb;

    public Sprite(Image image, int size)
    {
        this.size = size;
        sheetWidth = image.getWidth();
        frameSize = image.getHeight();
        // Frames sit side by side, each a square frameSize px wide.
        rgb = new int[sheetWidth * frameSize];
        image.getRGB(rgb, 0, sheetWidth, 0, 0, sheetWidth, frameSize);
    }

    /**
     * Draws frame width px wide, centred on x with its base on row y, raised lift px; pixels behind
     * nearer terrain (depth below this one) are left alone.
     */
    public void draw(ScreenBuffer buffer, int x, int y, int width, int depth, int frame, int lift, int shadeOffset, int shadeLevel)
    {
        if (width <= 0)
            return;
        int height = width;
        int left = x - (width >> 1);
        int top = y - lift - height;
        for (int sy = 0; sy < height; sy++)
        {
            int row = top + sy;
            if (row < buffer.areaY || row >= buffer.areaBottom)
                continue;
            // Nearest-neighbour scaling: at twice frameSize, each source pixel repeats twice.
            int srcRow = (sy * frameSize / height) * sheetWidth + frame * frameSize;
            for (int sx = 0; sx < width; sx++)
            {
                int col = left + sx;
                if (col < buffer.areaX || col >= buffer.areaRight)
                    continue;
                int c = rgb[srcRow + sx * frameSize / width];
                int i = row * buffer.width + col;
                // Alpha below 128 counts as transparent. Equal depth overdraws what is already
                // there.
                if ((c >>> 24) < 128 || buffer.depth[i] < depth)
                    continue;
                // Clearing each channel's low nibble keeps the >> 4 from moving one channel's bits
                // into the next. With shadeLevel 8, 0xF0 gives 0x78.
                buffer.pixels[i] = ((c & 0xf0f0f0) * shadeLevel + shadeOffset) >> 4;
                buffer.depth[i] = (byte)depth;
            }
        }
    }
}
