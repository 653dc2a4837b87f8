/*
 * Holds the state of a 3D level drawn with M3G and updates it, including actors, triggers,
 * emitters, tiles, pieces that fall away, and a camera that glides toward a target. Most state
 * sits in parallel arrays indexed by actor, trigger or piece, and in meshGroups, which is indexed
 * by fixed group numbers such as 15, 35, 36 and 37. Each entry of ballPositions moves through
 * these phases: 0 is idle, a value between 0 and 99 is counting in updateFalling, 100 to 127 is
 * sinking in animateSinking, and 200 is parked until restartLevel or resetLevel puts the piece
 * back. resetLevel aims the camera, and updateCamera then steps toward that target until it
 * arrives and respawns the player.
 */
package core;

import com.Camera2;
import com.LevelData;
import com.Joint;
import com.InfoReader;
import com.Vec3;

import elems.Actor;
import elems.Effects;
import elems.Emitter;
import elems.NodeGroup;
import elems.Tile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;

public class GameCanvas extends Canvas {
    /**
     * Static. resetLevel compares it with exactly 0, 90, 180, 270 and 360 to choose the side from
     * which the camera approaches the player.
     */
    private static float cameraAngle2;
    private byte phase = 0;
    String errorText = "";
    private Image primaryImage;
    private Image secondaryImage;
    public Graphics3D graphics3D;
    public Camera2 camera;
    public Vec3 cameraPos;
    private Vec3 tempVector;
    Camera camera2;
    public float spin = 0.0F;
    /**
     * Scales every per-call step: ×20 for sinking, ×40 for counting, and passed unchanged to each
     * emitter's update.
     */
    public float cameraAngle = 0.0F;
    public int baseLine;
    /**
     * Set to 95 by resetLevel and used only as the height and horizontal offset of the camera
     * target from the player.
     */
    private int timeLimit;
    public int animFrame;
    public boolean actionDone = false;
    public boolean altLayout;
    public boolean showHelp = false;
    /**
     * Holds the index of the last trigger that activateTrigger ran, as a byte.
     */
    public byte lastTriggerIndex = 100;
    public int primaryCounter = 0;
    public int secondaryCounter = 0;
    boolean ready;
    int frameIndex;
    Mesh altMesh2;
    Mesh altMesh;
    LevelData levelData;
    NodeGroup elemsManager;
    InfoReader info;
    Controller controller;
    Player player;
    Actor[] actorsA;
    Actor[] actorsB;
    Joint ballSprite;
    int[] crateStates;
    boolean done = false;
    Effects effects;
    float angleA;
    /**
     * triggerSpawnPoints and triggerMeshSlots are indexed by trigger number. They hold the info
     * point for the trigger's position and the node in group 37 for a trigger that is not shared.
     */
    int[] triggerSpawnPoints;
    int[] triggerMeshSlots;
    boolean[] lightFlags;
    /**
     * Bounds every loop over levelData.triggers, lightFlags and the two trigger arrays, so all of
     * them need at least this many entries.
     */
    int actorCountA;
    /**
     * The number of leading node states from levelData.nodeStates that restartLevel restores.
     */
    int checkpoint;
    /**
     * actorAMeshSlots and switchSlots run parallel to actorsA and give the mesh node and the info
     * point used when restarting.
     */
    int[] actorAMeshSlots;
    int[] switchSlots;
    int countA;
    /**
     * actorBMeshSlots and bumperTypes run parallel to actorsB in the same way.
     */
    int[] actorBMeshSlots;
    int[] bumperTypes;
    int countB;
    int extraCount;
    /**
     * Each entry encodes a mesh node as group*10 + node. For example, 563 selects node 3 of
     * meshGroups[56]. Node indices therefore stay within 0 to 9.
     */
    int[] flashTimers;
    /**
     * The info point where each piece is restored. updateFalling also compares it with its start
     * flag to decide which pieces begin counting.
     */
    int[] flashCounts;
    /**
     * The phase value of each piece, as laid out at the top of the class. The exact values 99,
     * 100, 127 and 200 mark the borders between phases.
     */
    float[] ballPositions;
    int menuCursor;
    /**
     * Counts calls to updateBodies during a staggered emitter start. Emitters start at counts 0, 7
     * and 14.
     */
    int highlightFrames;
    int tileCount;
    Tile[] tiles;
    public int emitterCount;
    Emitter[] emitters;
    public int stage;
    public int maxEnergy;
    public int energy;
    private Vec3 triggerSource;
    /**
     * Actors at or below floorHeight + 5 are ignored by the trigger checks.
     */
    public int floorHeight;
    /**
     * Fallback spawn point, used when looking up the frameCount point throws in resetLevel.
     */
    Vec3 ballStart;
    private byte fallLimit;
    private byte fallLimitHigh;
    public static Vec3 cameraRig;
    public static Vec3 cameraRigY;
    /**
     * Levels 9 and 10 replace the grounded fall limit with 50 in updateFalling.
     */
    public static byte levelIndex3 = 1;
    public byte[] levelFlags;
    private byte selection;
    float zoom;
    byte direction;
    MeshGroup[] meshGroups;
    boolean paused;
    public Vec3 camOrigin;
    public Vec3 camTarget;
    public Vec3 camDir;
    /**
     * Set to true by resetLevel and cleared by updateCamera once the camera has arrived.
     */
    boolean flagB;
    /**
     * The info point index at which the player respawns, 35 units above the stored position.
     */
    public int frameCount;
    boolean soundEnabled;

