package unnamed;

/**
 * Hits taken per system: 0 engine, 1 radar, 2 electrics, 3 weapons.
 */
public class Bonus
{
    /**
     * Level.load zeroes these for each map. Four or more hits mark a system dead, and any hit
     * marks it damaged.
     */
    public static int[] damages = new int[4];
}
