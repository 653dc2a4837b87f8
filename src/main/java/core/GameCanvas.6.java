/*
 * Drives one frame of the game per update() call. It first times the frame, then runs one of two
 * branches: a menu state machine keyed on the static gameState, or, once gameState is 2 or playing
 * is set, the gameplay step. Menu states read KeyBindings and clear each pressed flag they
 * consume, so one press acts only once; they then swap the Menu's labels and hints and pick the
 * next state, and some paths also save or load progress, start levels or control music. The
 * gameplay step reads the Ball's state and contact, updates level elements and BodyGroups, places
 * the ball, shadow and goal meshes, and picks one camera routine. All of this lives in fields
 * shared across frames, many of them static, so the order of steps within a frame matters.
 */
package core;

import com.BallSprite;
import com.BodyGroup;
import com.Camera3D;
import com.InfoReader;
import com.KeyBindings;
import com.LevelData;
import com.Menu;
import com.ResourceCache;
import com.Vec3;
import elems.Effects;
import elems.Tile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

/**
 * An LCDUI Canvas that holds all run-time state for menus and play. update() reads and writes
 * these fields every frame, and static fields such as gameState, keys and the record tables are
 * shared by every instance.
 */
public class GameCanvas extends Canvas {
	Player musicPlayer;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Current screen. The value 2 selects the gameplay branch of update(); every other value goes
	 * to the menu state machine there, unless playing is positive.
	 */
	public static byte gameState;
	/**
	 * Shared camera heading in degrees. The quit path passes 360 minus it to startRotation, then
	 * resets it to 0 or to savedCameraAngle.
	 */
	private static float cameraAngle;
	private float savedCameraAngle;
	private byte timerState;
	/**
	 * Track chosen in the music screen before startLevelMusic runs: 1, 16, 17, 18 or 19 for the
	 * five entries, in that order.
	 */
	private byte musicTrack = 0;
	/**
	 * Holds the text of the last exception caught in update(), prefixed with a short tag for the
	 * step that failed; nothing in this method clears it.
	 */
	String errorText = "";
	private Image splashImage;
	private Image titleImage;
	public Image hudImage;
	private Image2D skyImage;
	private Port3DMID midlet;
	public Graphics3D graphics3D;
	public static KeyBindings keys;
	public Camera3D camera;
	public Vec3 cameraPos;
	private Vec3 cameraDelta;
	Camera m3gCamera;
	private long startTime = 0L;
	/**
	 * Milliseconds since startTime. update() keeps the previous value in lastTime so the
	 * difference becomes frameTime.
	 */
	private long elapsedTime = 0L;
	public float spinAngle = 0.0F;
	private long lastTime = 0L;
	/**
	 * Frame duration. It is in milliseconds throughout the menu branch but converted to seconds
	 * early in the gameplay branch, so callees see different units depending on the branch.
	 */
	public float frameTime = 0.0F;
	public int bonusCounter;
	/**
	 * Grows by 5 per frame on the level-complete screen until it reaches 145. The quit path also
	 * uses it as the camera's height and depth offset above ballTarget.
	 */
	private int cameraDistance;
	public int trailIndex;
	public boolean levelStarting = false;
	/**
	 * Counts gameplay frames while the ball is dead and not on surface type 2. Any positive value
	 * routes the camera to playCameraCut, and resuming from pause with exactly 11 opens the
	 * level-complete state 12.
	 */
	public byte deathFrames = 0;
	public boolean hasCutscene = false;
	public boolean trailEnabled = false;
	/**
	 * When set, moveUp or moveDown is repeated if it lands on item 2, so that entry can never stay
	 * selected; the pause menu sets it from ballState, surfaceType and freeCamera.
	 */
	public boolean skipSecondItem = false;
	public boolean altBall;
	public boolean orbitCamera = false;
	public byte bonusFlag = 0;
	public int exitIndex = 0;
	public int exitPhase = 0;
	public int exitLift = 0;
	public int menuPage = 1;
	public int exitStep = 0;
	/**
	 * While this is not 100 and fadeDone is false, the gameplay camera runs fadeCamera instead of
	 * its other routines.
	 */
	public byte fadeAlpha = 100;
	public int cutsceneState = 0;
	public boolean onRamp = false;
	public boolean frozen = false;
	/**
	 * Latch that makes surface type 19 call toggleMode only once per visit; it re-arms only when
	 * the ball stands on surface types 0 to 3.
	 */
	public boolean switchLatched = true;
	public int timer = 0;
	public int hudState = 0;
	/**
	 * Music volume, kept within 0..100 by the volume screen's up and down keys and passed to
	 * setVolume after every key press.
	 */
	private int volume = 40;
	/**
	 * Per-level records indexed by (worldIndex - 1) * 10 + levelIndex: world 2 level 3 is slot 13,
	 * and world 3 level 10 is slot 30.
	 */
	public static int[] bestTimes;
	public static byte[] bestScores;
	/**
	 * Which of the four name characters the up and down keys change; left and right move it with
	 * wrap within 0..3.
	 */
	int cursorPos = 0;
	/**
	 * Level cursor for the level lists, wrapped within 1..10, and advanced by one after each
	 * completed level.
	 */
	public static byte selectedLevel = 0;
	int frameCount = 0;
	int animFrame = 0;
	/**
	 * Frames the current music entry has stayed selected, capped at 15.
	 */
	byte trackHold = 0;
	/**
	 * Set to 1 when a loaded level is started from state 14. While it is positive, update() runs
	 * gameplay whatever gameState holds.
	 */
	byte playing = 0;
	/**
	 * Six values reset to -55 every time the main menu is entered from another screen.
	 */
	public int[] menuSlide;
	float[] tempValues;
	String nameEntry;
	/**
	 * Starting best times for the 31 record slots. Slot 0 is 0, and slots 1 to 30 match the index
	 * formula for levels 1 to 10 of worlds 1 to 3.
	 */
	public static final int[] DEFAULT_TIMES = {0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 60, 50, 70, 160, 60, 120, 80,
			110, 100, 130, 160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200};
	Mesh shadowMesh;
	boolean freeCamera;
	Mesh altBallMesh;
	Mesh ballMesh;
	CompositingMode compositing;
	Mesh goalMesh;
	LevelData levelData;
	InfoReader infoReader;
	BallPhysics physics;
	Ball ball;
	BallSprite ballSprite;
	BodyGroup playerBody;
	BodyGroup goalBody;
	BodyGroup shadowBody;
	BodyGroup frontBody;
	BodyGroup middleBody;
	BodyGroup backBody;
	boolean optionFlag = false;
	Effects effects;
	float rollFactor;
	float stateTime;
	float orbitRadius;
	boolean fadeDone;
	float exitRotation;
	int moverCount;
	int emitterCount;
	int crateCount;
	int pushBlockCount;
	int fallingCount;
	int tileCount;
	Tile[] tiles;
	public int fallingTileCount;
	int targetState;
	public int backgroundScroll;
	public int backgroundScrollY;
	public int ballState;
	public int surfaceType;
	int remainingTime;
	private Vec3 ballTarget;
	/**
	 * Static vertical offset for the ball mesh. The level-complete screen steps it between -2 and
	 * 2; the gameplay branch sets it to 6.5 or trims it while the alternate ball falls.
	 */
	static float bounceOffset;
	int fps;
	Background background;
	Vec3 startPoint;
	private final byte deviceType;
	private byte cameraYawOffset;
	private byte subState;
	private byte ballRadius;
	public static byte worldIndex;
	/**
	 * Static progress counter for runState. It is set to -1 to load a level from the start and to
	 * 7 for a retry, and play can begin from state 14 only when it equals 10.
	 */
	private static int loadStep = 0;
	private int orbitStep;
	private int cameraTicks;
	/**
	 * Highest unlocked level, counted across worlds: world 2 compares it with levelIndex + 10 and
	 * world 3 with levelIndex + 20. It is mirrored into settings[1].
	 */
	public static byte maxUnlockedLevel = 1;
	public static byte levelIndex = 1;
	public static byte menuOrigin = 0;
	/**
	 * Saved options: [0] holds musicMode, [1] holds maxUnlockedLevel, and [2] is a text id toggled
	 * between 98 and 7 and shown as a menu hint.
	 */
	public static byte[] settings = {2, 1, 98};
	public static byte difficulty = 0;
	public byte[] musicLabels;
	private byte[] softKeyLabels;
	private byte[] mainMenuItems;
	private byte[] musicMenuItems;
	public byte[] playMenuItems;
	public byte[] easyLevels;
	public byte[] mediumLevels;
	public byte[] hardLevels;
	public byte[] helpItems;
	public byte[] levelSelectItems;
	public byte[] nameEntryItems;
	public byte[] pauseMenuItems;
	public byte[] quitMenuItems;
	public byte[] optionsItems;
	public byte[] levelCompleteItems;
	public byte[] aboutItems;
	public byte[] confirmItems;
	public byte[] timeUpItems;
	public byte[] soundItems;
	Menu menu;
	/**
	 * Sound mode, cycled through 0..2. Mode 0 turns music on and effects off, 1 turns effects on
	 * and music off, and 2 turns both off.
	 */
	private byte musicMode;
	/**
	 * Chooses the path out of the world menu: true shows that world's level list, false jumps
	 * straight to level selection.
	 */
	public static boolean newGame = true;
	float fallStartY;
	float fallDistance;
	int totalTime;
	byte highlightCount;
	NodeGroup[] models;
	byte itemKind;
	boolean moveLeft;
	boolean moveRight;
	boolean moveForward;
	boolean moveBack;
	boolean customCamera;
	public int checkpoint;
	boolean paused;
	int orbitState;
	boolean soundEffects;
	boolean musicOn;
	int goalIndex;

