/*
 * Drives the level lifecycle of a canvas that renders an M3G World. The static step counter
 * levelIndex makes runState do one loading stage per call. Step 0 calls unloadLevel to dispose the
 * previous level, step 1 calls loadLevel2 to pick the level's data files and start settings, and
 * later steps build the scene, place the camera and meshes, and reset per-level counters.
 * startLevel and restartLevel2 are the entry points from outside. The steps share levelIndex3 and
 * worldIndex, which together name the level being loaded.
 */
package core;

import com.BodyGroup;
import com.Camera2;
import com.InfoReader;
import com.Joint;
import com.LevelData;
import com.LevelData2;
import com.Menu;
import com.Vec3;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

// Game canvas: its run-state sequence, level loading and teardown, and the game state fields it keeps.
public class GameCanvas extends Canvas {
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Step counter for runState: each call runs the case equal to this value and then increments it.
   * startLevel sets it to -1, and once it passes 9 no case matches, so runState does nothing.
   */
  private static int levelIndex = 0;
  public static World world2;

  public World world;
  public static byte gameState;
  /**
   * Static; cleared to 0 in step 8 and copied into accelAtRestart by restartLevel2.
   */
  private static float savedAccel;
  private float accelAtRestart;
  private byte cameraMode;
  private byte phase = 0;
  private int hitIndex;

  String errorText = "";

  private Image2D backBuffer2D;
  public static Graphics frameGraphics;

  public Camera2 camera;
  Camera camera2;
  public static Vec3 cameraRig;
  public static Vec3 cameraRigY;
  private long startTime = 0L;
  private long currentTime = 0L;
  public float spinAngle = 0.0F;
  private long elapsedTime = 0L;
  public float cameraAngle = 0.0F;
  public boolean allowRestart = true;
  private int timeLimit;
  public int lives = 0;
  public boolean finished = false;
  public boolean initialized = false;
  public boolean actionDone = false;
  /**
   * World number, 1 to 3 in the branches shown. Paired with levelIndex3 it gives one level number,
   * (worldIndex - 1) * 10 + levelIndex3, so world 2 level 3 is 13.
   */
  public static byte worldIndex;
  public boolean paused = false;
  /**
   * startLevel compares the combined level number against this value, not the level within the
   * world.
   */
  public static byte maxUnlockedLevel = (byte) 1;
  /**
   * Level within the current world, 1 to 10; step -1 wraps 11 back to 1.
   */
  public static byte levelIndex3 = (byte) 1;
  public static byte cheatFlag = (byte) 0;
  public boolean altLayout;
  public boolean showHelp = false;
  public byte counter = (byte) 0;
  public int bonusTimer = 0;
  public byte alpha = (byte) 100;
  public boolean gameEnded = false;
  public int levelIndex2 = 0;
  public int hitCount = 0;
  public int coins2 = 0;
  public boolean animating = false;
  boolean flashing = false;
  byte bounceCount = (byte) 0;
  int frameCounter = 0;
  int bonusPoints = 0;
  int actionCount = 0;
  boolean[] buttonStates = { true, true, true, true };

