/*
 * Runs a ball game on an M3G canvas: the startup sequence, the loading screen, collectible pickup,
 * the point countdown, one-shot sound cues and teardown. runStartupSequence drives everything
 * first, pumping repaints while the inner LogoScreen draws a progress bar and calls resetState,
 * loadResources and initWorld at fixed steps. After that it waits on keys through the shared
 * static KeyBindings handler. During play, checkPointCollisions spins and collects level points
 * and sets bonusPoints, and updatePoints turns accelY into levelIndex2 and counts down coins.
 * Every sound cue goes through one shared musicPlayer. releaseResources detaches and disposes the
 * scene in a set order.
 */
package core;

import com.BodyGroup;
import com.Joint;
import com.KeyBindings;
import com.LevelData;
import com.Menu;
import com.ResourceCache;
import com.TextDraw;
import com.Vec3;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static World world2;
    /**
     * Static, so every instance shares it. The startup sequence moves it through -1, -2, -22, 0
     * and 3, and updatePoints sets it to 16 when coins run out.
     */
    public static byte gameState;
    /**
     * Records which clip musicPlayer currently holds: 2 bonus, 4 die, 5 strike, 6 exit. It starts
     * at 0, so the first request for any clip always loads it.
     */
    private byte musicId;
    private byte phase = 0;
    private Image cloudBgTile;
    private Image cloudBgStrip;
    private Image backImage;
    private Image buttonImage;
    private Image iconImage;
    private Image frameImage;
    private Image loadingLightImage;
    private Image flashImage2;
    private Image glowImage;
    private Image glightImage;
    private Image arrowImage;
    private Image lightOnImage;
    private Image hudFrame;
    private Image blueEffectImage;
    private Image buttonImage2;
    private Image blinkImage;
    private Image panelImage;
    private Image frameImage2;
    private Image helpImage;
    private Image sliderImage;
    private Image loadingImage;
    public Image f1ActiveImage;
    public Image f1NormalImage;
    private Image gaugeImage;
    private Image2D backBuffer2D;
    public static Graphics frameGraphics;
    public Graphics3D graphics3D;
    public static KeyBindings inputHandler;
    public float accelX = 0.0F;
    public float cameraAngle = 0.0F;
    private int timeLimit;
    public boolean playing = false;
    public boolean paused = false;
    public int ballCount = 1;
    public int levelIndex2 = 0;
    public int hitCount = 0;
    /**
     * Static and shared across instances; releaseResources sets it to null for all of them.
     */
    public static int[] bestTimes;
    public static byte[] bestScores;
    boolean flashing = false;
    byte bounceCount = 0;
    /**
     * Points still waiting to be awarded. A pickup sets or raises it, and while it is nonzero
     * updatePoints skips its accelY step.
     */
    int bonusPoints = 0;
    public int[] attributeValues;
    float[] floatBuffer;
    /**
     * There are 31 entries and entry 0 is 0. checkPointCollisions indexes it as (worldIndex - 1) *
     * 10 + levelIndex3, for example world 2, level 3 gives entry 13, which is 160. updatePoints
     * indexes it by levelIndex3 alone.
     */
    public static final int[] timeLimits = {0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 60, 50, 70, 160, 60, 120, 80, 110, 100, 130, 160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200};
    Texture2D texture;
    Mesh mainMesh;
    Mesh altMesh2;
    Mesh altMesh;
    CompositingMode compositingMode;
    Appearance appearance2;
    Vec3[] frontVerts;
    Vec3[] backVerts;
    Vec3 lastPos;
    Vec3 gravity;
    Mesh backgroundMesh;
    LevelData levelData;
    BallController actorPool;
    Ball player;
    Joint ballSprite;
    Joint[] crateObjects;
    BodyGroup bodyGroup;
    BodyGroup animTicker;
    BodyGroup bumperEffect;
    BodyGroup anchorA;
    BodyGroup anchorB;
    BodyGroup anchorC;
    /**
     * One entry per level point. The value 200 marks a collected point, and checkPointCollisions
     * skips such points.
     */
    int[] crateStates;
    float angleA;
    float accumulatedAngle;
    int actorCountA;
    public int score;
    float accelY;
    /**
     * Counted down by updatePoints. Once it drops below zero the run ends.
     */
    int coins;
    int[] meshIds;
    byte[] meshCounts;
    Group sceneGroup;
    Vec3 ballStart;
    private final byte variant;
    private byte fallLimitHigh;
    public static byte worldIndex;
    public static byte unlockedLevels = 1;
    public static byte levelIndex3 = 1;
    /**
     * Round-tripped through loadSaveData and writeSaveData during startup. Element 0 becomes
     * resultCode and element 1 becomes unlockedLevels.
     */
    public static byte[] unlockedWorlds = new byte[]{2, 1, 98};
    public byte[] dataBuffer;
    private byte[] labelIds;
    private byte[] introTextIds;
    private byte[] fontData;
    public byte[] menuCodes;
    public byte[] mnu_hspdata;
    Menu menu;
    private byte resultCode;
    float ballX;
    byte energy2;
    byte collected;
    SpriteGroup[] bossParts;
    boolean ready2;
    public int frameCount;
    int centerX;
    int centerY;
    boolean cameraReady;
    public LogoScreen gameThread;
    /**
     * Counts the 15 paced repaints of the logo phase. LogoScreen sets it to 1 when its bar fills
     * and then reads it into progress.
     */
    int repaintCounter;
    Player musicPlayer;
    InputStream dataStream;
    Camera camera2;
    Light light;
    Light fillLight;
    boolean soundEnabled;

    /**
     * Forwards to the static inputHandler, which must be assigned before any key event arrives; a
     * null handler would throw here.
     */
    public void keyPressed(int keyCode) {
        inputHandler.onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        inputHandler.onKeyReleased(keyCode);
    }

    /**
     * Tears down in dependency order: spawned level content first, then boss parts, then the
     * world's children, and only then disposes the groups whose node arrays the removal loops
     * read. All of it sits in one try, so the first exception skips every later release step and
     * is only printed.
     */
    public void releaseResources() {
        try {
            // Level content is cleared only when the scene group still has children. An empty or
            // missing group skips clearSpawned and unloadLevel.
            if (sceneGroup != null && sceneGroup.getChildCount() > 0) {
                clearSpawned();
                unloadLevel();
            }

            compositingMode = null;
            appearance2 = null;
            int j;
            if (bossParts != null) {
                // Walks meshIds.length slots, and each slot holds meshCounts[i] items. Each item
                // reference, then the items array, then the slot is cleared.
                for (int i = 0; i < meshIds.length; ++i) {
                    for (j = 0; j < meshCounts[i]; ++j) {
                        bossParts[i].items[j] = null;
                    }

                    bossParts[i].items = null;
                    bossParts[i] = null;
                }

                bossParts = null;
            }

            backImage = null;
            backBuffer2D = null;
            texture = null;
            attributeValues = null;
            // These are static, so clearing them affects every GameCanvas, not only this one.
            bestTimes = null;
            bestScores = null;
            // Nodes are removed from world2 here, while bodyGroup, animTicker, bumperEffect and
            // the anchors still exist, because the loops read their count and node arrays. The
            // groups are disposed and set to null further down.
            if (world2 != null) {
                world2.removeChild(mainMesh);

                for (j = 0; j < bodyGroup.count; ++j) {
                    world2.removeChild(bodyGroup.nodes[j]);
                }

                for (j = 0; j < animTicker.count; ++j) {
                    world2.removeChild(animTicker.nodes[j]);
                }

                for (j = 0; j < bumperEffect.count; ++j) {
                    world2.removeChild(bumperEffect.nodes[j]);
                }

                // The bumper effect keeps three parallel node arrays of the same length, so each
                // one is walked to bumperEffect.count.
                for (j = 0; j < bumperEffect.count; ++j) {
                    world2.removeChild(bumperEffect.secondaryNodes[j]);
                }

                for (j = 0; j < bumperEffect.count; ++j) {
                    world2.removeChild(bumperEffect.tertiaryNodes[j]);
                }

                for (j = 0; j < anchorA.count; ++j) {
                    world2.removeChild(anchorA.nodes[j]);
                }

                for (j = 0; j < anchorB.count; ++j) {
                    world2.removeChild(anchorB.nodes[j]);
                }

                for (j = 0; j < anchorC.count; ++j) {
                    world2.removeChild(anchorC.nodes[j]);
                }

                world2.removeChild(camera2);
                world2.removeChild(light);
                world2.removeChild(fillLight);
                world2.removeChild(altMesh2);
                world2.removeChild(altMesh);
                world2.removeChild(backgroundMesh);
                if (sceneGroup != null) {
                    world2.removeChild(sceneGroup);
                }
            }

            mainMesh = null;
            // The player is deallocated before it is closed, and both calls are followed by
            // collection requests to free media memory before more is released.
            if (musicPlayer != null) {
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                System.gc();
                Runtime.getRuntime().gc();
            }

            if (bodyGroup != null) {
                bodyGroup.dispose();
                bodyGroup = null;
            }

            if (bumperEffect != null) {
                bumperEffect.disposeAll();
                bumperEffect = null;
            }

            if (anchorA != null) {
                anchorA.dispose();
                anchorA = null;
            }

            if (anchorB != null) {
                anchorB.dispose();
                anchorB = null;
            }

            if (anchorC != null) {
                anchorC.dispose();
                anchorC = null;
            }

            if (animTicker != null) {
                animTicker.dispose();
                animTicker = null;
            }

            flashImage2 = null;
            glightImage = null;
            lightOnImage = null;
            glowImage = null;
            arrowImage = null;
            cloudBgTile = null;
            hudFrame = null;
            blueEffectImage = null;
            buttonImage2 = null;
            blinkImage = null;
            panelImage = null;
            flashImage2 = null;
            glightImage = null;
            lightOnImage = null;
            glowImage = null;
            arrowImage = null;
            cloudBgTile = null;
            gaugeImage = null;
            frameImage2 = null;
            sliderImage = null;
            iconImage = null;
            frameImage = null;
            loadingLightImage = null;
            buttonImage = null;
            helpImage = null;
            System.gc();
            // Each actor is disposed before its reference is dropped. A null actor is skipped and
            // its field is set to null anyway.
            if (actorPool != null) {
                actorPool.dispose();
            }

            actorPool = null;
            if (ballSprite != null) {
                ballSprite.dispose();
            }

            ballSprite = null;
            if (player != null) {
                player.dispose();
            }

            player = null;
            if (lastPos != null) {
                lastPos = null;
                gravity = null;
                if (lastPos != null) {
                    for (int i = 0; i < 3; ++i) {
                        frontVerts[i] = null;
                    }

                    for (j = 0; j < 3; ++j) {
                        backVerts[j] = null;
                    }

                    frontVerts = null;
                    backVerts = null;
                }
            }

            // world2 is static, so setting it to null detaches the world for every reader. This
            // happens last because the removals above need it.
            sceneGroup = null;
            world2 = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
            System.out.println(" Unable to clear " + ex);
        }

    }

    /**
     * Switches the shared player to the bonus clip only when a different clip is loaded. A repeat
     * call keeps the realized player and, when startNow is true, just restarts it.
     */
    void playBonusMusic(boolean startNow) {
        if (soundEnabled) {
            if (musicId != 2) {
                if (musicPlayer != null) {
                    try {
                        // The stop can throw if the player never started. That exception is
                        // ignored so deallocate and close still run.
                        musicPlayer.stop();
                    } catch (Exception e) {
                    }

                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    System.gc();
                    Runtime.getRuntime().gc();

                    try {
                        // A brief pause after closing gives the old player time to go before a new
                        // one is created.
                        Thread.sleep(3L);
                    } catch (Exception e) {
                    }
                }

                try {
                    // musicId changes only after realize succeeds. If loading fails it keeps its
                    // old value, so the next call tries again.
                    dataStream = getClass().getResourceAsStream("/Bonus pick-up.mid");
                    musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
                    musicPlayer.realize();
                    System.gc();
                    musicId = 2;
                } catch (Exception e) {
                }

                // The loop count is set while the player is realized but not started, which the
                // media API requires; a count of 1 plays the clip once.
                musicPlayer.setLoopCount(1);
            }

            if (startNow) {
                restartMusic();
            }

        }
    }

    /**
     * Same swap-and-play pattern as the bonus cue, with an AMR clip under id 5. It starts playback
     * only when startNow is true.
     */
    void playStrikeMusic(boolean startNow) {
        if (soundEnabled) {
            if (musicId != 5) {
                if (musicPlayer != null) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception e) {
                        System.out.println("  Error Sound Stop" + e);
                    }

                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    System.gc();
                    Runtime.getRuntime().gc();

                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        System.out.println(" Thread Sound " + e);
                    }
                }

                try {
                    dataStream = getClass().getResourceAsStream("/Strike - Dense to dense.amr");
                    musicPlayer = Manager.createPlayer(dataStream, "audio/amr");
                    musicPlayer.realize();
                    musicId = 5;
                } catch (Exception e) {
                }

                musicPlayer.setLoopCount(1);
            }

            if (startNow) {
                restartMusic();
            }

        }
    }

    /**
     * Same swap pattern with id 4, but it always restarts playback because it has no startNow
     * flag.
     */
    void playDieMusic() {
        if (soundEnabled) {
            if (musicId != 4) {
                if (musicPlayer != null) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception e) {
                        System.out.println("  Error Sound Stop" + e);
                    }

                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    System.gc();
                    Runtime.getRuntime().gc();

                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        System.out.println(" Thread Sound " + e);
                    }
                }

                try {
                    dataStream = getClass().getResourceAsStream("/Die (fall).mid");
                    musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
                    musicPlayer.realize();
                    musicId = 4;
                } catch (Exception e) {
                }

                musicPlayer.setLoopCount(1);
            }

            restartMusic();
        }
    }

    /**
     * Same swap pattern with id 6, and it always restarts playback at the end.
     */
    void playExitMusic() {
        if (soundEnabled) {
            if (musicId != 6) {
                if (musicPlayer != null) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception e) {
                        System.out.println("  Error Sound Stop" + e);
                    }

                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    System.gc();
                    Runtime.getRuntime().gc();

                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        System.out.println(" In the Thread ");
                    }
                }

                try {
                    dataStream = getClass().getResourceAsStream("/Exit level.mid");
                    musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
                    musicPlayer.realize();
                    musicId = 6;
                } catch (Exception e) {
                }

                musicPlayer.setLoopCount(1);
            }

            restartMusic();
        }
    }

    /**
     * Runs four blocking phases on the calling thread: the logo and loading screen, the
     * resource-cache selection loop, a choice between select and cancel that rewrites the save
     * data, and a wait for any key. Then it loads the menu images and builds the Menu. Each phase
     * sets the static gameState before it starts pumping repaints.
     */
    public void runStartupSequence() {
        System.gc();
        Runtime.getRuntime().gc();
        this.timeLimit = 0;
        gameState = -1;
        this.gameThread = new LogoScreen();
        if (this.gameThread == null) {
            this.gameThread.reset();
        }

        // LogoScreen.paint recomputes progress on every frame, so this start value only holds
        // until the first paint.
        this.gameThread.progress = 0;

        // Fifteen cycles of repaint, serviceRepaints and a 50 ms sleep give the logo and loading
        // bar about 750 ms of paced frames. serviceRepaints blocks until each paint finishes, so
        // every loading step completes before the next sleep.
        while (this.repaintCounter < 15) {
            this.repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }

            ++this.repaintCounter;
        }

        this.repaintCounter = 0;
        ResourceCache resourceCache = new ResourceCache();
        gameState = -2;
        // The selection loop only runs when the cache reports more than one entry. Otherwise
        // control passes straight on, and the single update below still runs.
        if (resourceCache.count > 1) {
            while (!inputHandler.isPressed(KeyBindings.selectKey) && !inputHandler.isPressed(KeyBindings.altSelectKey)) {
                if (gameState == -2) {
                    if (resourceCache != null) {
                        resourceCache.update();
                    } else {
                        System.out.println(" lang menu is null :");
                    }
                }

                this.repaint();
                this.serviceRepaints();

                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
            }
        }

        // This final update runs on both paths, so the cache is always updated once before it is
        // disposed.
        resourceCache.update();
        resourceCache.dispose();
        this.gameThread.releaseImages();
        this.gameThread = null;
        System.gc();
        Runtime.getRuntime().gc();
        gameState = -22;
        // The reset and the explicit clearing of the three latches are meant to keep the key that
        // ended the previous loop from also ending the next one at once.
        inputHandler.reset();
        KeyBindings.keyStates[KeyBindings.cancelKey] = false;
        KeyBindings.keyStates[KeyBindings.selectKey] = false;
        KeyBindings.keyStates[KeyBindings.altSelectKey] = false;
        // Black is painted straight into frameGraphics once. The loop below then only requests
        // repaints, without serviceRepaints.
        frameGraphics.setColor(0, 0, 0);
        frameGraphics.fillRect(0, 0, screenWidth, screenHeight);

        while (!inputHandler.isPressed(KeyBindings.selectKey) && !inputHandler.isPressed(KeyBindings.altSelectKey) && !inputHandler.isPressed(KeyBindings.cancelKey)) {
            this.repaint();

            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }

        // Select or alt-select loads the save, writes 7 into element 2 and 0 into element 0, and
        // saves. Cancel loads the save, writes 2 into element 0, and saves. In both cases the
        // loaded data is written back.
        if (inputHandler.isPressed(KeyBindings.selectKey) || inputHandler.isPressed(KeyBindings.altSelectKey)) {
            KeyBindings.keyStates[KeyBindings.selectKey] = false;
            KeyBindings.keyStates[KeyBindings.altSelectKey] = false;
            this.loadSaveData();
            unlockedWorlds[2] = 7;
            unlockedWorlds[0] = 0;
            this.writeSaveData();
        } else if (inputHandler.isPressed(KeyBindings.cancelKey)) {
            KeyBindings.keyStates[KeyBindings.cancelKey] = false;
            this.loadSaveData();
            unlockedWorlds[0] = 2;
            this.writeSaveData();
        }

        // Both values are read after the save branch above, so they reflect the element just
        // written.
        this.resultCode = unlockedWorlds[0];
        unlockedLevels = unlockedWorlds[1];
        inputHandler.reset();
        gameState = 0;
        inputHandler.reset();

        try {
            Thread.sleep(50L);
        } catch (Exception e) {
        }

        // Polls every 100 ms until any key is down. The reset just before it means a key held from
        // the earlier choice has to register again.
        while (!inputHandler.anyKeyPressed()) {
            this.repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        try {
            System.gc();
            this.flashImage2 = Image.createImage("/text bar.png");
            this.glightImage = Image.createImage("/glight.png");
            this.lightOnImage = Image.createImage("/light_on.png");
            this.glowImage = Image.createImage("/text field.png");
            this.arrowImage = Image.createImage("/redlight_glow.png");
            this.cloudBgTile = Image.createImage("/evnCloud_bg_tile.png");
            this.cloudBgStrip = Image.createImage("/evnCloud_bg_strip.png");
            System.gc();
            // All six slots start at -55.
            this.attributeValues = new int[6];

            for (int i = 0; i < 6; ++i) {
                this.attributeValues[i] = -55;
            }

            this.ballCount = 1;
            gameState = 3;
            // This is the last step of the try. If any image above fails to load, gameState stays
            // at 0 and no Menu is built, and the exception is only printed.
            this.menu = new Menu(this.introTextIds, null, "", "");
        } catch (Exception e) {
            System.out.println(" Menu Img Exception " + e);
        }

        if (this.loadingImage != null) {
            this.loadingImage = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
        inputHandler.reset();
        KeyBindings.keyStates[KeyBindings.cancelKey] = false;
        KeyBindings.keyStates[KeyBindings.selectKey] = false;
        KeyBindings.keyStates[KeyBindings.altSelectKey] = false;
        // timeLimit is 0 for the whole startup sequence and becomes 95 only after it has finished.
        this.timeLimit = 95;
    }

    // Even-odd test of the point against the triangle, projected onto the plane
    // that drops the normal's dominant axis.
    public static boolean isPointInTriangle(Vec3 point, Vec3[] triangle, Vec3 normal) {
        // The integer casts truncate the normal. Any component smaller than 1 in magnitude counts
        // as 0, so such normals fall to the xy case.
        boolean result = false;
        int absZ = Math.abs((int) normal.z);
        int absY = Math.abs((int) normal.y);
        int absX = Math.abs((int) normal.x);
        // Picks 2 (test in y and z) when |x| is strictly the largest, 1 (test in x and z) when |y|
        // beats both, and 0 (test in x and y) otherwise, ties included. For example, a normal of
        // (0, 5, 0) gives absX 0, absY 5, absZ 0, and the switch picks case 1.
        switch (absX > absY ? absX > absZ ? 2 : 0 : absY > absZ ? 1 : 0) {
        case 0:
            // j trails i around the three edges: (0,2), then (1,0), then (2,1). Each edge whose
            // span contains the point's coordinate and whose crossing lies beyond the point flips
            // result, so an odd number of crossings means the point is inside.
            for (int i = 0, j = 2; i < 3; j = i++) {
                // The half-open span, with <= at one end and < at the other, counts a vertex
                // shared by two edges only once. An edge with equal end coordinates never passes
                // it, so the division is never reached with a zero divisor.
                if ((triangle[i].y <= point.y && point.y < triangle[j].y || triangle[j].y <= point.y && point.y < triangle[i].y)
                        && point.x < (triangle[j].x - triangle[i].x) * (point.y - triangle[i].y) / (triangle[j].y - triangle[i].y) + triangle[i].x) {
                    result = !result;
                }
            }
            break;
        case 1:
            for (int i = 0, j = 2; i < 3; j = i++) {
                if ((triangle[i].x <= point.x && point.x < triangle[j].x || triangle[j].x <= point.x && point.x < triangle[i].x)
                        && point.z < (triangle[j].z - triangle[i].z) * (point.x - triangle[i].x) / (triangle[j].x - triangle[i].x) + triangle[i].z) {
                    result = !result;
                }
            }
            break;
        case 2:
            for (int i = 0, j = 2; i < 3; j = i++) {
                if ((triangle[i].y <= point.y && point.y < triangle[j].y || triangle[j].y <= point.y && point.y < triangle[i].y)
                        && point.z < (triangle[j].z - triangle[i].z) * (point.y - triangle[i].y) / (triangle[j].y - triangle[i].y) + triangle[i].z) {
                    result = !result;
                }
            }
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Visits every level point not yet marked 200, spins its item 3 degrees about z on each call,
     * and tests it against the ball. On a hit it plays the bonus cue, hides the item, triggers the
     * bumper effect at the point and starts the screen flash. It also queues bonus points and
     * marks the point 200 so it is never tested again.
     */
    public void checkPointCollisions() {
        int sprite = 0;

        try {
            int hit = 0;

            for (int i = 0; i < this.levelData.pointCount; ++i) {
                if (this.crateStates[i] != 200) {
                    // sprite is bumped twice for each point visited and only appears in the error
                    // message, to show how far the loop got. Any exception ends the loop for the
                    // remaining points.
                    ++sprite;
                    ++sprite;
                    boolean result = this.crateObjects[i].intersects(this.ballSprite);
                    this.bossParts[56].items[i].postRotate(3.0F, 0.0F, 0.0F, 1.0F);
                    if (result) {
                        if (this.soundEnabled) {
                            this.playBonusMusic(true);
                        }

                        this.bossParts[56].items[i].setRenderingEnable(false);
                        this.bumperEffect.activate(this.levelData.points[i]);
                        // Keeps the index of the last point collected.
                        this.energy2 = (byte) i;
                        // The 1 is replaced by 200 later in this same block, so only 200 is left
                        // once the hit is handled.
                        this.crateStates[i] = 1;
                        this.collected = 1;
                        this.centerX = screenWidth / 2;
                        this.centerY = screenHeight / 2;
                        this.flashing = true;
                        this.bounceCount = 0;
                        // Caps the award so coins plus the award stays below the level limit. For
                        // example, with a limit of 50 and coins at 40, 40 + 20 is not below 50, so
                        // bonusPoints becomes 50 - 40 = 10. With coins at 20, it gains 20.
                        if (this.coins + 20 < timeLimits[(worldIndex - 1) * 10 + levelIndex3]) {
                            this.bonusPoints += 20;
                        } else {
                            this.bonusPoints = timeLimits[(worldIndex - 1) * 10 + levelIndex3] - this.coins;
                        }

                        this.crateStates[i] = 200;
                        this.bossParts[56].items[i].setRenderingEnable(false);
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("" + sprite + " Points Collision funct" + e);
        }
    }

    /**
     * Advances the point countdown only while angleA is below 0.6, accelX is 0 and no bonus is
     * pending. It also maps the growing accelY into levelIndex2. When coins drop below zero it
     * stops play, refills coins and switches to state 16 with a new menu.
     */
    public void updatePoints() {
        try {
            if (this.angleA < 0.6 && this.accelX == 0.0F && this.bonusPoints == 0) {
                this.accelY += this.cameraAngle;
                // temp is -accelY scaled by 100 and truncated. Values up to 99 pass through, 100
                // to 120 become 98, 121 to 150 become 99, and anything above 150 leaves
                // levelIndex2 unchanged. For example, accelY of -0.5 gives 50.
                int temp = (int) (-this.accelY * 100.0F);
                if (temp <= 99) {
                    this.levelIndex2 = temp;
                } else if (temp <= 120) {
                    this.levelIndex2 = 98;
                } else if (temp <= 150) {
                    this.levelIndex2 = 99;
                }

                // Zero or negative temp, or a full coin count while levelIndex2 is positive,
                // forces levelIndex2 to 0. For example, accelY of 0.25 gives temp -25, so
                // levelIndex2 is reset to 0.
                if (temp <= 0 || this.coins == timeLimits[levelIndex3] && this.levelIndex2 > 0) {
                    this.levelIndex2 = 0;
                }

                // Each time accelY climbs past 0.1 it is pulled back by 1.5 and one coin is spent.
                // For example, 0.25 becomes -1.25 and coins drops by one.
                if (this.accelY > 0.1) {
                    this.accelY = (float) (this.accelY - 1.5);
                    --this.coins;
                }
            }

            // Any count of 0 or more keeps play going. Only an underflow to -1 or below reaches
            // the end-of-run steps.
            if (this.coins > -1) {
                return;
            }

            this.levelIndex2 = 0;
            this.playing = false;
            this.coins = timeLimits[levelIndex3];
            gameState = 16;
            this.menu.reset(this.menuCodes, null, TextDraw.getString(this.labelIds[4]), "");
        } catch (Exception e) {
            System.out.println(" points update function " + e);
        }

    }

    /**
     * Draws the startup screen in two phases. First comes a loading bar whose steps call into the
     * outer canvas. Once the bar fills, a short slide-in animation of the beat and arrow images
     * plays, one frame per paint call.
     */
    class LogoScreen {
        Image beatImage;
        Image arrowImage;
        Image logoImage;
        boolean done;
        boolean firstRun;
        int slideX;
        int slideY;
        int step;
        int progress;
        int loadStep;
        int screenW;
        int screenH;

        {
            this.beatImage = null;
            this.arrowImage = null;
            this.logoImage = null;
            this.done = false;
            this.firstRun = true;
            this.slideX = 0;
            this.slideY = 0;
            this.step = 0;
            this.progress = 0;
            this.loadStep = 0;
            this.screenW = 0;
            this.screenH = 0;
        }

        public void reset() {
            this.done = false;
        }

        /**
         * The three images are loaded on the first paint only. If they fail to load, the error is
         * printed and later draws use null images, which the outer try catches and reports with
         * the stage number.
         */
        public void paint(Graphics graphics2d) {
            if (this.firstRun) {
                this.firstRun = false;

                try {
                    this.beatImage = Image.createImage("/beat.png");
                    this.arrowImage = Image.createImage("/arrow.png");
                    this.logoImage = Image.createImage("/iglogo.png");

                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    System.out.println("cannot load image exception in iglogo-fun in cancas3d");
                }
            }

            int stage = 0;

            try {
                this.screenW = GameCanvas.screenWidth;
                this.screenH = GameCanvas.screenHeight;

                // While loading, progress is forced back to 0 every frame. After done is set it
                // becomes repaintCounter + 100, so it is never 0 again.
                if (this.done) {
                    this.progress = GameCanvas.this.repaintCounter + 100;
                } else {
                    this.progress = 0;
                }

                // Anchor 3 is HCENTER | VCENTER, which centres the logo on the screen.
                graphics2d.drawImage(this.logoImage, this.screenW / 2, this.screenH / 2, 3);
                ++stage;
                if (this.progress == 0) {
                    // Loading steps run at fixed points of the progress bar
                    switch (this.loadStep) {
                        case 0:
                            try {
                                // This player is created, realized and closed straight away; only
                                // the font images and strings loaded after it are kept.
                                GameCanvas.this.dataStream = this.getClass().getResourceAsStream("/Level4BG.mid");
                                GameCanvas.this.musicPlayer = Manager.createPlayer(GameCanvas.this.dataStream, "audio/midi");
                                GameCanvas.this.musicPlayer.realize();
                                GameCanvas.this.musicPlayer.deallocate();
                                GameCanvas.this.musicPlayer.close();
                                GameCanvas.this.musicPlayer = null;
                                GameCanvas.this.f1ActiveImage = Image.createImage("/F1_r.png");
                                GameCanvas.this.f1NormalImage = Image.createImage("/F1_n.png");
                                TextDraw.setFontImages(GameCanvas.this.f1ActiveImage, GameCanvas.this.f1NormalImage);
                                TextDraw.loadStrings("/FENGLISH.txt");
                                break;
                            } catch (Exception e) {
                                System.out.println(" constructor Menu" + e);
                                break;
                            }
                        case 10:
                            GameCanvas.this.resetState();
                            break;
                        case 30:
                            GameCanvas.this.loadResources();
                        case 100:
                            GameCanvas.this.initWorld();
                            this.progress += 2;
                            break;
                        default:
                            // Paints with no work attached sleep 50 ms, which keeps the bar moving
                            // at a steady pace.
                            if (this.loadStep != 0) {
                                try {
                                    Thread.sleep(50L);
                                } catch (Exception e) {
                                }
                            }
                            break;
                    }

                    graphics2d.setColor(127, 127, 127);
                    graphics2d.drawRect(this.screenW / 4 - 1, 4 * this.screenH / 5 - 1, this.screenW / 2 + 3, 11);
                    graphics2d.setColor(255, 0, 0);
                    // The bar is full once loadStep goes past half the screen width plus 3. With a
                    // 240-pixel screen that limit is 123, so the paint at loadStep 130, the
                    // fourteenth one, sets done. Case 100 is reached only if the limit is at least
                    // 100.
                    if (this.loadStep <= this.screenW / 2 + 3) {
                        graphics2d.fillRect(this.screenW / 4, 4 * this.screenH / 5, this.loadStep, 10);
                    } else {
                        this.done = true;
                        this.progress = 100;
                        // Start positions for the animation phase. Setting repaintCounter to 1
                        // makes the next progress value 101.
                        this.slideX = 150;
                        this.slideY = 0;
                        GameCanvas.this.repaintCounter = 1;
                    }

                    this.loadStep += 10;
                } else {
                    int offsetX = 35;
                    int offsetY = 35;
                    int rowY = 150;
                    // Each step redraws the images clipped to their slots and moves an offset by
                    // 50 per paint. Anchor 20 is TOP | LEFT.
                    switch (this.step) {
                        case 0:
                            graphics2d.setClip(this.slideX, rowY, 52, 11);
                            graphics2d.drawImage(this.beatImage, this.slideX, rowY, 20);
                            // From 150, slideX goes to 100, 50 and 0. At 0 it is below 20, so the
                            // step advances and slideX resets to 170 for the second slide.
                            if (this.slideX < 20) {
                                ++this.step;
                                this.slideX = 170;
                            } else {
                                this.slideX -= 50;
                            }
                            break;
                        case 1:
                            graphics2d.setClip(30, rowY, 52, 11);
                            graphics2d.drawImage(this.beatImage, 30, rowY, 20);
                            graphics2d.setClip(this.slideX + 56, rowY, 52, 11);
                            graphics2d.drawImage(this.beatImage, this.slideX, rowY, 20);
                            // From 170, slideX goes to 120 and 70. At 70 it is below 100, so the
                            // step advances.
                            if (this.slideX < 100) {
                                ++this.step;
                            } else {
                                this.slideX -= 50;
                            }
                            break;
                        case 2:
                            graphics2d.setClip(30, rowY, 105, 11);
                            graphics2d.drawImage(this.beatImage, 30, rowY, 20);
                            graphics2d.setClip(this.slideY, rowY + 20, 34, 15);
                            graphics2d.drawImage(this.arrowImage, this.slideY - 34, rowY + 20, 20);
                            // slideY goes 0, 50, 100. At 100 it is past 50, so the step advances
                            // and slideY goes back to 0 for the second arrow.
                            if (this.slideY > 50) {
                                ++this.step;
                                this.slideY = 0;
                            } else {
                                this.slideY += 50;
                            }
                            break;
                        case 3:
                            graphics2d.setClip(30, rowY, 105, 11);
                            graphics2d.drawImage(this.beatImage, 30, rowY, 20);
                            graphics2d.setClip(100, rowY + 20, 34, 15);
                            graphics2d.drawImage(this.arrowImage, 66, rowY + 20, 20);
                            graphics2d.setClip(this.slideY, rowY + 20, 34, 15);
                            graphics2d.drawImage(this.arrowImage, this.slideY, rowY + 20, 20);
                            if (this.slideY > 50) {
                                ++this.step;
                            } else {
                                this.slideY += 50;
                            }
                            break;
                        // The final, static frame. It keeps raising progress and sleeps 100 ms on
                        // every paint.
                        case 4:
                            graphics2d.setClip(30, rowY, 105, 11);
                            graphics2d.drawImage(this.beatImage, 30, rowY, 20);
                            graphics2d.setClip(100, rowY + 20, 34, 15);
                            graphics2d.drawImage(this.arrowImage, 66, rowY + 20, 20);
                            graphics2d.setClip(100, rowY + 20, 34, 15);
                            graphics2d.drawImage(this.arrowImage, 100, rowY + 20, 20);
                            this.progress += 2;

                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                System.out.println("errot at " + stage);
            }

        }

        /**
         * Drops the three image references so they can be collected once the startup sequence
         * discards this screen.
         */
        public void releaseImages() {
            this.beatImage = null;
            this.arrowImage = null;
            this.logoImage = null;
        }
    }
}
