package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Cockpit - cockpit display: indicator LEDs, fuel gauge, status strip,
 * radar area, energy readout, and score/timer text.
 */
public class Cockpit {

    // Panel and overlay images
    public Image panelImage;
    public Image topImage;

    // Panel dimensions
    public int width;
    public int height;

    // LED sprites (15 frames: 5 LEDs x 3 states)
    public Image[] ledImages;

    // Fuel gauge images (2 frames: empty bar, fill bar)
    public Image[] fuelImages;

    // Status strip (3 columns x 4 rows of sprites)
    public Image stateImage;

    // Layout: X and Y positions for 5 LED indicators
    public static short[] xPositions = new short[5];
    public static short[] yPositions = new short[5];

    // Bounding box of the LED column
    public static int panelWidth;
    public static int panelHeight;

    // Positions and sizes of the radar, texts, indicator box, fuel gauge and status strip
    public static short radarX, radarY;
    public static short timerX, scoreX;
    public static short indicatorX, indicatorY, indicatorWidth, indicatorHeight;
    public static short fuelX, fuelY, fuelWidth, fuelHeight;
    public static short spriteX, spriteY;
    public static int stateFrameWidth, stateFrameHeight;

    // Reference to the player controller (flight state)
    public PlayerController flight;

    // Reference to the parent game screen
    public GameScreen screen;

    // Two tables of unsigned byte values read from kokpit.tab
    public short[] gaugeLow;
    public short[] gaugeHigh;

    // Two values read from the end of kokpit.tab
    public static int gaugeMin;
    public static int gaugeMax;

    // Cleared once the score has been drawn
    public static boolean firstFrame = true;
    public static boolean enabled = true;

    // Fuel bar height from the last drawn frame
    public int lastFuelHeight = -1;

    // Time of the last random visibility update
    public long lastUpdateTime = 0L;

    // Visibility of the cockpit elements (0=hidden, 1=shown)
    public int[] elementVisible = new int[]{ 1, 1, 1, 1, 1 };

    // True when the first element is shown
    public boolean blinkOn = false;

    /**
     * Creates the cockpit display from a GameScreen.
     * Loads panel images and the kokpit.tab data table from resources.
     */
    public Cockpit(GameScreen screen) {
        try {
            this.screen = screen;

            // Load the main panel image
            panelImage = Image.createImage("/kokpit.png");

            // The top overlay is optional
            try {
                // A missing overlay leaves topImage null, and drawCockpit then skips it.
                topImage = Image.createImage("/kokpitGora.png");
            } catch (Exception topImageError) {
                topImage = null;
            }

            // Load gauge/layout data from resource file
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/kokpit.tab"));
            width = dis.readShort();
            height = dis.readShort();

            // Read two tables of unsigned bytes, each half the panel width long
            int count = width >> 1;
            gaugeLow = new short[count];
            gaugeHigh = new short[count];
            // The first table in the file fills gaugeHigh and the second fills gaugeLow; swapping
            // these loops would swap the tables.
            for (int i = 0; i < count; i++) {
                int val = dis.readByte();
                // readByte is signed, so adding 256 brings -1 back to 255 and keeps every table
                // entry in 0..255.
                if (val < 0) val += 256;
                gaugeHigh[i] = (short) val;
            }
            for (int i = 0; i < count; i++) {
                int val = dis.readByte();
                if (val < 0) val += 256;
                gaugeLow[i] = (short) val;
            }

            gaugeMin = dis.readShort();
            // Only negative values are lifted by 256, so a value stored as 0xFF80 becomes 128 and
            // positive shorts pass through unchanged.
            if (gaugeMin < 0) gaugeMin += 256;

            gaugeMax = dis.readShort();
            if (gaugeMax < 0) gaugeMax += 256;

            dis.close();

            // Load the fuel gauge frames
            fuelImages = ImageUtil.loadFrames("/paliwo.png", 2, 2);

            // Load the LED sprite strip (3 frames per LED x 5 LEDs)
            ledImages = ImageUtil.loadFrames("/diody.png", 15, 3);

            // Load the status strip (3 columns x 4 rows)
            stateImage = Image.createImage("/stan.png");
            // The status strip holds 3 columns by 4 rows of equal frames, so frameIndex values
            // must stay in 0..2.
            stateFrameWidth = stateImage.getWidth() / 3;
            stateFrameHeight = stateImage.getHeight() / 4;

            // Define screen element positions and sizes
            initLayout();

            // Compute a width/height that covers the full LED area
            int left = xPositions[4] - xPositions[0] + ledImages[0].getWidth();
            int top = yPositions[4] - yPositions[0] + ledImages[0].getHeight();
            panelWidth = left;
            panelHeight = top;

        } catch (Exception e) {
            // Any load failure is only logged, so fields after the failing step may stay null.
            ErrorLog.log(e, "Kokpit");
        }
    }

