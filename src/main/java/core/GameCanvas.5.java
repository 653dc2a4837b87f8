/*
 * Runs one level of a 3D ball game on an MIDP Canvas with an M3G scene. applyJoints pushes the
 * player ball and both actor arrays out of the level's barrels, its jointsB and the decoy, passing
 * each separation vector to applyCollision. handleInput turns key state into camera zoom and
 * turns, impulses on the ball, and the switch to the menu, which also tears down the music player.
 * updateCamera2 plays a scripted camera sequence while ready is set and then rebuilds the camera
 * for normal play. The methods share the temp scratch vector, gameTimer as the camera distance,
 * and the flags ready, showHelp and actionLocked; gameState 10 marks that the menu is showing.
 */
package core;

import com.BodyGroup;
import com.Camera2;
import com.Joint;
import com.KeyBindings;
import com.LevelData;
import com.LevelData2;
import com.Menu;
import com.TextDraw;
import com.Vec3;

import elems.Actor;
import elems.Tile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

/**
 * Most state lives in package or public fields that other classes read and write, while
 * screenWidth, screenHeight, gameState, keys and the camera rig vectors are static and shared by
 * all instances.
 */
public class GameCanvas extends Canvas {
    Player musicPlayer;
    private byte musicEnabled;
    public static int screenWidth;
    public static int screenHeight;
    public static byte gameState;
    private static float cameraAngle2;
    private float accelX;
    private byte delt = 0;
    String errorText = "";
    private Image backImage;
    private Image Blue;
    public Image f1NormalImage;
    public Graphics3D graphics3D;
    public static KeyBindings keys;
    public Camera2 camera;
    public Vec3 cameraPos;
    /**
     * Scratch vector shared by all three methods; it is overwritten by the results of pushOut and
     * reaction, and each user sets it back to zero afterwards.
     */
    private Vec3 temp;
    Camera camera2;
    Light light;
    /**
     * Direction and fire keys give an impulse only while this stays below 0.5.
     */
    public float impactLevel = 0.0F;
    public int bonusValue;
    public boolean actionLocked = false;
    public boolean levelsLocked = true;
    /**
     * Works as the camera distance: updateCamera2 adds it to both the y and z offsets. The zoom
     * keys move it in steps of 3 and stop once it reaches 145 or 50, so 143 can still step to 146.
     */
    private int gameTimer;
    public int animFrame;
    public boolean initialized = false;
    public byte followballtime = 0;
    public boolean actionDone = false;
    public boolean pause = false;
    public boolean altLayout;
    public boolean showHelp = false;
    public byte counter = 0;
    /**
     * The value 100 means no view point is chosen; any other value indexes levelData.viewPoints in
     * updateCamera2.
     */
    public byte updatetime = 100;
    /**
     * Action keys are read only while this is 0.
     */
    public int stateTimer = 0;
    public boolean firstTime = true;
    public int levelIndex2 = 0;
    public int hitCount = 0;
    /**
     * The fire keys set this to 5 together with animating; while animating stays true, fire is
     * ignored.
     */
    public int lockFrames = 0;
    public boolean animating = false;
    /**
     * Table of 31 values with entry 0 set to 0, so valid indexes run from 0 to 30.
     */
    public static final int[] levelTargets = new int[] { 0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 60, 50, 70, 160, 60, 120, 80, 110, 100, 130, 160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200 };
    LevelData2 levelInfo;
    boolean ready;
    int frameIndex;
    Mesh backgroundMesh;
    LevelData levelData;
    BallController controller;
    Ball player;
    Actor[] actorsA;
    Actor[] actorsB;
    Joint ballSprite;
    Joint decoy;
    Joint[] barrels;
    Joint[] jointsB;
    BodyGroup bodyGroup;
    BodyGroup animTicker;
    float orbitOffset;
    float speed;
    float distance;
    boolean dead;
    int countA;
    int countB;
    int tileCount;
    Tile[] tiles;
    public int cropX;
    public int selection;
    public int energy;
    int coins;
    boolean isBallLocked;
    private Vec3 cameraOffset;
    Background background;
    private final byte viewMode;
    private byte angleStep;
    private int recoilTimer;
    private int hitIndex;
    public static Vec3 cameraRig;
    public static Vec3 cameraRigY;
    /**
     * When updateCamera2 finds this equal to 7, it opens the menu.
     */
    public static byte cheatFlag = 0;
    /**
     * Entry 2 is the text id that TextDraw.getText turns into menu hint slot 3.
     */
    public static byte[] checkpointCodes = new byte[] { 2, 1, 98 };
    public byte[] dataBuffer;
    private byte[] labelIds;
    public byte[] menuCodes;
    Menu menu;
    float ballX;
    SpriteGroup[] bossParts;
    boolean attackPressed;
    boolean ready2;
    boolean isSelected;
    boolean isGrounded;
    public int frameCount;
    boolean cameraReady;
    int cooldown;