  /**
   * Step 9 reads this table at (worldIndex - 1) * 10 + levelIndex3, so world 1 level 1 reads 30
   * and world 3 level 10 reads the last entry, 200; the value goes into coins and bonusScore, not
   * timeLimit.
   */
  public static final int[] timeLimitTable = { 0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 60, 50, 70, 160, 60, 120, 80, 110,
      100, 130, 160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200 };
  Mesh mainMesh;
  LevelData2 levelInfo;
  boolean ready;
  int frameIndex;
  Mesh altMesh2;
  Mesh altMesh;
  Vec3[] frontVerts;
  Vec3[] backVerts;
  Vec3 lastPos;
  Vec3 gravity;
  LevelData levelData;
  elems.ItemTable elemsManager;
  InfoReader info;
  BallController ballController;
  Ball ball;
  elems.Attachment[] actorsA;
  elems.Attachment[] actorsB;
  Joint ballSprite;
  Joint decoy;
  Joint[] doorObjects;
  Joint[] barrels;
  Joint[] crateObjects;
  Joint[] jointsB;
  BodyGroup bodyGroup;
  BodyGroup bumperEffect;
  BodyGroup anchorA;
  BodyGroup anchorB;
  BodyGroup anchorC;
  boolean done = false;
  elems.Spawner spawner;
  float angleA;
  float speed;
  public Vec3 cameraTarget;
  int[] levelRecords;
  int[] hitCounts;
  boolean[] lightFlags;
  int actorCountA;
  int[] spawnTimes;
  int checkpoint;
  int[] flyingSlots;
  int[] switchSlots;
  int countA;
  int[] bumperIds;
  int[] bumperTypes;
  int countB;
  int extraCount;
  int[] flashTimers;
  int[] flashCounts;
  float[] ballPositions;
  int menuCursor;
  int highlightFrames;
  int tileCount;
  int[] comboTable;
  elems.Actor[] tiles;
  boolean[] animatedToggle;
  public int emitterCount;
  elems.Emitter[] emitters;
  int ballMaxCount;
  public int cropX;
  public int score;
  public int energy;
  public int maxEnergy;
  int coins;
  int bonus;
  /**
   * Step 5 removes the node with each of these ids from world.
   */
  int[] meshIds;
  Group sceneGroup;
  /**
   * unloadLevel sets this to null and step 0 creates a new one, which step 7 then fills, so step 7
   * depends on step 0 having run.
   */
  private Vec3 cameraOffset;
  static float cameraDistance;
  public int baseLine;
  Background background;
  Vec3 ballStart;
  private byte angleStep;
  private byte cameraDistance2;
  Menu menu;
  private byte controlMode;
  int bonusScore;
  byte energy2;
  byte blinkCounter;
  SpriteGroup[] spriteGroups;
  boolean ready2;
  boolean flagB;
  byte menuState;
  int cooldown;
  boolean soundEnabled;
  boolean isTrainingMode;

