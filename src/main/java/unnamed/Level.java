/*
 * Holds one mission's state and runs it each frame. initTables reads the shared mission table
 * once, the constructor takes this mission's limits, scale and objectives, and load reads the map,
 * clears kills and damage, then calls reset. update advances the timer, the checkpoints, the enemy
 * units and the four shot slots, hands success or a lost life to missionScreen, and projects
 * everything into the renderer. Unit and shot positions are 16.16 fixed point; the plane's x and y
 * are whole world units.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * One mission's map: terrain, start, checkpoints and enemy units, with the timer, the hull energy
 * and the shots.
 */
public class Level
{
    /**
     * Indexed [mission][difficulty], in seconds.
     */
    public static int[][] missionTimes;
    public static int[] missionScales;
    public static String[] missionObjectives;

    /**
     * stage is the next checkpoint to pass. Like timeMillis, it is static, and PlayerController
     * reads timeMillis for the time LED.
     */
    public static int stage, stageCount;
    public static int timeMillis;

    public GameScreen game;
    public int mission, difficulty;
    public byte[] tiles = new byte[64 * 64];
    public int startX, startY, startAngle;
    public int[] xs, ys, stageFrames;
    public int[] timeLimits;
    public String objectives;
    public int speed;
    public int energy;

    public int unitCount;
    public int[] unitType, unitX, unitY, unitAngle, unitReload;
    public boolean[] unitAlive;
    /**
     * Four shot slots; a slot is free while its shotTime is 0 or below.
     */
    public int[] shotX = new int[4], shotY = new int[4], shotAngle = new int[4], shotTime = new int[4];

    /** Reads the mission table: per mission four time limits (s), the terrain scale and the objectives. */
    public static void initTables()
    {
        // Only the first call reads the resource.
        if (missionTimes != null)
            return;
        try
        {
            DataInputStream in = new DataInputStream(Level.class.getResourceAsStream("/misje.dat"));
            // The first byte is the mission count. Each record then holds four shorts of time, one
            // short of scale and a UTF string, read in that order.
            int count = in.readByte();
            missionTimes = new int[count][4];
            missionScales = new int[count];
            missionObjectives = new String[count];
            for (int i = 0; i < count; i++)
            {
                for (int d = 0; d < 4; d++)
                    missionTimes[i][d] = in.readShort();
                missionScales[i] = in.readShort();
                missionObjectives[i] = in.readUTF();
            }
            in.close();
        }
        catch (Exception e)
        {
            ErrorLog.log(e, "Misje");
        }
    }

    public Level(GameScreen game, int mission, int difficulty)
    {
        this.game = game;
        this.mission = mission;
        this.difficulty = difficulty;
        // initTables must have run before this.
        timeLimits = missionTimes[mission];
        speed = missionScales[mission];
        objectives = missionObjectives[mission];
    }

    /** Reads the map: terrain, start, checkpoints and units. */
    public void load() throws Exception
    {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/mapa" + mission + ".dat"));
        // The file holds 4096 tile bytes, then start x, y and angle, the checkpoint count and
        // coordinates, and finally the unit count and units; the reads must keep that order.
        in.readFully(tiles);
        startX = in.readShort();
        startY = in.readShort();
        startAngle = in.readShort();
        stageCount = in.readByte();
        xs = new int[stageCount];
        ys = new int[stageCount];
        stageFrames = new int[stageCount];
        for (int i = 0; i < stageCount; i++)
        {
            xs[i] = in.readShort();
            ys[i] = in.readShort();
        }
        // Frame 1 marks the checkpoint to head for, frame 2 a passed one, and 0 any later one.
        stageFrames[0] = 1;
        stage = 0;
        unitCount = in.readByte();
        unitType = new int[unitCount];
        unitX = new int[unitCount];
        unitY = new int[unitCount];
        unitAngle = new int[unitCount];
        unitReload = new int[unitCount];
        unitAlive = new boolean[unitCount];
        GameState.helicopterCount = GameState.tankCount = GameState.boatCount = 0;
        GameState.helicoptersKilled = GameState.tanksKilled = GameState.boatsKilled = 0;
        for (int i = 0; i < unitCount; i++)
        {
            unitType[i] = in.readByte();
            unitX[i] = in.readShort() << 16;
            unitY[i] = in.readShort() << 16;
            unitAngle[i] = 90 * i;
            unitAlive[i] = true;
            // Type 0 is a helicopter, 1 a tank and any other value a boat; kills use the same
            // split.
            if (unitType[i] == 0)
                GameState.helicopterCount++;
            else if (unitType[i] == 1)
                GameState.tankCount++;
            else
                GameState.boatCount++;
        }
        in.close();
        for (int i = 0; i < 4; i++)
            Bonus.damages[i] = 0;
        reset();
    }

