/*
 * Reads a sky picture 360 pixels wide into skyColors, one column per degree, with its height as
 * skyRows. skyMode becomes 3 only after a successful load.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The sky behind the terrain: 360 columns, one per degree.
 */
public class SkyImage
{
    public int[] skyColors;
    public int skyRows;
    public int skyMode;

    public SkyImage(String path)
    {
        try
        {
            Image image = Image.createImage(path);
            skyRows = image.getHeight();
            skyColors = new int[360 * skyRows];
            image.getRGB(skyColors, 0, 360, 0, 0, 360, skyRows);
            skyMode = 3;
        }
        catch (Exception e)
        {
            ErrorLog.log(e, "Niebo " + path);
        }
    }
}