    // Resolves contacts of the ball and the actors with the level joints
    public void applyJoints() {
        int n = 0;
        // The barrel pass runs only when the level has barrels and no script is playing. For each
        // barrel it tests the ball, then the first countA entries of actorsA and the first countB
        // entries of actorsB. A zero-length push vector is skipped, so a touch with no overlap
        // adds no collision.
        if (levelData.barrelCount > 0 && !ready) {
            for (int i = 0; i < levelData.barrelCount; i++) {
                temp.x = 0.0F;
                temp.y = 0.0F;
                temp.z = 0.0F;
                n = 0;

                if (barrels[i].collidesWith(ballSprite)) {
                    // pushOut returns the vector that moves the ball out of the barrel, and temp
                    // now refers to that returned object.
                    temp = barrels[i].pushOut(ballSprite);

                    if (temp.length() != 0) {
                        player.applyCollision(temp);
                    }
                } else
                    barrels[i].clearContact();

                for (int j = 0; j < countA; j++) {
                    temp.x = 0.0F;
                    temp.y = 0.0F;
                    temp.z = 0.0F;
                    n = 0;

                    if (barrels[i].collidesWith(actorsA[j].joint)) {
                        temp = barrels[i].pushOut(actorsA[j].joint);

                        if (temp.length() != 0) {
                            actorsA[j].body.applyCollision(temp);
                        }
                    }
                }
                for (int j = 0; j < countB; j++) {
                    temp.x = 0.0F;
                    temp.y = 0.0F;
                    temp.z = 0.0F;
                    n = 0;

                    if (barrels[i].collidesWith(actorsB[j].joint)) {
                        temp = barrels[i].pushOut(actorsB[j].joint);

                        if (temp.length() != 0) {
                            actorsB[j].body.applyCollision(temp);
                        }
                    }
                }

                temp.x = 0.0F;
                temp.y = 0.0F;
                temp.z = 0.0F;
            }
        }
        // This pass works like the barrel pass, but it tests the ball with touches and the actors
        // with collidesWith, and reaction supplies the push vector in both cases.
        if (levelData.jointCount > 0 && !ready) {
            for (int i = 0; i < levelData.jointCount; i++) {
                n = 0;

                if (jointsB[i].touches(ballSprite)) {
                    temp = jointsB[i].reaction(ballSprite);

                    if (temp.length() != 0) {
                        player.applyCollision(temp);
                    }
                }
                for (int j = 0; j < countA; j++) {
                    temp.x = 0.0F;
                    temp.y = 0.0F;
                    temp.z = 0.0F;
                    n = 0;

                    if (jointsB[i].collidesWith(actorsA[j].joint)) {
                        temp = jointsB[i].reaction(actorsA[j].joint);

                        if (temp.length() != 0) {
                            actorsA[j].body.applyCollision(temp);
                        }
                    }
                }

                for (int j = 0; j < countB; j++) {
                    temp.x = 0.0F;
                    temp.y = 0.0F;
                    temp.z = 0.0F;
                    n = 0;

                    if (jointsB[i].collidesWith(actorsB[j].joint)) {
                        temp = jointsB[i].reaction(actorsB[j].joint);

                        if (temp.length() != 0) {
                            actorsB[j].body.applyCollision(temp);
                        }
                    }
                }
            }
        }
        n = 0;
        // The decoy is tested against the ball on every call, even while ready is set or the level
        // counts are zero.
        if (decoy.overlaps(ballSprite)) {
            temp = decoy.reaction(ballSprite);

            if (temp.length() != 0) {
                player.applyCollision(temp);
            }
        }
        // The scratch vector is left at zero, so whichever method uses temp next starts clean.
        temp.x = 0.0F;
        temp.y = 0.0F;
        temp.z = 0.0F;
    }