    // Moves both camera rigs back toward zero by 5 units per call.
    public void settleCameraRig() {
        // A value that is a multiple of 5 reaches exactly zero and then stops changing. For
        // example, x = 15 goes to 10, then 5, then 0. The y components are never touched.
        if (cameraRig.z > 0.0F) {
            cameraRig.setZ(cameraRig.z - 5.0F);
        } else if (cameraRig.z < 0.0F) {
            cameraRig.setZ(cameraRig.z + 5.0F);
        }
        if (cameraRig.x > 0.0F) {
            cameraRig.setX(cameraRig.x - 5.0F);
        } else if (cameraRig.x < 0.0F) {
            cameraRig.setX(cameraRig.x + 5.0F);
        }
        if (cameraRigY.z > 0.0F) {
            cameraRigY.setZ(cameraRigY.z - 5.0F);
        } else if (cameraRigY.z < 0.0F) {
            cameraRigY.setZ(cameraRigY.z + 5.0F);
        }
        if (cameraRigY.x > 0.0F) {
            cameraRigY.setX(cameraRigY.x - 5.0F);
        } else if (cameraRigY.x < 0.0F) {
            cameraRigY.setX(cameraRigY.x + 5.0F);
        }
    }

    // Checks every trigger against the trigger source and, for shared triggers, against both actor sets.
    public void checkTriggers() {
        // tempVector is scratch space shared with updateCamera, so it is cleared before use and
        // again at the end.
        tempVector.x = 0.0F;
        tempVector.y = 0.0F;
        tempVector.z = 0.0F;
        for (int i = 0; i < actorCountA; i++) {
            int spawnPoint = triggerSpawnPoints[i];
            int meshSlot = triggerMeshSlots[i];
            boolean hitByActorB = false;
            boolean hitByActorA = false;
            Vec3 triggerPos = info.positionAt(spawnPoint);
            // Only shared triggers can be set off by actors. Every trigger can be set off by
            // triggerSource.
            if (levelData.triggers[i].shared) {
                for (int j = 0; j < countA; j++) {
                    int target = actorsA[j].path.targetPoint();
                    // A target point of 100 means the actor has no target, so the actor is
                    // skipped, as is any actor standing near the floor.
                    if (!(actorsA[j].position.y < floorHeight + 5.0F) && target != 100) {
                        int type = info.typeAt(target);
                        tempVector.x = triggerPos.x - actorsA[j].position.x;
                        tempVector.y = triggerPos.y - actorsA[j].position.y;
                        tempVector.z = triggerPos.z - actorsA[j].position.z;
                        // The test compares squared distance, which avoids a square root. A limit
                        // of 300 gives actorsA a radius of about 17.3 units, against about 18.7
                        // for actorsB (350) and about 14.1 for the source (200).
                        if (tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z < 300.0F) {
                            hitByActorA = true;
                            break;
                        }
                        // This is reached only while the actor is out of range. An actor that is
                        // heading to this trigger's own point (type 14) gets its path switched
                        // back on.
                        if (type == 14 && spawnPoint == target) {
                            actorsA[j].path.setActive(true);
                        }
                    }
                }
                for (int j = 0; j < countB; j++) {
                    int target = actorsB[j].path.targetPoint();
                    if (!(actorsB[j].position.y < floorHeight + 5.0F) && target != 100) {
                        int type = info.typeAt(target);
                        tempVector.x = triggerPos.x - actorsB[j].position.x;
                        tempVector.y = triggerPos.y - actorsB[j].position.y;
                        tempVector.z = triggerPos.z - actorsB[j].position.z;
                        if (tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z < 350.0F) {
                            hitByActorB = true;
                            break;
                        }
                        if (type == 14 && spawnPoint == target) {
                            actorsB[j].path.setActive(true);
                        }
                    }
                }
            }
            tempVector.x = triggerPos.x - triggerSource.x;
            tempVector.y = triggerPos.y - triggerSource.y;
            tempVector.z = triggerPos.z - triggerSource.z;
            boolean hitBySource = tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z < 200.0F;
            // The trigger fires only on the frame when its flag goes from false to true, so an
            // object that stays in range does not fire it again each frame.
            if (hitBySource || hitByActorB || hitByActorA) {
                if (levelData.triggers[i].shared) {
                    if (!levelData.triggers[i].sharedActive) {
                        activateTrigger(i);
                        levelData.triggers[i].sharedActive = true;
                        lightFlags[i] = false;
                        // Every shared trigger drives the same light, node 0 of group 36. A
                        // trigger that is not shared uses its own node in group 37.
                        meshGroups[36].nodes[0].setRenderingEnable(lightFlags[i]);
                        if (soundEnabled) {
                            playStrikeMusic(true);
                        }
                    }
                } else if (!levelData.triggers[i].active) {
                    activateTrigger(i);
                    levelData.triggers[i].active = true;
                    lightFlags[i] = false;
                    meshGroups[37].nodes[meshSlot].setRenderingEnable(lightFlags[i]);
                    if (soundEnabled) {
                        playStrikeMusic(true);
                    }
                }
            }
            // A shared trigger with nothing in range calls releaseTrigger only if it was active.
            // Its light is switched back on every such frame.
            if (!hitBySource && !hitByActorB && !hitByActorA && levelData.triggers[i].shared) {
                if (levelData.triggers[i].sharedActive) {
                    releaseTrigger(i);
                }
                levelData.triggers[i].sharedActive = false;
                lightFlags[i] = true;
                meshGroups[36].nodes[0].setRenderingEnable(lightFlags[i]);
            }
        }
        tempVector.x = 0.0F;
        tempVector.y = 0.0F;
        tempVector.z = 0.0F;
    }