  // Advances the level-loading sequence by one step per call.
  public void runState() {
    // An exception in a step jumps to the empty catch before levelIndex is incremented, so the
    // same step runs again on the next call.
    try {
      switch (levelIndex) {
        // After a finished level, saves and moves on one level; passing level 10 wraps to level 1
        // of the next world, e.g. world 1 level 10 becomes world 2 level 1.
        case -1:
          if (finished) {
            writeSaveData();
            levelIndex3++;
            if (levelIndex3 == 11) {
              levelIndex3 = 1;
              worldIndex++;
            }
          }
          levelIndex++;
          break;
        case 0:
          initialized = true;
          // All four button states go back to true before every level.
          for (int button2 = 0; button2 < 4; button2++) {
            buttonStates[button2] = true;
          }
          // Tears down whatever the previous level built; this is skipped only while levelIndex3
          // is 0.
          if (levelIndex3 != 0) {
            unloadLevel();
          }
          if (finished) {
            finished = false;
          }
          // A fresh vector is needed because unloadLevel leaves cameraOffset null and step 7
          // writes its fields.
          cameraOffset = new Vec3(0.0F, 0.0F, 0.0F);
          levelIndex++;
          break;
        case 1:
          Object obj = null;
          // The World resource is loaded and its first root object cast to World only while
          // spriteGroups is null.
          if (spriteGroups == null) {
            world = (World) ((Object[]) Loader.load("/3d super ball.m3g"))[0];

            loadTables();
            buildSlots();
          }

          // Worlds 2 and 3 apply a variant before the level loads; world 1 applies none.
          if (worldIndex == 2) {
            applyVariant((byte) 2);
          } else if (worldIndex == 3) {
            applyVariant((byte) 3);
          }
          // Sets info, elemsManager, spawner, ballStart, baseLine and paused for the chosen level.
          loadLevel2(levelIndex3);

          levelIndex++;
          break;
        case 2:
          setupScene();

          // LevelData gets the combined level number, e.g. world 3 level 4 gives 20 + 4 = 24.
          if (worldIndex == 1) {
            levelData = new LevelData(levelIndex3);
          } else if (worldIndex == 2) {
            levelData = new LevelData(10 + levelIndex3);
          } else if (worldIndex == 3) {
            levelData = new LevelData(20 + levelIndex3);
          }
          // Levels whose loadLevel2 branch creates no Spawner leave spawner null after unloadLevel
          // cleared it, so menuCursor becomes 0.
          if (spawner != null) {
            menuCursor = spawner.a();
          } else {
            menuCursor = 0;
          }

          levelIndex++;
          break;
        // Step 3 only advances the counter.
        case 3:
          levelIndex++;
          break;
        case 4:
          // The result is kept in lives and passed to loadLevel in the next step.
          lives = setupNextLevel();
          levelIndex++;
          break;
        case 5:
          loadLevel(lives);
          // Once loadLevel has run, the World from step 1 is stripped: listed ids are removed via
          // find, then children by index, then the reference is dropped and a collection
          // requested.
          if (world != null) {

            for (int i = 0; i < meshIds.length; i++) {
              Mesh mesh3 = (Mesh) world.find(meshIds[i]);
              world.removeChild(mesh3);
              mesh3 = null;
            }
            // A second fixed list of user ids removed the same way as meshIds.
            int[] m3gMeshIds2 = { 241, 247, 253, 235, 217, 223, 229, 156, 18, 12, 78, 24, 90, 30, 193, 187, 175, 211,
                181, 205, 199, 108, 352, 337, 259, 265, 331, 163, 343, 120, 114, 289, 358, 364, 370, 376, 385 };
            for (int i = 0; i < m3gMeshIds2.length; i++) {
              Mesh mesh4 = (Mesh) world.find(m3gMeshIds2[i]);
              world.removeChild(mesh4);
              mesh4 = null;
            }
            for (int i = 0; i < world.getChildCount() - 1; i++) {
              Node obj2 = world.getChild(i);
              world.removeChild(obj2);
              obj2 = null;
            }
            obj = null;
            world = null;
            System.gc();
          }
          levelIndex++;
          break;
        case 6:
          // ready is cleared here; step 9 replaces cameraOffset only when ready is true, and
          // restartLevel2 is the shown place that sets it.
          ready = false;

          loadScript();
          levelIndex++;
          break;
        case 7:
          // The camera is set from the first entries of levelInfo's a and g arrays; restartLevel2
          // repeats the same three calls.
          camera.a(levelInfo.a[0].c, levelInfo.a[0].b,
              levelInfo.a[0].a);
          camera.d(levelInfo.g[0].b);
          camera.b(levelInfo.g[0].a);
          // altLayout is true only in world 3, and it decides which one of the two meshes is
          // enabled; the other is always disabled.
          if (worldIndex == 3)
            altLayout = true;
          else
            altLayout = false;
          if (altLayout) {
            altMesh.setRenderingEnable(false);
            altMesh2.setRenderingEnable(true);
          } else {
            altMesh.setRenderingEnable(true);
            altMesh2.setRenderingEnable(false);
          }
          // Both meshes go to ballStart so either one shows at the same spot when the layout
          // switches.
          altMesh.setTranslation(ballStart.c, ballStart.b,
              ballStart.a);
          altMesh2.setTranslation(ballStart.c, ballStart.b,
              ballStart.a);

          ball.a(ballStart, altLayout);
          ballController.a(sceneGroup);
          // cameraOffset and ballSprite.o take ballStart's three float fields by value, so later
          // changes to them leave ballStart as it is.
          cameraOffset.c = ballStart.c;
          cameraOffset.b = ballStart.b;
          cameraOffset.a = ballStart.a;

          ballSprite.o.c = ballStart.c;
          ballSprite.o.b = ballStart.b;
          ballSprite.o.a = ballStart.a;

          cameraRig.a(0.0F, 0.0F, 0.0F);

          cameraRigY.a(0.0F, 0.0F, 0.0F);
          levelIndex++;
          break;
        case 8:
          try {
            // A crop failure is drawn on frameGraphics and printed, and the step still advances.
            background.setCrop(0, 0, screenWidth, screenHeight);
          } catch (Exception exc) {
            frameGraphics.drawString("Err: " + exc, 10, 80, 20);
            System.out.println(" can3d Phys obj not created " + exc);
          }
          // Per-level hit index and the static savedAccel start from zero for each level.
          hitIndex = 0;
          savedAccel = 0.0F;
          levelIndex++;
          break;
        case 9:
          // Step 9 resets camera distances, timers and every per-level score and animation counter
          // before play starts.
          cameraDistance = 8.0F;
          cameraDistance2 = 30;
          Runtime.getRuntime().gc();
          System.gc();
          highlightFrames = 0;
          // startTime is taken here, at the last loading step, so loading time is not counted.
          startTime = System.currentTimeMillis();
          cameraAngle = 0.0F;
          speed = 0.0F;
          elapsedTime = 0;
          currentTime = 0;
          soundEnabled = false;
          // Worked example: world 2 level 3 reads index 13, which is 160, into coins and
          // bonusScore.
          coins = timeLimitTable[(worldIndex - 1) * 10 + levelIndex3];
          levelIndex2 = 0;
          bonusScore = coins;

          energy2 = (byte) 100;
          alpha = (byte) 100;
          menuState = (byte) 0;

          // timeLimit is 83 only for world 3 level 7 and 95 for every other level.
          if (worldIndex == 3 && levelIndex3 == 7)
            timeLimit = 83;
          else
            timeLimit = 95;

          bonusTimer = 0;
          bonus = 0;

          blinkCounter = (byte) 0;
          cropX = 0;
          score = 0;
          gameEnded = false;
          animating = false;
          bounceCount = (byte) 0;
          flashing = false;
          frameCounter = 0;

          bonusPoints = 0;
          coins2 = 0;
          actionCount = 0;

          mainMesh.setRenderingEnable(true);
          // With ready set, cameraOffset is replaced by ballController's result; otherwise it
          // keeps the ballStart copy from step 7.
          if (ready) {
            cameraOffset = ballController.a(ball, cameraAngle);
          }

          // mainMesh uses cameraOffset's c and a fields with ball.p.b raised by 5, e.g. b of 30
          // puts it at 35.
          mainMesh.setTranslation(cameraOffset.c,
              ball.p.b + 5.0F, cameraOffset.a);

          camera.a(levelInfo.a[0].c, levelInfo.a[0].b,
              levelInfo.a[0].a);
          // For paused levels the vectors are allocated once, with gravity set to (0, 1, 0); later
          // levels reset the same objects in place instead of allocating again.
          if (paused && lastPos == null) {

            lastPos = new Vec3(0.0F, 0.0F, 0.0F);

            gravity = new Vec3(0.0F, 1.0F, 0.0F);
            frontVerts = new Vec3[3];
            for (int i = 0; i < 3; i++) {
              frontVerts[i] = new Vec3(0.0F, 0.0F, 0.0F);
            }
            backVerts = new Vec3[3];
            for (int i = 0; i < 3; i++) {
              backVerts[i] = new Vec3(0.0F, 0.0F, 0.0F);
            }
          } else if (paused) {
            lastPos.c = 0.0F;
            lastPos.b = 0.0F;
            lastPos.a = 0.0F;
            gravity.c = 0.0F;
            gravity.b = 1.0F;
            gravity.a = 0.0F;
            for (int i = 0; i < 3; i++) {
              frontVerts[i].c = 0.0F;
              frontVerts[i].b = 0.0F;
              frontVerts[i].a = 0.0F;
            }
            for (int i = 0; i < 3; i++) {
              backVerts[i].c = 0.0F;
              backVerts[i].b = 0.0F;
              backVerts[i].a = 0.0F;
            }
          }
          // If one BodyGroup's b() throws, the rest of the group is skipped, the error is printed,
          // and the step carries on.
          try {
            bodyGroup.b();
            bumperEffect.b();
            anchorA.b();
            anchorB.b();
            anchorC.b();
          } catch (Exception exc) {
            System.out.println(" HIde Exception " + exc);
          }
          // phase moves from 0 to 1 here; any other value is kept.
          if (phase == 0)
            phase = 1;

          // controlMode 2 clears both flags, 1 sets ready2 and calls playStrikeMusic(false), and 0
          // sets isTrainingMode and resets cameraMode; any other value leaves the flags as they
          // were.
          if (controlMode == 2) {
            ready2 = false;
            isTrainingMode = false;
          } else if (controlMode == 1) {
            ready2 = true;
            isTrainingMode = false;
            playStrikeMusic(false);
          } else if (controlMode == 0) {
            ready2 = false;
            isTrainingMode = true;
            cameraMode = (byte) 0;
          }
          // This makes levelIndex 10, after which runState matches no case until startLevel sets
          // it to -1 again.
          levelIndex++;
          break;
      }
    } catch (Exception exc) {
    }
  }

