/*
 * Runs a 3D ball level on a canvas. It steers an orbiting camera that follows a target point,
 * swaps between two mesh layouts, and feeds tile forces and moving-item motion into the ball and
 * other actors. It also tracks whether the ball has settled on the target, which ends the level.
 * startRotation records a turn's start and end angles and sets ready2, and later updateCamera
 * calls then advance the turn step by step. When no turn is pending, updateCamera keeps the camera
 * at a fixed offset from cameraTarget on one of four headings. Most state is shared through
 * fields: tempVector is a scratch vector, and bossParts holds mesh groups indexed by group number,
 * such as 14, 38 and 39.
 */
package core;

import com.Anchor;
import com.Camera2;
import com.InfoReader;
import com.Joint;
import com.LevelData;
import com.Menu;
import com.TextDraw;
import com.Vec3;

import elems.Actor;
import elems.ItemTable;
import elems.Tile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {
    Player musicPlayer;
    public static int screenWidth;
    public static int screenHeight;
    public static byte gameState;
    /**
     * Current camera heading in degrees. It is static, so every instance shares it. updateCamera
     * only matches exactly 0, 90, 180, 270 or 360, so any other value leaves the camera where it
     * is.
     */
    private static float cameraAngle2;
    private byte cameraMode;
    private byte phase = 0;
    String errorText = "";
    public Camera2 camera;
    private Vec3 tempVector;
    public float progress = 0F;
    public float cameraAngle = 0F;
    /**
     * Despite the name, this value acts as the camera distance: startRotation sets it from its
     * radius argument, and updateCamera uses it both as the follow offset and as the orbit radius.
     */
    private int timeLimit;
    public boolean finished = false;
    public byte cutStep = 0;
    public boolean paused = false;
    public boolean altLayout;
    public byte counter = 0;
    public int targetIndex = 0;
    public boolean bonusActive = false;
    public boolean gameEnded = false;
    public int levelIndex2 = 0;
    int stepCount = 0;
    int pressTicks = 0;
    int elapsed = 0;
    float[] floatBuffer;

    public static final int timeLimits[] = {
      0, 30, 50, 50, 40, 30, 40, 50, 60, 50, 
      60, 50, 70, 160, 60, 120, 80, 110, 100, 130, 
      160, 100, 170, 70, 50, 120, 150, 110, 110, 100, 200
   };

    boolean ready;

    Mesh altMesh2;
    Mesh altMesh;

    LevelData levelData;

    ItemTable elemsManager;
    InfoReader info;
    Ball player;
    Actor[] actorsA;
    Actor[] actorsB;
    Joint ballSprite;
    Joint[] barrels;
    Anchor anchorA;
    Anchor anchorB;
    Anchor anchorC;
    boolean done = false;
    /**
     * While this is above 0.6, updateCamera returns before following the target.
     */
    float cameraDelay;
    /**
     * Start angle of a pending turn. startRotation writes it and updateCamera reads it.
     */
    float dampingFactor;
    /**
     * End angle of a pending turn, paired with dampingFactor. The per-step turn is (restitution -
     * dampingFactor) / 3.
     */
    float restitution;
    float distance;
    /**
     * True while a turn started by startRotation is still being stepped through by updateCamera.
     */
    boolean ready2;
    float rotationAxis;
    /**
     * Degrees turned so far in the current turn. It is reset to 0 once its magnitude reaches 90.
     */
    float angleA;
    float depthGap;
    /**
     * Link id for each moving item. syncLinkedObjects compares it with energy and with actor body
     * ids.
     */
    int[] spawnTimes;
    /**
     * Number of moving items that syncLinkedObjects walks over.
     */
    int checkpoint;
    int countA;
    int extraCount;
    /**
     * Each entry encodes a mesh as group * 10 + index. For example, 143 selects
     * bossParts[14].meshes[3].
     */
    int[] flashTimers;
    /**
     * Parallel to flashTimers. A value of 99 or more hides the matching mesh and stops it being
     * pickable when the level finishes.
     */
    float[] ballPositions;
    int tileCount;
    Tile[] tiles;
    /**
     * Per tile, records which of the paired meshes in groups 38 and 39 is currently shown.
     */
    boolean[] animatedToggle;
    public int absolute_start_x;
    public int slot;
    /**
     * Used as an object index for info.positionOf and as the ball's link id. getLevel returns it.
     */
    public int energy;
    public int maxEnergy;
    private Vec3 cameraTarget;
    public int baseLine;
    private byte angleStep;
    public byte[] data;
    Menu menu;
    MeshGroup[] bossParts;
    boolean pending;
    int cooldown;
    boolean soundEnabled;
    boolean isTrainingMode;
    int countB;

    /**
     * Either advances a pending turn by one step or snaps the camera to the target. Any exception
     * is swallowed, so a failed call leaves the camera unchanged.
     */
    public void updateCamera() {
        cutStep = 0;

        try {
            float step = 5F;
            Vec3 vec3 = camera.getPosition();
            if(ready2) {
                // Turn by a third of the pending angle each call until a quarter turn is done
                float turn = (restitution - dampingFactor) / 3F;
                depthGap = cameraTarget.z - vec3.z;
                // During a turn, absolute_start_x moves 10 per step in the direction of the turn.
                if(turn > 0.0F)
                    absolute_start_x += 10;
                else  {
                    absolute_start_x -= 10;
                }
                // The limit is checked before angleA is added to, so the turn stops on the call
                // after the limit is reached. For example, a turn from 0 to 90 steps 30 each time:
                // angleA goes 30, 60, 90, and the fourth call clears ready2.
                if(Math.abs(angleA) >= 90F) {
                    ready2 = false;
                    angleA = 0.0F;
                } else {
                    angleA += turn;
                    // Wrapping the orbit in tilt(angleStep) and tilt(-angleStep) leaves the tilt
                    // unchanged after the call. startRotation uses the same pairing.
                    camera.tilt(angleStep);
                    camera.orbit(timeLimit, turn);
                    camera.tilt(-angleStep);
                }
                return;
            }
            if(cameraDelay > 0.6F) {
                return;
            }
            // Follow the target from the side the camera currently faces
            if(cameraAngle2 == 0.0F || cameraAngle2 == 360F) {
                // Within a one-unit dead zone, absolute_start_x is left alone. Outside it,
                // absolute_start_x drifts by 2, with the sign depending on the heading.
                if(Math.abs(vec3.x - cameraTarget.x) > 1.0F) {
                    if(vec3.x - cameraTarget.x > 0.0F)
                        absolute_start_x -= 2;
                    else  {
                        absolute_start_x += 2;
                    }
                }

                // For example, with timeLimit 20 and the target at (5,0,10), the camera is placed
                // at (5,20,30).
                camera.setPosition(cameraTarget.x, cameraTarget.y + timeLimit, cameraTarget.z + timeLimit);
            } else if(cameraAngle2 == 90F) {
                if(Math.abs(vec3.z - cameraTarget.z) > 1.0F) {
                    if(vec3.z - cameraTarget.z > 0.0F)
                        absolute_start_x += 2;
                    else  {
                        absolute_start_x -= 2;
                    }
                }

                camera.setPosition(cameraTarget.x + timeLimit, cameraTarget.y + timeLimit, cameraTarget.z);
            } else if(cameraAngle2 == 180F) {
                if(Math.abs(vec3.x - cameraTarget.x) > 1.0F) {
                    if(vec3.x - cameraTarget.x > 0.0F)
                        absolute_start_x += 2;
                    else  {
                        absolute_start_x -= 2;
                    }
                }

                camera.setPosition(cameraTarget.x, cameraTarget.y + timeLimit, cameraTarget.z - timeLimit);
            } else if(cameraAngle2 == 270F) {
                if(Math.abs(vec3.z - cameraTarget.z) > 1.0F) {
                    if(vec3.z - cameraTarget.z > 0.0F)
                        absolute_start_x -= 2;
                    else  {
                        absolute_start_x += 2;
                    }
                }

                camera.setPosition(cameraTarget.x - timeLimit, cameraTarget.y + timeLimit, cameraTarget.z);
            }

            return;
        } catch (Exception exception) {
            return;
        }
    }
    /**
     * Records a turn request. A delta of 0 orbits at once by direction and resets the heading to
     * 0. Otherwise the start and end angles are stored and ready2 is set, and updateCamera carries
     * out the turn.
     */
    public void startRotation(float delta, float direction, int radius) {
        if(delta == 0.0F) {
            camera.tilt(angleStep);
            camera.orbit(distance, direction);
            camera.tilt(-angleStep);
            dampingFactor = 0.0F;
            restitution = 0.0F;
            cameraAngle2 = 0.0F;
            return;
        }

        // A direction of -90 turns downward, so a heading of 0 is first treated as 360. For
        // example, from 0 with delta 90, dampingFactor becomes 360 and restitution becomes 270,
        // which gives a step of -30.
        if(direction == -90F) {
            if(dampingFactor == 0.0F)
                dampingFactor = 360F;
            if(cameraAngle2 == 0.0F)
                cameraAngle2 = 360F;
            dampingFactor = cameraAngle2;
            cameraAngle2 = dampingFactor - delta;
            restitution = cameraAngle2;
        } else {
            // For example, from 270 with delta 90, restitution is 360 and the stored heading wraps
            // to 0, which gives a step of +30.
            dampingFactor = cameraAngle2;
            cameraAngle2 = dampingFactor + delta;
            restitution = cameraAngle2;

            if(cameraAngle2 == 360F || delta == 0.0F)
                cameraAngle2 = 0.0F;

            if(dampingFactor > 270F)
                dampingFactor = 0.0F;

            if(restitution > 360F) {
                restitution = 90F;
            }
        }

        rotationAxis = direction;

        // No turn is started if the start and end angles are equal.
        if(dampingFactor != restitution)
            ready2 = true;

        timeLimit = radius;
        return;
    }
    /**
     * Flips altLayout. It swaps which of the two meshes renders, switches the player layout and
     * sets ballSprite.mode (0 for alt, 1 for normal). It then moves all three anchors to the
     * position of object energy. Exceptions are swallowed, so a failure part way through can leave
     * altLayout flipped while the meshes are not.
     */
    public void toggleMode() {
        try {
            if(!altLayout) {
                altLayout = true;

                altMesh2.setRenderingEnable(true);

                altMesh.setRenderingEnable(false);

                player.useAltLayout();
                ballSprite.mode = 0;
                Vec3 vec3 = info.positionOf(energy);
                anchorA.moveTo(vec3);
                anchorB.moveTo(vec3);
                anchorC.moveTo(vec3);

                if(soundEnabled)
                    playStrikeMusic(true);
                return;
            }

            if(altLayout) {
                altLayout = false;

                altMesh2.setRenderingEnable(false);
                altMesh.setRenderingEnable(true);

                player.useNormalLayout();
                ballSprite.mode = 1;
                Vec3 vec31 = info.positionOf(energy);
                anchorA.moveTo(vec31);
                anchorB.moveTo(vec31);
                anchorC.moveTo(vec31);

                if(soundEnabled)
                    playStrikeMusic(true);
                return;
            }

        } catch (Exception exception) {
            return;
        }

    }
    /**
     * Runs each tile once per call. Tile index i also indexes the meshes in groups 38 and 39, so
     * those arrays need at least tileCount entries.
     */
    public void updateElements() {
        if(tileCount > 0) {
            for(int i = 0; i < tileCount; i++) {
                Vec3 vec3 = tiles[i].update(cameraTarget, altLayout);
                // The tile's returned force only reaches the ball while ready is false.
                if(vec3.nonZero() != 0)
                    if(!ready) {
                         player.applyForce(vec3);
                    }
                if(!paused) {
                    // A triggered tile flips its mesh pair on every call while it stays triggered,
                    // and its animation starts and advances. An untriggered tile shows its group
                    // 39 mesh and resets its animation.
                    if(tiles[i].isTriggered()) {
                        if(!animatedToggle[i]) {

                            bossParts[38].meshes[i].setRenderingEnable(false);

                            bossParts[39].meshes[i].setRenderingEnable(true);

                            animatedToggle[i] = true;
                        } else {

                            animatedToggle[i] = false;

                            bossParts[38].meshes[i].setRenderingEnable(true);

                            bossParts[39].meshes[i].setRenderingEnable(false);
                        }

                        if(!tiles[i].animation.playing)
                            tiles[i].animation.start();

                        tiles[i].animation.step();
                    } else {

                        bossParts[39].meshes[i].setRenderingEnable(true);

                        tiles[i].animation.reset();
                    }
                } else {

                    // While paused, only the group 38 mesh is switched on, and animations do not
                    // advance.
                    bossParts[38].meshes[i].setRenderingEnable(true);
                }
            }
        }
    }

    /**
     * Performs the same one-off flip of a tile's paired meshes that updateElements does while the
     * tile is triggered.
     */
    public void toggleItemVisibility(int i)
    {
        if(!animatedToggle[i])
        {
            bossParts[38].meshes[i].setRenderingEnable(false);
            bossParts[39].meshes[i].setRenderingEnable(true);
            animatedToggle[i] = true;
        } else
        {
            animatedToggle[i] = false;
            bossParts[38].meshes[i].setRenderingEnable(true);
            bossParts[39].meshes[i].setRenderingEnable(false);
        }
    }

    /**
     * Measures the horizontal distance to target object targetIndex, since y is zeroed, and builds
     * up progress while the ball stays close.
     */
    public void checkFinish() {

        try {
            Vec3 vec3 = info.positionOf(targetIndex);
            tempVector.x = cameraTarget.x - vec3.x;
            tempVector.y = 0.0F;

            tempVector.z = cameraTarget.z - vec3.z;

            float distanceSq = tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z;
            float speedSq = player.velocity.x * player.velocity.x + player.velocity.y * player.velocity.y + player.velocity.z * player.velocity.z;

            // Close to the target and above it: slow the ball down and let it drop
            if(distanceSq < 100F && player.position.y > vec3.y) {
                progress += cameraAngle;
                // Both the current and the last velocity are changed. Horizontal speed is cut to a
                // sixth and vertical speed is forced to -2, so the ball sinks into the hole.
                player.velocity.x = player.velocity.x / 6F;
                player.velocity.z = player.velocity.z / 6F;
                player.velocity.y = -2.0F;
                player.lastVelocity.x = player.lastVelocity.x / 6F;
                player.lastVelocity.z = player.lastVelocity.z / 6F;
                player.lastVelocity.y = -2.0F;

                if(!player.isInHole())
                    player.enterHole();
            } else if(!done) {
                progress = 0.0F;
            }

            if(progress > 0.05F && progress < 0.08F) {
                gameEnded = true;

            } else if(progress >= 0.1F && !done) {
                if(soundEnabled) {
                    playExitMusic();
                } else if(isTrainingMode && musicPlayer != null) {
                    if(isTrainingMode)
                        try {
                            musicPlayer.stop();
                        }
                        catch(Exception exception)
                        {
                            System.out.println("  Error Sound Stop" + exception);
                            errorText = " SNDSTOP " + exception;
                        }
                    // Deallocate and close run even when stop threw. The player is then nulled so
                    // this branch runs only once.
                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                    cameraMode = 0;
                    System.gc();
                    Runtime.getRuntime().gc();
                }

                counter = 0;

                done = true;
            }

            // Once progress reaches 0.8 (27 steps at 0.03), rendering is refreshed, the state
            // switches to 12 and the result menu is shown.
            if(progress >= 0.8F && !finished) {

                refreshRendering();

                cooldown = 0;

                pressTicks = screenWidth;
                elapsed = 0;

                gameState = 12;
                menu.show(data, null, TextDraw.text(103), "");

                // Restores each extra mesh's visibility and picking from ballPositions, decoding
                // its group and index from flashTimers.
                for(int j = 0; j < extraCount; j++)
                {
                    int k = flashTimers[j];

                    if((double)ballPositions[j] >= 99D)
                    {
                        bossParts[k / 10].meshes[k % 10].setRenderingEnable(false);
                        bossParts[k / 10].meshes[k % 10].setPickingEnable(false);
                    } else
                    {
                        bossParts[k / 10].meshes[k % 10].setRenderingEnable(true);
                        bossParts[k / 10].meshes[k % 10].setPickingEnable(true);
                    }
                }
            }

            return;
        } catch (Exception exception1) {
            System.out.println(" Error Finish" + exception1);
            errorText = " FNSH " + exception1;
            return;
        }

    }

    public int getLevel()
    {
        return energy;
    }

    /**
     * Moves each active item to its new position and carries along whatever is linked to it. The
     * delta is the item's new position minus its mesh's current translation. The mesh is moved to
     * the new position last, because doing it earlier would make every delta zero.
     */
    public void syncLinkedObjects()
    {

        try
        {

            tempVector.x = 0.0F;

            tempVector.y = 0.0F;

            tempVector.z = 0.0F;
            int unlinked = 0;
            int steps = 0;
            // The translation is read into floatBuffer, which must hold at least three floats.
            float translation[] = floatBuffer;

            // Advances all items before their deltas are measured.
            if(checkpoint > 0)
                elemsManager.update(cameraAngle);

            // Objects standing on a moving item of group 14 are carried along by its movement
            for(int item = 0; item < checkpoint; item++)
            {
                int linkId = spawnTimes[item];

                if(!elemsManager.isActive(item))
                    continue;

                // The ball rides an item only if its link id matches and maxEnergy is 14, and only
                // while no barrel touches ballSprite.
                if(energy == linkId && maxEnergy == 14)
                {
                    boolean flag = false;

                    for(int j2 = 0; j2 < levelData.barrelCount; j2++)
                        if(barrels[j2].touches(ballSprite))
                            flag = true;

                    if(!flag)
                    {
                        bossParts[14].meshes[item].getTranslation(translation);

                        tempVector.set(translation[0], translation[1], translation[2]);

                        tempVector.x = elemsManager.items[item].position.x - tempVector.x;

                        tempVector.y = elemsManager.items[item].position.y - tempVector.y;

                        tempVector.z = elemsManager.items[item].position.z - tempVector.z;

                        player.translate(tempVector);
                    }
                } else
                {
                    unlinked++;
                }
                steps++;
                for(int n = 0; n < countA; n++)
                {
                    int id = actorsA[n].body.getId();

                    // Actors at or below baseLine + 5, and bodies with id 100, are never carried.
                    if(actorsA[n].position.y < (float)baseLine + 5F || id == 100)
                        continue;

                    steps++;

                    int type = info.typeOf(id);

                    steps++;

                    if(id == linkId && type == 14)
                    {
                        bossParts[14].meshes[item].getTranslation(translation);

                        tempVector.set(translation[0], translation[1], translation[2]);

                        tempVector.x = elemsManager.items[item].position.x - tempVector.x;

                        tempVector.y = elemsManager.items[item].position.y - tempVector.y;

                        tempVector.z = elemsManager.items[item].position.z - tempVector.z;

                        actorsA[n].body.translate(tempVector);
                    }
                }

                steps++;

                for(int n = 0; n < countB; n++)
                {
                    int id = actorsB[n].body.getId();

                    if(actorsB[n].position.y < (float)baseLine + 5F || id == 100)
                        continue;

                    int type = info.typeOf(id);

                    if(id == linkId && type == 14)
                    {
                        bossParts[14].meshes[item].getTranslation(translation);

                        tempVector.set(translation[0], translation[1], translation[2]);

                        tempVector.x = elemsManager.items[item].position.x - tempVector.x;

                        tempVector.y = elemsManager.items[item].position.y - tempVector.y;

                        tempVector.z = elemsManager.items[item].position.z - tempVector.z;

                        actorsB[n].body.translate(tempVector);
                    }
                }

                steps++;

                bossParts[14].meshes[item].setTranslation(elemsManager.items[item].position.x, elemsManager.items[item].position.y, elemsManager.items[item].position.z);
            }

            // bonusActive stays false only when every item was active and did not carry the ball,
            // because inactive items are skipped before unlinked is counted.
            if(unlinked < checkpoint)
                bonusActive = true;
            else
                bonusActive = false;

            tempVector.x = 0.0F;

            tempVector.y = 0.0F;

            tempVector.z = 0.0F;

            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Returns the stored static size rather than querying the Canvas.
     */
    public int getWidth()
    {

        return screenWidth;
    }

    public int getHeight()
    {

        return screenHeight;
    }
}