    /** After a lost life: hull and timer anew; passed checkpoints and kills stay. */
    public void reset()
    {
        energy = 206;
        // A limit of 300 s gives 300000 ms.
        timeMillis = timeLimits[difficulty] * 1000;
        for (int i = 0; i < 4; i++)
            shotTime[i] = 0;
    }

    public void finish()
    {
        // Time used, in ms: a limit of 300 s with 45000 ms left gives 255000.
        GameState.missionTime = timeLimits[difficulty] * 1000 - timeMillis;
    }

    /** Fires a shot from the plane, if one of the four is free. */
    public void shoot(int posX, int posY, int angle)
    {
        // The first free slot is used. With all four shots in flight, the new shot is dropped.
        for (int i = 0; i < 4; i++)
        {
            if (shotTime[i] <= 0)
            {
                shotX[i] = posX;
                shotY[i] = posY;
                shotAngle[i] = angle;
                shotTime[i] = 800;
                return;
            }
        }
    }

    private static int distance(int dx, int dy)
    {
        // Manhattan distance, so (3,-4) gives 7; every range check here uses it.
        return Math.abs(dx) + Math.abs(dy);
    }

    /** One flight cycle: timer, checkpoints, units, shots, then drawing them. */
    public void update(TileRenderer renderer, int cellX, int cellY, int altitude) throws Exception
    {
        PlayerController player = GameScreen.player;
        int dt = GameScreen.frameTime;
        // The tutorial flies by itself: nothing there runs out, passes or fires.
        if (!player.autopilot)
        {
            timeMillis -= dt;
            if (stage < stageCount && distance(xs[stage] - player.x, ys[stage] - player.y) < 16)
            {
                // The passed checkpoint shows frame 2 and the next one frame 1. After the last,
                // the result screen opens and the frame ends without moving units or drawing.
                stageFrames[stage++] = 2;
                if (stage < stageCount)
                {
                    stageFrames[stage] = 1;
                    GameScreen.showOverlay("Checkpoint " + stage + " passed", 2000, 0, 0xCCFF99, true);
                }
                else
                {
                    game.missionScreen.showResult();
                    return;
                }
            }
        }
        for (int i = 0; i < unitCount; i++)
        {
            if (!unitAlive[i])
                continue;
            moveUnit(i, dt);
            unitReload[i] -= dt;
            // A unit fires only when reloaded and within 48 units of the plane, and its reload
            // restarts whether or not it hits.
            if (!player.autopilot && unitReload[i] <= 0
                && distance((unitX[i] >> 16) - player.x, (unitY[i] >> 16) - player.y) < 48)
            {
                // At difficulty 2 the reload is 1400 ms and the hit chance 5 in 8, and a hit costs
                // 12 of the 206 energy a life starts with.
                unitReload[i] = 2000 - 300 * difficulty;
                if (ErrorLog.nextRandom(8) < 3 + difficulty)
                {
                    energy -= 8 + 2 * difficulty;
                    Bonus.damages[ErrorLog.nextRandom(4)]++;
                    GameScreen.showOverlay("Hit!", 600, 1, 0xFF6040, true);
                }
            }
        }
        for (int s = 0; s < 4; s++)
        {
            if (shotTime[s] <= 0)
                continue;
            shotTime[s] -= dt;
            // At sin 1024 this is 1024*120/16 = 7680 per ms in 16.16, about 0.117 units per ms, so
            // a shot covers about 94 units in its 800 ms.
            shotX[s] += MathUtil.sin(shotAngle[s]) * 120 * dt >> 4;
            shotY[s] -= MathUtil.cos(shotAngle[s]) * 120 * dt >> 4;
            for (int i = 0; i < unitCount; i++)
            {
                // The fixed-point difference is shifted to whole units. A unit within 6 is
                // destroyed and the shot is used up.
                if (unitAlive[i] && distance(unitX[i] - shotX[s] >> 16, unitY[i] - shotY[s] >> 16) < 6)
                {
                    unitAlive[i] = false;
                    shotTime[s] = 0;
                    if (unitType[i] == 0)
                        GameState.helicoptersKilled++;
                    else if (unitType[i] == 1)
                        GameState.tanksKilled++;
                    else
                        GameState.boatsKilled++;
                    PlayerController.score += unitType[i] == 2 ? 20 : 10;
                }
            }
        }
        // Checked after the shots, so kills made this frame still count before the life is lost.
        if (!player.autopilot && (energy <= 0 || player.fuel <= 0 || timeMillis <= 0))
        {
            game.missionScreen.loseLife();
            return;
        }
        TileMap map = GameScreen.tileMap;
        for (int i = 0; i < stageCount; i++)
            drawAt(renderer, Sprites.get(Sprites.CHECKPOINT), xs[i], ys[i], map.heightAt(xs[i], ys[i]) + 4, stageFrames[i]);
        for (int i = 0; i < unitCount; i++)
        {
            int x = unitX[i] >> 16, y = unitY[i] >> 16;
            if (unitAlive[i])
                drawAt(renderer, Sprites.get(Sprites.UNITS + unitType[i]), x, y, Math.max(map.heightAt(x, y), 0) + (unitType[i] == 0 ? 12 : 0), 0);
        }
        for (int s = 0; s < 4; s++)
        {
            if (shotTime[s] > 0)
                drawAt(renderer, Sprites.get(Sprites.SHOT), shotX[s] >> 16, shotY[s] >> 16, altitude - 2, 0);
        }
    }