  /**
   * Chooses the data files and start settings for level 1 to 10 of the current world. Each world
   * branch first sets its defaults and then the level case overrides them. Any exception stops the
   * remaining assignments and leaves its text in errorText.
   */
  public void loadLevel2(int level) {
    int offset2 = 10;
    int offset3 = 20;
    try {
      // World 1 defaults: paused false and baseLine -50, with levels 3, 9 and 10 overriding
      // baseLine and levels 8 and 10 setting paused.
      if (worldIndex == 1) {
        ballStart.a(0.0F, 35.0F, 0.0F);
        paused = false;
        baseLine = -50;

        // A level outside 1 to 10 matches no case, so only the world defaults change and info
        // keeps its previous value.
        switch (level) {
          case 1:
            elemsManager = null;
            info = new InfoReader("/Level_T1_Info.txt");
            checkpoint = 0;
            break;
          case 2:
            elemsManager = null;
            info = new InfoReader("/Level_T2_Info.txt");
            checkpoint = 0;
            break;

          case 3:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_T3_Info.txt");
            baseLine = -140;
            break;

          case 4:
            elemsManager = null;
            info = new InfoReader("/Level_T4_Info.txt");
            // World 1 passes the level itself to Spawner, while worlds 2 and 3 add offset2 or
            // offset3, e.g. world 2 level 3 gives 13, the same numbering LevelData uses.
            spawner = new elems.Spawner(level, info);
            break;

          case 5:
            elemsManager = new elems.ItemTable("/Script_info_t5.txt", false);
            info = new InfoReader("/Level_T5_Info.txt");
            break;

          case 6:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_T6_Info.txt");
            // Only some levels set ballMaxCount and counter; the rest keep the values unloadLevel
            // reset them to, 101 and 0.
            ballMaxCount = 5;
            paused = false;
            counter = (byte) 0;
            break;

          case 7:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_T7_Info.txt");
            spawner = new elems.Spawner(level, info);
            break;
          case 8:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_1_Info.txt");
            spawner = new elems.Spawner(level, info);
            paused = true;
            break;
          case 9:
            elemsManager = new elems.ItemTable("/Script_info3.txt", true);
            info = new InfoReader("/Level_3_Info.txt");
            baseLine = -170;
            break;

          case 10:
            ballStart.a(0.0F, 30.0F, 120.0F);
            elemsManager = new elems.ItemTable("/Script_info2.txt", false);
            info = new InfoReader("/Level_2_Info.txt");
            spawner = new elems.Spawner(level, info);

            baseLine = -100;
            paused = true;
            break;

        }
      } else if (worldIndex == 2) {
        // In world 2 paused is always true, and baseLine is not set for levels 3, 5, 8 and 9, so
        // those keep the value it had before.
        paused = true;
        ballStart.a(0.0F, 35.0F, 0.0F);
        switch (level) {
          case 1:
            elemsManager = new elems.ItemTable("/Script_info4.txt", true);
            info = new InfoReader("/Level_4_Info.txt");
            spawner = new elems.Spawner(offset2 + level, info);

            baseLine = -250;
            break;

          case 2:
            // A level-specific ballStart replaces the world default set just above.
            ballStart.a(0.0F, 38.0F, 295.0F);
            elemsManager = new elems.ItemTable("/Script_info5.txt", false);
            info = new InfoReader("/Level_5_Info.txt");
            spawner = null;
            baseLine = -100;
            break;

          case 3:
            ballStart.a(30.0F, 60.0F, 0.0F);
            elemsManager = new elems.ItemTable("/Script_info6.txt", false);
            info = new InfoReader("/Level_6_Info.txt");
            spawner = new elems.Spawner(offset2 + level, info);
            break;
          case 4:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_7_Info.txt");
            spawner = new elems.Spawner(offset2 + level, info);
            baseLine = -270;
            break;
          case 5:
            ballStart.a(0.0F, 35.0F, -15.0F);
            elemsManager = new elems.ItemTable("/Script_info8.txt", false);
            info = new InfoReader("/Level_8_Info.txt");
            break;
          case 6:
            ballStart.a(0.0F, -110.0F, 0.0F);
            elemsManager = new elems.ItemTable("/Script_info9.txt", false);
            info = new InfoReader("/Level_9_Info.txt");
            spawner = new elems.Spawner(offset2 + level, info);

            baseLine = -200;
            break;
          case 7:
            elemsManager = new elems.ItemTable("/Script_info10.txt", false);
            info = new InfoReader("/Level_10_Info.txt");
            baseLine = -200;
            break;
          case 8:
            elemsManager = new elems.ItemTable("/Script_info11.txt", false);
            info = new InfoReader("/Level_11_Info.txt");
            spawner = new elems.Spawner(offset2 + level, info);

            break;

          case 9:
            elemsManager = new elems.ItemTable("/Script_info12.txt", false);
            info = new InfoReader("/Level_12_Info.txt");
            ballMaxCount = 18;
            counter = (byte) 0;
            break;
          case 10:
            elemsManager = new elems.ItemTable("/Script_info13.txt", true);
            info = new InfoReader("/Level_13_Info.txt");
            ballMaxCount = 26;
            counter = (byte) 3;
            baseLine = -250;
            break;
        }
      } else if (worldIndex == 3) {
        // World 3 defaults are paused true, baseLine -200 and ballStart (0, 30, 0); level 6
        // overrides baseLine and level 5 overrides ballStart.
        paused = true;
        baseLine = -200;

        ballStart.a(0.0F, 30.0F, 0.0F);
        switch (level) {
          case 1:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_14_Info.txt");
            break;

          case 2:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/Level_16_Info.txt");
            break;

          case 3:
            elemsManager = new elems.ItemTable("/Script_info18.txt", false);
            info = new InfoReader("/Level_18_Info.txt");
            spawner = new elems.Spawner(offset3 + level, info);
            ballMaxCount = 11;

            counter = (byte) 0;
            break;
          case 4:
            elemsManager = new elems.ItemTable("/Script_info19.txt", false);
            info = new InfoReader("/Level_19_Info.txt");
            break;
          case 5:
            elemsManager = new elems.ItemTable("/Script_info20.txt", false);
            info = new InfoReader("/Level_20_Info.txt");

            ballStart.a(0.0F, 35.0F, 0.0F);
            break;
          case 6:
            elemsManager = new elems.ItemTable("/Script_info21.txt", false);
            info = new InfoReader("/level_21_info.txt");
            ballMaxCount = 43;
            counter = (byte) 3;
            baseLine = -250;
            break;
          case 7:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/level_23_info.txt");
            spawner = new elems.Spawner(offset3 + level, info);
            break;
          case 8:
            elemsManager = null;
            info = new InfoReader("/level_24_info.txt");
            spawner = new elems.Spawner(offset3 + level, info);
            ballMaxCount = 8;
            counter = (byte) 0;
            break;
          case 9:
            elemsManager = null;
            checkpoint = 0;
            info = new InfoReader("/level_25_info.txt");
            spawner = null;
            break;

          case 10:
            elemsManager = new elems.ItemTable("/Script_info26.txt", false);
            info = new InfoReader("/level_26_info.txt");
            spawner = new elems.Spawner(offset3 + level, info);
            break;
        }
      }
    } catch (Exception e) {
      // The exception text is kept with a prefix for display elsewhere.
      errorText = " ReadTXt " + e;
    }
  }

