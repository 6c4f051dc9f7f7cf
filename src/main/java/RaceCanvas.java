/*
 * Runs the game's full-screen canvas. A fixed-rate timer task advances race and menu state and
 * requests repaints. paint() picks a drawing routine from the integer `screen` code and draws into
 * a 176x208 off-screen buffer, which is then copied to the display; key callbacks pick their
 * handler from the same code. Screen changes go through changeScreen, which shows a transition or
 * loading code and starts a thread that calls loadScreen to load images and reset state before the
 * new code is set. Most state is static and shared by the timer thread, paint, key handlers and
 * loader threads, and run() performs score uploads over HTTP on its own thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	/**
	 * Implements Runnable so this same instance can be the body of the upload thread started by
	 * loadScreen(32), and again by run() itself when the verification step chains into the score
	 * step.
	 */
	public final class RaceCanvas extends FullCanvas implements Runnable {

		/**
		 * Owning MIDlet, used for application properties, switching the display, showing the login
		 * form and exiting.
		 */
		public MainMidlet midlet;
		/**
		 * Filled by loadScreen(11) and read throughout for stored times, scores, stage progress
		 * and login credentials, so it must be loaded before any race, map or high-score screen is
		 * shown.
		 */
		public ScoreStore scores;    //Load score information
		
		/**
		 * Created once in the constructor; its single task drives all animation and game updates.
		 */
		public Timer timer;
		/**
		 * Set to 2 by hideNotify and to 1 by the left soft key (-6) during a race; -6 while in
		 * state 2, or -7 in any nonzero state, returns it to 0.
		 */
		public byte menuState;       //0 racing, 1 pause menu, 2 paused
		/**
		 * Index into mainMenuItems, continueMenuItems or pauseMenuItems, depending on which menu
		 * is showing.
		 */
		public byte menuIndex;       //Menu option item/project pointer
		/**
		 * Target index picked by a menu key; the timer copies it into menuIndex when menuCooldown
		 * reaches 4, so the shown item changes a few ticks after the key while the demo car drives
		 * across.
		 */
		public byte savedMenuIndex;
		/**
		 * Stage-mode stage, 1 to 5; the stage map derives trackIndex from it as stage - 1.
		 */
		public static byte stage;    //Current stage

		/**
		 * Incremented once per timer tick; because it wraps to 49 rather than 0, checks such as
		 * frameCounter > 30 stay true and the start-light countdown (frameCounter < 30) does not
		 * replay in a long race.
		 */
		public static int frameCounter; //Frame counter
		/**
		 * Width in pixels of each black bar paintRace draws in from the left and right edges; it
		 * moves in steps of 8 between 0 and 88, and 88 covers half of the 176-pixel screen from
		 * each side.
		 */
		public static int curtainWidth;
		/**
		 * Vertical text offset on info screens; it is zero or negative, changes by 120 per page,
		 * and on screen 60 the timer lowers it by 2 per tick while it is above scrollLimit.
		 */
		public static int scrollOffset;
		/**
		 * Lower bound for the automatic scroll of screen 60 in the timer task.
		 */
		public static int scrollLimit;
		
		public static Graphics bufferGraphics;  //Graphics of the off-screen buffer
		public static Image bufferImage;        //Off-screen buffer image
		public static Image coverImage;         //Title screen image
		public static Image[] arrowImages;      //Up and down page direction marks
		/**
		 * While true, driving keys and key repeats during a race are ignored.
		 */
		public static boolean inputLocked;
		/**
		 * Rebuilt in resetRace for each race; the timer calls updateAll on it and paintRace draws
		 * it.
		 */
		public static SpriteLayer scene;
		/**
		 * Text lines for the info screens, set by loadInfoText; its length bounds the paging in
		 * handleScrollKey and paintInfo.
		 */
		public String[] infoLines;
		public String[] mainMenuItems;
		public String[] pauseMenuItems;
		/**
		 * While true, the timer skips all state updates and only repaints the race, map and menu
		 * screens, so the curtain can animate while the game is frozen.
		 */
		public static boolean curtainActive;
		/**
		 * Direction of the curtain: true grows the bars towards 88, false shrinks them to 0 and
		 * then resumes the race.
		 */
		public static boolean curtainClosing;
		/**
		 * Other codes used: 20 credits before exit, 30 transition, 31 loading, 32 upload, 33 stage
		 * intro, 41 help, 42 about, 60 introduction, 70 and 80 ending.
		 */
		public int screen;         //Current screen: 11 title, 12 main menu, 50 high scores, 90 race, 91 stage map, 92 practice map
		/**
		 * Sent as the f field with score uploads; set to 1 here and cleared once a score-step
		 * response has been read.
		 */
		public int launchFlag;     //First-upload flag sent to the server

		/**
		 * Player car, created in loadScreen(11); it is also the demo car on the main menu and the
		 * marker drawn on both map screens.
		 */
		public static Hero car;
		/**
		 * The four computer cars, created on the first race and reset field by field at the start
		 * of every race.
		 */
		public static Drone[] rivals;
		/**
		 * Course index 0 to 4, used for mapNames, mapPositions, bestTimes and the tile set to
		 * load.
		 */
		public static int trackIndex; //Road Number Index
		/**
		 * Counts paints while the item roulette spins; once it passes 10 the item is picked.
		 */
		public static int powerUpRollTicks;
		public static int powerUpSlot;    //The current item, -1 when there is none
		/**
		 * Capped at 7, the value an automatic speed step needs; resetRace starts it at 10 so the
		 * first step can happen as soon as one is pending.
		 */
		public static int boostCharge;    //Ticks since the last speed-up
		/**
		 * Nitro ends once this passes 30 ticks, roughly 2.7 seconds at 83 ms per tick.
		 */
		public static int boostTicks;     //Nitro action duration
		public static int carBlinkTimer;
		/**
		 * X of the start or finish banner; it moves left by the road's scroll speed on every race
		 * paint.
		 */
		public static int bannerX;
		/**
		 * Recomputed on each race paint as 5 minus the number of rivals whose posX is below the
		 * player's, so 1 means first.
		 */
		public static int rank;           //Record ranking
		/**
		 * Compared by posX on screen, not by track distance.
		 */
		public static int leadDistance;   //Position of the leading car
		public static int leaderIndex;    //Index of the leading car, 4 for the player
		/**
		 * Paints since a lightning strike was used: 0 to 9 show the bolt falling, 10 to 19 slow
		 * the target, 20 ends the effect.
		 */
		public static int powerUpTimer;
		/**
		 * seconds, minutes and hours are split from elapsedSeconds when the race ends and feed the
		 * result screen and record checks.
		 */
		public static int seconds;
		public static int minutes;
		public static int hours;
		/**
		 * Race time in seconds, increased by the timer every 12 ticks, which is about one second
		 * at 83 ms per tick.
		 */
		public static int elapsedSeconds;
		/**
		 * Paints since the finish: the result shows for 30 paints, stage mode moves on at 40,
		 * practice shows records until 80.
		 */
		public static int resultTimer;
		/**
		 * Uses the screen codes as values: 91 for stage mode and 92 for practice.
		 */
		public static int gameMode;       //Game mode
		/**
		 * Menu moves are accepted only once this exceeds 4; a move resets it to 0.
		 */
		public static int menuCooldown;   //Ticks since the last menu move
		/**
		 * Number of 22x22 tiles in the current course set: 15 for the first course, 11 for the
		 * fourth, 10 for the rest.
		 */
		public static int tileCount;
		/**
		 * 1-based course number, used to choose the road palette and as bestTimes index plus one.
		 */
		public static int roadNumber;     //Road number
		
		/**
		 * True while the main menu offers Continue or New game instead of the main items.
		 */
		public static boolean continueMenu;
		/**
		 * Passed to both tile layers on the next race paint and cleared right after, so a full
		 * redraw happens once per race load.
		 */
		public static boolean redrawBackground;
		public static boolean barrierCleared;
		public static boolean powerUpRolling;
		public static boolean nitroActive;
		public static boolean rockCleared;
		public static boolean oilCleared;
		public static boolean startBannerMoving;
		public static boolean finishApproaching;
		/**
		 * Lets the finish trigger fire only once per race, when the car's distance first exceeds
		 * 7600.
		 */
		public static boolean finishPending;
		public static boolean strikeActive;
		public static boolean raceFinished;
		public static boolean newRecord;
		/**
		 * Set at the finish of a practice race and cleared after the record check saves, so the
		 * save happens once.
		 */
		public static boolean saveRecord;
		/**
		 * While true, paintRace recomputes rank and leader; it is cleared at the finish so the
		 * final rank stays fixed.
		 */
		public static boolean rankingVisible;
		/**
		 * Set by the timer on each race second once the countdown is over and never cleared during
		 * the race, so after the first second speed steps depend only on boostCharge.
		 */
		public static boolean speedBoostPending;

		public String[] continueMenuItems;
		/**
		 * Course names indexed by trackIndex.
		 */
		public String[] mapNames;
		public static Image[] roadTiles;      //Tiles color images for displaying
		public static Image[] itemIcons;
		public static Image[] mapIndicators;
		public static Image[] lightImages;
		public static Image[] slowEffects;
		public static Image[] mapIcons;
		public static Image[] carIcons;
		public static Image[] decorations;
		public static Image[] speedBoxes;
		public static Image[] speedLevels;
		public static Image[] textBoxes;
		public static Image[] miniMapBars;
		public static Image[] nonplayImages;
		public static Image[] tileImages;
		public static Image[] backgrounds;
		/**
		 * Top-left corner of each course icon on the stage map, indexed by trackIndex.
		 */
		public static int[][] mapPositions;
		/**
		 * Best practice times as HHMMSS strings; "999999" marks a course with no time yet and is
		 * shown as --:--:--.
		 */
		public static String[] bestTimes;
		public static Image trackImage;
		public static Image startLightImage;
		public static Image startEndImage;
		public static Image endingImage;
		public static Image thunderImage;
		public static Image blurImage;
		public static Image itemBoxImage;
		public static Image mapIconImage;
		public static Image footerImage;

		public static Random random;
		/**
		 * Four x positions moved left with the road while the start banner is on screen.
		 */
		public static int[] backdropScrollX;
		/**
		 * Its scrollSpeed is the player's effective speed: the timer raises it one step at a time
		 * up to 12, nitro sets 16, braking lowers it, and the lightning strike can drop it to 2.
		 */
		public static TileLayer roadLayer;
		/**
		 * Background layer behind the road; the timer runs it at speed 1 whenever the road moves
		 * faster than 1, else stops it.
		 */
		public static TileLayer mapLayer;

		public String secondsText;
		public String minutesText;
		public String hoursText;
		public String rankSuffix;
		public String tilePath;

		public static byte[] imageData;   				 // A byte array of color image data used for image splitting
		/**
		 * Also reused as a scratch palette while the speed gauge images are loaded.
		 */
		public static byte[] roadPalette; //Color Table Byte Arrays
		public static byte[] palette;

		public static Barrier itemBarrier;
		/**
		 * Set instead of switching screens when a stage-mode race has loaded, so the stage intro
		 * screen 33 waits for a key.
		 */
		public static boolean readyToStart;
		public static int finalScore = 0;
		/**
		 * Gains 100 for each item used; in stage mode it is added to the stored bonus when the
		 * stage result is saved.
		 */
		public static int bonusPoints = 0;
		/**
		 * Set when the practice course changes; the timer then loads that course's tiles and
		 * clears it, and paintCourseSelect shows "Loading" meanwhile.
		 */
		public static boolean loadingTrack;
		public static int loadingTicks;
		/**
		 * Always created by initSound; calls on soundPlayer are wrapped in try blocks that fall
		 * back to this object.
		 */
		public static AudioBase soundFallback;
		/**
		 * Assigned only when the MIDP 2.0 Player class exists; otherwise it stays null and calls
		 * on it throw inside the try blocks around them.
		 */
		public static AudioBase soundPlayer;
		public String statusText;     //Status Information Prompt text
		public String rankingText;    //Rank prompt text
		public String messageText;
		/**
		 * Set by run() when any step of the current upload fails; it selects the wait time and
		 * whether stored credentials are cleared.
		 */
		public boolean networkFailed;
		/**
		 * run() compares its own thread with this field at several points and returns when they
		 * differ, so setting it to null or to a new thread ends an older upload.
		 */
		public Thread networkThread;  //Network processing threads
		/**
		 * A successful step 2 switches this to 3 and starts a new upload thread for the score.
		 */
		public int uploadMode;        //Upload step: 1 phone number, 2 password check, 3 score

		/**
		 * Sets empty texts, the shared buffer, static tables and the timer; the timer starts
		 * ticking before any screen has loaded, so its branches must tolerate screens that are not
		 * set yet.
		 */
		public RaceCanvas(MainMidlet midlet) {
			statusText = "";
			rankingText = "";
			messageText = "";
			uploadMode = 1;
			this.midlet = midlet;
			// The buffer is static, so a later canvas instance reuses the first one.
			if (bufferGraphics == null) {   	// buffer memory
				bufferImage = Image.createImage(176, 208);
				bufferGraphics = bufferImage.getGraphics();
			}
			palette = ImageLoader.loadBytes("/Unipal.p");    //Get the common palette of uniform color
			mapPositions = new int[][]{{10, 133}, {72, 123}, {138, 133}, {100, 157}, {44, 158}};
			mapNames = new String[]{"Rockmaw", "Hajendad", "Tilisi", "Septima", "Toger"};
			// Placeholders until loadScreen(11) copies the stored times.
			bestTimes = new String[]{"999999", "999999", "999999", "999999", "999999"};
			// 15 holds the largest tile set; the road array has 8 slots, of which loadScreen(90)
			// fills 6.
			tileImages = new Image[15];
			roadTiles = new Image[8];
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public final void run() {
						// Code 30 is the transition set by changeScreen; during it, and while the
						// curtain runs, nothing advances, but the race, map and menu screens keep
						// repainting.
						if (curtainActive || screen == 30) {
							if (screen == 90 || screen == 91 || screen == 92 || screen == 12)
								repaint();
						} else {
							if (++frameCounter == 9999)
								frameCounter = 49;
							// A collection runs every 100 ticks, about every 8.3 seconds.
							if (frameCounter % 100 == 0) {
								System.gc();
							}
							if (screen == 90 || screen == 12 || screen == 92 || screen == 91) {
								// Race tick order: recharge, nitro timeout, background speed, the
								// once-per-second time and speed step, a floor at zero, then every
								// sprite update.
								if (screen == 90) {
									if (boostCharge < 7)
										boostCharge++;
									if (nitroActive) {
										// boostTicks starts at 0 when nitro is used, so the check
										// first passes when it reads 31, the 32nd tick after
										// activation.
										if (boostTicks++ > 30) { // Nitro runs out
											car.shielded = false;
											nitroActive = false;
											// Nitro leaves speed 16; dropping to 12 puts it back
											// at the normal automatic cap.
											if (roadLayer.scrollSpeed > 12) {
												roadLayer.scrollSpeed = 12;  //Slow down
											}
										}
									}
									if (roadLayer.scrollSpeed > 1)
										mapLayer.scrollSpeed = 1;
									else
										mapLayer.scrollSpeed = 0;
									// With the 30-tick countdown the first second counts on tick
									// 36, then every 12 ticks.
									if (frameCounter > 30 && frameCounter % 12 == 0 && !raceFinished) {
										speedBoostPending = true;
										elapsedSeconds++;  //Time plus
									}
									// Each step adds 1 and empties the charge, which refills by 1
									// per tick, so steps come every 7 ticks; from standstill the
									// 12 steps to top speed take about 78 ticks, roughly 6.5
									// seconds.
									if (speedBoostPending && !raceFinished) { //Acceleration of the game requires not over
										if (roadLayer.scrollSpeed < 12 && boostCharge >= 7) {
											roadLayer.scrollSpeed++;
											boostCharge = 0;
										}
									}
									// Braking and strikes lower scrollSpeed, so it is held at 0 or
									// above before sprites move.
									if (roadLayer.scrollSpeed < 0) {    //Prevent scrolling below zero
										roadLayer.scrollSpeed = 0;
									}
									scene.updateAll();  //It is used to update the running situation of each element in the game.
								} else if (screen == 12) { //Game main menu Demo mode
									// menuCooldown counts up to 5 and stops there; at 4 the chosen
									// item is shown, and from 5 on menu keys are accepted again.
									if (menuCooldown <= 4) {
										if (menuCooldown == 4)
											menuIndex = savedMenuIndex;
										menuCooldown++;
									}
									if (car != null)
										car.update();
								} else if (screen == 92 && loadingTrack) { //Loading a new roadway project
									loadingTicks++;
									if (loadingTicks >= 1) {
										// Same course-to-tile-set mapping as in loadScreen(91).
										if (trackIndex == 0) {
											tileCount = 15;
											tilePath = "/CityTile.d";
										} else if (trackIndex == 1) {
											tileCount = 10;
											tilePath = "/MountainTile.d";
										} else if (trackIndex == 2) {
											tileCount = 10;
											tilePath = "/ForestTile.d";
										} else if (trackIndex == 3) {
											tileCount = 11;
											tilePath = "/DesertTile.d";
										} else {
											tileCount = 10;
											tilePath = "/SnowTile.d";
										}
										imageData = ImageLoader.loadBytes(tilePath);
										for (int i = 0; i < tileCount; i++) {
											// Fills tileImages[0] to tileImages[tileCount - 1]
											// with the 22x22 tiles from the loaded data and the
											// shared palette.
											tileImages[i] = ImageLoader.loadImage(22, 22, 256, imageData, palette, 0, 0, i, 0);
										}
										loadingTrack = false;
									}
								}
								repaint();
							} else {
								// Repainting every 5 ticks, about 415 ms, is enough for the
								// blinking text these screens draw.
								if (screen == 11 || screen == 50 || screen == 70) {
									if (frameCounter % 5 == 0)
										repaint();
								} else if ((screen == 31) || (screen == 33)) {
									// The separate canvas is the one shown before the title loads;
									// loadScreen(11) clears it once done.
									if (midlet.canvas != null)
										midlet.canvas.repaint();
									repaint();
								} else if (screen == 60 && scrollOffset > scrollLimit) {
									scrollOffset -= 2;
									repaint();
									serviceRepaints();
								} else if (screen == 20) {
									try {
										Thread.currentThread().sleep(2000);
									} catch (Exception e) {
									}
									midlet.destroyApp(false);
									midlet.notifyDestroyed();
								}
							}
						}
					}
				}, 0, 83);  //Period of about 12 frames per second
			}
			launchFlag = 1;
		}

		public final void paint(Graphics g) {   //Draws the current screen into the buffer, then onto the display
			// Drawing routines change the clip, so it is reset before and after each one.
			bufferGraphics.setClip(0, 0, 176, 208);
			if (screen == 90) {
				paintRace();
			} else if (screen == 91) {
				paintStageMap();  //Stage map painting
			} else if (screen == 92) {
				paintCourseSelect();   //Practice course selection painting
			} else {
				if ((screen == 11) || (screen == 12)) {
					paintMenu();
				} else {
					if ((screen == 31) || (screen == 32) || (screen == 33)) {
						paintMessage();
					} else {
						if ((screen == 42) || (screen == 41) || (screen == 60)) {
							paintInfo();
						} else if (screen == 80) {
							paintEnding();
						} else if (screen == 50) {
							paintHighScores();
						} else if (screen == 20) {
							paintCredits();
						}
					}
				}
			}
			// A one-pixel black border is drawn last, over whatever the screen drew, before the
			// buffer is copied out.
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.setColor(0, 0, 0);
			bufferGraphics.drawRect(0, 0, 175, 207);
			g.drawImage(bufferImage, 0, 0, 0);
		}

		/**
		 * Outside a race the curtain is dropped so other screens resume; during a race it stays
		 * until the player resumes from the pause state.
		 */
		public final void showNotify() {
			if (screen != 90)
				curtainActive = false;
			repaint();
		}

		/**
		 * The speed is saved only while racing unpaused, since opening the pause menu already
		 * saved it and the road may be stopped by then.
		 */
		public final void hideNotify() {
			if (screen == 90 && menuState == 0)
				TileLayer.savedScrollSpeed = roadLayer.scrollSpeed;
			curtainActive = true;
			curtainClosing = true;
			menuState = 2;
			// Starting at 88 shows the curtain fully closed on return, with the "Pause" text and
			// "Resume" key from menuState 2.
			curtainWidth = 88;
			repaint();
		}

		public final void keyPressed(int keyCode) { //Key operation of various menu modes
			if (screen == 90) {
				if (!raceFinished) {
					handleRaceKey(keyCode);
				}
			} else if ((screen == 11) || (screen == 12)) {
				handleMenuKey(keyCode);
			} else if (screen == 50) {
				if (keyCode == -7) {
					changeScreen(12);
				} else if (keyCode == -6) { // Upload the last score, logging in first when there is no user id
					// A stored user id allows going straight to the score upload; otherwise the
					// login form runs, starting at the password check when a phone number is
					// already stored.
					if (scores.userId.length() > 0) {
						uploadMode = 3;
						loadScreen(32);
					} else {
						uploadMode = (scores.phoneNumber.length() > 0) ? 2 : 1;
						midlet.showLogin();
					}
				}
			} else if ((screen == 42) || (screen == 41) || (screen == 60)) {
				handleScrollKey(keyCode);
			} else if ((screen == 91) || (screen == 92)) {
				handleCourseKey(keyCode);  //Road selection scenario key handles
			} else if (screen == 80) {
				if (keyCode == -6) { // Transition to site score screen
					changeScreen(50);
				}
			} else if (screen == 32) {
				if (keyCode == -7) {
					// Clearing the field makes the running upload return at its next check.
					if (networkThread != null) { // Interrupt the current network communication
						networkThread = null;
					}
					changeScreen(50);
				}
			} else if (screen == 33 && readyToStart) {
				screen = 90;
				readyToStart = false;
				frameCounter = 0;
			}
		}

		public final void keyRepeated(int keyCode) {
			if (screen == 90) {
				handleRaceRepeat(keyCode);
			}
		}

		public final void keyReleased(int keyCode) {
			if (screen == 90) {
				handleRaceRelease(keyCode);
			}
		}

		/**
		 * Looking up the Player class throws on devices without MIDP 2.0 media, which skips
		 * creating soundPlayer; soundFallback is created on both paths.
		 */
		private final static void initSound() {  // Audio management object generation
			try {
				Class.forName("javax.microedition.media.Player"); //To see if there is MIDP 2.0 audio control
				soundPlayer = (AudioBase) Class.forName("MusicPlayer").newInstance();
				soundFallback = new AudioBase();
				soundFallback.initSounds();
			} catch (Exception e) {
				soundFallback = new AudioBase();
				soundFallback.initSounds();
			}
		}

		/**
		 * Builds a fresh scene and resets every race value; it must run after the race images and
		 * road tiles are loaded, because the tile layers are built here from roadTiles and
		 * tileImages.
		 */
		private void resetRace() {
			int i;
			menuState = 0; //Game Running Normal State
			try {
				Drone.loadFrames();
			} catch (Exception e) {
			}
			// Any previous scene and its sprites are dropped; only the objects re-added below take
			// part in the new race.
			if (scene != null)
				scene = null;
			scene = new SpriteLayer();
			// The player starts at x 77, distance 0, ahead of all four rivals.
			car.posX = 77;
			car.posY = 107;
			Hero.movementMode = 0;
			car.speed = 0;
			car.distance = 0;
			scene.add(car); //Add the player's car to the scene
			itemBarrier = new Barrier(-200, 300, 176, 208, 1);
			scene.add(itemBarrier);
			// Rival objects are created once and reused, which is why every per-race field is
			// reset in the next loop.
			if (rivals == null) {
				rivals = new Drone[4];
				for (i = 0; i <= 3; i++) {
					rivals[i] = new Drone(8, 124, 176, 208, 3);
				}
			}
			for (i = 0; i <= 3; i++) {
				rivals[i].bonusFlag = 2;
				rivals[i].speed = 0;
				rivals[i].dy = 0;
				rivals[i].hitFlag = false;
				rivals[i].showEffect = false;
				rivals[i].shielded = false;
				rivals[i].slowActive = false;
				rivals[i].blinking = false;
				rivals[i].lastSeenLevel = 1;
				rivals[i].tag = i;
				rivals[i].finished = false;
				rivals[i].bounceCount = 0;
				rivals[i].action = -1;
				rivals[i].pathIndex = 0;
				rivals[i].hitRadius = 11;
				scene.add(rivals[i]);
			}
			// Staggered grid behind the player: distances -33, -57, -91 and -114, alternating
			// between y 148 and 107.
			rivals[0].posX = 44;
			rivals[0].posY = 148;
			rivals[0].distance = -33;
			rivals[1].posX = 20;
			rivals[1].posY = 107;
			rivals[1].distance = -57;
			rivals[2].posX = -14;
			rivals[2].posY = 148;
			rivals[2].distance = -91;
			rivals[3].posX = -37;
			rivals[3].posY = 107;
			rivals[3].distance = -114;
			if (roadLayer == null)
				roadLayer = new TileLayer();
			// stageTiles returns the same road for every stage from 1 on; the background layer
			// uses the layout of the current course.
			roadLayer.init(stageTiles(), null, (byte) 0, false, (byte) 1, roadTiles, 93);
			roadLayer.layerType = 93;
			if (mapLayer == null)
				mapLayer = new TileLayer();
			mapLayer.init(trackLayout(roadNumber), null, (byte) 0, false, (byte) 1, tileImages, 94);
			mapLayer.layerType = 94;
			soundFallback.stopTrack(0, 0);
			curtainActive = false;
			curtainClosing = false;
			frameCounter = 0;
			barrierCleared = true;
			rockCleared = true;
			oilCleared = true;
			powerUpRolling = false;
			// A new generator per race, also used later by the ending score.
			random = new Random();
			powerUpSlot = -1;
			// 10 is above the 7 the timer needs, so the first speed step comes on the first
			// pending second.
			boostCharge = 10;
			startBannerMoving = true;
			bannerX = 126;
			// Start positions of the four backdrop pieces that scroll with the start banner.
			backdropScrollX = new int[]{18, 77, -6, 45};
			finishPending = true;
			elapsedSeconds = 0;
			newRecord = false;
			rankingVisible = true;
			raceFinished = false;
			strikeActive = false;
			speedBoostPending = false;
			car.hitFlag = false;
			car.showEffect = false;
			car.shielded = false;
			car.slowActive = false;
			car.blinking = false;
			car.bounceCount = 0;
			bonusPoints = 0;
			System.gc();
		}

		/**
		 * Only ids 41 and 42 set text; any other id leaves infoLines as it was.
		 */
		private void loadInfoText(int infoId) {
			if (infoId == 42) {  //About the application screen
				infoLines = new String[]{"", "Developed by:", "Dunefire Games", "www.dunefire.example"};
			} else {
				if (infoId == 41) {  // Introduction game
					infoLines = new String[]{"This is the future, a", "desert ridden land of", "dust and grime. This", "is Vontara, a lawless",
							"place of brigands,", "thieves, renegades", "and outlaws. This is", "the place where", "danger knows no", "limits. Here, on",
							"Vontara is where it is", "decided, the best of", "the best in a fight till", "the end. Where gangs",
							"rule supreme after", "being crowned on the", "road, Vontara is no", "place for the weak.", "Here, is where Drake",
							"will own the gangs on", "their own turf and", "territory.", " ", "Here, is where it is", "decided.", "", "Key Config",
							"The race is on! Don't", "forget to grab power", "ups on the road to", "thrash the scumbags!", " ",
							"Keypad 2 - Change Lane", "           (Up)", "Keypad 8 - Change Lane", "           (Down)",
							"Keypad 4 - Brake", "Keypad 5 - Use Power Up"};
				}
			}
		}

		public final void changeScreen(int nextScreen) { // Prepare what screen to change.
			// Code 30 freezes the timer's updates until the loader sets the target screen.
			curtainActive = true;
			screen = 30; //Transition screen
			curtainActive = false;
			// Title, maps and practice races show the loading screen, a stage race shows the stage
			// intro; other targets stay on 30 until loaded.
			if ((nextScreen == 11) || (nextScreen == 91) || (nextScreen == 92) || (nextScreen == 90 && gameMode == 92)) {
				screen = 31;
			} else {
				if (nextScreen == 90) {
					screen = 33; //Stage intro screen
				}
			}

			//Load the next screen asynchronously
			class AsyncScreenLoader extends Thread {
				/**
				 * Captured outer instance, so the thread can call loadScreen on it.
				 */
				private final RaceCanvas raceCanvas;
				public int targetScreen;

				/**
				 * A race waits an extra second so its intro or loading screen stays visible for at
				 * least that long.
				 */
				public final void run() {
					try {
						if (targetScreen == 90) {
							Thread.currentThread().sleep(1000);
						}
						Thread.currentThread().sleep(50);
					} catch (Exception e) {
					}
					raceCanvas.loadScreen(targetScreen);
				}

				AsyncScreenLoader(int nextScreenParam) {
					raceCanvas = RaceCanvas.this;
					targetScreen = nextScreenParam;
				}
			}

			new AsyncScreenLoader(nextScreen).start();
		}

		public final void loadScreen(int screen) { //Loads the resources of a screen and shows it
			int i; // counters

			// The parameter `screen` hides the field: branches here test the requested screen, and
			// the field is set only at the end.
			if (screen == 90) { //Load race images
				try {
					// Each image group is loaded only when its field is still null and is then
					// kept in static fields across races.
					if (miniMapBars == null) {
						miniMapBars = new Image[2];  //The top-left and top-right mini-map boxes
						imageData = ImageLoader.loadBytes("/MiniMapBar.d");
						miniMapBars[0] = ImageLoader.loadImage(86, 9, 256, imageData, palette, 0, 0, 0, 0);
						miniMapBars[1] = ImageLoader.loadImage(86, 9, 256, imageData, palette, 0, 4, 0, 0);
					}
					if (mapIndicators == null) {
						mapIndicators = new Image[2]; // minimaps
						imageData = ImageLoader.loadBytes("/MapIndicate.d");
						for (i = 0; i <= 1; i++) {
							mapIndicators[i] = ImageLoader.loadImage(9, 4, 256, imageData, palette, 0, 0, i, 0);
						}
					}
					if (itemIcons == null) { // Item icons
						imageData = ImageLoader.loadBytes("/Item.d");
						itemIcons = new Image[5];
						for (i = 0; i <= 4; i++) {
							itemIcons[i] = ImageLoader.loadImage(19, 19, 256, imageData, palette, 0, 0, i, 0);
						}
					}
					if (startLightImage == null)
						startLightImage = Image.createImage("/StartingLight.i"); //Starting lighting
					if (startEndImage == null)
						startEndImage = Image.createImage("/StartAndEnd.i");     //Start and end images
					if (itemBoxImage == null)
						itemBoxImage = Image.createImage("/ItemBox.i");
					if (carIcons == null) {
						carIcons = new Image[2];           //Small vehicle icon image
						imageData = ImageLoader.loadBytes("/MiniCar.d");
						carIcons[0] = ImageLoader.loadImage(4, 4, 256, imageData, palette, 0, 0, 0, 0);
						carIcons[1] = ImageLoader.loadImage(4, 4, 256, imageData, palette, 0, 0, 1, 0);
					}
					if (thunderImage == null)
						thunderImage = Image.createImage("/ThunderStrike.i");  //Lightning Strike Image
					if (slowEffects == null) {
						slowEffects = new Image[2];        //Low-speed effect image
						imageData = ImageLoader.loadBytes("/SlowEf.d");
						slowEffects[0] = ImageLoader.loadImage(45, 24, 256, imageData, palette, 0, 0, 0, 0);
						slowEffects[1] = ImageLoader.loadImage(45, 24, 256, imageData, palette, 0, 0, 1, 0);
					}
					if (lightImages == null) {
						lightImages = new Image[3];        //Start light lamps
						imageData = ImageLoader.loadBytes("/Light.d");
						for (i = 0; i <= 2; i++) {
							lightImages[i] = ImageLoader.loadImage(7, 7, 256, imageData, palette, 0, 0, i, 0);
						}
					}
					// Stage mode uses the stage number and practice uses trackIndex + 1, both 1 to
					// 5, to pick that course's road palette.
					if (gameMode == 91) {
						roadNumber = stage;
					} else {
						roadNumber = trackIndex + 1;
					}
					roadPalette = ImageLoader.loadBytes("/Road0" + roadNumber + ".p");
					imageData = ImageLoader.loadBytes("/Road01.d");
					// Six road tiles are cut from one shared road image set and coloured with the
					// course palette.
					for (i = 0; i < 6; i++) {
						roadTiles[i] = ImageLoader.loadImage(22, 22, 24, imageData, roadPalette, -1, 0, i, 0);
					}
				} catch (Exception e) {
				}
				redrawBackground = true;
				frameCounter = 0;
				resetRace(); //Reset the race state
			} else {  //other
				// Title load: sound, saved scores, then the shared images and the player car, with
				// short pauses between the heavy steps.
				if (screen == 11) { //Title screen: load the shared resources
					initSound();
					try {
						Thread.currentThread().sleep(30);
					} catch (Exception e) {
					}
					// The game and user ids come from application properties; if building the
					// store fails, it is retried with an empty user id.
					String gameId = "";
					String userId = null;
					try {
						gameId = midlet.getAppProperty("gid");
						userId = midlet.getAppProperty("uid");
						scores = new ScoreStore(gameId, userId);
					} catch (Exception e) {
						scores = new ScoreStore(gameId, "");
					}
					// Play resumes at the highest unlocked stage.
					stage = (byte) scores.unlockedStage;
					for (i = 0; i <= 4; i++) {
						bestTimes[i] = scores.bestTimes[i];
					}
					try {
						Thread.currentThread().sleep(30);
					} catch (Exception e) {
					}
					try {
						if (coverImage == null)
							coverImage = Image.createImage("/Cover2.i");
						if (decorations == null) {    //Decorated narrow borders
							imageData = ImageLoader.loadBytes("/Decorate.d");
							decorations = new Image[4];
							decorations[0] = ImageLoader.loadImage(88, 14, 256, imageData, palette, 0, 0, 0, 0);
							decorations[1] = ImageLoader.loadImage(88, 14, 256, imageData, palette, 0, 4, 0, 0);
							decorations[2] = ImageLoader.loadImage(88, 14, 256, imageData, palette, 0, 2, 0, 0);
							decorations[3] = ImageLoader.loadImage(88, 14, 256, imageData, palette, 0, 6, 0, 0);
						}
						if (speedBoxes == null) {    // The decorative elements in the speed mode
							speedBoxes = new Image[4];
							imageData = ImageLoader.loadBytes("/SpeedBox.d");
							speedBoxes[0] = ImageLoader.loadImage(42, 10, 256, imageData, palette, 0, 0, 0, 0);
							speedBoxes[1] = ImageLoader.loadImage(42, 10, 256, imageData, palette, 0, 4, 0, 0);
							speedBoxes[2] = ImageLoader.loadImage(42, 10, 256, imageData, palette, 0, 2, 0, 0);
							speedBoxes[3] = ImageLoader.loadImage(42, 10, 256, imageData, palette, 0, 6, 0, 0);
						}
						if (speedLevels == null) {    //Speed Display Box Page
							speedLevels = new Image[8];
							imageData = ImageLoader.loadBytes("/SpeedLevel1.d");
							roadPalette = ImageLoader.loadBytes("/SpeedLevel2.p");
							speedLevels[0] = ImageLoader.loadImage(10, 6, 16, imageData, roadPalette, 0, 2, 0, 0);
							speedLevels[1] = ImageLoader.loadImage(10, 6, 16, imageData, roadPalette, 0, 6, 0, 0);
							imageData = ImageLoader.loadBytes("/SpeedL4.d");
							roadPalette = ImageLoader.loadBytes("/SpeedL4.p");
							speedLevels[2] = ImageLoader.loadImage(9, 6, 16, imageData, roadPalette, 0, 0, 0, 0);
							speedLevels[3] = ImageLoader.loadImage(9, 6, 16, imageData, roadPalette, 0, 6, 0, 0);
							speedLevels[4] = ImageLoader.loadImage(9, 6, 16, imageData, ImageLoader.loadBytes("/SpeedL1.p"), 0, 0, 0, 0);
							speedLevels[5] = ImageLoader.loadImage(9, 6, 16, imageData, ImageLoader.loadBytes("/SpeedL2.p"), 0, 0, 0, 0);
							speedLevels[6] = ImageLoader.loadImage(9, 6, 16, imageData, ImageLoader.loadBytes("/SpeedL3.p"), 0, 0, 0, 0);
							speedLevels[7] = ImageLoader.loadImage(10, 6, 16, ImageLoader.loadBytes("/SpeedLevel1.d"), ImageLoader.loadBytes("/SpeedLevel1.p"), 0, 0, 0, 0);
						}
						backgrounds = new Image[1];
						backgrounds[0] = Image.createImage("/Bg.i");
						footerImage = Image.createImage("/Footer.i");
						Hero.loadFrames();
						Hero.loadEffectImages();
						Barrier.loadFrames();
						Effects.loadImages();
						Projectile.loadImages();
						// The car starts off screen at x -47, where the main menu demo drives it
						// from.
						car = new Hero(-47, 153, 176, 208, 3);  //Player-Controlled Model
						car.bonusFlag = 1;
					} catch (Exception e) {
						System.out.println("Image not found\n" + e);
					}
					try {
						Thread.currentThread().sleep(30);
					} catch (Exception e) {
					}
					// soundPlayer is null without MIDP 2.0 media, so the call throws and the
					// fallback plays instead.
					try {
						soundPlayer.playTrack(0, 50, 1, 1);
						
					} catch (Exception e) {
						soundFallback.playTrack(0, 50, 1, 1);
					}
					frameCounter = 0;
					// Switches to the game canvas and drops the earlier canvas and its thread so
					// their resources can be freed.
					midlet.display.setCurrent(midlet.gameEngine); //Switch the display to the game canvas
					midlet.canvas.thread = null;
					midlet.canvas = null; // Waiting for press button screen resources can be released
				} else if (screen == 12) { //Main menu
					// mainMenuItems is still null on the first visit, when the title already
					// started the music; later returns restart it.
					if (mainMenuItems != null) {
						try {
							soundPlayer.playTrack(0, 50, 1, 1);
						} catch (Exception e) {
							soundFallback.playTrack(0, 50, 1, 1);
						}
					}
					// Menus are rebuilt on each visit, so the sound labels are set again from the
					// current setting.
					mainMenuItems = new String[]{"Race", "Practice", "High Score", "Sound Off", "About", "Help", "Exit"};
					pauseMenuItems = new String[]{"Main Menu", "Sound Off", "Exit"};
					continueMenuItems = new String[]{"Continue", "New game"};
					if (!soundFallback.soundEnabled) {
						mainMenuItems[3] = "Sound On"; // sounds switch
						pauseMenuItems[1] = "Sound On";
					}
					try {
						if (mainMenuItems != null) {
							if (arrowImages == null) {
								arrowImages = new Image[4];
								imageData = ImageLoader.loadBytes("/LRUD.d");
								arrowImages[0] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 1, 0, 0);
								arrowImages[1] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 3, 0, 0);
								arrowImages[2] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 2, 0, 0);
								arrowImages[3] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 0, 0, 0);//Up and down arrow keys
							}
							if (coverImage == null)
								coverImage = Image.createImage("/Cover2.i");  
							if (blurImage == null)
								blurImage = Image.createImage("/Blur.i");     // Menu backdrop image
							// Resets the demo car to its start off the left edge with its menu
							// movement mode.
							car.posX = -47;
							car.posY = 153;
							car.dy = 0;   //The demo vehicle.
							car.speed = 0;
							Hero.movementMode = 1;
						}
					} catch (Exception e) {
						System.out.println("Image not found\n" + e);
					}
					frameCounter = 0;
					car.hitFlag = false;
					car.showEffect = false;
					car.shielded = false;
					car.slowActive = false;
					car.blinking = false;
					car.bounceCount = 0;
				} else {
					if ((screen == 42) || (screen == 41) || (screen == 60) || (screen == 50) || (screen == 70)) {
						// The high-score screen and screen 70 need no info text, and the
						// high-score screen no arrows.
						if ((screen != 50) && (screen != 70)) {
							loadInfoText(screen);
						}
						// 0 shows the first line at the top.
						scrollOffset = 0;
						try {
							if ((screen != 50) && (arrowImages == null)) {
								arrowImages = new Image[4];
								imageData = ImageLoader.loadBytes("/LRUD.d");
								arrowImages[0] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 1, 0, 0);
								arrowImages[1] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 3, 0, 0);
								arrowImages[2] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 2, 0, 0);
								arrowImages[3] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 0, 0, 0);
							}
						} catch (Exception e) {
						}
						frameCounter = 0;
					} else {
						if (screen == 80) {
							try {
								if (endingImage == null) {
									endingImage = Image.createImage("/Ending.i");
								}
							} catch (Exception e) {
							}
							soundFallback.playTrack(1, 50, 1, 1);
							i = 0;
							// timeString is HHMMSS; "000130" gives 90 seconds.
							i += Integer.parseInt(scores.timeString.substring(0, 2)) * 3600;
							i += Integer.parseInt(scores.timeString.substring(2, 4)) * 60;
							i += Integer.parseInt(scores.timeString.substring(4));
							// For 90 seconds, 2 mistakes and a bonus of 500: 50000 - 3600 - 600 +
							// 500 = 46300, then up to 11 is taken off at random.
							finalScore = 50000 - i * 40 - scores.mistakes * 300 + scores.baseBonus;
							finalScore -= Math.abs(random.nextInt() % 12);
							// Stores the score, never below 0, as the last score, resets the run's
							// time, mistakes, bonus and stage to 1, sets the stage limit to 5 and
							// marks it not uploaded.
							scores.save(((finalScore > 0) ? finalScore : 0), "000000", 0, 0, scores.bestTimes, 1, 5, 0, scores.userId, scores.phoneNumber, scores.password);
						} else if (screen == 91) {
							try {
								if (trackImage == null) {
									trackImage = Image.createImage("/Track.i");
								}
								if (nonplayImages == null) {
									nonplayImages = new Image[4];
									nonplayImages[0] = ImageLoader.loadImage(158, 6, 256, ImageLoader.loadBytes("/Nonplay1.d"), palette, 0, 0, 0, 0);
									nonplayImages[1] = ImageLoader.loadImage(4, 68, 256, ImageLoader.loadBytes("/Nonplay2.d"), palette, 0, 0, 0, 0);
									nonplayImages[2] = ImageLoader.loadImage(7, 68, 256, ImageLoader.loadBytes("/Nonplay3.d"), palette, 0, 0, 0, 0);
									nonplayImages[3] = ImageLoader.loadImage(158, 11, 256, ImageLoader.loadBytes("/Nonplay4.d"), palette, 0, 0, 0, 0);
								}
								if (mapIcons == null) { // Map icons ready
									mapIcons = new Image[6];
									imageData = ImageLoader.loadBytes("/MapIcon.d");
									for (i = 0; i <= 5; i++) {
										mapIcons[i] = ImageLoader.loadImage(29, 30, 256, imageData, palette, 0, 0, i, 0);
									}
									mapIconImage = ImageLoader.loadImage(29, 30, 256, imageData, palette, 0, 0, 6, 0);
								}
								if (lightImages == null) {
									lightImages = new Image[3];
									imageData = ImageLoader.loadBytes("/Light.d");
									for (i = 0; i <= 2; i++) {
										lightImages[i] = ImageLoader.loadImage(7, 7, 256, imageData, palette, 0, 0, i, 0);
									}
								}
								// The cursor starts on the current stage, which is the only course
								// the stage map lets the player pick.
								trackIndex = stage - 1;
								if (trackIndex == 0) {
									tileCount = 15;
									tilePath = "/CityTile.d";
								} else if (trackIndex == 1) {
									tileCount = 10;
									tilePath = "/MountainTile.d";
								} else if (trackIndex == 2) {
									tileCount = 10;
									tilePath = "/ForestTile.d";
								} else if (trackIndex == 3) {
									tileCount = 11;
									tilePath = "/DesertTile.d";
								} else {
									tileCount = 10;
									tilePath = "/SnowTile.d";
								}
								imageData = ImageLoader.loadBytes(tilePath);
								for (i = 0; i <= tileCount - 1; i++) {
									tileImages[i] = ImageLoader.loadImage(22, 22, 256, imageData, palette, 0, 0, i, 0);
								}
								// Places the car at the map screens' marker position.
								car.posX = 18;
								car.posY = 83;
								car.speed = 0;
							} catch (Exception e) {
							}
						} else if (screen == 92) {
							try {
								if (arrowImages == null) {
									arrowImages = new Image[4];
									imageData = ImageLoader.loadBytes("/LRUD.d");
									arrowImages[0] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 1, 0, 0);
									arrowImages[1] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 3, 0, 0);
									arrowImages[2] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 2, 0, 0);
									arrowImages[3] = ImageLoader.loadImage(9, 9, 256, imageData, palette, 0, 0, 0, 0);
								}
								if (mapIconImage == null) {
									mapIconImage = ImageLoader.loadImage(29, 30, 256, ImageLoader.loadBytes("/MapIcon.d"), palette, 0, 0, 6, 0);
								}
								if (nonplayImages == null) {
									nonplayImages = new Image[4];
									nonplayImages[0] = ImageLoader.loadImage(158, 6, 256, ImageLoader.loadBytes("/Nonplay1.d"), palette, 0, 0, 0, 0);
									nonplayImages[1] = ImageLoader.loadImage(4, 68, 256, ImageLoader.loadBytes("/Nonplay2.d"), palette, 0, 0, 0, 0);
									nonplayImages[2] = ImageLoader.loadImage(7, 68, 256, ImageLoader.loadBytes("/Nonplay3.d"), palette, 0, 0, 0, 0);
									nonplayImages[3] = ImageLoader.loadImage(158, 11, 256, ImageLoader.loadBytes("/Nonplay4.d"), palette, 0, 0, 0, 0);
								}
								if (lightImages == null) {
									lightImages = new Image[3];
									imageData = ImageLoader.loadBytes("/Light.d");
									for (i = 0; i <= 2; i++) {
										lightImages[i] = ImageLoader.loadImage(7, 7, 256, imageData, palette, 0, 0, i, 0);
									}
								}
								if (textBoxes == null) {
									textBoxes = new Image[6];
									imageData = ImageLoader.loadBytes("/TextBox1.d");
									textBoxes[0] = ImageLoader.loadImage(8, 13, 256, imageData, palette, 0, 0, 0, 0);
									textBoxes[1] = ImageLoader.loadImage(8, 13, 256, imageData, palette, 0, 4, 0, 0);
									imageData = ImageLoader.loadBytes("/TextBox2.d");
									textBoxes[2] = ImageLoader.loadImage(24, 15, 256, imageData, palette, 0, 0, 0, 0);
									textBoxes[3] = ImageLoader.loadImage(24, 15, 256, imageData, palette, 0, 4, 0, 0);
									imageData = ImageLoader.loadBytes("/TextBox3.d");
									textBoxes[4] = ImageLoader.loadImage(17, 21, 256, imageData, palette, 0, 0, 0, 0);
									textBoxes[5] = ImageLoader.loadImage(17, 21, 256, imageData, palette, 0, 4, 0, 0);
								}
								imageData = ImageLoader.loadBytes("/CityTile.d");
								for (i = 0; i < 15; i++) {
									tileImages[i] = ImageLoader.loadImage(22, 22, 256, imageData, palette, 0, 0, i, 0);
								}
								car.posX = 18;
								car.posY = 83;
								car.speed = 0;
							} catch (Exception e) {
							}
							trackIndex = 0;
						} else {
							// Replacing networkThread makes any older upload return at its next
							// check.
							if (screen == 32) {
								networkThread = null;  //Clear the previous network connection thread.
								networkThread = new Thread(this);
								networkThread.start();
							} else if (screen == 20) {
								try {
									if (coverImage == null)
										coverImage = Image.createImage("/Cover2.i");
									try {
										soundFallback.stopTrack(0, 0);
										soundPlayer.stopTrack(0, 0);
									} catch (Exception e) {
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
			// A stage-mode race stays on the intro screen 33 until a key is pressed; every other
			// target is shown at once.
			if (screen == 90 && gameMode != 92) {
				readyToStart = true;
			} else {
				this.screen = screen;
			}
			repaint();
			serviceRepaints();
			System.gc();
		}

		/**
		 * Draws the race and also moves the parts of race logic tied to painting: banners, finish
		 * detection, ranking, the item roulette, the lightning strike, results, record saving and
		 * the curtain, so these advance once per repaint rather than once per tick.
		 */
		private void paintRace() {
			int i;
			bufferGraphics.setClip(0, 0, 176, 208);
			// The background goes under the road; both get a full redraw only on the first paint
			// after loading.
			mapLayer.paint(bufferGraphics, redrawBackground);
			roadLayer.paint(bufferGraphics, redrawBackground);
			redrawBackground = false;
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(decorations[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[1], 88, 0, 0);
			bufferGraphics.drawImage(speedBoxes[3], 0, 11, 0);
			bufferGraphics.drawImage(speedLevels[7], 2, 12, 0);
			// Four gauge cells, 6 pixels apart from x 9: the first three use speedLevels 4 to 6,
			// the last uses speedLevels[2].
			for (i = 0; i <= 3; i++) {
				if (i < 3)
					bufferGraphics.drawImage(speedLevels[i + 4], 9 + i * 6, 12, 0);
				else
					bufferGraphics.drawImage(speedLevels[2], 9 + i * 6, 12, 0);
			}
			// The banner is seven images stepping 8 pixels left and 16 down from (bannerX, 120), a
			// slanted line across the road; it stops once bannerX passes -32.
			if (startBannerMoving) {
				bannerX -= roadLayer.scrollSpeed;
				for (i = 0; i <= 6; i++) {
					bufferGraphics.drawImage(startEndImage, bannerX - 8 * i, 120 + 16 * i, 0);
				}
				for (i = 0; i <= 3; i++) {
					backdropScrollX[i] -= roadLayer.scrollSpeed;
				}
				if (bannerX < -32) {
					startBannerMoving = false;
				}
			}
			if (finishApproaching) {
				bannerX -= roadLayer.scrollSpeed;
				for (i = 0; i <= 6; i++) {
					bufferGraphics.drawImage(startEndImage, bannerX - 8 * i, 120 + 16 * i, 0);
				}
				// The race ends when the car's x passes the banner; sound 5 plays for first place
				// and sound 6 otherwise.
				if (car.posX > bannerX) {
					rankingVisible = false;
					finishApproaching = false;
					raceFinished = true;
					resultTimer = 0;
					if (gameMode == 92) {
						saveRecord = true;
					}
					if (rank == 1) {
						soundFallback.playTrack(5, 50, 1, 1);
					} else {
						soundFallback.playTrack(6, 50, 1, 1);
					}
				}
			}
			scene.paintAll(bufferGraphics);
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.setColor(0, 0, 255);
			bufferGraphics.drawImage(miniMapBars[0], 2, 2, 0);
			bufferGraphics.drawImage(miniMapBars[1], 88, 2, 0);
			// Sixteen mini-map marks, 9 pixels apart from x 15; odd positions and the last one use
			// the second indicator image.
			for (i = 1; i <= 16; i++) {
				if (i % 2 == 1 || i == 16) {
					bufferGraphics.drawImage(mapIndicators[1], 15 + (i - 1) * 9, 4, 0);
				} else {
					bufferGraphics.drawImage(mapIndicators[0], 15 + (i - 1) * 9, 4, 0);
				}
			}
			// Example: if the player is right of three rivals, rank = 5 - 3 = 2; the leader is the
			// largest posX, with 4 meaning the player.
			if (rankingVisible) {
				rank = 5;
				leadDistance = rivals[0].posX;
				leaderIndex = 0;
				for (i = 0; i <= 3; i++) {
					// Icon x is distance / 53 + 15, so distance 5300 sits at x 115; from 7600 on
					// the icon is pinned at 157.
					if (rivals[i].distance < 7600) {
						bufferGraphics.drawImage(carIcons[1], rivals[i].distance / 53 + 15, 4, 0);
					} else {
						bufferGraphics.drawImage(carIcons[1], 157, 4, 0);
					}
					if (car.posX > rivals[i].posX) {
						rank--;
					}
					if (rivals[i].posX > leadDistance) {
						leadDistance = rivals[i].posX;
						leaderIndex = i;
					}
				}
				if (car.posX > leadDistance) {
					leadDistance = car.posX;
					leaderIndex = 4;
				}
			}
			// The finish banner enters from x 200, off the right edge, once the car passes
			// distance 7600.
			if (finishPending && car.distance > 7600) {
				finishApproaching = true;
				bannerX = 200;
				finishPending = false;
			}
			if (car.distance < 7600) {
				bufferGraphics.drawImage(carIcons[0], car.distance / 53 + 15, 4, 0);
			} else {
				bufferGraphics.drawImage(carIcons[0], 157, 4, 0);
			}
			BitmapFont.drawString(bufferGraphics, rank + "", 146, 17, 3, 2);
			BitmapFont.drawString(bufferGraphics, "/", 156, 20, 3, 2);
			BitmapFont.drawString(bufferGraphics, "5", 167, 23, 3, 2);
			// Minutes are elapsedSeconds / 60 without wrapping at 60, padded to two digits, then
			// seconds mod 60 next to them.
			BitmapFont.drawString(bufferGraphics, ((elapsedSeconds / 60 < 10) ? ("0" + elapsedSeconds / 60) : ("" + elapsedSeconds / 60)) + ":", 35, 30, 2, 2);
			BitmapFont.drawString(bufferGraphics, (elapsedSeconds % 60 < 10) ? ("0" + elapsedSeconds % 60) : ("" + elapsedSeconds % 60), 35, 30, 2, 0);
			// Three lamps for 10 ticks each, about 0.83 seconds; sound 9 plays at tick 20 unless a
			// menu is open.
			if (frameCounter < 30) { //Scene Start Countdown
				bufferGraphics.setClip(0, 0, 176, 208);
				bufferGraphics.drawImage(startLightImage, 88, 40, 17);
				if (menuState == 0 && frameCounter == 20) {
					soundFallback.playTrack(9, 50, 1, 1);
				}
				if (frameCounter < 10) {
					bufferGraphics.drawImage(lightImages[0], 85, 42, 0);
				} else if (frameCounter < 20) {
					bufferGraphics.drawImage(lightImages[1], 85, 49, 0);
				} else {
					bufferGraphics.drawImage(lightImages[2], 85, 56, 0);
				}
			}
			bufferGraphics.setClip(0, 0, 176, 208);
			// While spinning the slot is kept empty and icons 0 to 3 cycle; after more than 10
			// paints an item 0 to 4 is picked with abs(nextInt() % 5).
			if (powerUpRolling) {
				powerUpSlot = -1;
				bufferGraphics.drawImage(itemBoxImage, 88, 13, 17);
				bufferGraphics.drawImage(itemIcons[frameCounter % 4], 88, 15, 17);
				if (++powerUpRollTicks > 10) {
					powerUpSlot = Math.abs(random.nextInt() % 5);
					powerUpRolling = false;
				}
			} else if (powerUpSlot != -1) {
				bufferGraphics.drawImage(itemBoxImage, 88, 13, 17);
				bufferGraphics.drawImage(itemIcons[powerUpSlot], 88, 15, 17);
			}
			// The target is the current leader; 10 paints of falling bolt starting 10 pixels above
			// it, then 10 paints that cap its speed at 2 whenever it is above 3.
			if (strikeActive) {
				if (powerUpTimer < 10) {
					bufferGraphics.setClip(0, 0, 176, 208);
					if (leaderIndex == 4) {
						bufferGraphics.drawImage(thunderImage, car.posX + 15, car.posY - (10 - powerUpTimer), 0);
					} else {
						bufferGraphics.drawImage(thunderImage, rivals[leaderIndex].posX + 15, rivals[leaderIndex].posY - (10 - powerUpTimer), 0);
					}
				} else if (powerUpTimer < 20) {
					if (leaderIndex == 4) {
						if (roadLayer.scrollSpeed > 3) {
							roadLayer.scrollSpeed = 2;
						}
						bufferGraphics.drawImage(slowEffects[powerUpTimer % 2], car.posX, car.posY, 0);
					} else {
						if (rivals[leaderIndex].speed > 3) {
							rivals[leaderIndex].speed = 2;
						}
						bufferGraphics.drawImage(slowEffects[powerUpTimer % 2], rivals[leaderIndex].posX, rivals[leaderIndex].posY, 0);
					}
				} else {
					strikeActive = false;
				}
				powerUpTimer++;
			}
			if (raceFinished) {
				// For 30 paints the road stops and the car drives off right by 10 pixels per
				// paint.
				if (resultTimer < 30) {
					roadLayer.scrollSpeed = 0;
					car.posX += 10;
					// Example: 3725 seconds gives 01:02:05.
					seconds = elapsedSeconds % 60;
					minutes = elapsedSeconds / 60 % 60;
					hours = elapsedSeconds / 60 / 60;
					if (seconds < 10) {
						secondsText = "0" + seconds;
					} else {
						secondsText = "" + seconds;
					}
					if (minutes < 10) {
						minutesText = "0" + minutes;
					} else {
						minutesText = "" + minutes;
					}
					if (hours < 10) {
						hoursText = "0" + hours;
					} else {
						hoursText = "" + hours;
					}
					BitmapFont.drawString(bufferGraphics, "Time Completed:", 88, 60, 2, 1);
					BitmapFont.drawString(bufferGraphics, hoursText + ":" + minutesText + ":" + secondsText, 88, 80, 2, 1);
					BitmapFont.drawString(bufferGraphics, "Your Rank: ", 88, 100, 2, 1);
					// Rank is 1 to 5, so everything from 4 on takes "th".
					if (rank == 1) {
						rankSuffix = "st";
					} else if (rank == 2) {
						rankSuffix = "nd";
					} else if (rank == 3) {
						rankSuffix = "rd";
					} else {
						rankSuffix = "th";
					}
					BitmapFont.drawString(bufferGraphics, rank + rankSuffix, 88, 120, 3, 1);
				} else if (gameMode == 91) {
					if (resultTimer >= 40) {
						raceFinished = false;
						// Add this race's time to the accumulated stage time
						int totalHours = Integer.parseInt(scores.timeString.substring(0, 2)) + hours;
						int totalMinutes = Integer.parseInt(scores.timeString.substring(2, 4)) + minutes;
						int totalSeconds = Integer.parseInt(scores.timeString.substring(4)) + seconds;
						if (totalSeconds >= 60) {
							totalSeconds -= 60;
							totalMinutes++;
						}
						if (totalMinutes >= 60) {
							totalMinutes -= 60;
							totalHours++;
						}
						if (totalSeconds < 10) {
							secondsText = "0" + totalSeconds;
						} else {
							secondsText = "" + totalSeconds;
						}
						if (totalMinutes < 10) {
							minutesText = "0" + totalMinutes;
						} else {
							minutesText = "" + totalMinutes;
						}
						if (totalHours < 10) {
							hoursText = "0" + totalHours;
						} else {
							hoursText = "" + totalHours;
						}
						// Places behind first add to the stored mistakes and item points to the
						// bonus; stage 5 ends the game, earlier stages unlock the next one and
						// raise the stored limit when needed.
						if (stage == 5) {
							scores.save(scores.scores[1], hoursText + minutesText + secondsText, scores.mistakes + (rank - 1), scores.baseBonus + bonusPoints, scores.bestTimes, stage, stage, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
							changeScreen(80);
						} else {
							stage++;
							scores.save(scores.scores[1], hoursText + minutesText + secondsText, scores.mistakes + (rank - 1), scores.baseBonus + bonusPoints, scores.bestTimes, stage, (stage > scores.stageLimit) ? stage : scores.stageLimit, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
							changeScreen(91);
						}
					}
				} else {
					if (resultTimer < 80) {
						// Compares hours, then minutes, then seconds against the stored best;
						// "999999" reads as 99:99:99, so any real time beats it.
						if (saveRecord) {
							if (hours < Integer.parseInt(scores.bestTimes[roadNumber - 1].substring(0, 2))) {
								newRecord = true;
							} else {
								if (hours == Integer.parseInt(scores.bestTimes[roadNumber - 1].substring(0, 2))) {
									if (minutes < Integer.parseInt(scores.bestTimes[roadNumber - 1].substring(2, 4))) {
										newRecord = true;
									} else {
										if (minutes == Integer.parseInt(scores.bestTimes[roadNumber - 1].substring(2, 4))) {
											if (seconds < Integer.parseInt(scores.bestTimes[roadNumber - 1].substring(4))) {
												newRecord = true;
											}
										}
									}
								}
							}
							if (newRecord) {
								bestTimes[roadNumber - 1] = hoursText + minutesText + secondsText;
							}
							// Saves the best-time table once, then clears the flag so later paints
							// only redraw the result.
							scores.save(scores.scores[1], scores.timeString, scores.mistakes, scores.baseBonus, bestTimes, scores.unlockedStage, scores.stageLimit, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
							saveRecord = false;
						}
						if (newRecord) {
							BitmapFont.drawString(bufferGraphics, "New Record", 88, 59, 3, 1);
						}
						BitmapFont.drawString(bufferGraphics, "Fastest Record", 88, 79, 2, 1);
						BitmapFont.drawString(bufferGraphics, scores.bestTimes[roadNumber - 1].substring(0, 2) + ":" + scores.bestTimes[roadNumber - 1].substring(2, 4) + ":" + scores.bestTimes[roadNumber - 1].substring(4), 88, 99, 3, 1);
						BitmapFont.drawString(bufferGraphics, "Your Record", 88, 119, 2, 1);
						BitmapFont.drawString(bufferGraphics, hoursText + ":" + minutesText + ":" + secondsText, 88, 139, 3, 1);
					} else {
						// After 80 paints, about 6.6 seconds, practice returns to course
						// selection.
						raceFinished = false;
						newRecord = false;
						changeScreen(92);
					}
				}
				resultTimer++;
			}
			if (curtainActive) {
				// Closing grows 8 pixels per paint to 88, eleven paints from 0; opening shrinks to
				// 0 and then restores the speed saved when the pause began.
				if (curtainClosing && curtainWidth < 88) {
					curtainWidth += 8;
				} else if (!curtainClosing && curtainWidth > 0) {
					curtainWidth -= 8;
					if (curtainWidth <= 0) {
						curtainActive = false;
						roadLayer.scrollSpeed = TileLayer.savedScrollSpeed;
					}
				}
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.setClip(0, 0, 176, 208);
				bufferGraphics.fillRect(0, 0, curtainWidth, 208);
				bufferGraphics.fillRect(176 - curtainWidth, 0, curtainWidth, 208);
			}
			// Pause menu: one item at a time over the blur box, changed with left and right.
			if (menuState == 1) {  
				bufferGraphics.setClip(0, 0, 176, 208);
				bufferGraphics.drawImage(blurImage, 88, 90, 17);
				BitmapFont.drawString(bufferGraphics, pauseMenuItems[menuIndex], 87, 100, 1, 1);
				BitmapFont.drawString(bufferGraphics, "(Press 5 to enter)", 87, 116, 1, 1);
				BitmapFont.drawString(bufferGraphics, "Select", 3, 198, 1, 0);
				BitmapFont.drawString(bufferGraphics, "Cancel", 173, 198, 1, 2);
			} else if (menuState == 2) {
				BitmapFont.drawString(bufferGraphics, "Pause", 88, 104, 2, 1);
				BitmapFont.drawString(bufferGraphics, "Resume", 3, 198, 1, 0);
			}
		}

		/**
		 * Shows the stage map: a tile preview of the selected course, the five course icons with
		 * locks, and a blinking cursor.
		 */
		private void paintStageMap() {
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			// Courses with index at or above the stage get the lock overlay; at stage 3, courses 4
			// and 5 are overlaid.
			int accessLevel = stage;
			int tileIndex = 0;
			byte[] layout = courseLayout(trackIndex + 1);
			// 7 by 4 preview of 22-pixel tiles, taken column by column from the 28-entry layout;
			// the outer variable steps x and the inner one y.
			for (int row = 0; row <= 6; row++) {
				for (int col = 0; col <= 3; col++) {
					bufferGraphics.drawImage(tileImages[layout[tileIndex]], 12 + 22 * row, 14 + 22 * col, 0);
					tileIndex++;
				}
			}
			bufferGraphics.setColor(93, 78, 42);
			bufferGraphics.fillRect(12, 10, 154, 13);
			bufferGraphics.drawImage(decorations[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[1], 88, 0, 0);
			bufferGraphics.drawImage(decorations[3], 0, 194, 0);
			bufferGraphics.drawImage(decorations[2], 88, 194, 0);
			bufferGraphics.drawImage(speedBoxes[0], 0, 186, 0);
			bufferGraphics.drawImage(speedLevels[1], 3, 190, 0);
			bufferGraphics.drawImage(speedBoxes[1], 135, 186, 0);
			bufferGraphics.drawImage(speedLevels[0], 164, 190, 0);
			for (int i = 0; i <= 3; i++) {
				bufferGraphics.drawImage(speedLevels[3], 10 + i * 6, 190, 0);
				bufferGraphics.drawImage(speedLevels[2], 158 - i * 6, 190, 0);
			}
			bufferGraphics.drawImage(nonplayImages[0], 88, 20, 17);
			bufferGraphics.drawImage(nonplayImages[1], 9, 26, 0);
			bufferGraphics.drawImage(nonplayImages[2], 160, 26, 0);
			bufferGraphics.drawImage(nonplayImages[3], 88, 94, 17);
			car.paint(bufferGraphics);
			bufferGraphics.drawImage(trackImage, 88, 133, 17);
			// One to six lamps light up in a loop as frameCounter % 6 grows.
			for (int i = 0; i <= frameCounter % 6; i++) {
				if (i < 2) {
					bufferGraphics.drawImage(lightImages[0], 110 + i * 9, 96, 0);
				} else if (i < 4) {
					bufferGraphics.drawImage(lightImages[1], 110 + i * 9, 96, 0);
				} else {
					bufferGraphics.drawImage(lightImages[2], 110 + i * 9, 96, 0);
				}
			}
			int i = 0;
			while (i <= 4) {
				bufferGraphics.drawImage(mapIcons[i], mapPositions[i][0], mapPositions[i][1], 0);
				if (i >= accessLevel) {
					bufferGraphics.drawImage(mapIconImage, mapPositions[i][0], mapPositions[i][1], 0);
				}
				i++;
			}
			// The cursor shows for 3 of every 6 ticks.
			if (frameCounter % 6 < 3) {
				bufferGraphics.drawImage(mapIcons[5], mapPositions[trackIndex][0], mapPositions[trackIndex][1], 0);
			}
			BitmapFont.drawString(bufferGraphics, "Select", 3, 198, 1, 0);
			BitmapFont.drawString(bufferGraphics, "Back", 173, 198, 1, 2);
		}

		/**
		 * Same frame as the stage map plus a text panel with course name and best time; the
		 * preview is left out while tileImages is being reloaded by the timer.
		 */
		private void paintCourseSelect() {
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			int tileIndex = 0;
			byte[] layout = courseLayout(trackIndex + 1);
			if (loadingTrack) {  
				BitmapFont.drawString(bufferGraphics, "Loading", 88, 40, 3, 1);  
			} else {
				for (int i = 0; i <= 6; i++) {
					for (int j = 0; j <= 3; j++) {
						bufferGraphics.drawImage(tileImages[layout[tileIndex]], 12 + 22 * i, 14 + 22 * j, 0);
						tileIndex++;
					}
				}
			}
			bufferGraphics.setColor(93, 78, 42);
			bufferGraphics.fillRect(12, 10, 154, 13);  
			bufferGraphics.drawImage(decorations[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[1], 88, 0, 0);
			bufferGraphics.drawImage(decorations[3], 0, 194, 0);
			bufferGraphics.drawImage(decorations[2], 88, 194, 0);
			bufferGraphics.drawImage(speedBoxes[0], 0, 186, 0);
			bufferGraphics.drawImage(speedLevels[1], 3, 190, 0);
			bufferGraphics.drawImage(speedBoxes[1], 135, 186, 0);
			bufferGraphics.drawImage(speedLevels[0], 164, 190, 0);
			for (int i = 0; i <= 3; i++) {
				bufferGraphics.drawImage(speedLevels[3], 10 + i * 6, 190, 0);
				bufferGraphics.drawImage(speedLevels[2], 158 - i * 6, 190, 0);
			}
			bufferGraphics.setColor(70, 59, 37);
			bufferGraphics.drawImage(textBoxes[0], 20, 120, 0);
			bufferGraphics.fillRect(28, 120, 120, 2);
			bufferGraphics.fillRect(20, 132, 2, 37);
			bufferGraphics.drawImage(textBoxes[2], 20, 169, 0);
			bufferGraphics.fillRect(43, 182, 90, 2);
			bufferGraphics.drawImage(textBoxes[1], 148, 120, 0);
			bufferGraphics.fillRect(154, 132, 2, 37);
			bufferGraphics.drawImage(textBoxes[3], 132, 169, 0);
			bufferGraphics.drawImage(textBoxes[4], 2, 151, 0);
			bufferGraphics.drawImage(textBoxes[5], 157, 151, 0);
			bufferGraphics.drawImage(nonplayImages[0], 88, 20, 17);
			bufferGraphics.drawImage(nonplayImages[1], 9, 26, 0);
			bufferGraphics.drawImage(nonplayImages[2], 160, 26, 0);
			bufferGraphics.drawImage(nonplayImages[3], 88, 94, 17);
			car.paint(bufferGraphics);
			for (int i = 0; i <= frameCounter % 6; i++) {
				if (i < 2) {
					bufferGraphics.drawImage(lightImages[0], 110 + i * 9, 96, 0);
				} else if (i < 4) {
					bufferGraphics.drawImage(lightImages[1], 110 + i * 9, 96, 0);
				} else {
					bufferGraphics.drawImage(lightImages[2], 110 + i * 9, 96, 0);
				}
			}
			bufferGraphics.setClip(0, 0, 176, 208);
			// Left and right arrows move by up to 2 pixels with frameCounter % 3.
			bufferGraphics.drawImage(arrowImages[3], 7 + frameCounter % 3, 160, 0);
			bufferGraphics.drawImage(arrowImages[2], 168 - frameCounter % 3, 160, 24);
			BitmapFont.drawString(bufferGraphics, "Course: 0" + (trackIndex + 1), 88, 128, 1, 1);
			BitmapFont.drawString(bufferGraphics, "Map info: " + mapNames[trackIndex], 27, 148, 1, 0);
			// "999999" means no time recorded yet for this course.
			if (scores.bestTimes[trackIndex].equals("999999")) {
				BitmapFont.drawString(bufferGraphics, "Fastest Lap: --:--:--", 27, 163, 1, 0);
			} else {
				BitmapFont.drawString(bufferGraphics, "Fastest Lap: " + scores.bestTimes[trackIndex].substring(0, 2) + ":" + scores.bestTimes[trackIndex].substring(2, 4) + ":" + scores.bestTimes[trackIndex].substring(4), 27, 163, 1, 0);
			}
			BitmapFont.drawString(bufferGraphics, "Select", 3, 198, 1, 0);
			BitmapFont.drawString(bufferGraphics, "Back", 173, 198, 1, 2);
		}

		private void paintMenu() { //Play menu screen
			bufferGraphics.drawImage(coverImage, 88, 0, 17);
			if (screen == 11) {
				// Blinks with 5 ticks on and 5 off, about 0.4 seconds each.
				if (frameCounter % 10 < 5) {
					BitmapFont.drawString(bufferGraphics, "Press Any Key", 88, 168, 1, 1);
				}
			} else {
				if (blurImage != null) {
					bufferGraphics.drawImage(blurImage, 88, 153, 17);
				}
				if (!continueMenu) {
					BitmapFont.drawString(bufferGraphics, mainMenuItems[menuIndex], 88, 160, 2, 1);
				} else {
					BitmapFont.drawString(bufferGraphics, continueMenuItems[menuIndex], 88, 160, 2, 1);
				}
				if (frameCounter % 10 < 5) { 
					BitmapFont.drawString(bufferGraphics, "(Press 5 to enter)", 88, 182, 1, 1);
				}
				car.paint(bufferGraphics);  
			}
			bufferGraphics.drawImage(footerImage, 88, 196, 17);
		}

		private void paintHighScores() {
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[1], 88, 0, 0);
			bufferGraphics.drawImage(decorations[3], 0, 194, 0);
			bufferGraphics.drawImage(decorations[2], 88, 194, 0);
			bufferGraphics.drawImage(speedBoxes[0], 0, 186, 0);
			bufferGraphics.drawImage(speedLevels[1], 3, 190, 0);
			bufferGraphics.drawImage(speedBoxes[1], 135, 186, 0);
			bufferGraphics.drawImage(speedLevels[0], 164, 190, 0);
			for (int i = 0; i <= 3; i++) {
				bufferGraphics.drawImage(speedLevels[3], 10 + i * 6, 190, 0);
				bufferGraphics.drawImage(speedLevels[2], 158 - i * 6, 190, 0);
			}
			BitmapFont.drawString(bufferGraphics, "High Score", 10, 34, 3, 0);
			BitmapFont.drawString(bufferGraphics, "Highest Score:", 12, 65, 1, 0);
			BitmapFont.drawString(bufferGraphics, String.valueOf(scores.scores[0]), 17, 80, 2, 0);  //Scores will be displayed here.
			BitmapFont.drawString(bufferGraphics, "Last Score:", 12, 100, 1, 0);
			// && binds tighter than ||, so the score shows steadily when the flag is 1 or the
			// score is 0, and blinks when the flag is 0 and the score is not 0.
			if ((frameCounter % 10 < 5) && (scores.scores[1] != 0) && (scores.syncFlag == 0) || ((scores.syncFlag == 1) || (scores.scores[1] == 0))) {
				BitmapFont.drawString(bufferGraphics, String.valueOf(scores.scores[1]), 17, 115, 2, 0);
			}
			BitmapFont.drawString(bufferGraphics, "Upload", 3, 197, 1, 0);
			BitmapFont.drawString(bufferGraphics, "Back", 173, 197, 1, 2);
		}

		private void paintInfo() {
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[0], 0, 0, 0);
			bufferGraphics.drawImage(decorations[1], 88, 0, 0);
			bufferGraphics.drawImage(decorations[3], 0, 194, 0);
			bufferGraphics.drawImage(decorations[2], 88, 194, 0);
			bufferGraphics.drawImage(speedBoxes[0], 0, 186, 0);
			bufferGraphics.drawImage(speedLevels[1], 3, 190, 0);
			bufferGraphics.drawImage(speedBoxes[1], 135, 186, 0);
			bufferGraphics.drawImage(speedLevels[0], 164, 190, 0);
			for (int i = 0; i <= 3; i++) {
				bufferGraphics.drawImage(speedLevels[3], 10 + i * 6, 190, 0);
				bufferGraphics.drawImage(speedLevels[2], 158 - i * 6, 190, 0);
			}
			if (screen == 60) {
				BitmapFont.drawString(bufferGraphics, "Introduction", 10, 34, 3, 0);
			} else if (screen == 42) {
				BitmapFont.drawString(bufferGraphics, "About", 10, 34, 3, 0);
			}
			int lastLine;
			if ((lastLine = -scrollOffset / 12 + 11) > infoLines.length) {
				lastLine = infoLines.length;
			}
			if (screen == 41) {
				for (int i = -scrollOffset / 12; i < lastLine; i++) {
					// A line after an empty one is drawn as a heading: 4 pixels further left, 2
					// pixels higher and in the other font size.
					if (i != 0 && infoLines[i - 1].equals("")) {
						BitmapFont.drawString(bufferGraphics, infoLines[i], 8, 38 + 12 * i + scrollOffset - 1, (screen == 42) ? 1 : 2, 0);
					} else {
						BitmapFont.drawString(bufferGraphics, infoLines[i], 12, 40 + 12 * i + scrollOffset, (screen == 42) ? 2 : 1, 0);
					}
				}
			} else {
				for (int i = -scrollOffset / 12; i < lastLine; i++) {
					if (i != 0 && infoLines[i - 1].equals("")) {
						BitmapFont.drawString(bufferGraphics, infoLines[i], 8, 58 + 17 * i + scrollOffset - 1, (screen == 42) ? 1 : 2, 0);
					} else {
						BitmapFont.drawString(bufferGraphics, infoLines[i], 12, 60 + 17 * i + scrollOffset, (screen == 42) ? 2 : 1, 0);
					}
				}
			}
			// Up arrow once scrolled down; down arrow while lines remain past the eleventh visible
			// one.
			if (scrollOffset < 0) {
				bufferGraphics.drawImage(arrowImages[0], 84, 182, 20);
			}
			if (10 - scrollOffset / 12 < infoLines.length - 1) {
				bufferGraphics.drawImage(arrowImages[1], 84, 190, 20);
			}
			if (screen == 60) {
				BitmapFont.drawString(bufferGraphics, "Next", 3, 197, 1, 0);
			}
			BitmapFont.drawString(bufferGraphics, "Back", 173, 197, 1, 2);
		}

		private void paintMessage() {
			int length;
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			if (screen == 31) {
				if (coverImage != null) {
					bufferGraphics.drawImage(coverImage, 88, 0, 17);
				}
				String waiting = "Please wait ...";
				BitmapFont.drawString(bufferGraphics, "Loading", 88, 99, 2, 1);
				// The dots grow from none to three every 3 ticks; x is taken from the full
				// string's width so the text does not shift as dots appear.
				BitmapFont.drawString(bufferGraphics, waiting.substring(0, waiting.length() - 3 + frameCounter % 12 / 3), 88 - BitmapFont.stringWidth(waiting, 1) / 2, 114, 1, 0);
			} else if (screen == 33) {
				BitmapFont.drawString(bufferGraphics, "Stage " + stage, 88, 34, 3, 1);
				if (stage == 1) {
					BitmapFont.drawString(bufferGraphics, "Challenge the Bad", 88, 84, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Mojo gang in", 88, 104, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Rockmaw!", 88, 124, 1, 1);
				} else if (stage == 2) {
					BitmapFont.drawString(bufferGraphics, "Challenge the Dune", 88, 84, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Thrashers gang in", 88, 104, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Hajendad!", 88, 124, 1, 1);
				} else if (stage == 3) {
					BitmapFont.drawString(bufferGraphics, "Challenge the Death", 88, 84, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Dusters gang in", 88, 104, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Tilisi!", 88, 124, 1, 1);
				} else if (stage == 4) {
					BitmapFont.drawString(bufferGraphics, "Challenge the Desert", 88, 84, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Apaches gang in", 88, 104, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Septima!", 88, 124, 1, 1);
				} else {
					BitmapFont.drawString(bufferGraphics, "Challenge the Scorpid", 88, 84, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Weavers gang in", 88, 104, 1, 1);
					BitmapFont.drawString(bufferGraphics, "Toger!", 88, 124, 1, 1);
				}
				if (frameCounter % 6 < 3) {
					if (readyToStart) {
						BitmapFont.drawString(bufferGraphics, "Press Any Key To Continue", 88, 178, 1, 1);
					} else {
						BitmapFont.drawString(bufferGraphics, "Loading", 88, 178, 1, 1);
					}
				}
			} else {
				bufferGraphics.setClip(0, 0, 176, 208);
				// On the upload screen the status text sits 30 pixels above the middle.
				BitmapFont.drawString(bufferGraphics, statusText, 87, 104 - ((screen == 31) ? 0 : 30), 1, 1);
			}
			if (screen == 32) {
				// Step 1 shows no ranking line, so the message below moves up 12 pixels.
				if (uploadMode != 1) {
					BitmapFont.drawString(bufferGraphics, rankingText, 87, 92, 3, 1);  //Second line
				}
				try {
					length = messageText.length();
					int lineY = 0;
					int lineHeight = BitmapFont.smallCharHeight + 3;
					int startIndex = 0;
					// Wrap the message at spaces, about 23 characters per line
					while (startIndex < length) {  
						if (startIndex + 23 < length) {
							int breakIndex = messageText.lastIndexOf(32, startIndex + 23);
							if (breakIndex < startIndex)  //A word longer than a line takes a line of its own
								breakIndex = (messageText + " ").indexOf(32, startIndex);
							BitmapFont.drawString(bufferGraphics, messageText.substring(startIndex, breakIndex), 87, 110 + lineY - ((uploadMode == 1) ? 12 : 0), 1, 1);
							startIndex = breakIndex + 1;
							lineY += lineHeight;
							continue;
						}
						BitmapFont.drawString(bufferGraphics, messageText.substring(startIndex), 87, 110 + lineY - ((uploadMode == 1) ? 12 : 0), 1, 1);
						startIndex = length;
					}
				} catch (Exception e) {
				}
				BitmapFont.drawString(bufferGraphics, "Cancel", 173, 197, 1, 2);
			}
		}

		private static void paintEnding() {
			bufferGraphics.setClip(0, 0, 176, 208);
			bufferGraphics.drawImage(backgrounds[0], 0, 0, 0);
			try {
				if (endingImage != null) {
					bufferGraphics.drawImage(endingImage, 88, 10, 17);
				}
			} catch (Exception e) {
			}
			BitmapFont.drawString(bufferGraphics, "With dust still lingering", 88, 102, 1, 1);
			BitmapFont.drawString(bufferGraphics, "in the air and adrenalin", 87, 110, 1, 1);
			BitmapFont.drawString(bufferGraphics, "pumped veins, the race,", 87, 118, 1, 1);
			BitmapFont.drawString(bufferGraphics, "finally comes to an end.", 87, 126, 1, 1);
			BitmapFont.drawString(bufferGraphics, "Drake Slater dusts the", 87, 134, 1, 1);
			BitmapFont.drawString(bufferGraphics, "sand off his boots and", 87, 142, 1, 1);
			BitmapFont.drawString(bufferGraphics, "leaves Vontara in search", 87, 150, 1, 1);
			BitmapFont.drawString(bufferGraphics, "of more challenges.", 87, 158, 1, 1);
			BitmapFont.drawString(bufferGraphics, "Next", 3, 197, 1, 0);
		}

		private static void paintCredits() {
			bufferGraphics.drawImage(coverImage, 88, 0, 17);
			BitmapFont.drawString(bufferGraphics, "Powered by", 88, 124, 2, 1);
			BitmapFont.drawString(bufferGraphics, "Dunefire Games", 88, 139, 1, 1);
			BitmapFont.drawString(bufferGraphics, "www.dunefire.example", 88, 149, 1, 1);
		}

		/**
		 * Title: any key goes to the main menu. Main menu: -7 leaves the continue choice, select
		 * keys act on the item, and up/down or left/right start the demo car and choose the next
		 * item.
		 */
		private void handleMenuKey(int keyCode) {
			int gameAction = getGameAction(keyCode);
			if (screen == 11) { // Any key leaves the title screen
				changeScreen(12);
			} else {
				if (keyCode == -7) {
					if (continueMenu) {
						continueMenu = false;
						menuIndex = 0;
					}
				} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == -6) {
					if (continueMenu) {
						continueMenu = false;
						gameMode = 91;
						// Continue resumes the unlocked stage; New game saves stage 1 and clears
						// the stored time, mistakes and bonus.
						if (menuIndex == 0) {
							stage = (byte) scores.unlockedStage;
							changeScreen(91);
						} else {
							stage = 1;
							scores.save(scores.scores[1], "000000", 0, 0, scores.bestTimes, stage, scores.stageLimit, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
							changeScreen(91);
						}
					} else {
						if (menuIndex == 0) {
							// With only stage 1 unlocked there is nothing to continue, so a new
							// run starts without asking.
							if (scores.unlockedStage == 1) {
								gameMode = 91;
								stage = 1;
								scores.save(scores.scores[1], "000000", 0, 0, scores.bestTimes, stage, scores.stageLimit, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
								changeScreen(91);
							} else {
								continueMenu = true;
							}
						} else if (menuIndex == 1) {
							gameMode = 92;
							changeScreen(92);
						} else if (menuIndex == 2) {
							changeScreen(50);
						} else if (menuIndex == 3) {
							// Toggles both audio objects and both menu labels; the optional player
							// is handled inside try blocks because it can be null.
							if (soundFallback.soundEnabled) {
								try {
									soundPlayer.stopTrack(0, 0);
									soundPlayer.soundEnabled = false;
								} catch (Exception e) {
								}
								soundFallback.stopTrack(0, 0);
								soundFallback.soundEnabled = false;
								mainMenuItems[3] = "Sound On"; // The sound of ON switches
								pauseMenuItems[1] = "Sound On";
							} else {
								try {
									soundPlayer.soundEnabled = true;
								} catch (Exception e) {
								}
								soundFallback.soundEnabled = true;
								try {
									soundPlayer.playTrack(0, 50, 1, 1);
								} catch (Exception e) {
									soundFallback.playTrack(0, 50, 1, 1);
								}
								mainMenuItems[3] = "Sound Off";
								pauseMenuItems[1] = "Sound Off";
							}
						} else if (menuIndex == 4) {
							changeScreen(42);
						} else if (menuIndex == 5) {
							changeScreen(41);
						} else {
							changeScreen(20);
						}
					}
				} else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
					// Moves are ignored until the cooldown passes 4; the index wraps, so up from 0
					// selects the last item, and the two-item continue menu just swaps.
					if (menuCooldown > 4) {
						car.posX = -47;
						car.speed = 30;
						menuCooldown = 0;
						savedMenuIndex = menuIndex;
						if (!continueMenu) {
							if (--savedMenuIndex < 0) {
								savedMenuIndex = (byte) (mainMenuItems.length - 1);
							}
						} else {
							if (savedMenuIndex == 0) {
								savedMenuIndex = 1;
							} else {
								savedMenuIndex = 0;
							}
						}
					}
					repaint();
				} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
					if (menuCooldown > 4) {
						car.posX = -47;
						car.speed = 30;
						menuCooldown = 0;
						savedMenuIndex = menuIndex;
						if (!continueMenu) {
							if (++savedMenuIndex > (mainMenuItems.length - 1)) {
								savedMenuIndex = 0;
							}
						} else {
							if (savedMenuIndex == 0) {
								savedMenuIndex = 1;
							} else {
								savedMenuIndex = 0;
							}
						}
					}
					repaint();
				}
			}
		}

		/**
		 * Pages move by 120 pixels, ten 12-pixel lines; -7 returns to the menu and -6 on the
		 * introduction goes on to the stage map.
		 */
		private void handleScrollKey(int keyCode) {
			int gameAction;
			if (keyCode == -7) { // Back to the menu main screen.
				changeScreen(12);
				return;
			}
			if (keyCode == -6 && screen == 60) {
				changeScreen(91);
				return;
			}
			if ((gameAction = getGameAction(keyCode)) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
				// Down works only while lines remain below the eleventh visible one; up stops at
				// the top.
				if (11 - scrollOffset / 12 < infoLines.length) {
					scrollOffset -= 120;
				}
			} else if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && scrollOffset < 0) {
				scrollOffset += 120;
			}
			repaint();
			serviceRepaints();
		}

		private void handleCourseKey(int keyCode) {
			int gameAction = getGameAction(keyCode);
			if (keyCode == -7) { // Back to the menu.
				changeScreen(12);
			} else if (keyCode == -6 || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				if (screen == 91) {
					// The stage map only starts the course of the current stage; practice starts
					// any course.
					if (trackIndex == stage - 1) {
						changeScreen(90);
					}
				} else {
					changeScreen(90);
				}
				// The select sound plays even when the stage map refuses the course.
				soundFallback.playTrack(7, 50, 1, 1);
			} else {
				// Practice courses wrap between 0 and 4; the change is ignored while the previous
				// set is still loading, and the timer loads the new set.
				if ((gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && screen == 92 && !loadingTrack) {
					if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
						if (trackIndex > 0) {
							--trackIndex;
						} else {
							trackIndex = 4;
						}
					} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
						if (trackIndex < 4) {
							++trackIndex;
						} else {
							trackIndex = 0;
						}
					}
					loadingTrack = true;
					loadingTicks = 0;
				}
			}
			repaint();
			serviceRepaints();
		}

		private void handleRaceKey(int keyCode) {
			int gameAction;
			// Opens the pause menu: the curtain closes from 0 and the current speed is saved for
			// resuming.
			if (keyCode == -6 && menuState == 0) {
				if (menuState == 0) {
					curtainWidth = 0;
					curtainClosing = true;
					menuState = 1;
					menuIndex = 0;
					curtainActive = true;
					TileLayer.savedScrollSpeed = roadLayer.scrollSpeed;
					repaint();
					serviceRepaints();
				}
			} else if (keyCode == -6 && menuState == 2) {
				curtainClosing = false;
				menuState = 0;
			} else if (keyCode == -7) { 
				if (menuState > 0) {
					curtainClosing = false;
					menuState = 0;
					repaint();
					serviceRepaints();
				}
			} else if (menuState > 0) {
				// Left and right step through the pause items with wrap-around.
				if ((gameAction = getGameAction(keyCode)) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
					--menuIndex;
					if (menuIndex < 0) {
						menuIndex = (byte) (pauseMenuItems.length - 1);
					}
					repaint();
					serviceRepaints();
				} else {
					if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
						++menuIndex;
						if (menuIndex > (pauseMenuItems.length - 1)) {
							menuIndex = 0;
						}
						repaint();
						serviceRepaints();
					} else {
						if (keyCode == -6 || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
							// 0 goes to the main menu, 1 toggles sound, any other item goes to the
							// credits and exits.
							if (menuIndex == 0) {
								menuState = 0;
								menuIndex = 0;
								changeScreen(12);
							} else if (menuIndex == 1) {
								if (soundFallback.soundEnabled) {
									try {
										soundPlayer.stopTrack(0, 0);
										soundPlayer.soundEnabled = false;
									} catch (Exception e) {
									}
									soundFallback.stopTrack(0, 0);
									soundFallback.soundEnabled = false;
									pauseMenuItems[1] = "Sound On";
								} else {
									try {
										soundPlayer.soundEnabled = true;
									} catch (Exception e) {
									}
									soundFallback.soundEnabled = true;
									try {
										soundPlayer.playTrack(0, 50, 1, 1);
									} catch (Exception e) {
										soundFallback.playTrack(0, 50, 1, 1);
									}
									pauseMenuItems[1] = "Sound Off";
								}
							} else {
								changeScreen(20);
							}
						}
					}
				}
			} else { // Driving controls
				// Driving needs no lock, no menu and the countdown of 30 ticks to be over.
				if (!inputLocked && menuState == 0 && frameCounter > 30) {
					if (!raceFinished) {
						if ((gameAction = getGameAction(keyCode)) == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
							// Up moves the car only while posY is above 107, the start row of the
							// upper cars; down only while posY + 29 is below 208.
							if (car.posY > 107) {  
								car.dy -= 8;
							}
						} else {
							if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
								if (car.posY + 32 - 3 < 208) {
									car.dy += 8;
								}
							} else {
								if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
									// Each press of the brake lowers speed by one step, down to 0.
									if (roadLayer.scrollSpeed > 0) {
										roadLayer.scrollSpeed--;
									}
								} else {
									// Item 0 makes all rivals blink, 1 starts the car's slow
									// effect, 2 is nitro at speed 16 with a shield, 3 strikes the
									// leader unless the player leads, 4 fires a projectile ahead
									// of the car; any use empties the slot and adds 100 points.
									if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) && powerUpSlot != -1) {
										if (powerUpSlot == 0) {
											for (int i = 0; i <= 3; i++) { 
												rivals[i].blinkTimer = 0;
												rivals[i].blinking = true;
											}
										} else {
											if (powerUpSlot == 1) {
												car.slowActive = true;		
												Hero.slowTimer = 0;
											} else {
												if (powerUpSlot == 2) { 
													nitroActive = true;
													boostTicks = 0;
													car.shielded = true;
													roadLayer.scrollSpeed = 16;
												} else {
													if (powerUpSlot == 3) {
														if (leaderIndex != 4) { 
															strikeActive = true;
															powerUpTimer = 0;
														}
													} else {
														if (powerUpSlot == 4) { 
															scene.add(new Projectile(0, car.posX + 48, car.posY + 10, 16, 176, 208, 3));
														}
													}
												}
											}
										}
										soundFallback.playTrack(4, 50, 1, 1);
										powerUpSlot = -1;
										bonusPoints += 100;
									}
								}
							}
						}
					}
				}
			}
		}

		private void handleRaceRepeat(int keyCode) {
			if (!inputLocked && menuState == 0 && frameCounter > 60) {
				getGameAction(keyCode);
			}
		}

		private void handleRaceRelease(int keyCode) {
			int gameAction = getGameAction(keyCode);
			// Lane movement stops when up or down is released.
			if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
				car.dy = 0;
			}
		}

		/**
		 * Road tile table for the race; any stage from 1 on gets the same table and a lower value
		 * gives null.
		 */
		private static byte[] stageTiles() {  
			return stage >= 1 ? new byte[]{4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0,
					4, 2, 2, 2, 11, 4, 2, 2, 2, 0, 4, 2, 2, 2, 9, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2,
					2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 0, 4, 2, 2, 2, 9, 4,
					2, 2, 2, 0, 4, 2, 2, 2, 10, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2,
					0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 11, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2,
					2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0,
					3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 3, 2, 2, 2, 10, 3, 2, 2, 2, 9, 3, 2, 2, 2, 0, 3, 2, 2, 2, 0, 1, 2, 2,
					2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1,
					2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 9, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2,
					0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 0, 1, 2, 2, 2, 9, 1, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2,
					2, 2, 0, 5, 2, 2, 2, 10, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0, 5, 2, 2, 2, 0} : null;
		}

		/**
		 * Stage map and practice preview: 28 tile indices per course, one per cell of the 7 by 4
		 * grid, and null outside courses 1 to 5.
		 */
		private static byte[] courseLayout(int course) { 
			return course == 1 ? new byte[]{4, 5, 8, 14, 3, 6, 13, 14, 2, 7, 9, 14, 4, 5, 11, 14, 3, 6, 12, 14, 4, 5, 8, 14, 3, 6, 13, 14} : (course == 2 ? new byte[]{0, 3, 4, 6, 1, 2, 5, 8, 0, 3, 4, 7, 1, 2, 5, 8, 0, 3, 4, 6, 1, 2, 5, 8, 0, 3, 4, 6} : (course == 3 ? new byte[]{0, 1, 4, 5, 0, 2, 3, 5, 0, 1, 8, 5, 0, 2, 3, 6, 0, 1, 4, 7, 0, 1, 4, 5, 0, 2, 3, 5} : (course == 4 ? new byte[]{1, 3, 7, 10, 2, 4, 8, 9, 1, 3, 5, 10, 2, 4, 6, 9, 1, 3, 7, 10, 2, 4, 8, 9, 1, 3, 5, 10} : (course == 5 ? new byte[]{0, 2, 4, 6, 1, 3, 5, 7, 0, 2, 4, 6, 1, 3, 5, 7, 0, 2, 4, 6, 0, 2, 4, 6, 1, 3, 5, 7} : null))));
		}

		/**
		 * Background tile table for the race, indexed by course 1 to 5; other values give null.
		 */
		private static byte[] trackLayout(int course) {
			return course == 1 ? new byte[]{0, 4, 5, 8, 14, 1, 3, 6, 13, 14, 0, 2, 7, 9, 14, 1, 4, 5, 11, 14, 0, 3, 6, 12, 14, 0, 4,
							5, 8, 14, 1, 3, 6, 13, 14, 0, 2, 7, 9, 14, 1, 4, 5, 11, 14, 0, 3, 6, 12, 14, 0, 4, 5, 8, 14, 1, 3,
							6, 13, 14, 0, 2, 7, 9, 14, 1, 4, 5, 11, 14, 0, 3, 6, 12, 14, 0, 4, 5, 8, 14, 1, 3, 6, 13, 14, 0, 2,
							7, 9, 14, 1, 4, 5, 11, 14, 0, 3, 6, 12, 14} : (course == 2 ? new byte[]{0, 3, 4, 6, 9, 1, 2, 5, 8, 9, 0, 3, 4, 7, 9, 1, 2, 5, 8, 9, 0, 3, 4, 6, 9, 1, 2, 5, 8, 9,
							0, 3, 4, 7, 9, 1, 2, 5, 8, 9, 0, 3, 4, 6, 9, 1, 2, 5, 8, 9, 0, 3, 4, 7, 9, 1, 2, 5, 8, 9, 0, 3, 4,
							6, 9, 1, 2, 5, 8, 9, 0, 3, 4, 7, 9, 1, 2, 5, 8, 9} : (course == 3 ? new byte[]{0, 1, 4, 5, 9, 0, 2, 3, 5, 9, 0, 1, 8, 5, 9, 0, 2, 3, 6, 9, 0, 1, 4, 7, 9, 0, 1, 4, 5, 9,
							0, 2, 3, 5, 9, 0, 1, 8, 5, 9, 0, 2, 3, 6, 9, 0, 1, 4, 7, 9, 0, 1, 4, 5, 9, 0, 2, 3, 5, 9, 0, 1, 8,
							5, 9, 0, 2, 3, 6, 9, 0, 1, 4, 7, 9, 0, 1, 4, 5, 9, 0, 2, 3, 5, 9, 0, 1, 8, 5, 9, 0, 2, 3, 6, 9, 0,
							1, 4, 7, 9} : (course == 4 ? new byte[]{0, 1, 3, 7, 10, 0, 2, 4, 8, 9, 0, 1, 3, 5, 10, 0, 2, 4, 6, 9, 0, 1, 3, 7, 10, 0, 2, 4, 8,
							9, 0, 1, 3, 5, 10, 0, 2, 4, 6, 9, 0, 1, 3, 7, 10, 0, 2, 4, 8, 9, 0, 1, 3, 5, 10, 0, 2, 4, 6, 9, 0,
							1, 3, 7, 10, 0, 2, 4, 8, 9, 0, 1, 3, 5, 10, 0, 2, 4, 6, 9} : (course == 5 ? new byte[]{0, 2, 4, 6, 8, 1, 3, 5, 7, 9, 0, 2, 4, 6, 9, 1, 3, 5, 7, 8, 0, 2, 4, 6, 9, 0, 2, 4, 6, 8,
							1, 3, 5, 7, 9, 0, 2, 4, 6, 9, 1, 3, 5, 7, 8, 0, 2, 4, 6, 9, 0, 2, 4, 6, 8, 1, 3, 5, 7, 9, 0, 2, 4,
							6, 9, 1, 3, 5, 7, 8, 0, 2, 4, 6, 9, 0, 2, 4, 6, 8, 1, 3, 5, 7, 9, 0, 2, 4, 6, 9, 1, 3, 5, 7, 8, 0,
							2, 4, 6, 9} : null))));
		}

		/**
		 * Upload thread: builds the form body for the current step, posts it, reads the whole
		 * reply, updates texts and stored data, waits, then chains to the score step or returns to
		 * the high-score screen.
		 */
		public final void run() {
			statusText = "Connecting...";		//On the screen
			rankingText = "";
			messageText = "";
			repaint();
			networkFailed = false;
			Thread currentThread = Thread.currentThread(); //This run stops once networkThread is cleared or replaced
			HttpConnection httpConnection = null;
			String url = "";
			String data = "";
			OutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				url = midlet.getAppProperty("url");
				// Step 1 sends the phone number, step 2 the phone number, password and game id,
				// step 3 the platform name, user id, game id, version code, last score and
				// first-upload flag.
				if (uploadMode == 1) {
					data = "pn=" + scores.phoneNumber;
				} else {
					if (uploadMode == 2) {
						data = "pn=" + scores.phoneNumber + "&pw=" + scores.password + "&gid=" + midlet.getAppProperty("gid");
					} else {
						data = "pm=" + System.getProperty("microedition.platform") + "&uid=" + scores.userId + "&gid=" + midlet.getAppProperty("gid") + "&vc=" + scores.versionCode + "&sc=" + scores.scores[1] + "&f=" + launchFlag;
					}
				}
			} catch (Exception e) {
				statusText = "Authentication Failed";
				try {
					messageText = midlet.getAppProperty("email");
				} catch (Exception e2) {
				}
				repaint();
				networkFailed = true;
			}
			if (!networkFailed) {
				try {
					httpConnection = (HttpConnection)Connector.open(url);
					httpConnection.setRequestMethod("POST");
					httpConnection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
					httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
					httpConnection.setRequestProperty("Content-Language", "en-US");
					httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// The thread checks between blocking steps, so a cancel from the key handler
					// takes effect at the next check.
					if (currentThread != networkThread) {
						return;
					}
					outputStream = httpConnection.openOutputStream();
					if (currentThread != networkThread)
						return;
					if (data != null) {
						try {
							outputStream.write(data.getBytes());
						} catch (IOException e) {
							// Rethrown so the outer handler reports a connection error.
							throw new IOException("Connection error.");
						}
					}
					// The request body is complete; close it before reading the response
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
					} finally {
						outputStream = null;
					}
					
					if (currentThread != networkThread)
						return;
					// Asking for the response code finishes the request; only 200 is read.
					int responseCode = httpConnection.getResponseCode();
					if (responseCode == HttpConnection.HTTP_OK) {
						statusText = "Retrieving data...";
						repaint();
						inputStream = httpConnection.openInputStream();
						if (currentThread != networkThread)
							return;
						if (inputStream != null) {
							try {
								int byteValue;
								int ranking;
								StringBuffer sb = new StringBuffer();
								// Reads to the end of the stream, each byte taken as one char with
								// no charset decoding.
								while ((byteValue = inputStream.read()) != -1) {
									sb.append((char) byteValue);
								}
								if (uploadMode == 3)
									launchFlag = 0;
								String result = sb.toString();
								try {
									int separatorIndex;
									// The reply is "number|message": "42|abc" gives result "42"
									// and messageText "abc"; without '|' the whole reply must be
									// the number, and a non-number fails in parseInt below.
									if ((separatorIndex = result.indexOf('|')) != -1) {
										result = sb.toString().substring(0, separatorIndex);
										messageText = sb.toString().substring(separatorIndex + 1);
									}
								} catch (Exception e) {
									System.out.println("Data passing error!!!");
								}
								// 0 is a rejection, which clears the stored phone number and
								// password.
								if ((ranking = Integer.parseInt(result)) == 0) {
									scores.phoneNumber = "";
									scores.password = "";
									if (uploadMode == 1) {
										statusText = "Invalid phone number";
									} else {
										statusText = "Authentication Failed";
									}
									try {
										messageText = midlet.getAppProperty("email");
									} catch (Exception e) {
									}
									networkFailed = true;
								} else {
									// Above 100 only "over 100" is shown, in every step; in step 2
									// the message part becomes the user id.
									if (ranking > 100) {
										statusText = "Your Ranking:";
										rankingText = "over 100";
									} else {
										if (uploadMode == 1) {
											statusText = "Successfully send";
											messageText = "You will receive a password via SMS shortly.  Once you get your password, try uploading your score again.";
										} else {
											if (uploadMode == 2) {
												statusText = "Successfully verified";
												rankingText = "Please wait...";
												scores.userId = messageText;
											} else if (uploadMode == 3) {
												statusText = "Your Ranking:";
												rankingText = result;
											}
										}
									}
								}
								// The sync flag is 1 only after a score step with a nonzero reply,
								// which stops the last score blinking on the high-score screen.
								scores.save(scores.scores[1], scores.timeString, scores.mistakes, scores.baseBonus, scores.bestTimes, scores.unlockedStage, scores.stageLimit, (uploadMode == 3 && ranking != 0) ? 1 : 0, scores.userId, scores.phoneNumber, scores.password);
							} catch (Exception e) {
								statusText = "Failed to retrieve data.";
								try {
									messageText = midlet.getAppProperty("email");
								} catch (Exception e2) {
								}
								networkFailed = true;
							}
							repaint();
						} else {
							statusText = "Connection error.";
							try {
								messageText = midlet.getAppProperty("email");
							} catch (Exception e) {
							}
							networkFailed = true;
						}
					} else {
						statusText = "Connection error.";
						try {
							messageText = midlet.getAppProperty("email");
						} catch (Exception e) {
						}
						networkFailed = true;
					}
				} catch (Exception e) {
					statusText = "Connection error.";
					try {
						messageText = midlet.getAppProperty("email");
					} catch (Exception e2) {
					}
					networkFailed = true;
				} finally {
					// Closed in all cases; the output stream was already closed and cleared above
					// when the write succeeded.
					try {
						if (httpConnection != null) {
							httpConnection.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (Exception e) {
					}
				}
				repaint();
			}
			if (currentThread != networkThread) {
				return;
			}

			// A failed login step clears the stored phone number and password so the next attempt
			// starts from the beginning.
			if (networkFailed && uploadMode < 3) {
				scores.phoneNumber = "";
				scores.password = "";
				scores.save(scores.scores[1], scores.timeString, scores.mistakes, scores.baseBonus, scores.bestTimes, scores.unlockedStage, scores.stageLimit, scores.syncFlag, scores.userId, scores.phoneNumber, scores.password);
			}

			// Waits 10 s after a failed step 1, 5 s after a failed step 2, none after a successful
			// step 2, and 3 s otherwise, so the message stays readable.
			int delay = 3000;
			if ((uploadMode == 1) && networkFailed) {
				delay = 10000;
			} else {
				if (uploadMode == 2) {
					if (networkFailed) {
						delay = 5000;
					} else {
						delay = 0;
					}
				}
			}
			try {
				Thread.currentThread().sleep(delay);
			} catch (Exception e) {
			}
			if (currentThread != networkThread) {
				return;
			}
			// A verified login goes straight on to the score upload on a new thread, which
			// replaces networkThread; every other case returns to the high-score screen.
			if (uploadMode == 2 && !networkFailed) {
				uploadMode = 3;
				networkThread = null;
				networkThread = new Thread(this);
				networkThread.start();
			} else {
				changeScreen(50);
			}
			System.gc();
		}
	}
