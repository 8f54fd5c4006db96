/*
 * Runs the game on a full-screen canvas with its own thread, which loops once per cycle: it
 * updates whichever screen object the `screen` id selects, then draws with drawFrame and flushes,
 * and keeps each cycle at least 50 ms long. changeScreen drops the images of the screen being left
 * and loads those of the next one, and it holds the transitional id 400 while it does so. startMap
 * builds the level, tile map, tile sets, renderer and player for a mission and then hands over to
 * the mission screen. The platform's key callbacks write heldKey and pendingKey, and the screens
 * read them. The static fields carry the shared state: `state` (running, paused, exiting), the
 * timers and the flight objects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import root.MyMidlet;

public class GameScreen extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
	/**
	 * pauseGame sets 20, but resumeGame leaves it at 20; the loop only returns it to 10 at the end
	 * of the next cycle, when it sees pausePending.
	 */
	public static int state;                 //10 - gra, 20 - pauza, 30 - wyjscie
	/**
	 * Set by openMenu to the screen that was active before the menu opened.
	 */
	public static int previousScreen;
	/**
	 * Selects the branch taken in run, drawFrame and changeScreen; 400 has no branch, so nothing
	 * is updated or drawn while a switch is loading.
	 */
	private static int screen;
	public static int missionCount;
  public int difficulty = 0;
  public int selectedMission = 0;
  /**
   * These options are persisted by saveOptions as one byte each, so each must fit in -128..127.
   */
  public static int musicVolume = 4;
  public static int sfxEnabled = 1;
  public byte askTutorial = 1;
  public byte campaignSaved = 0;          
	/**
	 * Clamped to 50..400 at the end of each cycle; resumeGame sets it to 0 until the next cycle
	 * overwrites it.
	 */
	public static int frameTime = 0; //czas pojedynczego cyklu
	/**
	 * Grows only while screen is 20, and startMap resets it.
	 */
	public static int elapsedTime = 0;
	public static int spareTimer = 0;
	private static long frameStart;
	private static long pauseStart;
	/**
	 * Set by showOverlay; it counts down by frameTime only on screen 20, and the overlay text is
	 * drawn while it stays above 0.
	 */
	private static long messageTimer;
	public int cursorX = 0;
	public int cursorY = 0;
	public static String overlayText; //aktualna wiadomosc ekranowa
	public static int overlayStyle;
	public static int overlayColor;
  /**
   * Cleared by keyReleased, while pendingKey can outlive the release for a few cycles (see the
   * loop).
   */
  public int heldKey = 0;  //aktualnie wcisniety klawisz
  public int pendingKey = 0;
  public boolean keyConsumed = false;
  public int keyHoldTicks = 0; //licznik cykli trzymania klawisza
  public static int screenWidth;
  public static int screenHeight;
	/**
	 * Set by resumeGame; the end of the next cycle clears the keys, restores the screen's drawing
	 * flags and sets state back to 10.
	 */
	public boolean pausePending = false;

	public Thread gameThread; //watek
	
  public MyMidlet midlet;
	public static Runtime runtime;
	public static long gcTime = 0;
	public static long lastGcTime = 0;
		
  /**
   * run enters its loop only when this is 1 and then sets it to 0, so a second call to run returns
   * at once.
   */
  public int bootStage = 0; //0 - watek wystartowany, 1 - zgloszone wystartowanie
	/**
	 * When true, drawFrame paints the whole canvas white once; changeScreen(101) sets it again.
	 */
	public boolean firstFrame = true;
  public boolean firstLoad = true;
	/**
	 * When set, the next cycle returns to the menu and drops the level objects.
	 */
	public boolean restartRequested = false;
  public boolean exitRequested = false;
  /**
   * keyPressed ignores keys until this time; -1 is always in the past, so there is no lock.
   */
  public long inputLockUntil = -1;
	public int gameTicks; //licznik cykli
  public boolean quickExit = false;
  /**
   * drawFrame draws screens 20 and 320 only while this is true, then clears it, so a frame is
   * blitted once per render.
   */
  public boolean renderDirty = false;  //nowa ramka gotowa do wyswietlenia

  /**
   * Created by startMap and set to null on restart; the flight branches check for null before use.
   */
  public static ScreenBuffer backBuffer;
  public static TileMap tileMap;
  public static TileRenderer sceneRenderer;
  public static Level level;
  public static PlayerController player;
  public static Cockpit hud;
  public static MapView mapView;
    //obiekty obslugujace poszczegolne ekrany
  public MenuScreen menu;
  public Mission missionScreen;	
  public DataStore dataStore;
  public BonusScreen bonusScreen;
    //inne komponenty
  public AudioPlayer audio;
  public SkyImage skyImage;
  public javax.microedition.lcdui.Image logoImage;
  public javax.microedition.lcdui.Image loadingImage;
  public javax.microedition.lcdui.Image computerImage;
  public javax.microedition.lcdui.Image menuImage;
  /**
   * Computed during boot from the Cockpit gauge limits and used as the height of backBuffer and of
   * each blit.
   */
  public int viewHeight;
  public javax.microedition.lcdui.Graphics screenGraphics;
  
	public boolean spareFlagA = true;
	public boolean spareFlagB = false;
  public int spareCounter = 0;
  /**
   * Time of the last level.update in ms; rendering is not included.
   */
  public int levelMillis;
	public TileSet landSet, waterSet;

	private boolean firstRun=true;
    
	public GameScreen(MyMidlet midlet) {

		super(false);
		
		// The size is fixed at 128x128 below rather than read from the canvas, which matches the
		// 128-wide backBuffer and blit widths.
		setFullScreenMode(true);
		screenGraphics = getGraphics();
		
    screenWidth = 128;
    screenHeight = 128;
        
    // If there is no stored record, every option keeps the default given above.
    loadOptions();
        
		this.midlet = midlet;    
    runtime = Runtime.getRuntime();

		state = 10;

		// Loads the first image before the thread starts, so the first cycle can draw it at once.
		changeScreen(1); //bootowanie

    // Must be set before start(), or run would skip its loop.
    bootStage = 1; 
		gameThread = new Thread(this);
    gameThread.start();		
		
	}
	
  /**
   * Each cycle handles exit, then restart, then the current screen's update while not paused, key
   * repeat, drawing, throttling and the end of a pause, in that order.
   */
  public void run() { //watek 1
        
    if (bootStage==1) {
      bootStage = 0;
      try {
      while (true) {

				frameStart = System.currentTimeMillis();

				// exitGame sets state 30; the thread then ends here, and exitRequested records
				// that it did.
				if (state == 30) {
          exitRequested = true;
					return;
				}

				// changeScreen(10) runs before menu.updateItemStates, and the nulled objects make
				// the flight branches skip until startMap builds new ones.
				if (restartRequested == true) {
				  renderDirty = false;
					restartRequested = false;
					changeScreen(10);
					menu.updateItemStates(1);
					level = null;
					tileMap = null;
					sceneRenderer = null;
					player = null;
				}

				if (state == 10) {	//gra nie jest wstrzymana

					switch (screen) {

						case 1:

							drawFrame(screenGraphics);
							flushGraphics();

							if (firstLoad) {

								// The logo stays up for 1.5 s in all: t becomes 1500 minus the
								// load time, so a 400 ms load sleeps 1100 ms, and a load over 1500
								// ms gives a negative value that sleepMillis ignores.
								long t = System.currentTimeMillis();

								hud = new Cockpit(this);
								// The view height is derived from the Cockpit gauge limits, so
								// Cockpit must be built before backBuffer.
								viewHeight = Cockpit.gaugeMin-Cockpit.gaugeMax + 2;
								
								backBuffer = new ScreenBuffer(128,viewHeight);
								backBuffer.fill(0, (byte)127);
                audio = new AudioPlayer(this);
				if (audio!=null && sfxEnabled==1) {
                    audio.play(0);
				}

				// The object is not kept, so only the effects of its constructor matter.
				new MathUtil();

								t = 1500 - (int) (System.currentTimeMillis() - t);
								sleepMillis(t);

							} else {
								sleepMillis(1500);
							}

							changeScreen(2);

							break;

						case 2:

							drawFrame(screenGraphics);
							flushGraphics();

							if (firstLoad) {

								long t = System.currentTimeMillis();

								// Cleared here so that a later pass through screens 1 and 2 only
								// waits, with no second load.
								firstLoad = false;

                Level.initTables();
								missionScreen = new Mission(this);

                dataStore = new DataStore();

                new TimetableLoader("/rozklad.roz", 16);

                //ladowanie Menu  	  	
                new Preloader();
                menu = new MenuScreen("/Menu.data", this);

								// The same padding as above, with a 3000 ms minimum.
								t = 3000 - (int) (System.currentTimeMillis() - t);
								sleepMillis(t);

							} else {
								sleepMillis(3000);
							}

							changeScreen(10);
							break;


						case 10:

              if (menu!=null) {
  							menu.handleInput();
              }
							break;

						case 20:

							// No frame is produced here, so renderDirty stays false and drawFrame
							// shows nothing new.
							if (player==null || sceneRenderer==null) {
								break; //mapa nie jest zaladowana
							}

							//sterowanie samolotem

							player.handleInput(getKeyStates());

							//ustawianie pozycji samolotu
							sceneRenderer.moveTo(player.posX, player.posY, player.angle, player.altitude, (player.speed >> 16)*128 / 150, player.turnRate >> 16);

							//renderowanie widoku trojwymiarowego

              backBuffer.clear();
  						// moveTo gets player.speed as 16.16 fixed point: >>16 takes the whole
  						// part, then *128/150 scales it, so 300 gives 256. backBuffer was just
  						// cleared, so render builds a fresh frame.
  						sceneRenderer.render();

							//aktualizacja poziomu
							long t = System.currentTimeMillis();

							level.update(sceneRenderer, player.cellX, player.cellY, player.altitude);

							levelMillis = (int) (System.currentTimeMillis() - t);
              // Hands the finished frame to the drawFrame call later in this cycle.
              renderDirty = true;

							break;

						case 200:

							if (missionScreen!=null) {
								missionScreen.update();
							}
							break;

						case 101:

							if (mapView != null) {
								mapView.handleInput();
							}

							break;

						case 320:

							if (bonusScreen!=null) {
								bonusScreen.update();
                // Only bonusScreen is checked here, so startBonus must have built player,
                // sceneRenderer and level through startMap first; the speed passed to moveTo is
                // fixed at -10.
                player.update();
   							sceneRenderer.moveTo(player.posX, player.posY, player.angle, player.altitude, -10, player.turnRate >> 16);
							//renderowanie widoku trojwymiarowego
                backBuffer.clear();
  							sceneRenderer.render();

								//aktualizacja poziomu
								t = System.currentTimeMillis();

                level.update(sceneRenderer, player.cellX, player.cellY, player.altitude);

								levelMillis = (int) (System.currentTimeMillis() - t);
                renderDirty = true;
							}
							break;

					}

					// Gives key repeat. After a press, ticks 0 and 1 keep pendingKey; from tick 2
					// on it follows heldKey, which is the key while it is held or 0 after release.
					// A released key stays pending about three cycles unless resetKeys consumes
					// it.
					if ((keyConsumed) || (keyHoldTicks>1))  {
						pendingKey = heldKey;
					}
					if (pendingKey != 0) keyHoldTicks++;

				}

			// wyswietlanie ekranu
  			if ((isShown()) && (state != 30)) {
  		  // Drawing also happens while paused, which is how the pause text appears over a frozen
  		  // screen.
  		  drawFrame(screenGraphics);
				  flushGraphics();
  			}
          
				// A host faster than a phone would run the flight, which does not sleep below, faster
				// than the clock; no cycle is shorter than 50 ms.
				sleepMillis(50 - (System.currentTimeMillis() - frameStart));
				// Measured after the first sleep, so it includes that padding.
				frameTime = (int) (System.currentTimeMillis() - frameStart);

				//zwiekszamy licznik cykli
				if (screen == 20) {
					// The counters, the play time and the overlay countdown all advance only
					// during flight.
					gameTicks++;
                    elapsedTime += frameTime;
					messageTimer -= frameTime;
				}

				if (screen != 20) {
					sleepMillis(50 - frameTime);
				}

        // A 600 ms hitch is reported as 400, but elapsedTime above has already added the unclamped
        // value.
        if (frameTime>400) frameTime=400;
        if (frameTime<50) frameTime=50;

				//wyjscie z pauzy - przywracamy poprzedni stan
				if ((state == 20) && pausePending) {
					resetKeys();
					if (screen == 10) {
						menu.visible = true;
					}
					if (screen == 101) {
						mapView.clampViewport();
					}
					if (screen == 200) {
						missionScreen.needsRedraw = true;
					}
					state = 10;
					pausePending = false;
				}

      }
      } catch (Exception ex) {
        // Any exception ends the loop and the thread after it is logged, and screens stop
        // updating.
        ErrorLog.log(ex, "watek 1. ");
      }             
    }
  } //run
   
  public void drawFrame(javax.microedition.lcdui.Graphics g) throws Exception {
    
    // The base font is reset on each call because the overlay and pause text switch to bodyFont.
    g.setFont(Fonts.smallFont); //zawsze bazowa

    g.setClip(0, 0, screenWidth, screenHeight);

    if (firstFrame == true) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, screenWidth, screenHeight);
      firstFrame = false;
    }

    switch (screen) {

      case 1:
      case 2:
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, screenWidth>>1, screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
        break;
        
			case 5:
        g.drawImage(loadingImage, screenWidth>>1, screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
			  break;

			case 10:

        if (menu!=null) {
					menu.paint(g);
        }
        break;

			case 20:

        if (sceneRenderer==null) {
          break; //mapa nie jest zaladowana
        }
        if (renderDirty == true) {       
          long t = System.currentTimeMillis();
          // Copies backBuffer to the canvas starting at y = screenHeight - Cockpit.gaugeMin - 2,
          // then draws the cockpit over it.
          ImageUtil.drawRgb(g, backBuffer.pixels, 0, 128, 0, screenHeight-Cockpit.gaugeMin-2, 128, viewHeight,
                false);
          hud.drawCockpit(g);
					t = (int) (System.currentTimeMillis() - t); //czas rysowania w ms
                
          // The overlay text is drawn above the centre and restores the small font afterwards.
          if (messageTimer > 0) {
            g.setFont(Fonts.bodyFont);
            ErrorLog.drawText(g, overlayText, screenWidth/2, screenHeight/2-2*Fonts.bodyFontHeight, overlayStyle, 2, overlayColor);
            g.setFont(Fonts.smallFont);
					}
          renderDirty = false;    
        }
        break;

			case 200:

        if (missionScreen!=null) {
					missionScreen.paint(g);
        }
        break;

			case 101:

        if (mapView != null) {
					mapView.paint(g);
        }

				break;

			case 320:

        if (sceneRenderer==null) {
          break; //mapa nie jest zaladowana
        }
        if (renderDirty == true) {
          // Uses one row lower than the flight screen's blit, then draws the bonus screen over the
          // view.
          ImageUtil.drawRgb(g, backBuffer.pixels, 0, 128, 0, screenHeight-Cockpit.gaugeMin-1, 128, viewHeight,
              false);
          bonusScreen.draw(g);

          renderDirty = false;    
        }
      
        break;
    }
    
    // The pause text is drawn over whichever screen is current.
    if (state == 20) {
      g.setFont(Fonts.bodyFont);
      ErrorLog.drawText(g, "GAME PAUSED", screenWidth/2, screenHeight/2-2*Fonts.bodyFontHeight, 0, 2, 0xCCFF99);
      ErrorLog.drawText(g, "# - continue", screenWidth/2, screenHeight/2, 0, 2, 0xCCFF99);
      g.setFont(Fonts.smallFont);
    }

  }
  
	public void exitGame() {

		// Makes the loop return on its next cycle and makes keyPressed ignore keys.
		state = 30;	
		saveOptions();

		// Unless quickExit, waits 300 ms, longer than the loop's 50 ms cycle, before the audio is
		// closed.
		if (quickExit == false) {
		  		sleepMillis(300);
		}

    if (audio!=null) {
        audio.stop();
        audio.close();
    } 
		gameThread = null;
	}

	public void pauseGame() {
		// The loop stops updating screens while in state 20 but keeps drawing.
		state = 20;
		if (audio!=null)
                    audio.stop();
	}

	public void resumeGame() {
		// State stays 20; the loop completes the resume, so a key arriving in between is still
		// ignored.
		pauseStart = System.currentTimeMillis();
		pausePending = true;
		frameTime = 0;
		if (audio!=null && sfxEnabled==1) {
                    audio.play(0);
                }
	}

  public void hideNotify() {
    // Nothing is done while exiting; otherwise it pauses, clears the keys and cancels any resume
    // already pending.
    if (state == 30) {
      return;
    }

		pauseGame();
		heldKey=0;
		pendingKey=0;
		keyHoldTicks=-1;
		pausePending = false;
  }

  public void showNotify() {    
  }

  public static void showOverlay(String text, int mSec, int position, int color, boolean log) {
  
    // Compares references: a call that passes the same String object again is ignored, so the
    // timer isn't restarted, unless log is true.
    if (overlayText == text && (log == false)) { //ten sam komunikat juz wyswietlany
      return;
    }
  
    overlayText = text;
    messageTimer = mSec;
    overlayStyle = position;
    overlayColor = color;
  }

  public void lockInput(int mSec) {
    // Called with 300 at time 10000, it makes keys ignored until 10300.
    inputLockUntil = System.currentTimeMillis() + mSec;
  }
  
  public void keyPressed(int keyCode) {
    
    if ((state == 30) || (inputLockUntil > System.currentTimeMillis())) {
      return;
    }

		// # toggles the pause; pressed again while a resume is pending, it pauses again.
		if (keyCode == KEY_POUND) {

			if (state == 20 && pausePending == false) {  
				resumeGame();
							
			} else {
				pauseGame();
        heldKey=0;
        pendingKey=0;
        keyHoldTicks=-1;
				pausePending = false;
			}
			return;
		}

		//podczas pauzy ignorujemy klawisze
		if (state == 20) {
			return;
		}
    
    if (screen == 20) {
      // On the flight screen, -6 opens the map, creating it on first use, and -7 opens menu 40.
      if (keyCode == -6) {
   
        if (mapView == null) {
          mapView = new MapView(this);
        }
        mapView.refresh(true);
        changeScreen(101);
        return;
      } else if (keyCode == -7) {
        openMenu(40);
        return;
      }
    }

    // Keys are not stored on screen 2 or on flight, which reads getKeyStates itself.
    if (screen != 2 && screen != 20) {      
      heldKey = keyCode;
      pendingKey = keyCode;
      keyConsumed = false;
   		keyHoldTicks = 0;
    }

  }

  public void keyReleased(int keyCode) {
    heldKey = 0;
    keyHoldTicks = -1;
  }

  public void resetKeys() {
    // keyConsumed makes the next cycle copy heldKey into pendingKey, so a key still held is
    // reported again.
    keyConsumed = true;
    pendingKey = 0;
    keyHoldTicks = -1;
    if (player!=null) {
      player.stopped = true;              
    }
   }

  public int getPendingKey() {
    return pendingKey;
  }

	public void sleepMillis(long ms) {

		// Zero or negative waits return at once, which lets callers pass a remaining time without
		// checking it.
		if (ms <= 0) {
			return;
		}

		try {
			Thread.sleep(ms);
		} catch (Exception ex) {
		      ErrorLog.log(ex, "threadSleep");
		}
	}  
  
	/**
	 * paletteId indexes PALETTES and must be 0..9; any other value throws ArrayIndexOutOfBounds.
	 */
	public TileSet createTileSet(int variants, int size, int paletteId) {

			//kolory palety: R, G, B i miejsce w skali 0-64
			int[][][] PALETTES = {

				//typ 0
				new int[0][],

				//typ 1
				{
					{ 87,  56,  19, 0 },
					{148, 119,  84, 32 },
					{ 56,  90,  50, 64 },
				},

				//typ 2
				{
					{228, 215, 180, 0 },
					{155, 110,  81, 32 },
					{ 73,  79,  45, 64 },
				},

				//typ 3
				{
					{198, 189, 173, 0 },
					{ 90,  82,  66, 32 },
					{ 40, 130,  80, 64 },
				},

				//typ 4
				{
					{198, 189, 173, 0 },
					{ 90,  82,  66, 32 },
					{ 40, 130,  80, 64 },
				},

				//typ 5
				{
					{ 60,  95, 110, 0 },
					{ 60,  60,  90, 64 },
				},

				//typ 6
				{
					{ 44, 110, 100, 0 },
					{ 32,  90,  92, 64 },
				},

				//typ 7
				{
					{ 80, 115, 119, 0 },
					{ 55,  80,  82, 64 },
				},

				//typ 8
				{
					{220, 136,  22, 0 },
					{160, 110,  16, 64 },
				},

				//typ 9
				{
					{227,  69,  37, 0 },
					{230, 160,  55, 64 },
				},
			};
      
      // The same level count goes to buildTable and to the TileSet.
      int levels = 64;
      int[] palette = ImageUtil.buildTable(PALETTES[paletteId], levels);

			return new TileSet(variants, size, levels, palette);
	}  

	public void startMap(int mission, boolean campaign, int difficulty, int lives, int score) {
    
    int stage = 0;

		try {
	              
	  // Screen 5 is drawn right away through a fresh Graphics, because the loop does nothing while
	  // screen is 400.
	  changeScreen(5);
      
    drawFrame(this.getGraphics());            
    flushGraphics();

	  changeScreen(400);


    // The old map was released first, so gc can reclaim it before the new one is built.
    System.gc();

    restartRequested = false;

    tileMap = null;
    sceneRenderer = null;
    player = null;
    level = null;

    gameTicks=0;
    elapsedTime = 0;
    renderDirty = false;

    int skyId = 0;
		int fogColor = 0;
    
    int settingId1 = 7;
		int settingId2 = 0;
		
		int settingVariant1 = 0;
		int settingVariant2 = 0;

		int unlockColor;
		int unlockShadeColor;
   
    // A mission outside 0..11 leaves the defaults: sky 0, black fog, settings 7 and 0.
    switch(mission) {
			case 0:

        skyId = 1; 
        fogColor           = 0xC0D0E0;
        settingId1 = 6;
        settingId2 = 1;
				unlockColor        = 0xD0D0C0;
				unlockShadeColor   = 0x808080;
        break;
						
			case 1:

					skyId = 4;
				  fogColor           = 0x707070;
          settingId1 = 7;
          settingId2 = 2;
				unlockColor        = 0xC0C0C0;
				unlockShadeColor   = 0x808080;
				
        break;

			case 2:

        skyId = 2; 
				fogColor           = 0x001020;
          settingId1 = 6;
          settingId2 = 1;
				unlockColor        = 0xA0A0A0;
				unlockShadeColor   = 0x808080;
				
        break;

			case 3:

          skyId = 1; 
					fogColor = 0xC0D0E0;
          settingId1 = 6;
          settingId2 = 1;
					unlockColor        = 0xD0D0C0;
					unlockShadeColor   = 0x808080;

			  break;

			case 4:

          skyId = 3; 
				  fogColor           = 0xA08060;
          settingId1 = 7;
          settingId2 = 4;
				unlockColor        = 0xC0C0C0;
				unlockShadeColor   = 0x808080;

				break;

			case 5:

          skyId = 4;
				  fogColor           = 0x707070;
          settingId1 = 7;
          settingId2 = 2;
				unlockColor        = 0xC0C0C0;
				unlockShadeColor   = 0x808080;

				break;

			case 6:

          skyId = 5; 
				  fogColor           = 0x604060;
          settingId1 = 5;
          settingId2 = 1;
				unlockColor        = 0xD0D0C0;
				unlockShadeColor   = 0x808080;

				break;

			case 7:

          skyId = 3; 
				  fogColor           = 0xA08060;
          settingId1 = 6;
          settingId2 = 4;
					unlockColor        = 0xC0C0C0;
					unlockShadeColor   = 0x808080;
				
				break;
  
			case 8:

          skyId = 5; 
				  fogColor           = 0x604060;
          settingId1 = 5;
          settingId2 = 1;
				unlockColor        = 0xD0D0C0;
				unlockShadeColor   = 0x808080;

				break;
  
			case 9:

          skyId = 7; 
				  fogColor           = 0x907050;
          settingId1 = 9;
          settingId2 = 2;
					unlockColor        = 0xD0D0C0;
					unlockShadeColor   = 0x808080;

			  break;

			case 10:

          skyId = 6;
				  fogColor           = 0x905050;
          settingId1 = 9;
          settingId2 = 1;
          unlockColor        = 0xF0B0B0;
          unlockShadeColor   = 0x907070;

			  break;

			case 11:

          skyId = 7; 
				  fogColor           = 0x907050;
          settingId1 = 9;
          settingId2 = 2;
					unlockColor        = 0xD0D0C0;
					unlockShadeColor   = 0x808080;
				
			  break;
		}
  
    // Level must exist before TileMap, which takes level.tiles, and level.load runs after it.
    level = new Level(this, mission, difficulty);
    tileMap = new TileMap(level.tiles, 16, 16, false); //wielkosc matrycy
    level.load();

    skyImage = new SkyImage("/sky" + skyId + ".jpg");

    // Water uses settingId1 with 2 variants and land uses settingId2 with 4; mission 4, for
    // example, gives palettes 7 and 4 and "/sky3.jpg".
    waterSet = createTileSet(2, 16, settingId1);
    landSet = createTileSet(4, 16, settingId2);
    tileMap.setTileSets(landSet, waterSet);

    sceneRenderer = new TileRenderer(tileMap, skyImage);
		mapView = new MapView(this);
    mapView.initialized = false;
    int[] segmentEnds = {48, 96};
    // The speed argument is 16*level.speed>>8, because * binds tighter than >>, so a level.speed
    // of 256 gives 16.
    sceneRenderer.configure(backBuffer, 32, 28, -10, 3,
      segmentEnds, (1<<16) >> MathUtil.log2(16), 16*level.speed >> 8, fogColor);

		sceneRenderer.setBounds(hud.gaugeLow, hud.gaugeHigh);
		player = new PlayerController(this, difficulty);
		// Links the cockpit to the new player.
		hud.flight = player;
    backBuffer.setArea(0, 0, screenWidth, screenHeight);
    backBuffer.clear();

		messageTimer = 0;

		// missionScreen is created during boot, so this needs the boot to have finished; on an
		// exception the log is written and screen can stay at 400.
		missionScreen.start(mission, campaign, difficulty, lives, score);
		changeScreen(200);

		System.gc();

        if (audio!=null && sfxEnabled==1) {
            audio.play(0);
        }

		// Reading the key states clears any presses latched during loading, so they don't carry
		// into flight.
		getKeyStates();

		} catch (Exception ex) {
      ErrorLog.log(ex, "Rozpoczecie mapy: " + mission + " " + stage);
		}
	}

	public void startGame() {
    // Campaign from mission 0 with 7 lives and score 0.
    startMap(0, true, difficulty, 7, 0);
	}
	
	public void startBonus() {
    
		// bonusScreen is built before startMap; the switch to 320 below replaces the 200 that
		// startMap set.
		bonusScreen = new BonusScreen(this, Fonts.smallFont);
    askTutorial = 0;
    startMap(0, false, 0, 3, 0);

    player.reset();

		changeScreen(320);
	}

  public void continueLevel() {
    // Clears the overlay and renderDirty, so nothing is shown until the next render.
    player.respawn();
    level.reset();
		messageTimer = 0;
    Cockpit.enabled = true;
    renderDirty=false;
  }

  /**
   * Byte order here must match loadOptions: difficulty, sfx, music, mission, tutorial question, saved campaign.
   */
  public void saveOptions() {
    // The (byte) casts keep the low 8 bits, so a value of 200 would read back as -56.
    byte[] data = new byte[6];
    data[0] = (byte) difficulty;
    data[1] = (byte) sfxEnabled;
    data[2] = (byte) musicVolume;
    data[3] = (byte) selectedMission;
    data[4] = askTutorial;
    data[5] = campaignSaved;
    ErrorLog.writeRecord("rmsOpcje", data, 6);
  }

  public void loadOptions() {
    byte[] data = ErrorLog.readRecord("rmsOpcje");
		if (data == null) {
		  return;
    }
		// A missing or short record leaves every option unchanged; there is no partial read.
		if (data.length < 6) {
		  return;
    }

    difficulty = data[0];
    sfxEnabled = data[1];
    musicVolume = data[2];
    selectedMission = data[3];
    askTutorial = data[4];
    campaignSaved = data[5];
  }

  public void openMenu(int id) {
    // Menu 40 also stops the audio, and 400 covers the menu loading.
    previousScreen = screen;
    changeScreen(400);
    menu.loadMenus();
    
      
    menu.openMenu(id);
		if ((audio!=null) && (id==40)) {
    	audio.stop();
		}
    changeScreen(10);     
  }

  public void returnToMenu() {
    changeScreen(400);
    menu.loadMenus();
    
      
    // Opens menu 0 without recording previousScreen.
    menu.openMenu(0);
		changeScreen(10);
  }

	public void changeScreen(int newScreen) {

		// Switching to the current screen returns early, so nothing is reloaded.
		if (newScreen == screen) {
			return;
		}

		int oldState = screen;		//do loga

		//kasujemy ekran z ktorego wychodzimy
		if (screen != 400) {

			screen = 400;

			switch (oldState) {

				case 1:
				case 2:
					logoImage = null;
					break;

        case 5:
					loadingImage = null;
          break;
          
				case 10:

					menuImage = null;
					computerImage = null;
					break;

				case 101:
				case 200:

					computerImage = null;
					break;

			}

		}

		//uruchamiamy nowy ekran
		try {

			// Cases 10, 101 and 200 need menu, mapView or missionScreen to exist; a failure is
			// logged and the switch still completes, skipping resetKeys.
			switch (newScreen) {

        case 1:
					logoImage = javax.microedition.lcdui.Image.createImage("/logo.png");
					break;

        case 2:
          logoImage = javax.microedition.lcdui.Image.createImage("/tytul.jpg");
          break;
                
        case 5:
          loadingImage = javax.microedition.lcdui.Image.createImage("/load.jpg");
					break;

				case 10:
					lockInput(300);
          menuImage = javax.microedition.lcdui.Image.createImage("/menu.jpg");
					computerImage = javax.microedition.lcdui.Image.createImage("/komputer.png");
					menu.visible = true;
					break;

				case 101:
          firstFrame = true;
					mapView.clampViewport();
					computerImage = javax.microedition.lcdui.Image.createImage("/komputer.png");
					break;

				case 200:
					lockInput(300);
					missionScreen.needsRedraw = true;
					computerImage = javax.microedition.lcdui.Image.createImage("/komputer.png");	  
					break;

			}

			resetKeys();

		} catch (Exception ex) {
			ErrorLog.log(ex, "Change Game State: " + oldState + " -> " + newScreen);
		}

		screen = newScreen;
	}

}