    /**
     * Reverses activateTrigger for the first target kind the trigger has, checked in the order
     * emitters, then nodes, then tiles. Here emitters are toggled without checking their state,
     * and nodes and tiles are turned off.
     */
    public void releaseTrigger(int index) {
        if (levelData.triggers[index].targetsEmitters) {
            for (int i = 0; i < levelData.triggers[index].emitterIds.length; i++) {
                emitters[levelData.triggers[index].emitterIds[i]].toggle();
            }
        } else if (levelData.triggers[index].targetsNodes) {
            for (int i = 0; i < levelData.triggers[index].nodeIds.length; i++) {
                elemsManager.setEnabled(levelData.triggers[index].nodeIds[i], false);
            }
        } else if (levelData.triggers[index].targetsTiles) {
            for (int i = 0; i < levelData.triggers[index].tileIds.length; i++) {
                tiles[levelData.triggers[index].tileIds[i]].setActive(false);
            }
        }
    }

    public void activateTrigger(int index) {
        if (levelData.triggers[index].targetsEmitters) {
            for (int i = 0; i < levelData.triggers[index].emitterIds.length; i++) {
                Emitter emitter = emitters[levelData.triggers[index].emitterIds[i]];
                // Only emitters that are running or armed are toggled on activation.
                if (emitter.running || emitter.armed) {
                    emitter.toggle();
                }
            }
        } else if (levelData.triggers[index].targetsNodes) {
            for (int i = 0; i < levelData.triggers[index].nodeIds.length; i++) {
                elemsManager.setEnabled(levelData.triggers[index].nodeIds[i], true);
            }
        } else if (levelData.triggers[index].targetsTiles) {
            for (int i = 0; i < levelData.triggers[index].tileIds.length; i++) {
                tiles[levelData.triggers[index].tileIds[i]].setActive(true);
            }
        }
        // The cast keeps the low 8 bits, so only indices up to 127 are stored unchanged.
        lastTriggerIndex = (byte) index;
    }

