package unnamed;

/**
 * The scenery of one cell: sprite id, position in the cell and ground height there.
 */
public class objects
{
    public int count;
    /**
     * There is room for 16 items, filled from index 0 up to count.
     */
    public int[] spriteIds = new int[16];
    public int[] x = new int[16];
    public int[] y = new int[16];
    public int[] z = new int[16];
}
