/*
 * Sets up a game canvas that draws an M3G (JSR 184) scene on a MIDP device. The constructor fixes
 * a 176x208 off-screen buffer, gets the 3D context, builds the key bindings and seeds the
 * per-level tables; the other methods then prepare state in stages. loadResources loads the 2D
 * images and fills the text id tables, and initWorld builds the ball, its controller, the sprite
 * groups, two lights and the static world2. setupScene then moves the active camera of world into
 * world2 and attaches the lights and sprites, so it depends on initWorld having run first.
 * Failures in the loaders are caught and stored in errorText instead of being thrown.
 */
package core;

import com.Camera2;
import com.InfoReader;
import com.Joint;
import com.KeyBindings;
import com.LevelData;
import com.LevelData2;
import com.Menu;
import com.Vec3;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

/**
 * Most fields are package or public and are read and written from outside this class; the static
 * ones (screen size, world2, gameState, the best tables) are shared by every instance.
 */
public class GameCanvas extends Canvas {

    Player musicPlayer;
    InputStream musicStream;

    /**
     * The constructor sets these to 176 and 208 instead of reading them from the display; because
     * they are static, every instance and other classes see the same values.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Static scene that receives the camera, lights and sprites. initWorld creates it and
     * setupScene fills it, so it stays null until initWorld gets that far.
     */
    public static World world2;
    public World world;

    /**
     * Static state byte that the constructor sets to -1 before any other value is assigned here.
     */
    public static byte gameState;

    private static float accelX;
    private float dampingFactor;
    /**
     * setupScene sets this to 0 on its first call while phase is still 0.
     */
    private byte cameraMode;

    /**
     * Starts at 0, and setupScene only reads it.
     */
    private byte phase = 0;

    /**
     * Holds the last error caught by loadResources or initWorld, prefixed with a step count or a
     * section tag; a later failure overwrites an earlier one.
     */
    String errorText = "";

    /**
     * Off-screen 176x208 image created by the constructor; frameGraphics draws into it.
     */
    private Image backBuffer;
    private Image logoImage;
    private Image menuBackImage;
    private Image backImage;
    private Image arrowImage;
    private Image fontImage;
    private Image frameImage;
    private Image loadingLightImage;
    private Image starImage;
    private Image glowImage;
    private Image effectOnImage;
    private Image meterImage;
    private Image quitImage;
    private Image goldModelImage;
    private Image mediumFaceImage;
    private Image bigFaceImage;
    private Image hudFrame;
    private Image blueEffectImage;
    private Image cursorImage;
    private Image blinkImage;
    private Image goMotionImage;
    private Image panelImage;
    private Image blurImage;
    private Image frameImage2;
    private Image helpImage;
    private Image flashImage;
    private Image sliderImage;
    private Image loadingImage;

    public Image f1ActiveImage;
    public Image f1NormalImage;
    private Image gaugeImage;
    /**
     * RGB Image2D made from backImage in loadResources.
     */
    private Image2D backBuffer2D;
    /**
     * RGBA Image2D made from blurImage; it stays null if that image fails to load, because that
     * error is ignored.
     */
    private Image2D blurSprite;


    private Port3DMID port3D;
    /**
     * Graphics of backBuffer. It is static, so the most recently constructed instance sets it for
     * all.
     */
    public static Graphics frameGraphics;

    public Graphics3D graphics3D;
    public static KeyBindings inputHandler;

    public Camera2 camera;
    public Vec3 cameraPos;

    private Vec3 tempVector;
    /**
     * Active camera taken from world on the first setupScene call; while it is null, setupScene
     * treats the call as the first one.
     */
    Camera  camera2;

    /**
     * pLit is ambient and pLit2 is directional; initWorld builds both and setupScene adds them to
     * world2.
     */
    Light pLit, pLit2;
    private long startTime = 0, currentTime = 0;

    public float deltaTime = 0.0F;

    private long elapsedTime = 0;