    public void tick(float delta) {}

    // Sinks released pieces; once past 127 they are hidden and parked at 200.
    public void animateSinking() {
        for (int i = 0; i < extraCount; i++) {
            int meshId = flashTimers[i];
            // 99 to 199 is the sinking window. updateFalling hands pieces over by setting them to
            // 100.
            if (ballPositions[i] >= 99.0F && ballPositions[i] <= 199.0F) {
                // Example with cameraAngle 0.25: the value goes 105, 110, 115 (tilting about
                // (1,1,0)), 120, 125, then 130, where the piece is hidden. With larger steps the
                // tilt windows can be skipped entirely.
                ballPositions[i] += cameraAngle * 20.0F;
                meshGroups[meshId / 10].nodes[meshId % 10].translate(0.0F, -8.0F, 0.0F);
                if (ballPositions[i] > 127.0F) {
                    meshGroups[meshId / 10].nodes[meshId % 10].setRenderingEnable(false);
                    meshGroups[meshId / 10].nodes[meshId % 10].setPickingEnable(false);
                    // Scope 2 takes the piece out of scope 1. restartLevel and resetLevel set
                    // scope 1 again when they restore it.
                    meshGroups[meshId / 10].nodes[meshId % 10].setScope(2);
                    // Parking at 200 puts the piece outside the sinking window, and the restore
                    // loops look for exactly this value.
                    ballPositions[i] = 200.0F;
                } else if (ballPositions[i] > 112.0F && ballPositions[i] < 118.0F) {
                    meshGroups[meshId / 10].nodes[meshId % 10].postRotate(10.0F, 1.0F, 1.0F, 0.0F);
                } else if (ballPositions[i] > 120.0F && ballPositions[i] < 123.0F) {
                    meshGroups[meshId / 10].nodes[meshId % 10].postRotate(10.0F, 1.0F, 0.0F, 0.0F);
                }
            }
        }
    }