    /**
     * Hides all cockpit elements.
     */
    public void hideElements() {
        for (int i = 0; i < 5; i++) {
            elementVisible[i] = 0;
        }
        blinkOn = false;
    }

    /**
     * Shows all cockpit elements.
     */
    public void showElements() {
        for (int i = 0; i < 5; i++) {
            elementVisible[i] = 1;
        }
        blinkOn = true;
    }

    /**
     * Draws the complete cockpit to the graphics context.
     * Renders: panel, fuel gauge, LEDs, score, timer, radar, stage indicator, energy.
     */
    public void drawCockpit(Graphics g) {
        // If LED 2 is in flash mode, update to a random state once per second
        if (flight.ledPhase[2] == 1) {
            long now = System.currentTimeMillis();
            if (now > lastUpdateTime + 1000L) {
                lastUpdateTime = now;
                for (int i = 0; i < 5; i++) {
                    elementVisible[i] = ErrorLog.nextRandom(2);
                }
                // Track whether the first element is currently shown
                blinkOn = (elementVisible[0] == 1);
            }
        }

        // ---- Draw the main panel image at the screen bottom ----
        g.drawImage(panelImage, 0, screen.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);

        // Draw the top overlay if available
        if (topImage != null) {
            g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // ---- Fuel gauge ----
        if (elementVisible[0] != 0) {
            // Map fuel level to pixel height
            int fillHeight = flight.fuel * fuelHeight >> 16;

            // Draw the empty gauge frame
            g.drawImage(fuelImages[0], fuelX, fuelY, Graphics.TOP | Graphics.LEFT);

            // Reveal the fill by clipping and drawing the full fuel image
            g.setClip(fuelX, fuelY + fuelHeight - fillHeight, fuelWidth, fillHeight);
            g.drawImage(fuelImages[1], fuelX, fuelY, Graphics.TOP | Graphics.LEFT);
            lastFuelHeight = fillHeight;

            // Restore clip rectangle
            g.setClip(0, 0, screen.screenWidth, screen.screenHeight);

            // ---- Status strip (4 rows) ----
            for (int i = 0; i < 4; i++) {
                g.drawRegion(stateImage,
                        flight.frameIndex[i] * stateFrameWidth,
                        i * stateFrameHeight,
                        stateFrameWidth,
                        stateFrameHeight,
                        0, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
                // Clearing the redraw and change flags after drawing tells the player controller
                // these parts are now up to date.
                flight.needsRedraw[i] = false;
            }
        }

        // ---- Indicator LEDs (5 total) ----
        for (int i = 0; i < 5; i++) {
            // Each LED owns three consecutive frames, so ledPhase[i] must stay in 0..2; LED 3 in
            // phase 1 uses frame 10.
            g.drawImage(ledImages[i * 3 + flight.ledPhase[i]],
                    xPositions[i], yPositions[i], Graphics.TOP | Graphics.LEFT);
            flight.ledChanged[i] = false;
        }

        // ---- Score and timer text ----
        g.setColor(0x00FFFFFF);
        // An empty-string prefix turns the int score into text.
        g.drawString("" + PlayerController.score, scoreX, indicatorY, Graphics.TOP | Graphics.HCENTER);
        firstFrame = false;

        // Format and display the level timer (M:SS)
        int totalSecs = Level.timeMillis / 1000;
        int mins = totalSecs / 60;
        int secs = totalSecs - mins * 60;
        // A negative timeMillis would give odd minutes and seconds, so it is shown as 0:00; 125000
        // ms gives 2:05.
        String timerStr = (totalSecs < 0) ? "0:00"
                : (secs < 10) ? (mins + ":0" + secs) : (mins + ":" + secs);
        g.drawString(timerStr, timerX, indicatorY, Graphics.TOP | Graphics.HCENTER);

        // ---- Radar ----
        if (elementVisible[1] != 0) {
            // Clip to the radar zone and draw the radar map around the player
            g.setClip(radarX, radarY, 36, 36);
            // The radar view is recentred on the player each frame before its 36 x 36 region is
            // copied.
            screen.mapView.scrollTo(flight.x, flight.y);
            ImageUtil.drawRgb(g, MapView.pixels, 0, 36, radarX, radarY, 36, 36, false);

            // Heading arrow: sine/cosine values are scaled by 2^13
            int centerX = radarX + MapView.clipOffsetX;
            int centerY = radarY + MapView.clipOffsetY;
            int leftSin = MathUtil.sin(flight.heading - 20);
            int leftCos = MathUtil.cos(flight.heading - 20);
            int rightSin = MathUtil.sin(flight.heading + 20);
            int rightCos = MathUtil.cos(flight.heading + 20);
            int headingSin = MathUtil.sin(flight.heading);
            // Trig values carry 13 fractional bits, so 100 * cos >> 13 gives a tip about 12 px
            // from the centre (100 / 8192 * 8192 / 8).
            int tipX = centerX + (100 * MathUtil.cos(flight.heading) >> 13);
            int tipY = centerY - (100 * headingSin >> 13);
            g.setColor(0x00DD77EE);
            g.fillRect(centerX - 1, centerY - 1, 3, 3);
            g.drawLine(centerX, centerY, tipX, tipY);
            // The two back points of the arrow sit 20 units either side of the heading, at about 7
            // px, so lines to the tip form a chevron.
            int leftX = centerX + (60 * leftCos >> 13);
            int leftY = centerY - (60 * leftSin >> 13);
            int rightX = centerX + (60 * rightCos >> 13);
            int rightY = centerY - (60 * rightSin >> 13);
            g.drawLine(leftX, leftY, tipX, tipY);
            g.drawLine(rightX, rightY, tipX, tipY);
        } else {
            // Radar inactive: hide it
            screen.mapView.initialized = false;
        }

        // ---- Stage progress indicators ----
        g.setClip(indicatorX, indicatorY, indicatorWidth, indicatorHeight);
        g.setColor(0);
        g.fillRect(indicatorX, indicatorY, indicatorWidth, indicatorHeight);

        // Only draw stage frame images when there are more stages to go
        if (Level.stage < Level.stageCount) {
            // Each stage has 3 check image frames; pick the one matching the stage state
            g.drawImage(Mission.checkImages[3 * Level.stage + screen.level.stageFrames[Level.stage]],
                    indicatorX, indicatorY + 2, Graphics.TOP | Graphics.LEFT);
        }

        // ---- Energy readout ----
        // Shown as three digits: half the energy minus 3, never below zero
        g.setColor(0x00FFFFFF);
        // Energy 210 shows 102; 20 shows 007; anything below 6 shows 000. Padding to three digits
        // keeps the right-aligned text a fixed width.
        int energyDisplay = (screen.level.energy >> 1) - 3;
        if (energyDisplay < 0) {
            energyDisplay = 0;
        }
        String energyStr = (energyDisplay >= 100) ? ("" + energyDisplay)
                : (energyDisplay >= 10) ? ("0" + energyDisplay)
                : ("00" + energyDisplay);
        g.drawString(energyStr, indicatorX + indicatorWidth, indicatorY, Graphics.TOP | Graphics.RIGHT);

        // Restore full-screen clip
        g.setClip(0, 0, screen.screenWidth, screen.screenHeight);
    }

    /**
     * Sets up all on-screen element positions and sizes.
     */
    public void initLayout() {
        // All five LEDs share one column, spaced 7 px apart vertically.
        xPositions[0] = 58; xPositions[1] = 58; xPositions[2] = 58; xPositions[3] = 58; xPositions[4] = 58;
        yPositions[0] = 91; yPositions[1] = 98; yPositions[2] = 105; yPositions[3] = 112; yPositions[4] = 119;
        fuelX = 18; fuelY = 93; fuelWidth = 8; fuelHeight = 34;
        spriteX = 28; spriteY = 93;
        radarX = 75; radarY = 91;
        scoreX = 24;
        timerX = 60;
        // The score, timer and energy text all share indicatorY as their top line.
        indicatorX = 85; indicatorY = 2; indicatorWidth = 32; indicatorHeight = 13;
    }
}