	/**
	 * Advances the game by one frame. It computes frameTime and fps, then runs exactly one branch:
	 * menu handling while gameState is not 2 and playing is 0, or the gameplay step otherwise.
	 */
	public void update() {
		// Once the MIDlet is flagged destroyed, no frame work happens at all, not even timing.
		if (Port3DMID.destroyed) {
			return;
		}
		// Example: with elapsedTime going from 1000 to 1020 ms, frameTime is 20 and fps is 1 /
		// 0.02 = 50. A zero frameTime makes the float division infinite, and the int cast then
		// gives Integer.MAX_VALUE.
		lastTime = elapsedTime;
		elapsedTime = System.currentTimeMillis() - startTime;
		frameTime = (float) elapsedTime - lastTime;
		fps = (int) (1.0F / (frameTime * 0.001F));
		if (gameState != 2 && playing <= 0) {
			// menu screens
			handled: {
				try {
					// Up and down are shared by all menu states. They move the Menu cursor and,
					// depending on gameState, also change the volume, stop a previewing track,
					// cycle a name letter or step selectedLevel.
					if (keys.isPressed(KeyBindings.KEY_UP) || keys.isPressed(KeyBindings.KEY_DOWN)) {
						if (keys.isPressed(KeyBindings.KEY_UP)) {
							if (gameState == 17) {
								// Volume screen: up raises the volume by one up to 100, and
								// setVolume is called again even when the value is already at the
								// limit.
								if (volume < 100) {
									volume++;
								}
								setVolume(volume);
							} else if (gameState == 21 && musicPlayer != null) {
								musicPlayer.stop();
							}
							menu.moveUp();
							// Repeating the move skips item 2 entirely; for example, moveUp from
							// item 3 lands on 2 and then moves again to 1.
							if (skipSecondItem && menu.selected == 2) {
								menu.moveUp();
							}
							// Clearing the pressed flag consumes the press, so a held key moves
							// the cursor once rather than on every frame.
							KeyBindings.pressed[KeyBindings.KEY_UP] = false;
							if (gameState != 5 && gameState != 9) {
								if (gameState == 15) {
									// Shifts the letter at cursorPos back one place in A..Z, with
									// wrap. For 'A' (65), (65 - 1 + 26 - 65) % 26 = 25, which
									// gives 'Z'.
									nameEntry = nameEntry.substring(0, cursorPos)
											+ (char) (65 + (nameEntry.charAt(cursorPos) - 1 + 26 - 65) % 26)
											+ nameEntry.substring(cursorPos + 1);
									KeyBindings.pressed[KeyBindings.KEY_UP] = false;
								}
							} else {
								// Level lists: up moves to the previous level, wrapping from 1
								// back to 10.
								selectedLevel--;
								if (selectedLevel < 1) {
									selectedLevel = 10;
								}
							}
						} else {
							if (gameState == 17) {
								if (volume > 0) {
									volume--;
								}
								setVolume(volume);
							} else if (gameState == 21) {
								// Moving down off a track entry resets the hold counter, so the
								// next entry must be held for 15 frames before it plays.
								trackHold = 0;
								if (musicPlayer != null) {
									musicPlayer.stop();
								}
							}
							menu.moveDown();
							if (skipSecondItem && menu.selected == 2) {
								menu.moveDown();
							}
							KeyBindings.pressed[KeyBindings.KEY_DOWN] = false;
							if (gameState == 15) {
								// Shifts the letter forward, with wrap. For 'Z' (90), (90 + 1 -
								// 65) % 26 = 0, which gives 'A'.
								nameEntry = nameEntry.substring(0, cursorPos)
										+ (char) (65 + (nameEntry.charAt(cursorPos) + 1 - 65) % 26)
										+ nameEntry.substring(cursorPos + 1);
								KeyBindings.pressed[KeyBindings.KEY_DOWN] = false;
							} else if (gameState == 5 || gameState == 9) {
								selectedLevel++;
								if (selectedLevel > 10) {
									selectedLevel = 1;
								}
							}
						}
						// Runs after either direction, once the cursor and any state-specific
						// value have been updated.
						menu.commitSelection();
					} else {
						// Name entry: left and right move the edited position among the four
						// characters.
						if (gameState == 15) {
							if (keys.isPressed(KeyBindings.KEY_LEFT)) {
								cursorPos--;
								if (cursorPos < 0) {
									cursorPos = 3;
								}
								KeyBindings.pressed[KeyBindings.KEY_LEFT] = false;
							} else if (keys.isPressed(KeyBindings.KEY_RIGHT)) {
								cursorPos++;
								if (cursorPos > 3) {
									cursorPos = 0;
								}
								KeyBindings.pressed[KeyBindings.KEY_RIGHT] = false;
							}
						}
						// Main menu: fire, select or back acts on the selected entry. Each case
						// sets the next gameState and loads that screen's labels, hints and
						// soft-key texts.
						if (gameState == 3) {
							if (keys.isPressed(KeyBindings.KEY_FIRE) || keys.isPressed(KeyBindings.KEY_SELECT)
									|| keys.isPressed(KeyBindings.KEY_BACK)) {
								KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
								KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
								KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
								switch (menu.getSelectedIndex()) {
									case 0:
										// Entry 0 opens the world menu for a new game at
										// difficulty 0. Entry 2 opens it too, but with newGame
										// false, which later routes to level selection.
										newGame = true;
										difficulty = 0;
										gameState = 4;
										menu.setLabels(playMenuItems, null, ResourceCache.getText(softKeyLabels[0]),
												ResourceCache.getText(softKeyLabels[1]));
										break;
									case 1:
										gameState = 6;
										menu.setLabels(helpItems, null, "", ResourceCache.getText(softKeyLabels[1]));
										break;
									case 2:
										gameState = 4;
										menu.setLabels(playMenuItems, null, ResourceCache.getText(softKeyLabels[0]),
												ResourceCache.getText(softKeyLabels[1]));
										newGame = false;
										break;
									case 3:
										gameState = 8;
										menu.setLabels(optionsItems, null, ResourceCache.getText(softKeyLabels[0]), "");
										menu.setHint(100, "");
										menu.setHint(2, ResourceCache.getText(settings[2]));
										break;
									case 4:
										gameState = 7;
										menu.setLabels(aboutItems, null, "", ResourceCache.getText(softKeyLabels[1]));
										break;
									case 5:
										// Origin 5 tells the quit confirmation that confirming
										// should close the application.
										menuOrigin = 5;
										gameState = 11;
										menu.setLabels(quitMenuItems, null, ResourceCache.getText(2),
												ResourceCache.getText(3));
										break;
									default:
										break;
								}
								// The flags are cleared again after the switch, now including the
								// action key, so the new screen does not react to this same press.
								KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
								KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
								KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
							}
						} else {
							// State 100: only fire on the last item starts gameplay. The early
							// return skips menu.refresh() for this frame whether or not fire was
							// pressed.
							if (gameState == 100) {
								if (keys.isPressed(KeyBindings.KEY_FIRE)
										&& menu.getSelectedIndex() == menu.items.length - 1) {
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									keys.clearKeys();
									gameState = 2;
								}
								return;
							}
							// World menu: action returns to the main menu, while fire or select
							// picks world 1, 2 or 3 from selected index 0, 1 or 2.
							if (gameState == 4) {
								if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)) {
									if (keys.isPressed(KeyBindings.KEY_ACTION)) {
										menuPage = 1;
										for (int i = 0; i < 6; i++) {
											menuSlide[i] = -55;
										}
										gameState = 3;
										menu.setLabels(mainMenuItems, null, "", "");
										KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									}
								} else {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									byte[] levels = playMenuItems;
									// Continuing a game goes straight to the level selection
									// screen for the chosen world, with level 1 preselected.
									if (!newGame) {
										switch (menu.getSelectedIndex()) {
											case 0:
												worldIndex = 1;
												break;
											case 1:
												levels = mediumLevels;
												worldIndex = 2;
												break;
											case 2:
												levels = hardLevels;
												worldIndex = 3;
												break;
											default:
												break;
										}
										gameState = 9;
										stateTime = 0.0F;
										selectedLevel = 1;
										menu.setLabels(levelSelectItems, null, "", ResourceCache.getText(softKeyLabels[1]));
										menu.setHint(100, "");
										prepareLevelSelect();
									} else {
										// A new game instead shows the chosen world's level list
										// as a menu, in state 5.
										switch (menu.getSelectedIndex()) {
											case 0:
												worldIndex = 1;
												levels = easyLevels;
												break;
											case 1:
												levels = mediumLevels;
												worldIndex = 2;
												break;
											case 2:
												levels = hardLevels;
												worldIndex = 3;
												break;
											default:
												break;
										}
										selectedLevel = 1;
										gameState = 5;
										menu.setLabels(levels, null, ResourceCache.getText(softKeyLabels[0]),
												ResourceCache.getText(softKeyLabels[1]));
									}
								}
							} else if (gameState == 5) {
								// Level list: action returns to the world menu, while a confirm
								// key starts selectedLevel after asking the runtime to collect
								// garbage.
								if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)
										&& !keys.isPressed(KeyBindings.KEY_BACK)) {
									if (keys.isPressed(KeyBindings.KEY_ACTION)) {
										gameState = 4;
										menu.setLabels(playMenuItems, null, ResourceCache.getText(softKeyLabels[0]),
												ResourceCache.getText(softKeyLabels[1]));
										KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									}
								} else {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
									Runtime.getRuntime().gc();
									startSelectedLevel();
								}
							} else if (gameState == 14) {
								// Loading screen: runState runs every frame. Once loadStep reaches
								// 10, any key starts music in mode 0, applies the volume and sets
								// playing, so later frames run gameplay.
								runState();
								if (keys.hasInput() && loadStep == 10) {
									keys.clearKeys();
									if (musicMode == 0) {
										startLevelMusic();
									}
									if (musicPlayer != null) {
										setVolume(volume);
									}
									playing = 1;
								}
							} else if (gameState == 17) {
								// Volume screen: action returns to the sound menu and refreshes
								// the hint for the current musicMode.
								if (keys.isPressed(KeyBindings.KEY_ACTION)) {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									gameState = 22;
									menu.setLabels(soundItems, null, ResourceCache.getText(0), "");
									menu.setHint(100, "");
									menu.setHint(0, ResourceCache.getText(musicLabels[musicMode]));
								}
							} else if (gameState == 10) {
								// Pause menu: cursor moves skip item 2 while ballState is 100,
								// surfaceType is 13 or the free camera is active.
								skipSecondItem = false;
								if (ballState == 100 || surfaceType == 13 || freeCamera) {
									skipSecondItem = true;
								}
								if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)
										&& !keys.isPressed(KeyBindings.KEY_BACK)) {
									if (keys.isPressed(KeyBindings.KEY_ACTION)) {
										KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									}
								} else {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
									switch (menu.getSelectedIndex()) {
										case 0:
											keys.clearKeys();
											// Resume: a deathFrames value of exactly 11 turns the
											// resume into the level-complete screen. Otherwise
											// play continues, and music restarts when musicOn is
											// set.
											if (deathFrames == 11) {
												deathFrames = 0;
												gameState = 12;
												menu.setLabels(levelCompleteItems, null, ResourceCache.getText(103), "");
											} else {
												gameState = 2;
											}
											if (musicOn && gameState == 2) {
												startLevelMusic();
												if (musicPlayer != null) {
													setVolume(volume);
												}
											}
											skipSecondItem = false;
											break;
										case 1:
											gameState = 22;
											menu.setLabels(soundItems, null, ResourceCache.getText(0), "");
											menu.setHint(100, "");
											menu.setHint(0, ResourceCache.getText(musicLabels[musicMode]));
											menuOrigin = 6;
											skipSecondItem = false;
											break;
										case 2:
											// Releases the music and returns to play with
											// menuOrigin set to 7.
											releaseMusic();
											keys.clearKeys();
											gameState = 2;
											skipSecondItem = false;
											menuOrigin = 7;
											break;
										case 3:
											// Toggles settings[2] between text ids 98 and 7, saves
											// at once, and shows the new text as the hint of item
											// 3, which is this entry's position in the pause menu.
											if (settings[2] == 98) {
												settings[2] = 7;
											} else {
												settings[2] = 98;
											}
											writeSaveData();
											menu.setHint(3, ResourceCache.getText(settings[2]));
											break;
										case 4:
											// Opens the quit confirmation from the pause menu;
											// origin 1 makes cancel return here.
											menuOrigin = 1;
											gameState = 11;
											menu.setLabels(quitMenuItems, null, ResourceCache.getText(2),
													ResourceCache.getText(3));
											skipSecondItem = false;
											break;
										default:
											break;
									}
								}
							} else if (gameState == 8) {
								// Options screen: with neither fire nor select down, the code
								// leaves the labelled block, so nothing else runs this frame.
								if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)) {
									if (!KeyBindings.pressed[KeyBindings.KEY_FIRE]) {
										break handled;
									}
								}
								KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
								KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
								KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
								switch (menu.getSelectedIndex()) {
									case 0:
										gameState = 22;
										menu.setLabels(soundItems, null, ResourceCache.getText(0), "");
										menu.setHint(100, "");
										menu.setHint(0, ResourceCache.getText(musicLabels[musicMode]));
										break;
									case 1:
										// Entry 1 opens the confirmation that resets all records,
										// in state 19.
										gameState = 19;
										stateTime = 0.0F;
										menu.setLabels(confirmItems, null, ResourceCache.getText(2), ResourceCache.getText(3));
										menu.setHint(100, "");
										break;
									case 2:
										// Same toggle as in the pause menu, but the hint goes on
										// item 2, where this entry sits in the options list.
										if (settings[2] == 98) {
											settings[2] = 7;
										} else {
											settings[2] = 98;
										}
										writeSaveData();
										menu.setHint(2, ResourceCache.getText(settings[2]));
										break;
									case 3:
										// Opens the music screen from options; origin 3 makes
										// select return to options.
										menuOrigin = 3;
										gameState = 21;
										menu.setLabels(musicMenuItems, null, ResourceCache.getText(1), "");
										break;
									case 4:
										menuPage = 1;
										for (int i = 0; i < 6; i++) {
											menuSlide[i] = -55;
										}
										gameState = 3;
										menu.setLabels(mainMenuItems, null, "", "");
										break;
									default:
										break;
								}
							} else if (gameState == 22) {
								// Sound menu: on item 0, left and right cycle musicMode in
								// opposite directions. For example, left from 2 wraps to 0 and
								// right from 0 wraps to 2; the result is stored in settings[0].
								if (keys.isPressed(KeyBindings.KEY_LEFT) && menu.getSelectedIndex() == 0) {
									KeyBindings.pressed[KeyBindings.KEY_LEFT] = false;
									if (musicMode < 2) {
										musicMode++;
									} else {
										musicMode = 0;
									}
									// Mode 2 also stops any music that is playing; modes 0 and 1
									// only switch the two flags.
									if (musicMode == 2) {
										soundEffects = false;
										musicOn = false;
										stopMusic();
									} else if (musicMode == 1) {
										soundEffects = true;
										musicOn = false;
									} else if (musicMode == 0) {
										soundEffects = false;
										musicOn = true;
									} else if (musicMode < 0) {
										musicMode = 0;
									} else if (musicMode > 2) {
										musicMode = 2;
									}
									settings[0] = musicMode;
									menu.setHint(0, ResourceCache.getText(musicLabels[musicMode]));
								} else if (keys.isPressed(KeyBindings.KEY_RIGHT) && menu.getSelectedIndex() == 0) {
									KeyBindings.pressed[KeyBindings.KEY_RIGHT] = false;
									if (musicMode > 0) {
										musicMode--;
									} else {
										musicMode = 2;
									}
									if (musicMode == 2) {
										soundEffects = false;
										musicOn = false;
										stopMusic();
									} else if (musicMode == 1) {
										soundEffects = true;
										musicOn = false;
									} else if (musicMode == 0) {
										soundEffects = false;
										musicOn = true;
									} else if (musicMode < 0) {
										musicMode = 0;
									} else if (musicMode > 2) {
										musicMode = 2;
									}
									settings[0] = musicMode;
									menu.setHint(0, ResourceCache.getText(musicLabels[musicMode]));
								} else {
									if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)) {
										if (!KeyBindings.pressed[KeyBindings.KEY_FIRE]) {
											break handled;
										}
									}
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
									switch (menu.getSelectedIndex()) {
										// Item 1 opens the volume screen. Item 2 returns to the
										// pause menu when the sound menu was opened from there
										// (origin 6), and to options otherwise.
										case 1:
											gameState = 17;
											menu.setLabels(confirmItems, null, "", ResourceCache.getText(1));
											break;
										case 2:
											if (menuOrigin != 6) {
												gameState = 8;
												menu.setLabels(optionsItems, null, ResourceCache.getText(softKeyLabels[0]), "");
												menu.setHint(100, "");
												menu.setHint(2, ResourceCache.getText(settings[2]));
												break;
											}
											menu.setLabels(pauseMenuItems, null, ResourceCache.getText(softKeyLabels[0]), "");
											menu.setHint(100, "");
											menu.setHint(3, ResourceCache.getText(settings[2]));
											gameState = 10;
											break;
										default:
											break;
									}
								}
							} else if (gameState == 6) {
								if (keys.isPressed(KeyBindings.KEY_ACTION)) {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									menuPage = 1;
									for (int i = 0; i < 6; i++) {
										menuSlide[i] = -55;
									}
									gameState = 3;
									menu.setLabels(mainMenuItems, null, "", "");
								}
							} else if (gameState == 21) {
								// Music screen: select stops the preview, then returns to options
								// when menuOrigin is 3 and to the pause menu otherwise.
								if (keys.isPressed(KeyBindings.KEY_SELECT)) {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									stopMusic();
									if (menuOrigin == 3) {
										gameState = 8;
										menu.setLabels(optionsItems, null, ResourceCache.getText(softKeyLabels[0]), "");
										menu.setHint(100, "");
										menu.setHint(2, ResourceCache.getText(settings[2]));
									} else {
										menu.setLabels(pauseMenuItems, null, ResourceCache.getText(softKeyLabels[0]), "");
										menu.setHint(100, "");
										menu.setHint(3, ResourceCache.getText(settings[2]));
										gameState = 10;
									}
								} else {
									// holding a track entry for 15 frames starts that track
									switch (menu.getSelectedIndex()) {
										case 0:
											if (trackHold < 15) {
												trackHold++;
											}
											if (trackHold == 15) {
												musicTrack = 1;
												startLevelMusic();
											}
											break;
										case 1:
											if (trackHold < 15) {
												trackHold++;
											}
											if (trackHold == 15) {
												musicTrack = 16;
												startLevelMusic();
											}
											break;
										case 2:
											if (trackHold < 15) {
												trackHold++;
											}
											if (trackHold == 15) {
												musicTrack = 17;
												startLevelMusic();
											}
											break;
										case 3:
											if (trackHold < 15) {
												trackHold++;
											}
											if (trackHold == 15) {
												musicTrack = 18;
												startLevelMusic();
											}
											break;
										case 4:
											if (trackHold < 15) {
												trackHold++;
											}
											if (trackHold == 15) {
												musicTrack = 19;
												startLevelMusic();
											}
											break;
										default:
											break;
									}
								}
							} else if (gameState == 19) {
								// Reset confirmation: action cancels back to options. A confirm
								// key restores all 31 slots to DEFAULT_TIMES with zero scores and
								// 'AAAA' names, saves, and opens level selection for world 1.
								try {
									if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)
											&& !keys.isPressed(KeyBindings.KEY_BACK)) {
										if (keys.isPressed(KeyBindings.KEY_ACTION)) {
											gameState = 8;
											menu.setLabels(optionsItems, null, ResourceCache.getText(softKeyLabels[0]), "");
											menu.setHint(100, "");
											menu.setHint(2, ResourceCache.getText(settings[2]));
										}
									} else {
										for (int i = 0; i < 31; i++) {
											bestTimes[i] = DEFAULT_TIMES[i];
											bestScores[i] = 0;
											bestNames[i] = "AAAA";
										}
										nameEntry = "";
										writeSaveData();
										worldIndex = 1;
										gameState = 9;
										stateTime = 0.0F;
										selectedLevel = 1;
										menu.setLabels(levelSelectItems, null, "", ResourceCache.getText(softKeyLabels[1]));
										menu.setHint(100, "");
										prepareLevelSelect();
									}
								} catch (Exception e) {
									errorText = " Rest " + e;
								}
							} else if (gameState == 15) {
								// Name entry: stateTime counts frames on this screen, and the hint
								// of item 3 shows the name being edited.
								stateTime += 1.0F;
								menu.setHint(3, nameEntry);
								if (keys.isPressed(KeyBindings.KEY_FIRE) || keys.isPressed(KeyBindings.KEY_SELECT)) {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									// After the last level of world 3, the name is stored,
									// progress is saved and reloaded, and the game moves to state
									// 18. Otherwise the name is stored and state 14 loads the next
									// level from loadStep -1.
									if (levelIndex == 10 && worldIndex == 3) {
										bestNames[(worldIndex - 1) * 10 + levelIndex] = nameEntry;
										writeSaveData();
										clearSpawned();
										if (worldIndex == 2) {
											saveWorldData((byte) 2);
										} else if (worldIndex == 3) {
											saveWorldData((byte) 3);
										}
										loadSaveData();
										levelIndex = 0;
										gameState = 18;
									} else {
										gameState = 14;
										loadStep = -1;
										levelStarting = true;
										bestNames[(worldIndex - 1) * 10 + levelIndex] = nameEntry;
										nameEntry = null;
									}
								}
							} else if (gameState == 12) {
								// level complete: ball rises to the goal
								if (keys.isPressed(KeyBindings.KEY_SELECT) || keys.isPressed(KeyBindings.KEY_FIRE)
										|| keys.isPressed(KeyBindings.KEY_BACK)) {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
									// The first key press sets exitStep to 2. A second press,
									// while exitPhase is still 0, sets exitPhase to 1, resets the
									// goal and player bodies and hides the shadow.
									if (exitPhase == 0) {
										if (exitStep == 2) {
											exitPhase = 1;
											if (goalBody != null) {
												goalBody.reset();
											}
											playerBody.reset();
											shadowMesh.setRenderingEnable(false);
										} else {
											exitStep = 2;
										}
									}
								}
								// Rising phases 2 to 54: the meshes move up by exitLift each
								// frame. exitLift grows by 8 at phases 10, 20, 30, 40 and 50, so
								// the climb speeds up to 40 units per frame.
								if (exitPhase > 1) {
									if (goalBody != null) {
										goalBody.setTarget(ballTarget, false);
										models[13].nodes[0].translate(0.0F, exitLift, 0.0F);
										goalMesh.translate(0.0F, exitLift, 0.0F);
										if (altBall) {
											altBallMesh.translate(0.0F, exitLift, 0.0F);
										} else {
											ballMesh.translate(0.0F, exitLift, 0.0F);
										}
									}
									if (exitPhase % 10 == 0) {
										exitLift += 8;
									}
									if (bonusFlag != 0) {
									}
									ballTarget.y += (float) exitLift;
									exitPhase++;
									// Phase 55 ends the sequence. The counters reset, the next
									// level is selected (10 wraps to 1), and a new level is
									// unlocked only when the finished level is the current highest
									// one.
									if (exitPhase == 55) {
										exitPhase = 0;
										stopMusic();
										exitLift = 0;
										exitRotation = 0.0F;
										spinAngle = 0.0F;
										bonusFlag = 0;
										selectedLevel++;
										if (selectedLevel == 11) {
											selectedLevel = 1;
										}
										// For example, finishing world 2 level 4 unlocks the next
										// level only if maxUnlockedLevel is 14.
										if (worldIndex == 1 && levelIndex == maxUnlockedLevel
												|| worldIndex == 2 && levelIndex + 10 == maxUnlockedLevel
												|| worldIndex == 3 && levelIndex + 20 == maxUnlockedLevel) {
											maxUnlockedLevel++;
											settings[1] = maxUnlockedLevel;
										}
										playerBody.reset();
										shadowBody.reset();
										// A new record needs time left and an elapsed time,
										// totalTime - remainingTime, below the stored best. A
										// record opens name entry with 'AAAA'; otherwise the run
										// ends here after the last level of world 3.
										if (levelIndex == 10 && worldIndex == 3) {
											if (totalTime - remainingTime < bestTimes[(worldIndex - 1) * 10 + levelIndex]
													&& remainingTime > 0) {
												bestTimes[(worldIndex - 1) * 10 + levelIndex] = (byte) (totalTime - remainingTime);
												// The score slot receives 99 - timer.
												bestScores[(worldIndex - 1) * 10 + levelIndex] = (byte) (99 - timer);
												cursorPos = 0;
												nameEntry = "AAAA";
												keys.clearKeys();
												gameState = 15;
												menu.setLabels(nameEntryItems, null, ResourceCache.getText(softKeyLabels[4]), "");
											} else {
												clearSpawned();
												loadSaveData();
												levelIndex = 0;
												gameState = 18;
											}
										} else {
											try {
												clearSpawned();
												// Before the next level loads, finishing level 10 of
												// world 1 loads world 2's data, and finishing level
												// 10 of world 2 saves it and loads world 3's. Any
												// error is recorded in errorText.
												if (levelIndex == 10 && worldIndex == 1) {
													loadWorldData((byte) 2);
												} else if (levelIndex == 10 && worldIndex == 2) {
													saveWorldData((byte) 2);
													loadWorldData((byte) 3);
												}
											} catch (Exception e) {
												errorText = " LevelUp Reshuff " + e;
											}
											if (totalTime - remainingTime < bestTimes[(worldIndex - 1) * 10 + levelIndex]
													&& remainingTime > 0) {
												bestTimes[(worldIndex - 1) * 10 + levelIndex] = (byte) (totalTime - remainingTime);
												bestScores[(worldIndex - 1) * 10 + levelIndex] = (byte) (99 - timer);
												highlightCount = 3;
												cursorPos = 0;
												nameEntry = "AAAA";
												keys.clearKeys();
												gameState = 15;
												menu.setLabels(nameEntryItems, null, ResourceCache.getText(softKeyLabels[4]), "");
											} else {
												System.gc();
												gameState = 14;
												loadStep = -1;
												levelStarting = true;
												runState();
											}
										}
									}
								}
								// The camera first backs off by 5 units per frame up to 145 (9
								// frames from 100, for example); only after that does the exit
								// orbit start.
								if (cameraDistance < 145) {
									cameraDistance += 5;
									resetCamera();
									exitRotation = cameraAngle;
								} else if (exitPhase == 0 || exitPhase == 1) {
									// While waiting, exitRotation gains 5 degrees per frame, so a
									// full turn takes 72 frames. At the end of a turn in phase 1,
									// the goal body is aimed at the exit position and phase 2
									// begins.
									exitRotation += 5.0F;
									if (exitRotation % 360.0F == 0.0F) {
										exitRotation = 0.0F;
										if (exitPhase == 1) {
											ballTarget = infoReader.getPosition(exitIndex);
											goalBody.setTarget(ballTarget, (byte) 2);
											exitPhase++;
										}
									}
									// The ball mesh bobs in steps of 0.25, and bounceOffset wraps
									// from above 2 back to -2.
									bounceOffset = (float) (bounceOffset + 0.25);
									if (bounceOffset > 2.0F) {
										bounceOffset = -2.0F;
									}
									if (altBall) {
										altBallMesh.translate(0.0F, bounceOffset, 0.0F);
									} else {
										ballMesh.translate(0.0F, bounceOffset, 0.0F);
									}
									// The background scrolls 5 pixels left per frame, and the
									// camera is placed at offset 145 between two yaw adjustments
									// by cameraYawOffset.
									backgroundScroll -= 5;
									background.setCrop(backgroundScroll, backgroundScrollY, screenWidth, screenHeight);
									camera.setYaw(cameraYawOffset);
									camera.setOffset(145.0F, 5.0F);
									camera.setYaw(-(float) cameraYawOffset);
								}
								if (exitPhase == 0) {
								}
								// tick receives frameTime in milliseconds here, because only the
								// gameplay branch converts it to seconds.
								tick(frameTime);
								// Tiles keep animating on this screen: visible ones are activated
								// and ticked, and hidden ones are deactivated.
								for (int i = 0; i < tileCount; i++) {
									if (tiles[i].isVisible()) {
										toggleItemVisibility(i);
										if (!tiles[i].body.active) {
											tiles[i].body.activate();
										}
										tiles[i].body.tick();
									} else {
										tiles[i].body.deactivate();
									}
								}
							} else if (gameState == 7) {
								// The about screen, the state-18 screen and level selection all
								// return to the main menu on action, resetting menuPage and the
								// six slide values.
								if (keys.isPressed(KeyBindings.KEY_ACTION)) {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									menuPage = 1;
									for (int i = 0; i < 6; i++) {
										menuSlide[i] = -55;
									}
									gameState = 3;
									menu.setLabels(mainMenuItems, null, "", "");
								}
							} else if (gameState == 18) {
								if (keys.isPressed(KeyBindings.KEY_ACTION)) {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									menuPage = 1;
									for (int i = 0; i < 6; i++) {
										menuSlide[i] = -55;
									}
									gameState = 3;
									menu.setLabels(mainMenuItems, null, "", "");
								}
							} else if (gameState == 9) {
								if (keys.isPressed(KeyBindings.KEY_ACTION)) {
									KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
									menuPage = 1;
									for (int i = 0; i < 6; i++) {
										menuSlide[i] = -55;
									}
									gameState = 3;
									menu.setLabels(mainMenuItems, null, "", "");
								}
							} else if (gameState == 11) {
								// Quit confirmation: action cancels back to the screen given by
								// menuOrigin: 1 goes to the pause menu, 2 to level complete, and
								// anything else to the main menu.
								if (!keys.isPressed(KeyBindings.KEY_FIRE) && !keys.isPressed(KeyBindings.KEY_SELECT)
										&& !keys.isPressed(KeyBindings.KEY_BACK)) {
									if (keys.isPressed(KeyBindings.KEY_ACTION)) {
										KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
										if (menuOrigin == 1) {
											System.gc();
											menu.setLabels(pauseMenuItems, null, ResourceCache.getText(softKeyLabels[0]), "");
											menu.setHint(100, "");
											menu.setHint(3, ResourceCache.getText(settings[2]));
											gameState = 10;
										} else if (menuOrigin == 2) {
											System.gc();
											gameState = 12;
											menu.setLabels(levelCompleteItems, null, ResourceCache.getText(103), "");
										} else {
											menuPage = 1;
											for (int i = 0; i < 6; i++) {
												menuSlide[i] = -55;
											}
											gameState = 3;
											menu.setLabels(mainMenuItems, null, "", "");
										}
									}
								} else {
									KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
									KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
									KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
									try {
										// Confirming: origin 5 releases resources and destroys the
										// MIDlet. Origins 1 and 2 save the current world, reset
										// the camera, reload saved data and return to the main
										// menu. Other origins do nothing.
										if (menuOrigin != 1 && menuOrigin != 2) {
											if (menuOrigin == 5) {
												releaseResources();
												this.midlet.destroyApp(true);
											}
										} else {
											clearSpawned();
											if (worldIndex == 2) {
												saveWorldData((byte) 2);
											} else if (worldIndex == 3) {
												saveWorldData((byte) 3);
											}
											startRotation(0.0F, 360.0F - cameraAngle, 95);
											// Leaving free camera mode restores the normal camera:
											// either the orbit around ballTarget or the default
											// orientation.
											if (freeCamera) {
												freeCamera = false;
												cameraTicks = 0;
												cameraAngle = 0.0F;
												orbitStep = 0;
												camera.reset();
												camera.setPosition(ballTarget.x, ballTarget.y + cameraDistance,
														ballTarget.z + cameraDistance);
												if (orbitCamera) {
													cameraAngle = savedCameraAngle;
													cameraDelta.x = ballTarget.x - cameraPos.x;
													cameraDelta.z = ballTarget.z - cameraPos.z;
													// The orbit radius is the horizontal distance from
													// camera to ball; for example, dx 30 and dz 40 give
													// 50.
													orbitRadius = (float) Math.sqrt((double) cameraDelta.x * cameraDelta.x
															+ cameraDelta.z * cameraDelta.z);
													camera.setOffset(orbitRadius, cameraAngle);
													camera.setYaw(-(float) cameraYawOffset);
													cameraDelta.x = 0.0F;
													cameraDelta.y = 0.0F;
													cameraDelta.z = 0.0F;
													orbitState = 0;
												} else {
													m3gCamera.setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
													camera.setDefault();
													camera.setYaw(-(float) cameraYawOffset);
												}
											}
											loadSaveData();
											levelIndex = 0;
											menuPage = 1;
											for (int i = 0; i < 6; i++) {
												menuSlide[i] = -55;
											}
											gameState = 3;
											menu.setLabels(mainMenuItems, null, "", "");
										}
									} catch (Exception e) {
										errorText = " QUit " + e;
									}
								}
							} else if (gameState != 16) {
								// State 20: a confirm key retries the level by restarting it,
								// resetting objects and rerunning runState from loadStep 7 in
								// state 14, and any exception there is dropped. Action goes to
								// level selection instead.
								if (gameState == 20) {
									if (keys.isPressed(KeyBindings.KEY_FIRE) || keys.isPressed(KeyBindings.KEY_SELECT)
											|| keys.isPressed(KeyBindings.KEY_BACK)) {
										int step = 0;
										try {
											shadowMesh.setRenderingEnable(false);
											gameState = 14;
											restartLevel();
											step++;
											resetObjects();
											step++;
											loadStep = 7;
											runState();
										} catch (Exception e) {
										}
									}
									if (keys.isPressed(KeyBindings.KEY_ACTION)) {
										KeyBindings.pressed[KeyBindings.KEY_ACTION] = false;
										clearSpawned();
										loadSaveData();
										levelIndex = 0;
										prepareLevelSelect();
										gameState = 9;
										nameEntry = "";
										selectedLevel = 1;
										menu.setLabels(levelSelectItems, null, "", ResourceCache.getText(softKeyLabels[1]));
										menu.setHint(100, "");
									}
								} else if (gameState == -200) {
									// State -200 passes straight to gameplay on its first frame,
									// consuming any fire or select press.
									if (keys.isPressed(KeyBindings.KEY_FIRE) || keys.isPressed(KeyBindings.KEY_SELECT)) {
										keys.clearKeys();
									}
									gameState = 2;
								}
							} else if (keys.isPressed(KeyBindings.KEY_FIRE) || keys.isPressed(KeyBindings.KEY_SELECT)
									|| keys.isPressed(KeyBindings.KEY_BACK)) {
								// Reached only in state 16. A confirm key computes the ball target
								// with frameTime still in milliseconds, stops the music, clears
								// timerState and opens the state-20 menu, returning before
								// refresh.
								KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
								KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
								KeyBindings.pressed[KeyBindings.KEY_BACK] = false;
								shadowMesh.setRenderingEnable(false);
								try {
									ballTarget = physics.computeTarget(ball, frameTime);
								} catch (Exception e) {
									errorText = " TimeUp " + e;
								}
								stopMusic();
								timerState = 0;
								gameState = 20;
								menu.setLabels(timeUpItems, null, ResourceCache.getText(2), ResourceCache.getText(3));
								return;
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Runs after every menu frame that did not return early, including frames where an
			// exception was swallowed.
			menu.refresh();
		} else {
			// The movement flags are cleared each frame and stay false unless something sets them
			// later in the frame, before effects.update reads them.
			moveLeft = false;
			moveRight = false;
			moveForward = false;
			moveBack = false;
			// In this method, origin 5 is set only by the main menu's quit entry, and gameplay
			// does nothing while it holds.
			if (menuOrigin == 5) {
				return;
			}
			cameraPos = camera.getPosition();
			// Free camera mode replaces the whole gameplay step with updateCamera2.
			if (freeCamera) {
				updateCamera2();
				return;
			}
			try {
				updateInput();
				float spin = 0.0F;
				int nextSurface = 100;
				try {
					// frameCount cycles through 0..60.
					frameCount++;
					if (frameCount > 60) {
						frameCount = 0;
					}
					// From here on frameTime is in seconds (20 ms becomes 0.02), and stateTime
					// accumulates it.
					frameTime *= 0.001F;
					stateTime += frameTime;
					if (!freeCamera) {
						// spin is the length of the rotation vector taken modulo 360; for example,
						// rotation (3, 4, 0) gives 5.
						spin = ball.rotation.x * ball.rotation.x + ball.rotation.y * ball.rotation.y
								+ ball.rotation.z * ball.rotation.z;
						spin = (float) Math.sqrt(spin) % 360.0F;
						ballState = ball.getState();
						int contact = ball.contactId;
						// Contact id 100 skips the lookup and leaves nextSurface at 100; a surface
						// of type 2 under the ball marks it as on a ramp.
						if (contact != 100) {
							nextSurface = infoReader.getType(contact);
						}
						if (nextSurface == 2) {
							onRamp = true;
						} else {
							onRamp = false;
						}
						// ballState 100 forces surfaceType to 100. The values 266, 272, 120 and
						// 100 skip the lookup, so surfaceType keeps its previous value for them.
						if (ballState == 100) {
							surfaceType = 100;
						}
						if (ballState != 266 && ballState != 272 && ballState != 120 && ballState != 100) {
							surfaceType = infoReader.getType(ballState);
						}
					}
				} catch (Exception e) {
				}
				// On surface type 2, the alternate ball records the height where its fall started
				// and trims bounceOffset as fallDistance passes 30 and 42. Any other surface
				// clears that start height and restores offset 6.5 and radius 28.
				if (altBall) {
					if (surfaceType == 2) {
						if (fallStartY == 0.0F) {
							fallStartY = ballTarget.y;
						}
						fallDistance = ballTarget.y - fallStartY;
						if (fallDistance > 42.0F && bounceOffset > 0.5) {
							bounceOffset = 0.0F;
						} else if (fallDistance > 30.0F && bounceOffset > 2.0F) {
							bounceOffset -= 0.75F;
						}
						if (bounceOffset > 5.0F) {
							bounceOffset -= 0.45F;
						}
					} else {
						if (fallStartY != 0.0F) {
							fallStartY = 0.0F;
						}
						if (altBall) {
							bounceOffset = 6.5F;
							ballRadius = 28;
						} else {
							bounceOffset = 8.5F;
							ballRadius = 40;
						}
					}
				}
				// Each element group is updated only when its count is positive, and several only
				// outside free camera mode.
				if (emitterCount > 0) {
					updateEmitters();
				}
				if (effects != null && !freeCamera) {
					effects.update(ball, moveLeft, moveRight, moveForward, moveBack, surfaceType);
				}
				if (tileCount > 0) {
					updateTiles();
				}
				cameraDelta.x = 0.0F;
				cameraDelta.y = 0.0F;
				cameraDelta.z = 0.0F;
				updateElements();
				if (fallingTileCount > 0 && !freeCamera) {
					updateFallingTiles();
				}
				if (moverCount > 0 && !freeCamera) {
					updateMovers();
				}
				// The body groups update in a fixed order: player update, shadow render, then late
				// updates for the front, middle and back groups.
				playerBody.update();
				shadowBody.render();
				frontBody.lateUpdate();
				middleBody.lateUpdate();
				backBody.lateUpdate();
				if (!freeCamera) {
					checkCollisions();
					if (hasCutscene && cutsceneState == 0 && !customCamera) {
						startCutscene();
					}
					if (levelData.pending > 0) {
						updatePending();
					}
				}
				// onTargetReached runs on every frame where ballState equals targetState, not only
				// the first.
				if (ballState == targetState) {
					onTargetReached();
				}
				if (crateCount != 0 || pushBlockCount != 0 && !freeCamera) {
					try {
						resolveCrates();
						updateCrates();
					} catch (Exception e) {
						// A crate exception is printed and recorded, but the rest of the frame
						// still runs.
						System.out.println("Can3d Phys  crate Handler " + e);
						errorText = " Crate " + e;
					}
				}
				// The ball mesh follows the physics only while the ball is grounded and no
				// cutscene, custom camera, orbit, free camera or freeze is active; otherwise
				// ballTarget keeps its last value.
				if (ball.isOnGround() && cutsceneState == 0 && !customCamera && orbitState == 0 && !freeCamera
						&& !frozen) {
					ballTarget = physics.computeTarget(ball, frameTime);
					ballSprite.setPosition(ballTarget);
					ballSprite.setRotation(ball.rotation);
					syncBall();
				}
				checkFinish();
				// Entering surface 19 toggles the mode once; standing on types 0 to 3 re-arms the
				// latch.
				if (surfaceType == 19 && !switchLatched) {
					switchLatched = true;
					toggleMode();
				} else if (surfaceType != 13 && surfaceType >= 0 && surfaceType <= 3) {
					switchLatched = false;
				}
				if (surfaceType == 100) {
					updateFallTimer();
				}
				// The checkpoint records ballState on surface types 0, 1 and 3.
				if (surfaceType >= 0 && surfaceType < 4 && surfaceType != 2) {
					checkpoint = ballState;
				}
				// On specific levels, certain checkpoint values are moved to earlier ones; for
				// example, world 3 level 5 turns 22 into 20 and 13 into 11.
				if (worldIndex == 1 && levelIndex == 6 && checkpoint == 7) {
					checkpoint = 1;
				}
				if (worldIndex == 3) {
					if (worldIndex == 3 && levelIndex == 10 && checkpoint == 6) {
						checkpoint = 5;
					}
					if (worldIndex == 3 && levelIndex == 3 && checkpoint == 15) {
						checkpoint = 14;
					}
					if (worldIndex == 3 && levelIndex == 4 && checkpoint == 8) {
						checkpoint = 7;
					}
					if (worldIndex == 3 && levelIndex == 5 && checkpoint == 22) {
						checkpoint = 20;
					}
					if (worldIndex == 3 && levelIndex == 5 && checkpoint == 13) {
						checkpoint = 11;
					}
				}
				// The goal model and goal mesh each turn 2 degrees per frame, making a full turn
				// every 180 frames.
				models[13].nodes[0].postRotate(2.0F, 0.0F, 1.0F, 0.0F);
				goalMesh.postRotate(2.0F, 0.0F, 0.0F, 1.0F);
				int height = (int) ball.height;
				// the shadow shrinks as the ball rises
				if (!altBallMesh.isRenderingEnabled() && !ballMesh.isRenderingEnabled() || height == 1000 || ball.hidden
						|| surfaceType == 6 || surfaceType == 8 || surfaceType == 10 || surfaceType == 12
						|| nextSurface == 6 || nextSurface == 8 || nextSurface == 10 || nextSurface == 12) {
					shadowMesh.setRenderingEnable(false);
				} else {
					shadowMesh.setRenderingEnable(true);
					// On flat ground the shadow lies flat and shrinks in steps with height: height
					// 12 gives scale 0.8, and anything above 19 gives 0.55.
					if (!onRamp) {
						shadowMesh.setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
						if (height <= 7) {
							shadowMesh.setScale(1.0F, 1.0F, 1.0F);
						} else if (height <= 10) {
							shadowMesh.setScale(0.95F, 1.0F, 0.95F);
						} else if (height <= 13) {
							shadowMesh.setScale(0.8F, 1.0F, 0.8F);
						} else if (height <= 16) {
							shadowMesh.setScale(0.7F, 1.0F, 0.7F);
						} else if (height <= 19) {
							shadowMesh.setScale(0.65F, 1.0F, 0.65F);
						} else {
							shadowMesh.setScale(0.55F, 1.0F, 0.55F);
						}
					} else {
						// On a ramp, the shadow is tilted 20 degrees according to ball.angle: 0 or
						// 360 tilts about X, 90 negatively about Z, 180 negatively about X, and
						// 270 about Z. Other angles keep the previous orientation, and scaling
						// matches flat ground.
						if (ball.angle != 0.0F && ball.angle != 360.0F) {
							if (ball.angle == 90.0F) {
								shadowMesh.setOrientation(-20.0F, 0.0F, 0.0F, 1.0F);
							} else if (ball.angle == 180.0F) {
								shadowMesh.setOrientation(-20.0F, 1.0F, 0.0F, 0.0F);
							} else if (ball.angle == 270.0F) {
								shadowMesh.setOrientation(20.0F, 0.0F, 0.0F, 1.0F);
							}
						} else {
							shadowMesh.setOrientation(20.0F, 1.0F, 0.0F, 0.0F);
						}
						if (height <= 7) {
							shadowMesh.setScale(1.0F, 1.0F, 1.0F);
						} else if (height <= 10) {
							shadowMesh.setScale(0.95F, 1.0F, 0.95F);
						} else if (height <= 13) {
							shadowMesh.setScale(0.8F, 1.0F, 0.8F);
						} else if (height <= 16) {
							shadowMesh.setScale(0.7F, 1.0F, 0.7F);
						} else if (height <= 19) {
							shadowMesh.setScale(0.65F, 1.0F, 0.65F);
						} else {
							shadowMesh.setScale(0.55F, 1.0F, 0.55F);
						}
					}
				}
				boolean onGround = ball.isOnGround();
				// The shadow sits 5 units above ball.position.y at the ball's horizontal position,
				// and the visible ball is drawn 2 units above ballTarget unless it is hidden.
				shadowMesh.setTranslation(ballTarget.x, ball.position.y + 5.0F, ballTarget.z);
				if (altBall) {
					if (!ball.hidden) {
						altBallMesh.setTranslation(ballTarget.x, ballTarget.y + 2.0F, ballTarget.z);
					} else {
						altBallMesh.setTranslation(ballTarget.x, ballTarget.y, ballTarget.z);
					}
					// While grounded, the mesh rotates by spin when rollFactor is under 1 and spin
					// is non-zero, and by a fixed 2 degrees otherwise; the alternate ball also
					// needs spin above zero to rotate at all.
					if ((ball.spinAxis.x != 0.0F || ball.spinAxis.y != 0.0F || ball.spinAxis.z != 0.0F) && spin > 0.0F) {
						if (spin != 0.0F && rollFactor < 1.0 && onGround) {
							altBallMesh.preRotate(spin, ball.spinAxis.x, ball.spinAxis.y, ball.spinAxis.z);
						} else if (onGround) {
							altBallMesh.preRotate(2.0F, ball.spinAxis.x, ball.spinAxis.y, ball.spinAxis.z);
						}
					}
				} else {
					if (!ball.hidden) {
						ballMesh.setTranslation(ballTarget.x, ballTarget.y + 2.0F, ballTarget.z);
					} else {
						ballMesh.setTranslation(ballTarget.x, ballTarget.y, ballTarget.z);
					}
					if (ball.spinAxis.x != 0.0F || ball.spinAxis.y != 0.0F || ball.spinAxis.z != 0.0F) {
						if (spin != 0.0F && rollFactor < 1.0 && onGround) {
							ballMesh.preRotate(spin, ball.spinAxis.x, ball.spinAxis.y, ball.spinAxis.z);
						} else if (onGround) {
							ballMesh.preRotate(2.0F, ball.spinAxis.x, ball.spinAxis.y, ball.spinAxis.z);
						}
					}
				}
				// trailIndex cycles through 0..10 for the alternate ball and 0..4 otherwise.
				if (trailEnabled && cutsceneState == 0 && !freeCamera && hasCutscene && !customCamera) {
					updateVisibility(onGround);
					trailIndex++;
					if (altBall) {
						if (trailIndex > 10) {
							trailIndex = 0;
						}
					} else if (trailIndex > 4) {
						trailIndex = 0;
					}
				}
				// Camera priority: the death cut first, then the fade, then the custom camera, and
				// finally resetCamera.
				if (!freeCamera) {
					if (ball.dead && surfaceType != 2) {
						deathFrames++;
					}
					if (deathFrames > 0) {
						playCameraCut();
					} else if (fadeAlpha != 100 && !fadeDone) {
						fadeCamera();
					} else if (customCamera) {
						updateCamera();
					} else {
						resetCamera();
					}
					// A non-zero backgroundScroll shifts the background crop horizontally, with
					// the vertical crop fixed at 0.
					if (backgroundScroll != 0) {
						background.setCrop(backgroundScroll, 0, screenWidth, screenHeight);
					}
				}
				// Falling objects are updated first and then animated, in that order, only while
				// any exist.
				if (fallingCount > 0) {
					updateFalling();
					animateFalling();
				}
			} catch (Exception e) {
				// Any exception in the gameplay step is recorded with the tag " Trans " and ends
				// that frame's work.
				errorText = " Trans " + e;
			}
		}
	}
}