    public void updateFalling() {
        int flag = 0;
        byte limit = fallLimitHigh;

        // The grounded limit comes from fallLimitHigh, while the airborne limit always comes from
        // fallLimit.
        if (levelIndex3 == 9 || levelIndex3 == 10) {
            limit = 50;
        }

        boolean specialLevel = false;

        float ballY = player.velocity.y;
        boolean ballGrounded = player.isGrounded();

        // When energy is 26 to 33 the player is activated, and pieces whose flashCounts equals
        // maxEnergy start. At any other energy the flag stays 0, so pieces whose flashCounts is 0
        // start instead.
        if (energy > 25 && energy < 34) {
            player.activate();
            flag = maxEnergy;
        }

        // When energy is 30 to 32, pieces finish counting on time alone and the player's vertical
        // velocity is ignored.
        if (energy > 29 && energy < 33) {
            specialLevel = true;
        }

        for (int i = 0; i < extraCount; i++) {
            if (flag == flashCounts[i]) {
                if (ballPositions[i] == 0) {
                    // 0.1 moves an idle piece just inside the counting window, so it is counted
                    // from the next check onward.
                    ballPositions[i] = 0.1F;
                }
            }

            if (ballPositions[i] > 0 && ballPositions[i] < 99) {
                // Example: limit 50 and cameraAngle 0.5 take the value through 20.1, 40.1 and
                // 60.1. It then passes 50 and is set to 100, where sinking begins.
                ballPositions[i] += cameraAngle * 40;

                if (!specialLevel) {
                    if (ballGrounded) {
                        // A vertical velocity between -20 and -10 matches neither branch, so the
                        // piece keeps counting.
                        if (ballY > -10 && ballPositions[i] > limit) {
                            ballPositions[i] = 100;
                        } else if (ballY < -20) {
                            player.fellOff = true;
                            ballPositions[i] = 100;
                        }
                    } else {
                        if (ballY > -10 && ballPositions[i] > fallLimit) {
                            ballPositions[i] = 100;
                        } else if (ballY < -20 && baseLine > limit) {
                            ballPositions[i] = 100;
                        }
                    }
                } else {
                    if (ballGrounded) {
                        if (ballPositions[i] > limit) {
                            ballPositions[i] = 100;
                        }
                    } else {
                        if (ballPositions[i] > fallLimit) {
                            ballPositions[i] = 100;
                        }
                    }
                }
            }
        }
    }

    public void updateBodies() {
        if (levelData.staggeredStart) {
            // Emitter 0 starts at count 0 and emitter 1 at count 7. The sequence ends there if the
            // list has only two entries, and otherwise emitter 2 starts at count 14 and the
            // sequence ends.
            switch (highlightFrames) {
                case 0: {
                    emitters[levelData.staggeredEmitters[0]].start();
                }
                break;
                case 7: {
                    emitters[levelData.staggeredEmitters[1]].start();
                    if (levelData.staggeredEmitters.length < 3) {
                        levelData.staggeredStart = false;
                    }
                }
                break;
                case 14: {
                    emitters[levelData.staggeredEmitters[2]].start();
                    levelData.staggeredStart = false;
                }
                break;
                default:
                    break;
            }
            // The counter advances only while a staggered start is running. restartLevel sets it
            // back to 0.
            highlightFrames++;
        }

        // Update emitters - check if ball is inside emitter
        for (int i = 0; i < emitterCount; i++) {
            boolean wasInside = false;

            if (emitters[i].zone.contains(ballSprite)) {
                Vec3 pushVel = emitters[i].zone.push(ballSprite, player.velocity, false, emitters[i].active);

                // A zero push vector is not passed to the player.
                if (pushVel.magnitude() != 0) {
                    player.push(pushVel);
                }
            } else if (emitters[i].active) {
                // Active emitters whose zone does not hold the ball release the zone.
                emitters[i].zone.release();
            }
        }

        boolean visibleCheck = false;
        float tmp1 = 0.0F;
        float tmp2 = 0.0F;
        float tmp3 = 0.0F;

        float dir = 0.0F;

        for (int i = 0; i < emitterCount; i++) {
            emitters[i].update(cameraAngle);

            // Each emitter's two mesh nodes, in groups 15 and 35 at the emitter's index, follow it
            // after its update.
            meshGroups[15].nodes[i].setTranslation(emitters[i].position.x, emitters[i].position.y, emitters[i].position.z);
            meshGroups[35].nodes[i].setTranslation(emitters[i].position.x, emitters[i].position.y, emitters[i].position.z);

        }
    }


