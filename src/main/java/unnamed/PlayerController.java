package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The plane: keys, flight, fuel, altitude over the ground, and the cockpit's LEDs and status strip.
 */
public class PlayerController
{
    public static int score;

    public GameScreen game;
    public int difficulty;
    /**
     * posX and posY are 16.16 fixed point, x and y are whole units, and cellX and cellY are tiles.
     */
    public int posX, posY, x, y, cellX, cellY;
    public int angle, heading, altitude;
    /**
     * speed and turnRate are 16.16. fuel is full at 65536.
     */
    public int speed, turnRate, fuel;
    public int[] ledPhase = new int[5];
    public boolean[] ledChanged = new boolean[5];
    /**
     * Per system, 0 is intact, 1 damaged and 2 dead, taken from Bonus.damages.
     */
    public int[] frameIndex = new int[4];
    public boolean[] needsRedraw = new boolean[4];
    public boolean stopped;
    public boolean autopilot;
    private int angleFraction;
    private int reload;

    public PlayerController(GameScreen game, int difficulty)
    {
        this.game = game;
        this.difficulty = difficulty;
        score = 0;
        respawn();
    }

    /** Back at the start with a full tank. */
    public void respawn()
    {
        Level level = GameScreen.level;
        posX = level.startX << 16;
        posY = level.startY << 16;
        angle = level.startAngle;
        angleFraction = 0;
        speed = 10 << 16;
        turnRate = 0;
        fuel = 65536;
        // Set below any target, so the first update lifts the eye straight onto the ground.
        altitude = -1000;
        // The radar's cache follows the plane a cell at a time; after the jump it starts anew.
        GameScreen.mapView.initialized = false;
        GameScreen.hud.showElements();
        update();
    }

    /** The tutorial's start: the plane circles slowly by itself. */
    public void reset()
    {
        autopilot = true;
        respawn();
        turnRate = 10 << 16;
    }

    public void handleInput(int keys)
    {
        // Keys held from before resetKeys count only once they are released.
        if (stopped)
        {
            stopped = keys != 0;
            keys = 0;
        }
        int dt = GameScreen.frameTime;
        // Engine damage lowers the top speed to 30, 22 or 14 units.
        int maxSpeed = (30 - 8 * frameIndex[0]) << 16;
        if ((keys & GameCanvas.UP_PRESSED) != 0)
            speed = Math.min(speed + (dt << 11), maxSpeed);
        if ((keys & GameCanvas.DOWN_PRESSED) != 0)
            speed = Math.max(speed - (dt << 11), 4 << 16);
        if ((keys & GameCanvas.LEFT_PRESSED) != 0)
            turnRate = Math.max(turnRate - (dt << 12), -30 << 16);
        else if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
            turnRate = Math.min(turnRate + (dt << 12), 30 << 16);
        else
            turnRate = turnRate * 3 / 4;
        reload -= dt;
        // Dead weapons cannot fire. Shots are at least 300 ms apart.
        if ((keys & GameCanvas.FIRE_PRESSED) != 0 && reload <= 0 && frameIndex[3] < 2)
        {
            GameScreen.level.shoot(posX, posY, angle);
            reload = 300;
        }
        update();
    }

    /** One step of GameScreen.frameTime. */
    public void update()
    {
        int dt = GameScreen.frameTime;
        // The bank turns the plane: two degrees a second per degree of bank.
        angleFraction += (turnRate >> 8) * dt / 500;
        angle += angleFraction >> 8;
        // The remainder is kept so slow turns still build up over frames.
        angleFraction &= 0xff;
        // The double modulo also brings negative angles into 0..359.
        angle = (angle % 360 + 360) % 360;
        // angle 0 gives 90, and angle 90 gives 0.
        heading = (450 - angle) % 360;
        // long keeps sin * speed * dt from overflowing int. The divisor removes the 1024 table
        // scale and converts ms to seconds.
        posX += (int)((long)MathUtil.sin(angle) * speed * dt / 1024000);
        posY -= (int)((long)MathUtil.cos(angle) * speed * dt / 1024000);
        TileMap map = GameScreen.tileMap;
        // Keeps the plane 16 units from the low edge and 17 from the high edge.
        int edge = ((map.mapWidth << map.tileShift) - 17) << 16;
        posX = Math.min(Math.max(posX, 16 << 16), edge);
        posY = Math.min(Math.max(posY, 16 << 16), edge);
        x = posX >> 16;
        y = posY >> 16;
        cellX = x >> map.tileShift;
        cellY = y >> map.tileShift;
        if (!autopilot)
            fuel -= dt * (4 + difficulty) >> 4;
        // Eye height: the ground here and a little ahead, plus clearance; it rises at once and
        // sinks slowly.
        int ground = Math.max(map.heightAt(x, y), map.heightAt(x + (MathUtil.sin(angle) >> 6), y - (MathUtil.cos(angle) >> 6)));
        int target = Math.max(ground, 0) + 8;
        // Moves down a quarter of the gap per update.
        altitude = target > altitude ? target : altitude + ((target - altitude) >> 2);
        int seconds = Level.timeMillis / 1000;
        // Phase 0 is fine, 1 warns and 2 is alarm. Fuel warns below a quarter of the tank and
        // alarms below an eighth.
        setLed(0, fuel > 16384 ? 0 : fuel > 8192 ? 1 : 2);
        setLed(1, GameScreen.level.energy > 100 ? 0 : GameScreen.level.energy > 50 ? 1 : 2);
        for (int i = 0; i < 4; i++)
        {
            int damage = Bonus.damages[i] >= 4 ? 2 : Bonus.damages[i] > 0 ? 1 : 0;
            if (frameIndex[i] != damage)
            {
                frameIndex[i] = damage;
                needsRedraw[i] = true;
            }
        }
        setLed(2, frameIndex[2]);
        setLed(3, seconds > 60 ? 0 : seconds > 30 ? 1 : 2);
        setLed(4, frameIndex[3]);
        if (ledPhase[2] == 2)
            GameScreen.hud.hideElements();
    }

    private void setLed(int i, int phase)
    {
        if (ledPhase[i] != phase)
        {
            ledPhase[i] = phase;
            ledChanged[i] = true;
        }
    }
}