    public float cameraAngle = 0;

    public int menuIndex;

    public boolean actionLocked = false;

    public boolean allowRestart = true;
    private int timeLimit;

    public int lives = 0;

    public int selectedLevel;
 
    public boolean finished = false;
    public boolean waiting = false;

  
    public byte cutStep = 0;
    public boolean actionDone = false;

    public boolean paused = false;
    public boolean hasFocus = false;
    public boolean altLayout;
    public boolean showHelp = false;


    public byte tutorialStep = 0;
    public byte helpPage = 0;
    public int targetIndex = 0;
    public int comboCount = 0;
    public int streak = 0;

    public int ballCount = 1;

    public int bonusTimer = 0;
    public int bonusScore = 0;
    public boolean bonusActive = false;
    public byte volume = 100;

    public int cutTimer = 0;
    public int missCount = 0;
    public int countdown = 0;
    public boolean isSmallMode = false;
    public boolean gameEnded = false;
    public boolean active = true;
    public int levelIndex2 = 0;
    public int hitCount = 0;
    public int coins2 = 0;
    public int lockFrames = 0;
    public boolean animating = false;
    private int menuSpacing = 40; 
    /**
     * Per-level best times. The constructor copies 31 entries from timeLimits, so each level
     * starts at its own limit.
     */
    public static int[] bestTimes; 
    /**
     * Per-level bytes, all set to 60 by the constructor.
     */
    public static byte[] bestScores; 
    int checkpoint2 = 0;

    public static byte activeLevel = 0;

    boolean blinkOn = false;
    byte blinkStep = 0;
    int pauseIndex = 0;
    int optionIndex = 0;
    int scrollOffset = 0;
    int textIndex = 0;
    int textTimer = 0;
    byte fadeStep = 0;
    byte fadeDir = 0;

    public int[] attributeValues;
    float[] floatBuffer;

    boolean[] buttonStates = new boolean[]{true, true, true, true};
    String keyChars;
    short[] neighborOffsets = new short[]{-9, 1, 9, 9, 1, 9, 9, 1, -9, -9, 1, -9};
    short[] directionFlags = new short[]{1, 0, 0, 0, 0, 1, 1, 1};
    int[] gridSize = new int[]{3, 3};
    int[] cellTypes = new int[]{0, 1, 3, 3, 1, 2};
    /**
     * One entry per level for 31 levels, with index 0 holding 0. bestTimes is seeded from it with
     * a loop over 31 entries, so a shorter array would throw inside the constructor's try.
     */
    public static final int[] timeLimits = new int[]{
        0, 30, 50, 50, 40,
        30, 40, 50, 60, 50,
        60, 50, 70, 160, 60,
        120, 80, 110, 100, 130,
        160, 100, 170, 70, 50,
        120, 150, 110, 110, 100, 200
    };
    PolygonMode polygonMode;

    CompositingMode blendMode;

    Texture2D texture;

    Mesh mainMesh;

    public TriangleStripArray shadowStrip;

    public VertexArray uvArray;

    public VertexArray vertexArray;

    public VertexBuffer vertexBuffer;

    Appearance appearance;

    LevelData2 levelInfo;

    boolean ready;

    int frameIndex;

    Mesh altMesh2;

    Mesh altMesh;

    CompositingMode compositingMode;

    Appearance appearance2;

    Vec3[] frontVerts, backVerts;

    Vec3 lastPos;

    Vec3 gravity;

    Mesh backgroundMesh;

    LevelData levelData;

    elems.ElementManager elemsManager;

    InfoReader info;

    BallController controller;

    Ball player;

    elems.Actor[] actorsA, actorsB;

    Joint ballSprite, decoy, crateObjects[], barrels[], doorObjects[], jointsB[];

    com.BodyGroup bodyGroup, animTicker, bumperEffect, anchorA, anchorB, anchorC;

    int[] crateStates;

    boolean cratesReady = false;

