/*
 * Fills Sprites.table on construction: four scenery frames cut from one sheet, then the three unit
 * types, the checkpoint and the shot, each with its width in world units. An exception is logged
 * and ends the loading at that point.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads every sprite sheet into Sprites, with its width in world units.
 */
public class Preloader
{
    public Preloader()
    {
        try
        {
            Image[] scenery = ImageUtil.loadFrames("/obiekty.png", 4, 4);
            for (int i = 0; i < scenery.length; i++)
                Sprites.table[i] = new Sprite(scenery[i], 10);
            Sprites.table[Sprites.UNITS] = new Sprite(Image.createImage("/helikopter.png"), 14);
            Sprites.table[Sprites.UNITS + 1] = new Sprite(Image.createImage("/czolg.png"), 12);
            Sprites.table[Sprites.UNITS + 2] = new Sprite(Image.createImage("/lodz.png"), 14);
            Sprites.table[Sprites.CHECKPOINT] = new Sprite(Image.createImage("/punkt.png"), 24);
            Sprites.table[Sprites.SHOT] = new Sprite(Image.createImage("/pocisk.png"), 3);
        }
        catch (Exception e)
        {
            ErrorLog.log(e, "Preloader");
        }
    }
}
