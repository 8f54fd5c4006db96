package unnamed;

/**
 * Unit counts of the loaded map, kills so far, and the time the finished mission took (ms).
 */
public class GameState
{
    /**
     * Level.load recounts these and zeroes the kills for every map.
     */
    public static int helicopterCount, tankCount, boatCount;
    public static int helicoptersKilled, tanksKilled, boatsKilled;
    public static int missionTime;
}