    elems.Fixture fixture;

    float angleY, angleZ;

    float restitution;
    float rotationAxis;
    float distance;

    public Vec3 lookAt;

    boolean dead;
    float pitchAngle;
    float accumulatedAngle;
    float spinAngle;
    float rollAngle;

    int[] flashTimers;

    int[] flashCounts;

    boolean[] flashOn;

    int actorCountA;
    int[] actorStates;
    int actorCountB;
    int[] doorStates;
    int[] doorTimers;
    int countA;
    int[] barrelStates;
    int[] barrelTimers;
    int countB;
    int spawnCount;
    int[] jointStates;
    int[] jointTimers;

    float[] ballPositions;

    int checkpoint;
    int bonusCount;
    int extraCount;
    int[] itemStates;
    elems.Item[] items;
    boolean[] itemTaken;



    public int energy;

    elems.Decor[] decors;

    int highlightFrames;
    int ballMaxCount;

    int coins;

    public int cropX;
    public int score;
    public int maxEnergy;
    public int ammo;
    public int bonusLevel = 0;

    float tiltAngle;
    int speed;
    int bonus;

    int[] meshIds;
    byte[] meshCounts;

    boolean isBallLocked;

    Group sceneGroup;
    private Vec3 cameraOffset;

    static float cameraDistance;


    int fps;
    public int baseLine;
    public boolean isTableVisible;

    public int xOffset;
    public int yOffset;

    Background background;

    Vec3 ballStart;
    private final byte difficulty2 = 3;

    private final byte highGear = 5;
    /**
     * setupScene negates this and passes it to camera.setOffset at the end of every call, which
     * gives -50 with the initial value.
     */
    private byte angleStep = 50;

    private final byte stateIdle = 1;
    private final byte stateRunning = 2;
    private final byte stateOver = 3;
    private byte fallLimit = 75;
    private byte fallLimitHigh = 30;
    private byte cameraDistance2 = 30;
    public static byte worldIndex;
    private static int sceneCount = 0;
    private int recoilTimer = 0;
    private int idleTicks = 0;

    public static Vec3 cameraRig;
    public static Vec3 cameraRigY;

    public static byte maxUnlockedLevel = 1;

    public static byte levelIndex3=1;
    public static byte cheatFlag = 0;

    public static String[] unusedTexts = new String[]{
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA",
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA",
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA",
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA",
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA",
        "AAAA", "AAAA", "AAAA", "AAAA", "AAAA", "AAAA"
    };

    public static byte[] keyBytes = new byte[]{2, 1, 98};

    public static byte modeA = 0;
    public static byte modeB = 0;
    public static byte modeC = 0;
    public static byte modeD = 0;
    public static byte modeE = 0;
    public static byte modeF = 0;

    int maxRetries = 3;

    public byte[] dataBuffer;
    private byte[] bytesA;
    private byte[] bytesB;
    private byte[] fontData;
    public byte[] textIds;
    public byte[] itemTextsEasy;
    public byte[] itemTextsMedium;
    public byte[] extraTexts;
    public byte[] playTexts;
    public byte[] startTexts;
    public byte[] resultTexts;
    public byte[] menuCodes;
    public byte[] creditTexts;
    public byte[] bumperCodes;
    public byte[] introTexts;
    public byte[] pauseTexts;
    public byte[][] mainMenuTexts;
    public byte[] warnTexts;
    public byte[] soundData;
    public byte[] modeTexts;
    public byte[] optionsCodes;

    Menu menu = null;
    private byte difficulty = 2;
    public static boolean isTrainingMode = true;
    float ballX, ballY, ballZ;

    boolean useBallShadow = true;

    int alpha;

    byte energy2 = 100;
    byte blinkCounter = 0;
    Entry[] entries;
    byte spawnPhase = 1;

    boolean started;
    boolean pauseRequested;
    boolean gameOverShown;
    boolean levelCleared;