    public void updateCamera() {
        tempVector.x = cameraPos.x - camTarget.x;
        tempVector.y = cameraPos.y - camTarget.y;
        tempVector.z = cameraPos.z - camTarget.z;

        // The camera counts as arrived when its squared distance to the target is below 0.5, about
        // 0.71 units, or when it has risen above the target.
        if ((tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z < 0.5F) || cameraPos.y > camTarget.y) {
            this.flagB = false;

            // altMesh is placed at the player's position before the player is moved to the respawn
            // point.
            altMesh.setTranslation(player.position.x, player.position.y, player.position.z);

            Vec3 tempVar = info.positionAt(frameCount);

            tempVar.y += 35;
            player.placeAt(tempVar, player.heading);
            cameraRig.x = 0.0F;
            cameraRig.y = 0.0F;
            cameraRig.z = 0.0F;
            cameraRigY.x = 0.0F;
            cameraRigY.y = 0.0F;
            cameraRigY.z = 0.0F;

            // altLayout chooses which of the two meshes that resetLevel hid is shown again.
            if (altLayout) {
                altMesh2.setRenderingEnable(true);
            } else {
                altMesh.setRenderingEnable(true);
            }

            refreshRendering();
        } else {
            // camDir is normalized in resetLevel, so each call moves the camera to a point 8.59
            // units along camDir from cameraPos.
            this.camera.moveTo(cameraPos.x + camDir.x * 8.59F, cameraPos.y + camDir.y * 8.59F, cameraPos.z + camDir.z * 8.59F);
        }

    }