  /**
   * Disposes the previous level's objects in a fixed order, then resets the per-level counts and
   * defaults. step counts the stages passed and is printed with any exception, so the log shows
   * how far teardown got. An exception skips every later stage, including the resets at the end.
   */
  public void unloadLevel() {
    int step = 0;
    try {
      System.gc();
      Runtime.getRuntime().gc();

      // releaseScript runs while info is still set; info.b() is called further down before info is
      // cleared.
      if (info != null) {
        releaseScript();
      }
      // Counts held in levelData's fields bound each loop, and every object gets d() before its
      // slot is cleared. The jointsB and doorObjects arrays are dropped only when their count is
      // positive, barrels always, and crateObjects is kept.
      if (levelData != null) {
        if (levelData.u > 0) {
          for (int i = 0; i < levelData.u; i++) {
            crateObjects[i].d();
            crateObjects[i] = null;
          }
        }
        step++;

        if (levelData.i > 0) {
          for (int i = 0; i < levelData.i; i++) {
            jointsB[i].d();
            jointsB[i] = null;
          }
          jointsB = null;
        }

        if (levelData.x > 0) {
          for (int i = 0; i < levelData.x; i++) {
            doorObjects[i].d();
            doorObjects[i] = null;
          }

          doorObjects = null;
        }

        if (levelData.f > 0) {
          for (int i = 0; i < levelData.f; i++) {
            barrels[i].d();
            barrels[i] = null;
          }
        }
        barrels = null;
        // decoy is disposed whenever levelData is present.
        decoy.d();
        decoy = null;
      }
      System.gc();

      if (paused) {
      }

      if (info != null) {
        info.b();
      }
      info = null;
      System.gc();

      step++;

      if (spawner != null) {
        spawner.c();
      }
      spawner = null;

      int levelNo = 0;

      // step -1 has already advanced levelIndex3 for a finished level, so one is subtracted.
      // Finishing world 1 level 4 gives 5 - 1 = 4; finishing level 10 wraps to world 2 level 1,
      // giving 10 + 0 = 10, which is still the finished level's combined number.
      if (finished) {
        levelNo = levelIndex3 - 1;
      } else {
        levelNo = levelIndex3;
      }

      if (levelData != null) {
        if (worldIndex == 1) {
          levelData.a(levelNo);
        } else if (worldIndex == 2) {
          levelData.a(10 + levelNo);
        } else if (worldIndex == 3) {
          levelData.a(20 + levelNo);
        }
      }
      levelData = null;

      step++;
      speed = 0.0F;
      spinAngle = 0.0F;

      // Only the first countB and countA entries are disposed, but the arrays and their id tables
      // are dropped either way.
      if (actorsB != null) {
        for (int i = 0; i < countB; i++) {
          actorsB[i].b();
          actorsB[i] = null;
        }
      }

      actorsB = null;
      bumperIds = null;
      bumperTypes = null;

      if (actorsA != null) {
        for (int i = 0; i < countA; i++) {
          actorsA[i].b();
          actorsA[i] = null;
        }
      }
      actorsA = null;

      switchSlots = null;
      flyingSlots = null;

      // The flash arrays are dropped only when extraCount is positive.
      if (extraCount > 0) {
        flashTimers = null;
        ballPositions = null;
        flashCounts = null;
      }
      step++;

      // Each tile's nodes, h.D of them, are removed from world2 before h.c() and the tile's b()
      // run.
      if (tileCount > 0) {
        for (int i = 0; i < tileCount; i++) {
          for (int j = 0; j < tiles[i].h.D; j++) {
            world2.removeChild(tiles[i].h.y[j]);
          }
          tiles[i].h.c();
          tiles[i].h = null;
          tiles[i].b();
          tiles[i] = null;
        }
        animatedToggle = null;
        tiles = null;
        comboTable = null;
        System.gc();
      }

      if (actorCountA > 0) {
        levelRecords = null;
        hitCounts = null;
        lightFlags = null;
      }
      if (emitterCount > 0) {
        for (int i = 0; i < emitterCount; i++) {
          emitters[i].a();
          emitters[i] = null;
        }
        emitters = null;
      }
      // With checkpoint at 0 this block is skipped, and elemsManager stays referenced until
      // loadLevel2 replaces it or sets it to null.
      if (checkpoint > 0) {
        spawnTimes = null;

        if (elemsManager != null) {
          elemsManager.b();
        }
        elemsManager = null;
      }

      step++;
      System.gc();

      Runtime.getRuntime().gc();
      step++;
      // Counts go to zero so the next level's teardown loops start empty; ballMaxCount 101 and
      // energy and maxEnergy 100 are the values for levels that don't set their own.
      actorCountA = 0;
      menuCursor = 0;
      countA = 0;
      countB = 0;
      tileCount = 0;
      checkpoint = 0;
      emitterCount = 0;
      extraCount = 0;
      cheatFlag = 0;
      ballMaxCount = 101;
      energy = 100;
      maxEnergy = 100;

      counter = (byte) 0;
      done = false;
      // cameraOffset is left null here and recreated in step 0 of runState.
      cameraTarget = null;
      cameraOffset = null;
      actionDone = false;
      showHelp = false;
      Runtime.getRuntime().gc();
      System.gc();

    } catch (Exception e) {
      System.out.println(step + "Unable to destroy objects " + e);
    }
  }