    public void handleInput() {

        try {

            // Action keys count only when speed is above 1, stateTimer is 0 and no script is
            // playing. The else-if chain acts on only the first matching key in its order, so
            // holding UP and LEFT together applies only the UP impulse.
            if (speed > 1.0F && stateTimer == 0 && !this.ready) {

                if (keys.isPressed(KeyBindings.KEY_ZOOM_OUT)) {

                    // Move the camera farther away
                    if (gameTimer < 145) gameTimer += 3;

                } else if (keys.isPressed(KeyBindings.KEY_ZOOM_IN)) {

                    // Move the camera closer
                    if (gameTimer > 50) gameTimer -= 3;
                } else if (keys.isPressed(KeyBindings.KEY_TURN_LEFT)) {

                    // Turn the view by -90 degrees
                    if (!actionLocked && !dead && player.groundContacts != 0 && coins > 1 && followballtime == 0) {
                        // actionLocked is set before the turn starts, so a held key cannot start a
                        // second turn until the no-key branch clears the lock. A turn needs ground
                        // contact, more than one coin and followballtime at 0.
                        this.actionLocked = true;
                        // The current camera distance is passed in with the two angle values.
                        startRotation(90f, -90f, this.gameTimer);
                    }
                } else if (keys.isPressed(KeyBindings.KEY_TURN_RIGHT)) {

                    // Turn the view by 90 degrees
                    if (!actionLocked && !dead && player.groundContacts != 0 && coins > 1 && followballtime == 0) {
                        this.actionLocked = true;
                        startRotation(90f, 90f, this.gameTimer);
                    }
                } else if (keys.isPressed(KeyBindings.KEY_UP)) {

                    this.ready2 = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        tiltCameraUp();
                        // The impulse is the static cameraRig, so it uses whatever direction
                        // tiltCameraUp has just left in that shared vector.
                        this.player.applyImpulse(cameraRig);
                        this.actionDone = true;
                    }

                } else if (keys.isPressed(KeyBindings.KEY_UP_ALT)) {
                    this.ready2 = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        tiltCameraUp();
                        this.player.applyImpulse(cameraRig);
                        this.actionDone = true;
                    }

                } else if (keys.isPressed(KeyBindings.KEY_DOWN)) {
                    this.attackPressed = true;
                    tiltCameraDown();
                    this.player.applyImpulse(cameraRig);
                    this.actionDone = true;
                } else if (keys.isPressed(KeyBindings.KEY_DOWN_ALT)) {

                    this.attackPressed = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        tiltCameraDown();
                        this.player.applyImpulse(cameraRig);
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_LEFT)) {

                    this.isSelected = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        panCameraLeft();
                        // The sideways keys push along cameraRigY, which panCameraLeft or
                        // panCameraRight has just updated.
                        this.player.applyImpulse(cameraRigY);
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_LEFT_ALT)) {

                    this.isSelected = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        panCameraLeft();
                        this.player.applyImpulse(cameraRigY);
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_RIGHT)) {

                    this.isGrounded = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        panCameraRight();
                        this.player.applyImpulse(cameraRigY);
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_RIGHT_ALT)) {

                    this.isGrounded = true;

                    if (!this.player.busy && impactLevel < 0.5F) {
                        panCameraRight();
                        this.player.applyImpulse(cameraRigY);
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_LOCK)) {

                    // Toggle the ball lock
                    if (this.isBallLocked) this.isBallLocked = false;
                    else this.isBallLocked = true;
                } else if (keys.isPressed(KeyBindings.KEY_FIRE) && !this.actionLocked) {

                    // Push the ball upward
                    if (!this.player.busy && impactLevel < 0.5F && this.energy != 100 && !this.animating) {
                        // Fire needs a ball that is not busy, a low impactLevel, energy other than
                        // exactly 100, and no launch animation already running.
                        this.actionLocked = true;

                        // altLayout chooses the weaker upward push, 175 instead of 575, with no
                        // sideways part.
                        if (!this.altLayout) {
                            this.animating = true;
                            this.lockFrames = 5;
                            this.temp.x = 0.0F;
                            this.temp.y = 575.0F;
                            this.temp.z = 0.0F;
                            this.player.applyImpulse(this.temp);
                        } else {
                            this.animating = true;
                            this.lockFrames = 5;
                            this.temp.x = 0.0F;
                            this.temp.y = 175.0F;
                            this.temp.z = 0.0F;
                            this.player.applyImpulse(this.temp);
                        }
                        // temp is zeroed so the launch vector cannot leak into the next contact or
                        // camera step.
                        this.temp.x = 0.0F;
                        this.temp.y = 0.0F;
                        this.temp.z = 0.0F;
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_SELECT) && keys.isPressed(KeyBindings.KEY_FIRE) && this.levelsLocked) {
                    // This branch can be reached only while KEY_FIRE is held and actionLocked is
                    // true, because with the lock clear the plain fire branch above takes the key
                    // first.
                    System.out.println(" Levels Unlocked");
                    this.levelsLocked = false;
                } else if (keys.isPressed(KeyBindings.KEY_FIRE_ALT) && !this.actionLocked) {

                    // Push the ball upward
                    KeyBindings.pressed[KeyBindings.KEY_FIRE_ALT] = false;

                    if (!this.player.busy && impactLevel < 0.5F && this.energy != 100 && !this.animating) {
                        this.actionLocked = true;

                        if (!this.altLayout) {
                            this.animating = true;
                            this.lockFrames = 5;
                            this.temp.x = 0.0F;
                            this.temp.y = 575.0F;
                            this.temp.z = 0.0F;
                            this.player.applyImpulse(this.temp);
                        } else {
                            this.animating = true;
                            this.lockFrames = 5;
                            this.temp.x = 0.0F;
                            this.temp.y = 175.0F;
                            this.temp.z = 0.0F;
                            this.player.applyImpulse(this.temp);
                        }
                        this.temp.x = 0.0F;
                        this.temp.y = 0.0F;
                        this.temp.z = 0.0F;
                        this.actionDone = true;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_MENU)) {

                    // Open the menu and stop the music
                    KeyBindings.pressed[KeyBindings.KEY_MENU] = false;

                    // The menu is rebuilt from menuCodes with the first label as its title, hint
                    // 100 blank and hint 3 taken from checkpointCodes; gameState 10 then hands
                    // control to the menu.
                    this.menu.reset(this.menuCodes, null, TextDraw.getText(this.labelIds[0]), "");
                    this.menu.setHint(100, "");
                    this.menu.setHint(3, TextDraw.getText(checkpointCodes[2]));
                    gameState = 10;

                    if (musicPlayer != null) {

                        // stop sits in its own try, so deallocate and close still run if stopping
                        // fails. The field is then set to null and musicEnabled to 0, so later
                        // code knows music is off.
                        try {
                            musicPlayer.stop();
                        } catch (Exception un) {
                            System.out.println("  Error Sound Stop" + un);
                        }
                        musicPlayer.deallocate();
                        musicPlayer.close();
                        musicPlayer = null;
                        System.gc();
                        Runtime.getRuntime().gc();
                        this.musicEnabled = 0;

                        try {
                            Thread.sleep(4L);
                        } catch (Exception go) {
                            System.out.println(" Thread Snd Prob " + go);
                        }
                    }
                    // Returning here stops the menu check below from resetting the menu a second
                    // time in the same call.
                    return;
                } else if (keys.isPressed(KeyBindings.KEY_SELECT) || keys.isPressed(KeyBindings.KEY_FIRE)) {
                    // The net effect is that actionLocked ends up true. In this block stateTimer
                    // is always 0, so the 39 reload below does not happen here.
                    this.actionLocked = false;
                    if (!this.actionLocked) {
                        this.actionLocked = true;
                    }

                    if (this.stateTimer > 0) {
                        this.stateTimer = 39;
                    }
                    KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
                    KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
                } else {
                    // Player pressed no action
                    this.actionLocked = false;
                    this.attackPressed = false;
                    this.ready2 = false;
                    this.isSelected = false;
                    this.isGrounded = false;
                }
            }

            // The menu key also works while the keys above are ignored
            if (keys.isPressed(KeyBindings.KEY_MENU)) {

                if (musicPlayer != null) {

                    try {
                        musicPlayer.stop();
                    } catch (Exception un) {
                        System.out.println("  Error Sound Stop" + un);
                    }
                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    System.gc();
                    Runtime.getRuntime().gc();
                    this.musicEnabled = 0;

                    try {
                        Thread.sleep(4L);
                    } catch (Exception go) {
                        System.out.println(" Thread Snd Prob " + go);
                    }
                }

                this.menu.reset(this.menuCodes, null, TextDraw.getText(this.labelIds[0]), "");
                this.menu.setHint(100, "");
                this.menu.setHint(3, TextDraw.getText(checkpointCodes[2]));
                gameState = 10;
                return;
            } else if (keys.isPressed(KeyBindings.KEY_SELECT) || keys.isPressed(KeyBindings.KEY_FIRE)) {
                this.actionLocked = false;
                if (!this.actionLocked) {
                    this.actionLocked = true;
                }

                if (this.stateTimer > 0) {
                    // When stateTimer is running, select or fire reloads it to 39.
                    this.stateTimer = 39;
                }
                KeyBindings.pressed[KeyBindings.KEY_MENU] = false;
            }


        } catch (Exception un) {
            // Any exception thrown while reading input, for example from a missing player or menu,
            // is printed and the rest of this call's input is dropped.
            System.out.println(" Key HaNDLERR" + un);
        }
    }


    public void updateCamera2() {
        try {
            // Does nothing unless a script is playing.
            if (!this.ready) {
                return;
            }

            int n = 0;

            if (showHelp) {

                // In help mode DOWN steps forward once frameIndex is below levelInfo.stepCount; at
                // the end it wraps to 0 without stepping, so with stepCount 3 the value 3 becomes
                // 0. UP goes back but never below 1, and select or fire ends the script.
                if (keys.isPressed(KeyBindings.KEY_DOWN)) {
                    if (frameIndex >= levelInfo.stepCount) {
                        frameIndex = 0;
                    } else {
                        stepScript();
                        frameIndex++;
                    }
                } else if (keys.isPressed(KeyBindings.KEY_UP)) {

                    if (frameIndex > 1) frameIndex--;
                    stepScript();
                } else if (keys.isPressed(KeyBindings.KEY_SELECT) || keys.isPressed(KeyBindings.KEY_FIRE)) {
                    KeyBindings.pressed[KeyBindings.KEY_SELECT] = false;
                    KeyBindings.pressed[KeyBindings.KEY_FIRE] = false;
                    this.ready = false;
                }
            } else stepScript();

            // Spin the decorations
            this.bossParts[13].nodes[0].postRotate(2.0F, 0.0F, 1.0F, 0.0F);
            this.backgroundMesh.postRotate(2.0F, 0.0F, 0.0F, 1.0F);

            // The rest of the method runs only on a call that cleared ready, which makes it a
            // one-time rebuild of the camera for normal play.
            if (ready) return;

            // Reset camera state for next cycle
            this.hitIndex = 0;
            cameraAngle2 = 0.0F;
            this.recoilTimer = 0;
            this.cooldown = 0;
            camera.reset();
            // The camera rises and moves back by gameTimer: with an offset of (0, 10, 20) and
            // gameTimer 100 it is placed at (0, 110, 120).
            camera.setPosition(this.cameraOffset.x, this.cameraOffset.y + (float)gameTimer, this.cameraOffset.z + (float)gameTimer);

            // Update the tiles that the level marks as active
            for (int i = 0; i < tileCount; i++) {
                // Only tiles that the level flags as active update their models.
                if (levelData.tileActive[i]) tiles[i].model.update();
            }

            if (!showHelp) {
                camera2.setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
                camera.align();
                camera.rotate(-angleStep);
                this.cameraReady = true;

                // When paused, the animation frame is reset, the scene refreshed and the player
                // prepared once, and the help-view setup is skipped.
                if (pause) {
                    this.animFrame = 0;
                    refreshRendering();
                    if (!player.isPrepared()) player.prepare();
                    return;
                }
            } else {
                // The help view crops the background at cropX and orbits the camera by accelX. The
                // orbit radius is the x-z distance between cameraOffset and cameraPos: with x and
                // z differences of 6 and 8, the radius is 10.
                background.setCrop(cropX, 0, screenWidth, screenHeight);
                cameraAngle2 = accelX;
                temp.x = cameraOffset.x - cameraPos.x;
                temp.z = cameraOffset.z - cameraPos.z;
                this.distance = (float) Math.sqrt((double) temp.x * temp.x + temp.z * temp.z);
                camera.orbit(this.distance, cameraAngle2);
                camera.rotate(-angleStep);
                temp.x = 0.0F;
                temp.y = 0.0F;
                temp.z = 0.0F;
                // showHelp is cleared, so this setup runs on a single call.
                showHelp = false;

                // Move to the selected view point
                if (updatetime != 100) {
                    // The camera jumps to the chosen view point. If the current angle differs, it
                    // orbits by the difference between the two angles, so 30 and a target of 90
                    // give an orbit of 60, with the angleStep tilt undone before the orbit and
                    // restored after it.
                    int targetAngle = levelData.viewPoints[updatetime].angle;
                    camera.setPosition(levelData.viewPoints[updatetime].position.x, levelData.viewPoints[updatetime].position.y, levelData.viewPoints[updatetime].position.z);

                    // Turn toward the view point's angle
                    if (cameraAngle2 != targetAngle) {
                        camera.rotate(angleStep);
                        camera.orbit(1.0F, targetAngle - cameraAngle2);
                        camera.rotate(-angleStep);
                    }
                }

                // Return to the menu when the flag is 7
                if (cheatFlag == 7) {
                    this.menu.reset(this.menuCodes, null, TextDraw.getText(this.labelIds[0]), "");
                    this.menu.setHint(100, "");
                    this.menu.setHint(3, TextDraw.getText(checkpointCodes[2]));
                    gameState = 10;
                    return;
                }
            }


        } catch (Exception un) {
            // Camera errors are printed and also kept in errorText with a " Cam " prefix.
            System.out.println(" Camera Animation " + un);
            this.errorText = " Cam " + un;
        }
    }
}