    /**
     * Units circle where they stand, 20 degrees a second; helicopters fly anywhere, tanks keep to
     * land and boats to water, and each turns back at the edge of its ground.
     */
    private void moveUnit(int i, int dt)
    {
        // dt/50 is 20 degrees a second. A frame shorter than 50 ms turns the unit by 0.
        unitAngle[i] += dt / 50;
        // A boat gains 6*64 = 384 fixed-point units per ms at full sine, about 5.9 units a second;
        // a tank moves half that.
        int step = (unitType[i] == 1 ? 3 : 6) * dt << 6;
        int x = unitX[i] + (MathUtil.sin(unitAngle[i]) * step >> 10);
        int y = unitY[i] - (MathUtil.cos(unitAngle[i]) * step >> 10);
        int h = GameScreen.tileMap.heightAt(x >> 16, y >> 16);
        int limit = (GameScreen.tileMap.mapWidth << GameScreen.tileMap.tileShift) << 16;
        // A move off the map, a tank onto water (height 0 or below) or a boat onto land is
        // refused. The unit stays put this frame and turns 135 degrees.
        if (x < 0 || y < 0 || x >= limit || y >= limit || (unitType[i] == 1 && h <= 0) || (unitType[i] == 2 && h > 0))
        {
            unitAngle[i] += 135;
            return;
        }
        unitX[i] = x;
        unitY[i] = y;
    }

    /** Projects a world point into the view the way the renderer does its scenery, and draws the sprite there. */
    private void drawAt(TileRenderer renderer, Sprite sprite, int x, int y, int z, int frame) throws Exception
    {
        int relX = x - renderer.tileX;
        int relY = y - renderer.tileY;
        int sinVal = MathUtil.sin(renderer.angle);
        int cosVal = MathUtil.cos(renderer.angle);
        // depth is the distance along the view direction with the 1024 scale removed; points at
        // depth 5 or less, or beyond the renderer's samples, are skipped.
        int depth = (relX * sinVal - relY * cosVal) >> 10;
        if (depth <= 5 || depth >= renderer.sampleCount)
            return;
        int side = relX * cosVal + relY * sinVal;
        // side is still scaled by 1024; ratioTable scales it by depth into a column offset added
        // to renderer.columns.
        renderer.drawObject(sprite, depth, renderer.columns + ((side * renderer.ratioTable[depth]) >> 18), z, frame);
    }
}