  /**
   * Starts the level picked in the menu: it checks the lock, sets the state and level, and runs
   * the first runState step; the remaining steps need further runState calls.
   */
  public void startLevel() {
    int step = 0;
    try {

      // Menu index 0 to 9 stands for level index + 1 in the current world.
      int selectedLevel = menu.getSelectedIndex();

      // The lock uses the combined level number: in world 2 with selection 2, level 13 is refused
      // when maxUnlockedLevel is 12, and nothing changes.
      if (allowRestart) {
        if (worldIndex == 1 && selectedLevel + 1 > maxUnlockedLevel)
          return;
        if (worldIndex == 2 && selectedLevel + 1 + 10 > maxUnlockedLevel) {
          return;
        }
        if (worldIndex == 3 && selectedLevel + 1 + 20 > maxUnlockedLevel) {
          return;
        }
      }

      System.gc();
      Runtime.getRuntime().gc();

      // levelIndex is set to -1 before runState, so the call below runs step -1 only.
      gameState = (byte) 14;
      cooldown = 0;
      System.gc();
      Runtime.getRuntime().gc();
      levelIndex = -1;
      // Each case sets levelIndex3 to selectedLevel + 1; an index outside 0 to 9 runs no step and
      // leaves levelIndex at -1.
      switch (selectedLevel) {
        case 0:
          levelIndex3 = 1;
          runState();
          break;
        case 1:

          levelIndex3 = 2;
          runState();
          break;
        case 2:
          levelIndex3 = 3;
          runState();
          break;
        case 3:
          levelIndex3 = 4;
          runState();
          break;
        case 4:
          levelIndex3 = 5;
          runState();
          break;
        case 5:
          levelIndex3 = 6;
          runState();
          break;
        case 6:
          levelIndex3 = 7;
          runState();
          break;
        case 7:
          levelIndex3 = 8;
          runState();
          break;
        case 8:
          levelIndex3 = 9;
          runState();
          break;
        case 9:
          levelIndex3 = 10;
          runState();
          break;
      }
      try {
        try {
          // The background tiles backBuffer2D in REPEAT mode on both axes; failures here are
          // swallowed by the inner catch.
          background.setImage(backBuffer2D);
          background.setImageMode(Background.REPEAT, Background.REPEAT);
        } catch (Exception e) {
        }
      } catch (Exception e) {
        errorText = " Load " + e;
      }
    } catch (Exception e) {
      System.out.println(step + "Launch Level " + e);
      errorText = " Launch " + e;
    }
  }

  /**
   * Restarts the current level's view. showHelp and accelAtRestart are always set, but the camera
   * reset runs only while speed is positive, and both step 9 and unloadLevel set speed to 0.
   */
  public void restartLevel2() {

    showHelp = true;
    accelAtRestart = savedAccel;

    if (speed > 0.0F) {

      // An angle of 0 about the y axis gives camera2 an identity rotation.
      camera2.setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
      camera.b();
      frameIndex = 0;
      // Setting ready makes the next step 9 take cameraOffset from ballController.
      ready = true;
      camera.a(levelInfo.a[0].c, levelInfo.a[0].b,
          levelInfo.a[0].a);
      camera.d(levelInfo.g[0].b);
      camera.b(levelInfo.g[0].a);

      refreshRendering();
    }
  }

}