    public Vec3 camOrigin = new Vec3();
    public Vec3 camTarget = new Vec3();
    public Vec3 camDir = new Vec3();

    boolean cameraReady = false;

    public int frameCount = 100;

    int shakeTimer = 0;
    int shakeOffset = 0;
    boolean shaking = false;

    byte menuState = 0;
    int cooldown = 0;
    public Overlay overlay = null;

    int repaintCounter = 0;

    boolean drawHud = true;
    boolean drawWorld = true;
    int waitTicks = 0;
    int keyDelay = 0;

    /**
     * Allocates the back buffer and its Graphics, takes the Graphics3D singleton and builds the
     * key bindings before seeding the per-level tables. Everything except floatBuffer sits inside
     * one try with an empty catch, so an exception leaves the later fields at their defaults while
     * floatBuffer is still allocated.
     */
    public GameCanvas(Port3DMID port3D, int flags) {
        try {
            this.port3D = port3D;
            setFullScreenMode(true);


            screenWidth = 176;
            screenHeight = 208;
            backBuffer = Image.createImage(screenWidth, screenHeight);

            frameGraphics = backBuffer.getGraphics();

            graphics3D = Graphics3D.getInstance();

            inputHandler = new KeyBindings(this);

            gameState = -1;
            timeLimit = 95;
            cameraDistance = 8f;
            // Replaces the field's initial value 30 with 31.
            cameraDistance2 = 31;
            bestTimes = new int[31];
            // For example, bestTimes[1] becomes 30 and bestTimes[30] becomes 200, the last entry
            // of timeLimits.
            for (int i = 0; i < bestTimes.length; i++) {
                bestTimes[i] = timeLimits[i];
            }
            bestScores = new byte[31];
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = 60;
            }
        } catch (Exception e) {
        }
        floatBuffer = new float[3];
    }

    /**
     * Returns per-run values to their starting point. Positions, angles, counters and the score go
     * to zero; maxEnergy, ammo, speed and alpha go to 100; baseLine goes to -100 and ballMaxCount
     * to 101. ballZ is left unchanged.
     */
    public void resetState() {
        ballX = 0.0F;
        ballY = 0.0F;
        selectedLevel = 0;
        fps = 0;
        maxEnergy = 100;
        ammo = 100;
        menuIndex = 0;
        baseLine = -100;
        speed = 100;
        alpha = 100;
        tiltAngle = 0F;
        cropX = 0;
        score = 0;
        // New zero vectors replace the static ones instead of being zeroed in place, so any code
        // still holding the old vectors keeps their values.
        cameraRig = new Vec3(0F, 0F, 0F);
        cameraRigY = new Vec3(0F, 0F, 0F);


        // worldIndex and accelX are static, so resetting them here affects every instance.
        worldIndex = 0;
        actorCountA = 0;
        checkpoint = 0;
        countA = 0;
        countB = 0;
        extraCount = 0;
        actorCountB = 0;
        energy = 0;
        highlightFrames = 0;
        bonusCount = 0;
        spawnCount = 0;
        isTableVisible = true;
        xOffset = 0;
        yOffset = 0;

        ballMaxCount = 101;

        isBallLocked = false;
        angleY = 0F;
        angleZ = 0F;
        accelX = 0F;
        dampingFactor = 0F;
        restitution = 0F;
        rotationAxis = 0F;
        pitchAngle = 0F;
        dead = false;
        distance = 0F;
        accumulatedAngle = 0F;
        spinAngle = 0F;
        rollAngle = 0F;
    }

    /**
     * Replaces meshIds and meshCounts on every call. Both hold 57 entries, so an index that is
     * valid for one is valid for the other.
     */
    public void loadTables() {


        meshIds = new int[]{241, 247, 253, 235, 217, 42, 60, 36, 66, 54, 48, 84, 126, 223, 229, 150, 120, 114, 370, 138, 132, 102, 96, 169, 144, 72, 283, 313, 319, 325, 295, 301, 307, 277, 271, 343, 358, 331, 259, 265, 343, 156, 18, 12, 78, 24, 90, 30, 193, 187, 175, 211, 181, 205, 199, 370, 352};
        meshCounts = new byte[]{9, 5, 7, 6, 9, 8, 8, 5, 5, 5, 5, 6, 6, 1, 5, 5, 2, 2, 4, 2, 0, 3, 3, 1, 5, 4, 4, 8, 8, 8, 6, 6, 6, 1, 1, 5, 1, 4, 5, 5, 5, 9, 7, 7, 6, 10, 1, 5, 11, 7, 11, 7, 7, 1, 4, 4, 4};


    }

    /**
     * On the first call (camera2 null) it takes world's active camera, sets a 60-degree
     * perspective, moves the camera into world2 and makes it active there. It then attaches both
     * lights and every sprite of the five groups, and wraps the camera in a Camera2. Later calls
     * only reset the orientation and the wrapper, clear frameIndex and set ready. It needs world
     * to hold an active camera and initWorld to have created world2, the lights and the groups.
     */
    public void setupScene() {
        if (camera2 == null) {
            camera2 = world.getActiveCamera();
            // The width is divided by the fixed height 208, not by getHeight(); with a 176-pixel
            // width the aspect ratio is about 0.846.
            camera2.setPerspective(60.0F, getWidth() / 208f, 1.0F, 10000.0F);
            camera2.setOrientation(0F, 0F, 1F, 0F);
            // In M3G a node may have only one parent and addChild rejects a child that already has
            // one, so the camera must leave world before it joins world2.
            world.removeChild(camera2);
            world2.addChild(camera2);
            world2.setActiveCamera(camera2);
            world2.addChild(pLit);
            world2.addChild(pLit2);
            // bodyGroup and animTicker are reset after their sprites are attached; anchorA,
            // anchorB and anchorC are attached but not reset.
            for (int i = 0; i < bodyGroup.count; i++) {
                world2.addChild(bodyGroup.sprites[i]);
            }
            bodyGroup.reset();
            for (int i = 0; i < animTicker.count; i++) {
                world2.addChild(animTicker.sprites[i]);
            }
            animTicker.reset();
            for (int i = 0; i < bumperEffect.count; i++) {
                // bumperEffect adds three sprites to the world for each index.
                world2.addChild(bumperEffect.sprites[i]);
                world2.addChild(bumperEffect.innerSprites[i]);
                world2.addChild(bumperEffect.outerSprites[i]);
            }
            bumperEffect.reset();
            for (int i = 0; i < anchorA.count; i++) {
                world2.addChild(anchorA.sprites[i]);
            }
            for (int i = 0; i < anchorB.count; i++) {
                world2.addChild(anchorB.sprites[i]);
            }
            for (int i = 0; i < anchorC.count; i++) {
                world2.addChild(anchorC.sprites[i]);
            }
            if (phase == 0) {
                cameraMode = 0;
            }
            // Camera2 is built only once; the else branch calls reset on this same wrapper.
            camera = new Camera2(camera2);
        } else {
            camera2.setOrientation(0F, 0F, 1F, 0F);
            camera.reset();
            frameIndex = 0;
            ready = true;
        }
        // Runs on both paths; with angleStep at 50 the offset is -50.
        camera.setOffset(-(float) (angleStep - 0));
    }

    /**
     * Loads the 2D images, converts the background and blur images to Image2D, then fills the text
     * id tables and finally loads and writes save data. step counts the finished table blocks, so
     * errorText shows how far loading got. A failed image load reports 0, and a failure in
     * loadSaveData or writeSaveData reports 15. If only the blur image fails, the error is ignored
     * and loading carries on.
     */
    public void loadResources() {
        int step = 0;
        try {
            cameraPos = new Vec3(0F, 0F, 0F);
            tempVector = new Vec3(0F, 0F, 0F);
            ballStart = new Vec3(0F, 20F, 0F);
            try {
                // Converted to an RGBA Image2D (format 100), and the Image reference is dropped
                // right away.
                blurImage = Image.createImage("/blarV.png");
                blurSprite = new Image2D(100, blurImage);
                blurImage = null;
            } catch (Exception e) {
            }
            frameImage = Image.createImage("/loading_bar.png");
            loadingLightImage = Image.createImage("/loading_light.png");
            hudFrame = Image.createImage("/timer.png");
            blueEffectImage = Image.createImage("/text_back_effect_blue.png");
            blinkImage = Image.createImage("/text_back_effect_red.png");
            panelImage = Image.createImage("/20.png");
            frameImage2 = Image.createImage("/pause manu_96x118.png");
            flashImage = Image.createImage("/medal_flashing_bg.png");
            sliderImage = Image.createImage("/volume_hud.png");
            // Loaded only when not already set, so repeated calls keep the first gaugeImage.
            if (gaugeImage == null) {
                gaugeImage = Image.createImage("/transparant.png");
            }
             goldModelImage=Image.createImage("/model_gold.png");
             mediumFaceImage=Image.createImage("/model_silver.png");
             bigFaceImage=Image.createImage("/model_grey.png");
              goMotionImage=Image.createImage("/go_motion.png");
             System.gc();

            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }
            backImage = Image.createImage("/bg176-208.png");
            // Format 99 is RGB, so backBuffer2D does not keep any alpha from the background image.
            backBuffer2D = new Image2D(99, backImage);
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }

            // text id tables: each block holds consecutive ids from a start value
            int startA = 0;
            // Ids 0 through 4.
            bytesA = new byte[5];
            for (byte idx = 0; idx < 5; idx++) {
                bytesA[idx] = (byte) (startA + idx);
            }
            step++;

            int startB = 9;
            // Gets ids 9 through 14.
            bytesB = new byte[6];
            for (byte idx = 0; idx < 6; idx++) {
                bytesB[idx] = (byte) (startB + idx);
            }

            step++;

            int startC = 16;
            textIds = new byte[3];
            for (byte idx = 0; idx < 3; idx++) {
                textIds[idx] = (byte) (startC + idx);
            }
            step++;

            // itemTextsEasy and itemTextsMedium are filled under one step count, so a failure in
            // either reports 3.
            int startD = 20;
            itemTextsEasy = new byte[10];
            for (byte idx = 0; idx < 10; idx++) {
                itemTextsEasy[idx] = (byte) (startD + idx);
            }

            int startE = 107;
            itemTextsMedium = new byte[10];
            for (byte idx = 0; idx < 10; idx++) {
                itemTextsMedium[idx] = (byte) (startE + idx);
            }

            step++;

            int startF = 117;
            extraTexts = new byte[10];
            for (byte idx = 0; idx < 10; idx++) {
                extraTexts[idx] = (byte) (startF + idx);
            }

            step++;

            int startG = 34;
            playTexts = new byte[9];
            for (byte idx = 0; idx < 9; idx++) {
                playTexts[idx] = (byte) (startG + idx);
            }
            // Replaces the last loop value (42). Java bytes are signed, so the cast stores -113.
            playTexts[8] = (byte) 0x8F;

            step++;

            int startH = 48;
            startTexts = new byte[10];
            for (byte idx = 0; idx < 10; idx++) {
                startTexts[idx] = (byte) (startH + idx);
            }

            step++;

            int startI = 44;
            resultTexts = new byte[4];
            for (byte idx = 0; idx < 4; idx++) {
                resultTexts[idx] = (byte) (startI + idx);
            }

            step++;

            int startJ = 64;
            menuCodes = new byte[5];
            for (byte idx = 0; idx < 5; idx++) {
                menuCodes[idx] = (byte) (startJ + idx);
            }
            // Only index 0 keeps its loop value 64; the other entries become 50, 105, 100 and 14.
            menuCodes[1] = (byte) (78 - 28);
            menuCodes[2] = (byte) (128 - 23);
            menuCodes[3] = (byte) (128 - 28);
            menuCodes[4] = (byte) 14;

            modeTexts = new byte[3];
            // These evaluate to 65, then 166 - 26 = 140 (stored as -116 in a signed byte), and 1.
            modeTexts[0] = (byte) (29 + 36);
            modeTexts[1] = (byte) (166 - 26);
            modeTexts[2] = (byte) 1;

            optionsCodes = new byte[1];
            // 187 - 46 is 141, which is stored as -115.
            optionsCodes[0] = (byte) (187 - 46);

            step++;

            int startK = 69;
            creditTexts = new byte[3];
            for (byte idx = 0; idx < 3; idx++) {
                creditTexts[idx] = (byte) (startK + idx);
            }

            step++;
            int startL = 50;
            bumperCodes = new byte[5];
            for (byte idx = 0; idx < 5; idx++) {
                bumperCodes[idx] = (byte) (startL + idx);
            }
            // Entries 0 to 2 keep 50, 51 and 52; entries 3 and 4 are replaced.
            bumperCodes[3] = (byte) 127;
            bumperCodes[4] = (byte) 1;

            // 128 does not fit in a signed byte, so the casts store -128 through -124.
            int startM = 128;
            fontData = new byte[5];
            for (byte idx = 0; idx < 5; idx++) {
                fontData[idx] = (byte) (startM + idx);
            }

            step++;

            int startN = 72;
            introTexts = new byte[1];
            for (byte idx = 0; idx < 1; idx++) {
                introTexts[idx] = (byte) (startN + idx);
            }
            step++;

            int startO = 54;
            pauseTexts = new byte[9];
            for (byte idx = 0; idx < 9; idx++) {
                pauseTexts[idx] = (byte) (startO + idx);
            }

            step++;

            int startP = 5;
            dataBuffer = new byte[3];
            for (byte idx = 0; idx < 3; idx++) {
                dataBuffer[idx] = (byte) (startP + idx);
            }

            step++;

            int startQ = 75;

            // Seven rows of 3, 2, 2, 1, 3, 4 and 2 ids, using 75 through 91 in order. The rows
            // have different lengths, so code that reads this table has to respect each row's own
            // length.
            mainMenuTexts = new byte[][]{{(byte) (startQ + 0), (byte) (startQ + 1), (byte) (startQ + 2)},
            {(byte) (startQ + 3), (byte) (startQ + 4)},
            {(byte) (startQ + 5), (byte) (startQ + 6)},
            {(byte) (startQ + 7)},
            {(byte) (startQ + 8), (byte) (startQ + 9), (byte) (startQ + 10)},
            {(byte) (startQ + 11), (byte) (startQ + 12), (byte) (startQ + 13), (byte) (startQ + 14)},
            {(byte) (startQ + 15), (byte) (startQ + 16)}
            };

            step++;

            int startR = 101;
            warnTexts = new byte[1];
            for (byte idx = 0; idx < 1; idx++) {
                warnTexts[idx] = (byte) (startR + idx);
            }

            int startS = 104;
            soundData = new byte[1];
            for (byte idx = 0; idx < 1; idx++) {
                soundData[idx] = (byte) (startS + idx);
            }

            loadingImage = Image.createImage("/3dsuperbaltitle-176-208.png");

            // Runs only after every table is filled; an exception from either call is reported
            // with step 15.
            loadSaveData();
            writeSaveData();
        } catch (Exception e) {
            errorText = step + " setUp Once" + e;
        }
    }

    /**
     * Creates the ball and its controller, one shared alpha-blended Appearance, five sprite groups
     * built from image files, two lights, the ball sprite and the static world2 with its group,
     * shadow and background. Between groups it nulls the image locals and requests garbage
     * collection. An exception in the bonus sprite block is recorded as " Bonus" and the method
     * carries on; any other exception ends the method, is printed and is stored in errorText.
     */
    public void initWorld() {
        try {
            player = new Ball(-28, 2.5F, ballStart, (byte) 1);
            controller = new BallController();

            compositingMode = new CompositingMode();
            // 64 is CompositingMode.ALPHA, so sprites that use appearance2 blend by their alpha.
            compositingMode.setBlending(64);
            appearance2 = new Appearance();
            appearance2.setCompositingMode(compositingMode);

            Image wImage = Image.createImage("/w.png");
            // 100 is Image2D.RGBA, so the image keeps its transparency.
            Image2D sprite1 = new Image2D(100, wImage);
            bodyGroup = new com.BodyGroup();
            bodyGroup.init(ballStart, (byte) 3, sprite1, appearance2, (byte) 0);

            wImage = null;
            sprite1 = null;
            Runtime.getRuntime().gc();
            System.gc();
            Image sparkImage = Image.createImage("/spark_red.png");
            Image2D sprite2 = new Image2D(100, sparkImage);
            animTicker = new com.BodyGroup();
            animTicker.init(ballStart, (byte) 4, sprite2, appearance2, (byte) 2);

            sparkImage = null;
            sprite2 = null;
            Runtime.getRuntime().gc();
            System.gc();

            try {
                // sprite3 and sprite4 are each passed to several groups, so bumperEffect and the
                // three anchor groups draw with the same two images.
                Image greenImage = Image.createImage("/Green.png");
                Image2D sprite3 = new Image2D(100, greenImage);
                Image yellowImage = Image.createImage("/yellow.png");
                Image2D sprite4 = new Image2D(100, yellowImage);
                bumperEffect = new com.BodyGroup();
                bumperEffect.initPair(ballStart, (byte) 4, sprite3, sprite4, appearance2, (byte) 0, 6F, 0.25F, 2F, 1, 6);
                anchorA = new com.BodyGroup();
                anchorA.initScaled(ballStart, (byte) 6, sprite3, appearance2, (byte) 0, 6F, 1F, 1F, 0.5F, 4F);
                anchorB = new com.BodyGroup();
                anchorB.initScaled(ballStart, (byte) 6, sprite4, appearance2, (byte) 0, 4F, 1F, 0.5F, 0.5F, 6F);
                anchorC = new com.BodyGroup();
                anchorC.initScaled(ballStart, (byte) 5, sprite3, appearance2, (byte) 0, 1F, 1F, 0.2F, 0.5F, 8F);
            } catch (Exception e1) {
                errorText = " Bonus" + e1;
            }

            // Only the field reference is cleared; appearance2 still holds the CompositingMode.
            compositingMode = null;
            Runtime.getRuntime().gc();
            System.gc();

            pLit = new Light();
            // 128 is Light.AMBIENT; the 129 below is Light.DIRECTIONAL.
            pLit.setMode(128);
            pLit.setIntensity(0.9F);
            pLit2 = new Light();
            pLit2.setMode(129);
            pLit2.setTranslation(0.0F, 100.0F, 0.0F);
            pLit2.setOrientation(119.9F, -1.0F, 0.0F, 0.0F);
            pLit2.setIntensity(1.8F);

            Vec3 vec = new Vec3(8.5F, 8.5F, 8.5F);
            ballSprite = new Joint(ballStart, vec, 1, true);
            vec = null;
            sceneGroup = new Group();
            // world2 is created only here, after the sprite groups; setupScene adds their sprites
            // to it later.
            world2 = new World();
            world2.addChild(sceneGroup);
            // Called after world2 exists and before the background is set.
            initShadow();
            background = new Background();
            world2.setBackground(background);
        } catch (Exception e) {
            System.out.println("  PHYSICS  AND RESOURCE ALLOCATION " + e);
            errorText = " setUp Once111" + e;
        }
    }

}