    public void restartLevel() {
        try {
            // An angle of 0 about the y axis resets camera2 to no rotation.
            camera2.setOrientation(0.0F, 0.0F, 1.0F, 0.0F); // reset
            camera.reset();
            frameIndex = 0;

            for (int i = 0; i < levelData.crateCount; i++) {
                meshGroups[56].nodes[i].setRenderingEnable(true);
                crateStates[i] = 0;
            }


            showHelp = false;
            ready = true;

            // Each actor goes back to its info point with spin and velocity at zero and its path
            // switched on. Its variant chooses mesh group 22 or 21, or 17 or 16 for actorsB.
            for (int i = 0; i < countA; i++) {

                int rotIndex = (actorAMeshSlots[i]);
                int index = switchSlots[i];

                Vec3 tempVar = info.positionAt(index);

                actorsA[i].placeAt(tempVar);

                actorsA[i].spin.set(0.0F, 0.0F, 0.0F);
                actorsA[i].body.velocity.set(0.0F, 0.0F, 0.0F);

                actorsA[i].path.setActive(true);

                if (actorsA[i].variant) {
                    meshGroups[22].nodes[rotIndex].setRenderingEnable(true);
                    meshGroups[22].nodes[rotIndex].setOrientation(0.0F, 0.0F, 1.0F, 0.0F);

                    meshGroups[22].nodes[rotIndex].setTranslation(actorsA[i].position.x, actorsA[i].position.y, actorsA[i].position.z);
                } else {
                    meshGroups[21].nodes[rotIndex].setRenderingEnable(true);
                    meshGroups[21].nodes[rotIndex].setOrientation(0.0F, 0.0F, 1.0F, 0.0F);

                    meshGroups[21].nodes[rotIndex].setTranslation(actorsA[i].position.x, actorsA[i].position.y, actorsA[i].position.z);
                }
            }


            for (int i = 0; i < countB; i++) {
                int index = actorBMeshSlots[i];
                int j = bumperTypes[i];
                Vec3 tempVar = info.positionAt(j);

                actorsB[i].placeAt(tempVar);
                actorsB[i].spin.set(0.0F, 0.0F, 0.0F);
                actorsB[i].body.velocity.set(0.0F, 0.0F, 0.0F);

                actorsB[i].path.setActive(true);

                if (actorsB[i].variant) {
                    meshGroups[17].nodes[index].setRenderingEnable(true);
                    meshGroups[17].nodes[index].setOrientation(0.0F, 0.0F, 1.0F, 0.0F);

                    meshGroups[17].nodes[index].setTranslation(actorsB[i].position.x, actorsB[i].position.y, actorsB[i].position.z);
                } else {
                    meshGroups[16].nodes[index].setRenderingEnable(true);
                    meshGroups[16].nodes[index].setOrientation(0.0F, 0.0F, 1.0F, 0.0F);

                    meshGroups[16].nodes[index].setTranslation(actorsB[i].position.x, actorsB[i].position.y, actorsB[i].position.z);
                }
            }


            // Setting this back to 0 lets updateBodies replay the staggered start from its first
            // step while staggeredStart is set.
            this.highlightFrames = 0;
            if (emitterCount > 0 && levelData.staggeredStart && levelData.staggeredEmitters.length > 0) {
                levelData.staggeredStart = true;
            }

            for (int i = 0; i < emitterCount; i++) {
                // Emitters are rebuilt from the origin and direction stored for the level, and
                // their mesh nodes move with them.
                emitters[i].init(levelData.emitterStarts[i].origin, levelData.emitterStarts[i].direction);
                meshGroups[15].nodes[i].setTranslation(emitters[i].position.x, emitters[i].position.y, emitters[i].position.z);
                meshGroups[35].nodes[i].setTranslation(emitters[i].position.x, emitters[i].position.y, emitters[i].position.z);
            }

            // This counts only triggers that are not shared, so their lights are switched on in
            // order through the nodes of group 37.
            int index = 0;

            for (int i = 0; i < this.actorCountA; i++) {
                levelData.triggers[i].sharedActive = false;
                levelData.triggers[i].active = false;
                this.lightFlags[i] = true;

                if (levelData.triggers[i].shared) {
                    meshGroups[36].nodes[0].setRenderingEnable(this.lightFlags[i]);
                } else {
                    meshGroups[37].nodes[index].setRenderingEnable(this.lightFlags[i]);
                    index++;
                }
            }


            if (checkpoint > 0) {
                // Only the first checkpoint node states are written back, and apply is called once
                // after all of them.
                for (int i = 0; i < checkpoint; i++) {
                    elemsManager.setEnabled(i, levelData.nodeStates[i]);
                }

                elemsManager.apply();
            }


            for (int i = 0; i < tileCount; i++) {
                tiles[i].setActive(levelData.tileStates[i]);
            }


            int tempCounter = 0;

            int count = 0;
            // Only pieces parked at 200 are restored to their info point pose and reset to 0.
            // Pieces that are counting or sinking keep their values.
            for (int i = 0; i < extraCount; i++) {
                count = flashTimers[i];
                tempCounter = flashCounts[i];
                float tempPos = 0.0F;

                if (ballPositions[i] == 200.0F) {

                    Vec3 tempVar = info.positionAt(tempCounter);
                    Vec3 tempVar2 = info.axisAt(tempCounter);

                    float tempAngle = info.angleAt(tempCounter);

                    meshGroups[count / 10].nodes[count % 10].setTranslation(tempVar.x, tempVar.y, tempVar.z);
                    meshGroups[count / 10].nodes[count % 10].setOrientation(tempAngle, tempVar2.x, tempVar2.y, tempVar2.z);
                    meshGroups[count / 10].nodes[count % 10].setRenderingEnable(true);
                    meshGroups[count / 10].nodes[count % 10].setPickingEnable(true);
                    meshGroups[count / 10].nodes[count % 10].setScope(1);
                    ballPositions[i] = 0.0F;
                }
            }
        } catch (Exception ex) {
            // A failure ends the restart partway and is recorded in errorText with a " RESTLVL "
            // prefix instead of being thrown.
            errorText = new StringBuffer().append(" RESTLVL ").append(ex).toString();
        }
    }

