package unnamed;

/**
 * Sprites by id: scenery from 0, then the unit types, the checkpoint and the shot.
 */
public class Sprites
{
    public static final int UNITS = 10, CHECKPOINT = 13, SHOT = 14;
    public static Sprite[] table = new Sprite[16];

    /**
     * Ids outside the table give null instead of throwing.
     */
    public static Sprite get(int id)
    {
        if (id < 0 || id >= table.length)
            return null;
        return table[id];
    }
}