    public void resetLevel() {
        this.spin = 0.0F;
        this.angleA = 0.0F;
        this.done = false;
        // 95 becomes the camera target's offset above and beside the player.
        this.timeLimit = 95;
        this.energy = 100;
        this.maxEnergy = 100;
        this.actionDone = false;
        this.flagB = true;

        this.animFrame = 0;
        refreshRendering();

        if (!player.isActive()) {
            player.activate();
        }

        cameraRig.x = 0.0F;
        cameraRig.y = 0.0F;
        cameraRig.z = 0.0F;
        cameraRigY.x = 0.0F;
        cameraRigY.y = 0.0F;
        cameraRigY.z = 0.0F;

        try {
            // If looking up the frameCount point throws, the player and both meshes use ballStart
            // instead, and the error goes into errorText.
            try {

                Vec3 tempVar = info.positionAt(frameCount);

                tempVar.y += 35;
                player.placeAt(tempVar, player.heading);
                altMesh.setTranslation(tempVar.x, tempVar.y, tempVar.z);
                altMesh2.setTranslation(tempVar.x, tempVar.y, tempVar.z);
            } catch (Exception ex) {
                player.placeAt(ballStart, player.heading);
                altMesh.setTranslation(ballStart.x, ballStart.y, ballStart.z);
                altMesh2.setTranslation(ballStart.x, ballStart.y, ballStart.z);
                errorText = new StringBuffer().append(" RestFactors ").append(ex).toString();
            }

            // Both meshes stay hidden until updateCamera shows one of them on arrival.
            altMesh2.setRenderingEnable(false);
            altMesh.setRenderingEnable(false);
            camOrigin.set(cameraPos.x, cameraPos.y, cameraPos.z);

            // Example: at 90 with the player at (10,0,0), the target is (105,95,0). Any other
            // angle leaves camTarget unchanged.
            if (cameraAngle2 == 0.0F || cameraAngle2 == 360.0F) {
                camTarget.set(player.position.x, player.position.y + this.timeLimit, player.position.z + this.timeLimit);
            } else if (cameraAngle2 == 90.0F) {
                camTarget.set(player.position.x + this.timeLimit, player.position.y + this.timeLimit, player.position.z);
            } else if (cameraAngle2 == 180.0F) {
                camTarget.set(player.position.x, player.position.y + this.timeLimit, player.position.z - this.timeLimit);
            } else if (cameraAngle2 == 270.0F) {
                camTarget.set(player.position.x - this.timeLimit, player.position.y + this.timeLimit, player.position.z);
            }

            // Example: origin (0,0,0) and target (0,95,95) give dist ≈ 134.35 and camDir ≈
            // (0,0.707,0.707), which is about 16 steps of 8.59 in updateCamera.
            camDir.x = camTarget.x - camOrigin.x;
            camDir.y = camTarget.y - camOrigin.y;
            camDir.z = camTarget.z - camOrigin.z;

            float dist = (float) Math.sqrt(camDir.x * camDir.x + camDir.y * camDir.y + camDir.z * camDir.z);

            // When the distance is zero, camDir stays the zero vector, so updateCamera moves the
            // camera nowhere.
            if (dist != 0.0F) {
                camDir.x /= dist;
                camDir.y /= dist;
                camDir.z /= dist;
            }

            if (menuCursor != 0) {
                effects.reset();
            }

            int count = 0;
            int tempCounter = 0;
            for (int i = 0; i < extraCount; i++) {
                count = flashTimers[i];
                tempCounter = flashCounts[i];

                // Unlike in restartLevel, every piece at 99 or above, whether sinking or parked,
                // is restored. Pieces still counting keep their values.
                if (ballPositions[i] >= 99.0F) {
                    Vec3 tempVar = info.positionAt(tempCounter);
                    Vec3 tempVar2 = info.axisAt(tempCounter);

                    float tempAngle = info.angleAt(tempCounter);

                    meshGroups[count / 10].nodes[count % 10].setTranslation(tempVar.x, tempVar.y, tempVar.z);
                    meshGroups[count / 10].nodes[count % 10].setOrientation(tempAngle, tempVar2.x, tempVar2.y, tempVar2.z);
                    meshGroups[count / 10].nodes[count % 10].setRenderingEnable(true);
                    meshGroups[count / 10].nodes[count % 10].setPickingEnable(true);
                    meshGroups[count / 10].nodes[count % 10].setScope(1);
                    ballPositions[i] = 0.0F;
                }
            }

            refreshRendering();
        } catch (Exception ex) {
        }
    }

}
